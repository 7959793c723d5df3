/*
 * An HTTP GET request.
 */
package com.ralbevex.cs.core.http;

public class Get extends Request {
	public Get() {
		super(RequestType.GET);
	}
}
