/*
 * Spring configuration that wires the adapter's CXF setup. It receives the shared bus, the XSLT
 * cleanup feature, four qualifier-selected interceptor lists and the adapter properties. At
 * startup it configures the bus's policy engine, the StAX child element limit, and an HTTP conduit
 * configurer covering basic auth, proxy and timeout. It then publishes an EndpointFactory built
 * from those same inputs, plus a bean holding the implementation version read from the package
 * manifest.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import com.google.common.collect.Lists;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.FaultInBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.FaultOutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.InBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.OutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.authentication.HTTPConduitBasicAuthConfigurer;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.xslt.XmlCleanupByXsltFeature;

import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.PostConstruct;

import org.apache.commons.lang3.StringUtils;
import org.apache.cxf.Bus;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.message.Message;
import org.apache.cxf.staxutils.StaxUtils;
import org.apache.cxf.transport.http.HTTPConduitConfigurer;
import org.apache.cxf.ws.policy.PolicyEngine;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

@Configuration
@ComponentScan
public class GenericStandardAdapterConfiguration {

    private static final Logger log = LoggerFactory.getLogger(GenericStandardAdapterConfiguration.class);

    /**
     * These fields are set once in the constructor and read by the startup method and the bean
     * methods.
     */
    private Bus bus;
    private XmlCleanupByXsltFeature xmlCleanupByXsltFeature;

    /**
     * The qualifier annotations on the constructor parameters decide which interceptor beans end
     * up in each list. FaultHandlerInterceptor, for example, carries the in-interceptor qualifier.
     */
    private List<Interceptor<? extends Message>> faultOutInterceptors;
    private List<Interceptor<? extends Message>> faultInInterceptors;
    private List<Interceptor<? extends Message>> inInterceptors;
    private List<Interceptor<? extends Message>> outInterceptors;


    /**
     * Null until the version bean method first runs, then cached.
     */
    private String implementationVersion;

    private GenericStandardAdapterProperties properties;

    public GenericStandardAdapterConfiguration(Bus bus,
                                               XmlCleanupByXsltFeature xmlCleanupByXsltFeature,
                                               @FaultOutBiproAdapterInterceptor List<Interceptor<? extends Message>> faultOutInterceptors,
                                               @FaultInBiproAdapterInterceptor List<Interceptor<? extends Message>> faultInInterceptors,
                                               @InBiproAdapterInterceptor List<Interceptor<? extends Message>> inInterceptors,
                                               @OutBiproAdapterInterceptor List<Interceptor<? extends Message>> outInterceptors,
                                               GenericStandardAdapterProperties properties) {

        this.bus = bus;
        this.xmlCleanupByXsltFeature = xmlCleanupByXsltFeature;
        this.faultOutInterceptors = faultOutInterceptors;
        this.faultInInterceptors = faultInInterceptors;
        this.inInterceptors = inInterceptors;
        this.outInterceptors = outInterceptors;
        this.properties = properties;

    }

    /**
     * Runs once after construction and changes global state: the shared bus and a JVM system
     * property. It therefore affects everything that uses that bus or property, not just this
     * adapter's endpoints.
     */
    @PostConstruct
    private void configureSecurity() {

        PolicyEngine policyEngine = bus.getExtension(PolicyEngine.class);
        // Assumes the bus provides a PolicyEngine extension, because the result is used directly.
        policyEngine.setEnabled(properties.isPolicyEngineEnabled());

        // An externally set child element limit is only reported here. The next line overwrites
        // it, so only the adapter property takes effect.
        if (StringUtils.isNotBlank(System.getProperty(StaxUtils.MAX_CHILD_ELEMENTS))) {
            log.warn("Property {} will be ignored. Instead use {}!", StaxUtils.MAX_CHILD_ELEMENTS, "biproadapter.provider.common.genericstandardadapter.xslt.maxchildelements");
        }

        // A JVM-wide system property, so the limit applies to anything in the process that reads
        // it.
        System.setProperty(StaxUtils.MAX_CHILD_ELEMENTS, String.valueOf(properties.getMaxChildElements()));

        // Gathers the STS authorization credentials, the proxy settings and the connection timeout
        // from the properties into one conduit configurer.
        HTTPConduitConfigurer httpConduitConfigurer = HTTPConduitBasicAuthConfigurer.builder()
                .username(properties.getStsAuthorizationUser())
                .password(properties.getStsAuthorizationPassword())
                .authorizationType(properties.getStsAuthorizationType())
                .isProxyEnabled(properties.isProxyEnabled())
                .proxyHost(properties.getProxyHost())
                .proxyPort(properties.getProxyPort())
                .proxyUsername(properties.getProxyUser())
                .proxyPassword(properties.getProxyPassword())
                .connectionTimeout(properties.getConnectiontimeout())
                .build();
        // Registered as the bus's HTTPConduitConfigurer, so CXF applies it to HTTP conduits
        // created on this bus.
        bus.setExtension(httpConduitConfigurer, HTTPConduitConfigurer.class);

    }


    @Bean
    public EndpointFactory endpointFactory() {

        // Every endpoint built by the factory shares these parameters. The interceptor lists are
        // the same instances that were injected, so the factory sees exactly the qualified beans.
        EndpointParameters endpointParameters = EndpointParameters.builder()
                .bus(bus)
                .mtomEnabled(properties.isMtomActivated())
                .wsdlLocation(properties.getWsdlLocation())
                .features(Lists.newArrayList(xmlCleanupByXsltFeature))
                .schemaValidation(properties.getSchemaValidation())
                .soapInInterceptors(inInterceptors)
                .soapInFaultInterceptors(faultInInterceptors)
                .soapOutInterceptors(outInterceptors)
                .soapOutFaultInterceptors(faultOutInterceptors)
                .build();

        return new EndpointFactory(endpointParameters);


    }

    /**
     * Publishes the version string as the bean named ImplementationVersion.
     */
    @Bean(name = "ImplementationVersion")
    public String getImplementationVersion(ApplicationContext context) {
        // Computed and logged only on the first call. Later calls return the cached string.
        if (Objects.isNull(this.implementationVersion)) {
            // Reads the Implementation-Version entry from the manifest of this class's package.
            // When no such entry is available the value is null, and "unknown" is used instead.
            this.implementationVersion = Optional.ofNullable(this.getClass().getPackage().getImplementationVersion()).orElse("unknown");
            log.info("BiPROconnect version: {}", implementationVersion);
        }

        return this.implementationVersion;
    }


}
