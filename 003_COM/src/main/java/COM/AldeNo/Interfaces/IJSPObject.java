/*
 * A JSP page deployed from an element: it knows the page it was deployed as, can redeploy itself
 * when its source changed, and runs for a request.
 */
package COM.AldeNo.Interfaces;

public interface IJSPObject {

	/**
	 * @return the URI of the deployed page
	 */
	public String getPage();

	/**
	 * @return the message of the last failure, if any
	 */
	public String getErrorMsg();

	/**
	 * Redeploys the page when its source changed.
	 *
	 * @return false if the page could not be written
	 */
	public boolean reloadIfChanged();

	/**
	 * Runs the page for the request of the ICS.
	 *
	 * @return the result code, negative on failure, with the message appended to sbError
	 */
	public int run(ICS ics, StringBuffer sbError);
}
