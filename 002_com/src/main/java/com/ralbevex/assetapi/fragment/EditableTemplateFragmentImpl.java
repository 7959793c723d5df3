/*
 * Builds an editable template call around a CallTemplate tag. Rendering settings (asset, template,
 * site, device, style, arguments) are forwarded to an inner TemplateFragmentImpl that wraps the
 * same CallTemplate, while editing settings such as field, slot name, index and title are written
 * straight onto that tag. Legal types, editor roles and buttons are held in ordered sets and are
 * joined into comma-separated strings only when populateDelegate runs; populatePrototypeDelegate
 * then copies the populated tag into a SlotList. copy rebuilds an equivalent fragment on a new tag
 * with a new index, and asReadOnly gives a plain template view of the same tag.
 */
package com.ralbevex.assetapi.fragment;

import COM.AldeNo.Interfaces.ContextProvider;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.zalralix.xcelerate.jsp.insite.CallTemplate;
import com.zalralix.xcelerate.jsp.insite.SlotList;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Wrapper implementation of an editable template invocation implemented as a
 * template tag: {@link CallTemplate}.
 *
 *
 * @see EditableTemplateFragment
 */
class EditableTemplateFragmentImpl extends AbstractEditableTemplateFragment<CallTemplate, SlotList, EditableTemplateFragmentImpl> implements
        EditableTemplateFragment<EditableTemplateFragmentImpl> {

	/**
	 * The tag used to generate the inSite snippet for this fragment: the
	 * enclosing div, the buttons, etc.
     */
    private SlotList prototypeDelegate;

    /**
     * A {@link TemplateFragment} that actually renders the template being
     * wrapped by inSite-specific delegate. This is the source of the fragment
     * returned by {@link #asReadOnly()}.
     */
    private final TemplateFragmentImpl templateFragmentDelegate;

    /**
     * A list of types that the asset being decorated can be associated to in a
     * child relationship.
     */
    private Collection<String> legalTypes;

    /**
     * The roles that determine which users will see the fragment when placed in
     * editable or preview modes.
     */
    private Collection<String> editorRoles;

    /**
     * A list of buttons that will be made available in inSite mode.
     */
    private Collection<String> buttons;

    /**
     * Creates a new instance
     *
     * @param delegate
     *            the tag that will be decorated with metadata
     */
    EditableTemplateFragmentImpl(CallTemplate delegate) {

        // The delegate must be set before the inner fragment is built, because that fragment is
        // constructed from getDelegate() and would otherwise receive null; afterwards both
        // fragments share one CallTemplate.
        setDelegate(delegate);
        templateFragmentDelegate = new TemplateFragmentImpl(getDelegate());
        // LinkedHashSets keep insertion order for the joined strings and silently drop duplicates.
        legalTypes = new LinkedHashSet<String>();
        editorRoles = new LinkedHashSet<String>();
        buttons = new LinkedHashSet<String>();
    }

    /**
     * A list of types that the asset being decorated can be associated to in a
     * child relationship.
     *
     * @return the types
     */
    Collection<String> getLegalTypes() {
        return legalTypes;
    }

    /**
     * The roles that determine which users will see the fragment when placed in
     * editable or preview modes.
     *
     * @return the roles
     */
    Collection<String> getEditorRoles() {
        return editorRoles;
    }

    /**
     * A list of buttons that will be made available in inSite mode.
     *
     * @return the buttons
     */
    Collection<String> getButtons() {
        return buttons;
    }

    @Override
    public EditableTemplateFragmentImpl forAsset(String assetType, String assetId) {
        templateFragmentDelegate.forAsset(assetType, assetId);
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl forAsset(String assetType, Long assetId) {
        templateFragmentDelegate.forAsset(assetType, assetId);
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl forAsset(AssetId asset) {
        templateFragmentDelegate.forAsset(asset);
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl useTemplate(String templateName) {
        templateFragmentDelegate.setTemplate(templateName);
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl useDevice(String deviceSuffix) {
        templateFragmentDelegate.useDevice(deviceSuffix);
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl resolveDevice(boolean resolve) {
        templateFragmentDelegate.resolveDevice(resolve);
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl useStyle(Style style) {
        templateFragmentDelegate.useStyle(style);
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl useArguments(String variable, String... more) {
        templateFragmentDelegate.useArguments(variable, more);
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl setArguments(String arguments) {
        templateFragmentDelegate.setArguments(arguments);
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl inSite(String name) {
        // Marks the site as chosen by the caller, so setAttributesFromContext will not replace it
        // with the context site; the flag lives in this fragment's context delegate, not in the
        // inner fragment.
        useSpecifiedSite(true);
        templateFragmentDelegate.setSite(name);
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl invokeFrom(String templateId) {
        templateFragmentDelegate.invokeFrom(templateId);
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl addArgument(String name, String value) {
        templateFragmentDelegate.addArgument(name, value);
        return this;
    }

    @Override
    Collection<String> getArgs() {
        // Both argument collections come from the inner fragment, so getArgs and getArgumentMap
        // see what that fragment holds; these are the collections that copy reads and that the
        // inner populateDelegate writes.
        return templateFragmentDelegate.getArgs();
    }

    @Override
    Map<String, String> getArgumentMap() {
        return templateFragmentDelegate.getArgumentMap();
    }

    @Override
    public EditableTemplateFragmentImpl setSlotname(String slotname) {
        // A null argument leaves the tag's current value in place, so copy, which passes along
        // whatever the source tag returns, keeps the new tag's defaults wherever the source has
        // null.
        if (null != slotname) {
            getDelegate().setSlotname(slotname);
        }
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl setVariant(String variant) {
        if (null != variant) {
            getDelegate().setVariant(variant);
        }
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl forContext(String context) {
        if (null != context) {
            getDelegate().setContext(context);
        }
        return this;
    }

    /**
     * Sets the index that will be used to permanently associate the content of
     * the slot to {@code this} instance. The index normally corresponds to the
     * position within the code of all editable content, starting with {@code 0}
     *
     * @param index
     *            the index
     * @return this instance
     */
    EditableTemplateFragmentImpl setIndex(int index) {
        // The tag takes the index as text, so 2 is stored as "2".
        getDelegate().setIndex(String.valueOf(index));
        return this;
    }

    EditableTemplateFragmentImpl setAssetToEdit(String assetType, String assetId) {
        // Type and id are applied independently; a null for either leaves that part of the tag
        // unchanged.
        if (null != assetType) {
            getDelegate().setAssettype(assetType);
        }
        if (null != assetId) {
            getDelegate().setAssetid(assetId);
        }
        return this;

    }

    @Override
    public EditableTemplateFragmentImpl editField(String field) {
        if (null != field) {
            getDelegate().setField(field);
        }
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl editField(String field, int index) {
        return editField(field).setIndex(index);
    }

    @Override
    public EditableTemplateFragmentImpl editAsset(String assetType, String assetId, String field) {
        return setAssetToEdit(assetType, assetId).editField(field);
    }

    @Override
    public EditableTemplateFragmentImpl editAsset(String assetType, String assetId, String field, int index) {
        // The string overload sets type, id and field, and then the index is applied to the same
        // instance.
        return editAsset(assetType, assetId, field).setIndex(index);
    }

    @Override
    public EditableTemplateFragmentImpl editAsset(String assetType, Long assetId, String field) {
        // Converts the numeric id to its decimal text, so 42L becomes "42", and reuses the string
        // overload.
        return editAsset(assetType, String.valueOf(assetId), field);
    }

    @Override
    public EditableTemplateFragmentImpl editAsset(String assetType, Long assetId, String field, int index) {
        return editAsset(assetType, String.valueOf(assetId), field, index);
    }

    @Override
    public EditableTemplateFragmentImpl editAsset(AssetId assetId, String field) {
        // A null AssetId edits only the field, on whatever asset the tag already names; otherwise
        // the type and id are taken from the AssetId.
        return assetId == null ? editField(field) : editAsset(assetId.getType(), Long.valueOf(assetId.getId()), field);
    }

    @Override
    public EditableTemplateFragmentImpl editAsset(AssetId assetId, String field, int index) {
        return assetId == null ? editField(field, index) : editAsset(assetId.getType(),
                Long.valueOf(assetId.getId()), field, index);
    }

    @Override
    public EditableTemplateFragmentImpl addLegalTypes(String type, String... more) {
        if (null != type) {
            getLegalTypes().add(type);
        }
        // Null entries in more are filtered out and the set drops repeats, so addLegalTypes("a",
        // null, "a", "b") leaves {"a","b"}.
        Iterable<String> moreTypes = Iterables.filter(Arrays.asList(more), new Predicate<String>() {
            @Override
            public boolean apply(String input) {
                return input != null;
            }
        });
        if (Iterables.size(moreTypes) > 0) {
            getLegalTypes().addAll(Lists.newArrayList(moreTypes));
        }
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl addEditorRoles(String role, String... more) {
        if (null != role) {
            getEditorRoles().add(role);
        }
        // Uses the same null filtering and duplicate dropping as addLegalTypes.
        Iterable<String> moreRoles = Iterables.filter(Arrays.asList(more), new Predicate<String>() {
            @Override
            public boolean apply(String input) {
                return input != null;
            }
        });
        if (Iterables.size(moreRoles) > 0) {
            getEditorRoles().addAll(Lists.newArrayList(moreRoles));
        }
        return this;
    }

    @Override
    EditableTemplateFragmentImpl clearButtons() {
        // Called by setEditableAttributes so that an override replaces the button set instead of
        // adding to it.
        getButtons().clear();
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl addButtons(String button, String... more) {
        if (null != button) {
            getButtons().add(button);
        }
        // Uses the same null filtering and duplicate dropping as addLegalTypes.
        Iterable<String> moreButtons = Iterables.filter(Arrays.asList(more), new Predicate<String>() {
            @Override
            public boolean apply(String input) {
                return input != null;
            }
        });
        if (Iterables.size(moreButtons) > 0) {
            getButtons().addAll(Lists.newArrayList(moreButtons));
        }
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl setStyles(String styles) {
        if (null != styles) {
            // Stored as the tag's CSS style, which is separate from the rendering Style set by
            // useStyle.
            getDelegate().setCssstyle(styles);
        }
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl setTitle(String title) {
        if (null != title) {
            getDelegate().setTitle(title);
        }
        return this;
    }

    @Override
    public EditableTemplateFragmentImpl setEmptyText(String emptyText) {
        if (null != emptyText) {
            getDelegate().setEmptytext(emptyText);
        }
        return this;
    }

    @Override
    void populateDelegate() {
        // The inner fragment writes the arguments first. Each set is then joined with commas, and
        // an empty set is sent as null so that the tag gets no value rather than an empty string;
        // for example, roles {"r1","r2"} become "r1,r2".
        templateFragmentDelegate.populateDelegate();

        getDelegate().setClegal(getLegalTypes().size() > 0 ? StringUtils.join(getLegalTypes(), ",") : null);
        getDelegate().setRoles(getEditorRoles().size() > 0 ? StringUtils.join(getEditorRoles(), ",") : null);
        getDelegate().setButtons(getButtons().size() > 0 ? StringUtils.join(getButtons(), ",") : null);
    }

    @Override
    TemplateFragmentImpl asReadOnly() {
        // Wraps the same CallTemplate, so tag values already set, including the editing ones, stay
        // visible; only the specified-site flag is carried over from this fragment into the new
        // view.
        final TemplateFragmentImpl copyFragment = new TemplateFragmentImpl(templateFragmentDelegate.getDelegate());
        copyFragment.useSpecifiedSite(usesSpecifiedSite());
        return copyFragment;
    }

    @Override
    void setInContext(ContextProvider<ICS> provider) {
        // Both need the provider: this fragment's context delegate supplies the site for
        // setAttributesFromContext, and the inner fragment receives the provider for its own use.
        getContextDelegate().setInContext(provider);
        templateFragmentDelegate.setInContext(provider);
    }

    @Override
    EditableTemplateFragmentImpl copy(int rank) {
        CallTemplate sourceDelegate = getDelegate();
        // Starts from a new, empty CallTemplate and replays the source tag's current values
        // through the fluent setters, whose null checks skip any settings the source never had.
        EditableTemplateFragmentImpl copy = new EditableTemplateFragmentImpl(new CallTemplate());
        copy.useStyle(Style.toStyle(sourceDelegate.getStyle()))
                .editAsset(sourceDelegate.getAssetType(), sourceDelegate.getAssetId(), sourceDelegate.getField())
                .forAsset(sourceDelegate.getC(), sourceDelegate.getCid())
                .forContext(sourceDelegate.getContext()).inSite(sourceDelegate.getSite())
                .invokeFrom(sourceDelegate.getTid())
                .resolveDevice(Boolean.parseBoolean(sourceDelegate.getResolvetemplatefordevice()))
                .setArguments(sourceDelegate.getPackedargs()).setEmptyText(sourceDelegate.getEmptyText())
                .setSlotname(sourceDelegate.getSlotName()).setStyles(sourceDelegate.getCssStyle())
                .setTitle(sourceDelegate.getTitle()).setVariant(sourceDelegate.getVariant())
                .useDevice(sourceDelegate.getD()).useTemplate(sourceDelegate.getTname());

        // Arguments, buttons, roles and legal types are added into the copy's own collections, so
        // later changes to either fragment's sets do not reach the other.
        copy.getArgs().addAll(getArgs());
        copy.getArgumentMap().putAll(getArgumentMap());
        copy.getButtons().addAll(getButtons());
        copy.getEditorRoles().addAll(getEditorRoles());
        copy.getLegalTypes().addAll(getLegalTypes());
        // The chain above called inSite, which always marks the site as specified, so the source's
        // own flag is restored here; without this step, a copy of a context-site fragment would
        // stop taking its site from context.
        copy.useSpecifiedSite(usesSpecifiedSite());

        // Each copy gets its own rank as its index, so copy(3) stores "3" on the new tag.
        copy.setIndex(rank);

        return copy;
    }

    @Override
    void populatePrototypeDelegate() {
        // A new SlotList is created on every call, so values from an earlier prototype never leak
        // into this one.
        prototypeDelegate = new SlotList();
        // The CallTemplate must be populated first, because the buttons, legal types and roles
        // copied below are read back from it as joined strings.
        populateDelegate();
        CallTemplate tagDelegate = getDelegate();
        String assetId = tagDelegate.getAssetId();
        // Asset id and type are copied only when they are non-blank; otherwise the SlotList keeps
        // its own values. The remaining settings are copied as they are, null included.
        if (StringUtils.isNotBlank(assetId)) {
            prototypeDelegate.setAssetid(assetId);
        }

        String assetType = tagDelegate.getAssetType();
        if (StringUtils.isNotBlank(assetType)) {
            prototypeDelegate.setAssettype(assetType);
        }

        prototypeDelegate.setButtons(tagDelegate.getButtons());
        prototypeDelegate.setClegal(tagDelegate.getClegal());
        prototypeDelegate.setContext(tagDelegate.getContext());
        prototypeDelegate.setEmptytext(tagDelegate.getEmptyText());
        prototypeDelegate.setField(tagDelegate.getField());
        prototypeDelegate.setRoles(tagDelegate.getRoles());
        prototypeDelegate.setSlotname(tagDelegate.getSlotName());
        prototypeDelegate.setStyle(tagDelegate.getStyle());
        prototypeDelegate.setTitle(tagDelegate.getTitle());
        prototypeDelegate.setTname(tagDelegate.getTname());
        prototypeDelegate.setVariant(tagDelegate.getVariant());
    }

    @Override
    SlotList getPrototypeDelegate() {
        return prototypeDelegate;
    }

}
