package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.FTVAL;

/**
 * Wraps a single transformer implementation.
 */
public interface ITransformer {
	/**
	 * Transform the supplied document and return the result as a String
	 * 
	 * @param rootDoc
	 *            the root document to be transformed
	 */
	public String transformDocument(FTVAL rootDoc, String label) throws AssetException;

	/**
	 * Transform the supplied document and return the result as an FTVAL object
	 * 
	 * @param rootDoc
	 *            the document to transform
	 * @return the transformed document
	 * @throws AssetException
	 */
	public FTVAL transformDocumentToFTVAL(FTVAL rootDoc, String label)
			throws AssetException;

}
