package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api;

/**
 * Facade-Pattern inclusive marker interface.
 */
public interface CryptosystemService extends Encryption, Decryption {
}
