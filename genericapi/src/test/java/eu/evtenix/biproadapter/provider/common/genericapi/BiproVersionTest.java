/*
 * Checks how BiproVersion parses, orders and prints versions. A version parses from five
 * dot-separated numeric parts, compares by weighted parts and prints back exactly as parsed. Texts
 * with the wrong part count, a leading zero or a letter are refused with IllegalArgumentException.
 */
package eu.evtenix.biproadapter.provider.common.genericapi;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import org.junit.jupiter.api.Test;

class BiproVersionTest {

    @Test
    void versionsCompareByTheirWeightedParts() {
        BiproVersion version = BiproVersion.parse("2.7.1.1.0");

        assertThat(version.isGreaterThan(BiproVersion.BIPRO_27000)).isTrue();
        assertThat(BiproVersion.BIPRO_26000.isLowerThan(BiproVersion.BIPRO_27000)).isTrue();
        // parts of two and three digits take no higher place
        assertThat(BiproVersion.parse("2.6.10.0.0").isLowerThan(BiproVersion.BIPRO_27000)).isTrue();
        // Comparing 10 with 9.99 shows that a larger first part outweighs any second part, which a
        // plain text comparison would rank the other way.
        assertThat(BiproVersion.parse("10.0.0.0.0").isGreaterThanOrEqual(BiproVersion.parse("9.99.0.0.0"))).isTrue();
        assertThat(version).hasToString("2.7.1.1.0");
    }

    @Test
    void textsOutsideThePatternAreRefused() {
        for (String text : new String[] {"2.7.0.0", "02.7.0.0.0", "2.7.0.0.0.0", "2.7.a.0.0"}) {
            assertThatThrownBy(() -> BiproVersion.parse(text)).as(text).isInstanceOf(IllegalArgumentException.class);
        }
    }
}
