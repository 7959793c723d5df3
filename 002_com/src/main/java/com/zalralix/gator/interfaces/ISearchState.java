/*
 * A set of search constraints, each stored under a bucket name, joined by "and" (type 0) or "or"
 * (type 1).
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import java.util.Enumeration;

public interface ISearchState
{
    /**
     * Sets how the constraints of this state are joined; getType returns the value last set.
     */
    void setType(int type);

    int getType();

    /**
     * The arguments match the getters of IStandardConstraint: attribute type name, attribute name,
     * value list, immediateOnly and caseInsensitive. The constraint is kept under the bucket name.
     */
    void addStandardConstraint(String bucket, String attributeTypeName, String attributeName, IList values, boolean immediateOnly, boolean caseInsensitive) throws Exception;

    /**
     * The same standard constraint, with the values given as a String array and a count instead of
     * an IList.
     */
    void addStandardConstraint(String bucket, String attributeTypeName, String attributeName, int count, String[] values, boolean immediateOnly, boolean caseInsensitive) throws Exception;

    /**
     * A like constraint takes the same arguments as a standard one, and IStandardConstraint
     * describes both kinds.
     */
    void addLikeConstraint(String bucket, String attributeTypeName, String attributeName, IList values, boolean immediateOnly, boolean caseInsensitive) throws Exception;

    void addLikeConstraint(String bucket, String attributeTypeName, String attributeName, int count, String[] values, boolean immediateOnly, boolean caseInsensitive) throws Exception;

    /**
     * The arguments match the getters of IRichTextConstraint: expression, parser, confidence
     * threshold and maximum number of answers.
     */
    void addRichTextConstraint(String bucket, String attributeTypeName, String attributeName, String expression, String parser, float confidence, int maxAnswers) throws Exception;

    /**
     * Each limit has its own flag, lowerEqual or upperEqual, beside the shared caseInsensitive
     * flag.
     */
    void addRangeConstraint(String bucket, String attributeTypeName, String attributeName, String lowerLimit, boolean lowerEqual, String upperLimit, boolean upperEqual, boolean caseInsensitive) throws Exception;

    /**
     * Another whole search state can be a constraint, so states nest, each with its own type.
     */
    void addNestedConstraint(String bucket, ISearchState nested) throws Exception;

    void addHasAncestorConstraint(String bucket, String assetType, String assetID, boolean immediateOnly) throws Exception;

    void addHasDescendantConstraint(String bucket, String assetType, String assetID, boolean immediateOnly) throws Exception;

    /**
     * Looks up by the bucket name the constraint was added under.
     */
    IConstraint findConstraint(String bucket);

    void deleteConstraint(String bucket);

    ISearchState duplicate();

    /** The bucket names of the constraints, in the order they were added. */
    Enumeration getBuckets();
}
