/*
 * Starts a new thread per task; for send, the POST is made there and the result is handed to a
 * main-looper Handler.
 */
package com.veldelin.xiaohua;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.veldelin.xiaohua.net.Response;

import java.util.Map;

/**
 * Runs work off the main thread, and posts feedback or submitted jokes to the server.
 */
public class FeedbackSender {

	public interface Callback {
		String getPath();

		Map<String, String> getParams();

		/** Called on the main thread. */
		void onSent(boolean success);
	}

	private static Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * The context is not used; each call starts a fresh thread.
	 */
	public static void execute(Context context, Runnable task) {
		new Thread(task).start();
	}

	/**
	 * Posts the callback's params to its path; the server's result 1 counts as success.
	 */
	public static void send(Context context, final Callback cb) {
		execute(context, new Runnable() {
			public void run() {
				// getPath and getParams are called on this worker thread, not the main one.
				final boolean success = isOk(VeldelinConfig.getNetworkLink().post(cb.getPath(), cb.getParams()));
				handler.post(new Runnable() {
					public void run() {
						cb.onSent(success);
					}
				});
			}
		});
	}

	/** True when the answer's result element is 1. */
	static boolean isOk(Response res) {
		try {
			// E.g. <result>1</result> gives true, 0 gives false, and a null response, missing
			// element or parse error gives false.
			return res != null && "1".equals(res.asDocument().getElementsByTagName("result").item(0)
					.getFirstChild().getNodeValue());
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
