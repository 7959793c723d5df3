/*
 * Lists four kinds of request values: query parameters, variables, session variables and headers.
 */
package com.ralbevex.assetapi.data;

public enum RequestValuesType {

	QUERY_PARAMS,VARIABLES,SESSION_VARIABLES,HEADERS;
}
