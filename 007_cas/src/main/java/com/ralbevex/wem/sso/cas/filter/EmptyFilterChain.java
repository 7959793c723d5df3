/*
 * A FilterChain whose doFilter does nothing, so a filter handed it ends processing there.
 */
package com.ralbevex.wem.sso.cas.filter;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class EmptyFilterChain implements FilterChain{

    public void doFilter(ServletRequest request, ServletResponse response)
            throws IOException, ServletException {
        
    }

}
