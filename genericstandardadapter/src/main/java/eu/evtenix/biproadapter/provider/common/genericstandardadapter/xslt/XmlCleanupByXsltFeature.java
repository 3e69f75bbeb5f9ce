/*
 * Registers an XSLT cleanup interceptor on CXF out and out-fault chains when XML cleanup is
 * enabled in the adapter properties. It chooses the MTOM-aware interceptor when MTOM is activated
 * and the plain once-only wrapper otherwise, and it places either one before StaxOutInterceptor.
 * Every setting is read once at construction.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.xslt;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterProperties;

import javax.xml.transform.TransformerFactory;

import org.apache.cxf.Bus;
import org.apache.cxf.feature.AbstractFeature;
import org.apache.cxf.feature.transform.XSLTOutInterceptor;
import org.apache.cxf.interceptor.InterceptorProvider;
import org.apache.cxf.interceptor.StaxOutInterceptor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class XmlCleanupByXsltFeature extends AbstractFeature {
    private static final Logger log = LoggerFactory.getLogger(XmlCleanupByXsltFeature.class);

    private final String xsltPath;
    private final boolean isMtomActivated;
    private final boolean isXmlCleanUpActivated;

    /**
     * Only passed to the MTOM interceptor; the plain wrapper does not receive it.
     */
    private final TransformerFactory transformerFactory;

    @Autowired
    public XmlCleanupByXsltFeature(final TransformerFactory transformerFactory,
                                    final GenericStandardAdapterProperties properties) {
        this.transformerFactory = transformerFactory;
        this.xsltPath = properties.getXsltPath();
        this.isMtomActivated = properties.isMtomActivated();
        this.isXmlCleanUpActivated = properties.isXmlCleanUpActivated();
    }

    @Override
    protected void initializeProvider(final InterceptorProvider provider, final Bus bus) {
        if(isXmlCleanUpActivated) {
            final XSLTOutInterceptor xsltOutInterceptor = determineFittingXsltInterceptor();
            // Orders the interceptor ahead of StAX writing, which is needed for the output stream
            // to be swapped before XML is produced.
            xsltOutInterceptor.addBefore(StaxOutInterceptor.class.getName());
            log.info("Adding XST Cleanup Transformation: {}", xsltOutInterceptor.getClass().getSimpleName());

            // The same instance goes into both the normal and the fault chains; the per-message
            // flag in XSLTOutInterceptorWrapper prevents a second transformation if one message
            // passes through both.
            provider.getOutInterceptors().add(xsltOutInterceptor);
            provider.getOutFaultInterceptors().add(xsltOutInterceptor);
        }
    }

    /**
     * Example: with MTOM on, a multipart-aware interceptor in PRE_STREAM; with MTOM off, the
     * wrapper built only from the XSLT path, with CXF's default phase.
     */
    private XSLTOutInterceptor determineFittingXsltInterceptor() {
        if (isMtomActivated){
            return new MtomCapableXsltOutInterceptor(xsltPath, transformerFactory);
        }
        return new XSLTOutInterceptorWrapper(xsltPath);
    }
}
