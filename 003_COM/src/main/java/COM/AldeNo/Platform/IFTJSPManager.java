/*
 * Deploys elements as JSP pages and runs them for requests.
 */
package COM.AldeNo.Platform;

import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IJSPObject;
import COM.AldeNo.Util.IntStatus;

public interface IFTJSPManager {

	/**
	 * Runs a deployed page for the request.
	 *
	 * @return the result code, negative on failure, with the message appended to sbError
	 */
	public int runJSP(IFTRequest oIFTRequest, IJSPObject iPage, StringBuffer sbError);

	/**
	 * Deploys the JSP source file into the zone.
	 */
	public IJSPObject deployJSPFile(String sPath, String sZone, IntStatus is);

	/**
	 * Deploys the JSP source, given as data or by its file, into the zone.
	 */
	public IJSPObject deployJSPData(byte[] abData, String sInputFilePath, String sZone, IntStatus is);

	/**
	 * @return the message for a negative result code
	 */
	public String getError(int rc);

	/**
	 * @return true if deployed pages are checked against their source files
	 */
	public boolean fileCheck();
}
