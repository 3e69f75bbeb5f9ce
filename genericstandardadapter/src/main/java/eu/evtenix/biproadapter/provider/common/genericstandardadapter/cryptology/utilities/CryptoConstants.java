/*
 * Holds one fixed claim-key string, BIPRO_CLAIM_SUBJECT, read through getValue.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.utilities;

public enum CryptoConstants {
	/**
	 * Default subject key
	 */
	BIPRO_CLAIM_SUBJECT("bipro_claim_subject");

	private String value;

	CryptoConstants(final String value) {
		this.value = value;
	}

	public String getValue() {
		return value;
	}
}
