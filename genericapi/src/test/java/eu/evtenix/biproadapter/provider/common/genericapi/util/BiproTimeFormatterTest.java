/*
 * Checks BiproTimeFormatter against a TimeProvider frozen at 2024-01-31 13:45:07. ST_Zeitpunkt
 * text is parsed with the first of several formats that fits, giving a LocalDate, an
 * OffsetDateTime or a LocalDateTime depending on the input, or null when none fits. ST_Zeitstempel
 * is written and read as whole seconds without a zone.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;

import org.junit.jupiter.api.Test;

class BiproTimeFormatterTest {

    /**
     * The anonymous subclass pins the clock, so getCurrentST_Zeitstempel yields a known text.
     */
    private final BiproTimeFormatter formatter = new BiproTimeFormatter(new TimeProvider() {
        @Override
        public LocalDateTime getCurrentLocalDateTime() {
            return LocalDateTime.of(2024, 1, 31, 13, 45, 7);
        }
    });

    @Test
    void zeitpunktTakesTheFirstFormatThatParses() {
        assertThat(formatter.stZeitpunktToDate("2024-01-31+01:00")).isEqualTo(LocalDate.of(2024, 1, 31));
        assertThat(formatter.stZeitpunktToDate("2024-01-31")).isEqualTo(LocalDate.of(2024, 1, 31));
        // A date with an offset comes back above as a plain LocalDate, but a date-time with a zone
        // keeps it as an OffsetDateTime.
        assertThat(formatter.stZeitpunktToDate("2024-01-31T13:45:00Z")).isInstanceOf(OffsetDateTime.class);
        assertThat(formatter.stZeitpunktToDate("2024-01-31T13:45:00.5")).isEqualTo(LocalDateTime.of(2024, 1, 31, 13, 45, 0, 500_000_000));
        assertThat(formatter.stZeitpunktToDate("31.01.2024")).isNull();
    }

    @Test
    void zeitstempelIsSecondsWithoutZone() {
        assertThat(formatter.getCurrentST_Zeitstempel()).isEqualTo("2024-01-31T13:45:07");
        assertThat(formatter.stZeitstempelToDate("2024-01-31T13:45:07")).isEqualTo(LocalDateTime.of(2024, 1, 31, 13, 45, 7));
        // A fraction of a second is refused with an exception instead of being dropped or turned
        // into null.
        assertThatThrownBy(() -> formatter.stZeitstempelToDate("2024-01-31T13:45:07.1")).isInstanceOf(DateTimeParseException.class);
    }
}
