/*
 * Generic key-loading contract that maps parameters of type P to a loaded result R.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.cryptology.api;

import java.io.IOException;
import java.security.KeyStoreException;
import java.text.ParseException;

public interface KeyLoader<P, R> {
    R load(P params) throws IOException, KeyStoreException, ParseException;
}
