/*
 * Keeps a static map from session id to live HttpSession, adding each session when the container
 * creates it and removing it when it is destroyed, so SecureLoginFilter can find a session from a
 * cookie value.
 */
package COM.AldeNo.Security.SecureLogin;

import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecureLoginSessionListener implements HttpSessionListener {
    private static final Log log = LogFactory.getLog("oracle.wcsites.security");
    /**
     * Static so that every listener instance and the filter share one map; the concurrent map
     * handles callbacks arriving on different request threads.
     */
    private static ConcurrentHashMap<String, HttpSession> activeSessions = new ConcurrentHashMap<String, HttpSession>();

    public static HttpSession getSession(String id) {
        return activeSessions.get(id);
    }

    public void sessionCreated(HttpSessionEvent event) {
        log.trace("sessionCreated(id=" + event.getSession().getId() + ")");
        activeSessions.put(event.getSession().getId(), event.getSession());
    }

    public void sessionDestroyed(HttpSessionEvent event) {
        log.trace("sessionDestroyed(id=" + event.getSession().getId() + ")");
        activeSessions.remove(event.getSession().getId());
    }
}
