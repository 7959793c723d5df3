/*
 * Carries the inSite display settings for a fragment, together with one flag per setting that
 * records whether the setting was given at all. Every setter raises its flag, even for a null or
 * false value, so callers should read a value only after checking the matching overrides method. A
 * fresh instance overrides nothing and returns false or null.
 */
package com.ralbevex.assetapi.fragment;

/**
 * Exists to preserve the difference between having a value that is "enabled"
 * and "enabled=false" or "disabled" if not specified.
 *
 *
 */
class EditableAttributes {

    /**
     * Meaningful only when overrideEditable is true; a false value here does not by itself disable
     * editing.
     */
    private boolean editable;

    private String styles;
    private String title;
    private String emptyText;
    private String buttons;
    /**
     * No method here lowers an override flag once it has been raised.
     */
    private boolean overrideEditable;
    private boolean overrideStyles;
    private boolean overrideTitle;
    private boolean overrideEmptyText;
    private boolean overrideButtons;

    /**
     * @return the editable
     */
    boolean isEditable() {
        // default: overrideEditable == false
        return editable;
    }

    /**
     * @param editable
     *            the editable to set
     */
    void setEditable(boolean editable) {
        // The flag stays true for all later calls, so setEditable(false) is recorded as an
        // explicit disable rather than as a default.
        overrideEditable = true;
        this.editable = editable;
    }

    /**
     * @return the styles
     */
    String getStyles() {
        // default: overrideStyles == false
        return styles;
    }

    /**
     * @param styles
     *            the styles to set
     */
    void setStyles(String styles) {
        // setStyles(null) still raises overrideStyles, so a null style is passed on as an
        // override.
        overrideStyles = true;
        this.styles = styles;
    }

    /**
     * @return the title
     */
    String getTitle() {
        // default: overrideTitle == false
        return title;
    }

    /**
     * @param title
     *            the title to set
     */
    void setTitle(String title) {
        overrideTitle = true;
        this.title = title;
    }

    /**
     * @return the emptyText
     */
    String getEmptyText() {
        // default: overrideEmptyText == false
        return emptyText;
    }

    /**
     * @param emptyText
     *            the emptyText to set
     */
    void setEmptyText(String emptyText) {
        overrideEmptyText = true;
        this.emptyText = emptyText;
    }

    /**
     * @return the buttons
     */
    String getButtons() {
        // default: overrideButtons == false
        return buttons;
    }

    /**
     * @param buttons
     *            the buttons to set
     */
    void setButtons(String buttons) {
        // A single string of comma-separated names; AbstractEditableTemplateFragment splits and
        // trims it.
        overrideButtons = true;
        this.buttons = buttons;
    }

    /**
     * @return the overrideEditable
     */
    boolean overridesEditable() {
        return overrideEditable;
    }

    /**
     * @return the overrideEmptyText
     */
    boolean overridesEmptyText() {
        return overrideEmptyText;
    }

    /**
     * @return the overrideButtons
     */
    boolean overridesButtons() {
        return overrideButtons;
    }

    /**
     * @return the overrideStyles
     */
    boolean overridesStyles() {
        return overrideStyles;
    }

    /**
     * @return the overrideTitle
     */
    boolean overridesTitle() {
        return overrideTitle;
    }

}
