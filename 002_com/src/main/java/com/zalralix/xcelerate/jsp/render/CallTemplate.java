/*
 * Implements the render:calltemplate JSP tag. The attribute-level doStartTag pulls cid, c and d
 * out of the dynamic attributes, and the ICS-aware doStartTag fills in tid, site and d from ICS
 * variables. doEndTag then validates, builds a Pagelet and renders it. buildPagelet chooses a path
 * by asset type: CSElement assets run their root element, SiteEntry assets run their page name,
 * and any other type runs the named template in the requested style through the nested
 * RenderingMethod enum. TemplatePath registration around rendering stops circular calls, and
 * cleanUp resets the tag state afterwards so a pooled instance starts empty.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Mobility.DeviceHelper;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.insite.exceptions.RenderingException;
import com.ralbevex.insite.ui.Renderable;
import com.ralbevex.satellite.Satellite;
import com.zalralix.framework.jsp.BaseArgs;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.common.TemplatePath;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This class is used to invoke templates that format an asset into a page.  It
 * supports three styles for rendering templates within pages:
 * 
 * <ul>
 * <li>pagelet - open a pagelet pagename and render the template inline
 * <li>embedded - call InsertPage to render the template inline
 * <li>element - render the template using CallElement as a sandbox
 * </ul>
 */
@SuppressWarnings("unchecked")
public class CallTemplate extends BaseArgs
{
  private static final long serialVersionUID = 5439264198927256102L;
  /**
   * These member variables are set from the tag attributes. tid, site and d
   * fall back to ICS scope in the event the attribute is not explicitly set.
   */
  private String cid = null;          // asset id
  private String c = null;            // asset type
  private String d = null;            // device
  private String packedargs = null;
  private String tid = null;
  private String context = null;      // template context
  private String site = null;         // site id
  private String ttype = null;        // template type
  private String tname = null;        // template name
  private String style = null;        // template rendering style
  /**
   * Only the string "false", in any case, turns off the device-specific element or page lookup in
   * Pagelet. Null or any other value leaves the lookup on.
   */
  private String resolvetemplatefordevice = "true"; //whether to override the default template
  /**
   * The value "absolute" makes the element name the bare template name without the "c/" prefix.
   * Any other value keeps the prefix.
   */
  private String elementpath = null;

  /**
   * These are internals computed once and also saved for efficiency
   */
  private FTValList inputArgs = null;

  /**
   * These are compared against c, and against ttype in doStartTag, to pick the rendering path.
   * They are also passed to Asset.List as the asset type to look up.
   */
  protected static final String CSElement = "CSElement";
  protected static final String Template = "Template";
  protected static final String SiteEntry = "SiteEntry";
  
  /**
   * Logger
   */
  private static final Log log = 
      LogFactory.getLog("oracle.wcsites.xcelerate.template");
  
  /**
   * Global flag for whether error messages should be propagated.
   */
  protected static boolean enableErrorPropagation = false;
  /**
   * Read once when the class loads. Any value other than exactly "true" leaves propagation off, so
   * RenderingExceptions are only logged.
   */
  static
  {
      enableErrorPropagation = "true".equals(System.getProperty("enableErrorPropagation"));
  }

  /**
   * These symbols are the keys RenderingMethod.fromString uses to map the style attribute to a
   * rendering strategy.
   */
  public static final String STYLE_PAGELET = "pagelet";
  public static final String STYLE_EMBEDDED = "embedded";
  public static final String STYLE_ELEMENT = "element";
  
  /**
   * Pulls cid, c and d out of the dynamic attributes.
   * 
   * @see com.zalralix.framework.jsp.BaseArgs#doStartTag()
   */
  public int doStartTag() throws JspException
  {
    int iReturn = super.doStartTag();
    // Grab some of the values from the tag parameters.
    Map attrs = (Map)this.getAttributes();
    
    // With no dynamic attributes, only the explicit setters can supply cid, c and d.
    if ( attrs != null )
    {
      
        // set the asset id and remove it from the attribute list
        if ( cid == null || cid.length() == 0 )
        {
            // Removing the key keeps it out of the map that getTagArguments later copies into
            // inputArgs. When cid was already set explicitly, the dynamic entry is left in the
            // map.
            String sAssetId = (String)attrs.remove("cid");
            if ( sAssetId != null )
            {
                setCid(sAssetId);
            }
        }

        // set the asset type and remove it from the attribute list
        if ( c == null || c.length() == 0 )
        {
          String sAssetType = (String)attrs.remove("c");
          if ( sAssetType != null )
          {
              setC(sAssetType);
          }
        }

        // set the device and remove it from the attribute list
        if ( d == null || d.length() == 0 )
        {
          String sVariant = (String)attrs.remove("d");
          if ( sVariant != null )
          {
              setD(sVariant);
          }
        }      
    }   
    
    return iReturn;
  }
  
  /**
   * This is called by the base class doStartTag method. Fills in tid, site
   * and d from ICS scope when they are not set on the tag.
   */
  protected int doStartTag(ICS ics, boolean bDebug) throws Exception
  {
    int iReturn = super.doStartTag(ics, bDebug);
    if ( tid == null || tid.length() == 0 )
    {
      // A ttype of "CSElement" reads the ICS variable eid, and any other ttype reads tid. For
      // example, ttype "CSElement" with eid "123" gives tid "123".
      tid = "CSElement".equals(ttype) ? ics.GetVar("eid") : ics.GetVar("tid");
    }

    if ( site == null || site.length() == 0 )
    {
      site = ics.GetVar("site");
    }    

    // Only a null d is filled from ICS scope. An empty d is kept, whereas tid and site are also
    // replaced when they are empty.
    if ( ics.GetVar("d") != null && d == null ) // fall back to the d variable from ICS scope
    {
      setD(ics.GetVar("d"));
    }
 
    return iReturn;
  }

  /**
   * This is called by the base class doEndTag method.  It is called when
   * the tag is closed or the tag is empty.
   */
  protected int doEndTag(ICS ics, boolean bDebug) throws Exception
  {
    boolean isValid = true;
    try
    {
      isValid = validate();
    }
    catch (RenderingException renderingException)
    {
      // With propagation on, the failure is wrapped in a JspException and reaches the page.
      // Otherwise it is only logged.
      if (enableErrorPropagation) {
          throw new JspException(renderingException);
      }
      else {
          log.error(renderingException);
      }
    }

    // A false result from validate means cid or c is blank, so the tag ends without rendering
    // anything.
    if (!isValid) {
        return super.doEndTag(ics, bDebug);
    }

    // buildPagelet already calls getTagArguments, so the attribute map has been copied into
    // inputArgs before argumentnames is set below.
    Pagelet pagelet = buildPagelet(ics);

    // Save the list of argument names so that it can be wiped out prior
    // to rendering the template
    Object oArgs = this.getAttributes();
    if (oArgs != null) 
    {
        Map mArgs = (Map)oArgs;
        // For example, attributes a=1 and b=2 give "a,b", in the map's key order.
        // RenderingMethod.ELEMENT reads this list back around its scope save.
        String sArgList = StringUtils.join(mArgs.keySet(), ",");
        ics.SetVar("argumentnames", sArgList);
    }
    
    // Not renderable means a required input is empty, or the CSElement or SiteEntry lookup found
    // nothing. The reason is logged and the state is reset.
    if ( !pagelet.isRenderable() )
    {
      logMessage(ics);
      cleanUp();
      
      return super.doEndTag(ics, bDebug);
    }
    
    // Register each rendering action with the TemplatePath manager
    // to detect circular references that could create infinite 
    // recursion loops.
    if ( TemplatePath.makeAdd(ics, tname, cid, inputArgs) )
    {
      // A true result from TemplatePath.makeAdd is treated as a circular reference, and rendering
      // is skipped. This branch does no removeLast and no cleanUp.
      if ( log.isErrorEnabled() )
      {
        log.error("Unable to render pagelet. Circular reference detected when trying to render pagelet " +
            "tname: " + tname + 
            " assetId: " + cid + 
            " inputArgs: " + inputArgs +
            " in pagename: " + ics.GetVar("pagename"));
      }
      return super.doEndTag(ics, bDebug);
    }

    try 
    {
        // Dispatches to the RenderingMethod chosen from the style. Any RenderingException it
        // raises is handled below in the same way as validation errors.
        pagelet.render(ics);
    } 
    catch ( RenderingException renderingException ) 
    {
      if (enableErrorPropagation) {
          throw new JspException(renderingException);
      }
      else {
          log.error(renderingException);
      }
    } 
    finally 
    {
        // Clean up the template path - allow the pagelet to be invoked again
        TemplatePath.removeLast(ics);
        // Runs in the finally block together with removeLast, so the state is reset even when a
        // JspException is thrown from the catch block.
        cleanUp();
    }
    
    return super.doEndTag(ics, bDebug);
  }

  /**
   * Simply clean up as the object is release. Called by superclass
   */
  public void release()
  {
    super.release();
    // Resets the per-use fields after the base release.
    cleanUp();
  }

  public void setPackedargs(String sPackedArgs)
  {
    packedargs = sPackedArgs;
  }
  
  public void setCid(String sAssetId)
  {
    cid = sAssetId;
  }

  public void setC(String sType)
  {
    c = sType;
  }

  public void setD(String device)
  {
    d = device;
  }
  
  public void setTid(String sTid)
  {
    tid = sTid;
  }

  /**
   * Accepted so the attribute can be set on the tag, but the value is discarded.
   */
  public void setSlotname(String sSlotName)
  {
    // ignore
  }

  public void setContext(String sContext)
  {
    context = sContext;
  }
  
  public void setSite(String sSite)
  {
    site = sSite;
  }

  public void setTtype(String sTType)
  {
    ttype = sTType;
  }

  public void setTname(String sTName)
  {
    tname = sTName;
  }
  
  public void setStyle(String sStyle)
  {
    style = sStyle;
  }
 
  public void setElementPath(String sElementPath)
  {
    elementpath  = sElementPath;
  }
  
  public void setResolvetemplatefordevice(String sResolvetemplatefordevice)
  {
    resolvetemplatefordevice  = sResolvetemplatefordevice;
  }

  public String getPackedargs()
  {
    return packedargs;
  }

  public String getCid()
  {
    return cid;
  }
  
  public String getC()
  {
    return c;
  }

  public String getD()
  {
    return d;
  }

  public String getTid()
  {
    return tid;
  }

  public String getContext()
  {
    return context;
  }
  
  public String getSite()
  {
    return site;
  }

  public String getTtype()
  {
    return ttype;
  }

  public String getTname()
  {
    return tname;
  }
  
  public String getStyle()
  {
    return style;
  }

  public String getElementPath()
  {
    return elementpath;
  }
  
  public String getResolvetemplatefordevice() 
  {
      return resolvetemplatefordevice;
  }
  
  public FTValList getInputArgs() 
  {
      return inputArgs;
  }
  
  /**
   * Extension point for subclasses to override parameter validation
   */
  protected boolean validate() throws RenderingException
  {
      // The checks run in a fixed order. A blank site throws first. A non-numeric cid throws, for
      // example "abc". A blank tname throws. Only after these does a blank cid or c return false
      // with a warning, for example cid "" with c "Article".
      if ( StringUtils.isBlank(site) )
      {
          throw new RenderingException("site cannot be found in ICS scope. Check Template or CSElement settings");
      }
      if (StringUtils.isNotBlank(cid) && !isValid(cid)) {
          throw new RenderingException("Invalid value for cid: " + cid);
      }
      if (StringUtils.isBlank(tname)) {
          throw new RenderingException("Invalid value for tname: " + tname);
      }
      if ( StringUtils.isBlank(cid) || StringUtils.isBlank(c) )
      {
          log.warn("cid or c is null for template: " + tname + ". c: " + c + " cid: " + cid);
          return false;
      }
  
      return true;
  }

  /**
   * Method for creating a FTValList for use in slotting a template and passing input arguments.
   * @param ics
   * @return FTValList
   */
  protected FTValList getTagArguments(ICS ics)
  {
    // The list is built once per use. Later calls only add deviceid when it is missing; packedargs
    // and the attributes are not read again.
    if ( inputArgs != null )
    {
      if (!inputArgs.keySet().contains("deviceid")) {
        if (DeviceHelper.isPreviewOrInsite(ics) && ics.GetVar("deviceid") != null)
        {
          inputArgs.setValString("deviceid", ics.GetVar("deviceid"));
          
        }
      }
    }
    else
    {
      inputArgs = new FTValList();   
 
      // deviceid is set first, so a deviceid from packedargs or from the attributes, applied
      // later, replaces it.
      if (DeviceHelper.isPreviewOrInsite(ics) && ics.GetVar("deviceid") != null)
      {
        inputArgs.setValString("deviceid", ics.GetVar("deviceid"));
        
      }
      
      if ( packedargs != null && packedargs.length() > 0 )
      {
        // Call decode to load the variable list if the packedargs attribute
        // is specified.
        ics.decode(packedargs, inputArgs);
      }
  
      // Append or set all the attributes dynamically to the variable list. Treat attributes as input parameters.
      Map argmap = (Map)this.getAttributes();
      // Attributes are applied after packedargs, so an attribute replaces a packed argument that
      // has the same key. Every value is stored through its toString.
      Iterator i = argmap.entrySet().iterator();
      while ( i.hasNext() )
      {
        Map.Entry currentEntry = (Map.Entry)i.next();
        String subkey = (String)currentEntry.getKey();
        String subvalue = currentEntry.getValue().toString();
        inputArgs.setValString(subkey, subvalue);
      }
    }
    return inputArgs;
  }

  /**
   * Clear attribute values to enable pooling
   */
  protected void cleanUp()
  {
    cid = null;
    c = null;
    d = null;
    packedargs = null;
    tid = null;
    context = null;
    site = null;
    ttype = null;
    tname = null;
    style = null;
    
    
    inputArgs = null;
  }

  /**
   * Compute the "context" variable for determining the template execution path.
   * If this is a new chain of templates, the new context will only contain the
   * current asset, but if we are already one or more levels deep the call stack
   * will be in the context variable and we'll need to add to the path.
   * 
   * @param ics
   * @return newly computed context path
   */
  protected String getNewContext(ICS ics)
  {
    // For example, a current context "Page:1:Layout" with c "Article", cid "42" and tname "Body"
    // gives "Page:1:Layout;Article:42:Body". An empty current context gives just
    // "Article:42:Body".
    String currentContext = getCurrentContext(ics);
    String newContext = c + ":" + cid + ":" + tname;

    if (currentContext != null && currentContext.length() > 0) {
      newContext = currentContext + ";" + newContext;
    }

    return newContext;
  }

  /**
   * the 'context' variable tracks the depth of call template calls. Any context change should
   * happen through calls to getNewContext since it maintains the context for child rendering.
   * @param ics
   * @return current context path if previously set
   */
  protected String getCurrentContext(ICS ics) {
    // A context attribute set on the tag takes precedence over the ICS context variable.
    return context == null ? ics.GetVar("context") : context;
  }
  
  /**
   * Test if the id is a valid long. For asset or template use.
   * @param id
   * @return true if the id is a valid long
   */
  protected boolean isValid(String id)
  {
    // For example, "123" is true, while "12a", "" and values outside the long range are false
    // because parseLong throws.
    boolean isValid = true;
    try
    {
      Long.parseLong(id);
    }
    catch (NumberFormatException e)
    {
      isValid = false;
    }

    return isValid;
  }
  
  /**
   * Log the missing arguments. This is intended to be called when exiting the doEndTag method early.
   * @param ics
   */
  protected void logMessage(ICS ics)
  {
    if ( log.isErrorEnabled() )
    {
      StringBuilder sMessage = new StringBuilder();
      sMessage.append("Unable to render pagelet. One or more required arguments are missing: ");
      // Only null fields are listed, not empty ones. With c and site null the message reads "...
      // missing:  c site in pagename: X".
      sMessage.append( (c == null) ? " c" : "" );
      sMessage.append( (cid == null) ? " cid" : "" );
      sMessage.append( (tname == null) ? " tname" : "" );
      sMessage.append( (site == null) ? " site" : "" );
      sMessage.append( (d == null) ? " d" : "" );
      sMessage.append( " in pagename: " + ics.GetVar("pagename") );

      log.error(sMessage.toString());
      
      ErrorCode.Set(ics, -10010);
    }
  }
  
  /**
   * Build a Pagelet object based on the start style for this tag
   * @param ics
   * @return Pagelet configured for this version of the calltemplate object
   */
  protected Pagelet buildPagelet(ICS ics) 
  {
    Pagelet pagelet = new Pagelet();
    // A CSElement asset is looked up by id, and its rootelement becomes the element name. The
    // style is forced to element, whatever the style attribute says. If no row is found, neither
    // is set, and isRenderable returns false.
    if ("CSElement".equals(c)) {
        FTValList args = new FTValList();
        args.setValString("id", cid);
        IList assets = Asset.List(ics, args, null, CSElement);
        if (assets != null && assets.hasData()) {
            try {
                // If the rootelement field is missing, elementName stays null, which makes the
                // pagelet not renderable.
                pagelet.setElementName(assets.getValue("rootelement"));
            } catch (final NoSuchFieldException nsfe) {
                // ignore.
            }
            pagelet.setStyle(RenderingMethod.ELEMENT.toString());
        }
    } else if ("SiteEntry".equals(c)) {
        FTValList args = new FTValList();
        args.setValString("id", cid);
        IList assets = Asset.List(ics, args, null, SiteEntry );
        if (assets != null && assets.hasData()) {
            try {
                pagelet.setPageName(assets.getValue("pagename"));
            } catch (final NoSuchFieldException nsfe) {
                // ignore.
            }
            pagelet.setStyle(RenderingMethod.PAGELET.toString());
        }
    } else {
        // Any other asset type renders the named template. A null or unknown style is resolved to
        // pagelet later, in render.
        pagelet.setTemplateName(tname);
        pagelet.setStyle(style);
    }
    pagelet.setC(c);
    pagelet.setCid(cid);
    pagelet.setSite(site);
    pagelet.setD(d);
    pagelet.setElementPath(elementpath);
    pagelet.setResolvetemplatefordevice(resolvetemplatefordevice);
    // The context is built from this tag's c, cid and tname and appended to any existing chain.
    pagelet.setContext(getNewContext(ics));
    // This may be the cached inputArgs list, so the ab value written below goes into this tag's
    // own argument list.
    pagelet.setInputArgs(getTagArguments(ics));
    
    String ab = ics.GetVar("ab");
    if (ab != null) {
        // copy over the A/B Testing parameter
        pagelet.getInputArgs().setValString("ab", ab);
    }
    return pagelet;
  }

  /**
   * Small Pagelet class representing the rendering inputs
   * and their validation and interpretation.
   */
  protected static class Pagelet implements Renderable {
      /**
       * Pagelet carries the inputs for one render. buildPagelet fills it, doEndTag checks
       * isRenderable, and render hands it to a RenderingMethod that reads the names back through
       * getPageName and getElementName.
       */
      private String c;
      private String d;
      private String cid;
      private String templateName;
      /**
       * Only set and read through its accessors; no rendering path in this code reads it.
       */
      private String variant;
      private String style;
      private String site;
      private String context;
      private FTValList inputArgs;
      private String pagename;
      private String elementName;
      private String elementpath;
      private String resolvetemplate;
      
      public Pagelet() {}

      public void setC(String assetType) {
          this.c = assetType;
      }
      public void setD(String device) {
          this.d = device;
      }
      public void setCid(String assetId) {
          this.cid = assetId;
      }
      public void setTemplateName(String templateName) {
          this.templateName = templateName;
      }
      public void setElementName(String elementName) {
          this.elementName = elementName;
      }
      public void setPageName(String pagename) {
          this.pagename = pagename;
      }
      public void setStyle(String style) {
          this.style = style;
      }
      public void setElementPath(String elementPath) {
          this.elementpath = elementPath;
      }
      public void setInputArgs(FTValList args) {
          inputArgs = args;
      }
      public void setSite(String site) {
          this.site = site;
      }
      public void setVariant(String variant) {
          this.variant = variant;
      }
      public void setContext(String context) {
          this.context = context;
      }

      public String getC() {
          return c;
      }
      public String getD() {
          return d;
      }      
      public String getCid() {
          return cid;
      }
      public String getTemplateName() {
          return templateName;
      }
      public String getStyle() {
          return style;
      }
      public String getElementPath() {
        return elementpath;
      }
      public FTValList getInputArgs() {
          return inputArgs;
      }
      public String getSite() {
          return site;
      }
      public String getVariant() {
          return variant;
      }
      public String getContext() {
          return context;
      }
      
      public String getResolvetemplatefordevice() {
          return this.resolvetemplate;
        
      }
      public void setResolvetemplatefordevice(String sResolvetemplatefordevice) {
          this.resolvetemplate = sResolvetemplatefordevice;
      }

      @Override
      public boolean isRenderable() {
          // For example, c "Article", cid "42", site "S" and templateName "Body" give true. c
          // "SiteEntry" with no pagename gives false. templateName is only checked for null, so an
          // empty name passes.
          boolean isRenderable = true;
          
          if ( StringUtils.isEmpty(c) || StringUtils.isEmpty(cid) || StringUtils.isEmpty(site) ) {
              isRenderable = false;
          }
          
          if ( isRenderable ) {
              if ( SiteEntry.equals(c) ) {
                  isRenderable = StringUtils.isNotEmpty(pagename);
              } else if ( CSElement.equals(c) ) {
                  isRenderable = StringUtils.isNotEmpty(elementName);
              } else {
                  isRenderable = (templateName != null);
              }
          }
          return isRenderable;
      }

      @Override
      public void render(ICS ics) throws RenderingException {
          String c = getC();
          String cid = getCid();
          String style = getStyle();
          String d = getD();
          FTValList inputArgs = getInputArgs();     
          // context and rendermode are written first, so the c, cid and d values below are set
          // after them.
          propagateSystemVariables(ics);
          RenderingMethod renderingStyle = RenderingMethod.fromString(style);
          // CSElement and SiteEntry calls do not get c and cid added to their arguments; only
          // template calls do.
          if(!CSElement.equals(c) && !SiteEntry.equals(c))
          {
        	  inputArgs.setValString("c", c);
        	  inputArgs.setValString("cid", cid);  
          }
          // A null or unrecognised style falls back to pagelet. The warning is logged only when a
          // style was actually given.
          if ( renderingStyle == null ) {
              renderingStyle = RenderingMethod.PAGELET;
            if ( style != null ) {
                log.warn("Invalid value for the style attribute: " + style + ". Defaulting to 'pagelet'");
            }
          }
          
          // When d is null, no d entry is written by this method.
          if ( d != null) {
              inputArgs.setValString("d", d);
              }
          renderingStyle.render(ics, this);
          
      }

      @Override
      public AssetId getAssetId() {
          AssetId assetId = null;
          if ( StringUtils.isNotEmpty(c) && StringUtils.isNotEmpty(cid)) {
              try {
                  long id = Long.parseLong(cid);
                  assetId = new AssetIdImpl(c, id);
              } catch (NumberFormatException e) {
                  log.error("calltemplate tag found an invalid value for cid: " + cid);
              }
          }
          return assetId;
      }
      
      protected void propagateSystemVariables(ICS ics) {
          // Always add the context
          inputArgs.setValString("context", context);
          String rm = ics.GetVar("rendermode");
          // rendermode is passed on only when it is set in ICS scope.
          if (rm != null) {
              inputArgs.setValString("rendermode", rm);
          }

      }
      
      /**
       * Builds the same name as getElementName(ICS), without the device-specific suffix lookup.
       */
      private String getElementName() {
        if (CSElement.equals(c)) {
            return this.elementName;
        }

        StringBuilder elementName = new StringBuilder();
        if (!isTypeless() && !"absolute".equals(this.elementpath)) {
            elementName.append(c).append("/").append(templateName);
        } else {
            elementName.append(templateName);
        }      
        return elementName.toString();
      }
      
      /**
       * For example, c "Article", templateName "Body" and elementpath null give "Article/Body". If
       * d is "mobile" and the page "S/Article/Body_mobile" is registered, the result is
       * "Article/Body_mobile". A typeless "/Body" gives "/Body".
       */
      private String getElementName(ICS ics) {
        if (CSElement.equals(c)) {
            return this.elementName;
        }
        
        StringBuilder elementName = new StringBuilder();
        if (!isTypeless() && !"absolute".equals(this.elementpath)) {
            elementName.append(c).append("/").append(templateName);
        } else {
            elementName.append(templateName);
        }
        
        if (d == null || "false".equalsIgnoreCase(resolvetemplate)) {
          return elementName.toString();
          }
        // use the device specific element if one is registered
        String temppagename = site+"/"+elementName.toString()+"_"+d;
        PageData pageData = null;
        if (ics != null && (pageData = ics.getPageData(temppagename)) != null && pageData.isRegistered()) {
          elementName.append("_" + d);
        }
        return elementName.toString();
      }
      
      /**
       * For example, site "S", c "Article" and templateName "Body" give "S/Article/Body". A
       * typeless "/Body" gives "S/Body", because the leading slash supplies the separator.
       */
      private String getPageName(ICS ics) {
        if ( SiteEntry.equals(c) ) {
            return this.pagename;
        }

        StringBuilder pagename = new StringBuilder();
        if ( isTypeless() ) {
            pagename.append(site).append(templateName);
        } else {
            pagename.append(site).append("/").append(c).append("/").append(templateName);
        }
        
        if (d == null || "false".equalsIgnoreCase(resolvetemplate)) {
          return pagename.toString();
          }
        // use the device specific page if one is registered
        String temppagename = pagename.toString()+"_"+d;
        PageData pageData = null;
        // The suffix is added only when a page under that name exists and is registered. Otherwise
        // the device-neutral name is returned.
        if (ics != null && (pageData = ics.getPageData(temppagename)) != null && pageData.isRegistered()) {
          pagename.append("_" + d);
        }
        return pagename.toString();
      }
      
      private boolean isTypeless() {
          // A template name starting with "/" is typeless, so the asset type is left out of both
          // the page and element names.
          return templateName != null && templateName.startsWith("/");
      }
  }

  /**
   * Rendering options for the calltemplate tag.
   */
  protected enum RenderingMethod {

      ELEMENT(STYLE_ELEMENT) {
          @Override
          public void render(ICS ics, Pagelet pagelet)  throws RenderingException {
            // Call CallElement, restoring the variable hash list to the
            // current copy before invoking the template.  We keep a copy
            // of the current variables, call the element, then restore
            // the variables we started with to avoid polluting the variable
            // namespace.
            String sArgList = ics.GetVar("argumentnames");
            // CallElement will wipe out the variable names.  Save the list of all the
            // keys.
            
            CallElement.saveVariableScope(ics,"local");
            if (sArgList != null) 
            {
              ics.SetVar("argumentnames", sArgList);
            }
            // The resolved page name, including any device suffix, is passed to the element as the
            // pageName argument.
            FTValList list = pagelet.getInputArgs();
            list.setValString("pageName",pagelet.getPageName(ics));
            pagelet.setInputArgs(list);
            // CallElement runs inside the scope saved just above. The result is checked only after
            // the scope is restored and argumentnames is removed, so a failure does not leave
            // variables behind.
            boolean result = ics.CallElement( pagelet.getElementName(ics) , pagelet.getInputArgs());
            CallElement.restoreVariableScope(ics,"local",null);
            ics.RemoveVar("argumentnames");
            if ( !result )
            {
              // getElementName(ics) is called again here, so the registration lookup repeats to
              // build the message.
              String message = "render:calltemplate tag failed to invoke element " + pagelet.getElementName(ics);
              FTValList inputArgs = pagelet.getInputArgs();
              if ( inputArgs == null )
              {
                message += " [no argument provided]";
              }
              else
              {
                message += " " + inputArgs.toString();
              }
              
              throw new RenderingException(message);
            }
          }
      },
      
      EMBEDDED(STYLE_EMBEDDED) {
          @Override
          public void render(ICS ics, Pagelet pagelet) throws RenderingException {
            // PushVars and PopVars bracket the insert, so variables set by the inserted page do
            // not leak out. PopVars runs before the failure check, so the scope is restored even
            // when an exception follows.
            ics.PushVars();
            // Remove tid so the inserted page does not inherit it.
            ics.RemoveVar("tid");
            String pagename = pagelet.getPageName(ics);
            boolean result = ics.InsertPage(pagename, pagelet.getInputArgs());
    
            ics.PopVars();
    
            if ( !result )
            {
              String message = "render:calltemplate tag failed to invoke pagelet " + pagename;
              FTValList inputArgs = pagelet.getInputArgs();
              if ( inputArgs == null )
              {
                message += " [no arguments provided]";
              }
              else
              {
                message += " " + inputArgs.toString();
              }
                
              throw new RenderingException(message);
            }
    
          }
      },
      
      PAGELET(STYLE_PAGELET) {
          @Override
          public void render(ICS ics, Pagelet pagelet) throws RenderingException {
            String pagename = pagelet.getPageName(ics);
            // The returned text is streamed only after the error number check passes.
            String rval = Satellite.pageEndTag(ics, pagelet.getInputArgs(), pagename);
            // Error numbers 0 and -106 are both accepted. Any other value throws, and nothing is
            // streamed.
            if (0 != ics.GetErrno() && -106 != ics.GetErrno()) {
                String message = "render:calltemplate tag failed to invoke pagelet " + pagename;
                FTValList inputArgs = pagelet.getInputArgs();
                if (inputArgs == null) {
                    message += " [no arguments provided]";
                } else {
                    message += " " + inputArgs.toString();
                }

                throw new RenderingException(message);
            }
            if (rval != null) {
            	ics.StreamEvalBytes(rval);
            }
          }
    	  
      };
      
      /**
       * Keyed by each constant's symbol and built once when the enum loads. fromString returns
       * null for a null or unknown symbol, which Pagelet.render treats as pagelet.
       */
      private static final Map<String, RenderingMethod> styles;
      static {
          styles = new HashMap<String, RenderingMethod>();
          for ( RenderingMethod style : values() ) {
              styles.put(style.toString(), style);
          }
      }
      
      private String symbol;
      
      RenderingMethod(String symbol) {
          this.symbol = symbol;
      }

      public abstract void render(ICS ics, Pagelet pagelet) throws RenderingException ;

      @Override
      public String toString() {
          return symbol;
      }

      public static RenderingMethod fromString(String symbol) {
          return styles.get(symbol);
      }
      
  }

}
