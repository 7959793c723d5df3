/*
 * Looks up the SSO beans (the provider "ssoprovider", the main filter "mainssofilter", ...) by
 * name in the Spring context defined by SSOConfig.xml on the class path, which is loaded once, on
 * first use.
 */
package com.ralbevex.wem.sso;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public final class DynamicInjector {

	public static final String CONFIG_FILE = "SSOConfig.xml";

	private static final DynamicInjector INSTANCE = new DynamicInjector();

	private ApplicationContext context;

	private DynamicInjector() {
	}

	public static DynamicInjector instance() {
		return INSTANCE;
	}

	/**
	 * Returns the bean of that name; Spring's BeansException tells of a missing file or bean.
	 */
	public synchronized Object get(String name) {
		if (context == null) {
			context = new ClassPathXmlApplicationContext(CONFIG_FILE);
		}
		return context.getBean(name);
	}
}
