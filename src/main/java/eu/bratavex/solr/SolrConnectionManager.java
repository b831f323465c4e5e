/*
 * Builds one SolrCloud client when the bean is constructed and closes it at shutdown. The
 * constructor reads ZooKeeper hosts and the default collection from SolrProperties, wraps an
 * Apache HTTP client with set timeouts in a CloudSolrClient, and pings it, so an unreachable
 * cluster stops bean creation. Callers query through the public solrClient field, and closeClient
 * releases both clients.
 */
package eu.bratavex.solr;

import eu.bratavex.config.properties.SolrProperties;

import jakarta.annotation.PreDestroy;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.solr.client.solrj.SolrClient;
import org.apache.solr.client.solrj.SolrServerException;
import org.apache.solr.client.solrj.impl.CloudSolrClient;
import org.apache.solr.client.solrj.impl.HttpSolrClient;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class SolrConnectionManager {

  private final Logger log = LogManager.getLogger(this.getClass());

  @Autowired private final SolrProperties solrProperties;

  public SolrClient solrClient;

  /**
   * Kept so closeClient can close it, since the Solr client is given this instance rather than
   * building its own.
   */
  private CloseableHttpClient httpClient;

  public SolrConnectionManager(final SolrProperties solrProperties)
      throws SolrServerException, IOException {
    this.solrProperties = solrProperties;
    initSolrClient();
  }

  private void initSolrClient() throws SolrServerException, IOException {
    final List<String> zkHosts = Arrays.asList(solrProperties.getZkHosts());
    log.info("Creating Solr client - Zookeeper instances: " + zkHosts);
    log.info("Creating Solr client - Collection: " + solrProperties.collection);

    // Timeouts in milliseconds: 3 s to connect, 10 s to lease a pooled connection, 20 s waiting
    // for socket data.
    RequestConfig config =
        RequestConfig.custom()
            .setConnectTimeout(3000)
            .setConnectionRequestTimeout(10000)
            .setSocketTimeout(20000)
            .build();

    httpClient = HttpClientBuilder.create().setDefaultRequestConfig(config).build();

    // Optional.empty() means no ZooKeeper chroot path; the cast below is needed because the field
    // is typed as the base SolrClient.
    solrClient =
        new CloudSolrClient.Builder(zkHosts, Optional.empty())
            .withHttpClient(httpClient)
            .build();
    ((CloudSolrClient) solrClient).setDefaultCollection(solrProperties.collection);

    // ping() sends a real request and throws on failure, so startup stops here if the collection
    // cannot be reached.
    log.info("Solr client ping: " + solrClient.ping());
  }

  /**
   * Builds a plain HTTP client against one fixed node, replacing solrClient, with its own timeouts
   * and without httpClient.
   */
  private void initDirectConnection() {
    final String solrUrl = "http://search-node.example:8983/solr/public";

    if (solrUrl == null || solrUrl.isEmpty()) {
      throw new IllegalArgumentException(
          "Solr URL cannot be null or empty when direct connection is enabled.");
    }

    try {
      solrClient =
          new HttpSolrClient.Builder(solrUrl)
              .withConnectionTimeout(3000)
              .withSocketTimeout(30000)
              .build();

    } catch (Exception ex) {
      throw ex;
    }
  }

  /**
   * Called by Spring on context shutdown to release the client's connections and the HTTP client
   * it was given, which the Solr client does not close itself.
   */
  @PreDestroy
  private void closeClient() throws IOException {

    log.info("Closing Solr client");

    if (solrClient != null) {
      solrClient.close();
    }
    // Closed after the Solr client that uses it.
    httpClient.close();
  }
}
