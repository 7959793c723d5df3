/*
 * A checked JspException for fragment errors, so fragment code can throw it wherever JSP code
 * declares JspException.
 */
package com.ralbevex.assetapi.fragment;

import javax.servlet.jsp.JspException;

import oracle.javatools.annotations.Exported;

/**
 * Indicate some error happened with a Fragment.
 * 
 */
@Exported
public class FragmentException extends JspException {

	private final static long serialVersionUID = -7284613384432670348L;

	/**
	 * Each constructor only passes its arguments on to JspException.
	 */
	public FragmentException(String msg) {
		super(msg);

	}

	public FragmentException(Throwable cause) {
		super(cause);
	}


	public FragmentException(String message, Throwable cause) {
		super(message, cause);
	}
}
