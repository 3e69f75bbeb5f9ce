package eu.evtenix.biproadapter.provider.norm426.product.standardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.GenericApiConfiguration;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterConfiguration;
import eu.evtenix.biproadapter.provider.norm420common.api.Norm420CommonApiConfiguration;
import eu.evtenix.biproadapter.provider.norm420common.standardadapter.Norm420CommonConfiguration;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;
import org.springframework.context.annotation.Import;

/**
 * Application class needed for packaging the whole standard adapter as a war. Defines sources to
 * be used for creating the war resp. the executable jar.
 *
 */
@SuppressWarnings("squid:S1118")  // default constructor instead hides framework constructor to ensure
                                  // right initialization and should be suppressed.
@SpringBootApplication
@Import({GenericApiConfiguration.class, Norm420CommonApiConfiguration.class, Norm420CommonConfiguration.class, GenericStandardAdapterConfiguration.class})
public class Norm426Application extends SpringBootServletInitializer {

    /**
     * Used when the war is deployed into a servlet container; the container calls this instead of
     * a main method, so the sources must be registered here.
     */
    @Override
    protected SpringApplicationBuilder configure(SpringApplicationBuilder application) {
        return application.sources(Norm426Application.class);
    }

    /**
     * Entry point for the executable jar. Spring Boot wires up the same configuration as the war
     * path.
     */
    public static void main(String[] args) {
        SpringApplication.run(Norm426Application.class, args);
    }
}
