/*
 * Reads a JWK set from the input stream of a Spring Resource through JWKSet.load, so keys can come
 * from any location a Resource can open. It holds no state; I/O and parse failures reach the
 * caller.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.keys;

import com.nimbusds.jose.jwk.JWKSet;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.KeyLoader;

import java.io.IOException;
import java.text.ParseException;

import lombok.Builder;

import org.springframework.core.io.Resource;
import org.springframework.stereotype.Component;

@Component
@Builder
public class ResourceKeyLoader implements KeyLoader<Resource, JWKSet> {

	@Override
	public JWKSet load(Resource from) throws IOException, ParseException {
		return JWKSet.load(from.getInputStream());
	}
}
