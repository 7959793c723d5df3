/*
 * The cart of a visitor as kept by a custom cart store: user id, items, tax and shipping totals,
 * transaction id and cart parameters. toJSON and fromJSON convert it with SitesCartUtil; the
 * setters also serve the JSON mapper.
 */
package com.zalralix.visitor.cart;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SitesCartBean
{
    private String userId;
    private List<CartItem> items = new ArrayList<CartItem>();
    private BigDecimal tax;
    private BigDecimal shippingCharges;
    private String transactionId;
    private Map parameters;

    public SitesCartBean()
    {
    }

    public String getUserId()
    {
        return userId;
    }

    public void setUserId(String userId)
    {
        this.userId = userId;
    }

    public List<CartItem> getItems()
    {
        return items;
    }

    public void setItems(List<CartItem> items)
    {
        this.items = items;
    }

    public BigDecimal getTax()
    {
        return tax;
    }

    public void setTax(BigDecimal tax)
    {
        this.tax = tax;
    }

    public BigDecimal getShippingCharges()
    {
        return shippingCharges;
    }

    public void setShippingCharges(BigDecimal shippingCharges)
    {
        this.shippingCharges = shippingCharges;
    }

    public String getTransactionId()
    {
        return transactionId;
    }

    public void setTransactionId(String transactionId)
    {
        this.transactionId = transactionId;
    }

    public Map getParameters()
    {
        return parameters;
    }

    public void setParameters(Map parameters)
    {
        this.parameters = parameters;
    }

    /** This cart as JSON, or null when it cannot be written. */
    public String toJSON()
    {
        return SitesCartUtil.toJson(this);
    }

    /** Replaces the contents of this cart with the cart the JSON holds; bad JSON leaves it as is. */
    public void fromJSON(String json)
    {
        SitesCartBean other = SitesCartUtil.fromJson(json);
        if (other != null)
        {
            userId = other.userId;
            items = other.items;
            tax = other.tax;
            shippingCharges = other.shippingCharges;
            transactionId = other.transactionId;
            parameters = other.parameters;
        }
    }
}
