/*
 * Wraps a call to a BiPRO facade operation so that exceptions become a regular process response
 * instead of a SOAP fault. handleExceptions runs the function on the request and maps each known
 * exception type to a status message. createErrorResponse then builds an empty response from the
 * supplied factory and fills in version, consumer ID and status. Request validation failures are
 * handled differently: they already carry their own response, which is returned as is.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter;

import eu.evtenix.biproadapter.provider.common.genericapi.BiproVersion;
import eu.evtenix.biproadapter.provider.common.genericapi.exception.BiproAdapterException;
import eu.evtenix.biproadapter.provider.common.genericapi.exception.RequestValidationException;
import eu.evtenix.biproadapter.provider.common.genericapi.util.BiproStatusMessageAware;
import eu.evtenix.biproadapter.provider.common.genericapi.util.CommonBiproObjectFactory;
import eu.evtenix.biproadapter.provider.common.genericapi.util.GenericBiproStatusMessages;

import java.util.function.Function;
import java.util.function.Supplier;

import net.bipro.namespace.nachrichten.CTProzessAnfrage;
import net.bipro.namespace.nachrichten.CTProzessAntwort;

import org.apache.commons.lang3.NotImplementedException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.stereotype.Component;

@Component
public class BiproFacadeExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger(BiproFacadeExceptionHandler.class);

    private CommonBiproObjectFactory commonBiProObjectFactory;

    private BiproVersion biproVersion;

    public BiproFacadeExceptionHandler(CommonBiproObjectFactory commonBiProObjectFactory, BiproVersion biproVersion) {
        this.commonBiProObjectFactory = commonBiProObjectFactory;
        this.biproVersion = biproVersion;
    }

    /**
     * Catch order matters: the specific exceptions are tested before RuntimeException, so only
     * unmatched runtime failures are logged at error level and reported as a technical error.
     * Errors are not caught and propagate to the caller.
     */
    public <R extends CTProzessAnfrage, T extends CTProzessAntwort> T handleExceptions(Function<R, T> requestFunction, R request, Supplier<T> errorWrapperSupplier) {
        try {
            return requestFunction.apply(request);
        } catch (NotImplementedException ex) {
            LOG.warn(ex.toString(), ex);
            return createErrorResponse(GenericBiproStatusMessages.NOT_SUPPORTED, errorWrapperSupplier, request);
        } catch (RequestValidationException ex) {
            LOG.warn(ex.toString(), ex);
            // This response comes from the exception, not from errorWrapperSupplier, so its
            // version and consumer ID are whatever the validator set. The cast to T is unchecked.
            return (T) ex.getProzessAntwort();
        } catch (BiproAdapterException ex) {
            LOG.warn(ex.toString(), ex);
            return createErrorResponse(ex.getBiproStatusMessageAware(), errorWrapperSupplier, request);
        } catch (AccessDeniedException ex) {
            LOG.warn(ex.toString(), ex);
            return createErrorResponse(GenericBiproStatusMessages.FAILED_AUTHORISATION, errorWrapperSupplier, request);
        } catch (RuntimeException ex) {
            LOG.error(ex.toString(), ex);
            return createErrorResponse(GenericBiproStatusMessages.TECHNICAL_ERROR, errorWrapperSupplier, request);
        }

    }

    /**
     * The supplier must return a fresh response instance each time. The request must be non-null,
     * since its consumer ID is copied into the answer.
     */
    public <T extends CTProzessAntwort> T createErrorResponse(BiproStatusMessageAware biproStatusMessage,
        Supplier<T> errorWrapperSupplier, CTProzessAnfrage request) {
        T info = errorWrapperSupplier.get();
        info.setBiPROVersion(biproVersion.toString());
        info.setConsumerID(request.getConsumerID());
        info.setStatus(commonBiProObjectFactory.createStatusWithMessage(biproStatusMessage));
        return info;
    }

}
