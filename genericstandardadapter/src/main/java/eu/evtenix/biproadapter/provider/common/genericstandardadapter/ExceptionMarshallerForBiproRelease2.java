/*
 * Fills in the BiPRO-specific payload of a SOAP fault for the marshaller base class. Each hook
 * builds a BiproException from the status message, and optionally from an extra message code, text
 * and kind, through the object factory. It then has the XML utility insert that exception into the
 * fault. The base class has already set the status code, fault code and message before either hook
 * runs.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.data.simpletype.SimpleTypeMeldungsart;
import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproStatusMessageAware;
import eu.evtenix.biproadapter.provider.common.genericapi.util.CommonBiproObjectFactory;
import eu.evtenix.biproadapter.provider.common.genericapi.util.XmlUtils;

import net.bipro.namespace.nachrichten.BiproException;

import org.apache.cxf.interceptor.Fault;

/**
 * Fault marshaller for BiPRO Services
 * rel2 compatible
 */
public class ExceptionMarshallerForBiproRelease2 extends GenericBiproExceptionMarshaller {

    private final CommonBiproObjectFactory biProObjectFactory;
    private final XmlUtils xmlUtils;

    /**
     * Both collaborators are supplied by the caller and reused for every fault this instance
     * marshals.
     */
    public ExceptionMarshallerForBiproRelease2(CommonBiproObjectFactory biProObjectFactory, XmlUtils xmlUtils) {
        this.biProObjectFactory = biProObjectFactory;
        this.xmlUtils = xmlUtils;
    }

    @Override
    protected void wrapBiproStatusMessageAwareInFault(Fault fault, BiproStatusMessageAware biproStatusMessage, Object... messageParams) {
        BiproException biproException = biProObjectFactory.createBiproException(biproStatusMessage, messageParams);

        xmlUtils.insertBiproExceptionIntoSoapFault(biproException, fault);
    }

    /**
     * Works like the simpler hook, but hands the extra code, text and message kind to the factory,
     * so the exception carries an additional message next to the status message.
     */
    @Override
    protected void wrapBiproStatusMessageAwareInFault(Fault fault, String additionalMessageCode, String additionalMessageText,
                                                      SimpleTypeMeldungsart additionalMessageArtId, BiproStatusMessageAware biproStatusMessage,
                                                      Object... messageParams) {
        BiproException biproException = biProObjectFactory.createBiproException(additionalMessageCode,
                additionalMessageText,
                additionalMessageArtId,
                biproStatusMessage,
                messageParams);

        xmlUtils.insertBiproExceptionIntoSoapFault(biproException, fault);

    }

}
