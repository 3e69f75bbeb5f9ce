/*
 * Contract for recovering a CTProzessAntwort from an arbitrary object, giving an empty Optional
 * when none can be extracted.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.api;

import java.util.Optional;

import net.bipro.namespace.nachrichten.CTProzessAntwort;

public interface ProzessAntwortExtractor {

	Optional<CTProzessAntwort> extractProzessAntwort(Object exception);

}
