/*
 * Exposes the configurable service name under which the Norm426 endpoint is named and published.
 */
package eu.evtenix.biproadapter.provider.norm426.product.standardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproAdapterProperties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class Norm426Properties implements BiproAdapterProperties {

    /**
     * If the property is unset, the default after the colon is used.
     */
    @Value("${biproadapter.provider.norm426.product.norm426standardadapter.endpoint.servicename:GewerbeService_2.7.1.1.0}")
    private String serviceName;

    public String getServiceName() {
        return serviceName;
    }
}
