/*
 * Checks once at Spring startup that response schema validation is not combined with a BiPRO
 * version below 2.7. It reads the configured schemaValidation value at construction, and the
 * post-construct check throws, which aborts context startup, when both conditions hold.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.validation;

import com.google.common.collect.Sets;

import eu.evtenix.biproadapter.provider.common.genericapi.BiproVersion;
import eu.evtenix.biproadapter.provider.common.genericstandardadapter.GenericStandardAdapterProperties;

import java.util.Set;

import javax.annotation.PostConstruct;

import org.springframework.stereotype.Component;

/**
 * Validates the schema validation configuration at startup, as response schema
 * validation is not supported for BiPRO versions below 2.7.
 */
@Component
public class ConfigurationValidator {

    /**
     * Values that switch on response validation. The lookup is exact and case-sensitive, so "out",
     * "IN" or a null value count as disabled.
     */
    private static final Set<String> RESPONSE_SCHEMA_VALIDATION_ENABLED_CONFIGURATIONS =
        Sets.newHashSet("OUT",
            "BOTH", Boolean.toString(true));

    private final BiproVersion biproVersion;

    private final String schemaValidation;

    /**
     * Creates a new {@link ConfigurationValidator}.
     *
     * @param biproVersion The current bipro version.
     * @param properties The current {@link GenericStandardAdapterProperties}.
     */
    public ConfigurationValidator(final BiproVersion biproVersion, final GenericStandardAdapterProperties properties) {
        this.biproVersion = biproVersion;
        // Read once here, so later changes to the properties object are not seen by the check.
        this.schemaValidation = properties.getSchemaValidation();
    }

    /**
     * Runs after injection; the IllegalStateException it may throw makes bean creation fail.
     */
    @PostConstruct
    void validateConfiguration() {
        // Example: a version lower than 2.7 with "BOTH" or "true" throws; the same version with
        // "IN" passes, and so does any 2.7+ version with "OUT".
        if (biproVersion.isLowerThan(BiproVersion.BIPRO_27000) && isResponseSchemaValidationEnabled()) {
            throw new IllegalStateException("Schema validation of responses is not supported for BiPRO 2.6 or lower! "
                + "Please remove schema validation for responses or upgrade to BiPRO 2.7 or higher. "
                + "For more information contact the BiPRO-Adapter team.");
        }
    }

    private boolean isResponseSchemaValidationEnabled() {
        return RESPONSE_SCHEMA_VALIDATION_ENABLED_CONFIGURATIONS.contains(this.schemaValidation);
    }
}
