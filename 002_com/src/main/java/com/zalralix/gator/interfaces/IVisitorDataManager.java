/*
 * The visitor data of the current visitor: aliases and access ids that identify the visitor,
 * scalar data, scalar objects and history records, and the upkeep of inactive visitors' data.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

public interface IVisitorDataManager
{
    /**
     * Aliases and access ids, set and read below, are both string values kept under a string key.
     */
    void setAlias(String key, String value) throws AssetException;

    String getAlias(String key) throws AssetException;

    void setAccessID(String key, String value) throws AssetException;

    String getAccessID(String key) throws AssetException;

    /**
     * Scalar data are strings kept per attribute. loadScalarObject and saveScalarObject keep an
     * arbitrary Object per attribute instead.
     */
    String getScalarDatum(String attribute) throws AssetException;

    void setScalarDatum(String attribute, String value) throws AssetException;

    void removeScalarDatum(String attribute) throws AssetException;

    Object loadScalarObject(String attribute) throws AssetException;

    void saveScalarObject(String attribute, Object value) throws AssetException;

    /**
     * A history record is a list of values under an attribute. The four queries below read records
     * back between startDate and endDate, both longs, narrowed by a constraints list.
     */
    void recordHistoryDatum(String attribute, IList values) throws AssetException;

    int getHistoryDatumCount(String attribute, long startDate, long endDate, IList constraints) throws AssetException;

    /**
     * Sums the named field of the matching records and returns the sum as a String, not a number.
     */
    String getHistoryDatumSum(String attribute, long startDate, long endDate, IList constraints, String field) throws AssetException;

    /**
     * The earliest and latest queries return a long timestamp of the matching records.
     */
    long getHistoryDatumEarliestTimestamp(String attribute, long startDate, long endDate, IList constraints) throws AssetException;

    long getHistoryDatumLatestTimestamp(String attribute, long startDate, long endDate, IList constraints) throws AssetException;

    /**
     * Both upkeep calls take a single long startDate, of the same type as the history query dates.
     */
    void flushInactiveData(long startDate) throws AssetException;

    void mergeInactiveVisitors(long startDate) throws AssetException;
}
