package COM.AldeNo.Common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.publish.SitesTestDatabase;

/**
 * ResolveVariables with URL encoding encodes the values it substitutes, not the text around them:
 * a folder path keeps its slashes.
 */
public class ResolveVariablesTest {
    @Test
    public void onlySubstitutedValuesAreEncoded() throws Exception {
        SitesTestDatabase.use("jdbc:hsqldb:res:/db/cs");
        try {
            ICS ics = Factory.newCS();
            ics.SetVar("type", "My Type/1");
            assertEquals("Shared/assets/My+Type%2F1/a.txt", ics.ResolveVariables("Shared/assets/Variables.type/a.txt", true));
            assertEquals("Shared/assets/My Type/1", ics.ResolveVariables("Shared/assets/Variables.type", false));
        } finally {
            SitesTestDatabase.clear();
        }
    }
}
