/*
 * Declares one lookup that returns a process id taken from the MDC; implementations supply how.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

public interface ProcessIdProvider {

	String getProcessIdFromMDC();
	
}
