/*
 * Starts the Spring Boot application; scanning from eu.bratavex rather than this package lets
 * beans in sibling packages, such as the mappers, be found.
 */
package eu.bratavex.portalSearch;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan("eu.bratavex")
public class PortalSearchApplication {

	public static void main(String[] args) {
		SpringApplication.run(PortalSearchApplication.class, args);
	}

}
