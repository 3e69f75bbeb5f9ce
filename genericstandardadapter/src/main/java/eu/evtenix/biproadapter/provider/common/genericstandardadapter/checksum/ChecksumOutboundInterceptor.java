package eu.evtenix.biproadapter.provider.common.genericstandardadapter.checksum;

import eu.evtenix.biproadapter.provider.common.genericapi.qualifier.OutBiproAdapterInterceptor;
import eu.evtenix.biproadapter.provider.common.genericapi.util.SoapMessageUtil;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterProperties;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.FileExtractor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.ProzessAntwortExtractor;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.api.utilities.Constants;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.GenericStatisticalLogEntryKeys;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.StatisticalLogEntry;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.statistics.StatisticalLoggingOutboundInterceptor;

import java.util.Collection;
import java.util.Optional;
import java.util.stream.Collectors;

import net.bipro.namespace.allgemein.CTDatei;
import net.bipro.namespace.allgemein.CTPruefsumme;
import net.bipro.namespace.datentypen.STPruefsummetyp;
import net.bipro.namespace.nachrichten.CTProzessAntwort;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.cxf.binding.soap.SoapMessage;
import org.apache.cxf.binding.soap.interceptor.AbstractSoapInterceptor;
import org.apache.cxf.phase.Phase;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;

/**
 * Outbound interceptor for dynamically computing and logging checksums.
 * <p>
 * The class intercepts the outbound message, extracts the files using the {@link FileExtractor} and calculates the
 * checksums of the contained files if absent. The checksums get logged into the {@code fcba.docs.checksums} entry
 * of the {@link StatisticalLogEntry} in any case. The logging is done in the
 * following pattern: {@code <file-id-1>=<checksum-1>,<file-id-2>=<checksum-2>,...,<file-id-n>=<checksum-n>}.
 * <p>
 * More detailed information:<br>
 * {@link #handleMessage(SoapMessage)}.
 * {@link #handleProzessAntwort(CTProzessAntwort)}.
 *
 * @see FileExtractor
 */
@OutBiproAdapterInterceptor
@ConditionalOnBean(FileExtractor.class)
public class ChecksumOutboundInterceptor extends AbstractSoapInterceptor {
    private static final Logger log = LoggerFactory.getLogger(ChecksumOutboundInterceptor.class);

    private final ProzessAntwortExtractor prozessAntwortExtractor;
    private final FileExtractor fileExtractor;
    private final boolean checksumEnabled;

    public ChecksumOutboundInterceptor(
            ProzessAntwortExtractor prozessAntwortExtractor,
            FileExtractor fileExtractor, GenericStandardAdapterProperties properties) {
        // The post-logical phase runs after the response object is built, so checksums written
        // here go into the outgoing message.
        super(Phase.POST_LOGICAL);
        // Must run before the statistical logging interceptor, or its log entry would be produced
        // before the checksum supplier is added.
        addBefore(StatisticalLoggingOutboundInterceptor.class.getName());

        this.prozessAntwortExtractor = prozessAntwortExtractor;
        this.fileExtractor = fileExtractor;
        this.checksumEnabled = properties.isChecksumEnabled();
    }

    /**
     * Extracts in the post-logical phase of outbound messages the {@link CTProzessAntwort} which is part of the given message.
     * If present, {@link #handleProzessAntwort(CTProzessAntwort)} will be called for it.
     *
     * @param message the message which will be send from the web-service provider
     * @see StatisticalLoggingOutboundInterceptor
     */
    @Override
    public void handleMessage(SoapMessage message) {
        log.debug("Collecting generic data from outbound data to handle the file checksum.");
        // Parsing as Object accepts any payload; messages without a process answer are left
        // untouched.
        Optional<Object> response = SoapMessageUtil.parseContent(message, Object.class);
        response.flatMap(prozessAntwortExtractor::extractProzessAntwort)
                .ifPresent(this::handleProzessAntwort);
    }

    /**
     * Extracts all files from the given {@link CTProzessAntwort} element and sets the calculated checksums for files
     * without checksum if checksums are enabled in the {@link GenericStandardAdapterProperties}.<br>
     * All {@code <file-id>=<checksum>} are getting logged into the {@code fcba.docs.checksums} value.
     *
     * @param response {@link CTProzessAntwort} containing (zero, one or multiple) file elements
     */
    private void handleProzessAntwort(CTProzessAntwort response) {
        Collection<CTDatei> files = fileExtractor.extractFiles(response);
        // Checksums are filled in before logging, so generated values appear in the log; when
        // disabled, only checksums already present are logged.
        if (checksumEnabled) writeAutomaticChecksums(files);
        logChecksums(files);
    }

    /**
     * Logs the file ids and its checksums using the pattern: {@code <file-id-1>=<checksum-1>,<file-id-2>=<checksum-2>,...,<file-id-n>=<checksum-n>}.
     * The value is added as supplier to the statistical log entry of the current request; {@code n.a.} if there are no checksums.
     *
     * @param files collected files
     */
    private void logChecksums(Collection<CTDatei> files) {
        // Files with no checksum, or with a checksum but no value, are skipped. For example, files
        // A and B give "A=abc,B=def".
        String checksums = files.stream()
                .filter(file -> file.getPruefsumme() != null && file.getPruefsumme().getWert() != null)
                .map(file -> file.getDateiID() + "=" + file.getPruefsumme().getWert())
                .collect(Collectors.joining(","));

        StatisticalLogEntry logEntry = StatisticalLogEntry.getInstanceForCurrentRequest();
        // An empty result, from no files or no usable checksums, is logged as "n.a." instead of an
        // empty value.
        if (checksums.isEmpty()) {
            logEntry.addSupplier(GenericStatisticalLogEntryKeys.DOCUMENT_CHECKSUMS, () -> Constants.UNKNOWN_VALUE);
        } else {
            logEntry.addSupplier(GenericStatisticalLogEntryKeys.DOCUMENT_CHECKSUMS, () -> checksums);
        }
    }

    /**
     * Creates the checksums from datas using the md5 mechanism and setting them into the prüfsumme slot.
     * This happens only for files without an existing checksum.
     *
     * @param files given files with or without checksums
     */
    private void writeAutomaticChecksums(Collection<CTDatei> files) {
        for (CTDatei file : files) {
            // An existing checksum is never overwritten, even if its value is null.
            if (file.getPruefsumme() == null) {
                CTPruefsumme pruefsumme = createPruefsumme(file);
                file.setPruefsumme(pruefsumme);
            }
        }
    }

    /**
     * Creates a {@link CTPruefsumme} containing the md5 checksum of the {@link CTDatei#getDaten} and of type {@link STPruefsummetyp#MD_5}.
     *
     * @param file the file technically without checksum
     * @return the computed md5 checksum
     */
    private CTPruefsumme createPruefsumme(CTDatei file) {
        // Hashes the raw file bytes into 32 lowercase hex characters; a file without data content
        // fails here with an exception.
        String md5Hex = DigestUtils.md5Hex(file.getDaten().getValue());
        CTPruefsumme pruefsumme = new CTPruefsumme();
        pruefsumme.setTyp(STPruefsummetyp.MD_5);
        pruefsumme.setWert(md5Hex);
        return pruefsumme;
    }
}
