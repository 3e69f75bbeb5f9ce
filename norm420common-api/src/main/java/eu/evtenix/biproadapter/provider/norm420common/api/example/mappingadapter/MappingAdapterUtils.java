/*
 * Builds fixed sample BiPRO objects for example mapping adapters. It makes a sales product with a
 * single contribution of 10 EUR, and files whose content is the bytes of a PDF on the classpath.
 * createAntragWithDatei combines the two: one sales product, plus one file for each document
 * request in the incoming order.
 */
package eu.evtenix.biproadapter.provider.norm420common.api.example.mappingadapter;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;

import net.bipro.namespace.allgemein.CTBetrag;
import net.bipro.namespace.allgemein.CTDatei;
import net.bipro.namespace.datentypen.STEBeitragBasis;
import net.bipro.namespace.datentypen.STKomprimierungstyp;
import net.bipro.namespace.datentypen.STWaehrungsschluessel;
import net.bipro.namespace.gevo.CTDokumentanforderung;
import net.bipro.namespace.produktmodell.CTBeitrag;
import net.bipro.namespace.produktmodell.CTProdukt;
import net.bipro.namespace.produktmodell.CTVerkaufsprodukt;
import net.bipro.namespace.versicherung.tarifierung.CTAntrag;
import net.bipro.namespace.versicherung.tarifierung.CTOrderRequest;

import org.apache.cxf.helpers.IOUtils;
import org.w3._2005._05.xmlmime.Base64Binary;

public final class MappingAdapterUtils {

    /**
     * Looked up through the class loader, so the name is resolved from the classpath root, not
     * from this package.
     */
    private static final String TEST_DOCUMENT = "TestDocument.pdf";

    /**
     * Create example response object
     */

    public CTAntrag createAntragWithDatei(final CTOrderRequest request) {
        CTAntrag antrag = new CTAntrag();
        antrag.getVerkaufsprodukt().add(createStandardSalesProduct());
        // Only the number of document requests matters, because each request adds one identical
        // test file. For example, three requests give three files, and none gives an Antrag with
        // only the sales product. request.getAntrag() must not be null.
        for (CTDokumentanforderung dokumentanforderung : request.getAntrag().getDokumentanforderung()) {
            antrag.getDatei().add(createDateiByTestPDF());
        }
        return antrag;
    }

    public CTVerkaufsprodukt createStandardSalesProduct() {
        CTBetrag betrag = new CTBetrag();
        betrag.setBetrag(BigDecimal.TEN);
        betrag.setWaehrung(STWaehrungsschluessel.EURO);

        CTBeitrag beitrag = new CTBeitrag();
        STEBeitragBasis beitragBasis = new STEBeitragBasis();
        beitragBasis.setValue("01");
        beitrag.setArtID(beitragBasis);
        beitrag.setBetrag(betrag);

        CTProdukt produkt = new CTProdukt();
        produkt.getBeitrag().add(beitrag);

        CTVerkaufsprodukt verkaufsprodukt = new CTVerkaufsprodukt();
        verkaufsprodukt.getProdukt().add(produkt);
        return verkaufsprodukt;
    }

    public CTDatei createDateiByTestPDF() {
        CTDatei datei = new CTDatei();
        datei.setDateiname("Test-PDF");

        // No compression, so the Base64 payload set below is the plain PDF bytes.
        datei.setKomprimierungstyp(STKomprimierungstyp.KEINE);

        Base64Binary base64Pdf = new Base64Binary();
        base64Pdf.setValue(readTestFile());
        datei.setDaten(base64Pdf);
        return datei;
    }

    public byte[] readTestFile() {
        // The stream is reopened and read in full on every call, so each file gets its own byte
        // array.
        try (InputStream resourceAsStream = this.getClass().getClassLoader().getResourceAsStream(TEST_DOCUMENT)) {
            return IOUtils.readBytesFromStream(resourceAsStream);
        }
        catch (IOException e) {
            // The IOException is turned into an unchecked exception, so the builder methods above
            // need no throws clause.
            throw new IllegalStateException("Test document could not be found.");
        }
    }
}
