/*
 * Static helpers that read and write bean values by name, either through SpEL expressions
 * evaluated with the bean as root object or through Commons BeanUtils property paths. A null bean
 * or target makes every method return null or do nothing, except strict getProperty, which throws.
 * Reading by expression swallows errors; setting by expression and strict getProperty let them
 * surface.
 */
package eu.evtenix.biproadapter.provider.common.genericapi.util;

import org.apache.commons.beanutils.PropertyUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.expression.ExpressionParser;
import org.springframework.expression.spel.standard.SpelExpressionParser;
import org.springframework.expression.spel.support.StandardEvaluationContext;

public class GenericUtil {

	private static final Logger log = LoggerFactory.getLogger(GenericUtil.class);
	
	private GenericUtil() {
	}

	/**
	 * Builds a fresh parser and context on each call, with the bean as root, so "address.city"
	 * reads bean.getAddress().getCity(). Any parse or evaluation error is logged at trace level
	 * and returns null, so a failed lookup looks the same as a null value. The result is cast to
	 * the caller's T without a check.
	 */
	public static <T> T getValueByExpression(Object bean, String expression) {
		if (bean == null) {
			return null;
		}
		try {
			ExpressionParser parser = new SpelExpressionParser();
			StandardEvaluationContext context = new StandardEvaluationContext(bean);
			return (T) parser.parseExpression(expression).getValue(context);
		} catch (Exception e) {
			log.trace("Exception while using EL=" + expression + " on bean=" + bean, e);
			return null;
		}
	}

	/**
	 * Unlike the getter, parse and evaluation exceptions are not caught and reach the caller. Only
	 * a null target is silently ignored.
	 */
	public static void setValueByExpression(Object target, String expression, Object value) {
		if (target == null) {
			return;
		}
			ExpressionParser parser = new SpelExpressionParser();
			StandardEvaluationContext context = new StandardEvaluationContext(target);
			parser.parseExpression(expression).setValue(context, value);
	}

	public static Object getProperty(Object bean, String name) {
		return getProperty(bean, name, false);
	}

	/**
	 * With throwException false, a null bean or any reflection error gives null. With true, an
	 * access error becomes an IllegalArgumentException wrapping the cause, and a null result also
	 * throws, including the one from a null bean, so the property is treated as mandatory.
	 */
	public static Object getProperty(Object bean, String name, boolean throwException) {
		Object value = null;
		try {
			if (bean != null) {
				value = PropertyUtils.getProperty(bean, name);
			}
		} catch (Exception e) {
			if (throwException) {
				throw new IllegalArgumentException("Exception while getting property=" + name + " on bean=" + bean, e);
			}
		}

		if (throwException && value == null) {
			throw new IllegalArgumentException("Mandatory property=" + name + " on bean=" + bean + " is NULL");
		}
		return value;
	}
	
	
}
