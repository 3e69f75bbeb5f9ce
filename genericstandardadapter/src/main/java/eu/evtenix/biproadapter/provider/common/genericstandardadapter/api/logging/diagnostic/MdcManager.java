/*
 * Contract for managing MDC logging properties per request; the start and set methods return an
 * MdcManager so calls can be chained.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic;

import eu.evtenix.biproadapter.provider.common.genericapi.util.ProcessIdProvider;

public interface MdcManager extends ProcessIdProvider {

	MdcManager onRequestStarted();

	MdcManager setMDCProperties(MdcKeys key, String value);

	MdcManager setMDCProperties(String key, String value);

	void removeFromMDC(String key);

	void clearMDCProperties();
}
