/*
 * Unchecked exception carrying only a caller-supplied message, with no cause.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception;

public class CertificateIsExpiredException extends RuntimeException {

	public CertificateIsExpiredException(String message) {
		super(message);
	}
}
