/*
 * Runs one maintenance action on the temporary blob store, chosen by the tag's "method" argument.
 * startTag maps that name to a code in the inherited mMethod. worker then builds an ITempBlobs
 * through TempBlobsFactory and calls install, deinstall or cleanup on it.
 */
package com.zalralix.gator.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.gator.interfaces.ITempBlobs;
import com.zalralix.gator.interfaces.TempBlobsFactory;

import java.util.Hashtable;

public class TempBlobs extends BaseSeed {
    
    protected final static int install = 1;
    protected final static int deinstall = 2;
    protected final static int cleanup = 3;

   
	/**
	 * Name-to-code table handed to the base class through getMethodHash. Each key pairs with one
	 * of the constants above, and worker has a case for each of them.
	 */
	static Hashtable mMethods = new Hashtable();
	static {
        mMethods.put("install", new Integer(install));
        mMethods.put("deinstall", new Integer(deinstall));
        mMethods.put("cleanup", new Integer(cleanup));
	}

    protected final static String id = "ID";
    
    public int startTag(ICS ics, FTValList vIn) {
        
        String method = vIn.getValString("method");
        
        if ("cleanup".equals(method))
            mMethod = cleanup;
        else if ("install".equals(method))
            mMethod = install;
        else if ("deinstall".equals(method))
            mMethod = deinstall;
        
        
        // Exceptions from worker, including the "Invalid tag method!" thrown by its default
        // branch, are caught here and not rethrown, so startTag returns 0 in every case.
        try {
            worker(ics, vIn, new FTValList());
        } catch (Exception e) {
        }
        
        return 0;
    }

	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
		

		ITempBlobs bs = TempBlobsFactory.make(ics);
        

		switch (mMethod) {
			case install:
                bs.install();
				break;
			case deinstall:
			    bs.deinstall();
				break;
			case cleanup:
			    bs.cleanup();
				break;
			default:
				throw new Exception("Invalid tag method!");
		}
		return null;
	}
	protected Hashtable getMethodHash() {
		return mMethods;
	}
}
