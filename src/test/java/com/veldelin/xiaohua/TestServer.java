/*
 * Runs JokeServer as a child Java process and hands its loopback base URL to tests through system
 * properties. start() calls launch() only when no URL is recorded, so every later call, even from
 * a class loaded again, reuses the same server. launch() returns only after the server's /client
 * path answers 200. stop() kills the recorded process and clears both properties, so the next
 * start() launches a new server.
 */
package com.veldelin.xiaohua;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Optional;

/**
 * Starts the backend stand-in (stubs/server/JokeServer.java) once per JVM on a free loopback
 * port, points the veldelin.server.url setting at it and stops it when the JVM exits or stop() is called.
 */
public class TestServer {
	private static final String STARTED = "veldelin.testserver.url";
	private static final String PID = "veldelin.testserver.pid";

	public static synchronized String start() {
		// Kept in a system property: Robolectric may load this class once per sandbox.
		String url = System.getProperty(STARTED);
		if (url == null) {
			url = launch();
			System.setProperty(STARTED, url);
		}
		// Set on every call, not only after a launch, so a test that changed the setting gets it
		// pointed back at the running server.
		System.setProperty("veldelin.server.url", url);
		return url;
	}

	public static synchronized void stop() {
		String pid = System.getProperty(PID);
		if (pid != null) {
			Optional<ProcessHandle> server = ProcessHandle.of(Long.parseLong(pid));
			if (server.isPresent())
				server.get().destroy();
		}
		System.clearProperty(PID);
		System.clearProperty(STARTED);
	}

	private static String launch() {
		try {
			// Port 0 makes the OS pick a free port. The socket is closed at once so the child
			// process can bind that number itself.
			ServerSocket s = new ServerSocket(0);
			int port = s.getLocalPort();
			s.close();
			// The script path is relative, so the child runs in basedir, or in the working
			// directory when that property is unset.
			String base = System.getProperty("basedir", System.getProperty("user.dir"));
			File log = File.createTempFile("jokeserver", ".log");
			// Uses the java launcher of the running JVM. It can execute the .java source file
			// directly.
			String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
			ProcessBuilder pb = new ProcessBuilder(java, "stubs/server/JokeServer.java", String.valueOf(port));
			pb.directory(new File(base));
			pb.redirectErrorStream(true);
			pb.redirectOutput(log);
			final Process p = pb.start();
			System.setProperty(PID, String.valueOf(p.pid()));
			// Kills the child at JVM exit even when stop() is never called.
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					p.destroy();
				}
			});
			String url = "http://127.0.0.1:" + port;
			// Polls for up to 60 s and gives up early if the child dies. A refused connection
			// waits 200 ms before retrying, while a non-200 answer retries at once.
			long end = System.currentTimeMillis() + 60000;
			while (System.currentTimeMillis() < end && p.isAlive()) {
				try {
					HttpURLConnection c = (HttpURLConnection) new URL(url + "/client").openConnection();
					c.setConnectTimeout(1000);
					if (c.getResponseCode() == 200)
						return url;
				} catch (Exception e) {
					Thread.sleep(200);
				}
			}
			p.destroy();
			throw new IllegalStateException("JokeServer did not start, see " + log);
		} catch (IllegalStateException e) {
			// Rethrown as it is, so the message naming the log file is not wrapped by the generic
			// handler below.
			throw e;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
