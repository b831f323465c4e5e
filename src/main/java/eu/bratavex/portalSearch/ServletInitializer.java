/*
 * Lets the application start inside an external servlet container, pointing the builder at
 * PortalSearchApplication so the same configuration loads.
 */
package eu.bratavex.portalSearch;

import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

public class ServletInitializer extends SpringBootServletInitializer {

	@Override
	protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
		return application.sources(PortalSearchApplication.class);
	}

}
