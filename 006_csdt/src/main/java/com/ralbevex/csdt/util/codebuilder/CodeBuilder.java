/*
 * Defines the single operation that turns template text into code by resolving its placeholders.
 */
package com.ralbevex.csdt.util.codebuilder;

/**
 * Interface for JSP code building.
 */
public interface CodeBuilder {

	public String buildCode(String templateContent);

}
