/*
 * Looks up the beans configured in webreference.xml on the class path (e.g. the
 * "DefinitionResolver" used by URI assembly). Without that file no bean is found.
 */
package com.ralbevex.cs.core.util;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

public final class BeanLocator {
	private static final String BEANS = "webreference.xml";
	private static final BeanFactory beanFactory = _load();

	private BeanLocator() {
	}

	private static BeanFactory _load() {
		ClassPathResource r = new ClassPathResource(BEANS);
		return r.exists() ? new XmlBeanFactory(r) : new DefaultListableBeanFactory();
	}

	/**
	 * @throws org.springframework.beans.factory.NoSuchBeanDefinitionException if there is no
	 *         such bean
	 */
	public static <T> T getBean(String name, Class<T> type) {
		return beanFactory.getBean(name, type);
	}
}
