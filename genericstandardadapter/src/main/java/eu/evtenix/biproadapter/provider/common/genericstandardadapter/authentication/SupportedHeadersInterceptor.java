/*
 * Inbound interceptor whose only effect is declaring the WS-Security Security header as
 * understood, so CXF does not reject requests that mark it mustUnderstand.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.authentication;

import com.google.common.collect.Sets;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.InBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.util.XmlNamespace;

import java.util.Set;

import javax.xml.namespace.QName;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.phase.Phase;

@InBiproAdapterInterceptor
public class SupportedHeadersInterceptor extends AbstractSoapInterceptor {

	/**
	 * A single-entry set: the Security element qualified by the WS-Security extension namespace.
	 */
	private static final Set<QName> HEADERS = Sets.newHashSet(XmlNamespace.WS_SECURITY_EXT.qname("Security"));

	public SupportedHeadersInterceptor() {
		super(Phase.PRE_PROTOCOL);
	}

	@Override
	public Set<QName> getUnderstoodHeaders() {
		return HEADERS;
	}

	@Override
	public void handleMessage(SoapMessage soapMessage) {
	}


}
