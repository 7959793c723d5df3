/*
 * Validates service tickets the way the CAS filters do (CASProvider's validator and validate),
 * against a small CAS server answering the proxyValidate endpoint: a known ticket yields the
 * user's assertion with its attributes, an unknown one is refused.
 */
package com.ralbevex.wem.sso.cas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.ralbevex.wem.sso.SSOAssertion;
import com.ralbevex.wem.sso.SSOException;
import com.ralbevex.wem.sso.cas.conf.CASConfig;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class CASTicketValidationTest {

    @Test
    public void validatesTicketsAgainstTheCasServer() throws Exception {
        // The stub CAS server and the provider are wired only through the internal URL, so nothing
        // outside this method is configured.
        HttpServer cas = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        cas.createContext("/cas/proxyValidate", exchange -> {
            // The answer depends only on the query: any query containing ticket=ST-1 gets the
            // success document, and every other ticket gets the INVALID_TICKET failure.
            String body = exchange.getRequestURI().getQuery().contains("ticket=ST-1")
                    ? "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'><cas:authenticationSuccess>"
                            + "<cas:user>ContentServer</cas:user><cas:attributes><cas:distinguishedName>cn=ContentServer</cas:distinguishedName>"
                            + "<cas:displayName>Administrator</cas:displayName></cas:attributes>"
                            + "</cas:authenticationSuccess></cas:serviceResponse>"
                    : "<cas:serviceResponse xmlns:cas='http://www.yale.edu/tp/cas'>"
                            + "<cas:authenticationFailure code='INVALID_TICKET'>Ticket ST-2 not recognized</cas:authenticationFailure>"
                            + "</cas:serviceResponse>";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Both answers are sent with status 200, so the refusal is carried in the XML alone;
            // the length is the UTF-8 byte count, not the character count.
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        cas.start();
        try {
            CASConfig config = new CASConfig();
            config.setCasInternalURL("http://localhost:" + cas.getAddress().getPort() + "/cas");
            CASProvider provider = new CASProvider();
            provider.setConfig(config);

            // The principal's name comes from cas:user and its display name from the
            // cas:displayName attribute.
            SSOAssertion assertion = provider.validate(provider.getTicketValidator(), "ST-1", "http://sites/cs");
            assertEquals("ContentServer", assertion.getPrincipal().getName());
            assertEquals("Administrator", assertion.getPrincipal().getDisplayName());
            try {
                provider.validate(provider.getTicketValidator(), "ST-2", "http://sites/cs");
                fail("an unknown ticket was accepted");
            } catch (SSOException expected) {
                // The refusal arrives wrapped, with the failure element's text as the cause's
                // message.
                assertEquals("Ticket ST-2 not recognized", expected.getCause().getMessage());
            }
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            cas.stop(0);
        }
    }
}
