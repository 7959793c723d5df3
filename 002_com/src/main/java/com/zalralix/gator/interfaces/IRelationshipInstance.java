/*
 * A relationship asset instance: how its members are selected (manual recommendations, a ruleset
 * or an SQL query), how they are sorted, which template and element render them and which asset
 * types may be recommended.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.visitor.interfaces.RulesetMap;

public interface IRelationshipInstance
{
    RulesetMap getSelectionRulesetMap();

    void setSelectionRulesetMap(RulesetMap data);

    int getMaptype();

    void setMaptype(int value);

    int getOverrideable();

    void setOverrideable(int value);

    int getSelectionStyle();

    void setSelectionStyle(int method);

    IList getSortOrder();

    void setSortOrder(IList sortCriteria) throws NoSuchFieldException;

    void getSelectionRuleset(ICS ics, String varName);

    void setSelectionRuleset(ICS ics, String varName);

    void setSQLQueryString(String queryString);

    String getSQLQueryString();

    void setElementAsset(String elementID);

    String getElementAsset();

    IList getManualRecommendations();

    void clearManualRecommendations();

    IList sortManualRecommendations(String bucket);

    void addManualRecommendation(String assetType, String assetID, double confidence, String bucket);

    void deleteManualRecommendation(String assetType, String assetID, String bucket);

    void setRenderTemplate(String templateID);

    String getRenderTemplate();

    String[] getAllAssetTypes();

    void addAssetType(String assetType);

    void deleteAssetType(String assetType);

    void clearAssetTypes();

    void setAll();

    boolean isAll();

    boolean hasType(String type);
}
