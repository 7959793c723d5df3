/*
 * Supplies the logger and the ICS used by the published-revisions listeners, which run inside
 * publish and revision-tracking callbacks. getICS prefers the ICS held by IPSRegistry when its
 * user is an editor. Otherwise it builds a new ICS and logs it in as the batch user named in the
 * properties.
 */
package oracle.ralbevex.publish;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Servlet.IPSRegistry;

import com.zalralix.xcelerate.util.XcelProperties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 *  Helper class for the published revisions module.
 **/
public class PublishedRevisionsHelper {

    /**
     * Logger shared by every class of the published-revisions module.
     */
    public static final Log prLog = LogFactory.getLog("oracle.wcsites.publishedrevisions");
    public ICS getICS(){
        // use the session ICS if its user is an editor, otherwise log in as the batch user
        ICS ics = null;
        try {
            IPS ips = IPSRegistry.getInstance().get();
            ics = ips != null ? ips.GetICSObject() : null;
            if(ics != null) {
                prLog.info("ICS object from Session UserName: "+ics.GetSSVar("username"));
                // The registry's ICS is kept only when its user belongs to xceleditor; otherwise
                // it is dropped and the batch login below is used.
                if(!ics.UserIsMember("xceleditor")){
                    ics = null;
                }
            }
            if(ics == null){
                ics = Factory.newCS();
                String user = XcelProperties.getProperty(ics, "xcelerate.batchuser");
                String pass = XcelProperties.getProperty(ics, "xcelerate.batchpass");
                FTValList list = new FTValList();
                list.put("ftcmd", "login");
                list.put("username", user);
                list.put("password", pass);
                // If the login fails, the exception is logged by the catch below and the new ICS,
                // not logged in, is still returned. If Factory.newCS itself throws, null is
                // returned.
                if (!ics.CatalogManager(list)) {
                    throw new IllegalArgumentException("Could not log in with batchuser credentials.");
                }
            }
        } catch (Exception e) {
            prLog.error("Exception while creating ICS object for published revisions callback :"+e.getMessage());
        }
        return ics;
    }

}
