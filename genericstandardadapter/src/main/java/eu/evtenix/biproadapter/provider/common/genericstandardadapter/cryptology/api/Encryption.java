/*
 * Encryption half of the cryptosystem facade, which turns a plain string or an Identity into an
 * encrypted string.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api;

import com.nimbusds.jose.JOSEException;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.authentication.Identity;

import java.io.IOException;
import java.security.KeyStoreException;
import java.text.ParseException;

/**
 * Interface to encrypt values inside the API layer.
 */
public interface Encryption {
    String encrypt2String(final String value) throws KeyStoreException, JOSEException, IOException, ParseException;

    /**
     * Unlike the String overload, this declares no checked exceptions, so callers need no try
     * block.
     */
    String encrypt2String(final Identity identity);
}
