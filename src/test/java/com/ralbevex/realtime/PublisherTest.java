package com.ralbevex.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URLEncoder;
import java.util.Arrays;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Servlet.WebAppServer;

import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.commands.PublishClientDispatcher;
import com.zalralix.xcelerate.interfaces.ISession;
import com.zalralix.xcelerate.publish.PubSessionManager;

/**
 * The start of a real-time publish, the page OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/Publish
 * of the seed, run by the web application: a publish to the seed's target whose destination does
 * not answer ends as failed, with its reason in the session's messages; an unknown target starts
 * nothing; an approved template published to the server itself as destination (its rows mirrored
 * to its CatalogManager, imported by its remote call element, the progress read from its bus) ends
 * as done (an approval of a missing asset is refused and does not spoil it), and so does a publish
 * after it with nothing approved, and one that the publish client (PublishClientDispatcher) hands
 * to the page for a pending session, whose answer the client retrieves; the client's publish to an
 * unknown target fails its session, and the client's status tells Failed. A flex attribute made by
 * REST, a parent (the seed's Doc_P Manuals) given a value of it and documents in that parent
 * arrive, each saved there from what arrived: a document reads its own value, one without its own
 * the parent's.
 */
public class PublisherTest {
    private static final String PUBLISH = "/ContentServer?pagename=OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/Publish";

    @Test
    public void publishFailsToADestinationThatDoesNotAnswerAndIsDoneToOneThatDoes() throws Exception {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        try (WebAppServer server = WebAppServer.onSeedDatabase(c -> c)) {
            post(server, "/CatalogManager", "ftcmd=updaterow&tablename=PubTarget&id=2&dest="
                    + URLEncoder.encode("http://localhost:" + closed + "/cs/", "UTF-8"));
            assertEquals("<error>java.lang.IllegalArgumentException: No publishing target 99</error>",
                    post(server, PUBLISH + "&pubtgt=99", ""));
            String answer = post(server, PUBLISH + "&pubtgt=2", "");
            assertTrue(answer, answer.matches("<pubsession id=\"\\d+\" status=\"F\"/>"));
            String id = answer.replaceAll("\\D+", " ").trim();
            String messages = Arrays.toString(new PubSessionManager(Factory.newCS()).getMessages(id));
            assertTrue(messages, messages.contains("Publish failed"));

            post(server, "/CatalogManager", "ftcmd=updaterow&tablename=PubTarget&id=2&dest="
                    + URLEncoder.encode("http://localhost:" + server.open("").getURL().getPort() + "/cs/", "UTF-8"));
            answer = post(server, "/ContentServer?pagename=OpenMarket/Xcelerate/Actions/BulkApproval", "doApprovalProcessing=true"
                    + "&ApprovalTargetList=2&apprIds=1797423019747,12345&apprATypes=Template,Template"
                    + "&authusername=ContentServer&authpassword=AldeNo");
            assertTrue(answer, answer.contains("<approval_error>Template:12345 no such asset"));
            answer = post(server, PUBLISH + "&pubtgt=2", "");
            assertTrue(answer, answer.matches("<pubsession id=\"\\d+\" status=\"D\"/>"));
            // again, with nothing approved: the tags of the published asset are looked up
            assertTrue(post(server, PUBLISH + "&pubtgt=2", "").endsWith("status=\"D\"/>"));

            // the first commit's start: the publish client runs the page for a pending session
            ICS ics = Util.newICS(Util.getContext("ContentServer", "AldeNo", null));
            PubSessionManager sessions = new PubSessionManager(ics);
            FTValList args = new FTValList();
            args.setValString("PAGENAME", "OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/Publish");
            args.setValString("PUBSESSIONID", sessions.createPendingSession("Publish", "ContentServer", "2"));
            args.setValString("TARGETID", "2");
            PublishClientDispatcher.Publish(ics, args);
            assertEquals("R", args.getValString("STATUS"));
            for (int i = 0; i < 300 && sessions.getSessionStatus(args.getValString("ID")) == ISession.STATUS_RUNNING; i++) {
                Thread.sleep(100);
            }
            assertEquals(ISession.STATUS_DONE, sessions.getSessionStatus(args.getValString("ID")));
            FTValList status = new FTValList();
            status.setValString("ID", args.getValString("ID"));
            status.setValString("OUTPUT", "out");
            PublishClientDispatcher.Retrieve(ics, status);
            assertTrue(ics.GetVar("out"), ics.GetVar("out").matches("<pubsession id=\"\\d+\" status=\"D\"/>\\s*"));
            // to an unknown target the session fails, and the client's status tells so
            args.setValString("PUBSESSIONID", sessions.createPendingSession("Publish", "ContentServer", "99"));
            args.setValString("TARGETID", "99");
            PublishClientDispatcher.Publish(ics, args);
            status.setValString("ID", args.getValString("ID"));
            for (int i = 0; i < 300 && sessions.getSessionStatus(args.getValString("ID")) == ISession.STATUS_RUNNING; i++) {
                Thread.sleep(100);
            }
            PublishClientDispatcher.Status(ics, status);
            assertEquals("Failed", ics.GetVar("out"));
        }
    }

    @Test
    public void aFlexAttributeAParentAndDocumentsUsingItArriveWithTheirValues() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(c -> c)) {
            post(server, "/CatalogManager", "ftcmd=updaterow&tablename=PubTarget&id=2&dest="
                    + URLEncoder.encode("http://localhost:" + server.open("").getURL().getPort() + "/cs/", "UTF-8"));
            String attribute = json(server, "Doc_A/assets", "{\"name\":\"pages\",\"attribute\":[{\"name\":\"type\",\"data\":"
                    + "{\"stringValue\":\"int\"}},{\"name\":\"valuestyle\",\"data\":{\"stringValue\":\"S\"}}]}");
            String pages = "\"attribute\":[{\"name\":\"pages\",\"data\":{\"integerValue\":";
            json(server, "Doc_P/assets/1797456683755", "{\"name\":\"Manuals\",\"subtype\":\"Shelf\"," + pages + "300}}]}");
            String in = "\"parent\":[{\"parentDefName\":\"Shelf\",\"asset\":[\"Doc_P:1797456683755\"]}]";
            String handbook = json(server, "Doc_C/assets", "{\"name\":\"Handbook\",\"subtype\":\"Record\"," + pages + "42}}]," + in + "}");
            String leaflet = json(server, "Doc_C/assets", "{\"name\":\"Leaflet\",\"subtype\":\"Document\",\"attribute\":[{\"name\":"
                    + "\"file\",\"data\":{\"blobValue\":{\"filename\":\"leaflet.html\",\"filedata\":\"aGVsbG8K\"}}}]," + in + "}");
            assertEquals("<approval_error></approval_error><page_done>ContentServer</page_done>", post(server,
                    "/ContentServer?pagename=OpenMarket/Xcelerate/Actions/BulkApproval", "doApprovalProcessing=true&ApprovalTargetList=2"
                    + "&apprIds=" + attribute + ",1797456683755," + handbook + "," + leaflet + "&apprATypes=Doc_A,Doc_P,Doc_C,Doc_C"
                    + "&authusername=ContentServer&authpassword=AldeNo"));
            String answer = post(server, PUBLISH + "&pubtgt=2", "");
            assertTrue(answer, answer.matches("<pubsession id=\"\\d+\" status=\"D\"/>"));
            String messages = Arrays.toString(new PubSessionManager(Factory.newCS()).getMessages(answer.replaceAll("\\D+", " ").trim()));
            for (String arrived : new String[] {"Doc_A:" + attribute, "Doc_P:1797456683755", "Doc_C:" + handbook, "Doc_C:" + leaflet}) {
                assertTrue(messages, messages.contains(arrived));
            }
            assertTrue(read(server, handbook).contains("<name>pages</name><data><integerValue>42</integerValue>"));
            assertTrue(read(server, leaflet).contains("<name>pages</name><data><integerValue>300</integerValue>"));
            // the file arrives with the document, so its filter sets the MIME type there again
            assertTrue(read(server, leaflet).contains("<name>mimetype</name><data><stringValue>text/html</stringValue>"));
        }
    }

    /** Posts the asset to HelloSite by REST (path: the type and assets, and an id to update); its id. */
    private static String json(WebAppServer server, String path, String asset) throws Exception {
        HttpURLConnection c = server.open("/REST/sites/HelloSite/types/" + path + "?username=ContentServer&password=AldeNo");
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Accept", "application/json");
        c.setDoOutput(true);
        c.getOutputStream().write(asset.getBytes("UTF-8"));
        return WebAppServer.body(c).replaceFirst("(?s).*?\"id\":\"\\w+:(\\d+)\".*", "$1");
    }

    /** The document of HelloSite as REST reads it. */
    private static String read(WebAppServer server, String document) throws Exception {
        return WebAppServer.body(server.open("/REST/sites/HelloSite/types/Doc_C/assets/" + document
                + "?username=ContentServer&password=AldeNo"));
    }

    private static String post(WebAppServer server, String path, String form) throws Exception {
        HttpURLConnection c = server.open(path);
        c.setDoOutput(true);
        c.getOutputStream().write((form + "&username=ContentServer&password=AldeNo").getBytes("UTF-8"));
        return WebAppServer.body(c).trim();
    }
}
