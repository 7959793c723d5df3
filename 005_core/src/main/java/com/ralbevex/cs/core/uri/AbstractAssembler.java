/*
 * Converts between a Definition and a URI in both directions and leaves the URI-specific parts to
 * subclasses. When assembling, assemble first offers the Definition to an optional
 * DefinitionResolver bean. If that gives no URI, it wraps the Definition in an AssemblyContext,
 * asks the subclass for scheme, authority, path, query and fragment, and joins them into one URI.
 * When disassembling, disassemble wraps the URI in a DisassemblyContext and calls the subclass
 * parsers in a fixed order, returning null as soon as any parser marks the context foreign so that
 * a caller with several assemblers can try the next one. The encode, decode and parseQueryString
 * helpers all share one assembler-wide encoding that is fixed at construction.
 */
package com.ralbevex.cs.core.uri;

import com.ralbevex.cs.core.util.BeanLocator;
import com.ralbevex.cs.core.webreference.DefinitionResolver;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

/**
 * Provides basic functionality for converting a URI to a Definition and back
 * again.
 * </p>
 * Derived assemblers supply the individual URI components (scheme, authority,
 * path, query, fragment) when assembling, and the Definition parts when
 * disassembling.
 * */
@Exported
public abstract class AbstractAssembler implements Assembler
{

    protected static final String PAGENAME = "pagename";
    /**
     * These are the query parameter names, tried lowercase first, whose single value replaces the
     * encoding parseQueryString uses to decode the whole query.
     */
    private static final String CHARSET_lower = "_charset_";
    private static final String CHARSET_upper = "_CHARSET_";
	/**
	 * For assemblers needing to refer to a operating set of properties
	 */
	private Properties properties = null;

    /**
     * Holds either "UTF-8" or null, chosen once in the constructor; encode and decode(String) use
     * it, and decode(String, String) falls back to it when given no encoding.
     */
    private final String encoding;
 
    /**
     * Children should expect to use encode/decode with the encoding string.  If it is null, the method doing the encoding/decoding will use its platform defaults.
     */
    protected AbstractAssembler()
    {
       // UTF-8 support is probed by encoding a throwaway string, whose result is discarded because
       // only the exception matters. If the platform rejects UTF-8, a warning is logged and the
       // field becomes null rather than construction failing.
       String enc = "UTF-8";
       try {
           Util.encode("fake string", enc);
       } catch (UnsupportedEncodingException e)
       {
           getLog().warn("UTF-8 encoding not supported by this platform. Using the platform's default encoding as the URL encoding.");
           enc = null;
       }
       encoding = enc;
    }
    
	/**
	 * Logger shared by all assemblers.
	 */
	private static final Log log = LogFactory.getLog(Assembler.LOG_NAME);

	/**
	 * The static logger is declared after the constructor, but static initialisation completes
	 * before any instance exists, so the constructor can already log through this method.
	 */
	protected final Log getLog()
	{
		return log;
	}

	/**
	 * Assemblers may use properties in creating URI. By default this stores
	 * a copy of these values to be used later in assembly or disassembly.
	 * 
	 * @param props
	 */
	public final void setProperties(Properties props)
	{
		// The entries are copied into a fresh Properties so later changes to the caller's object
		// do not reach this assembler; each call replaces the whole set rather than merging into
		// it.
		Properties p = new Properties();
		p.putAll(props);
		this.properties = p;
	}

	/**
	 * @param name
	 * @param dephault
	 * @return property when found otherwise default or null.
	 */
	protected final String getProperty(String name, String dephault)
	{
		// Reads the copy stored by setProperties, so setProperties must have been called first;
		// for example getProperty(Assembler.PROP_URIBASE_CONTENT_SERVER, null) returns the value
		// under key path.ContentServer, or null.
		return properties.getProperty(name, dephault);
	}

	public URI assemble(Definition def) throws URISyntaxException
	{
		// Portlet containers are refused before any resolver or subclass is consulted, because the
		// portlet container has to build such URIs itself.
		if (def.getContainerType() == Definition.ContainerType.PORTLET)
			throw new IllegalStateException("This Assembler cannot construct a URI for a Portlet container for Definition "+def+".  The portlet container must construct the URI.  Check configuration.");

	        // A configured DefinitionResolver bean that yields a non-null URI bypasses the
	        // subclass entirely; a missing bean, a null bean or a null result all fall through to
	        // normal assembly.
	        try
                {
	            DefinitionResolver resolver = BeanLocator.getBean("DefinitionResolver", DefinitionResolver.class);
	            if (resolver != null)
	            {
	                URI uri = resolver.resolve(def);
	                if (uri != null) 
	                {
	                        return uri;
	                }                
	            }
                }
                catch (NoSuchBeanDefinitionException e) { ; }	// no resolver configured, assemble normally
		// The subclass sees the Definition only through this read-only context. Every component
		// getter below receives the same context instance, so a subclass that overrides
		// getAssemblyContext can carry state from one getter to the next.
		AssemblyContext ac = getAssemblyContext(def);
		String scheme = getScheme(ac);
		String authority = getAuthority(ac);
		String path = getPath(ac);
		String query = getQuery(ac);
		String fragment = getFragment(ac);

		StringBuilder bf = new StringBuilder();
		if (scheme != null) {
			bf.append(scheme).append(':');
		}
		if (authority != null) {
			bf.append("//").append(authority);
		}
		if (path != null) {
			// The path-only URI constructor quotes characters that are illegal in a path, and
			// toASCIIString escapes non-ASCII ones, so "/cs/a b" is appended as "/cs/a%20b".
			bf.append(new URI(null, null, path, null, null).toASCIIString());
		}
		if (query != null) {
			// Unlike path and fragment, the query is appended exactly as returned, so the subclass
			// must already have escaped it, for example with encode; a raw space here makes the
			// final URI constructor throw URISyntaxException.
			bf.append('?').append(query);
		}
		if (fragment != null) {
			// With only a fragment given, the URI constructor produces "#" followed by the quoted
			// fragment, so the subclass does not supply the '#' delimiter itself.
			bf.append(new URI(null, null, null, null, fragment).toASCIIString());
		}

		// Parsing the joined string validates the whole result, and this is where a malformed
		// component surfaces as URISyntaxException.
		URI uri = new URI(bf.toString());
                if(log.isDebugEnabled())
                {
                    log.trace("Constructing new URI using the following components: \nscheme="+scheme+" "+
                              "\nauthority="+authority+" \npath="+path+" \nquery="+query+" \nfragment="+fragment);
                    log.debug("Assembled URI: "+uri.toASCIIString());
                }
		return uri;
	}

	/**
	 * Note: not "getScheme(Definition)" So we presume a Definition.getScheme
	 * exists.
	 * 
	 * @param def
	 * @return
	 */
	protected abstract String getScheme(AssemblyContext def);

	/**
	 * Like the other AssemblyContext getters, this is overloaded with a DisassemblyContext
	 * counterpart; the argument type alone decides which one runs, so a subclass implements both
	 * sets.
	 */
	protected abstract String getAuthority(AssemblyContext def);

	/**
	 * This getter has no disassembly counterpart, because disassemble never asks for a path on its
	 * own.
	 */
	protected abstract String getPath(AssemblyContext def);

	protected abstract String getQuery(AssemblyContext def);

	protected abstract String getFragment(AssemblyContext def);
        
        
        /**
         * Example of using a context.  For example, one may want to use the Definition
         * as well as look up the CSRF token or a variant name. The important aspect
         * of an assembly context is that the definition associated with this class is 
         * readonly.
         * @param def
         * @return
         */
        protected AssemblyContext getAssemblyContext(Definition def)
        {
            // Subclasses override this to return their own AssemblyContext subclass, for example
            // one whose getContextParameter answers lookups; the base version only wraps the
            // Definition.
            return new AssemblyContext(def);
        }
        
        /**
         * A context to use if you want to persist information during the parsing, other than the Definition.
         * @exclude
         */
        @Exported
        static protected class AssemblyContext implements Definition
        {
            
            /**
             * This is the wrapped Definition; every Definition method below delegates to it
             * unchanged, and nothing in the context modifies it.
             */
            private final Definition _definition;
            
            protected AssemblyContext(Definition def)
            {
                _definition = def;
            }

            public String getScheme()
            {
                return _definition.getScheme();
            }

            public String getAuthority()
            {
                return _definition.getAuthority();
            }

            public ContainerType getContainerType()
            {
                return _definition.getContainerType();
            }

            public AppType getAppType()
            {
                return _definition.getAppType();
            }

            public String getParameter(String name)
            {
                return _definition.getParameter(name);
            }

            public String[] getParameters(String name)
            {
                return _definition.getParameters(name);
            }

            public Collection getParameterNames()
            {
                return _definition.getParameterNames();            }

            public String getFragment()
            {
                return _definition.getFragment();
            }

            public Object getAttribute(String name)
            {
                return _definition.getAttribute(name);
            }

            public Collection getAttrbuteNames()
            {
                return _definition.getAttrbuteNames();
            }

            public boolean sessionEncode()
            {
                return _definition.sessionEncode();            }

            public SatelliteContext getSatelliteContext()
            {
                return _definition.getSatelliteContext();            }
            /** for base implementation only
             * @return
             */
            protected final Definition getOriginalDefinition() {return _definition;}
            
            /** Implementation specific to derived class**/
            public Object getContextParameter(Object key)
            {
                // A base context carries no extra state, so every key yields null until a subclass
                // overrides this method.
                return null;
            }
        }

	public Definition disassemble(URI uri, Definition.ContainerType ct) throws URISyntaxException
	{
                Log log = getLog();
                if(log.isDebugEnabled())
                        log.debug("Disassembling URI: "+uri);
		// One context is shared by all the parser calls below, so a subclassed context lets one
		// parser record state for the later ones.
		DisassemblyContext ctx = getDisassemblyContext(uri);
                try
                {
                                 
                    // The parsers run in this fixed order, starting with the query, and the
                    // foreign flag is checked after each call. Once any parser calls setForeign,
                    // null is returned at once and the later parsers never run, which tells
                    // AssemblerEngine to try its next assembler.
                    Map qryParams = getQuery(ctx); if (ctx.isForeign()) return null;
                    Definition.AppType appType = getAppType(ctx); if (ctx.isForeign()) return null;
                    Definition.SatelliteContext satelliteContext = getSatelliteContext(ctx); if (ctx.isForeign()) return null;
                    boolean encode = getSessionEncode(ctx); if (ctx.isForeign()) return null;
                    
                                String scheme = getScheme(ctx); if (ctx.isForeign()) return null;
                                String authority = getAuthority(ctx); if (ctx.isForeign()) return null;
                                String fragment = getFragment(ctx); if (ctx.isForeign()) return null;
           // All the parsed parts, together with the container type supplied by the caller, go
           // into a new Simple, and the query map is attached afterwards.
           Simple result = new Simple(encode,satelliteContext,ct,scheme,
                           authority,appType,fragment);
           result.setQueryStringParameters(qryParams);
        
           return result;
                }
                catch(IllegalArgumentException iae)
                {
                    //if a problem occurred parsing a parameter, signal there was a problem computing this URI under the DisassemblyContext
                    throw new URISyntaxException(uri.toString(), iae.toString());
                }
	}
	
	/**Each of the following parse the URI within the context of the DisassemblyContext
	 * ctx. If any of them is not able to analyze the URI in proper context
	 * (invalid scheme, authority, path), it should use
	 * {@link DisassemblyContext#setForeign()} and return null.
	**/ 

        /**
         * Whether the URI requires session encoding.
         * @param ctx
         * @return
         */
	protected abstract boolean getSessionEncode(DisassemblyContext ctx);
        /**Indicates whether the URI targets the satellite server or the content server.
         * @param ctx
         * @return
         */
        protected abstract Definition.SatelliteContext getSatelliteContext(DisassemblyContext ctx);
 
	protected abstract String getScheme(DisassemblyContext ctx);

	protected abstract String getAuthority(DisassemblyContext  ctx);

	protected abstract String getFragment(DisassemblyContext  ctx);
	
	protected abstract Definition.AppType getAppType(DisassemblyContext  ctx);
	
        /**
         * Creates the context used while disassembling the given URI.
         * @param uri
         * @return
         */
        protected DisassemblyContext getDisassemblyContext(URI uri)
        {
            // Subclasses override this to supply a subclassed DisassemblyContext, in the same way
            // getAssemblyContext is overridden for assembly.
            return new DisassemblyContext(uri);
        }
        
        
        /**
         * A context to use if you want to persist information during the parsing, other than the Definition.
         * @exclude
         */
        @Exported
        static protected class DisassemblyContext
        {
            private final URI _uri;
            
            /**
             * The flag starts false and only setForeign changes it, so once a parser marks the URI
             * foreign it stays foreign for the rest of that disassemble call.
             */
            private boolean _isForeign;
            protected DisassemblyContext(URI uri)
            {
                _uri = uri;
                _isForeign = false;
            }
            
            public final void setForeign() { _isForeign = true;}
            public final boolean isForeign() {return _isForeign;}
            
            /**
             * This is the URI exactly as passed to disassemble; each parser reads it to decide
             * whether it recognizes the URI.
             */
            public final URI getURI() {return _uri;}
            
            /** Implementation specific to derived class**/
            public Object getContextParameter(Object key)
            {
                return null;
            } 
        }
        
	/**
	 * Called first by disassemble; parseQueryString produces a name-to-values map of this shape.
	 */
	protected abstract Map getQuery(DisassemblyContext ctx);

	/**
	 * @param string
	 * @return
	 */
	protected final String encode(String string) {
	    // A null input returns null without touching the encoding; otherwise Util.encode receives
	    // the assembler-wide encoding, which is null if UTF-8 was unavailable at construction.
	    // UnsupportedEncodingException is turned into IllegalStateException, so callers never
	    // handle a checked exception.
	    try
                    {
                        String result;
                        if (string == null) result = null;
                        else result = Util.encode(string,encoding);
                            
                        return result;
                    }
                    catch (UnsupportedEncodingException ex)
                    {
                        String msg = "Unexpected failure encoding string '"+string+"'"+
                        	"using an encoding ("+encoding+").  Exception: "+ex;
                    	throw new IllegalStateException(msg);
                    }
	}

	/**
	 * Decodes the string using the assembler-wide encoding. If that
	 * encoding is null, the platform's default encoding is used. If the URL has
	 * mixed encoding, this method will not work correctly.
	 * @param string
	 * @return
	 */
	protected final String decode(String string) { 
            // Passing null makes the two-argument form fall back to the assembler-wide encoding.
            return decode(string,null);
        }
        
	/**
	 * Decodes the string according to the encoding used to encode the URL decoding. 
	 * If the encoding is null, the assembler-wide encoding is used. 
	 * If the URL has mixed encoding, this method will not work correctly.
	 * For example http://host.example/path?letter=%D7
	 * @param string
         * @param encoding The assumed encoding that the string-to-be-decoded is encoded in.
	 * @return a string
	 * @throws IllegalArgumentException if the string cannot be decoded
	 * @throws IllegalStateException if the encoding is not supported
	 */
	protected final String decode(String string, String encoding) {
            // A null input yields null, and a null encoding argument is replaced by the field,
            // which is read through this.encoding because the parameter shadows it. Bad escapes
            // come back from Util.decode as IllegalArgumentException and are rethrown with the
            // string and encoding in the message; disassemble then converts that into
            // URISyntaxException.
            String result;
            if (string == null) result = null;
            else {
                if (encoding == null) encoding = this.encoding;
                try {
                    result = Util.decode(string,encoding);
                }
                catch (IllegalArgumentException iae)
                {
                    throw new IllegalArgumentException("Failure decoding string '"+string+
                                                       "' using encoding '"+encoding+"'.  ("+iae.getMessage()+")");
                }
                catch (UnsupportedEncodingException ex)
                {
                    throw new IllegalStateException("Unexpected failure decoding string '"+string+
                                                    "'using encoding '"+encoding+"'.  ("+ex+")");
                }
            }
            return result;
	}

        /**
         * Parses a URI query string such that each name and value is split
         * based on <code>=</code> and <code>&amp;</code> and decoded accordingly.
         * </p>
         * Names and values are trimmed of any extra whitespace.
         * </p>
         * If a <code>_charset_</code> (or <code>_CHARSET_</code>) parameter is
         * present, its value is used as the encoding for decoding all names
         * and values.
         * 
         * @param qry the query string.
         * @return a new mapping of parameter names and 1-n values.  Never null,
         * possibly an empty map.  If qry is null or a zero-length string, this
         * method will return an empty map.
         * @throws IllegalArgumentException if a name or value cannot be decoded.
         * @throws IllegalStateException if more than one charset value is given.
         */
        protected final Map<String,String[]> parseQueryString(String qry)
        {
            // Works in two passes: the first splits out the raw name and value substrings and
            // groups them by name, and the second decodes every name and value using the encoding
            // chosen by the charset parameter. Null or empty input returns an empty, mutable map.
            Map<String,String[]> rawPairs = new HashMap();
            if (qry == null) return rawPairs;
            
            int inlen = qry.length();
            if (inlen == 0) return rawPairs;
            
            if(log.isTraceEnabled())
                log.trace("Parsing query string: "+qry);
            
            int startAt = 0, iequal = -1;
            boolean bDone = false;
            // Each pass takes the next '=' after startAt, the name before it, and the value up to
            // the next '&' after it; for example "a=1&b=2&a=3" yields a -> ["1","3"] and b ->
            // ["2"]. An empty value in mid-string is kept, so in "a=&b=2" the name a maps to "".
            while (!bDone && (iequal = qry.indexOf("=",startAt)) != -1)
            {
                int iamper = qry.indexOf("&", iequal);
                
                String n = qry.substring(startAt,iequal);
                n = n.trim();
                
                // When '=' is the last character, as in "x=1&y=", the loop stops and y is not
                // recorded at all.
                if (++iequal >= inlen) break; // handle abrupt ending "...&blah="
                String v;
                if (iamper == -1) v = qry.substring(iequal);
                else v = qry.substring(iequal,iamper);
                
                if (iamper != -1) startAt = iamper + 1;
                else bDone = true;  // last pair reached

                v = v.trim();
                
                // A repeated name grows its array by one, keeping values in query order; no array
                // is ever empty because each one starts with a single element.
                String av[] = (String[])rawPairs.get(n);
                if (av == null)
                {
                    av = new String[1];
                    av[0] = v;
                    rawPairs.put(n,av);
                }
                else
                {
                    String []newVal = new String[av.length+1];
                    System.arraycopy(av,0,newVal,0,av.length);
                    newVal[av.length] = v;
                    rawPairs.put(n,newVal);
                }
            }
            
            /* Now handle the encoding param, if any */
            String []_charset_ = rawPairs.get(CHARSET_lower) == null ?
                                      rawPairs.get(CHARSET_upper) : rawPairs.get(CHARSET_lower); 
            // The lowercase spelling wins when both are present. Its value decodes every name and
            // value, including the charset parameter itself, and a null encoding here falls back
            // to the assembler-wide encoding.
            String encoding;
            if (_charset_ == null) encoding = null;
            else switch(_charset_.length)
            {
                case 0:
                    throw new IllegalStateException("Somehow an empty _charst_ param made it into our map. Impossible...");
                case 1:
                    encoding = _charset_[0];
                    break;
                // Two values, as in _charset_=UTF-8&_charset_=UTF-8, are rejected even when they
                // are identical.
                default:
                    throw new IllegalStateException("Too many values of _charset_ found in the URL");
            }
            
            // Decoded pairs go into a new map while the value arrays are decoded in place and
            // reused. If two raw names decode to the same key, put keeps only the one processed
            // last in HashMap order.
            Map<String,String[]> res = new HashMap(rawPairs.size());
            for (String rawKey : rawPairs.keySet())
            {
                String key = decode(rawKey,encoding);
                String []val = rawPairs.get(rawKey);
                for (int i = 0; i < val.length; i++)
                {
                    String rawVal = val[i];
                    val[i] = decode(rawVal,encoding);
                    
                    if(log.isTraceEnabled())
                    {
                        StringBuilder bf = new StringBuilder("Parsing query string.  Found raw pair [name]=[value]: ");
                        bf.append('[').append(rawKey).append(']').append('=').append('[').append(rawVal).append(']');
                        bf.append(" decoded to: ");
                        bf.append('[').append(decode(key)).append(']').append('=').append('[').append(decode(val[i])).append(']');
                        log.trace(bf);
                    } 
                }
                res.put(key,val);
            }
            return res;
        }
}
