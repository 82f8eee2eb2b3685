/*
 * Copies one file to another through plain streams, in blocks of up to 4096 bytes.
 */
package com.veldelin.xiaohua.util;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileIO {

	/** Copies srcPath to dstPath, replacing it; false when either file cannot be used. */
	public static boolean copyFile(String srcPath, String dstPath) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(srcPath);
			out = new FileOutputStream(dstPath);
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) > 0)
				out.write(buffer, 0, count);
			// The true result is fixed before finally closes both streams; a failing close is
			// printed and does not change it.
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
