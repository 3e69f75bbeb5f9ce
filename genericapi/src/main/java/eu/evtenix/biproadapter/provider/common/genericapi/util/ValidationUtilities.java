/*
 * Fills a BiPRO process response with the configured BiPRO version and a status built from a
 * status message. It then aborts processing by throwing the response inside a
 * RequestValidationException.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import eu.evtenix.biproadapter.provider.common.genericapi.BiproVersion;
import eu.evtenix.biproadapter.provider.common.genericapi.exception.RequestValidationException;

import net.bipro.namespace.nachrichten.CTProzessAntwort;

import org.springframework.stereotype.Component;

@Component
public class ValidationUtilities {

	private CommonBiproObjectFactory commonBiproObjectFactory;
	private BiproVersion biproVersion;

	public ValidationUtilities(CommonBiproObjectFactory commonBiproObjectFactory, BiproVersion biproVersion) {
		this.commonBiproObjectFactory = commonBiproObjectFactory;
		this.biproVersion = biproVersion;
	}
	
	/**
	 * Never returns normally: it changes the passed response and always throws. A null response
	 * fails with a NullPointerException before the validation exception is built.
	 */
	public void buildResponseAndThrowException(CTProzessAntwort response, BiproStatusMessageAware biproStatusMessageAware) throws RequestValidationException {
		response.setBiPROVersion(biproVersion.getBiproVersionAsString());
		response.setStatus(commonBiproObjectFactory.createStatusWithMessage(biproStatusMessageAware));
		throw new RequestValidationException(response);
	}
	
}
