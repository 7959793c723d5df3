/*
 * Adds site handling to argument fragments. A TemplateContextNature either supplies the site from
 * the current inSite context or is told that the caller named the site. Before rendering,
 * setAttributesFromContext fills in the context site unless one was specified, and it fails if
 * none can be found.
 */
package com.ralbevex.assetapi.fragment;

import com.zalralix.framework.jsp.BaseArgs;

import org.apache.commons.lang3.StringUtils;

/**
 * Adds support for template context and multiple arguments to
 * {@link AbstractArgsFragment}.
 *
 *
 *
 * @param <T>
 *            the delegate that calls the template
 */
abstract class AbstractTemplateFragment<T extends BaseArgs, F extends TemplateFragment<F>> extends
        AbstractArgsFragment<T> implements TemplateFragment<F> {

    /**
     * Class used to lookup template information inside of inSite view (i.e.
     * current site, current assetId (cid), and current type (c))
     */
    private TemplateContextNature contextDelegate;

    /**
     * Default constructor
     */
    AbstractTemplateFragment() {

        contextDelegate = new TemplateContextNature();
        // Starts in context mode, so the site comes from the page context unless the site is later
        // marked as specified.
        contextDelegate.useSpecifiedSite(false);
    }

    /**
     * @return the instance used to lookup template information in inSite
     */
    TemplateContextNature getContextDelegate() {
        return contextDelegate;
    }

    /**
     * Forces the fragment to render in the specified site
     *
     * @param use
     *            if {@code true}, always render in the specified site
     */
    void useSpecifiedSite(boolean use) {
        contextDelegate.useSpecifiedSite(use);
    }

    boolean usesSpecifiedSite() {
        return contextDelegate.usesSpecifiedSite();
    }

    /**
     * @return the site used to render the template
     */
    String getSite() {

        return contextDelegate.getSite();
    }

    @Override
    void setAttributesFromContext() {
        if (!usesSpecifiedSite()) {
            String site = getSite();
            if (StringUtils.isBlank(site)) {
                // Rendering cannot proceed without a site, so a null, empty or whitespace-only
                // site is an error rather than a silent default.
                throw new IllegalStateException("No site specified");
            }
            // Where inSite marks the site as specified, as EditableTemplateFragmentImpl's does,
            // later calls skip this lookup.
            inSite(site);
        }
    }

}
