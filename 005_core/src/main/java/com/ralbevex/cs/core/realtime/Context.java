/*
 * Who a realtime publishing worker acts as (user name and password) plus free-form properties
 * the workers share.
 */
package com.ralbevex.cs.core.realtime;

import java.util.Map;

public interface Context {
	String getUserName();

	String getPassword();

	Map<String, Object> getProperties();
}
