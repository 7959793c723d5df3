package com.ralbevex.assetapi.data;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation used for identifing required set of data.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface RequiredParams {
	/**
	 * Desribe query params names.
	 * @return query parameter names
	 */
	String query() default "";
	/**
	 * Describe session variable names
	 * @return session variable names
	 */
	String session() default "";
	/**
	 * Describe request variable names.
	 * @return request variable names
	 */
	String pagelet()default "";
}
