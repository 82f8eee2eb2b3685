/*
 * Reads a client version number and its download link from an XML response. Each "display" element
 * is paired by position with a "banben" and a "xiazaidizhi" element. Each pass replaces the
 * result, so only the last entry counts, and with no entries, a null response or a parse error the
 * method returns null.
 */
package com.veldelin.xiaohua.model;

import android.util.Log;

import com.veldelin.xiaohua.net.Response;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class ClientInfo {
	
	private static final String TAG = "ClientInfo";
	
	public int version;
	public String apkUrl;
	
	public ClientInfo(int version, String apkUrl) {
		this.version = version;
		this.apkUrl = apkUrl;
	}

	public static ClientInfo constructFromResponse(Response res) {
		ClientInfo client = null;
		try {
			if(res != null) {
				Document doc = res.asDocument();
				NodeList docList = doc.getElementsByTagName("display");
				NodeList banbenList = doc.getElementsByTagName("banben");
				NodeList urlList = doc.getElementsByTagName("xiazaidizhi");
				
				for (int i = 0 ; i<docList.getLength(); i++) {
					String  str;
					String urlStr;
					str = banbenList.item(i).getFirstChild().getNodeValue();
					urlStr = urlList.item(i).getFirstChild().getNodeValue();
					// Falls back to version 1 when the value cannot be parsed
					int version = 1;
					try {
						// Parsing as a float and then casting truncates, so "2.9" gives 2.
						version = (int) Float.parseFloat(str);
					} catch (Exception e) {
						e.printStackTrace();
					}
					Log.d(TAG, "Got latest version:" + str + ":" + version);
					
					client = new ClientInfo(version, urlStr);
				}
			} else {
				Log.w(TAG, "Get response null!");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return client;
	}

}
