/*
 * Gives each thread its LoggingContext. The values are also put in the log4j MDC, so log
 * layouts can show them (e.g. %X{PAGE}).
 */
package com.ralbevex.cs.core.logging.context;

import java.util.HashMap;
import java.util.Map;

public final class LoggingContextFactory {
	private static final ThreadLocal<LoggingContext> CONTEXT = new ThreadLocal<LoggingContext>() {
		@Override
		protected LoggingContext initialValue() {
			return new ThreadContext();
		}
	};

	private LoggingContextFactory() {
	}

	/** @return the current thread's context */
	public static LoggingContext getLoggingContext() {
		return CONTEXT.get();
	}

	private static final class ThreadContext implements LoggingContext {
		private final Map<String, String> values = new HashMap<String, String>();

		public void setValue(String name, String value) {
			values.put(name, value);
			org.apache.log4j.MDC.put(name, value);
		}

		public String getValue(String name) {
			return values.get(name);
		}

		public void remove(String name) {
			values.remove(name);
			org.apache.log4j.MDC.remove(name);
		}
	}
}
