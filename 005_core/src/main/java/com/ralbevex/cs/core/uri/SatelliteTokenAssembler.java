/*
 * The assembler every AssemblerEngine has: it writes a Definition as a "satellite:/?..." token
 * whose query holds the definition's parameters plus its scheme, authority, application and
 * container type, fragment, session encoding and satellite context, and reads such tokens back.
 * Any other URI is foreign to it.
 */
package com.ralbevex.cs.core.uri;

import java.util.Iterator;
import java.util.Map;

public class SatelliteTokenAssembler extends AbstractAssembler {
	/** Short name of the assembler and scheme of its tokens. */
	public static final String SATELLITE_TOKEN = "satellite";
	public static final String SATELLITE_SCHEME = "ss_scheme";
	public static final String AUTHORITY_PARAM = "ss_authority";
	public static final String APP_TYPE_PARAM = "ss_apptype";
	public static final String CONTAINER_TYPE_PARAM = "ss_containertype";
	public static final String FRAGMENT_PARAM = "ss_fragment";
	public static final String SESSION_ENCODE_PARAM = "ss_sessionencode";
	public static final String SATELLITE_CONTEXT_PARAM = "ss_satellitecontext";

	@Override
	protected String getScheme(AssemblyContext def) {
		return SATELLITE_TOKEN;
	}

	@Override
	protected String getAuthority(AssemblyContext def) {
		return null;
	}

	@Override
	protected String getPath(AssemblyContext def) {
		return "/";
	}

	@Override
	protected String getQuery(AssemblyContext def) {
		StringBuilder sb = new StringBuilder();
		for (Iterator it = def.getParameterNames().iterator(); it.hasNext();) {
			String name = (String) it.next();
			String[] values = def.getParameters(name);
			for (int i = 0; values != null && i < values.length; i++) {
				_append(sb, name, values[i]);
			}
		}
		_append(sb, SATELLITE_SCHEME, def.getScheme());
		_append(sb, AUTHORITY_PARAM, def.getAuthority());
		_append(sb, APP_TYPE_PARAM, def.getAppType() == null ? null : def.getAppType().toString());
		_append(sb, CONTAINER_TYPE_PARAM, def.getContainerType() == null ? null : def.getContainerType().toString());
		_append(sb, FRAGMENT_PARAM, def.getFragment());
		_append(sb, SESSION_ENCODE_PARAM, String.valueOf(def.sessionEncode()));
		_append(sb, SATELLITE_CONTEXT_PARAM, def.getSatelliteContext() == null ? null : def.getSatelliteContext().toString());
		return sb.toString();
	}

	private void _append(StringBuilder sb, String name, String value) {
		if (value != null) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(name)).append('=').append(encode(value));
		}
	}

	@Override
	protected String getFragment(AssemblyContext def) {
		return null;
	}

	/** Reads the token's query once and keeps it for the other parsers. */
	private static final class TokenContext extends DisassemblyContext {
		Map<String, String[]> params;

		TokenContext(java.net.URI uri) {
			super(uri);
		}
	}

	@Override
	protected DisassemblyContext getDisassemblyContext(java.net.URI uri) {
		return new TokenContext(uri);
	}

	private String _take(DisassemblyContext ctx, String name) {
		String[] v = ((TokenContext) ctx).params.remove(name);
		return v == null || v.length == 0 ? null : v[0];
	}

	@Override
	protected Map getQuery(DisassemblyContext ctx) {
		if (!SATELLITE_TOKEN.equalsIgnoreCase(ctx.getURI().getScheme())) {
			ctx.setForeign();
			return null;
		}
		Map<String, String[]> params = parseQueryString(ctx.getURI().getRawQuery());
		((TokenContext) ctx).params = params;
		// the later parsers take the special values out of this map before it becomes the
		// definition's parameters
		return params;
	}

	@Override
	protected Definition.AppType getAppType(DisassemblyContext ctx) {
		String v = _take(ctx, APP_TYPE_PARAM);
		return v == null ? null : Definition.AppType.valueOf(v);
	}

	@Override
	protected Definition.SatelliteContext getSatelliteContext(DisassemblyContext ctx) {
		String v = _take(ctx, SATELLITE_CONTEXT_PARAM);
		return v == null ? null : Definition.SatelliteContext.valueOf(v);
	}

	@Override
	protected boolean getSessionEncode(DisassemblyContext ctx) {
		return Boolean.parseBoolean(_take(ctx, SESSION_ENCODE_PARAM));
	}

	@Override
	protected String getScheme(DisassemblyContext ctx) {
		_take(ctx, CONTAINER_TYPE_PARAM);
		return _take(ctx, SATELLITE_SCHEME);
	}

	@Override
	protected String getAuthority(DisassemblyContext ctx) {
		return _take(ctx, AUTHORITY_PARAM);
	}

	@Override
	protected String getFragment(DisassemblyContext ctx) {
		return _take(ctx, FRAGMENT_PARAM);
	}
}
