/*
 * Unchecked exception that carries neither a message nor a cause.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.exception;

public class CannotEncryptException extends RuntimeException {
    
	
	public CannotEncryptException() {
	}
	
}
