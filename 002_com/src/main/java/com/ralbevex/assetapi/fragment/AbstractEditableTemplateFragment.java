/*
 * Adds inSite editing behaviour on top of template fragments. It decides from EditableAttributes
 * whether the fragment is editable, and it applies whichever display attributes those attributes
 * override. Subclasses supply the button reset, copying and the prototype tag.
 */
package com.ralbevex.assetapi.fragment;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.jsp.BaseArgs;

/**
 * An enhanced version of {@link AbstractTemplateFragment} that supports
 * templates that will be edited in inSite.
 */
abstract class AbstractEditableTemplateFragment<T extends BaseArgs, P extends Base, F extends EditableTemplateFragment<F>>
        extends AbstractTemplateFragment<T, F> implements EditableTemplateFragment<F> {

    abstract F clearButtons();

    /**
     * The fragment is editable unless the attributes explicitly disable it.
     */
    @Override
    boolean isEditable(EditableAttributes editableAttributes) {
        boolean isEditableInView = editableAttributes.isEditable();
        boolean overridesEditable = editableAttributes.overridesEditable();
        // The fragment is editable unless editability was explicitly set to false: with no
        // override the result is true, setEditable(true) gives true, and setEditable(false) gives
        // false.
        return !overridesEditable || isEditableInView;
    }

    abstract F copy(int rank);

    abstract void populatePrototypeDelegate();

    abstract P getPrototypeDelegate();

    /**
     * Sets the attributes that will be editable in inSite
     *
     * @param editableAttributes
     *            the attributes
     */
    void setEditableAttributes(EditableAttributes editableAttributes) {
        if (editableAttributes.overridesStyles()) {
            setStyles(editableAttributes.getStyles());
        }
        if (editableAttributes.overridesTitle()) {
            setTitle(editableAttributes.getTitle());
        }
        if (editableAttributes.overridesEmptyText()) {
            setEmptyText(editableAttributes.getEmptyText());
        }
        if (editableAttributes.overridesButtons()) {
            // The buttons are cleared first, so the override replaces any buttons added earlier
            // instead of merging with them.
            clearButtons();
            String[] buttons = editableAttributes.getButtons().split(",");
            for (String each : buttons) {
                // Each comma-separated entry is trimmed, so "edit, remove" adds "edit" and
                // "remove".
                addButtons(each.trim());
            }
        }

    }

}
