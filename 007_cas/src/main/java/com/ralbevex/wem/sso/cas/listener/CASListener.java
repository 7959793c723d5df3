/*
 * Removes a session's entry from the CAS session mapping when the servlet container destroys that
 * session. The storage is a single static SessionMappingStorage shared by every listener instance.
 * getSessionMapping hands out that same instance, so entries added through it are the ones cleared
 * here.
 */
package com.ralbevex.wem.sso.cas.listener;

import com.ralbevex.wem.sso.cas.cache.SessionMappingStorage;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CASListener implements HttpSessionListener {

	private static Log log = LogFactory.getLog("oracle.wcsites.wem.sso.cas.listener");
	private static SessionMappingStorage sessionMapping = new SessionMappingStorage();

	/**
	 * We need to do nothing here.
	 * 
	 * @param arg
	 *            the HttpSessionEvent.
	 */
	public void sessionCreated(HttpSessionEvent arg) {
		if (log.isTraceEnabled()) {
			log.trace("sessionCreated(arg=" + arg + ")");
		}
	}

	/**
	 * When a session is destroyed, remove it from the MappingStorage.
	 * 
	 * @param event
	 *            the HttpSessionEvent.
	 */
	public void sessionDestroyed(final HttpSessionEvent event) {
		if (log.isTraceEnabled()) {
			log.trace("sessionDestroyed(arg=" + event + ")");
		}
		// Runs for every destroyed session, whether or not a mapping was ever stored for it.
		sessionMapping.removeSession(event.getSession());
	}

	/**
	 * Gets the storage "cache" of session mappings.
	 * 
	 * @return the storage of session mappings.
	 */
	public static SessionMappingStorage getSessionMapping() {
		return sessionMapping;
	}
}
