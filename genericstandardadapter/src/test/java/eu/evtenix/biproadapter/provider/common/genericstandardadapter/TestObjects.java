/*
 * Shared fixtures for the unit tests: one BiPRO version, and an object factory built from a
 * supplier returning a fixed text, a formatter on the real clock, and that version.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.BiproVersion;
import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproTimeFormatter;
import eu.evtenix.biproadapter.provider.common.genericapi.util.CommonBiproObjectFactory;
import eu.evtenix.biproadapter.provider.common.genericapi.util.TimeProvider;

/**
 * The library objects the unit tests build on, joined as the program joins them.
 */
public final class TestObjects {

    public static final BiproVersion VERSION = BiproVersion.parse("2.7.0.1.0");

    /**
     * The first argument returns "process-1" on every call, so the factory sees the same value in
     * every test.
     */
    public static final CommonBiproObjectFactory FACTORY =
        new CommonBiproObjectFactory(() -> "process-1", new BiproTimeFormatter(new TimeProvider()), VERSION);

    private TestObjects() {
    }
}
