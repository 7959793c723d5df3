/*
 * The batch publishing client. A client made for an ICS with no batch host runs each session's
 * page in the local server on a thread of its own, with an ICS logged in as xcelerate.batchuser.
 * A client for a batch host posts the page request to protocol://host/zone/ContentServer on a
 * thread of its own, passing the user's credentials as the username and password fields and an
 * X-CSRF-Token argument as a request header, and tries up to nAttempts times. Sessions are kept in this server by id with
 * their status (result "Running.", "Done." or "Failed.", the error number and reason of a failed
 * post) and the output of their page, until getStatus flushes them.
 */
package com.zalralix.Batch;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Util.FormPoster;
import COM.AldeNo.Util.ftStatusCode;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Client implements IClient
{
    private static final String CSRF_HEADER = "X-CSRF-Token";

    /** The sessions dispatched in this server, by session id. */
    private static final Map<String, Session> sessions = new ConcurrentHashMap<String, Session>();

    private final ICS ics;
    private String host;
    private String user;
    private char[] password;
    private int attempts = 1;
    private boolean dump;
    private String zone = "cs";
    private String protocol = "http";
    private ftStatusCode statusCode = new ftStatusCode();

    /** One batch session: its status and the output of its page. */
    private static class Session
    {
        final ftStatusCode status;
        final StringBuffer output = new StringBuffer();

        Session(String pagename)
        {
            status = new ftStatusCode(pagename, 0);
            status.setResult("Running.");
        }

        synchronized void finish(int error, String reason, String result)
        {
            status.setError(error);
            status.setReason(reason);
            status.setResult(result);
        }
    }

    protected Client(ICS ics)
    {
        this.ics = ics;
    }

    /**
     * @param ics the ICS of the request, for a client of the local server; null for a client of a
     *            batch host
     */
    public static IClient getClient(ICS ics)
    {
        return new Client(ics);
    }

    public void initClient(String sHost, String sUser, char[] password, int nAttempts)
    {
        initClient(sHost, sUser, password, nAttempts, false, null, null);
    }

    public void initClient(String sHost, String sUser, char[] password, int nAttempts, boolean bDump, String sZone,
            String sProtocol)
    {
        host = sHost;
        user = sUser;
        this.password = password;
        attempts = Math.max(1, nAttempts);
        dump = bDump;
        if (sZone != null && sZone.length() > 0)
            zone = sZone;
        if (sProtocol != null && sProtocol.length() > 0)
            protocol = sProtocol;
    }

    public boolean dispatch(String sPagename, String sSessionId, FTValList args, ftStatusCode status)
    {
        final Session session = new Session(sPagename);
        sessions.put(sSessionId, session);
        statusCode = session.status;
        final FTValList request = args == null ? new FTValList() : args;
        if (host == null || host.length() == 0)
        {
            if (ics == null)
            {
                session.finish(-1, "No batch host and no local server", "Failed.");
            }
            else
            {
                // the page runs on a thread of its own, as the batch user, so that the session
                // goes on after this request as on a batch host
                Context context = Util.getContext(XcelProperties.getProperty(ics, "xcelerate.batchuser"),
                        XcelProperties.getProperty(ics, "xcelerate.batchpass"), null);
                Thread worker = new Thread(() -> read(session, sPagename, request, context), "BatchSession-" + sSessionId);
                worker.setDaemon(true);
                worker.start();
            }
        }
        else
        {
            Thread worker = new Thread(() -> post(session, sPagename, request), "BatchSession-" + sSessionId);
            worker.setDaemon(true);
            worker.start();
        }
        if (status != null)
            status.setFromData(session.status.getString());
        return session.status.getErrorID() >= 0;
    }

    public boolean getStatus(String sSessionId, StringBuffer output, boolean bFlush)
    {
        Session session = bFlush ? sessions.remove(sSessionId) : sessions.get(sSessionId);
        if (session == null)
            return false;
        synchronized (session)
        {
            statusCode = new ftStatusCode();
            statusCode.setFromData(session.status.getString());
            if (output != null)
                output.append(session.output);
        }
        return true;
    }

    public ftStatusCode getStatusCode()
    {
        return statusCode;
    }

    /** Runs the page in this server with an ICS of its own, logged in with the context's user. */
    private static void read(Session session, String pagename, FTValList args, Context context)
    {
        try
        {
            ICS batch = Util.newICS(context);
            String out = batch.ReadPage(pagename, args);
            synchronized (session)
            {
                if (out != null)
                    session.output.append(out);
            }
            session.finish(out == null ? -1 : 0, out == null ? "Page " + pagename + " failed, errno " + batch.GetErrno() : "",
                    out == null ? "Failed." : "Done.");
        }
        catch (DataException e)
        {
            session.finish(-1, e.getMessage(), "Failed.");
        }
    }

    /** Posts the page request to the batch host, up to the number of attempts. */
    private void post(Session session, String pagename, FTValList args)
    {
        FormPoster poster = new FormPoster();
        boolean ok = false;
        for (int attempt = 0; attempt < attempts && !ok; attempt++)
        {
            poster.reset();
            poster.setDump(dump);
            poster.setURL(protocol + "://" + host + "/" + zone + "/ContentServer");
            FTValList headers = new FTValList();
            poster.addTextValue("pagename", pagename);
            for (Enumeration e = args.keys(); e.hasMoreElements();)
            {
                String name = e.nextElement().toString();
                String value = args.getValString(name);
                if (CSRF_HEADER.equals(name))
                    headers.setValString(name, value);
                else
                    poster.addTextValue(name, value);
            }
            poster.setHeaderInformation(headers);
            if (user != null)
            {
                poster.addTextValue("username", user);
                poster.addTextValue("password", password == null ? "" : new String(password));
            }
            ok = poster.post();
        }
        synchronized (session)
        {
            if (ok && poster.cleanResponse() != null)
                session.output.append(poster.cleanResponse());
        }
        session.finish(ok ? 0 : poster.getLastError(), ok ? "" : poster.getLastErrorStr(), ok ? "Done." : "Failed.");
    }
}
