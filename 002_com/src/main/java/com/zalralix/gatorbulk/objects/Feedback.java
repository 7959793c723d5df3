/*
 * Maps each input data key to a FeedbackStatus and answers per-key lookups of asset id, status and
 * error text. Unknown keys give null for the strings and 1 for the status, the same value a
 * FeedbackStatus starts with.
 */
package com.zalralix.gatorbulk.objects;

import com.zalralix.gatorbulk.interfaces.IFeedback;

import java.util.HashMap;
import java.util.Iterator;

public class Feedback implements IFeedback {
    private HashMap hm=null;

    public Feedback(int initialCapacity) {
        hm = new HashMap(initialCapacity);
    }
    public Feedback(){
        hm = new HashMap();
    }

  	/**
  	 * Iteration follows HashMap order, not the order in which keys were added.
  	 */
  	public Iterator GetInputDataKeyValList() {
        return hm.keySet().iterator();
    }
    public String GetCseeAssetId(String inputDataKeyVal) {
        FeedbackStatus fs=null;
        fs=(FeedbackStatus) hm.get(inputDataKeyVal);
        if (fs !=null)
            return fs.getAssetId();
        else
            return null;
    }
    public int GetStatus(String inputDataKeyVal) {
        FeedbackStatus fs=null;
        fs=(FeedbackStatus) hm.get(inputDataKeyVal);
        if (fs !=null)
            return fs.getStatus();
        else
            return 1;
    }
    public String GetErrorDescription(String inputDataKeyVal) {
        FeedbackStatus fs=null;
        fs=(FeedbackStatus) hm.get(inputDataKeyVal);
        if (fs !=null)
            return fs.getErrorDescription();
        else
            return null;
    }

    // This class specific method
    public void Add(String inputDataKeyVal, FeedbackStatus fs) {
        // Adding a key again replaces its earlier status.
        hm.put(inputDataKeyVal, fs);
	}
}
