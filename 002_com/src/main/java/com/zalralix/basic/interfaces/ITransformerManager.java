package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.IList;

/**
 * Wraps a single transformer manager implementation.
 */
public interface ITransformerManager {
	/**
	 * Returns a list of the available transformers.
	 * 
	 * @param configPath
	 *            the configuration path to look in
	 * @returns an IList of the available transformers
	 */
	public IList findTransformers(String configPath) throws AssetException;

	/**
	 * Loads a transformer instance from the pool of transformers available.
	 * 
	 * @param xslName
	 *            the name of the transformer to load
	 * @return the transformer
	 */
	public ITransformer loadTransformer(String xslName) throws AssetException;

}
