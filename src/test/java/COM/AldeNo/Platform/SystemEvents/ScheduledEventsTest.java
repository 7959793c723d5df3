/*
 * Points cs.eventhost at the running server's port and adds two pages. One is a Groovy page that
 * appends "run;" to the file named by its f variable. The other is an XML page that registers two
 * APPLOGICEVENTs when it is requested. Requesting the schedule page must answer errno -200 because
 * of the bad event. The test then polls the file for up to 30 seconds, waits 7 more and expects
 * exactly one run.
 */
package COM.AldeNo.Platform.SystemEvents;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.function.UnaryOperator;

import org.junit.Test;

import COM.AldeNo.Common.CatalogManagerRowsTest;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.WebAppServer;

/**
 * The event engine that the start listener starts, through web.xml on the seed: a request event
 * made with APPLOGICEVENT calls its page once at the second of its time pattern (not on each
 * heartbeat), and an event whose time pattern can't be read is refused.
 */
public class ScheduledEventsTest {
    @Test
    public void requestEventRunsOnceAtItsMark() throws Exception {
        Path runs = Files.createTempFile("runs", ".txt");
        try (WebAppServer server = WebAppServer.onSeedDatabase(UnaryOperator.identity())) {
            // The port comes from the URL of a connection opened on "/", so events call back into
            // this same server.
            KeyValueStoreProvider.getWritableStore().setLocalValue("cs.eventhost",
                    "http://localhost:" + server.open("/").getURL().getPort());
            add(server, "Test/Run.groovy", "new File(ics.GetVar('f')) << 'run;'");
            // Fires about 15 seconds ahead, inside the polling window. For example, at second 50
            // this gives (50+15)%60 = 5, which is second 5 of the next minute.
            int second = (Calendar.getInstance().get(Calendar.SECOND) + 15) % 60;
            // In the attribute, &amp; keeps both pagename and f in PARAMS. The hour 99 in the
            // second event is the pattern expected to be refused, and its errno is echoed in the
            // paragraph.
            add(server, "Test/Schedule.xml", "<FTCS Version=\"1.2\"><APPLOGICEVENT NAME=\"run\" TIMES=\"*:*:" + second
                    + " */*/*/*\" APPLOGIC=\"ContentServer\" PARAMS=\"pagename=Test/Run&amp;f=" + runs + "\"/>"
                    + "<APPLOGICEVENT NAME=\"bad\" TIMES=\"99:*:* */*/*/*\" APPLOGIC=\"ContentServer\"/>"
                    + "<p REPLACEALL=\"Variables.errno\">Variables.errno</p></FTCS>");
            String page = WebAppServer.body(server.open("/ContentServer?pagename=Test/Schedule"));
            assertTrue(page, page.contains("<p>-200</p>"));
            // Checks once a second, up to 30 times, and stops at the first write to the file.
            for (int i = 0; i < 30 && Files.size(runs) == 0; i++) {
                Thread.sleep(1000);
            }
            // The extra wait lets a second firing show up, if one happens, so the exact "run;"
            // check catches a repeat on a heartbeat.
            Thread.sleep(7000);
            assertEquals("run;", Files.readString(runs));
        } finally {
            Files.delete(runs);
        }
    }

    /**
     * Derives the names from the file. For example, "Test/Run.groovy" gives the element and page
     * name "Test/Run" and the upload name "Run.groovy", because substring(5) skips "Test/". It
     * then adds a live page that uses the element as its root.
     */
    private static void add(WebAppServer server, String file, String text) throws Exception {
        String name = file.substring(0, file.indexOf('.'));
        CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "ElementCatalog", "elementname", name,
                "username", "ContentServer", "password", "AldeNo", "url", new String[] {file.substring(5), text});
        CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "SiteCatalog", "pagename", name,
                "rootelement", name, "csstatus", "live", "username", "ContentServer", "password", "AldeNo");
    }
}
