/*
 * The Groovy class loader that controllers are compiled into. One loader serves the whole
 * application; its parent is the loader of the engine's own classes, so controllers can use them.
 */
package oracle.wcsites.controllers;

import groovy.lang.GroovyClassLoader;

public enum GroovyPlatform {
	INSTANCE;

	private volatile GroovyClassLoader classLoader;

	/**
	 * @return the shared loader for controller classes, created on first use
	 */
	public GroovyClassLoader defaultClassLoader() {
		if (classLoader == null) {
			synchronized (this) {
				if (classLoader == null) {
					classLoader = new GroovyClassLoader(GroovyPlatform.class.getClassLoader());
				}
			}
		}
		return classLoader;
	}
}
