package eu.evtenix.biproadapter.provider.common.genericapi.qualifier;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Component;

/**
 * Makes the annotated interceptor class a bean of the outbound chain; on an injection point it selects
 * those beans.
 */
@Target({ElementType.TYPE, ElementType.PARAMETER, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Qualifier
@Component
public @interface OutBiproAdapterInterceptor {
}
