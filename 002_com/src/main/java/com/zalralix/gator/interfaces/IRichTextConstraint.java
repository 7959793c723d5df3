/*
 * A rich-text constraint: a search expression on an indexed attribute, with the parser, the
 * confidence threshold and the maximum number of answers.
 */
package com.zalralix.gator.interfaces;

public interface IRichTextConstraint extends IConstraint
{
    String getAttributeTypeName();

    String getAttributeName();

    String getExpression();

    String getParser();

    float getConfidence();

    int getMaxAnswers();
}
