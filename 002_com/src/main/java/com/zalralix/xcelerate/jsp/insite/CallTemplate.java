/*
 * Renders a template call as a field that can be edited in context, bound either to a stored slot
 * (page building, when a slot name is given) or to an asset field (content editing). At start it
 * fills missing attributes from an enclosing ListTag, advances that tag's counter and fixes a
 * unique id. At end it reads stored slot data, applies A/B test overrides and builds the tag
 * arguments. It then pushes the template onto the TemplatePath and streams an InsiteField that
 * wraps the built pagelet together with the editor parameters. Slot lookup, argument merging and
 * the editor parameters all read instance state filled in that order, and cleanUp resets that
 * state after each use.
 */
package com.zalralix.xcelerate.jsp.insite;

import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.composition.slots.ISlot;
import com.ralbevex.composition.slots.SlotsManager;
import com.ralbevex.insite.exceptions.InsiteException;
import com.ralbevex.insite.exceptions.RenderingException;
import com.ralbevex.insite.ui.InsiteField;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.common.TemplatePath;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.jsp.JspException;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CallTemplate extends com.zalralix.xcelerate.jsp.render.CallTemplate {

    /**
     * The serialID
     */
    private static final long serialVersionUID = 2378790357392971825L;

    private static final Log log = LogFactory.getLog("oracle.wcsites.xcelerate.template");

    private String slotName = null;
    private String clegal = null;
    private String assetId = null;
    private String assetType = null;
    private String field = null;
    private String roles = null;
    private String emptyText = null;
    private String title = null;
    private String variant = null;
    private String cssStyle = null;
    private String buttons = null;
    private String index = null;

    /**
     * Enclosing list tag, or null for a standalone call; it supplies default attributes, the
     * counter used for slot names, indexes and ids, and a shared unique id.
     */
    ListTag parentTag = null;
    /**
     * Id of the stored slot found by readSlotData, sent to the editor as slotId; it stays null
     * when no slot matches.
     */
    private AssetId slotId = null;

    /**
     * Names of the arguments (tname, c, cid, d) set through the overridden setters, sent to the
     * editor as a comma list; values copied from a stored slot are taken off again unless the tag
     * had already set them.
     */
    private List<String> presetFields = new ArrayList<String>();
    /**
     * Shared with the parent list when there is one, so every item of a list builds ids with the
     * same prefix.
     */
    private String uniqueId = null;

    private final static String ATTRIBUTE_SLOTNAME = "slotname";
    private final static String ATTRIBUTE_CLEGAL = "clegal";
    private final static String ATTRIBUTE_ASSETID = "assetid";
    private static final String ATTRIBUTE_ASSETTYPE = "assettype";
    private static final String ATTRIBUTE_FIELD = "field";
    private static final String ATTRIBUTE_ROLES = "roles";
    private static final String ATTRIBUTE_EMPTYTEXT = "emptytext";
    private static final String ATTRIBUTE_TNAME = "tname";
    private static final String ATTRIBUTE_TITLE = "title";
    private static final String ATTRIBUTE_VARIANT = "variant";

    private static final String CSELEMENT = "CSElement";
    private static final String SITEENTRY = "SiteEntry";

    private boolean isEditMode;
    /**
     * True only when a non-empty slot name is set; it decides whether slot data is read in
     * doEndTag.
     */
    private boolean isPageBuildingMode;
    /**
     * Arguments from the stored slot or from an A/B test, keyed by name with lists of values; they
     * are merged into the tag arguments and sent to the editor.
     */
    private Map<String, List<String>> slotArguments;

    /**
     * The template name as it stands after start processing, before slot or A/B overrides replace
     * it; the editor receives both names.
     */
    private String defaultTName;

    @Override
    protected int doStartTag(ICS ics, boolean debug) throws Exception {
        // The parent's start processing runs first, so its state exists before attributes are
        // inherited from a list.
        int result = super.doStartTag(ics, debug);

        isEditMode = InSiteEditingUtil.isEditMode(ics);

        // Only a ListTag ancestor counts; any other enclosing tag leaves parentTag null, and the
        // call then acts standalone.
        parentTag = (ListTag) findAncestorWithClass(this, ListTag.class);

        if (null != parentTag) {

            // check if all params are given. If not get them
            // from parent tag.
            _getMissingAttributes(ics);

            // increment counterVar in parent tag.
            parentTag.updateCounter(ics);

            uniqueId = parentTag.getUniqueId();
        }

        // An id from the list is reused as is; only a missing id in edit mode gets a freshly
        // generated one.
        if (isEditMode && uniqueId == null) {

            // create a unique ID if there isn't one already
            uniqueId = ics.genID(true);
        }

        // c and cid can be got from variables (e.g.: within CSElements)
        if (Utilities.goodString(field) && assetId == null && assetType == null) {

            // Both coordinates come from the page's c and cid variables only when a field is named
            // and neither coordinate was given; a half-given pair is kept.
            assetId = ics.GetVar("cid");
            assetType = ics.GetVar("c");
        }

        // if no slotname has been provided, the call template has been created in the UI as a content editing
        // tag, which means it can only update asset data in the rendering context
        isPageBuildingMode = StringUtils.isNotEmpty(slotName);

        // set before changes
        defaultTName = getTname();

        return result;
    }

    @Override
    protected int doEndTag(ICS ics, boolean debug) throws Exception {

        // create a context based on current context
        String context = getFixedContext(ics);
        // This local shadows the field and carries the index suffix from getFixedSlotName, so
        // "Main" with list counter 2 becomes "Main1"; the cache tag and the A/B lookups use this
        // suffixed form.
        String slotName = getFixedSlotName(ics);
        String site = getSite();

        // record the slot cache dependency when no slot data is found
        String slotCachingTag = SlotsManager.generateCacheTag(slotName, site, context);
        // readSlotData must run before the A/B overrides and argument building below, because it
        // sets the tname, c, cid, slotId and slotArguments that they read; in content editing mode
        // no slot is read.
        if (isPageBuildingMode) {
            if (readSlotData(ics) == null) {
                CacheManager.RecordItem(ics, slotCachingTag);
            }
        } else {
            // debug mode
            if (log.isDebugEnabled()) {
                log.debug("no value for slotname - insite:calltemplate is in content editing mode only");
            }
        }

        // ABTesting: override tname, and asset arguments when necessary
        applyABTestOverrides(ics, slotName);

        // Built after the overrides, so slot or A/B arguments are already merged in.
        FTValList inputArgs = getTagArguments(ics);

        // expose the argument names as a comma separated list
        Object attributes = getAttributes();
        if (null != attributes) {
            Map attributesMap = (Map) attributes;
            // For example, attributes with the keys a and b give "a,b", in the key set's own
            // order.
            ics.SetVar("argumentnames", StringUtils.join(attributesMap.keySet(), ","));
        }

        String tname = getTname();
        String cid = getCid();
        if (tname != null && cid != null) {
            // When makeAdd returns true the method returns before the try block, so removeLast,
            // the counter increment and cleanUp in the finally block do not run on that path.
            if (TemplatePath.makeAdd(ics, tname, cid, inputArgs)) {
                return EVAL_PAGE;
            }
        }

        try {
            Pagelet pagelet = buildPagelet(ics);

            pagelet.setVariant(variant);

            // use pagelet value here to override the tag parameters, like c and cid
            InsiteField field = _buildInsiteField(ics);
            // The pagelet's arguments are handed to the field, so the editor sees the c and cid
            // finally chosen rather than the raw tag attributes.
            field.setInputArgs(pagelet.getInputArgs());
            field.setValue(pagelet);
            field.stream(ics, isEditMode);
        } catch (InsiteException e) {
            // With error propagation off, a rendering failure is only logged and the page
            // continues.
            if (enableErrorPropagation) {
                throw new JspException(e);
            }
            log.error(e);
        } finally {
            // Uses the same tname and cid condition as makeAdd, so a path entry is popped only
            // when one was pushed.
            if (tname != null && cid != null) {
                TemplatePath.removeLast(ics);
            }
            if (null != parentTag) {
                // Incremented only after rendering, so every counter read during this call (slot
                // name, index, id) sees the value set in doStartTag.
                parentTag.incCounter(ics);
            }
            // Reset on every end, so a reused tag instance does not carry attributes into its next
            // use.
            cleanUp();
        }

        return EVAL_PAGE;
    }

    @Override
    public void release() {
        super.release();
        cleanUp();
    }

    @Override
    protected void cleanUp() {
        super.cleanUp();
        slotName = null;
        clegal = null;
        assetId = null;
        assetType = null;

        field = null;
        emptyText = null;
        roles = null;
        parentTag = null;
        slotId = null;

        uniqueId = null;
        isEditMode = false;
        isPageBuildingMode = false;
        slotArguments = null;
        title = null;
        variant = null;
        cssStyle = null;
        buttons = null;
        presetFields.clear();
        defaultTName = null;
    }

    /**
     * A slot name or a tname must exist, a site must be known and a non-empty cid must pass
     * isValid; inside a list, the asset id, asset type and field must all be set once inheritance
     * has run.
     */
    @Override
    protected boolean validate() throws RenderingException {

        // Single pagelet tag validation
        if (slotName == null && getTname() == null) {
            throw new RenderingException(
                    "tname unspecified for insite:calltemplate. This value is illegal in this case as tag is in content editing mode only (since slotname is null)");
        }
        if (getSite() == null) {
            throw new RenderingException("site cannot be found in ICS scope. Check Template or CSElement settings");
        }

        String cid = getCid();
        if (StringUtils.isNotEmpty(cid) && !isValid(cid)) {
            throw new RenderingException("invalid value for cid: " + cid);
        }

        // listtag tag validation
        if (null != parentTag
                && !(isValid(assetId) && assetType != null && field != null)) {
            throw new RenderingException("Invalid values for parentid, parenttype, parentfield: '" + assetId + ", '"
                    + assetType + "', " + field);
        }

        return true;
    }

    /**
     * The field is bound to an asset only when both the id and the type are non-empty;
     * Long.parseLong throws on an id that is not a number.
     */
    private InsiteField _buildInsiteField(ICS ics) {

        AssetId id = null;

        if (StringUtils.isNotEmpty(assetId) && StringUtils.isNotEmpty(assetType)) {
            id = new AssetIdImpl(assetType, Long.parseLong(assetId));
        }

        // if field is not asset backed, fix field value to be Slot_slotName.
        // Slots with the same name will be considered to be the same
        if (!isAssetBacked()) {
            // This overwrites the tag's field attribute, so calls later in the same use, such as
            // buildSlotId through getEditorParams, see "Slot_" plus the slot name, e.g.
            // "Slot_Main".
            this.field = "Slot_" + slotName;
        }

        InsiteField field = new InsiteField(id, this.field);
        field.setEnclosed(true);

        // setup editor params
        boolean isInsiteMode = slotName == null;
        // The asset editor is used when no slot name is set, otherwise the slot editor.
        String editor = (isInsiteMode ? InsiteField.Renderer.ASSET.getName() : InsiteField.Renderer.SLOT.getName());
        field.setEditor(editor, getEditorParams(ics));

        // setup the index
        if (StringUtils.isNotEmpty(index)) {
            field.setIndex(Integer.parseInt(index));
        } else {
            if (null != parentTag) {
                field.setIndex(parentTag.getCounter(ics));
            } else {
                field.setIndex(1);
            }
        }

        return field;
    }

    private void applyABTestOverrides(ICS ics, String slotName) {

        // Nothing changes unless the request carries an ab variable; only then is the manager
        // fetched from the current session.
        String ab = ics.GetVar("ab");
        if (ab == null) {

            // nothing to do
            return;
        }

        Session ses = SessionFactory.getSession();
        ABTestAssetManager mgr = (ABTestAssetManager) ses.getManager(ABTestAssetManager.class.getName());

        // Slot overrides use the page's own c and cid variables, not the tag's, together with the
        // suffixed slot name.
        if (slotName != null) {

            // slot mode
            String _c = ics.GetVar("c");
            String _cid = ics.GetVar("cid");
            String newTemplate = mgr.getTemplateForSlot(ab, _c, _cid, slotName);
            if (newTemplate != null) {
                setTname(newTemplate);
            }
            Map<String, List<String>> newArguments = mgr.getArgumentsForSlot(ab, _c, _cid, slotName);
            if (newArguments != null) {
                slotArguments = newArguments;
            }
        }

        // field mode
        int fieldIndex = 1;
        if (index != null) {
            fieldIndex = Integer.parseInt(index);
        } else if (null != parentTag) {
            String cv = parentTag.getCountervar();
            if (cv != null && ics.GetVar(cv) != null) {
                fieldIndex = Integer.parseInt(ics.GetVar(cv));
            }
        }

        String newValue = mgr.getValueForField(ab, assetType, assetId, field, fieldIndex);
        // An empty value clears c and cid; any other value is read as type:id, so "Page:123" sets
        // c to Page and cid to 123.
        if (newValue != null) {
            if (newValue.isEmpty()) {
                setC(null);
                setCid(null);
            } else {
                String[] vstr = newValue.split(":");
                setC(vstr[0]);
                setCid(vstr[1]);
            }
        }
    }

    /**
     * Collects the settings the in-context editor reads; optional values are added only when
     * non-empty, while site and cssStyle are always put, even when null.
     */
    private Map<String, String> getEditorParams(ICS ics) {

        Map<String, String> params = new HashMap<String, String>();

        boolean isPageBuildingMode = StringUtils.isNotEmpty(slotName);

        if (StringUtils.isNotEmpty(getCid())) {
            params.put("assetId", getCid());
        }

        String c = getC();
        if (StringUtils.isNotEmpty(c)) {
            params.put("assetType", c);
            params.put("assetTypeDescription", AssetUtil.getAssetTypeDescription(c));
        }

        String d = getD();
        if (StringUtils.isNotEmpty(d)) {
            params.put("d", d);
        }

        // With slot type standalone, uniqueId "x1" and slot name "Main", this gives
        // "fwslots.standalone.cs-x1-Main".
        String jsId = "fwslots." + getSlotType() + "." + buildSlotId(ics);

        params.put("jsId", jsId);

        if (StringUtils.isNotEmpty(clegal)) {
            params.put("legalTypes", clegal);
        }
        if (StringUtils.isNotEmpty(emptyText)) {
            // Variables in the empty text and the title are resolved against the current ICS
            // before being sent.
            params.put("emptyText", ics.ResolveVariables(emptyText, true));
        }
        if (StringUtils.isNotEmpty(title)) {
            params.put("title", ics.ResolveVariables(title, true));
        }

        params.put("id", buildSlotId(ics));
        FTValList inputArgs = getTagArguments(ics);
        // In page building mode this entry is replaced further down by the slot arguments, or by
        // "{}" when there are none.
        params.put("args", InSiteEditingUtil.getJsonFromList(inputArgs));

        if (getTname() != null) {
            params.put("tname", getTname());
        }
        if (defaultTName != null) {
            params.put("defaultTName", defaultTName);
        }

        params.put("site", getSite());

        params.put("cssStyle", cssStyle);

        if (!presetFields.isEmpty()) {
            params.put("presetFields", StringUtils.join(presetFields, ","));
        }
        if (StringUtils.isNotEmpty(buttons)) {
            params.put("buttons", buttons);
        }

        if (isPageBuildingMode) {

            if (roles != null) {
                params.put("roles", roles);
            }

            String context = getCurrentContext(ics);
            if (context != null) {
                params.put("context", context);
            }

            if (slotName != null) {
                params.put("slotName", slotName);
            }

            if (slotId != null) {
                params.put("slotId", String.valueOf(slotId.getId()));
            }

            // presentation is "true" when the tag is not bound to an asset field.
            params.put("presentation", String.valueOf(!isAssetBacked()));

            if (variant != null) {
                params.put("variant", variant);
            }

            if (this.slotArguments != null) {
                String s = InSiteEditingUtil.toJsonArray(this.slotArguments);
                params.put("args", s);
            } else {
                params.put("args", "{}");
            }
        }

        return params;
    }

    @Override
    protected void logMessage(ICS ics) {

        if (log.isDebugEnabled()) {
            StringBuilder builder = new StringBuilder("insite:calltemplate is rendering an empty pagelet for slot ");
            builder.append(slotName);
            builder.append(" since the following parameters are not provided");
            builder.append((getC() == null ? " c" : ""));
            builder.append((getCid() == null ? " cid" : ""));
            builder.append((getTname() == null ? " tname" : ""));
            builder.append(" in pagename: " + ics.GetVar("pagename"));
            log.debug(builder.toString());
        }
    }

    /**
     * Reads slot data and sets up the tag instance variables ({@code tname},
     * {@code c} and {@code cid}).
     * <p/>
     * {@code c} and {@code cid} are only taken from the slot when they are
     * empty; {@code tname} is replaced by the slot's template name if it has one.
     * <p/>
     * The slotId is also initialized.
     *
     * @param ics the current {@code ICS} context
     * @return the slot data if any found.
     */
    private ISlot readSlotData(ICS ics) {

        String ttype = getTtype();
        ISlot slot = null;

        try {

            String context = getCurrentContext(ics);

            String c = getC();
            String cid = getCid();

            IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);

            SlotsManager manager = (SlotsManager) atm.locateAssetManager("Slots");

            // Uses the index-suffixed name, the same key doEndTag uses to build its cache tag.
            String slotName = getFixedSlotName(ics);
            if (log.isDebugEnabled()) {
                log.debug("Attempting to find a match for slot: '" + slotName
                        + "', site: '" + getSite() + "', context: '" + context + "'");
            }

            slot = manager.read(slotName, getSite(), context);

            if (slot != null) {

                if (log.isDebugEnabled()) {
                    log.debug("Found a matching slot with id: " + slot.getId());
                }

                slotId = slot.getId();

                // overrides template name
                if (slot.getTemplateName() != null) {
                    if (log.isDebugEnabled()) {
                        log.debug("Overriding tname with tname returned by slot: " + slot.getTemplateName());
                    }
                    // The flag is read before setTname records tname, so a template name taken
                    // from the slot is taken off presetFields again unless the tag had set one
                    // itself.
                    boolean isPreset = presetFields.contains(ATTRIBUTE_TNAME);
                    setTname(slot.getTemplateName());
                    if (!isPreset) {
                        presetFields.remove(ATTRIBUTE_TNAME);
                    }
                }

                // The slot's asset fills only what the tag left empty; a c given by the tag is
                // kept even when cid comes from the slot.
                if (StringUtils.isEmpty(c) || StringUtils.isEmpty(cid)) {
                    // overrides c and cid if not has been set

                    AssetId assetId = slot.getAsset();
                    if (assetId != null) {

                        if (log.isDebugEnabled()) {
                            log.debug("Overriding c and cid with: " + assetId.getType() + " and " + assetId.getId());
                        }

                        if (StringUtils.isEmpty(c)) {
                            boolean isPreset = presetFields.contains("c");
                            setC(assetId.getType());
                            if (!isPreset) {
                                presetFields.remove("c");
                            }
                        }

                        if (StringUtils.isEmpty(cid)) {
                            boolean isPreset = presetFields.contains("cid");
                            setCid(String.valueOf(assetId.getId()));
                            if (!isPreset) {
                                presetFields.remove("cid");
                            }
                        }
                    }
                }

                // take the arguments stored with the slot
                this.slotArguments = slot.getArguments();
                if (log.isDebugEnabled()) {
                    if (this.slotArguments != null && !this.slotArguments.isEmpty()) {
                        StringBuilder builder = new StringBuilder("Slot returned arguments:\n");
                        Set<String> keys = this.slotArguments.keySet();
                        for (String key : keys) {
                            builder.append(key + ": " + this.slotArguments.get(key));
                        }
                        log.debug(builder.toString());
                    } else {
                        log.debug("Slot did not return any arguments");
                    }
                }
            } else {

                if (log.isDebugEnabled()) {
                    log.debug("No match found");
                }
            }

        } catch (AssetException ex) {
            // A failed lookup is logged and null is returned, which doEndTag treats like a missing
            // slot by recording the cache dependency.
            log.error("Insite CallTemplate: Exception locate asset manager for "
                    + ttype + " pagename:" + ics.GetVar("pagename"), ex);
        } catch (NullPointerException e) {
            log.error("Insite CallTemplate: error retrieving slot data: ", e);
        }

        return slot;

    }

    /**
     * Each attribute still empty is filled from the same-named attribute of the list tag, so
     * values set on the call itself win; going through setTname also records tname in
     * presetFields.
     */
    private void _getMissingAttributes(ICS ics) {

        if (null != parentTag) {

            if (StringUtils.isEmpty(field)) {
                setField(parentTag.getAttribute(ATTRIBUTE_FIELD));
            }
            if (StringUtils.isEmpty(assetType)) {
                setAssettype(parentTag.getAttribute(ATTRIBUTE_ASSETTYPE));
            }
            if (StringUtils.isEmpty(assetId)) {
                setAssetid(parentTag.getAttribute(ATTRIBUTE_ASSETID));
            }
            if (StringUtils.isEmpty(clegal)) {
                setClegal(parentTag.getAttribute(ATTRIBUTE_CLEGAL));
            }
            if (StringUtils.isEmpty(emptyText)) {
                setEmptytext(parentTag.getAttribute(ATTRIBUTE_EMPTYTEXT));
            }
            if (StringUtils.isEmpty(slotName)) {
                setSlotname(parentTag.getAttribute(ATTRIBUTE_SLOTNAME));
            }
            if (StringUtils.isEmpty(getTname())) {
                setTname(parentTag.getAttribute(ATTRIBUTE_TNAME));
            }
            if (StringUtils.isEmpty(roles)) {
                setRoles(parentTag.getAttribute(ATTRIBUTE_ROLES));
            }
            if (StringUtils.isEmpty(variant)) {
                setVariant(parentTag.getAttribute(ATTRIBUTE_VARIANT));
            }
        }
    }

    /**
     * With uniqueId "x1", slot name "Main" and list counter 2 this gives "cs-x1-Main.inner.2";
     * without a slot name the field name is used instead.
     */
    private String buildSlotId(ICS ics) {

        StringBuilder id = new StringBuilder("cs-");
        id.append(uniqueId).append("-");

        if (StringUtils.isNotEmpty(slotName)) {

            // we're in pagebuilding mode
            id.append(slotName);
        } else {
            id.append(field);
        }

        if (null != parentTag) {
            id.append(".inner.").append(parentTag.getCounter(ics));
        }

        return id.toString();
    }

    /**
     * Bound to an asset field only when the asset id, asset type and field are all non-empty.
     */
    private boolean isAssetBacked() {

        return StringUtils.isNotEmpty(assetId)
                && StringUtils.isNotEmpty(assetType)
                && StringUtils.isNotEmpty(field);
    }

    /**
     * A call inside a list is always "multivalued"; a standalone call is "singlevalued" when bound
     * to an asset field and "standalone" otherwise.
     */
    private String getSlotType() {

        String slotType = null;

        if (!isAssetBacked()) {
            slotType = (parentTag != null ? "multivalued" : "standalone");
        } else {
            slotType = (parentTag != null ? "multivalued" : "singlevalued");
        }

        return slotType;
    }

    /**
     * Slot arguments overwrite same-named tag arguments, and several values are joined with
     * semicolons, so [red, blue] becomes "red;blue"; a null value list is skipped.
     */
    @Override
    protected FTValList getTagArguments(ICS ics) {

        FTValList args = super.getTagArguments(ics);

        if (this.slotArguments != null) {
            for (String argName : this.slotArguments.keySet()) {
                List<String> argValues = this.slotArguments.get(argName);
                if (argValues != null) {
                    String argValue = StringUtils.join(argValues.toArray(), ";");
                    args.setValString(argName, argValue);
                }
            }
        }
        return args;
    }

    /**
     * Appends count minus one, where count is the list counter, else the index attribute, else 1;
     * "Main" alone gives "Main0", and with index "3" gives "Main2".
     */
    private String getFixedSlotName(ICS ics) {
        String slotName = this.slotName;
        int count = 1;
        if (this.parentTag != null) {
            count = this.parentTag.getCounter(ics);
        } else if (index != null) {
            count = Integer.parseInt(index);
        }
        slotName += String.valueOf(count - 1);
        return slotName;
    }

    /**
     * A null context becomes "", so the slot cache tag is always built from a non-null context.
     */
    private String getFixedContext(ICS ics) {
        String ct = getCurrentContext(ics);
        return ct == null ? "" : ct;
    }

    // //////////////////////////////////////////////////////////////////////////////
    // PROPERTY SETTERS and GETTERS
    // //////////////////////////////////////////////////////////////////////////////
    public void setClegal(String clegal) {
        this.clegal = clegal;
    }

    public String getClegal() {
        return this.clegal;
    }

    @Override
    public void setSlotname(String slotName) {
        this.slotName = slotName;
    }

    /*
     * @deprecated use {@code setAssetid(String assetId)}
     */
    @Deprecated
    public void setParentid(String assetId) {
        this.assetId = assetId;
    }

    public void setAssetid(String assetId) {
        this.assetId = assetId;
    }

    public void setField(String field) {
        this.field = field;
    }

    /*
     * @deprecated use {@code setField(String field)}
     */
    @Deprecated
    public void setParentfield(String field) {
        this.field = field;
    }

    /*
     * @deprecated use {@code setAssettype(String assetType)}
     */
    @Deprecated
    public void setParenttype(String assetType) {
        this.assetType = assetType;
    }

    public void setAssettype(String assetType) {
        this.assetType = assetType;
    }

    public void setEmptytext(String emptyText) {
        this.emptyText = emptyText;
    }

    public void setRoles(String roles) {
        this.roles = roles;
    }

    public String getRoles() {
        return this.roles;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVariant(String variant) {
        this.variant = variant;
    }

    public void setCssstyle(String cssStyle) {
        this.cssStyle = cssStyle;
    }

    public void setButtons(String buttons) {
        this.buttons = buttons;
    }

    public String getButtons() {
        return buttons;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    /**
     * The overridden setters also record the argument name once in presetFields, which
     * readSlotData and getEditorParams depend on.
     */
    @Override
    public void setTname(String sTName) {
        super.setTname(sTName);
        if (!presetFields.contains(ATTRIBUTE_TNAME)) {
            presetFields.add(ATTRIBUTE_TNAME);
        }
    }

    @Override
    public void setC(String c) {
        super.setC(c);
        if (!presetFields.contains("c")) {
            presetFields.add("c");
        }
    }

    @Override
    public void setCid(String cid) {
        super.setCid(cid);
        if (!presetFields.contains("cid")) {
            presetFields.add("cid");
        }
    }

    @Override
    public void setD(String cid) {
        super.setD(cid);
        if (!presetFields.contains("d")) {
            presetFields.add("d");
        }
    }

    public String getAssetId() {
        return assetId;
    }

    public String getAssetType() {
        return assetType;
    }

    public String getField() {
        return field;
    }

    public String getIndex() {
        return index;
    }

    public String getEmptyText() {
        return emptyText;
    }

    public String getSlotName() {
        return slotName;
    }

    public String getCssStyle() {
        return cssStyle;
    }

    public String getTitle() {
        return title;
    }

    public String getVariant() {
        return variant;
    }
}
