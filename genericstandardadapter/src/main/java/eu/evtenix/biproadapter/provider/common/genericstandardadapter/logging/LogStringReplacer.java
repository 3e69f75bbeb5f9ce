package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging;

import eu.evtenix.biproadapter.provider.common.genericapi.util.PatternUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UncheckedIOException;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Class for removing BASE64 and Mime strings from log output.
 */
@Component
public class LogStringReplacer {
    private static final Logger log = LoggerFactory.getLogger(LogStringReplacer.class);

    /**
     * Group 1 is the Content-ID header line; the body lines run up to the closing "--uuid...--"
     * boundary. With DOTALL, ".*" also crosses line breaks, so one match can reach from the first
     * Content-ID to the last closing boundary. The body is one optional group, not a repeated
     * one, so a text without closing boundary is given up in linear time.
     */
    private static final Pattern MTOM_BINARY_REGEX = Pattern.compile("(Content-ID: <[0-9a-fA-F-]*@[^\\n]*\\n)(.*\\n)?(--uuid[^,\\r\\n]*--)", Pattern.DOTALL);

    private static final String REPLACED_MTOM_ATTACHMENT_DATA = "[REPLACED MTOM-Attachment-DATA]";


    private final String xsl;

    private TransformerFactory transformerFactory;

    @Autowired
    public LogStringReplacer(TransformerFactory transformerFactory) {
        // The stylesheet is read once here and kept as text. If the resource is missing,
        // requireNonNull makes bean creation fail at startup and not on the first message.
        InputStream inputStream = LogStringReplacer.class.getClassLoader().getResourceAsStream("removeDataNodes.xsl");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(Objects.requireNonNull(inputStream)))) {
            xsl = reader
                    .lines()
                    .collect(Collectors.joining("\n"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        this.transformerFactory = transformerFactory;
    }

    /**
     * Using XSLT to remove base64 strings in data-nodes.
     *
     * @param original XML string
     * @return XML string where all data-nodes' contents are removed.
     */
    private String replaceByXSLT(final String original) {
        // Null and blank input is returned unchanged and never reaches the transformer.
        if (StringUtils.isBlank(original)) {
            return original;
        }
        // this simply does XML transformations, so no encoding is necessary.
        StreamSource xslSource = new StreamSource(new StringReader(xsl));
        StreamSource xmlInSource = new StreamSource(new StringReader(original));
        StringWriter xmlOutWriter = new StringWriter();

        try {
            // A new Transformer is built from the stylesheet text on every call.
            Transformer tf = transformerFactory.newTransformer(xslSource);
            tf.transform(xmlInSource, new StreamResult(xmlOutWriter));

        } catch (TransformerException e) {
            log.debug("XSL Transformation failed. Reason: {}", e.getMessage());
            // Payloads that cannot be transformed, such as non-XML or malformed XML, are logged
            // unchanged, only at debug level.
            return original;
        }
        return xmlOutWriter.toString();
    }

    /**
     * Removes the contents of XMLtags named "data".
     *
     * @param jaxbString Input XML string.
     * @return Input XML string without contents of XMLtags named "data".
     */
    private String replaceAllBase64(final String jaxbString) {
        return replaceByXSLT(jaxbString);
    }

    /**
     * Null input or a null replacement returns the input untouched.
     */
    private static String replaceMtomAttachment(String logString, String replacement) {
        if (logString == null || replacement == null) {
            return logString;
        }

        return PatternUtils.replacePattern(logString, MTOM_BINARY_REGEX, replacement);
    }

    /**
     * The XSLT pass runs before the MTOM regex, so the regex sees the already reduced text. The
     * first debug call dereferences the argument, so a null payload throws here.
     */
    String replaceVerboseData(String originalLogString) {

        log.debug("Start replacing base64 data. Size {},", originalLogString.length());
        String transformedData = replaceAllBase64(originalLogString);
        log.debug("Start replacing mtom data. Size {},", transformedData.length());
        transformedData = replaceMtomAttachment(transformedData, REPLACED_MTOM_ATTACHMENT_DATA);
        log.debug("End replacing mtom data- Size {} ", transformedData.length());

        return transformedData;
    }

}
