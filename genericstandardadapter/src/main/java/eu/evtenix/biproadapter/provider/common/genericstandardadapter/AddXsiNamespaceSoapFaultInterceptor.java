/*
 * An outbound and fault-outbound CXF interceptor in the SETUP phase that, when the configured
 * BiPRO version is lower than 2.7 (BIPRO_27000), asks CXF to declare the xsi prefix on the SOAP
 * envelope. It does this by putting a prefix-to-namespace map into the message under the
 * "soap.env.ns.map" key and switching off output stream optimization. For newer versions it leaves
 * the message untouched.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.BiproVersion;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.FaultOutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.OutBiproAdapterInterceptor;

import java.util.HashMap;
import java.util.Map;

import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.interceptor.Fault;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * The protocol versions &lt; BiPRO 2.7 are using the xmlns declaration of the xsi namespace.
 */
@OutBiproAdapterInterceptor
@FaultOutBiproAdapterInterceptor
public class AddXsiNamespaceSoapFaultInterceptor extends AbstractSoapInterceptor {

    private static final Logger log = LoggerFactory.getLogger(AddXsiNamespaceSoapFaultInterceptor.class);

    private final BiproVersion biproVersion;

    @Autowired
    public AddXsiNamespaceSoapFaultInterceptor(BiproVersion biproVersion) {
        super(Phase.SETUP);
        this.biproVersion = biproVersion;
    }

    @Override
    public void handleMessage(SoapMessage message) throws Fault {
        // Versions 2.7 and above skip this block, so their envelopes keep CXF's default namespace
        // declarations.
        if (biproVersion.isLowerThan(BiproVersion.BIPRO_27000)) {
            Map<String, String> nsMap = new HashMap<>();
            nsMap.put("xsi", "http://www.w3.org/2001/XMLSchema-instance");
            message.put(org.apache.cxf.interceptor.AbstractOutDatabindingInterceptor.DISABLE_OUTPUTSTREAM_OPTIMIZATION, Boolean.TRUE);
            message.put("soap.env.ns.map", nsMap);
        }

    }

    /**
     * Called by CXF when a later interceptor in the chain fails; it only logs and does not repair
     * the response.
     */
    @Override
    public void handleFault(SoapMessage message) {
        log.error(
            "A fault out interceptor threw an exception. The response will not be a valid bipro response!");
    }

}
