/*
 * Strips the model-display placeholder from template text when no controller code is generated.
 */
package com.ralbevex.csdt.util.codebuilder;

/**
 * 
 * Resolves code placeholders for template which does not require new controller
 * code generation.
 */
public class TemplateNoController implements CodeBuilder {

	@Override
	public String buildCode(String templateContent) {

		// Every occurrence is removed outright, so the text around it is joined directly.
		return templateContent.replace("__MODEL_DISPLAY__", "");
	}

	private static final String PLACEHOLDER_MODEL_DISPLAY = "__MODEL_DISPLAY__";
}
