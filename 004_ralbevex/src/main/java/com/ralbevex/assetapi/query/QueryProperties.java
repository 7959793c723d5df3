/*
 * Holds optional search settings for a Query or a ConditionExpression, which are read back by
 * whatever runs the search. Each field is a plain private value with a getter and a setter.
 * Setters store what they are given with no range or null checks, and no setter depends on
 * another, so they can be called in any order. The defaults come from the field initializers.
 */
package com.ralbevex.assetapi.query;

import oracle.javatools.annotations.Exported;

/**
 * Query properties.
 *
 */
@Exported
public final class QueryProperties {
    /**
     * Defaults to -1 until setMaxRows is called; any int is accepted.
     */
    private int maxRows = -1;
    private boolean isBasicSearch = false;
    /**
     * Both bound flags are false by default, which the accessor contract reads as exclusive at
     * each end of a BETWEEN range. The two flags are independent, so one end can be made inclusive
     * on its own.
     */
    private boolean isLowerEqual = false;
    private boolean isUpperEqual = false;
    private boolean isCaseSensitive = false;
    /**
     * The only flag that starts true, so immediate-only applies unless setIsImmediateOnly(false)
     * is called.
     */
    private boolean isImmediateOnly = true;
	private boolean isFixedList = false;
    /**
     * parser stays null, and confidence and maxAnswers stay 0, until their setters run, because
     * these fields have no initializer.
     */
    private String parser;
    private float confidence;
    private int maxAnswers;
    /**
     * Defaults to 2 until setLoadDependency is called.
     */
    private int loadDependency = 2;
    /**
     * A boxed Long that starts null, so code that unboxes getSite() to long throws
     * NullPointerException when no site was set.
     */
    private Long site = null;
    private boolean readAll = false;
    private int startIndex = 0;

    /**
     * A maximum number of rows to return.
     * @return maximum number of rows to return
     */
    public int getMaxRows() {
        return maxRows;
    }

    /**
     * A maximum number of rows to return.
     * @param maxRows number of rows to return
     */
    public void setMaxRows(int maxRows) {
        // Stored as given; nothing checks that it is positive or consistent with startIndex or
        // maxAnswers.
        this.maxRows = maxRows;
    }

    /**
     * Whether the search must be performed as a basic search.
     * @return true if search should be a basic search
     */
    public boolean getIsBasicSearch() {
        // The getter uses a get prefix rather than is, so JavaBeans introspection sees the
        // property as isBasicSearch; the same holds for the other getIs accessors, unlike
        // isReadAll and isFixedList.
        return isBasicSearch;
    }

    /**
     * Whether the search must be performed as a basic search.
     * @param basicSearch true if search should be a basic search
     */
    public void setIsBasicSearch(boolean basicSearch) {
        isBasicSearch = basicSearch;
    }

    /**
     * "Lower" argument of the {@link OpTypeEnum#BETWEEN} operators, whether it should be inclusive or exclusive.
     *
     * @return true if inclusive, opposite to exclusive
     */
    public boolean getIsLowerEqual() {
        return isLowerEqual;
    }
    /**
     * "Lower" argument of the {@link OpTypeEnum#BETWEEN} clause operators, whether it should be inclusive or
     * exclusive.
     *
     * @param lowerEqual true if inclusive, opposite to exclusive
     */
    public void setIsLowerEqual(boolean lowerEqual) {
        isLowerEqual = lowerEqual;
    }

    /**
     * "Upper" argument of the {@link OpTypeEnum#BETWEEN} clause operators, whether it should be inclusive or
     * exclusive.
     *
     * @return true if inclusive, opposite to exclusive
     */
    public boolean getIsUpperEqual() {
        return isUpperEqual;
    }
    /**
     * For the {@link OpTypeEnum#BETWEEN} operator, whether it should be inclusive or exclusive.
     *
     * @param upperEqual true if inclusive, opposite to exclusive
     */
    public void setIsUpperEqual(boolean upperEqual) {
        isUpperEqual = upperEqual;
    }

    /**
     * Whether the search should be case sensitive.
     * @return true if case sensitive
     */
    public boolean getIsCaseSensitive() {
        return isCaseSensitive;
    }

    /**
     * Whether the search should be case sensitive.
     * @param caseSensitive true if case sensitive
     */
    public void setIsCaseSensitive(boolean caseSensitive) {
        isCaseSensitive = caseSensitive;
    }

    /**
     * Whether the search should be performed only against immediate asset children, or against all children.
     *
     * @return true if only immediate children of a parent asset are to be counted, false if all children.
     */
    public boolean getIsImmediateOnly() {
        return isImmediateOnly;
    }

    /**
     * Whether the search should be performed only against immediate asset children, or against all children.
     *
     * @param immediateOnly true if only immediate children of a parent asset are to be counted, false if all children.
     */
    public void setIsImmediateOnly(boolean immediateOnly) {
        isImmediateOnly = immediateOnly;
    }

    /**
     * Get the language parser.
     * @return the language parser.
     */
    public String getParser() {
        return parser;
    }

    /**
     * Specify the language parser.
     * @param parser the language parser.
     */
    public void setParser(String parser) {
        this.parser = parser;
    }

    /**
     * Get the confidence threshold for the query results.
     * @return the confidence threshold for the query results
     */
    public float getConfidence() {
        return confidence;
    }

    /**
     * Specify confidence threshold for the query results.
     * @param confidence the confidence threshold for the query results
     */
    public void setConfidence(float confidence) {
        // Any float is accepted, including negative values or NaN.
        this.confidence = confidence;
    }

    /**
     * Get maximum number of answers to return.
     * @return the maximum number of answers to return.
     */
    public int getMaxAnswers() {
        return maxAnswers;
    }

    /**
     * Specify maximum number of answers to return.
     * @param maxAnswers the maximum number of answers to return.
     */
    public void setMaxAnswers(int maxAnswers) {
        this.maxAnswers = maxAnswers;
    }

    /**
     * Get the dependency load level.
     * @return the level of depth.
     */
    public int getLoadDependency() {
        return loadDependency;
    }

    /**
     * Specify the dependency load level.
     * @param loadDependency the level of depth.
     */
    public void setLoadDependency(int loadDependency) {
        // The depth level is not bounds-checked.
        this.loadDependency = loadDependency;
    }

    /**
     * Get the current site.
     * @return current site.
     */
    public Long getSite() {
        return site;
    }

    /**
     * Specify the current site.
     * @param site current site.
     */
    public void setSite(Long site) {
        // Passing null returns the site to its default state.
        this.site = site;
    }

    /**
     * Whether to load text fields completely.
     * @return true if all text should be read
     */
    public boolean isReadAll() {
        return readAll;
    }

    /**
     * Specify whether to load text fields completely.
     * @param readAll true if all text should be read
     */
    public void setReadAll(boolean readAll) {
        // Defaults to false, so full text loading is off unless this is set.
        this.readAll = readAll;
    }

    /**
     * The first index of the row to return.
     * @return first index of the row to return
     */
    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Specify the first index of the row to return.
     * @param startIndex first index of the row to return
     */
    public void setStartIndex(int startIndex) {
        // Stored as given, so a negative start is not rejected here.
        this.startIndex = startIndex;
    }

    /**
     * Whether the query should return a fixed list as specified in the query.
     *
     * @return the flag determining whether the result should be a fixed list as specified in the query
     */
    public boolean isFixedList() {
        return isFixedList;
    }

    /**
     * Determine whether the query should return rows in the fixed list as specified in the query.
     * @param fixedList the value of the flag whether to fix the list
     */
    public void setFixedList(boolean fixedList) {
        // Paired with the is-getter, so bean tools see this property as fixedList, unlike the
        // getIs properties.
        isFixedList = fixedList;
    }
}
