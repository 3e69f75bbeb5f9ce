/*
 * Builds CXF JAX-WS endpoints from one shared EndpointParameters. Every endpoint created by a
 * factory instance gets the same bus, features, WSDL location, schema validation flag, in, out and
 * fault interceptor lists, and MTOM setting. createEndpoint only configures the EndpointImpl;
 * publishing it is left to the caller.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import org.apache.cxf.jaxws.EndpointImpl;
import org.apache.cxf.message.Message;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EndpointFactory {

    private static final Logger log = LoggerFactory.getLogger(EndpointFactory.class);

    private final EndpointParameters endpointParameters;

    /**
     * Create a factory for instances of {@link org.apache.cxf.jaxws.EndpointImpl}.
     *
     * @param endpointParameters the additional endpoint settings.
     */
    public EndpointFactory(EndpointParameters endpointParameters) {
        this.endpointParameters = endpointParameters;
    }

    /**
     * Create an instance of {@link org.apache.cxf.jaxws.EndpointImpl}.
     *
     * @param normSpecificPortTypeImpl the bean extending the generated binding stub.
     */
    public EndpointImpl createEndpoint(Object normSpecificPortTypeImpl) {
        EndpointImpl endpoint = new EndpointImpl(endpointParameters.getBus(), normSpecificPortTypeImpl);
        // addAll appends to the endpoint's own lists, so these entries add to any the endpoint
        // already holds. The parameter collections themselves are not modified.
        endpoint.getFeatures().addAll(endpointParameters.getFeatures());
        endpoint.setWsdlLocation(endpointParameters.getWsdlLocation());
        // When enabled, schema validation failures reach the fault chain, where
        // BiproSoapFaultInterceptor classifies them.
        endpoint.getProperties().put(Message.SCHEMA_VALIDATION_ENABLED, endpointParameters.getSchemaValidation());
        endpoint.getInFaultInterceptors().addAll(endpointParameters.getSoapInFaultInterceptors());
        endpoint.getOutFaultInterceptors().addAll(endpointParameters.getSoapOutFaultInterceptors());
        endpoint.getOutInterceptors().addAll(endpointParameters.getSoapOutInterceptors());
        endpoint.getInInterceptors().addAll(endpointParameters.getSoapInInterceptors());
        log.info("MTOM enabled for endpoint:{}", endpointParameters.isMtomEnabled());
        endpoint.getProperties().put(Message.MTOM_ENABLED, endpointParameters.isMtomEnabled());

        return endpoint;
    }

}
