/*
 * Converts a document file into another format, e.g. the text of an office or markup file for
 * indexing.
 */
package com.ralbevex.transformer.common;

import java.io.IOException;

public interface DocumentTransformer {
	/**
	 * @return the path of a new file holding the document in the output format (the caller
	 *         deletes it), or null when the transformer cannot read the input's format
	 */
	String getOutputDocument(String inputFile, TransformerFormat output) throws IOException;
}
