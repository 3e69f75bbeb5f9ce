// Stand-in for the Venta REST client (outside code): builds Feign clients against a base path.
package eu.evtenix.bv.codegen.client.handler;

import feign.Feign;
import feign.jackson.JacksonDecoder;

public class ApiClient {

    private String basePath;

    public ApiClient setBasePath(String basePath) {
        this.basePath = basePath;
        return this;
    }

    public <T> T buildClient(Class<T> clientClass) {
        return Feign.builder().decoder(new JacksonDecoder()).target(clientClass, basePath);
    }
}
