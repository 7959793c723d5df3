/*
 * Holds a list of SingleVariant objects and finds one by name. The list is never null: the
 * constructor creates an empty one and the setter replaces a null argument with a new empty list,
 * so getVariant can iterate without a check.
 */
package com.ralbevex.abtest.beans;

import java.util.ArrayList;
import java.util.List;

/**
 *    This class represents all variants information
 */
public class AllVariants {

	
    private List<SingleVariant> variants;
    /**
     * Constructs a default instance.
     */
    public AllVariants() {
    	variants = new ArrayList<SingleVariant>();
    }

    /**
     * The variants
     * @return 
     * @see #setVariants(List)   
     */
    public List<SingleVariant> getVariants() {
		return variants;
	}
    /**
     * sets variants
     * @param variants the variants to set
     * @see #getVariants()
     */
	public void setVariants(final List<SingleVariant> variants) {
		if (variants != null) {
			// The caller's list itself is stored, not a copy, so later changes to it show through
			// getVariants.
			this.variants = variants;
		}else {
			this.variants = new ArrayList<SingleVariant>();
		}
	}
	
	/**
	 * Will return the variant from the variants for the variant 
	 * name specified in the paramter
	 * 
	 * @param variantName the name of the variant to retrieve
	 * 
	 * @return null will be returned if the variant could not be 
	 * found in the variants list
	 */
	public SingleVariant getVariant(final String variantName) {
		SingleVariant retVariant = null;
		if (variantName != null) {
			for (SingleVariant variant: getVariants()) {
				// A linear scan returns the first entry whose name equals the argument; a null
				// argument or no match gives null.
				if (variantName.equals(variant.getName())) {
					retVariant = variant;
					break;
				}
			}
		}
		return retVariant;
	}

}
