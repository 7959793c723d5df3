/*
 * Holds one cart line as a serializable value: a row id, the asset type and id it refers to, a
 * quantity, a price amount and a string map of extra parameters. CartServiceManager fills it from
 * a live cart when saving and reads it back when rebuilding a cart, so each field is a plain
 * getter and setter pair with no validation.
 */
package com.zalralix.visitor.cart;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * A class that represents the cart item
 *
 */
public class CartItem implements Serializable{
	
	private static final long serialVersionUID = 3834781312946149498L;
	private String rowID;
	private String assetType;
	private String assetID;
	private double quantity = 0.0;
	private static BigDecimal BIGZERO = new BigDecimal(0.0);
	/**
	 * A new item starts with zero quantity and a zero amount, so an item that never gets setAmount
	 * reports zero rather than null.
	 */
	private BigDecimal amount = BIGZERO ;
	private Map<String, String> parameters = new HashMap<String, String>();
	
	public CartItem(String rowID, String assetType, String assetID){
		this.rowID = rowID;
		this.assetType = assetType;
		this.assetID = assetID;
	}
	
	public CartItem(){
		
	}

	public void setRowID(String rowID) {
		this.rowID = rowID;
	}

	public void setAssetType(String assetType) {
		this.assetType = assetType;
	}

	public void setAssetID(String assetID) {
		this.assetID = assetID;
	}

	public String getRowID() {
		return rowID;
	}

	public String getAssetType() {
		return assetType;
	}

	public String getAssetID() {
		return assetID;
	}

	public void setQuantity(double quantity) {
		this.quantity = quantity;
	}

	public double getQuantity() {
		return quantity;
	}

	public void setAmount(BigDecimal amount) {
		this.amount = amount;
	}
    
   public BigDecimal getAmount() {
		return amount;
	}

   
public Map<String, String> getParameters() {
		return parameters;
	}

	/**
	 * Keeps the given map itself, so later changes made by the caller show through; a null map
	 * makes getParameterValue throw.
	 */
	public void setParameters(Map<String, String> x) {
		this.parameters = x;
	}
	
	/**
	 * Returns null when the name is absent.
	 */
	public String getParameterValue(String parameterName) {
		return parameters.get(parameterName);
	}

   @Override
   public String toString() {
       return "CartItem ["
               + "rowID=" + rowID 
               + ", assetType=" + assetType
               + ", assetID=" + assetID 
               + ", quantity=" + quantity
               + ", amount=" + amount
               + ", parameters=" + parameters 
               + "]";
	}
}
