/*
 * Collects variable names in insertion order and, when the delegate is populated, hands them to
 * the BaseArgs tag as one comma-joined string.
 */
package com.ralbevex.assetapi.fragment;

import com.zalralix.framework.jsp.BaseArgs;

import java.util.Collection;
import java.util.LinkedHashSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Base class that allows for the addition of arguments to fragments.
 *
 * @param <T>
 *            the {@link BaseArgs} delegate
 */
abstract class AbstractArgsFragment<T extends BaseArgs> extends AbstractFragment<T> {

    /**
     * List of arguments that will be transformed to a comma-delimited argument
     * for use in {@link BaseArgs}.
     */
    private Collection<String> args = new LinkedHashSet<String>();

    /**
     * The list of variables that will be joined to create the arguments passed
     * to rendering tags
     *
     * @return the variables
     */
    Collection<String> getArgs() {
        return args;
    }

    /**
     * Joins the arguments and adds them to {@link #getDelegate()}.
     */
    void populateDelegate() {

        // Reads through getArgs so that a subclass overriding it supplies the set; an empty set
        // yields null rather than "", and {"a","b"} becomes "a,b".
        getDelegate().setArgs(getArgs().size() > 0 ? StringUtils.join(getArgs(), ",") : null);
    }
}
