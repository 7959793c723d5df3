/*
 * Fills the controller placeholders in template text with the package and name of the Controller
 * given at construction.
 */
package com.ralbevex.csdt.util.codebuilder;

import com.ralbevex.csdt.valueobject.ui.Controller;

/**
 * Resolves common placeholders when asset must use [new] controller.
 */
public class NewController implements CodeBuilder {

	private final Controller controller;

	/**
	 * Public constructor.
	 * @param controller the new controller information
	 */
	public NewController(Controller controller) {
		this.controller = controller;
	}

	@Override
	public String buildCode(String templateContent) {
		// The package placeholder is replaced first, then the name placeholder; each replace
		// covers every occurrence, and text holding neither comes back unchanged.
		return templateContent.replace(PLACEHOLDER_CONTROLLER_PACKAGE, controller.getPackageName())
				.replace(PLACEHOLDER_CONTROLLER_NAME, controller.getName());
	}

	private static final String PLACEHOLDER_CONTROLLER_NAME = "__CONTROLLER__NAME__";
	private static final String PLACEHOLDER_CONTROLLER_PACKAGE = "__CONTROLLER__PACKAGE__";

}
