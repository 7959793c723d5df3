/*
 * Worker thread that streams rows from a MirrorEngine to a remote CGI, one packet at a time, until
 * the engine has nothing left or a step fails. For each packet the thread asks the engine to fill
 * it with rows, then to finish it, sends it, and hands the response back to the engine, which
 * decides whether to go on. When no HttpAccess is given it uses a PostConnection with MIME
 * encoding, otherwise a new ContextAwarePost per packet sent through the access. Connection
 * settings, cookies, the CSRF token and failure reporting all live in the shared engine.
 */
package COM.AldeNo.CatalogManager;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.MIMEEncoder;
import COM.AldeNo.Util.PostConnection;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.Post;
import com.ralbevex.cs.core.http.Response;

import java.io.FileNotFoundException;

class MirrorThread extends Thread {
    protected MirrorEngine m_MirrorEngine;
    protected String m_cgi;
    private HttpAccess m_access;
    /**
     * Shared by all instances only to number thread names, for example MirrorThread-0,
     * MirrorThread-1.
     */
    private static volatile int counter = 0;

    /**
     * Constructor accepts CGI and server to communicate to
     * @param eng	mirror engine performing distributed POST
     * @param cgi	cgi to post to
     * @param access 	the HTTP access to execute the post. may be null, in which case a PostConnection will be used.
     */
    public MirrorThread(MirrorEngine eng, String cgi, HttpAccess access) {
        super("MirrorThread-" + Integer.toString(counter++));
        m_MirrorEngine = eng;
        m_cgi = cgi;
        m_access = access;
    }

    /**
     * The thread must get a CS context from Factory.newCS before posting. If that fails, it throws
     * and ends without sending anything.
     */
    public void run() {
        try {
            Factory.newCS();
        } catch (Exception e) {
                throw new IllegalStateException(
                        "Unable to initialize thread in Mirror Engine", e);
        }

        if (null == m_access)
        {
            this._run1();
        }
        else
        {
            this._run2();
        }
        MirrorEngine.log.info("**** MirrorThread End Posting data");
    }

    private void _run1()
    {
        MIMEEncoder encoder;
        PostConnection connect;

        boolean bContinue = true;
        // One connection object is set up once with host, port, CSRF header, CGI parameters, HTTP
        // version, proxy and secure protocol, and is reused for every packet.
        connect = new PostConnection(m_MirrorEngine.m_sServer
                , m_MirrorEngine.m_sHost
                , m_MirrorEngine.m_sPort);
        if (null != m_MirrorEngine.getX_csrf_token())
        {
            FTValList valList = new FTValList();
            valList.setValString("X-CSRF-Token",  m_MirrorEngine.getX_csrf_token());
            connect.setHeaderInformation(valList); //set X-CSRF-Token
        }
        connect.setURLParameters(m_cgi);
        connect.setHTTPVersion(m_MirrorEngine.m_nHTTPVersion);
        if (m_MirrorEngine.m_bUseProxy) {
            connect.setProxyServer(m_MirrorEngine.m_sProxyServer,
                    m_MirrorEngine.m_sProxyPort);
        }

        if (m_MirrorEngine.m_bUseSecureProtocol) {
            connect.setSecureProtocol();
        }

        // A fresh encoder per packet. The loop stops when there are no more rows, the packet
        // cannot be finished, the connection or post fails, or processResult returns false.
        while (bContinue) {
            encoder = new MIMEEncoder();

            /* add as many rows as we can to be posted */
            bContinue = m_MirrorEngine.addRowsToPost(encoder);

            if (bContinue) {
                bContinue = m_MirrorEngine.finishPostPacket(encoder);
                if (bContinue) {
                    // Cookies are read from the engine before each packet, so cookies the engine
                    // has updated in the meantime are sent.
                    connect.setCookies(m_MirrorEngine.m_vlCookies);

                    /* attempt to connect */
                    bContinue = connect.connect();

                    if (!bContinue){
                        // The engine is told of the connect failure; no post is tried for this
                        // packet.
                        m_MirrorEngine.connectFailedInThread();
                    }

                    if (bContinue) {
                    bContinue = connect.postData(encoder);

                    if (bContinue) {
                        /* post was successful, does it have errors? */
                        bContinue = m_MirrorEngine.processResult(connect.getResponse());
                    } else {
                        m_MirrorEngine.postFailedInThread();
                    }
                }
                }
            } /* end iteration thru all records, post */
        } /* end while more packets may exist, iterate */
    }

    private void _run2()
    {
        Post postData;

        boolean bContinue = true;
        while (bContinue) {
            // Each packet gets a new post object, and the CSRF header is set only when the token
            // is a non-empty string.
            postData = new ContextAwarePost();
            postData.setUrl(this.m_cgi);
            if (ftUtil.goodString( m_MirrorEngine.getX_csrf_token() ))
            {
                postData.setHeader("X-CSRF-Token",  m_MirrorEngine.getX_csrf_token());
            }

            /* add as many rows as we can to be posted */
            bContinue = m_MirrorEngine._addRowsToPost(postData);

            if (bContinue) 
            {
                // When the packet cannot be finished, bContinue stays true and the loop goes on to
                // build the next packet.
                if (m_MirrorEngine._finishPostPacket(postData)) 
                {
                    Response res = null;
                    try
                    {
                        res = this.m_access.execute(postData);
                        String response = res.getResponseBodyAsString();
                        /* post was successful, does it have errors? */
                        bContinue = m_MirrorEngine.processResult(response);
                    }
                    catch (Exception ex)
                    {
                        // Any failure ends the loop. A cause of FileNotFoundException is reported
                        // with code -604; anything else is reported as a generic post failure.
                        bContinue = false;
                        if (ex.getCause() instanceof FileNotFoundException)
                        {
                            m_MirrorEngine.postFailedInThread(-604, "File not found ");
                        }
                        else
                        {
                            m_MirrorEngine.postFailedInThread();
                        }
                    }
                    finally
                    {
                        if(null != res)
                        {   
                            // The response is closed even when reading it or processing the result
                            // threw.
                            res.close();
                        }
                    }
                }
            } /* end iteration thru all records, post */
        } /* end while more packets may exist, iterate */

    }

}
