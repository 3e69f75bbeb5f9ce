/*
 * Unchecked exception whose message is passed straight to RuntimeException.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception;

public class IsNotSignedException extends RuntimeException {
	public IsNotSignedException(String message) {
		super(message);
	}
}
