/*
 * Meets the Cryption contract without changing anything: encrypt and decrypt return their input as
 * given and log each call.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.cryptosystem;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api.Cryption;

import java.util.Optional;

import lombok.NonNull;
import lombok.extern.slf4j.Slf4j;

@Slf4j
public class IgnoreCryption implements Cryption {

    @Override
    public Optional<String> encrypt(@NonNull String rawText) {
        log.warn("Ignore encrypt raw text");
        // Lombok's @NonNull throws NullPointerException for null input first, so this Optional is
        // never empty.
        return Optional.ofNullable(rawText);
    }

    @Override
    public Optional<String> decrypt(@NonNull String encryptedText) {
        log.info("Ignore decrypt encrypted text");
        return Optional.ofNullable(encryptedText);
    }
}
