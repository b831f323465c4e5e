/*
 * Brings up the Solr host that the end-to-end tests query, at most once per JVM, using the
 * synchronized method and its flag. It reads the first ZooKeeper address from
 * application.properties, and if something already accepts connections there it returns at once.
 * Otherwise it runs the stub project through Maven and sends the combined output to a log file. It
 * then registers a shutdown hook that stops the child and polls the log until the ready marker
 * appears, the process dies or five minutes pass.
 */
package eu.bratavex;

import java.io.IOException;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * Starts the Solr host of stubs/solr as a child process, once per test run, and stops it when the
 * tests end. A host that already listens on the ZooKeeper port of application.properties is used
 * as it is.
 */
public final class SolrHostProcess {

	/**
	 * Set before any work is done, so a start that throws is not retried: later callers in the
	 * same JVM simply return.
	 */
	private static boolean started;

	private SolrHostProcess() {
	}

	public static synchronized void start() {
		if (started) {
			return;
		}
		started = true;
		try {
			Properties properties = new Properties();
			try (Reader reader = Files.newBufferedReader(Path.of("src/main/resources/application.properties"))) {
				properties.load(reader);
			}
			// Only the first entry of a comma-separated list is probed; "h1:2181,h2:2181" gives
			// "h1:2181", which is split at the last colon into host "h1" and port 2181.
			String zkHost = properties.getProperty("solr.zk-hosts").split(",")[0].trim();
			int separator = zkHost.lastIndexOf(':');
			if (listening(zkHost.substring(0, separator), Integer.parseInt(zkHost.substring(separator + 1)))) {
				return;
			}
			Path log = Path.of("target/solr-host.log");
			Files.createDirectories(log.getParent());
			Process process = new ProcessBuilder("mvn", "-q", "-B", "-f", "stubs/solr/pom.xml", "compile", "exec:java")
				.redirectErrorStream(true).redirectOutput(log.toFile()).start();
			// Stops the child when the test JVM exits, waiting up to a minute for it to end.
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				process.destroy();
				try {
					process.waitFor(60, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}));
			long deadline = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(5);
			// Rereads the whole log every half second; since redirectErrorStream merges stderr
			// into it, the marker can come from either stream.
			while (!Files.readString(log).contains("SOLR READY")) {
				if (!process.isAlive() || System.currentTimeMillis() > deadline) {
					throw new IllegalStateException("The Solr host did not start; see " + log.toAbsolutePath());
				}
				Thread.sleep(500);
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new IllegalStateException(e);
		}
	}

	private static boolean listening(String host, int port) {
		try (Socket socket = new Socket()) {
			socket.connect(new InetSocketAddress(host, port), 500);
			return true;
		} catch (IOException e) {
			return false;
		}
	}
}
