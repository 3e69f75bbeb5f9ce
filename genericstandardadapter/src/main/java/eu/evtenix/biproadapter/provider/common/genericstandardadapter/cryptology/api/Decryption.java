/*
 * Decryption half of the cryptosystem facade, which restores either a plain string or an Identity
 * from an encrypted value.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api;

import com.nimbusds.jose.JOSEException;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.authentication.Identity;

import java.io.IOException;
import java.security.KeyStoreException;
import java.text.ParseException;

/**
 * Interface to decrypt values inside the API layer.
 */
public interface Decryption {
    String decrypt2String(final String value) throws KeyStoreException, JOSEException, IOException, ParseException;

    /**
     * Builds an Identity from the decrypted content instead of returning raw text, with the same
     * checked failures as decrypt2String.
     */
    Identity decrypt2Identify(final String value) throws KeyStoreException, JOSEException, IOException, ParseException;
}
