/*
 * Holds the shared Commons Logging logger through which ExportSet reports table-creation failures.
 */
package oracle.ralbevex.api.ext.cec;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ExportSetConfig {
	public static final Log log = LogFactory
			.getLog("oracle.wcsites.exportset");
}
