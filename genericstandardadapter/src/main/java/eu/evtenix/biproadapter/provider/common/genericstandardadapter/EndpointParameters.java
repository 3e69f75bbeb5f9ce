/*
 * Holds everything needed to build a CXF endpoint: the bus, features, four interceptor lists split
 * by direction and by normal or fault path, the WSDL location, the MTOM flag and the schema
 * validation mode. Lombok generates the accessors and a builder.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import java.util.List;

import lombok.Builder;
import lombok.Data;

import org.apache.cxf.Bus;
import org.apache.cxf.feature.Feature;
import org.apache.cxf.interceptor.Interceptor;
import org.apache.cxf.message.Message;

@Data
@Builder
public class EndpointParameters {

    private Bus bus;
    private List<Feature> features;
    private List<Interceptor<? extends Message>> soapInFaultInterceptors;
    private List<Interceptor<? extends Message>> soapOutFaultInterceptors;
    private List<Interceptor<? extends Message>> soapInInterceptors;
    private List<Interceptor<? extends Message>> soapOutInterceptors;
    private String wsdlLocation;
    private boolean mtomEnabled;
    private String schemaValidation;

}
