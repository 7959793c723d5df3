/*
 * Copies column val of an IList, rows 1 onward, into array slots 0 onward of a single-column list
 * whose column is named colname.
 */
package com.zalralix.catalog.cartset;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.SingleStringList;

public class CartSetIDIList extends SingleStringList {
	public CartSetIDIList(IList data, String val, String colname)
			throws Exception {

		super(data.numRows(), colname);

		if (data.hasData()) {
			int ia = 0;
			int ii = ia + 1;
			while (data.moveTo(ii)) {
				column1Array[ia] = data.getValue(val);
				ii++;
				ia++;
			}
		}
	}
}
