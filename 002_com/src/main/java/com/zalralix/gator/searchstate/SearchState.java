/*
 * A search state: constraints kept by bucket name in the order added, joined by "and" (type 0)
 * or "or" (type 1). Adding a constraint under a bucket that holds one replaces it. The nested
 * classes are the constraint kinds; getConstraintType tells them apart (0 standard, 1 rich
 * text, 2 range, 3 nested, 4 like, 5 has ancestor, 6 has descendant). duplicate copies the
 * constraints, nested search states included.
 */
package com.zalralix.gator.searchstate;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;
import com.zalralix.gator.interfaces.IAssetConstraint;
import com.zalralix.gator.interfaces.IConstraint;
import com.zalralix.gator.interfaces.INestedConstraint;
import com.zalralix.gator.interfaces.IRangeConstraint;
import com.zalralix.gator.interfaces.IRichTextConstraint;
import com.zalralix.gator.interfaces.ISearchState;
import com.zalralix.gator.interfaces.IStandardConstraint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Constraints sit in a LinkedHashMap keyed by bucket, so getBuckets and duplicate follow insertion
 * order; re-adding an existing bucket swaps its constraint but keeps its original position.
 */
public class SearchState implements ISearchState
{
    /**
     * Only 0 and 1 have a meaning here; setType stores any int unchecked and duplicate carries it
     * over.
     */
    private int type = 0;
    /**
     * The map accepts null as a bucket name like any other key, and a bucket holds at most one
     * constraint.
     */
    private final Map<String, IConstraint> constraints = new LinkedHashMap<String, IConstraint>();

    public SearchState()
    {
    }

    public void setType(int type)
    {
        this.type = type;
    }

    public int getType()
    {
        return type;
    }

    /**
     * Copies the first count entries into a one-column list named value: count 2 with {a, b, c}
     * gives rows a and b, while a count above the array length throws
     * ArrayIndexOutOfBoundsException.
     */
    private static IList valueList(int count, String[] values)
    {
        SingleStringList list = new SingleStringList(count, "value");
        for (int i = 0; i < count; i++)
            list.setRow(i, values[i]);
        return list;
    }

    /**
     * The values list is stored as given, not copied, so later edits to it show through the
     * constraint and through any duplicate.
     */
    public void addStandardConstraint(String bucket, String attributeTypeName, String attributeName, IList values,
            boolean immediateOnly, boolean caseInsensitive)
    {
        constraints.put(bucket, new Standard(0, attributeTypeName, attributeName, values, immediateOnly, caseInsensitive));
    }

    /**
     * Converts the array with valueList and delegates, so both forms build the same type-0
     * Standard.
     */
    public void addStandardConstraint(String bucket, String attributeTypeName, String attributeName, int count,
            String[] values, boolean immediateOnly, boolean caseInsensitive)
    {
        addStandardConstraint(bucket, attributeTypeName, attributeName, valueList(count, values), immediateOnly, caseInsensitive);
    }

    public void addLikeConstraint(String bucket, String attributeTypeName, String attributeName, IList values,
            boolean immediateOnly, boolean caseInsensitive)
    {
        // A like constraint reuses Standard with type 4, so only getConstraintType, not the class,
        // tells it from a standard one.
        constraints.put(bucket, new Standard(4, attributeTypeName, attributeName, values, immediateOnly, caseInsensitive));
    }

    public void addLikeConstraint(String bucket, String attributeTypeName, String attributeName, int count,
            String[] values, boolean immediateOnly, boolean caseInsensitive)
    {
        // Same conversion as the standard array form, ending in a type-4 Standard.
        addLikeConstraint(bucket, attributeTypeName, attributeName, valueList(count, values), immediateOnly, caseInsensitive);
    }

    public void addRichTextConstraint(String bucket, String attributeTypeName, String attributeName, String expression,
            String parser, float confidence, int maxAnswers)
    {
        // Confidence and maxAnswers are kept as passed, without range checks.
        constraints.put(bucket, new RichText(attributeTypeName, attributeName, expression, parser, confidence, maxAnswers));
    }

    public void addRangeConstraint(String bucket, String attributeTypeName, String attributeName, String lowerLimit,
            boolean lowerEqual, String upperLimit, boolean upperEqual, boolean caseInsensitive)
    {
        // Each limit carries its own Equal flag and both are stored unchecked, so the two ends may
        // be set differently.
        constraints.put(bucket, new Range(attributeTypeName, attributeName, lowerLimit, lowerEqual, upperLimit, upperEqual,
                caseInsensitive));
    }

    public void addNestedConstraint(String bucket, ISearchState nested)
    {
        // The nested state is held by reference; later changes to it alter this search as well,
        // until duplicate makes an independent copy.
        constraints.put(bucket, new Nested(nested));
    }

    public void addHasAncestorConstraint(String bucket, String assetType, String assetID, boolean immediateOnly)
    {
        // Has-ancestor and has-descendant share AssetRelation and differ only in the type, 5 here
        // and 6 in the next method.
        constraints.put(bucket, new AssetRelation(5, assetType, assetID, immediateOnly));
    }

    public void addHasDescendantConstraint(String bucket, String assetType, String assetID, boolean immediateOnly)
    {
        constraints.put(bucket, new AssetRelation(6, assetType, assetID, immediateOnly));
    }

    /**
     * Returns null for a bucket never added or already deleted.
     */
    public IConstraint findConstraint(String bucket)
    {
        return constraints.get(bucket);
    }

    public Enumeration getBuckets()
    {
        // Enumerates a snapshot of the keys, so adding or deleting constraints while walking the
        // buckets neither throws ConcurrentModificationException nor changes the walk.
        return Collections.enumeration(new ArrayList<String>(constraints.keySet()));
    }

    public void deleteConstraint(String bucket)
    {
        // Removing an absent bucket does nothing.
        constraints.remove(bucket);
    }

    /**
     * Only Nested constraints are rebuilt, recursing once per nesting level; the others have final
     * fields and are shared, a Standard's value list included. E.g. buckets b1 (Standard) and b2
     * (Nested over inner) give a copy holding the same b1 object and a new Nested over
     * inner.duplicate().
     */
    public ISearchState duplicate()
    {
        SearchState copy = new SearchState();
        // Set directly since the field is private to this class; the copy's map starts empty.
        copy.type = type;
        for (Map.Entry<String, IConstraint> e : constraints.entrySet())
        {
            IConstraint c = e.getValue();
            // The nested state is reached through its interface, so its own duplicate decides how
            // deep the copy goes.
            if (c instanceof Nested)
                c = new Nested(((Nested) c).getSearchState().duplicate());
            // Entries are put in iteration order, so the copy keeps the original bucket order.
            copy.constraints.put(e.getKey(), c);
        }
        return copy;
    }

    /** A standard (type 0) or like (type 4) constraint. */
    static class Standard implements IStandardConstraint
    {
        /**
         * 0 or 4 as SearchState passes them; the constructor accepts any value.
         */
        private final int constraintType;
        private final String attributeTypeName;
        private final String attributeName;
        /**
         * The caller's list itself, handed back unchanged by getAttributeValueList.
         */
        private final IList values;
        private final boolean immediateOnly;
        private final boolean caseInsensitive;

        Standard(int constraintType, String attributeTypeName, String attributeName, IList values, boolean immediateOnly,
                boolean caseInsensitive)
        {
            this.constraintType = constraintType;
            this.attributeTypeName = attributeTypeName;
            this.attributeName = attributeName;
            this.values = values;
            this.immediateOnly = immediateOnly;
            this.caseInsensitive = caseInsensitive;
        }

        public int getConstraintType()
        {
            return constraintType;
        }

        public String getAttributeTypeName()
        {
            return attributeTypeName;
        }

        public String getAttributeName()
        {
            return attributeName;
        }

        public IList getAttributeValueList()
        {
            return values;
        }

        public boolean getImmediateOnly()
        {
            return immediateOnly;
        }

        public boolean getCaseInsensitive()
        {
            return caseInsensitive;
        }
    }

    /**
     * Fixed at type 2; all fields are final, so a range never changes once built, which lets
     * duplicate share it.
     */
    static class Range implements IRangeConstraint
    {
        private final String attributeTypeName;
        private final String attributeName;
        private final String lowerLimit;
        private final boolean lowerEqual;
        private final String upperLimit;
        private final boolean upperEqual;
        private final boolean caseInsensitive;

        Range(String attributeTypeName, String attributeName, String lowerLimit, boolean lowerEqual, String upperLimit,
                boolean upperEqual, boolean caseInsensitive)
        {
            this.attributeTypeName = attributeTypeName;
            this.attributeName = attributeName;
            this.lowerLimit = lowerLimit;
            this.lowerEqual = lowerEqual;
            this.upperLimit = upperLimit;
            this.upperEqual = upperEqual;
            this.caseInsensitive = caseInsensitive;
        }

        public int getConstraintType()
        {
            return 2;
        }

        public String getAttributeTypeName()
        {
            return attributeTypeName;
        }

        public String getAttributeName()
        {
            return attributeName;
        }

        public String getLowerLimit()
        {
            return lowerLimit;
        }

        public boolean getLowerLimitEqual()
        {
            return lowerEqual;
        }

        public String getUpperLimit()
        {
            return upperLimit;
        }

        public boolean getUpperLimitEqual()
        {
            return upperEqual;
        }

        public boolean getCaseInsensitive()
        {
            return caseInsensitive;
        }
    }

    /**
     * Fixed at type 1 and immutable like Range, so duplicate shares it between copies.
     */
    static class RichText implements IRichTextConstraint
    {
        private final String attributeTypeName;
        private final String attributeName;
        private final String expression;
        private final String parser;
        private final float confidence;
        private final int maxAnswers;

        RichText(String attributeTypeName, String attributeName, String expression, String parser, float confidence,
                int maxAnswers)
        {
            this.attributeTypeName = attributeTypeName;
            this.attributeName = attributeName;
            this.expression = expression;
            this.parser = parser;
            this.confidence = confidence;
            this.maxAnswers = maxAnswers;
        }

        public int getConstraintType()
        {
            return 1;
        }

        public String getAttributeTypeName()
        {
            return attributeTypeName;
        }

        public String getAttributeName()
        {
            return attributeName;
        }

        public String getExpression()
        {
            return expression;
        }

        public String getParser()
        {
            return parser;
        }

        public float getConfidence()
        {
            return confidence;
        }

        public int getMaxAnswers()
        {
            return maxAnswers;
        }
    }

    /**
     * Fixed at type 3; the only constraint kind that duplicate rebuilds rather than shares.
     */
    static class Nested implements INestedConstraint
    {
        private final ISearchState searchState;

        Nested(ISearchState searchState)
        {
            this.searchState = searchState;
        }

        public int getConstraintType()
        {
            return 3;
        }

        public ISearchState getSearchState()
        {
            // Returns the held state itself, so changes made through it reach every search holding
            // this Nested.
            return searchState;
        }
    }

    /** A has-ancestor (type 5) or has-descendant (type 6) constraint. */
    static class AssetRelation implements IAssetConstraint
    {
        /**
         * 5 or 6 as SearchState passes them; assetID is kept as a string and never parsed here.
         */
        private final int constraintType;
        private final String assetType;
        private final String assetID;
        private final boolean immediateOnly;

        AssetRelation(int constraintType, String assetType, String assetID, boolean immediateOnly)
        {
            this.constraintType = constraintType;
            this.assetType = assetType;
            this.assetID = assetID;
            this.immediateOnly = immediateOnly;
        }

        public int getConstraintType()
        {
            return constraintType;
        }

        public String getAssetTypeName()
        {
            return assetType;
        }

        public String getAssetID()
        {
            return assetID;
        }

        public boolean getImmediateOnly()
        {
            return immediateOnly;
        }
    }
}
