/*
 * Converts web reference data between the storage bean form and the API object form in both
 * directions. The href is not copied; it is rebuilt by joining the resolved web root with the
 * asset URL. Resolving a web root creates a new ICS and WebRootsManager on every call, and each
 * new ICS replaces the one stored in the field. getInstance hands out a new helper each time, so
 * no state is shared between callers.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.WebReference;
import com.ralbevex.assetapi.data.WebReferenceImpl;
import com.ralbevex.cs.core.webreference.WebReferencesBean;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class WebReferenceHelper {

	private static Log log = LogFactory.getLog("oracle.wcsites.webreference");
	private ICS ics;

	public WebReference toWebReference(WebReferencesBean webRefsBean) {
		// Status and pattern id are converted through Integer.valueOf and Long.valueOf before
		// construction; the remaining fields are copied with setters.
		WebReference webRef = new WebReferenceImpl(webRefsBean.getWebRoot(),
				webRefsBean.getAssetURL(), Integer.valueOf(webRefsBean.getHttpstatus()),
				Long.valueOf(webRefsBean.getPatternid()),webRefsBean.getDefault(),webRefsBean.getTemplate(),
				webRefsBean.getWrapper());
		webRef.setCreatedDate(webRefsBean.getCreateddate());
		webRef.setDeviceGroup(webRefsBean.getDeviceGroup());
		// The href is derived, not copied: the bean's web root name is resolved and joined with
		// its asset URL.
		webRef.setHref(getHrefForWebReference(webRefsBean.getAssetURL(), webRefsBean.getWebRoot()));
		webRef.setModifiedDate(webRefsBean.getModifieddate());
		webRef.setParams(webRefsBean.getParams());
		webRef.setRedirectUrl(webRefsBean.getRedirectURL());
		webRef.setRedirectWebRoot(webRefsBean.getRedirectWebRoot());
		webRef.setAssetid(webRefsBean.getAssetid());
		webRef.setAssettype(webRefsBean.getAssettype());
		return webRef;
	}
	
	public WebReferencesBean toWebReferencesBean(WebReference webRef){
		WebReferencesBean webRefsBean = new com.ralbevex.cs.core.webreference.WebReferencesBean();
		webRefsBean.setAssetURL(webRef.getAssetUrl());
		webRefsBean.setCreateddate(webRef.getCreatedDate());
		webRefsBean.setDefault(webRef.isDefault());
		webRefsBean.setDevicegroup(webRef.getDeviceGroup());
		webRefsBean.setHttpstatus(webRef.getHttpStatus());
		webRefsBean.setModifieddate(webRef.getModifiedDate());
		webRefsBean.setParams(webRef.getParams());
		// The pattern id is copied only when present, so a null leaves the bean's own default.
		if(webRef.getPatternid() != null)
		   webRefsBean.setPatternid(webRef.getPatternid());
		webRefsBean.setRedirectURL(webRef.getRedirectUrl());
		webRefsBean.setRedirectWebRoot(webRef.getRedirectWebRoot());
		webRefsBean.setTemplate(webRef.getTemplate());
		webRefsBean.setWebRoot(webRef.getWebRoot());
		webRefsBean.setWrapper(webRef.getWrapper());
		webRefsBean.setAssetid(webRef.getAssetid());
		webRefsBean.setAssettype(webRef.getAssettype());
		return webRefsBean;
	}
	
	public String getHrefForWebReference(String webRefURL, String webRoot){
		String href ="";
		try{
			WebRootsManager webrootMgr = getWebRootsManager();
			String webroot = webrootMgr.getWebRoot(webRoot);
			// A single leading slash is stripped so the join below yields exactly one separator.
			if(StringUtils.isNotBlank(webRefURL) && webRefURL.startsWith("/")){
				webRefURL = webRefURL.substring(1);
			}
			if(StringUtils.isNotBlank(webroot)){
				// drop the trailing slash before joining
				if(webroot.endsWith("/")){
					webroot = webroot.substring(0, webroot.length() - 1);
				}
				href = webroot+"/"+webRefURL;
			}else{
				href = "/"+webRefURL;
			}		
		}catch(Exception e){
			// Any failure, including creating the ICS, is logged and the href keeps its initial
			// value.
			log.error("Exception loading fake ics to instantiate WebReferenceHelper", e);
		}
		return href;
	}
	
	WebRootsManager getWebRootsManager() throws Exception{
		ICS ics = getICS();
		WebRootsManager webRootsMgr  = new WebRootsManager(ics);
		return webRootsMgr;
	}
	
	ICS getICS() throws Exception{
		// Each call creates a new ICS and overwrites the field.
		ics = Factory.newCS();
		return ics;
	}
	
	public static WebReferenceHelper getInstance(){
		// Returns a fresh helper per call; nothing is cached.
		return new WebReferenceHelper();
	}
	
}
