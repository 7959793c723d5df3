/*
 * User checks for the security managers.
 */
package com.ralbevex.security;

import java.util.Collections;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;

final class SecurityUtil {
	private SecurityUtil() {
	}

	/** @return true when the user has a row in SystemUsers */
	static boolean userExist(ICS ics, String username) {
		if (username == null) {
			return false;
		}
		PreparedStmt stmt = new PreparedStmt("SELECT username FROM SystemUsers WHERE username=?",
				Collections.singletonList("SystemUsers"));
		stmt.setElement(0, "SystemUsers", "username");
		StatementParam p = stmt.newParam();
		p.setString(0, username);
		IList l = ics.SQL(stmt, p, true);
		return l != null && l.hasData();
	}
}
