package COM.AldeNo.Util;

import java.io.File;
import java.net.URL;

import org.apache.commons.lang3.StringUtils;

public final class ApplicationRoot {
    private static String root;

    protected ApplicationRoot(String approot) {
        root = approot;
    }

    protected static String getRoot() {
        try {
            if (!StringUtils.isNotEmpty(root)) {
		root = getRootWithServlet();
            }
	} catch (Exception e) {}
        return root;
    }

    private static String getRootWithServlet() {
        String _ret = null;
        URL path = ApplicationRoot.class.getProtectionDomain().getCodeSource().getLocation();
        String spath = path.toString();
        spath = spath.substring(spath.indexOf("file:/")+6);

        // If it's Unix or Linux (any OS but Windows), put the "/" back.
        String osName = System.getProperty("os.name");
        if (osName != null && !osName.toLowerCase().startsWith("win") && 
	    !spath.startsWith("/")) {
            spath = "/"+spath;
        }
        if (spath.indexOf("WEB-INF") >= 0) {
            spath = spath.substring(0,spath.indexOf("WEB-INF"));
        } else if (spath.endsWith(".jar")) {
            // If it's a jar file, then just strip everything after the last slash.
            spath = spath.substring(0,spath.lastIndexOf("/"));
        }
        File f = new File(spath+"WEB-INF/sites/aldeno_cs.dtd");
        if (!f.exists()) {
            System.out.println(" aldeno_cs.dtd is not found here");
        }
        f = null;

        if (spath != null && !spath.endsWith("/")) {
            spath += "/";
        }
        _ret = spath;
        return _ret;
    }
}
