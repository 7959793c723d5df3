/*
 * Logs in at /cssl with form fields that SecurityLogin builds using the public key, so the server
 * needs the matching private key. That key is copied into the temporary config folder that
 * onSeedDatabase put in sites.config, before either login is tried.
 */
package COM.AldeNo.Security.SecureLogin;

import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.Test;

import com.ralbevex.security.common.SecurityLogin;

import COM.AldeNo.Servlet.WebAppServer;

/**
 * The secure login at /cssl through web.xml: the fields posted the way XMLPost posts them (RSA
 * with the seed configuration's public key) log in, a wrong password is refused.
 */
public class SecureLoginFilterTest {
    @Test
    public void logsInWithEncryptedFields() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(json -> json)) {
            Path config = Path.of("src/main/webapp/WEB-INF/config");
            // The target folder comes from sites.config, which is set only while this server is
            // open, so the copy has to happen inside the try block.
            Files.copy(config.resolve("cse.private_key.pem"), Path.of(System.getProperty("sites.config"), "cse.private_key.pem"));
            assertTrue(login(server, "AldeNo").contains("Username/password validated."));
            // A wrong password is detected by the errno of -2 in the XML body that comes back.
            assertTrue(login(server, "wrong").contains("<errno>-2</errno>"));
        }
    }

    private static String login(WebAppServer server, String password) throws Exception {
        StringBuilder form = new StringBuilder();
        // Each map entry becomes one name=value pair, with "&" placed before every pair after the
        // first; the values are appended as they are, with no URL encoding.
        for (Map.Entry<String, Object> e : new SecurityLogin().secureLogin("/cssl", "src/main/webapp/WEB-INF/config/cse.public_key.pem",
                "ContentServer".toCharArray(), password.toCharArray(), false, false).entrySet()) {
            form.append(form.length() > 0 ? "&" : "").append(e.getKey()).append('=').append(e.getValue());
        }
        HttpURLConnection c = server.open("/cssl");
        c.setDoOutput(true);
        // Writing to the output stream turns the request into a POST carrying the form as ASCII
        // bytes.
        c.getOutputStream().write(form.toString().getBytes(StandardCharsets.US_ASCII));
        return WebAppServer.body(c);
    }
}
