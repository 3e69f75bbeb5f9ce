/*
 * Spring bean converting between java.time values and three fixed text layouts: date and time to
 * the second, date and time to the minute, and date only. Each layout has one formatter that its
 * format and parse methods share, and the current time comes from the injected TimeProvider.
 * stZeitpunktToDate instead tries several layouts in turn and may return a LocalDate,
 * LocalDateTime or OffsetDateTime.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.Temporal;

import org.springframework.stereotype.Component;

@Component
public class BiproTimeFormatter
{
    /**
     * The layout has no fraction and no zone offset, so formatting drops nanoseconds and parsing
     * rejects text that has either.
     */
    private static final DateTimeFormatter FORMATTER_FOR_ST_ZEITSTEMPEL = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private static final DateTimeFormatter FORMATTER_FOR_ST_DATUM_ZEIT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm");

    private static final DateTimeFormatter FORMATTER_FOR_ST_DATUM = DateTimeFormatter.ofPattern("yyyy-MM-dd");

    private TimeProvider timeProvider;

    public BiproTimeFormatter(TimeProvider timeProvider)
    {
        this.timeProvider = timeProvider;
    }

    public String formatToST_Zeitstempel(LocalDateTime localDateTime)
    {
        return localDateTime.format(FORMATTER_FOR_ST_ZEITSTEMPEL);
    }

    public String formatToST_Zeitstempel(LocalDate localDate)
    {
        // LocalTime.MIN turns the date into midnight, so the output ends in T00:00:00.
        return formatToST_Zeitstempel(LocalDateTime.of(localDate, LocalTime.MIN));
    }

    public String formatToST_DatumZeit(LocalDateTime localDateTime)
    {
        return localDateTime.format(FORMATTER_FOR_ST_DATUM_ZEIT);
    }

    public String formatToST_DatumZeit(LocalDate localDate)
    {
        return formatToST_DatumZeit(LocalDateTime.of(localDate, LocalTime.MIN));
    }

    public String formatToST_Datum(LocalDate localDate)
    {
        return localDate.format(FORMATTER_FOR_ST_DATUM);
    }

    public String formatToST_Datum(LocalDateTime localDateTime)
    {
        // The time part is discarded, and only year, month and day are written.
        return localDateTime.format(FORMATTER_FOR_ST_DATUM);
    }

    public String getCurrentST_Zeitstempel()
    {
        // Takes the clock from TimeProvider rather than LocalDateTime.now() and writes it in the
        // seconds layout.
        return formatToST_Zeitstempel(timeProvider.getCurrentLocalDateTime());
    }

    public LocalDateTime stZeitstempelToDate(String stZeitstempel)
    {
        return LocalDateTime.parse(stZeitstempel, FORMATTER_FOR_ST_ZEITSTEMPEL);
    }

    public LocalDateTime stDatumZeitToDate(String stDatumZeit)
    {
        return LocalDateTime.parse(stDatumZeit, FORMATTER_FOR_ST_DATUM_ZEIT);
    }

    public LocalDate stDatumToDate(String stDatum)
    {
        return LocalDate.parse(stDatum, FORMATTER_FOR_ST_DATUM);
    }

    /**
     * Tries six parsers in a fixed order and returns the first result. If none accepts the text,
     * it returns null instead of throwing.
     */
    public Temporal stZeitpunktToDate(String stZeitpunkt) throws DateTimeParseException
    {
        Temporal temporal;

        try
        {
            // Accepts a date with an offset, such as one ending in +01:00; the offset is read, but
            // LocalDate keeps only the date.
            temporal = LocalDate.parse(stZeitpunkt, DateTimeFormatter.ISO_OFFSET_DATE);
        }
        catch (DateTimeParseException e)
        {
            try
            {

                temporal = LocalDate.parse(stZeitpunkt, FORMATTER_FOR_ST_DATUM);
            }
            catch (DateTimeParseException e1)
            {
                try
                {
                    // Comes before the ISO_DATE_TIME attempt because that one also accepts an
                    // offset, which LocalDateTime would drop; here the offset is kept.
                    temporal = OffsetDateTime.parse(stZeitpunkt, DateTimeFormatter.ISO_OFFSET_DATE_TIME);
                }
                catch (DateTimeParseException e2)
                {
                    try
                    {
                        temporal = LocalDateTime.parse(stZeitpunkt, DateTimeFormatter.ISO_DATE_TIME);
                    }
                    catch (DateTimeParseException e3)
                    {
                        try
                        {
                            temporal = LocalDateTime.parse(stZeitpunkt, FORMATTER_FOR_ST_DATUM_ZEIT);
                        }
                        catch (DateTimeParseException e4)
                        {
                            try
                            {
                                temporal = OffsetDateTime.parse(stZeitpunkt, DateTimeFormatter.ISO_INSTANT);
                            }
                            catch (DateTimeParseException e5)
                            {
                                // Every attempt failed, so callers must check for null.
                                temporal = null;
                            }
                        }
                    }
                }
            }
        }

        return temporal;
    }
}
