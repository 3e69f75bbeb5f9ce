/*
 * Keeps the Spring application context in a static field so code outside managed beans can reach
 * it through the static getter.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.stereotype.Component;

@Component
public class SpringContextHolder implements ApplicationContextAware {

	/**
	 * Null until Spring calls setApplicationContext on this component. A context that is not a
	 * GenericApplicationContext is ignored and leaves the field unchanged.
	 */
	private static GenericApplicationContext context;

	public static GenericApplicationContext getSpringApplicationContext() {
		return context;
	}

	@Override
	public void setApplicationContext(ApplicationContext context) {
		if (context instanceof GenericApplicationContext) {
			SpringContextHolder.context = (GenericApplicationContext)context;
		}
	}

}
