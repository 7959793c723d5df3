package COM.AldeNo.Util;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class will manage check the available disk space of the system.
 */
public class DiskCheck
{
      // 256 MB by default.
      private static long DefaultWarningSize = 256;

      private Log logger = LogFactory.getLog("oracle.wcsites.file");

      public DiskCheck() {
      }

      public void check(ICS ics) {
          String email = ics.GetProperty("wcsites.diskspacewarningemail");
          long warningSize = -1;
          try {
            // -1 means unlimited.
            warningSize = Long.parseLong(ics.GetProperty("wcsites.diskspacewarningsize"));
          } catch (NumberFormatException e) {
              warningSize = DefaultWarningSize;
          }
          if (warningSize > 0) {
            String shared = ics.GetProperty("wcsites.shared");
            try {
                long diskAvailable = Utilities.availableDisk(shared);
                if (diskAvailable < warningSize) {
                     String msg = "Your Sites installation shared directory " + shared + " only has " + diskAvailable +
                        "MB disk space left and is considered dangerously low on disk space and may affect your usage of Sites functions.";
                     if (Utilities.goodString(email)) {
                         ics.SendMail(email, "WARNING: Sites shared directory is almost full", msg);
                     } else {
                         logger.warn("wcsites.diskspacewarningemail is not configured, we will only log the warning message.");
                     }
                     logger.warn(msg);
                }
            } catch (IOException e) {
                logger.error(e);
            }
          }
      }
}
