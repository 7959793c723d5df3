/*
 * Carries a messenger's progress, last action text and status as one object. XStream converts it
 * to and from XML, with the alias LastActionEntry as the element name.
 */
package com.ralbevex.realtime.messaging;

import com.thoughtworks.xstream.XStream;

import oracle.ralbevex.util.XStreamUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * an object holding a progress string
 *
 */
public class LastActionEntry {
	private String lastAction;
	
	/**
	 * Kept as text; it stays "0" until setProgress is called.
	 */
	private String progress = "0";
	
	private char status;
	
	public char getStatus() {
		return status;
	}

	public void setStatus(char status) {
		this.status = status;
	}

	public String getLastAction() {
		return lastAction;
	}

	public void setLastAction(String lastAction) {
		this.lastAction = lastAction;
	}

	public String getProgress() {
		return this.progress;
	}

	public void setProgress(String progress) {
		this.progress = progress;
	}

	private final static Log log = LogFactory.getLog("oracle.wcsites.xcelerate.messaging");
	private static XStream  xstream = XStreamUtil.newRealtimeMessagingXStream();
    static {
        xstream.alias("LastActionEntry", LastActionEntry.class);
        
    }    
    
    public static String serialize(LastActionEntry entry){        
        String ser = xstream.toXML(entry);        
        return ser;
    }
    
    public static LastActionEntry deserialize(String ser){        
    	// The cast fails with ClassCastException if the XML describes another type.
    	LastActionEntry entry = (LastActionEntry) xstream.fromXML(ser);        
        return entry;
    }
    
}
