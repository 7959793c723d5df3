/*
 * A flex filter: computes derived attribute values of an asset and describes its arguments,
 * the attributes it derives and the assets it depends on.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.FTValList;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.IReplicate;

/**
 * Every method takes the filter environment and the filterIdentifier, so one IFilter object can
 * serve several filter assets. The filter's arguments are passed as an FTValList.
 */
public interface IFilter
{
    String getFilterEditURL(IFilterEnvironment env, String filterIdentifier, String argumentName, FTValList filterArguments) throws AssetException;

    /**
     * Returns nothing. IFilterableAssetInstance offers addDerivedDataValue for a value or a file.
     */
    void filterAsset(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, IFilterableAssetInstance assetInstance) throws AssetException;

    /**
     * Derived attributes are reported into the description passed in, through
     * IFilterDescription.addAttribute.
     */
    void describeDerivedAttributes(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, String defTypeName, String groupDefTypeName, IFilterDescription description) throws AssetException;

    /**
     * Assets the filter needs are reported through IFilterDependencies.addExistsToDeps.
     */
    void getDependencies(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, String assetTypeName, String parentTypeName, IFilterDependencies dependencies) throws AssetException;

    FTValList getLegalArguments(IFilterEnvironment env, String filterIdentifier) throws AssetException;

    String[] getArgumentLegalValues(IFilterEnvironment env, String filterIdentifier, String argumentName) throws AssetException;

    /**
     * Takes an IReplicate object and returns a new FTValList of arguments.
     */
    FTValList replicateArguments(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, IReplicate replicateObject) throws AssetException;

    /**
     * Takes the same IReplicate object but returns nothing, so a failed check can only surface as
     * AssetException.
     */
    void checkArguments(IFilterEnvironment env, String filterIdentifier, FTValList filterArguments, IReplicate replicateObject) throws AssetException;
}
