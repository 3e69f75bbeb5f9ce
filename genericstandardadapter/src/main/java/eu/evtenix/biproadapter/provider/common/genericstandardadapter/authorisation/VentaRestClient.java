package eu.evtenix.biproadapter.provider.common.genericstandardadapter.authorisation;

import eu.evtenix.bv.codegen.client.api.AuthorityApi;
import eu.evtenix.bv.codegen.client.handler.ApiClient;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple Rest Client to check the User-Role service ("venta") if the user
 * has the certain permission for the domain.
 */
class VentaRestClient {

    private static final Logger log = LoggerFactory.getLogger(VentaRestClient.class);

    private final AuthorityApi client;

    /**
     * The base path comes from the authorisation URL property and is fixed for the life of this
     * client.
     */
    VentaRestClient(String url) {
        client = new ApiClient()
                .setBasePath(url)
                .buildClient(AuthorityApi.class);
    }

    /**
     *
     * @param userid userId string
     * @param domain the domain to be checked against
     * @param permission the permission to be checked
     * @return Access permitted/denied returned as boolean-like-integer (1 = true, -1 = false).
     */
    int checkAuthority(String userid, String domain, String permission) {
        // Each call makes a remote request; any exception from it propagates to the caller rather
        // than being turned into -1.
        if (client.checkAuthority(userid, domain, permission).isAccess()) {
            log.info("Authorisation of user {} for domain {} and right {} in status GRANTED", userid, domain, permission);
            return 1;
        } else {
            log.info("Authorisation of user {} for domain {} and right {} in status DENIED", userid, domain, permission);
        }
        // Reached only on denial, since the granted branch returns 1 first.
        return -1;
    }
}
