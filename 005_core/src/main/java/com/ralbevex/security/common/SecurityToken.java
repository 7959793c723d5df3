/*
 * Makes and checks signed tokens: a token carries a text and a signature only this installation's
 * keys can make.
 */
package com.ralbevex.security.common;

public interface SecurityToken {
	String createToken(String text);

	/** @return the text of a token made by createToken, or null when its signature is wrong */
	String verifyToken(String token);
}
