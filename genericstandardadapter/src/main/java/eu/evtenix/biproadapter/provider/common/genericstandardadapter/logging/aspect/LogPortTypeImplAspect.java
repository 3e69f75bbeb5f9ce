/*
 * Logs, at info level, the name and first argument of each public method call on a standard
 * adapter port type implementation, before the method runs.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.aspect;

import java.util.Objects;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Before;
import org.aspectj.lang.annotation.Pointcut;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component()
public class LogPortTypeImplAspect {

    private static final Logger log = LoggerFactory.getLogger(LogPortTypeImplAspect.class);

    /**
     * Matches classes named *PortTypeImpl directly in eu.evtenix.biproadapter.provider.<any one
     * segment>.product.standardadapter.
     */
    @Pointcut("execution(public * eu.evtenix.biproadapter.provider.*.product.standardadapter.*PortTypeImpl.*(..))")
    public void portTypeImpl() {
    }

    @Before("portTypeImpl()")
    public void logMethodExecution(final JoinPoint joinPoint) {

        // Only the first argument is logged, through its toString. A method without arguments is
        // logged by name only.
        if (Objects.nonNull(joinPoint.getArgs()) && joinPoint.getArgs().length > 0) {
            log.info("Executing operation {} = '{}'", joinPoint.getSignature().getName(), joinPoint.getArgs()[0]);
        } else {
            log.info("Executing operation {}", joinPoint.getSignature().getName());
        }
    }
}
