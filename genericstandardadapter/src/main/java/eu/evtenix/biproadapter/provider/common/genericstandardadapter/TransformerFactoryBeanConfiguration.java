package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import javax.xml.XMLConstants;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class TransformerFactoryBeanConfiguration {

    private static final Logger log = LoggerFactory.getLogger(TransformerFactoryBeanConfiguration.class);

	/**
     * A factory object that enables applications to obtain the ability to get transformer configurations or Templates objects.
     *
	 * @return net.sf.saxon.TransformerFactoryImpl
     * @throws IllegalStateException if secure processing can't be enabled on the Transformer Factory
	 */
    @Bean
    public TransformerFactory transformerFactory() {
        // Names the Saxon implementation explicitly instead of using the JAXP lookup, so Saxon
        // must be on the classpath; passing null uses the context class loader.
        TransformerFactory transformerFactory = TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl", null);
        try {
            // Enable secure processing on the factory
            transformerFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
        }
        catch (TransformerConfigurationException e) {
            // Failing to enable secure processing stops context startup instead of handing out a
            // factory without it.
            log.error("Failed to set Feature for TransformerFactory", e);
            throw new IllegalStateException(e);
        }
        return transformerFactory;
    }

}
