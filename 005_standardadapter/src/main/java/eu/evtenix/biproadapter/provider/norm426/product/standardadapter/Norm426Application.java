package eu.evtenix.biproadapter.provider.norm426.product.standardadapter;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.web.servlet.support.SpringBootServletInitializer;

/**
 * Application class needed for packaging the whole standard adapter as a war. Defines sources to
 * be used for creating the war resp. the executable jar.
 *
 */
@SuppressWarnings("squid:S1118")  // default constructor instead hides framework constructor to ensure
                                  // right initialization and should be suppressed.
@SpringBootApplication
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
    public static void run(String[] args) {
        SpringApplication.run(Norm426Application.class, args);
    }
}
