/*
 * URL encoding for the rendering tags: one query parameter as an encoded name=value pair, and a
 * whole URL with the session id added (through the servlet response) when the session must go
 * along and cookies cannot carry it.
 */
package com.zalralix.basic.common;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IServlet;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class Encoder
{
    private Encoder()
    {
    }

    /** The parameter as name=value, both URL encoded in UTF-8. */
    public static String encode(ICS ics, String name, String value)
    {
        return URLEncoder.encode(name, StandardCharsets.UTF_8) + "=" + URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    /** The URL, with the session id encoded into it when addSession is set and a response is at hand. */
    public static String encode(ICS ics, String url, boolean addSession)
    {
        IServlet servlet = ics.getIServlet();
        if (addSession && servlet != null && servlet.getServletResponse() != null)
            return servlet.getServletResponse().encodeURL(url);
        return url;
    }
}
