package com.ralbevex.wem.sso.cas;

import COM.AldeNo.Access.ftUsers;
import COM.AldeNo.CS.FakeIRequest;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Servlet.FRequestObj;
import COM.AldeNo.Util.ftMessage;

import com.ralbevex.wem.sso.SSOHandler;

import javax.servlet.http.HttpSession;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CASSSOHandler implements SSOHandler {

	private static Log log = LogFactory.getLog("oracle.wcsites.wem.sso.cas.handler");

	public CASSSOHandler(){
		
	}
	
	/**
	 * Logs the session in to the content server as the principal of the assertion the filter
	 * keeps in it: the user's id, name and ACL of SystemUsers become its currentUser, username
	 * and currentACL, as a content server login sets them. A principal who is no user there
	 * leaves the session as it is.
	 */
	@Override
	public void handleLogin(String ticket, HttpSession session) {
		SSOAssertionCASAdapter assertion = (SSOAssertionCASAdapter) session.getAttribute("assertion");
		if (assertion == null)
			return;
		String user = assertion.getPrincipal().getName();
		FRequestObj ips = FRequestObj.newInstance(new FakeIRequest("", 0), null, false);
		try {
			ICS ics = ips.GetICSObject();
			ics.SetVar(ftUsers.username(), user);
			IList row = ics.SelectTo(ftMessage.sysUsers, ftUsers.id() + "," + ftUsers.acl(), ftUsers.username(), null, 1,
					null, false, new StringBuffer());
			if (row != null && row.hasData()) {
				session.setAttribute("currentUser", row.getValue(ftUsers.id()));
				session.setAttribute("username", user);
				session.setAttribute("currentACL", row.getValue(ftUsers.acl()));
			} else {
				log.warn("CAS user " + user + " is no user of the content server");
			}
		} catch (Exception e) {
			log.error("Failed to log in CAS user " + user, e);
		} finally {
			ips.close();
		}
	}

	@Override
	public void handleLogout(String ticket) {
	}

	@Override
	public boolean isValid(String object) {
		return true;
	}

}
