/*
 * Contract for pulling the CTDatei file entries out of a CTProzessAntwort into a collection.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.api;

import java.util.Collection;

import net.bipro.namespace.allgemein.CTDatei;
import net.bipro.namespace.nachrichten.CTProzessAntwort;

public interface FileExtractor {

	Collection<CTDatei> extractFiles(CTProzessAntwort prozessAntwort);

}
