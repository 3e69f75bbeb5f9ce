/*
 * Catalogue of BiPRO status messages, exposed through the BiproStatusMessageAware getters. Each
 * constant bundles a code string, a German message text, a status, an optional SOAP fault code and
 * a message kind. The fault QNames are built once, when the enum is initialised, by joining an
 * XmlNamespace with a BiproFaultLocals local part, so their namespace and prefix come from
 * XmlNamespace. Every constant here has status NOK and kind FEHLER. They differ only in code, text
 * and fault QName.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import java.util.Optional;

import javax.xml.namespace.QName;

import net.bipro.namespace.datentypen.STMeldungsart;
import net.bipro.namespace.datentypen.STStatus;

public enum GenericBiproStatusMessages implements BiproStatusMessageAware {

	// @formatter:off

	// Request related
	INCORRECT_DATA                  ("00001","Die Verarbeitung konnte aufgrund unvollst\u00e4ndiger oder fehlerhafter Daten nicht abgeschlossen werden.", STStatus.NOK,                                                       null                                                                , STMeldungsart.FEHLER),
	/**
	 * The two data-related entries pass a null QName, so getQName returns an empty Optional for
	 * AMBIGUOUS_DATA and for INCORRECT_DATA above it.
	 */
	AMBIGUOUS_DATA                  ("00002","Die Verarbeitung konnte aufgrund uneindeutiger Daten nicht abgeschlossen werden"                          , STStatus.NOK,                                                       null                                                                , STMeldungsart.FEHLER),
	/**
	 * Codes 00007 and 00008 share the same text, with a {0} placeholder for the validation cause.
	 * Only their fault code differs: the BIPRO client local part for a bad request, the BIPRO
	 * server local part for a bad response.
	 */
	REQUEST_XSD_VALIDATION_ERROR    ("00007","XML Schema-Validierung fehlgeschlagen. Ursache: {0}"                                                       , STStatus.NOK,       XmlNamespace.BIPRO.qname(BiproFaultLocals.CLIENT.getXmlValue()) , STMeldungsart.FEHLER),

	// Response related
	RESPONSE_XSD_VALIDATION_ERROR   ("00008","XML Schema-Validierung fehlgeschlagen. Ursache: {0}"                                                       , STStatus.NOK,       XmlNamespace.BIPRO.qname(BiproFaultLocals.SERVER.getXmlValue()) , STMeldungsart.FEHLER),
	NOT_SUPPORTED                   ("00009","Die Funktion wird nicht unterst\u00fctzt (nicht implementiert)."                                      , STStatus.NOK,       XmlNamespace.BIPRO.qname(BiproFaultLocals.SERVER.getXmlValue()) , STMeldungsart.FEHLER),
	
	// Client related
	AUTHENTICATION_DATA_INCORRECT   ("00900","Technischer Fehler ‒ Authentifizierungsdaten fehlerhaft"                                                   , STStatus.NOK,        XmlNamespace.WS_TRUST.qname(BiproFaultLocals.INVALID_REQUEST.getXmlValue()) , STMeldungsart.FEHLER),
	/**
	 * INVALID_CALL and TEMPORARY_TECHNICAL_OUTAGE take their fault code from the SOAP envelope
	 * namespace rather than the BIPRO one. The two authentication entries use WS-Trust local parts
	 * instead.
	 */
	INVALID_CALL                    ("00930","Der Service kann nicht aufgerufen werden."                                                                , STStatus.NOK,              XmlNamespace.SOAP.qname(BiproFaultLocals.CLIENT.getXmlValue()) , STMeldungsart.FEHLER),
	
	// Server related
	TECHNICAL_ERROR                 ("00932","Fehler bei der Verarbeitung"                                                                              , STStatus.NOK,            XmlNamespace.BIPRO.qname(BiproFaultLocals.SERVER.getXmlValue()) , STMeldungsart.FEHLER),
	TEMPORARY_TECHNICAL_OUTAGE      ("00940","Vor\u00fcbergehende technische St\u00f6rung auf Seiten des Providers."                                 , STStatus.NOK,              XmlNamespace.SOAP.qname(BiproFaultLocals.SERVER.getXmlValue()) , STMeldungsart.FEHLER),

	// Auth related (Server)
	FAILED_AUTHENTICATION           ("00960","Security-Fehler ‒ Authentifizierungsdaten ung\u00fcltig"                                                   , STStatus.NOK, XmlNamespace.WS_TRUST.qname(BiproFaultLocals.FAILED_AUTHENTICATION.getXmlValue()) , STMeldungsart.FEHLER),
	/**
	 * FAILED_AUTHORISATION and MISCELLANEOUS both carry code 99999 and the same BIPRO server fault
	 * QName. Only their message text tells them apart.
	 */
	FAILED_AUTHORISATION            ("99999","Keine Berechtigung f\u00fcr die angeforderte Operation."                                                   , STStatus.NOK,        XmlNamespace.BIPRO.qname(BiproFaultLocals.SERVER.getXmlValue())      , STMeldungsart.FEHLER),

	// Default case
	MISCELLANEOUS                   ("99999","Sonstiges"                                                                                                , STStatus.NOK,        XmlNamespace.BIPRO.qname(BiproFaultLocals.SERVER.getXmlValue())      , STMeldungsart.FEHLER),
	;

	// @formatter:on
	
	
	private final STStatus statusId;
	
	/**
	 * Null for INCORRECT_DATA and AMBIGUOUS_DATA. It is read only through getQName, which wraps it
	 * in an Optional.
	 */
	private final QName qname;
	
	private final String xmlCode;
	
	private final String message;
	
	private final STMeldungsart meldungsArt;

	/**
	 * The arguments run code, message, status, qname, kind, and the constant table above follows
	 * this order, not the order of the fields.
	 */
	private GenericBiproStatusMessages(String xmlCode, String message, STStatus statusId, QName qname, STMeldungsart meldungsArt) {
		this.statusId = statusId;
		this.qname = qname;
		this.xmlCode = xmlCode;
		this.message = message;
		this.meldungsArt = meldungsArt;
	}

	@Override
	public STStatus getStatusId() {
		return statusId;
	}

	@Override
	public String getXmlCode() {
		return xmlCode;
	}

	@Override
	public String getMessage() {
		return message;
	}

	@Override
	public STMeldungsart getMeldungsArt() {
		return meldungsArt;
	}

	/**
	 * Wraps the nullable qname field, so callers get Optional.empty instead of null for the two
	 * data-error entries.
	 */
	public Optional<QName> getQName() {
		return Optional.ofNullable(qname);
	}

}
