/*
 * Spring Boot binds two string lists from properties under the prefix below;
 * AbstractRequestValidator turns each string into its enum value with fromValue after injection.
 */
package eu.evtenix.biproadapter.provider.norm420common.api.validation.config;

import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproAdapterProperties;

import java.util.ArrayList;
import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.stereotype.Component;

/**
 * Die unterstützten Enum-Werte der Datentypen {@link net.bipro.namespace.datentypen.STUnterschriftsverfahren}
 * und {@link net.bipro.namespace.datentypen.STZahlungsweise} werden hier konfiguriert.
 * 
 */
@Component
@EnableConfigurationProperties
@ConfigurationProperties(prefix = "biproadapter.provider.norm420common.product.norm420commonstandardadapter.supported.processes")
public class SupportedValuesConfig implements BiproAdapterProperties {

  /**
   * Empty by default, so with nothing configured no signature procedure counts as supported.
   */
  private List<String> signature = new ArrayList<>();

  private List<String> payment = new ArrayList<>();

  /**
   * Returns the live list that Spring fills during binding.
   */
  public List<String> getSignature() {
    return this.signature;
  }

  public List<String> getPayment() {
    return this.payment;
  }

}
