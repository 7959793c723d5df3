/*
 * A history visitor data type: the fields each record of it holds.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

public interface IHistoryDatumInstance
{
    IList getFields();

    void setFields(IList fields) throws Exception;

    void addField(String fieldID);

    void removeField(String fieldID);

    void clearFields();
}
