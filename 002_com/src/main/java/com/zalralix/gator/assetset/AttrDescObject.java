/*
 * Holds one attribute description: a variable name, an ordering value and an integer type. The
 * constructor fixes all three, and each is read through its getter.
 */
package com.zalralix.gator.assetset;

/**
 * Just associates the information for one attribute description.
 *
 * For internal use only.
 *
 * @product cscommerce
 */
public class AttrDescObject
{

    private String varName;
    private int ordering;
    private int type;

    public AttrDescObject(String varName, int ordering, int type)
    {
        this.varName = varName;
        this.ordering = ordering;
        this.type = type;
    }

    public String getVarName() 
    {
        return varName;
    }

    public int getOrdering() 
    {
        return ordering;
    }

    public int getType() 
    {
        return type;
    }

}
