/*
 * Starts a server on the seed database and posts a JSP element plus a live SiteCatalog page that
 * names it as root element. It then requests the page with who=Ann and n=2 and checks the rendered
 * output. The square brackets sit outside cs:ftcs, so the assertion also proves that the
 * surrounding text stays in place.
 */
package COM.AldeNo.JspTags;

import static org.junit.Assert.assertTrue;

import java.util.function.UnaryOperator;

import org.junit.Test;

import COM.AldeNo.Common.CatalogManagerRowsTest;
import COM.AldeNo.Servlet.WebAppServer;

/**
 * A JSP element posted with addrow renders its page through ContentServer on web.xml: the text
 * around <cs:ftcs>, its body evaluated by the XML engine and insite:edit's output, each in its
 * place.
 */
public class JspElementTest {
    @Test
    public void jspElementRendersWithItsTags() throws Exception {
        try (WebAppServer server = WebAppServer.onSeedDatabase(UnaryOperator.identity())) {
            // The p element's REPLACEALL swaps Variables.who for the variable's value, and the two
            // scriptlet expressions print the n and errno variables.
            String answer = CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "ElementCatalog",
                    "elementname", "Test/Jsp", "username", "ContentServer", "password", "AldeNo", "url",
                    new String[] {"Jsp.jsp", "<%@ taglib prefix=\"cs\" uri=\"futuretense_cs/ftcs1_0.tld\" %>"
                            + "<%@ taglib prefix=\"insite\" uri=\"futuretense_cs/insite.tld\" %>[<cs:ftcs>"
                            + "<p REPLACEALL=\"Variables.who\">Hi Variables.who <%= ics.GetVar(\"n\") %> <%= ics.GetVar(\"errno\") %>:"
                            + "<insite:edit assetid=\"1\" assettype=\"Page\" field=\"title\" variable=\"who\"/>.</p>"
                            + "</cs:ftcs>]"});
            assertTrue(answer, answer.contains("<errno>0</errno>"));
            CatalogManagerRowsTest.post(server, "ftcmd", "addrow", "tablename", "SiteCatalog", "pagename", "Test/Jsp",
                    "rootelement", "Test/Jsp", "csstatus", "live", "username", "ContentServer", "password", "AldeNo");
            String page = WebAppServer.body(server.open("/ContentServer?pagename=Test/Jsp&who=Ann&n=2"));
            // Traced: who=Ann gives "Hi Ann", n=2 prints 2, errno prints 0, and insite:edit with
            // variable="who" prints Ann. The REPLACEALL attribute is dropped from the rendered p
            // tag.
            assertTrue(page, page.contains("[<p>Hi Ann 2 0:Ann.</p>]"));
        }
    }
}
