/*
 * Holds the settings of one link as a mutable object whose setters store a value and return the
 * same instance, so calls can be chained. The copy constructor takes the common fields from any
 * LinkInfo. It takes the further legacy fields only when the source is itself a LegacyLinkInfo;
 * otherwise those keep their defaults: session on, template type "Template" and tid "0".
 * LinkFactoryImpl makes such a copy before filling in defaults, leaving the caller's object
 * unchanged.
 */
package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.def.DependencyTypeEnum;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unchecked")
public class LinkInfoImpl implements LegacyLinkInfo<LinkInfoImpl> {

	private AssetId asset;
	private String type;
	private String subtype;
	private String template;
	/**
	 * Never null; it starts empty and only grows, since parameters merges into it.
	 */
	private Map<String, String> parameters = new HashMap<String, String>();
	private String device;
	private String site;
	private String pagename;
	/**
	 * Links carry the session unless addSession(false) is called or a legacy source says
	 * otherwise.
	 */
	private boolean addSession = true;
	private String assembler;
	private DependencyTypeEnum depType;
	private String satellite;
	/**
	 * With this default, LinkFactoryImpl adds no p argument, which it writes only for types
	 * starting with "Variables.".
	 */
	private String ttype = "Template";
	private String tid = "0";
	private String wrapper;
	private String webroot;
	private String rendermode;
	private String fragment;
	private String containerType;
	private String scheme;
	private String authority;

	public LinkInfoImpl() {

	}

	public LinkInfoImpl(LinkInfo linkInfo) {
		if (null != linkInfo.getAssetId())
			asset = new AssetIdImpl(linkInfo.getAssetId().getType(), linkInfo
					.getAssetId().getId());
		template = linkInfo.getTemplate();
		// The source's parameters are copied into this object's own map, so later additions to
		// either map stay separate.
		parameters.putAll(linkInfo.getParameters());
		device = linkInfo.getDevice();
		site = linkInfo.getSite();
		webroot = linkInfo.getWebroot();
		type = linkInfo.getType();
		subtype = linkInfo.getSubtype();

		// Session, assembler, wrapper, render mode and the other fields read below exist only on
		// LegacyLinkInfo; for a plain LinkInfo they keep their initial values.
		if ((linkInfo instanceof LegacyLinkInfo)){
			LegacyLinkInfo legacyAssetLinkInfo = (LegacyLinkInfo) linkInfo;
			addSession = legacyAssetLinkInfo.getSession();
			assembler = legacyAssetLinkInfo.getAssembler();
			depType = legacyAssetLinkInfo.getDep();
			satellite = legacyAssetLinkInfo.getSatelliteContext();
			ttype = legacyAssetLinkInfo.getTType();
			tid = legacyAssetLinkInfo.getTid();
			fragment = legacyAssetLinkInfo.getFragment();
			rendermode = legacyAssetLinkInfo.getRendermode();
			containerType = legacyAssetLinkInfo.getContainerType();
			scheme = legacyAssetLinkInfo.getScheme();
			authority = legacyAssetLinkInfo.getAuthority();
			wrapper = legacyAssetLinkInfo.getWrapper();
		}

	}

	public LinkInfoImpl forAsset(AssetId id) {
		this.asset = id;
		return this;
	}

	public LinkInfoImpl forType(String type) {
		this.type = type;
		return this;
	}

	public LinkInfoImpl forType(String type, String subtype) {
		this.type = type;
		this.subtype = subtype;
		return this;
	}

	public LinkInfoImpl useTemplate(String template) {
		this.template = template;
		return this;
	}

	public LinkInfoImpl useWrapper(String wrapper) {
		this.wrapper = wrapper;
		return this;
	}

	/**
	 * Merges into the existing map: keys given here replace matching ones, others are kept, and
	 * null leaves the map unchanged.
	 */
	public LinkInfoImpl parameters(Map<String, String> parameters) {
		if (null != parameters) {
			this.parameters.putAll(parameters);
		}
		return this;
	}

	public LinkInfoImpl forDevice(String deviceSuffix) {
		this.device = deviceSuffix;
		return this;
	}

	public LinkInfoImpl addSession(boolean addSession) {
		this.addSession = addSession;
		return this;

	}

	public LinkInfoImpl useAssembler(String assembler) {
		this.assembler = assembler;
		return this;
	}

	public LinkInfoImpl logDep(DependencyTypeEnum depType) {
		this.depType = depType;
		return this;
	}

	public LinkInfoImpl forSatelliteContext(String satellite) {
		this.satellite = satellite;
		return this;
	}

	public LinkInfoImpl forSite(String siteName) {
		this.site = siteName;
		return this;
	}

	public LinkInfoImpl forTtype(String type) {
		this.ttype = type;
		return this;
	}

	public LinkInfoImpl forTid(String tid) {
		this.tid = tid;
		return this;
	}

	public LinkInfoImpl useWebroot(String webrootName) {
		this.webroot = webrootName;
		return this;
	}

	public LinkInfoImpl forRendermode(String rendermode) {
		this.rendermode = rendermode;
		return this;
	}

	public LinkInfoImpl forFragment(String fragment) {
		this.fragment = fragment;
		return this;
	}

	public LinkInfoImpl forContainerType(String containerType) {
		this.containerType = containerType;
		return this;
	}

	public LinkInfoImpl forScheme(String scheme) {
		this.scheme = scheme;
		return this;
	}

	public LinkInfoImpl forAuthority(String authority) {
		this.authority = authority;
		return this;
	}

	public AssetId getAssetId() {
		return asset;
	}



	public String getType() {
		return type;
	}

	public String getSubtype() {
		return subtype;
	}

	public String getTemplate() {
		return template;
	}

	public String getWrapper() {
		return wrapper;
	}

	/**
	 * Returns the live map, so changes made through it alter this link.
	 */
	public Map<String, String> getParameters() {
		return parameters;
	}

	public String getDevice() {
		return device;
	}

	public String getAssembler() {
		return assembler;
	}

	public boolean getSession() {
		return addSession;
	}

	public DependencyTypeEnum getDep() {
		return depType;
	}

	public String getSatelliteContext() {
		return satellite;
	}

	public String getSite() {
		return site;
	}

	public String getTType() {
		return ttype;
	}

	public String getTid() {
		return tid;
	}

	public String getWebroot(){
		return this.webroot;
	}

	public String getRendermode() {
		return rendermode;
	}

	public String getFragment() {
		return fragment;
	}

	public String getContainerType() {
		return containerType;
	}

	public String getScheme() {
		return scheme;
	}

	public String getAuthority() {
		return authority;
	}
}
