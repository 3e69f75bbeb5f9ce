/*
 * Applies an XSLT to the XML root part of an outgoing MTOM multipart message instead of to the raw
 * byte stream. transformOS replaces the message's output stream with a cache, and when that cache
 * is closed the callback parses the whole buffered MIME message and takes its first body part. It
 * re-serializes that part through a DOM round trip, runs the precompiled stylesheet, and puts the
 * result back with the part's original headers. Finally it writes the rebuilt MIME message to the
 * stream that was originally in place. The compiled template and the transformer factory are
 * shared across messages.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.xslt;

import com.google.common.collect.Maps;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.Map;

import javax.activation.CommandMap;
import javax.activation.DataHandler;
import javax.activation.MailcapCommandMap;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.internet.MimeBodyPart;
import javax.mail.util.ByteArrayDataSource;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.cxf.common.classloader.ClassLoaderUtils;
import org.apache.cxf.feature.transform.XSLTUtils;
import org.apache.cxf.helpers.IOUtils;
import org.apache.cxf.interceptor.StaxOutInterceptor;
import org.apache.cxf.io.CachedOutputStream;
import org.apache.cxf.io.CachedOutputStreamCallback;
import org.apache.cxf.message.Message;
import org.apache.cxf.phase.Phase;
import org.apache.cxf.staxutils.StaxUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XSLT out interceptor that applies the transformation to the XML root part of
 * an MTOM multipart message.
 */
public class MtomCapableXsltOutInterceptor extends XSLTOutInterceptorWrapper {

    private static final Logger log = LoggerFactory.getLogger(MtomCapableXsltOutInterceptor.class);

    private static final String CONTENT_TYPE = "Content-Type";

    private final TransformerFactory transformerFactory;

    private final Templates xsltTemplate;

    MtomCapableXsltOutInterceptor(final String xsltPath, final TransformerFactory transformerFactory) {
        // Runs in PRE_STREAM before StaxOutInterceptor, so the cache is installed before any XML
        // is written to the stream.
        super(Phase.PRE_STREAM, StaxOutInterceptor.class, null, xsltPath);

        this.transformerFactory = transformerFactory;

        // The stylesheet is compiled once, and the Templates object is reused for every message. A
        // missing or invalid stylesheet fails construction with IllegalArgumentException.
        this.xsltTemplate = initializeXsltTemplate(xsltPath, transformerFactory);

        // Changes the JVM-wide default command map, so the xop+xml handler is registered for all
        // JavaMail users, and each new instance adds the entry again.
        final MailcapCommandMap mc = (MailcapCommandMap)CommandMap.getDefaultCommandMap();
        mc.addMailcap("application/xop+xml;; x-java-content-handler=org.apache.geronimo.mail.handlers.XMLHandler");
    }

    private Templates initializeXsltTemplate(final String xsltPath, final TransformerFactory transformerFactory) {
        try(final InputStream xsltStream = ClassLoaderUtils.getResourceAsStream(xsltPath, this.getClass())){
            final Document doc = StaxUtils.read(xsltStream);
            return transformerFactory.newTemplates(new DOMSource(doc));
        } catch (final XMLStreamException | IOException | TransformerConfigurationException e) {
            throw new IllegalArgumentException(String.format("Cannot create XSLT template from path: %s", xsltPath), e);
        }
    }

    @Override
    protected void transformOS(final Message message, final OutputStream out) {

        final CachedOutputStream wrapper = new CachedOutputStream();

        final CachedOutputStreamCallback callback = new MtomCapableXsltCachedOutputStreamCallback(out, message);
        wrapper.registerCallback(callback);
        // From here on, later interceptors write into the cache, and out is only written when the
        // cache is closed.
        message.setContent(OutputStream.class, wrapper);
    }

    /**
     * Inner class so that it can use the outer xsltTemplate and transformerFactory, and so that
     * each message gets its own callback holding that message's original stream.
     */
    private class MtomCapableXsltCachedOutputStreamCallback implements CachedOutputStreamCallback{

        private final OutputStream originalStreamOutput;
        private final Message message;

        MtomCapableXsltCachedOutputStreamCallback(final OutputStream originalStreamOutput, final Message message) {
            this.originalStreamOutput = originalStreamOutput;
            this.message = message;
        }

        @Override
        public void onFlush(final CachedOutputStream cos) {
            log.debug("Called 'onFlush' but this method will not do anything");
        }

        @Override
        public void onClose(final CachedOutputStream wrapper) {
            transformXml(wrapper, originalStreamOutput, message);
        }

        private void transformXml(final CachedOutputStream wrapper, final OutputStream originalOutputStream, final Message message) throws TransformerFactoryConfigurationError {
            // Closing the original stream is tied to this method, so it is closed after writing
            // and also when the transformation fails.
            try(final OutputStream autoclosableOutputStream = originalOutputStream) {
                parseMimeMessageAndTransformXml(wrapper, autoclosableOutputStream, message);
            } catch (IOException | MessagingException | TransformerException | SAXException | ParserConfigurationException e) {
                log.error("Exception occured during XSL transformation.", e);
                throw new IllegalStateException(e);
            }
        }

        private void parseMimeMessageAndTransformXml(final CachedOutputStream wrapper, final OutputStream outputStream, final Message message) throws IOException, MessagingException, TransformerException, SAXException, ParserConfigurationException {
            final MimeBodyPart mimeBodyPart = createMimeBodyPart(wrapper, message);
            // The parse is driven by the message's Content-Type. A non-multipart type makes this
            // cast throw ClassCastException, which the catch in transformXml does not cover.
            final Multipart multipart = (Multipart) mimeBodyPart.getContent();
            // Only part 0 is treated as XML; any attachment parts are passed through unchanged.
            final BodyPart bodyPart = multipart.getBodyPart(0);

            // The mailcap entry added in the constructor supplies the content handler for
            // application/xop+xml, and the cast expects its result to be a String.
            final String content = (String) bodyPart.getContent();
            final String xmlBodyPartContentType = bodyPart.getContentType();

            // backup original headers
            final Map<String, String> copiedHeaders = copyOriginalHeaders(bodyPart);

            log.debug("Start of XSL transformation");
            final String preparedXml = removeUnnecessaryXsiNameSpaces(content);
            final String transformedXml = doXslTransformation(preparedXml);
            log.debug("End of XSL transformation");

            // apply transformed xml and restore the original headers
            bodyPart.setContent(transformedXml, xmlBodyPartContentType);
            applyOriginalHeaders(bodyPart, copiedHeaders);

            // Drops the handler over the original cached bytes, so the outer part is rebuilt from
            // the edited multipart object.
            mimeBodyPart.setDataHandler(null);
            mimeBodyPart.setContent(multipart);

            log.debug("Start writing to output stream.");
            mimeBodyPart.writeTo(outputStream);
            log.debug("End writing to output stream.");
        }


        /**
         * Header names are map keys, so a repeated header keeps only its last value.
         */
        private Map<String, String> copyOriginalHeaders(final BodyPart bodyPart) throws MessagingException {
            final Enumeration headers = bodyPart.getAllHeaders();
            final Map<String, String> copiedHeaders = Maps.newHashMap();
            while(headers.hasMoreElements()) {
                final Header head = (Header) headers.nextElement();
                copiedHeaders.put(head.getName(), head.getValue());
            }
            return copiedHeaders;
        }

        /**
         * setHeader replaces every existing value of a name, so each restored header ends up with
         * exactly one value.
         */
        private void applyOriginalHeaders(final BodyPart bodyPart, final Map<String, String> copiedHeaders) throws MessagingException {
            for(final Map.Entry<String, String> entry : copiedHeaders.entrySet()){
                bodyPart.setHeader(entry.getKey(), entry.getValue());
            }
        }

        private MimeBodyPart createMimeBodyPart(final CachedOutputStream wrapper, final Message message) throws IOException, MessagingException {
            final byte[] originalBytes = retrieveBytesFromInputStream(wrapper.getInputStream());
            // Uses the message's Content-Type, including its multipart boundary, so that JavaMail
            // can split the buffered bytes into parts.
            final String contentType = (String)message.get(CONTENT_TYPE);
            final ByteArrayDataSource byteArrayDataSource = new ByteArrayDataSource(originalBytes, contentType);
            final MimeBodyPart mimeBodyPart = new MimeBodyPart();

            final DataHandler dh = new DataHandler(byteArrayDataSource);
            mimeBodyPart.setDataHandler(dh);
            return mimeBodyPart;
        }

        /**
         * Wraps IOException in IllegalStateException, so this failure bypasses the IOException
         * catch in transformXml and its error log.
         */
        private byte[] retrieveBytesFromInputStream(final InputStream inputStream) {
            try {
                return IOUtils.readBytesFromStream(inputStream);
            } catch (final IOException e) {
                log.error("Error reading from InputStream");
                throw new IllegalStateException(e);
            }
        }

        /**
         * XSLTUtils.transform returns the result as a Reader, which is drained into a String here.
         */
        private String doXslTransformation(final String originalXml) throws IOException {
            try(final Reader original = new StringReader(originalXml)){
                final Reader transformedReader =
                        XSLTUtils.transform(xsltTemplate, original);

                return IOUtils.toString(transformedReader);
            }
        }

        /**
         * Parses the XML and serializes only the document element back to text, so the stylesheet
         * gets the serializer's form of the root part rather than the raw input.
         */
        private String removeUnnecessaryXsiNameSpaces(final String originalXml) throws IOException, SAXException, ParserConfigurationException, TransformerException {
            final Document parsed = parseDocument(originalXml);

            // newTransformer() without a stylesheet gives an identity copy. A new instance is made
            // for every call, while the factory itself is shared across messages.
            final Transformer tmpTransformer = transformerFactory.newTransformer();

            final DOMSource xmlSource = new DOMSource(parsed.getDocumentElement());

            final StringWriter tmpOutWriter = new StringWriter();
            tmpTransformer.transform(xmlSource, new StreamResult(tmpOutWriter));
            return tmpOutWriter.toString();
        }

        private Document parseDocument(final String originalXml) throws ParserConfigurationException, IOException, SAXException {
            // Namespace awareness keeps prefixes bound to their URIs in the DOM, which the round
            // trip above relies on.
            final DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
            documentBuilderFactory.setNamespaceAware(true);
            // SOAP messages must not contain a DTD; rejecting it prevents external entity resolution
            documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            final DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
            // The string is encoded as UTF-8 bytes before parsing, whatever the original part's
            // charset was.
            return documentBuilder.parse(org.apache.commons.io.IOUtils.toInputStream(originalXml, StandardCharsets.UTF_8));
        }
    }
}
