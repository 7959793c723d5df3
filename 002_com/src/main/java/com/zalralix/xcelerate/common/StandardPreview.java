/*
 * Builds a preview URL for an asset once the workflow engine confirms that the "preview" function
 * is legal for it on the given site. The ICS constructor reads the page name, preview host and
 * servlet kind from properties and derives the servlet path. generatePreviewURL then fills an
 * FTValList with these values and the asset's arguments and hands it to
 * URLService.GetDynamicPageURL. The settings live in static fields, so every instance sees the
 * values from the most recent constructor or setPagename call, while the ICS belongs to each
 * instance. The ICS constructor, or setICS plus earlier configuration, must run before
 * generatePreviewURL, which reads the servlet kind.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Cache.Satellite;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IPreviewURLGenerator;
import com.zalralix.xcelerate.interfaces.IResultReason;
import com.zalralix.xcelerate.interfaces.IWorkflowEngine;
import com.zalralix.xcelerate.interfaces.IWorkflowableObject;
import com.zalralix.xcelerate.interfaces.WorkflowAssetFactory;
import com.zalralix.xcelerate.interfaces.WorkflowEngineFactory;
import com.zalralix.xcelerate.publish.URLService;
import com.zalralix.xcelerate.util.XcelProperties;

/**
 * StandardPreview generates and returns a preview URL for an asset,
 * provided the workflow allows the preview function on it.
 * The URL carries pagename, SATELLITE, AssetType, id, pubid, target and
 * urlbase as arguments.
 */
public class StandardPreview  implements IPreviewURLGenerator
{

    //pagename is read from xcelerate.properties
    private static String pagename = null;
    // previewhost is read from xcelerate.properties and holds the host
    private static String previewhost = null;
    // previewservlet gets set from xcelerate.properties and can be either
    // "satellite" or "contentserver"
    private static String previewservlet = null;
    // previewcgipath is the path component of the url for contentserver
    private static String previewcgipath = null;

    private static String username_varname ="&username=";
    private static String password_varname ="&password=";

    // workflow function checked before a preview URL is generated
    private static String function_preview = "preview";

    /** forward slash */
    private static String FORWARD_SLASH="/";
    
    // ics
    transient ICS ics=null;

    /**
     * Construct an empty preview
     */
    public StandardPreview()
    {
    }

    /**
     * Construct a preview from the preview settings in xcelerate.properties
     * 
     * @param ics ICS context
     * @throws AssetException if there is a problem with xcelerate.properties
     */
    public StandardPreview(ICS ics) throws AssetException
    {
        this(ics, null);
    }

    /**
     * Construct a preview from the preview settings in xcelerate.properties
     * 
     * @param ics ICS context
     * @param genericArgs arguments
     * @throws AssetException if there is a problem with xcelerate.properties
     */
    public StandardPreview(ICS ics, FTValList genericArgs) throws AssetException
    {
        this.ics=ics;
        // Only the page name is required; the preview host and servlet kind may be absent from the
        // properties.
        pagename = XcelProperties.getRequiredProperty(ics,"xcelerate.previewurlpagename");
        previewhost=XcelProperties.getProperty(ics,"xcelerate.previewhost");
        previewservlet=XcelProperties.getProperty(ics,"xcelerate.previewservlet");

        // set the previewcgipath depending on whether this is contentserver or satellite
        // for satellite it comes from the satellite object and won't change
        // for contentserver it is the property ft.cgipath with the previewservlet
        // concatenated with it as in this example 
        // xcelerate.previewcgipath=/cs/ContentServer
        
        if (previewservlet.equalsIgnoreCase("satellite")) {
        	// The path is taken from the first Satellite that getAll returns.
        	Satellite anySatellite = (Satellite)Satellite.getAll(ics).iterator().next();
        	String fullURL=anySatellite.satelliteServerUrl();
        	fullURL=fullURL.substring(fullURL.indexOf(FORWARD_SLASH)+2);
        	previewcgipath = fullURL.substring(fullURL.indexOf(FORWARD_SLASH)+1);
        	previewcgipath = FORWARD_SLASH+previewcgipath;
        }
        // For contentserver, the path is ft.cgipath followed by the servlet name, so "/cs/" gives
        // "/cs/contentserver"; without ft.cgipath, it is the servlet name alone.
        if (previewservlet.equalsIgnoreCase("contentserver")) {
        	String thisCgi = XcelProperties.getProperty(ics,"ft.cgipath");
        	if (thisCgi != null && thisCgi.length()> 0){
        		previewcgipath = thisCgi + previewservlet;
        	}
        	else {
        		previewcgipath = previewservlet;
        	}

        }
    }

    /**
     * @param target target added to the Preview URL
     * @param assetType asset type 
     * @param assetID asset id
     * @param pubid site id, used for the workflow check and added to the Preview URL
     * @param serverURL The server url
     * @param reasonVar an optional SCS variable name, where the reason from checking the workflow
     * state will be placed.  The reason may be the string "none", and if it is, the code can then
     * decide to not pop up a dialog box to the user, for example.
     * @param additionalArguments Arguments to be added to the Preview URL
     * @return a string URL, or null if preview is not allowed
     */
    @Override
    public String generatePreviewURL(String target, String assetType, String assetID,
                                     String pubid,
                                     String serverURL, String reasonVar,
                                     FTValList additionalArguments) 
	    throws AssetException
    {

        String url = null;
        boolean thisPriv = false;
        // The asset id is parsed as a Long, so a null or non-numeric id throws before the workflow
        // check.
        Long aID = new Long(assetID);
        IWorkflowableObject iObject
            = WorkflowAssetFactory.make(ics, assetType, aID);
        IWorkflowEngine we = WorkflowEngineFactory.make(ics);
        boolean assigned = false;
        IResultReason rval = we.checkLegalFunction(pubid, iObject,
                                                   function_preview, assigned);
        thisPriv = rval.getResult();
        // The reason is stored whether or not preview is allowed, so the caller can tell why no
        // URL came back.
        if(reasonVar != null)
            ics.SetVar(reasonVar, rval.getReason());

        if (thisPriv) {
            // A list supplied by the caller is modified in place and is not copied.
            if(additionalArguments == null)
            {
                additionalArguments = new FTValList();
            }

            String thispagename = additionalArguments.getValString("pagename");
            // A pagename passed in the arguments replaces the shared static page name, which then
            // carries over to later calls.
            if (Utilities.goodString(thispagename)){
            	pagename=thispagename;
            }
            additionalArguments.setValString("pagename",pagename);
            // SATELLITE is set only for the two known servlet kinds; any other value leaves it
            // out.
            if (previewservlet.equalsIgnoreCase("satellite")) {
            	additionalArguments.setValString("SATELLITE","true");
            }
            if (previewservlet.equalsIgnoreCase("contentserver")) {
            	additionalArguments.setValString("SATELLITE","false");                	
            }
            if (assetType!=null) 
            	additionalArguments.setValString("AssetType",assetType);
            if (assetID!=null)
            	additionalArguments.setValString("id",assetID);
            if (pubid!=null) 
            	additionalArguments.setValString("pubid",pubid);
            if (target != null) 
            	additionalArguments.setValString("target",target);
            if (serverURL!=null) {
            	additionalArguments.setValString("urlbase",serverURL+previewcgipath);
            } else if (StandardPreview.previewhost != null) {
            	additionalArguments.setValString("urlbase",previewhost+previewcgipath);
            }
            url = URLService.GetDynamicPageURL(ics, additionalArguments);
        }
        // The result is null whenever the workflow refuses preview.
        return url;
    }
     
    /**
     * Set the ics for the preview
     *  
     * @param ics ICS context
     * @throws AssetException if setting the context fails
     */
    public void setICS(ICS ics) throws AssetException
    {
        this.ics=ics;
    }
    
    /**
     * Set the page name 
     * @param pagename
     */
    public void setPagename(String pagename){
    	// The page name is a static field, so this changes it for every instance.
    	StandardPreview.pagename=pagename;
    }
}
