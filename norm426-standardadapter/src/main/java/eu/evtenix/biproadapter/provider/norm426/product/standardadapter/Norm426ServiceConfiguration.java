package eu.evtenix.biproadapter.provider.norm426.product.standardadapter;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.EndpointFactory;

import javax.annotation.PostConstruct;
import javax.xml.namespace.QName;

import org.apache.cxf.jaxws.EndpointImpl;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;

/**
 * This class activates component scan for Spring Beans annotated with stereotypes like 
 * {@link Component} or {@link Service} in this package - even when the whole adapter
 * is packaged as a war and dropped into a servlet container.
 * It also wires the port type implementation which is taken as the BIPRO service
 * as well as some other components as arguments of its constructor: Spring will 
 * automatically find those beans and pass them here when calling the constructor.
 * At last, it publishes this CXF service maintained by the provided {@link EndpointFactory}
 * bean via CXF endpoint.
 * 
 */
@Configuration
@ComponentScan
public class Norm426ServiceConfiguration {

    /**
     * Read once in the constructor, so later property changes have no effect on the published
     * endpoint.
     */
    private String serviceName;
    private Norm426PortTypeImpl norm426ServicePortType;
    private EndpointFactory endpointFactory;

    public Norm426ServiceConfiguration(Norm426PortTypeImpl norm426ServicePortType, EndpointFactory endpointFactory, Norm426Properties properties) {
        this.norm426ServicePortType = norm426ServicePortType;
        this.endpointFactory = endpointFactory;
        serviceName = properties.getServiceName();
    }


    /**
     * Publishing runs after construction, once the port type and endpoint factory have been
     * injected.
     */
    @PostConstruct
    public void endpoint() {
        EndpointImpl endpoint = endpointFactory.createEndpoint(norm426ServicePortType);
        // The namespace must match the BIPRO namespace of the generated service types, otherwise
        // the WSDL service name will not match.
        endpoint.setServiceName(new QName("http://www.bipro.net/namespace", serviceName));
        // The endpoint path equals the service name. With the default, the path is
        // "/GewerbeService_2.7.1.1.0".
        endpoint.publish("/" + serviceName);

    }

}
