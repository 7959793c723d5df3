/*
 * Declares a per-ICS store of objects looked up by id, with add, update, remove and find, and
 * controls that suspend saving, resume it and write all data out. It also has operations that
 * load, add or drop rulesets and then fire the rules. VisitorObjectFactory caches one instance per
 * ICS, so all callers on that ICS share it.
 */
package com.zalralix.visitor.interfaces;

import com.zalralix.basic.interfaces.IQueryList;

public interface IVisitorObject {
    public boolean add(Object object);

    public Object addObjectID(String id, String className);

    public boolean update(Object object);

    public boolean remove(Object object);

    public boolean removeObjectID(String id);

    public Object find(String id);

    public Object findInEngine(String id);

    public boolean saveall();

    public void disableSave();

    public boolean enableSave();

    public boolean writeAllData();

    public void unload();

    public boolean addRulesets(IQueryList rulesets, String column, boolean reload);

    public boolean addRuleset(String rulesetId);

    public boolean addRuleset(String rulesetId, boolean reload);

    public boolean addTempRuleset(String ruleset, boolean reload);

    public boolean removeRuleset(String rulesetId);

    public void fireRules();
}
