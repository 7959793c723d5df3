package com.ralbevex.realtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.Collections;

import org.junit.Test;

import COM.AldeNo.Servlet.WebAppServer;

import com.ralbevex.cs.core.realtime.messaging.Message;
import com.ralbevex.cs.core.realtime.messaging.MessageType;
import com.ralbevex.realtime.messaging.MessageImpl;

import oracle.ralbevex.util.XStreamUtil;

/**
 * The destination's side of real-time publishing, the page
 * OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/RemoteCall of the seed as the transporter calls
 * it: the importer names the jobs a publishing session waits for, and a message sent to the
 * destination's bus is received from it by its recipient and channel; the page
 * .../AdvPub/PageRegen, as ParallelRegeneratorEh calls it, answers with the page it renders again.
 */
public class RemoteCallTest {
    private static final String REMOTE = "/ContentServer?pagename=OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/RemoteCall";

    @Test
    public void importerJobsAndMessageBus() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(c -> c)) {
            assertEquals("Unpacker;CacheFlusher", post(server, "remoteMethod=Importer&LISTJOBS=true"));
            Message msg = new MessageImpl();
            msg.setType(MessageType.PROGRESSRPLY);
            msg.setSender("Unpacker");
            msg.setRecipient("__JobMonitor__");
            msg.setChannelId("7");
            msg.setTTLMillis(60000);
            msg.setPayload("progress of 7");
            String xml = XStreamUtil.newRealtimeMessagingXStream().toXML(Collections.singletonList(msg));
            assertEquals("true", post(server, "remoteMethod=PubMessageBus.send&MESSAGES=" + URLEncoder.encode(xml, "UTF-8")));
            String other = post(server, "remoteMethod=PubMessageBus.receive&FILTER="
                    + URLEncoder.encode("RECIPIENTS=__JobMonitor__&JOBID=8", "UTF-8"));
            assertTrue(other, !other.contains("progress of 7"));
            String received = post(server, "remoteMethod=PubMessageBus.receive&FILTER="
                    + URLEncoder.encode("RECIPIENTS=__JobMonitor__&JOBID=7", "UTF-8"));
            assertTrue(received, received.contains("progress of 7"));
            assertEquals("Hello from the Layout template!", WebAppServer.body(server.open("/ContentServer?pagename="
                    + "OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/PageRegen&toregen=pagename%3DHelloSite%2FLayout%26ft_ss%3Dtrue")));
        }
    }

    private static String post(WebAppServer server, String form) throws Exception {
        HttpURLConnection c = server.open(REMOTE);
        c.setDoOutput(true);
        c.getOutputStream().write((form + "&username=ContentServer&password=AldeNo").getBytes("UTF-8"));
        return WebAppServer.body(c).trim();
    }
}
