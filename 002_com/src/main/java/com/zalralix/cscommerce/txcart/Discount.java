/*
 * Holds one discount: a bucket id, store id, description and amount. The constructor turns null
 * strings into "" but stores the amount as given.
 */
package com.zalralix.cscommerce.txcart;

import java.io.Serializable;
import java.math.BigDecimal;

/**
* This class defines the discount structure.
* It contains three Strings and a BigDecimal.
*
*/
class Discount implements Cloneable, Serializable 
{
    
    private static final long serialVersionUID = -6628210617679552240L;
    String  bucketID, storeID, description;
    BigDecimal discountAmount;
    
/**
* Basic constructor.
*/
Discount(String bID, String sID, String desc, BigDecimal amt)
    {
    bucketID = (bID != null) ? bID : "";
    storeID = (sID != null) ? sID : "";
    description = (desc != null) ? desc : "";
    discountAmount = amt;
    }
}
