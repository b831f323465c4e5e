/*
 * Solr host for development and tests, not part of the API: it starts the real Apache Solr 8.11
 * in this JVM as a one-node SolrCloud cluster with an embedded ZooKeeper. ZooKeeper listens on the
 * port of solr.zk-hosts in the main application.properties and holds the cluster at its root (no
 * /solr chroot), as SolrConnectionManager expects. The configset and the sample records that ship
 * with the main code (src/main/solr) are loaded into the collection named by solr.collection. It
 * prints one "SOLR READY" line and runs until stopped; any failure exits with status 1.
 */
package eu.bratavex.solrhost;

import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.solr.client.solrj.embedded.JettyConfig;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.request.CollectionAdminRequest;
import org.apache.solr.cloud.MiniSolrCloudCluster;
import org.apache.solr.cloud.ZkTestServer;
import org.apache.solr.common.SolrInputDocument;
import org.apache.solr.common.cloud.SolrZkClient;
import org.apache.solr.common.util.Utils;
import org.noggit.JSONUtil;

public class SolrHost {

	/**
	 * args[0] is the root of the main project (default: the working directory).
	 */
	@SuppressWarnings("unchecked")
	public static void main(String[] args) {
		try {
			Path root = Paths.get(args.length > 0 ? args[0] : ".").toAbsolutePath().normalize();
			Properties properties = new Properties();
			try (Reader reader = Files.newBufferedReader(root.resolve("src/main/resources/application.properties"))) {
				properties.load(reader);
			}
			String collection = properties.getProperty("solr.collection");
			String zkHost = properties.getProperty("solr.zk-hosts").split(",")[0].trim();
			int zkPort = Integer.parseInt(zkHost.substring(zkHost.lastIndexOf(':') + 1));

			// A fresh folder on every start: Solr cannot restart on the data of a killed run.
			Path baseDir = Files.createTempDirectory("solr-host");
			ZkTestServer zkServer = new ZkTestServer(baseDir.resolve("zookeeper"), zkPort) {
				@Override
				public String getZkAddress() {
					// The nodes and clients use the ZooKeeper root instead of the /solr chroot.
					return getZkHost();
				}
			};
			zkServer.run();
			try (SolrZkClient zkClient = new SolrZkClient(zkServer.getZkHost(), 30000)) {
				zkClient.makePath("/solr.xml",
					MiniSolrCloudCluster.DEFAULT_CLOUD_SOLR_XML.getBytes(StandardCharsets.UTF_8), true);
			}
			MiniSolrCloudCluster cluster = new MiniSolrCloudCluster(1, baseDir,
				MiniSolrCloudCluster.DEFAULT_CLOUD_SOLR_XML, JettyConfig.builder().build(), zkServer);
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				try {
					cluster.shutdown();
					zkServer.shutdown();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}));

			cluster.uploadConfigSet(root.resolve("src/main/solr/conf"), collection);
			CloudSolrClient client = cluster.getSolrClient();
			CollectionAdminRequest.createCollection(collection, collection, 1, 1).process(client);
			cluster.waitForActiveCollection(collection, 1, 1);

			// Each sample record holds its index fields and, under __json, the record itself, which
			// is stored as one JSON string.
			List<Object> records = (List<Object>) Utils.fromJSON(
				Files.readAllBytes(root.resolve("src/main/solr/sample-records.json")));
			for (Object record : records) {
				SolrInputDocument document = new SolrInputDocument();
				((Map<String, Object>) record).forEach((name, value) ->
					document.addField(name, "__json".equals(name) ? JSONUtil.toJSON(value, -1) : value));
				client.add(collection, document);
			}
			client.commit(collection);

			System.out.println("SOLR READY zkHost=" + zkServer.getZkHost() + " collection=" + collection
				+ " records=" + records.size());
			Thread.currentThread().join();
		} catch (Throwable e) {
			e.printStackTrace();
			System.exit(1);
		}
	}
}
