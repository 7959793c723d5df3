/*
 * Hands out DocumentTransformers by output format.
 */
package com.ralbevex.transformer.common;

import java.util.Properties;

public final class TransformerFactory {
	private TransformerFactory() {
	}

	/**
	 * @param config settings of the transformer, or null for the defaults
	 * @param outputExtension the format to make; "txt" is supported
	 * @return the transformer, or null when no transformer makes that format
	 */
	public static DocumentTransformer getTransformer(Properties config, String outputExtension) {
		return "txt".equalsIgnoreCase(outputExtension) ? new TextTransformer() : null;
	}
}
