/*
 * Fills the model-display placeholder with the default JSP display-model snippet, for templates
 * that get generated controller code.
 */
package com.ralbevex.csdt.util.codebuilder;

import com.ralbevex.csdt.valueobject.enumeration.ContentTemplates;

/**
 * 
 * Resolves code placeholders for template which requires new controller code
 * generation.
 */
public class TemplateWithController implements CodeBuilder {

	@Override
	public String buildCode(String templateContent) {
		final String modelDisplayContent = ContentTemplates.JSP_TEMPLATE_DISPLAY_MODEL.defaultContent();

		// Every occurrence of the placeholder receives this same snippet, which is fetched anew on
		// each call.
		return templateContent.replace(PLACEHOLDER_MODEL_DISPLAY, modelDisplayContent);
	}

	private static final String PLACEHOLDER_MODEL_DISPLAY = "__MODEL_DISPLAY__";

}
