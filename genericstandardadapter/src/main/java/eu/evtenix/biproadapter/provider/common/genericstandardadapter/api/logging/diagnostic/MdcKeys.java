/*
 * Fixed set of MDC key names, each constant carrying the dotted string used as the actual key in
 * the logging context.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.logging.diagnostic;

public enum MdcKeys {

	CONSUMER("fcba.consumer"),
	OPERATION_NAME("fcba.operation.name"),
	SERVICE_NAME("fcba.service.name"),
	IP_ADDRESS("fcba.ip"),
	SERVICE_ID("fcba.service.id"),
	REQUEST_ID("fcba.request.id"),
	PROCESS_ID("fcba.process.id"),
	THREAD_NAME("fcba.thread.name");

	private final String mdcKey;

	MdcKeys(final String mdcKey) {
		this.mdcKey = mdcKey;
	}

	public String getMdcKey() {
		return this.mdcKey;
	}

}
