/*
 * Builds a JWK set from a Java KeyStore through JWKSet.load. Every alias's password request is
 * answered with the one password given at construction, so all protected entries must share it. It
 * carries no Spring annotation and is created directly.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.keys;

import com.nimbusds.jose.jwk.JWKSet;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.KeyLoader;

import java.security.KeyStore;
import java.security.KeyStoreException;

import org.springframework.lang.NonNull;

public class JksKeyLoader implements KeyLoader<KeyStore, JWKSet> {

	private final String password;

	public JksKeyLoader(@NonNull final String password) {
		this.password = password;
	}

	@Override
	public JWKSet load(KeyStore from) throws KeyStoreException {
		return JWKSet.load(from, alias -> password.toCharArray());
	}
}
