/*
 * Marker annotation, kept at runtime and allowed only on types; LogPublicMethodExecutionAspect
 * logs entry to the public methods of such types.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.aspect.annotations.pointcuts;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
public @interface BiproConnectLogger {
}
