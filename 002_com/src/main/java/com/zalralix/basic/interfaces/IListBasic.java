/*
 * Extends IList with one extra lookup that returns a file's contents as an FTVAL for a row id; the
 * lookup declares NoSuchFieldException.
 */
package com.zalralix.basic.interfaces;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.IList;

/**
 * An extension of IList to better deal with the non-standard methods which we
 * sometimes need.
 */
public interface IListBasic extends IList {

	public FTVAL getFileContents(String rowId) throws NoSuchFieldException;

}
