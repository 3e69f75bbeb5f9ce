/*
 * Signs text as a compact JWS and verifies such tokens, with the text itself as payload and no
 * claims set. The payload is only Base64URL-encoded, so it is not secret. Key material comes from
 * a SignatureConfigurationData at construction. Both directions refuse to run once the key store's
 * certificate has expired. Input that is not signed with the configured key is rejected with
 * IsNotSignedException.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem;

import com.nimbusds.jose.JOSEException;
import com.nimbusds.jose.JWSAlgorithm;
import com.nimbusds.jose.JWSHeader;
import com.nimbusds.jose.JWSObject;
import com.nimbusds.jose.Payload;
import com.nimbusds.jose.jwk.JWK;
import com.nimbusds.jose.jwk.JWKSet;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.Cryption;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.KeyLoader;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.configuration.SignatureConfigurationData;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception.CertificateIsExpiredException;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception.IsNotSignedException;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities.CryptoUtils;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.text.ParseException;
import java.util.Optional;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class NimbusJksSignature implements Cryption {

    private final KeyLoader<KeyStore, JWKSet> signatureKeyLoader;
    private final JWSAlgorithm signatureAlgorithm;
    /**
     * Read only for the expiry log message.
     */
    private final File signatureJksFile;
    private final KeyStore signatureKeyStore;

    public NimbusJksSignature(@NonNull SignatureConfigurationData signatureData) {
        this.signatureKeyLoader = signatureData.getSignatureKeyLoader();
        this.signatureAlgorithm = signatureData.getSignatureAlgorithm();
        this.signatureJksFile = signatureData.getSignatureJksFile();
        this.signatureKeyStore = signatureData.getSignatureKeyStore();
    }

    @Override
    public Optional<String> encrypt(@NonNull String rawText)
            throws CertificateIsExpiredException, KeyStoreException, ParseException, IOException, JOSEException {

        verifyCertificate();

        // The same JWK gives the header's key ID and, below, the signer.
        JWK key = CryptoUtils.getKeyForSigner(signatureAlgorithm, signatureKeyLoader, signatureKeyStore);

        // The raw text is the payload as it stands, so "hi" shows up as the middle part "aGk" of
        // the header.payload.signature form.
        JWSObject jwsObject = new JWSObject(new JWSHeader.Builder(signatureAlgorithm).keyID(key.getKeyID()).build()
                , new Payload(rawText));

        // Throws JOSEException if the key does not fit the configured algorithm.
        jwsObject.sign(CryptoUtils.getSigner(key));

        return Optional.ofNullable(jwsObject.serialize());
    }

    @Override
    public Optional<String> decrypt(@NonNull String signedText)
            throws CertificateIsExpiredException, KeyStoreException, ParseException, IOException, JOSEException {

        verifyCertificate();

        // Throws ParseException unless the text has the three-part JWS form, so a five-part JWE
        // fails here.
        JWSObject jwsObject = JWSObject.parse(signedText);

        // The verifier comes from the configured store regardless of the header's key ID.
        if (!jwsObject.verify(CryptoUtils.getVerifier(signatureAlgorithm, signatureKeyLoader, signatureKeyStore))) {
            log.error("Signed Text wasn't be signed with the current signature file");
            throw new IsNotSignedException("Signed text isn't signed with the current signature file");
        }

        // The payload is decoded back to a string exactly as it was signed, with no claim parsing.
        return Optional.ofNullable(jwsObject.getPayload().toString());
    }

    /**
     * CertificateIsExpiredException is thrown without being declared, so it must be unchecked.
     */
    private void verifyCertificate() throws KeyStoreException {
        if (CryptoUtils.isCertificateExpired(signatureKeyStore)) {
            log.error("Certificate in the file '{}' is already expired", signatureJksFile);
            throw new CertificateIsExpiredException("Certificate is already expired");
        }
    }
}
