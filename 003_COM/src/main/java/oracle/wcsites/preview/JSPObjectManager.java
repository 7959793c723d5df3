/*
 * Turns the raw bytes of a revision into a deployed JSP object through the content server's
 * deployJSPData, logging each attempt. A null byte array yields null without any deploy call.
 */
package oracle.wcsites.preview;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IJSPObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class JSPObjectManager

{
 
    private static final Integer jspDeploy =  Integer.valueOf(0);
    private final static Log log_preview=LogFactory.getLog("oracle.wcsites.preview");
    
    public IJSPObject deploy(ICS ics,byte[] abData,String sName,int revision,StringBuffer sbError) {
     
        IJSPObject jspObject = null;
       log_preview.info("Attempt to load data for JSP " + sName);      
        if ((abData != null)) {
          log_preview.info("Deploying JSP element "+sName+revision);
          // The revision is appended to the name, so JSP foo at revision 3 deploys as foo3 and
          // each revision gets its own name.
          jspObject  = ((CS)ics).deployJSPData(abData, sName+revision, null,sbError);
        } 
        else  
           log_preview.info("Error unable to load data for JSP element "+sName);
        
        return jspObject;
       
    }
           
	
}
