/*
 * Runs deployed JSP pages for the engine. runJSPObject runs a page for the request behind an ICS
 * through that request's JSP manager, holding the page in use meanwhile; runJSP includes the page
 * into the request's response. enableDebug marks the places where the element debugger stops.
 */
package COM.AldeNo.Servlet;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IFTRequest;
import COM.AldeNo.Interfaces.IJSPObject;
import COM.AldeNo.Util.FStringBuffer;
import COM.AldeNo.Util.ftMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class JSPServices {

	/** Result code for a missing page, as FILESYSTEMJSPManager.getError reports it. */
	private static final int BAD_PARAMETER = -3307;

	private static final String DEBUG_BREAK = "<cs:debugbreak/>";

	/** A start tag of a tag library, such as <ics:callelement. */
	private static final Pattern TAG = Pattern.compile("<(?!cs:debugbreak)[A-Za-z][\\w-]*:[A-Za-z]");

	private JSPServices() {
	}

	/**
	 * Includes the deployed page into the response of the request.
	 *
	 * @return 1 on success, a negative code with the message appended to sbError otherwise
	 * @throws Exception if the include fails
	 */
	public static int runJSP(IFTRequest oIFTRequest, IJSPObject iPage, StringBuffer sbError) throws Exception {
		if (iPage == null || iPage.getPage() == null) {
			sbError.append("Bad parameter");
			return BAD_PARAMETER;
		}
		oIFTRequest.include(iPage.getPage());
		return 1;
	}

	/**
	 * Runs the page for the request behind the ICS through the request's JSP manager; a page that
	 * counts its users is held in use while it runs.
	 *
	 * @return 1 on success, a negative code with the message appended to sbError otherwise
	 */
	public static int runJSPObject(ICS ics, IJSPObject iPage, StringBuffer sbError) {
		ftAppLogic app = ((CS) ics).getManager();
		IFTRequest request = app.iRequestObject;
		IJSP jsp = iPage instanceof IJSP ? (IJSP) iPage : null;
		if (jsp != null) {
			jsp.use();
		}
		// The page's root tag (cs:ftcs) takes this ICS, so the element runs with the request's variables.
		request.setAttribute(ftMessage.ARG_ICS, ics);
		try {
			return request.GetJSPManager().runJSP(request, iPage, sbError);
		} finally {
			if (jsp != null) {
				jsp.done();
			}
		}
	}

	/**
	 * @return a copy of the JSP source with a debug break before each tag-library tag
	 */
	public static FStringBuffer enableDebug(FStringBuffer source) {
		Matcher m = TAG.matcher(source.toString());
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			m.appendReplacement(sb, Matcher.quoteReplacement(DEBUG_BREAK + m.group()));
		}
		m.appendTail(sb);
		return new FStringBuffer(sb.toString());
	}
}
