// Stand-in for the Venta REST client (outside code): only the call VentaRestClient makes.
package eu.evtenix.bv.codegen.client.api;

import eu.evtenix.bv.codegen.client.model.Authority;

import feign.Param;
import feign.RequestLine;

public interface AuthorityApi {

    @RequestLine("GET /authority?user={user}&domain={domain}&permission={permission}")
    Authority checkAuthority(@Param("user") String user, @Param("domain") String domain, @Param("permission") String permission);
}
