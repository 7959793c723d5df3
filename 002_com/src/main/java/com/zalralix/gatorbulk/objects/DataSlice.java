/*
 * Collects a sequence of DataSliceRow records through a write-only, cursor-style API. AddNewRow
 * appends a fresh row and makes it current, and every Set or Add call after it forwards to that
 * current row only. Callers must therefore call AddNewRow before the first setter, or the forward
 * hits a null row and throws NullPointerException. Rows are kept in insertion order and read back
 * by position with GetRowCount and GetRow.
 */
package com.zalralix.gatorbulk.objects;

import com.zalralix.gatorbulk.interfaces.IPopulateDataSlice2;

import java.sql.Timestamp;
import java.util.ArrayList;

public class DataSlice implements IPopulateDataSlice2 {

	private ArrayList aList=null;
	/**
	 * The row that all setters write to; it always points at the last appended row, so earlier
	 * rows cannot be edited through this class.
	 */
	private DataSliceRow row=null;

	public DataSlice(int initialCapacity) {
		aList = new ArrayList(initialCapacity);
	}
	public DataSlice() {
		aList = new ArrayList();
	}

	/**
	 * The new row is added to the list before any field is set, so GetRowCount counts it even if
	 * no setter follows.
	 */
	public void AddNewRow() {
		row = new DataSliceRow();
		aList.add(row);
	}

	public void SetAssetUniqueId(String id) {
		row.SetAssetUniqueId(id);
	}

  	public void SetSiteName(String sitename) {
		row.SetSiteName(sitename);
	}
  	public void SetFlexAssetType(String flexAssetType) {
		row.SetFlexAssetType(flexAssetType);
	}
  	public void AddParentGroup(String groupName) {
		row.AddParentGroup(groupName);
	}
  	public void AddParentGroupForDelete(String groupName) {
		row.AddParentGroupForDelete(groupName);
	}

  	public void SetDefinitionAssetName(String definitionAssetName) {
		row.SetDefinitionAssetName(definitionAssetName);
	}
  	public void SetAssetName(String name) {
		row.SetAssetName(name);
	}
  	public void SetAssetPath(String path) {
		row.SetAssetPath(path);
	}
  	public void SetAssetFilename(String filename) {
		row.SetAssetFilename(filename);
	}
  	public void SetAssetDescripiton(String description) {
		row.SetAssetDescripiton(description);
	}
  	public void SetCreatedByUserName(String userName) {
		row.SetCreatedByUserName(userName);
	}
  	public void SetUpdatedByUserName(String userName) {
		row.SetUpdatedByUserName(userName);
	}
  	public void SetAssetStatus(String status) {
		row.SetAssetStatus(status);
	}
  	public void SetAssetUpdateStatus(String status) {
		row.SetAssetUpdateStatus(status);
	}
  	public void SetRenderTemplateName(String template) {
		row.SetRenderTemplateName(template);
	}
  	public void SetStartMenuName(String startMenuName) {
		row.SetStartMenuName(startMenuName);
	}
  	public void SetApprovalTargetName(String targetName) {
		row.SetApprovalTargetName(targetName);
	}
  	public void AddAttributeValueString(String attrName, String value) {
		row.AddAttributeValueString(attrName, value);
	}
  	public void AddAttributeValueDate(String attrName, Timestamp value) {
		row.AddAttributeValueDate(attrName, value);
	}
  	public void AddAttributeValueDouble(String attrName, Double value) {
		row.AddAttributeValueDouble(attrName, value);
	}
  	public void AddAttributeValueFloat(String attrName, Float value) {
		row.AddAttributeValueFloat(attrName, value);
	}
  	public void AddAttributeValueInteger(String attrName, Integer value) {
		row.AddAttributeValueInteger(attrName, value);
	}
  	public void AddAttributeValueObject(String attrName, Object value) {
		row.AddAttributeValueObject(attrName, value);
	}



//	This class specific methods (not available in interface)
	public int GetRowCount() {
		return aList.size();
	}
	/**
	 * An index at or beyond the count throws a checked Exception with the index in its message;
	 * with 3 rows, GetRow(3) throws while GetRow(2) returns the last row added.
	 */
	public DataSliceRow GetRow(int index) throws Exception {
		if (index >= GetRowCount())
			throw new Exception("index"+index+" out-of range");
		return (DataSliceRow)aList.get(index);
	}
	void SortByAssetType() {

	}
}
