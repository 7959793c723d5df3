/*
 * A client of the batch publishing host: it runs a page as a batch session, named by the caller,
 * and answers for each session its status and output.
 */
package com.zalralix.Batch;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.ftStatusCode;

public interface IClient
{
    /**
     * Sets up the client for the batch host (null for the local server) with the default zone
     * and protocol.
     *
     * @param nAttempts how many times a request is posted before the session is given up
     */
    void initClient(String sHost, String sUser, char[] password, int nAttempts);

    /**
     * Sets up the client for the batch host (null for the local server).
     *
     * @param bDump true to print each request and response on standard output
     * @param sZone the web application path on the host, without slashes
     * @param sProtocol http or https
     */
    void initClient(String sHost, String sUser, char[] password, int nAttempts, boolean bDump, String sZone,
            String sProtocol);

    /**
     * Starts a batch session that runs the page with the arguments.
     *
     * @param status receives the status the session starts with; may be null
     * @return false if the session could not be started
     */
    boolean dispatch(String sPagename, String sSessionId, FTValList args, ftStatusCode status);

    /**
     * Looks up a session; its status is then given by getStatusCode.
     *
     * @param output receives the output of the session so far; may be null
     * @param bFlush true to forget the session afterwards
     * @return false if the session is not known
     */
    boolean getStatus(String sSessionId, StringBuffer output, boolean bFlush);

    /**
     * @return the status of the session last looked up or dispatched
     */
    ftStatusCode getStatusCode();
}
