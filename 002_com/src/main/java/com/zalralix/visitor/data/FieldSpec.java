/*
 * Collects column definitions as numbered pairs colname0/colvalue0, colname1/colvalue1, in the
 * order they are added.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.FTValList;

public class FieldSpec extends FTValList {

	int columnCount = 0;
	
	public void addColumn(String colName, String colSpec) {
		super.setValString("colname"+columnCount, colName);
		super.setValString("colvalue"+columnCount, colSpec);
		columnCount++;
	}
}
