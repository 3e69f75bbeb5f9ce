/*
 * Maps symbolic names to SOAP interceptor classes so callers can refer to an interceptor by its
 * fully qualified class name.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.diagnostic.AdditionalMdcPropertiesInterceptor;

import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public enum ChainInterceptorName {

	ADDITIONAL_MDC_PROPERTIES(AdditionalMdcPropertiesInterceptor.class);

	private static final Logger log = LoggerFactory.getLogger(ChainInterceptorName.class);
	private Class<? extends AbstractSoapInterceptor> interceptorClass;

	/**
	 * Each call logs the class name at info level before returning it, so frequent callers add a
	 * log line per call.
	 */
	public String getClassName() {
		log.info("ChainInterceptorName is {}.", interceptorClass.getName());
		return interceptorClass.getName();
	}

	ChainInterceptorName(final Class<? extends AbstractSoapInterceptor> interceptorClass) {
		this.interceptorClass = interceptorClass;
	}

}
