/*
 * Logs, at info level, the name of each public method as it is entered, for classes annotated with
 * BiproConnectLogger. The two pointcuts are combined, so both conditions must hold.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.aspect;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * Used to log the execution of all public methods.
 */
@Aspect
@Component
public class LogPublicMethodExecutionAspect {

    private static final Logger log = LoggerFactory.getLogger(LogPublicMethodExecutionAspect.class);

    /**
     * within matches code declared inside a type that carries the annotation, so inherited methods
     * not overridden there are not matched.
     */
    @Pointcut("within(@eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.aspect.annotations.pointcuts.BiproConnectLogger *)")
    public void classAnnotatedWithBiproConnectLogger() {
    }

    @Pointcut("execution(public * *(..))")
    public void publicMethod() {
    }

    @Pointcut("publicMethod() && classAnnotatedWithBiproConnectLogger()")
    public void publicMethodsInAnnotatedClass() {
    }

    @Before("publicMethodsInAnnotatedClass()")
    public void logMethodExecution(final JoinPoint joinPoint) {
        // Arguments are not logged here, unlike in LogPortTypeImplAspect.
        log.info("Executing operation {}", joinPoint.getSignature().getName());
    }
}
