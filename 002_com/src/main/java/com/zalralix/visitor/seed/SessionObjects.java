/*
 * Runs session-store administration tags against the ISessionManager that SessionManagerFactory
 * returns for the current ics. Worker switches on the inherited mMethod after fetching the
 * manager. The flush case chooses between a full purge and a timestamp-bounded one.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.ISessionManager;
import com.zalralix.visitor.interfaces.SessionManagerFactory;

import java.util.Hashtable;

public class SessionObjects extends BaseSeed {

	protected static final int install = 1;
	protected static final int deinstall = 2;
	protected static final int flush = 3;

	static Hashtable mMethods;

	static {
		mMethods = new Hashtable();
		mMethods.put("install", new Integer(install));
		mMethods.put("deinstall", new Integer(deinstall));
		mMethods.put("flush", new Integer(flush));
	}

	protected static final String timestamp = "TIMESTAMP";

	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
		ISessionManager sm = SessionManagerFactory.getSessionManager(ics);
		
		switch (mMethod) {
			case install:
				sm.install(getRequiredString(vIn, "ACL"));
				break;

			case deinstall:
				sm.deinstall();
				break;

			case flush:
				// TIMESTAMP is optional and picks the flush mode: when it is absent, every session
				// is removed; when it is present, it is passed to removeOldData.
				String timeStamp = vIn.getValString(timestamp);

				if(timeStamp==null) {
					sm.removeAllSessions();
				} else {
					// Long.valueOf parses the text as a decimal long, so "1000" becomes 1000.
					// Non-numeric text throws NumberFormatException before removeOldData is
					// called.
					sm.removeOldData(Long.valueOf(timeStamp));
				}				
				break;
			
			default:
				throw new Exception("Invalid tag method!");
		}

		return (null);
	}
	
	protected Hashtable getMethodHash() {
		return mMethods;
	}

}
