/*
 * Carries a REST failure whose message, in every constructor, is escaped by encodeMessage before
 * being handed to Exception. The HTTP status reported is 500, and a separate integer code can be
 * stored and read through setErrorCode and getErrorCode.
 */
package com.ralbevex.rest;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ServiceException extends Exception {

    protected static Log logger = LogFactory.getLog("oracle.wcsites.rest");
    private int error;

    private static final String AMPPOUND = "&#";
    private static final String SEMI = ";";

    public ServiceException(String msg) {
        super(encodeMessage(msg));
    }

    /**
     * Null passes through. A message whose URL-decoded form has none of <>:;%?' is returned with
     * each % replaced by %25; any other goes through EncodeString, so "a<b" becomes "a&#60;b". If
     * UTF-8 were unsupported the message would become empty.
     */
    private static String encodeMessage(String value) {
        if (null == value) {
            return value;
        }
        try {
            // escape % first so that the URL decoding below keeps it literal
            value = value.replaceAll("%", "%25");
            if (!StringUtils.containsAny(
                    URLDecoder.decode(value, "utf-8"), "<>:;%?'")) {
                return value;
            }
            return EncodeString(value);
        } catch (UnsupportedEncodingException e) {
            ServiceException.logger.error(e);
            return "";
        }
    }

    private static String EncodeString(String input) {
		StringBuffer sb = new StringBuffer();
        for (int i = 0; i < input.length(); i++) {
            char x = input.charAt(i);
            // '&','<','>','"','\'' and control characters become numeric entities
            if (x == '<' || x == '>' || x == '&' || x == '"' || x == '\''
                    || x < 32) {
				sb.append(AMPPOUND);
				sb.append(Integer.toString(x));
				sb.append(SEMI);
            } else {
				sb.append(x);
            }

        }
        return sb.toString();
		
    }

    /**
     * t must not be null; a null message from t stays null.
     */
    public ServiceException(Throwable t) {
        super(encodeMessage(t.getMessage()), t);
    }
    
    public ServiceException(String msg, Throwable t) {
        super(encodeMessage(msg), t);
    }

    public int getHTTPErrorCode() {
        // Default code is a 500; subclasses may override it
        return 500;    
      }
  
  public void setErrorCode(int error) {
    this.error = error;
  }

  public int getErrorCode() {
    return error;
  }
}
