/*
 * Extracts the text of text-based documents: plain text, CSV and the like as they are, HTML and
 * XML without their markup. Other formats are not read.
 */
package com.ralbevex.transformer.common;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.ralbevex.transformer.config.MimeTypeUtil;

class TextTransformer implements DocumentTransformer {
	public String getOutputDocument(String inputFile, TransformerFormat output) throws IOException {
		String mime = new MimeTypeUtil(inputFile).getMimetype();
		boolean markup = mime != null && (mime.contains("html") || mime.contains("xml"));
		if (mime == null || !(mime.startsWith("text/") || markup)) {
			return null;
		}
		String text = new String(Files.readAllBytes(Paths.get(inputFile)), StandardCharsets.UTF_8);
		if (markup) {
			text = text.replaceAll("(?is)<(script|style)[^>]*>.*?</\\1>", " ").replaceAll("(?s)<[^>]*>", " ")
					.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&nbsp;", " ").replace("&amp;", "&");
		}
		Path out = Files.createTempFile("transform", "." + output.getExtension());
		Files.write(out, text.getBytes(StandardCharsets.UTF_8));
		return out.toString();
	}
}
