/*
 * Contract for encrypting and decrypting a string, with each result wrapped in an Optional.
 * Key-store, JOSE, I/O and parse failures surface as checked exceptions.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api;

import com.nimbusds.jose.JOSEException;

import java.io.IOException;
import java.security.KeyStoreException;
import java.text.ParseException;
import java.util.Optional;

public interface Cryption {
    Optional<String> encrypt(String source) throws KeyStoreException, JOSEException, IOException, ParseException;
    Optional<String> decrypt(String source) throws KeyStoreException, JOSEException, IOException, ParseException;
}
