/*
 * Holds a visitor's session objects in a table keyed by ID and mirrors them into a rule engine,
 * which the session's rule sets fire against. setICS must run first, since it creates the engine
 * and rule manager and seeds the context with visitor data and an ICS object. Add, update and
 * remove route by type: rule sets go to the engine's rules, context objects go to both the table
 * and the engine, and other rule objects go only to the engine. A save counter batches
 * persistence, and serializeOut writes "classname,id:" entries that serializeIn reads back through
 * Factory.
 */
package com.zalralix.visitor.objects;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.rules.interfaces.IOMObject;
import com.zalralix.rules.interfaces.IOMRuleSet;
import com.zalralix.visitor.interfaces.IContextObject;
import com.zalralix.visitor.interfaces.IRuleManager;
import com.zalralix.visitor.interfaces.IVisitorObject;
import com.zalralix.visitor.interfaces.RuleManagerFactory;
import com.zalralix.visitor.rule.RuleEngine;
import com.zalralix.visitor.rule.RuleSet;
import com.zalralix.visitor.ruleobjects.ICSObject;
import com.zalralix.visitor.ruleobjects.VisitorData;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Subclass of ContextObject.
 * Implements IContextObject-type operations.
 * See also ContextObject.
 *
 * @see ContextObject
 * @see IContextObject
 */
public class VisitorContext extends ContextObject implements IVisitorObject {
    /**
     * Nesting depth of disableSave calls; at zero, changes are written to scratch at once.
     */
    private int saveCount = 0;
    Hashtable myObjects = new Hashtable();
    RuleEngine mRuleEngine = null;
    IRuleManager mRuleManager = null;
    /**
     * True only while serializeIn runs, so add sets the changed flag directly instead of calling
     * setChanged, which could write to scratch mid-restore.
     */
    private boolean bSerializing = false;

    public void setICS(ICS ics) {
	super.setICS(ics);
	try {
	    // The engine must exist before the add calls below, because add hands each object to it;
	    // any failure here is only logged, not rethrown.
	    mRuleEngine = new RuleEngine(this);
	    mRuleManager = RuleManagerFactory.getRuleManager(ics);
	    add(new VisitorData(ics));
	    add(new ICSObject(ics));
	}
	catch (Exception e) {
	    mLog.error("Visitor context initialization failure", e);
	}
    }

    /**
     * Returns the object already held under this ID, or else locates one by class and ID and adds
     * it; returns null when add rejects the located object, for example when it is null.
     */
    public Object addObjectID(String objectID, String objectClass) {
	Object x = find(objectID);
	if(x == null){
	    x = Factory.locate(mICS, objectClass, objectID);
	    if(!add(x))
		return null;
	}
	return x;
    }
    /**
     * An ID that is not held counts as already removed and returns true.
     */
    public boolean removeObjectID(String objectID) {
	Object x = find(objectID);
	if(x == null)
	    return true;
	return remove(x);
    }
    public Object find(String id) {
	return myObjects.get(id);
    }

    /**
     * Searches the rule engine by its key, not the ID table, so it can also reach objects that are
     * not ContextObjects.
     */
    public Object findInEngine(String engineKey) {
	return mRuleEngine.findObject(engineKey);
    }

    public boolean add(Object o) {
	return add(o, true);
    }

    public boolean add(Object o, boolean bAddToRuleContext) {
	if(o == null) return false;
	if(o instanceof RuleSet){
	    mRuleEngine.loadRules((RuleSet)o);
	}
	else if(o instanceof ContextObject){
	    ContextObject co = (ContextObject)o;
	    // Hashtable.put returns the previous entry, so adding the same instance twice registers it
	    // with the engine only once; a different object with the same ID replaces the old one and
	    // is added.
	    o = myObjects.put(co.getID(), co);
	    if(o != co){
		if(bAddToRuleContext)
		    mRuleEngine.addobject(co);
		// During serializeIn only the flag is set; otherwise setChanged may save this context to
		// scratch at once.
		if(!bSerializing)
		    setChanged();
		else
		    bChanged = true;
	    }
	}
	else if(o instanceof IOMObject){
	    // Rule objects that are not ContextObjects never enter the ID table, so find cannot return
	    // them.
	    if(bAddToRuleContext)
		mRuleEngine.addobject(o);
	}
	else{
	    mLog.error("Can't add object " + o);
	    return false;
	}
	return true;
    }

    public boolean update(Object o) {
	return update(o, true);
    }

    /**
     * The ID must already be in the table; the table entry is not replaced, and only the engine
     * copy and the changed mark are updated.
     */
    public boolean update(Object o, boolean bUpdateInRule) {
	if(o == null) return false;
	if(o instanceof ContextObject){
	    ContextObject co = (ContextObject)o;
	    o = myObjects.get(co.getID());
	    if(o == null){
		mLog.error("Unknown object in update " + co.getID());
		return false;
	    }
	    if(bUpdateInRule)
		mRuleEngine.updateobject(co);
	    if(!co.setChanged()){
		mLog.error("Failed to change object " + o);
		return false;
	    }
	}
	else if(o instanceof IOMObject){
	    if(bUpdateInRule)
		mRuleEngine.updateobject(o);
	}
	else{
	    mLog.error("Visitor failed to update " + o);
	    return false;
	}
	return true;
    }

    public boolean remove(Object o) {
	return remove(o, true);
    }

    public boolean remove(Object o, boolean bRemoveFromRule) {
	if(o == null) return false;
	if(o instanceof RuleSet){
	    mRuleEngine.removeRules((RuleSet)o);
	}
	else if(o instanceof ContextObject){
	    ContextObject co = (ContextObject)o;
	    // Removal is by ID, so the engine receives the stored object, which may be a different
	    // instance from the one passed in.
	    o = myObjects.remove(co.getID());
	    if(o == null){
		mLog.error("Unknown object in remove " + co.getID());
		return false;
	    }
	    if(bRemoveFromRule)
		mRuleEngine.removeobject(o);
	    // Marks this context changed first, then drops the removed object's scratch copy.
	    setChanged();
	    co.removeFromScratch();
	}
	else if(o instanceof IOMObject){
	    if(bRemoveFromRule)
		mRuleEngine.removeobject(o);
	}
	else{
	    mLog.error("Visitor failed to remove " + o);
	    return false;
	}
	return true;
    }

    public void unload() {
	// Clears scratch for every context object in the engine and every context-object owner of a
	// rule set, then this context's own.
	IOMObject[] obj = mRuleEngine.getAllObjects();
	int i, sz = obj == null ? 0 : obj.length;
	for(i = 0; i < sz; i++) {
	    if(obj[i] instanceof ContextObject){
		ContextObject co = (ContextObject)obj[i];
		co.removeFromScratch();
	    }
	}
	IOMRuleSet[] rs = mRuleEngine.getAllRuleSets();
	for(i = 0; i < rs.length; i++) {
	    Object x = rs[i].getOwner();
	    if(x != null && x instanceof ContextObject){
		ContextObject co = (ContextObject)x;
		co.removeFromScratch();
	    }
	}
	removeFromScratch();
    }

    /**
     * Stops at the first object whose store fails and returns false, leaving later objects
     * unstored.
     */
    public boolean saveall() {
	IOMObject[] obj = mRuleEngine.getAllObjects();
	int i, sz = obj == null ? 0 : obj.length;
	for(i = 0; i < sz; i++) {
	    if(obj[i] instanceof ContextObject){
		ContextObject co = (ContextObject)obj[i];
		if(!co.store())
		    return false;
	    }
	}
	IOMRuleSet[] rs = mRuleEngine.getAllRuleSets();
	for(i = 0; i < rs.length; i++) {
	    Object x = rs[i].getOwner();
	    if(x != null && x instanceof ContextObject){
		ContextObject co = (ContextObject)x;
		if(!co.store())
		    return false;
	    }
	}
	return true;
    }

    /**
     * Calls nest and must be paired with enableSave.
     */
    public void disableSave() {
	saveCount++;
    }

    public boolean enableSave() {
	saveCount--;
	// Only the outermost enableSave saves: after two disableSave calls, the first enableSave takes
	// the count from 2 to 1 and returns true, and the second reaches 0, then stores and writes
	// scratch data.
	if(saveCount == 0){
	    if(!store())
		return false;
	    return Factory.writeScratchData(mICS);
	}
	return true;
    }

    public boolean writeAllData() {
	// Writes only when no save is deferred; otherwise it returns true without writing.
	if(saveCount == 0)
	    return Factory.writeScratchData(mICS);
	return true;
    }

    //special case for changes to visitor
    public boolean setChanged() {
	if(!super.setChanged()) return false;
	// While saves are disabled, the write to scratch waits for enableSave.
	if(saveCount > 0) return true;
	return saveToScratch();
    }

    //special case for changes to visitor
    public boolean store() {
	// With saves enabled this writes to scratch; while deferred, it falls back to the superclass
	// store.
	if (saveCount == 0)
	    return saveToScratch();
	return super.store();
    }

    public boolean serializeIn(InputStream in) {
	StringBuffer bf = new StringBuffer();
	byte [] b = new byte [1024];
	int sz;
	bSerializing = true;
	try {
	    // Reads the whole stream, decoding each chunk with the platform default charset.
	    while ((sz = in.read(b)) >= 0) {
		bf.append(new String(b, 0, sz));
	    }

	    // Splits on ':' into "classname,id" entries, the format writeObject produces.
	    Vector objects = Utilities.words(bf.toString(), ':');
	    sz = objects.size();

	    for(int i = 0; i < sz; i++){
		String classname = (String)objects.elementAt(i);
		// An entry with no comma gives j = -1, so substring throws; the catch returns false, and
		// entries already restored stay added.
		int j = classname.indexOf(',');
		String id = classname.substring(j + 1);
		classname = classname.substring(0, j);
		IContextObject ico = Factory.locate(mICS, classname, id);
		if(ico != null) {
		    // Registers the located object in ICS under its ID before adding it to this context.
		    mICS.SetObj(id, ico);
		    add(ico);
		    // Clears the changed flag after each add, so restoring objects does not count as a
		    // change.
		    bChanged = false;
		}
	    }
	}
	catch (Exception e) {
	    mLog.error("Exception serializing in! ", e);
	    return false;
	}
	finally {
	    // Runs even on an exception, so later adds mark changes normally again.
	    bSerializing = false;
	}
	return true;
    }

    public void fireRules() {
	mRuleEngine.firerules();
    }

    /**
     * Always returns true, because write errors are swallowed in writeObject.
     */
    public boolean serializeOut(OutputStream out) {
	IOMObject[] obj = mRuleEngine.getAllObjects();
	int i, sz = obj == null ? 0 : obj.length;
	for (i = 0; i < sz; i++) {
	    if (obj[i] instanceof ContextObject) {
		ContextObject	co = (ContextObject) obj[i];
		writeObject(out, co);
	    }
	}
	IOMRuleSet[] rs = mRuleEngine.getAllRuleSets();
	for(i = 0; i < rs.length; i++) {
	    Object x = rs[i].getOwner();
	    if(x != null && x instanceof ContextObject){
		ContextObject co = (ContextObject)x;
		boolean isPersistent = true;

		// Rule sets marked non-persistent are not written, so serializeIn never restores them.
		if(x instanceof RuleSet && !((RuleSet) x).isPersistent())
		    isPersistent = false;
		if(isPersistent)
		    writeObject(out, co);
	    }
	}
	return true;
    }

    /**
     * Writes one "classname,id:" entry as platform-default bytes; any exception is dropped.
     */
    private void writeObject(OutputStream out, ContextObject co) {
	try {
	    out.write(co.classname().getBytes());
	    out.write(',');
	    out.write(co.getID().getBytes());
	    out.write(':');
	}
	catch (Exception e) {}
    }

    public boolean addRuleset(String rulesetID)
    {
	// Rule sets added by ID alone are non-persistent.
	return addRuleset(rulesetID, false);
    }

    public boolean addRulesets(IQueryList rulesetIDs, String columnName, boolean isPersistent){
	boolean aOkay = true;

	try {
	    // On AssetException, rule sets already loaded stay in the engine and false is returned.
	    IOMRuleSet[] rulesets = mRuleManager.getRulesetClasses(rulesetIDs, columnName);
	    int i = 0;
	    while(i < rulesets.length){
		RuleSet aRuleSet = new RuleSet(rulesets[i++], getICS());
		aRuleSet.setPersistent(isPersistent);
		mRuleEngine.loadRules(aRuleSet);
	    }
	}
	catch (AssetException aEx){
	    aOkay = false;
	    mLog.error("AssetException getting ruleset classes while adding ruleset to rules engine: " + aEx.toString(), aEx);
	}
	return aOkay;
    }

    public boolean addRuleset(String rulesetID, boolean isPersistent)
    {
	boolean aOkay = true;

	try {
	    IOMRuleSet rs = mRuleManager.getRulesetClass(rulesetID);
	    RuleSet aRuleSet = new RuleSet(rs, getICS());
	    aRuleSet.setPersistent(isPersistent);
	    mRuleEngine.loadRules(aRuleSet);
	}
	catch (AssetException aEx){
	    aOkay = false;
	    mLog.error("AssetException getting ruleset class while adding ruleset to rules engine for ruleID" + rulesetID, aEx);
	}
	return aOkay;
    }

    public boolean addTempRuleset(String rulesetID, boolean isPersistent)
    {
	boolean aOkay = true;

	try {
	    // The class name is read from the ICS object stored under rulesetID; a missing or blank
	    // name loads nothing and still returns true.
	    String className = (String)getICS().PopObj(rulesetID);
	    IOMRuleSet rs = null;
	    if(ftUtil.goodString(className)){
		rs = mRuleManager.getTempRulesetClass(className);
		RuleSet aRuleSet = new RuleSet(rs, getICS());
		aRuleSet.setPersistent(isPersistent);
		mRuleEngine.loadRules(aRuleSet);
	    }
	}
	catch (AssetException aEx){
	    aOkay = false;
	    mLog.error("AssetException getting ruleset class while adding ruleset to rules engine for ruleID" + rulesetID, aEx);
	}
	return aOkay;
    }

    /**
     * Builds a fresh RuleSet from the class and removes it from the engine; the result is always
     * true, even when an AssetException is logged.
     */
    public boolean removeRuleset(String rulesetID)
    {
	boolean aOkay = true;
	try {
	    IOMRuleSet rs = mRuleManager.getRulesetClass(rulesetID);
	    RuleSet aRuleSet = new RuleSet(rs, getICS());
	    mRuleEngine.removeRules(aRuleSet);
	    if(aRuleSet.isPersistent())
		aRuleSet.removeFromScratch();
	}
	catch (AssetException aEx){
	    mLog.error("AssetException getting ruletset class while adding ruleset to rules engine.", aEx);
	}
	return aOkay;
    }
}
