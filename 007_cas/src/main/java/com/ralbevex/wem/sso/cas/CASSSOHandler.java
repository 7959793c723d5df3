package com.ralbevex.wem.sso.cas;

import com.ralbevex.wem.sso.SSOHandler;

import javax.servlet.http.HttpSession;

public class CASSSOHandler implements SSOHandler {

	public CASSSOHandler(){
		
	}
	
	@Override
	public void handleLogin(String ticket, HttpSession session) {
	}

	@Override
	public void handleLogout(String ticket) {
	}

	@Override
	public boolean isValid(String object) {
		return true;
	}

}
