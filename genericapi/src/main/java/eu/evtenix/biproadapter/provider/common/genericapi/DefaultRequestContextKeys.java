package eu.evtenix.biproadapter.provider.common.genericapi;

/**
 * Key names for RequestContext entries. The class has only constants and cannot be instantiated.
 */
public final class DefaultRequestContextKeys
{

    /**
     * Key for request context for the http headers of requests.
     */
    public static final String HTTP_HEADERS = "HTTP_HEADERS";

    /**
     * Key for request context for serialized soap headers of requests.
     */
    public static final String SOAP_HEADERS = "SOAP_HEADERS";

    /**
     * Key for request context for the security context token from incoming request.
     */
    public static final String SECURITY_CONTEXT_TOKEN = "SECURITY_CONTEXT_TOKEN";

    /**
     * Key for request context to identifiy the client request id from incoming request.
     *
     * @deprecated Use TRACE_ID
     */
    @Deprecated(since = "3.5.0.0")
    public static final String REQUEST_ID = "REQUEST_ID";

    /**
     * Key for request context to identifiy the client trace id from incoming request.
     */
    public static final String TRACE_ID = "TRACE_ID";

    /**
     * Key for request context to identifiy the client span id from incoming request.
     */
    public static final String SPAN_ID = "SPAN_ID";

    /**
     * Key for request context to identify the user name or id from incoming request.
     */
    public static final String USER_ID = "authentication.user.id";

    /**
     * Key for request context for additional information like customer ids at incoming request.
     */
    public static final String ADDITIONAL_PAYLOAD = "authentication.additional.payload";

    private DefaultRequestContextKeys() {}
}
