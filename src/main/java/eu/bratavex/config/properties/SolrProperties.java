package eu.bratavex.config.properties;

import lombok.Data;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

/**
 * Where the SolrCloud cluster is: the ZooKeeper hosts (solr.zk-hosts, comma separated) and the
 * collection to search (solr.collection).
 */
@Data
@Configuration
@ConfigurationProperties(prefix = "solr")
public class SolrProperties {

	/**
	 * Spring binds a comma-separated value such as "zk1:2181,zk2:2181" to one array element per
	 * host.
	 */
	private String[] zkHosts;

	public String collection;
}
