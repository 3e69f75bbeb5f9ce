/*
 * Checks that LogPublicMethodExecutionAspect logs an "Executing operation" line with the method
 * name for public methods of classes carrying BiproConnectLogger, and nothing for other classes.
 * Targets are wrapped in AspectJ proxies built by hand, so no Spring context is needed. Console
 * output is captured for the assertions.
 */
package eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.aspect;

import static org.assertj.core.api.Assertions.assertThat;

import eu.evtenix.biproadapter.provider.common.genericstandardadapter.logging.aspect.annotations.pointcuts.BiproConnectLogger;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;
import org.springframework.aop.aspectj.annotation.AspectJProxyFactory;
import org.springframework.boot.test.system.CapturedOutput;
import org.springframework.boot.test.system.OutputCaptureExtension;

@ExtendWith(OutputCaptureExtension.class)
class LogPublicMethodExecutionAspectTest {

    @BiproConnectLogger
    public static class Annotated {
        public String tariff() {
            return "tariffed";
        }
    }

    public static class NotAnnotated {
        public String tariff() {
            return "tariffed";
        }
    }

    @Test
    void publicMethodsOfAnnotatedClassesAreLogged(CapturedOutput output) {
        proxy(new Annotated()).tariff();
        assertThat(output.getOut()).contains("Executing operation tariff");

        // The length of the output so far is noted, so the second check reads only what the
        // unannotated call printed.
        int logged = output.getOut().length();
        proxy(new NotAnnotated()).tariff();
        assertThat(output.getOut().substring(logged)).doesNotContain("Executing operation");
    }

    private static <T> T proxy(T target) {
        AspectJProxyFactory factory = new AspectJProxyFactory(target);
        // The targets implement no interfaces, so a class-based proxy is needed for the advice to
        // apply.
        factory.setProxyTargetClass(true);
        factory.addAspect(new LogPublicMethodExecutionAspect());
        return factory.getProxy();
    }
}
