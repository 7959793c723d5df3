/*
 * Static factory that hands out CodeBuilder instances: one built around a given Controller, and
 * two taking no arguments, for templates with and without a controller. The private constructor
 * blocks instantiation.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.util.codebuilder.CodeBuilder;
import com.ralbevex.csdt.util.codebuilder.NewController;
import com.ralbevex.csdt.util.codebuilder.TemplateNoController;
import com.ralbevex.csdt.util.codebuilder.TemplateWithController;
import com.ralbevex.csdt.valueobject.ui.Controller;

public final class CodeBuilders {
	
	private CodeBuilders() {
	}
	
	public static CodeBuilder newController(Controller controller) {
		return new NewController(controller);
	}
	
	public static CodeBuilder templateWithController () {
		return new TemplateWithController();
	}
	
	public static CodeBuilder templateNoController () {
		return new TemplateNoController();
	}

}
