package es.valmera.alertlt;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

/** Starts the rally server stand-in (stubs/rallyserver) on port 80 once per test JVM, with the
 * sample data folder, and waits until it answers; it is stopped when the JVM exits. */
public final class TestServer {
	private static Process server;

	public static synchronized void start() throws Exception {
		if (server != null && server.isAlive()) return;
		server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/rallyserver/RallyServer.java", "stubs/rallyserver/data", "80").redirectErrorStream(true).redirectOutput(new File("target/rallyserver.log")).start();
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		for (int i = 0; ; i++) try (Socket s = new Socket("127.0.0.1", 80)) { return; } catch (IOException e) { if (i > 300 || !server.isAlive()) throw e; Thread.sleep(100); }
	}
}
