/*
 * Spring singleton that reads the generic standard adapter's settings from the environment with
 * @Value and hands them out through getters as a BiproAdapterProperties. Every key sits under
 * biproadapter.provider.common.genericstandardadapter except the service name. Values are resolved
 * once, when the bean is created, and there are no setters, so a changed key takes effect only in
 * a new context. The settings cover validation and WSDL, logging identity, authorisation,
 * authentication against an STS with an optional proxy, keystores for encryption and signing, and
 * XSLT response clean-up.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproAdapterProperties;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class GenericStandardAdapterProperties implements BiproAdapterProperties {

    /**
     * Defaults to on; the text after the colon in each placeholder is used only when no property
     * source defines the key.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.businessvalidation.enabled:true}")
    private boolean businessValidationEnabled;

    /**
     * An empty default yields an empty string, not null, so callers should test for blank rather
     * than null; this holds for every String key below that ends in a bare colon.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.wsdl.location:}")
    private String wsdlLocation;

    /**
     * Defaults to 2.7.0.1.0, the same version that ends the default external STS address.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.bipro.version:2.7.0.1.0}")
    private String biproVersion;

    /**
     * Kept as a raw string with default IN; nothing in this class limits it to a set of values.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.schemavalidation:IN}")
    private String schemaValidation;

    @Value("${biproadapter.provider.common.genericstandardadapter.policyengine.enabled:false}")
    private boolean policyEngineEnabled;

    /**
     * Reuses the global Spring application name rather than a key of this adapter, and falls back
     * to BiPRO-Adapter, which is also the default authorisation domain.
     */
    @Value("${spring.application.name:BiPRO-Adapter}")
    private String serviceName;

    /**
     * Holds the literal n.a. when no instance id is configured.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.serviceInstanceId:n.a.}")
    private String serviceInstanceId;

    /**
     * Host whose route picks the interface of the logged ip address (fcba.ip); no packet is sent.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.ipaddress.probe.host:8.8.8.8}")
    private String ipAddressProbeHost;

    @Value("${biproadapter.provider.common.genericstandardadapter.wsdl.schemaLocationUrl:}")
    private String schemaLocationUrl;

    /**
     * Unlike the other URL settings here it has a non-empty default, so it is blank only if it is
     * explicitly set to an empty value.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.wsdl.externalStsUrl:http://example.com/soap-api/SecurityTokenService_2.7.0.1.0}")
    private String externalStsUrl;

    @Value("${biproadapter.provider.common.genericstandardadapter.checksum:true}")
    private boolean isChecksumEnabled;

    /**
     * Holds a bare file name by default, with no directory part.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.xslt.file:responseCleanUpTransformation.xsl}")
    private String xsltPath;

    @Value("${biproadapter.provider.common.genericstandardadapter.mtom:false}")
    private boolean isMtomActivated;

    @Value("${biproadapter.provider.common.genericstandardadapter.xslt.xmlcleanup:true}")
    private boolean isXmlCleanUpActivated;

    @Value("${biproadapter.provider.common.genericstandardadapter.authorisation.domain:BiPRO-Adapter}")
    private String serviceDomain;

    /**
     * Off by default; the authorisation URL below defaults to empty, so turning this on without
     * setting the URL gives consumers an empty address.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.authorisation.enabled:false}")
    private boolean authorisationEnabled;

    @Value("${biproadapter.provider.common.genericstandardadapter.authorisation.url:}")
    private String authorisationUrl;

    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.wsdl.location:}")
    private String authenticationWsdlLocation;

    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.endpoint.name:}")
    private String authenticationEndpointName;

    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.service.name:}")
    private String authenticationServiceName;

    /**
     * Off by default; the WSDL, endpoint, service and STS location keys around it all default to
     * empty.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.required:false}")
    private boolean authenticationRequired;

    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.sts.location:}")
    private String authenticationStsLocation;

    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.sts.authorization.type:}")
    private String stsAuthorizationType;

    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.sts.authorization.user:}")
    private String stsAuthorizationUser;

    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.sts.authorization.password:}")
    private String stsAuthorizationPassword;

    /**
     * Off by default; host, port, user and password also default to empty.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.sts.proxy.enabled:false}")
    private boolean proxyEnabled;

    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.sts.proxy.host:}")
    private String proxyHost;

    /**
     * Boxed Integer: with the empty default it resolves to null when unset, so callers must
     * null-check before unboxing, and a non-numeric value makes bean creation fail.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.sts.proxy.port:}")
    private Integer proxyPort;

    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.sts.proxy.user:}")
    private String proxyUser;

    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.sts.proxy.password:}")
    private String proxyPassword;

    /**
     * Boxed Long with the same empty-to-null behaviour as the proxy port; no time unit is fixed
     * here.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.authentication.sts.connectiontimeout:}")
    private Long connectiontimeout;

    /**
     * The boolean field has the default no, which Spring's conversion reads as false, so
     * encryption stays off unless the key is set to true, yes, on or 1.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.cryption.jks.enabled:no}")
    private boolean cryptionJksEnabled;

    @Value("${biproadapter.provider.common.genericstandardadapter.cryption.jks.type:JKS}")
    private String cryptionJksType;

    /**
     * The algorithm and method defaults are JOSE identifiers: RSA-OAEP-256 for key management and
     * A256GCM for content encryption.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.cryption.jks.algorithm:RSA-OAEP-256}")
    private String cryptionAlgorithm;

    @Value("${biproadapter.provider.common.genericstandardadapter.cryption.jks.method:A256GCM}")
    private String cryptionMethod;

    @Value("${biproadapter.provider.common.genericstandardadapter.cryption.jks.storepass:changestorepass}")
    private String cryptionJksStorePassword;

    @Value("${biproadapter.provider.common.genericstandardadapter.cryption.jks.keypass:changekeypass}")
    private String cryptionJksKeyPassword;

    @Value("${biproadapter.provider.common.genericstandardadapter.cryption.jks.file:}")
    private String cryptionJksFile;

    @Value("${biproadapter.provider.common.genericstandardadapter.cryption.jwt.file:}")
    private String cryptionJwtFile;

    /**
     * Also defaults to no and so to false; the signature keys mirror the encryption ones but have
     * no method key and no JWT file key.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.signature.jks.enabled:no}")
    private boolean signatureJksEnabled;

    @Value("${biproadapter.provider.common.genericstandardadapter.signature.jks.type:JKS}")
    private String signatureJksType;

    /**
     * RS256 is the JOSE identifier for RSA signing with SHA-256.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.signature.jks.algorithm:RS256}")
    private String signatureAlgorithm;

    @Value("${biproadapter.provider.common.genericstandardadapter.signature.jks.storepass:changestorepass}")
    private String signatureJksStorePassword;

    @Value("${biproadapter.provider.common.genericstandardadapter.signature.jks.keypass:changekeypass}")
    private String signatureJksKeyPassword;

    @Value("${biproadapter.provider.common.genericstandardadapter.signature.jks.file:}")
    private String signatureJksFile;

    /**
     * Primitive int with default 100000; unlike the boxed fields it can't be null, and a value
     * that isn't an integer makes bean creation fail.
     */
    @Value("${biproadapter.provider.common.genericstandardadapter.xslt.maxchildelements:100000}")
    private int maxChildElements;


    public boolean isBusinessValidationEnabled() {
        return businessValidationEnabled;
    }

    public String getWsdlLocation() {
        return wsdlLocation;
    }

    public String getBiproVersion() {
        return biproVersion;
    }

    public String getSchemaValidation() {
        return schemaValidation;
    }

    public boolean isPolicyEngineEnabled() {
        return policyEngineEnabled;
    }

    public String getServiceName() {
        return serviceName;
    }

    public String getServiceInstanceId() {
        return serviceInstanceId;
    }

    public String getIpAddressProbeHost() {
        return ipAddressProbeHost;
    }

    public String getSchemaLocationUrl() {
        return schemaLocationUrl;
    }

    public String getExternalStsUrl() {
        return externalStsUrl;
    }

    public boolean isChecksumEnabled() {
        return isChecksumEnabled;
    }

    public String getXsltPath() {
        return xsltPath;
    }

    public boolean isMtomActivated() {
        return isMtomActivated;
    }

    public boolean isXmlCleanUpActivated(){
        return isXmlCleanUpActivated;
    }

    public String getServiceDomain() {
        return serviceDomain;
    }

    public boolean isAuthorisationEnabled() {
        return authorisationEnabled;
    }

    public String getAuthorisationUrl() {
        return authorisationUrl;
    }

    public String getAuthenticationWsdlLocation() {
        return authenticationWsdlLocation;
    }

    public String getAuthenticationEndpointName() {
        return authenticationEndpointName;
    }

    public String getAuthenticationServiceName() {
        return authenticationServiceName;
    }

    public boolean isAuthenticationRequired() {
        return authenticationRequired;
    }

    public String getAuthenticationStsLocation() {
        return authenticationStsLocation;
    }

    public String getStsAuthorizationType() {
        return stsAuthorizationType;
    }

    public String getStsAuthorizationUser() {
        return stsAuthorizationUser;
    }

    public String getStsAuthorizationPassword() {
        return stsAuthorizationPassword;
    }

    public boolean isProxyEnabled() {
        return proxyEnabled;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    /**
     * Returns null when the port key is unset.
     */
    public Integer getProxyPort() {
        return proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    /**
     * Returns null when no timeout is configured.
     */
    public Long getConnectiontimeout() {
        return connectiontimeout;
    }

    public boolean isCryptionJksEnabled() {
        return cryptionJksEnabled;
    }

    public String getCryptionJksType() {
        return cryptionJksType;
    }

    public String getCryptionAlgorithm() {
        return cryptionAlgorithm;
    }

    public String getCryptionMethod() {
        return cryptionMethod;
    }

    public String getCryptionJksStorePassword() {
        return cryptionJksStorePassword;
    }

    public String getCryptionJksKeyPassword() {
        return cryptionJksKeyPassword;
    }

    public String getCryptionJksFile() {
        return cryptionJksFile;
    }

    public String getCryptionJwtFile() {
        return cryptionJwtFile;
    }

    public boolean isSignatureJksEnabled() {
        return signatureJksEnabled;
    }

    public String getSignatureJksType() {
        return signatureJksType;
    }

    public String getSignatureAlgorithm() {
        return signatureAlgorithm;
    }

    public String getSignatureJksStorePassword() {
        return signatureJksStorePassword;
    }

    public String getSignatureJksKeyPassword() {
        return signatureJksKeyPassword;
    }

    public String getSignatureJksFile() {
        return signatureJksFile;
    }

    public int getMaxChildElements() {
        return maxChildElements;
    }
}
