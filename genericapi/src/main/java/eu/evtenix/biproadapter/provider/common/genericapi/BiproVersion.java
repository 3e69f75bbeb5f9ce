/*
 * Parses a five-part dotted version such as "2.7.0.0.0" into five int fields, keeps the input text
 * for toString, and orders versions by folding the parts into one long. parse checks the text
 * against BIPRO_VERSION_PATTERN before splitting, so the split always yields exactly five numeric
 * parts. The two constants are built through parse when the class is initialised.
 */
package eu.evtenix.biproadapter.provider.common.genericapi;

import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.springframework.util.NumberUtils;

public class BiproVersion
{
    /**
     * The first part is 1 to 999 with no leading zero, and every other part is one to three
     * digits, which keeps each part below 1000 for asInteger.
     */
    public static final Pattern BIPRO_VERSION_PATTERN = Pattern.compile("[1-9]\\d{0,2}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");

    /**
     * Must stay below the pattern field: static fields initialise top down, so a constant declared
     * above it would call parse while the pattern is still null.
     */
    public static final BiproVersion BIPRO_26000 = parse("2.6.0.0.0");

    public static final BiproVersion BIPRO_27000 = parse("2.7.0.0.0");

    private int biproBasisVersion;

    private int biproMajorVersion;

    private int biproMinorVersion;

    private int providerMajorVersion;

    private int providerMinorVersion;

    private String biproVersionAsString;

    protected BiproVersion(int biproBasisVersion,
                           int biproMajorVersion,
                           int biproMinorVersion,
                           int providerMajorVersion,
                           int providerMinorVersion,
                           String biproVersionAsString)
    {
        super();
        this.biproBasisVersion = biproBasisVersion;
        this.biproMajorVersion = biproMajorVersion;
        this.biproMinorVersion = biproMinorVersion;
        this.providerMajorVersion = providerMajorVersion;
        this.providerMinorVersion = providerMinorVersion;
        this.biproVersionAsString = biproVersionAsString;
    }

    public static BiproVersion parse(String biproVersion)
    {
        validatePattern(biproVersion, BIPRO_VERSION_PATTERN);

        String[] parts = biproVersion.split("\\.");
        return new BiproVersion(NumberUtils.parseNumber(parts[0], Integer.class),
                                NumberUtils.parseNumber(parts[1], Integer.class),
                                NumberUtils.parseNumber(parts[2], Integer.class),
                                NumberUtils.parseNumber(parts[3], Integer.class),
                                NumberUtils.parseNumber(parts[4], Integer.class),
                                biproVersion);
    }

    protected static void validatePattern(String biproVersion, Pattern biproVersionPattern)
    {
        if (!biproVersionPattern.matcher(biproVersion).matches())
            throw new IllegalArgumentException(
                                               MessageFormat.format("Given bipro version \"{0}\" does not match pattern \"{1}\"",
                                                                    biproVersion,
                                                                    biproVersionPattern.pattern()));
    }

    /**
     * All four comparisons work on asInteger, e.g. 2.6.0.0.0 gives 2,006,000,000,000 and 2.7.0.0.0
     * gives 2,007,000,000,000, so BIPRO_27000.isGreaterThan(BIPRO_26000) is true.
     */
    public boolean isGreaterThan(BiproVersion other)
    {
        return asInteger() > other.asInteger();
    }

    public boolean isGreaterThanOrEqual(BiproVersion other)
    {
        return asInteger() >= other.asInteger();
    }

    public boolean isLowerThan(BiproVersion other)
    {
        return asInteger() < other.asInteger();
    }

    public boolean isLowerThanOrEqual(BiproVersion other)
    {
        return asInteger() <= other.asInteger();
    }

    /**
     * Each part has three decimal places, as the pattern allows up to 999 a part, so no part spills
     * into the next: "2.6.10.0.0" is lower than "2.7.0.0.0".
     */
    private long asInteger()
    {
        // The long literals make each product a long before the addition, so 999 times 10^12 does
        // not overflow int arithmetic.
        return biproBasisVersion * 1_000_000_000_000L + biproMajorVersion * 1_000_000_000L + biproMinorVersion * 1_000_000L
               + providerMajorVersion * 1_000L + providerMinorVersion;
    }

    @Override
    public String toString()
    {
        // Returns the text exactly as it was passed to parse, not a string rebuilt from the
        // fields.
        return biproVersionAsString;
    }

    public int getBiproBasisVersion()
    {
        return biproBasisVersion;
    }

    public int getBiproMajorVersion()
    {
        return biproMajorVersion;
    }

    public int getBiproMinorVersion()
    {
        return biproMinorVersion;
    }

    public int getProviderMajorVersion()
    {
        return providerMajorVersion;
    }

    public int getProviderMinorVersion()
    {
        return providerMinorVersion;
    }

    public String getBiproVersionAsString()
    {
        return biproVersionAsString;
    }

}
