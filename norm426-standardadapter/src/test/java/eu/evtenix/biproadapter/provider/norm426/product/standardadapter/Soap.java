/*
 * Builds SOAP 1.1 envelopes for the GewerbeService as plain strings and posts them to the running
 * program on 127.0.0.1. quote, offer, order and file wrap their content through request as
 * "<prefix:operation><prefix:Request>...". envelope declares every namespace prefix the fragments
 * use, and token can fill its header. post returns status and body as an Answer, whose helpers
 * read the first MeldungID and count occurrences of a text.
 */
package eu.evtenix.biproadapter.provider.norm426.product.standardadapter;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

/**
 * Builds GewerbeService requests and posts them to the running program.
 */
final class Soap {

    /**
     * Two sales products. The first has payment method jaehrlich and product P-1/Haftpflicht with
     * Elementarprodukt T-1; the second has product P-2/Sach and no payment method.
     */
    static final String PRODUCTS = "<t:Verkaufsprodukt><p:GewuenschteZahlungsweise>jaehrlich</p:GewuenschteZahlungsweise>"
        + "<p:Produkt><p:Kennung>P-1</p:Kennung><p:Sparte>Haftpflicht</p:Sparte>"
        + "<p:Elementarprodukt><p:Kennung>T-1</p:Kennung></p:Elementarprodukt></p:Produkt></t:Verkaufsprodukt>"
        + "<t:Verkaufsprodukt><p:Produkt><p:Kennung>P-2</p:Kennung><p:Sparte>Sach</p:Sparte></p:Produkt></t:Verkaufsprodukt>";

    /**
     * Adds VM number, agent, occupation key and business type before PRODUCTS. The statistics
     * expectations in Norm426OperationsTest are traced from these values.
     */
    static final String TARIFIERUNG = "<t:VorgangsnummerVM>VM-4711</t:VorgangsnummerVM>"
        + "<t:Vermittler><a:Vermittlernummer>AG-1</a:Vermittlernummer></t:Vermittler>"
        + "<t:Partner xsi:type=\"pa:CTPerson\"><pa:Berufstaetigkeit><pa:Berufsschluessel>B-7</pa:Berufsschluessel></pa:Berufstaetigkeit></t:Partner>"
        + "<t:Aktivitaet xsi:type=\"h:CTBetriebswagnis\"><h:Betriebsart>Baeckerei</h:Betriebsart></t:Aktivitaet>" + PRODUCTS;

    /**
     * Two identical Dokumentanforderung entries, so answers that add one file per entry hold two
     * files.
     */
    static final String DOCUMENTS = "<t:Dokumentanforderung><g:ArtID>Produktinformation</g:ArtID></t:Dokumentanforderung>"
        + "<t:Dokumentanforderung><g:ArtID>Produktinformation</g:ArtID></t:Dokumentanforderung>";

    /**
     * An order body: the full TARIFIERUNG plus DOCUMENTS, Vorgangsnummer V-9 and the signature
     * procedure Papier.
     */
    static final String ANTRAG = TARIFIERUNG + DOCUMENTS
        + "<t:Vorgangsnummer>V-9</t:Vorgangsnummer><t:Unterschriftsverfahren>Papier</t:Unterschriftsverfahren>";

    private Soap() {
    }

    static String quote(String operation, String tarifierung) {
        // Only quote sets a ConsumerID; offer and order requests carry none.
        return request("t", operation, "<n:ConsumerID>consumer-1</n:ConsumerID><t:Tarifierung>" + tarifierung + "</t:Tarifierung>");
    }

    static String offer(String operation, String angebot) {
        return request("t", operation, "<t:Angebot>" + angebot + "</t:Angebot>");
    }

    static String order(String operation, String antrag) {
        return request("t", operation, "<t:Antrag>" + antrag + "</t:Antrag>");
    }

    /**
     * Example: file("F-1", "F-2") gives two a:DateiID elements; no ids gives an empty Request.
     */
    static String file(String... ids) {
        StringBuilder content = new StringBuilder();
        for (String id : ids) {
            content.append("<a:DateiID>").append(id).append("</a:DateiID>");
        }
        return request("a", "getFile", content.toString());
    }

    static String request(String prefix, String operation, String content) {
        // Example: request("t", "getQuote", "X") gives
        // "<t:getQuote><t:Request>X</t:Request></t:getQuote>".
        return "<" + prefix + ":" + operation + "><" + prefix + ":Request>" + content + "</" + prefix + ":Request></" + prefix + ":" + operation + ">";
    }

    static String envelope(String body) {
        // Without a token the header element stays empty.
        return envelope("", body);
    }

    static String envelope(String header, String body) {
        return "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
            + " xmlns:t=\"http://www.bipro.net/namespace/versicherung/tarifierung\" xmlns:n=\"http://www.bipro.net/namespace/nachrichten\""
            + " xmlns:p=\"http://www.bipro.net/namespace/produktmodell\" xmlns:g=\"http://www.bipro.net/namespace/gevo\""
            + " xmlns:a=\"http://www.bipro.net/namespace/allgemein\" xmlns:pa=\"http://www.bipro.net/namespace/partner\""
            + " xmlns:h=\"http://www.bipro.net/namespace/versicherung/haftpflicht\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
            + "<soapenv:Header>" + header + "</soapenv:Header><soapenv:Body>" + body + "</soapenv:Body></soapenv:Envelope>";
    }

    /**
     * A WS-Security header carrying a SecurityContextToken with the given identifier.
     */
    static String token(String identifier) {
        return "<wsse:Security xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\">"
            + "<wsc:SecurityContextToken xmlns:wsc=\"http://schemas.xmlsoap.org/ws/2005/02/sc\"><wsc:Identifier>" + identifier
            + "</wsc:Identifier></wsc:SecurityContextToken></wsse:Security>";
    }

    static Answer post(int port, String envelope) throws Exception {
        // Each post builds a new HttpClient and sends text/xml in UTF-8. The answer is read as one
        // string, so a multipart MTOM body arrives whole, attachment included.
        HttpResponse<String> response = HttpClient.newHttpClient().send(
            HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + "/services/GewerbeService_2.7.1.1.0"))
                .header("Content-Type", "text/xml; charset=UTF-8")
                .POST(HttpRequest.BodyPublishers.ofString(envelope)).build(),
            HttpResponse.BodyHandlers.ofString());
        return new Answer(response.statusCode(), response.body());
    }

    record Answer(int status, String body) {

        /**
         * The code of the first status message.
         */
        String meldungID() {
            // indexOf finds the first MeldungID element in the body, so the body must contain one.
            int start = body.indexOf("<MeldungID>") + "<MeldungID>".length();
            return body.substring(start, body.indexOf("</MeldungID>", start));
        }

        int count(String text) {
            // Splitting with limit -1 keeps trailing empty pieces, so pieces minus one equals the
            // number of matches, even one at the very end. Pattern.quote makes the text literal.
            // Example: "a:b:" split on ":" gives 3 pieces, so the count is 2.
            return body.split(java.util.regex.Pattern.quote(text), -1).length - 1;
        }
    }
}
