package eu.evtenix.biproadapter.provider.common.genericapi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.cxf.headers.Header;

/**
 * Per-thread key/value store for the current request. Every method acts only on the calling
 * thread's map.
 */
public class RequestContext
{
    /**
     * A map is created lazily on the first access in each thread, and again after clear().
     */
    private static ThreadLocal<Map<String, Object>> requestContext = ThreadLocal.withInitial(HashMap::new);

    /**
     * Clears the request context. This operation is needed to remove context for each request, as multiple requests are
     * processed in the same pooled thread.
     */
    public static void clear()
    {
        requestContext.remove();
    }

    /**
     * Removes a key-value-pair from the request context.
     *
     * @param key The key to remove
     * @return Returns an optional of the value which was associated with key in request context
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> remove(String key)
    {
        // The cast is unchecked. A wrong T only fails later, at the caller's use site, with a
        // ClassCastException.
        T previousValue = (T)requestContext.get().remove(key);
        // An absent key and a key stored with a null value both give an empty Optional.
        return Optional.ofNullable(previousValue);
    }

    /**
     * Publishes a key-value-pair to request context. The value can be obtained from request context by using the same
     * key.
     *
     * @param key The key to publish the value to
     * @param value The value to publish
     * @see RequestContext#getValue(String)
     */
    public static void setValue(String key, Object value)
    {
        requestContext.get().put(key, value);
    }

    /**
     * Returns the value for a key in the request context.
     *
     * @param key The key to look for the value in request context
     * @return Returns an optional of the value which is associated with key in request context
     */
    @SuppressWarnings("unchecked")
    public static <T> Optional<T> getValue(String key)
    {
        // The cast is unchecked, so a type mismatch surfaces with the caller rather than here.
        T value = (T)requestContext.get().get(key);
        return Optional.ofNullable(value);
    }

    /**
     * Returns the required value for a key in the request context.
     *
     * @param key The key to look for the value in request context
     * @return Returns the value which is associated with key in request context
     * @throws IllegalArgumentException Throws an IllegalArgumentException if required key is not present in request
     *             context
     */
    public static <T> T getValueRequired(String key)
    {
        Optional<T> optional = getValue(key);

        // A key stored with a null value counts as not present and also throws.
        return optional.orElseThrow(() -> new IllegalArgumentException(String.format("Required key \"%s\" is not present", key)));
    }

    public static List<Header> getSoapHeaders()
    {
        return getValueRequired(DefaultRequestContextKeys.SOAP_HEADERS);
    }

    public static Map<String, List<String>> getHttpHeaders()
    {
        return getValueRequired(DefaultRequestContextKeys.HTTP_HEADERS);
    }

    public static Optional<String> getBiProToken()
    {
        return getValue(DefaultRequestContextKeys.SECURITY_CONTEXT_TOKEN);
    }

    /**
     * @return Returns an optional with a user id as string if present
     * @see DefaultRequestContextKeys#USER_ID
     */
    public static Optional<String> getUserId()
    {
        return getValue(DefaultRequestContextKeys.USER_ID);
    }

    /**
     * @return Returns an optional with the additional payload as string if present
     * @see DefaultRequestContextKeys#ADDITIONAL_PAYLOAD
     */
    public static Optional<String> getAdditionalPayload()
    {
        return getValue(DefaultRequestContextKeys.ADDITIONAL_PAYLOAD);
    }

    /**
     * @return Returns an optional with a client request id as string if present
     * @deprecated Use TRACE_ID
     * @see DefaultRequestContextKeys#REQUEST_ID
     */
    @Deprecated(since = "3.5.0.0")
    public static Optional<String> getRequestId()
    {
        return getValue(DefaultRequestContextKeys.REQUEST_ID);
    }

    /**
     * @return Returns an optional with a client trace id as string if present
     * @see DefaultRequestContextKeys#TRACE_ID
     */
    public static Optional<String> getTraceId()
    {
        return getValue(DefaultRequestContextKeys.TRACE_ID);
    }

    /**
     * @return Returns an optional with a client span id as string if present
     * @see DefaultRequestContextKeys#SPAN_ID
     */
    public static Optional<String> getSpanId()
    {
        return getValue(DefaultRequestContextKeys.SPAN_ID);
    }

    /**
     * Gets a copy of all request context values.
     *
     * @return a copy of the request context map
     */
    public static Map<String, Object> getAllValues()
    {
        // Returns a shallow copy: changes to the map do not affect the context, but the value
        // objects are shared.
        return new HashMap<>(requestContext.get());
    }

    /**
     * Sets a map of values to the request context. If values are already present, they will be overwritten.
     *
     * @param values map of values
     */
    public static void setValues(Map<String, Object> values)
    {
        // Existing keys are overwritten and other keys are kept. A null map throws
        // NullPointerException.
        values.forEach(RequestContext::setValue);
    }

}
