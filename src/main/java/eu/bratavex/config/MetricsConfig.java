/*
 * Registers a gauge named micrometer.info that always reports 1.0 and carries the build version,
 * name and scm.tag as tags, so build details show up as metric labels.
 */
package eu.bratavex.config;

import io.micrometer.core.instrument.Gauge;
import io.micrometer.core.instrument.MeterRegistry;

import org.springframework.boot.info.BuildProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class MetricsConfig {

  @Bean
  public Gauge micrometerInfo(MeterRegistry registry, BuildProperties buildProperties) {
    return Gauge.builder("micrometer.info", () -> 1.0)
      .description("Application build information")
      .tag("version", buildProperties.getVersion())
      .tag("name", buildProperties.getName())
      .tag("scmtag", buildProperties.get("scm.tag"))
      .strongReference(true)
      .register(registry);
  }
}
