/*
 * Reads a JWK set from a file by delegating to JWKSet.load, so read and parse failures surface as
 * IOException or ParseException. It holds no state and is offered both as a Spring component and
 * through a Lombok builder.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.keys;

import com.nimbusds.jose.jwk.JWKSet;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.KeyLoader;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;

import lombok.Builder;

import org.springframework.stereotype.Component;

@Component
@Builder
public class FileKeyLoader implements KeyLoader<File, JWKSet> {

	@Override
	public JWKSet load(File from) throws IOException, ParseException {
		return JWKSet.load(from);
	}
}
