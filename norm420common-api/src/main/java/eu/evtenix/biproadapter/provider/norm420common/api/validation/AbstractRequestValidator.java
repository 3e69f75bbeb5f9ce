package eu.evtenix.biproadapter.provider.norm420common.api.validation;

import eu.evtenix.biproadapter.provider.common.genericapi.util.CommonBiproObjectFactory;
import eu.evtenix.biproadapter.provider.norm420common.api.validation.config.SupportedValuesConfig;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;

import net.bipro.namespace.datentypen.STUnterschriftsverfahren;
import net.bipro.namespace.datentypen.STZahlungsweise;

import org.springframework.beans.factory.annotation.Autowired;

/**
 * A Provider might not support every {@link STUnterschriftsverfahren} and {@link STZahlungsweise} the BiPRO-Norm allows.
 * This validator checks if a {@link STUnterschriftsverfahren} or {@link STZahlungsweise} is supported.
 * 
 */
public abstract class AbstractRequestValidator implements RequestValidation {

  @Autowired
  private SupportedValuesConfig supportedValuesConfig;
  @Autowired
  protected CommonBiproObjectFactory biproObjectFactory;

  private List<STUnterschriftsverfahren> supportedSignatures = new ArrayList<>();
  private List<STZahlungsweise> supportedPayments = new ArrayList<>();

  /**
   * Runs once after injection, so the lists are only filled after the config field is set; calling
   * the checks earlier treats every value as unsupported.
   */
  @PostConstruct
  private void fillSupportedValuesLists() {
    // Without a config bean both lists stay empty, and every signature procedure and payment
    // method is reported as not supported.
    if (this.supportedValuesConfig != null) {
      for (String configuredUnterschriftsverfahren : this.supportedValuesConfig.getSignature()) {
        // Each configured string must match a value of the enum; an unknown string makes fromValue
        // fail and stops bean creation.
        this.supportedSignatures.add(STUnterschriftsverfahren.fromValue(configuredUnterschriftsverfahren));
      }
      for (String configuredPayment : this.supportedValuesConfig.getPayment()) {
        this.supportedPayments.add(STZahlungsweise.fromValue(configuredPayment));
      }
    }
  }

  /**
   * @param unterschriftsverfahren the {@link STUnterschriftsverfahren} to check
   * @return if the given {@link STUnterschriftsverfahren} is not supported
   */
  public boolean signatureProcedureIsNotSupported(STUnterschriftsverfahren unterschriftsverfahren) {
    // An empty list or a null argument always yields true, so the caller rejects the request.
    return !this.supportedSignatures.contains(unterschriftsverfahren);
  }

  /**
   * @param payment the {@link STZahlungsweise} to check
   * @return if the given {@link STZahlungsweise} is not supported
   */
  public boolean paymentMethodIsNotSupported(STZahlungsweise payment) {
    return !this.supportedPayments.contains(payment);
  }

  /**
   * Returns the live list, so changes by subclasses affect later checks.
   */
  protected List<STUnterschriftsverfahren> getSupportedSignatures() {
    return this.supportedSignatures;
  }

  protected List<STZahlungsweise> getSupportedPayments() {
    return this.supportedPayments;
  }
}
