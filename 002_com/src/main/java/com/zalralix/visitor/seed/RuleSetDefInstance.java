/*
 * Exposes ruleset-definition editing as tag methods over one IRuleSetDef held as a stored object.
 * The static table translates lowercase method names into codes, and worker switches on the
 * inherited mMethod. Every case except create first fetches and casts the object through
 * getObject. Create builds one with RuleSetDefFactory.make and stores it with setObject, so it has
 * to come first. Rules, imports and dependencies are edited in place, getters publish to ics
 * variables, objects or registered lists, and fromxml and toxml move the whole definition to and
 * from XML.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.IRule;
import com.zalralix.visitor.interfaces.IRuleSetDef;
import com.zalralix.visitor.interfaces.RuleSetDefFactory;

import java.util.Hashtable;

public class RuleSetDefInstance extends BaseSeed {
	
	static final int getname = 1;
	static final int setname = 2;
	static final int getdescription = 3;
	static final int setdescription = 4;
	static final int getencoding = 5;
	static final int setencoding = 6;
	static final int getallrules = 7;
	static final int getrule = 8;
	static final int addrule = 9;
	static final int removerule = 10;
	static final int clearrules = 11;
	static final int appendimport = 14;
	static final int getallimports = 15;
	static final int clearimports = 16;
	static final int getimports = 17;
	static final int fromxml = 18;
	static final int toxml = 19;
	static final int cleardependencies = 20;
	static final int adddependency = 21;
	static final int removedependency = 22;
	static final int getalldependencies = 23;
	static final int create = 24;
	
	
	
	/**
	 * Built once at class load and returned by getMethodHash; keys are tag method names and values
	 * are the case numbers in worker. The numbering skips 12 and 13, so codes need not be
	 * contiguous.
	 */
	static Hashtable mMethods;
	static {
		mMethods = new Hashtable();
		mMethods.put("create",new Integer(create));
		mMethods.put("getname", new Integer(getname));
		mMethods.put("setname", new Integer(setname));
		mMethods.put("getdescription", new Integer(getdescription));
		mMethods.put("setdescription", new Integer(setdescription));
		mMethods.put("getencoding", new Integer(getencoding));
		mMethods.put("setencoding", new Integer(setencoding));
		mMethods.put("getrule", new Integer(getrule));
		mMethods.put("addrule",new Integer(addrule));
		mMethods.put("clearrules",new Integer(clearrules));
		mMethods.put("appendimport",new Integer(appendimport));
		mMethods.put("getallimports",new Integer(getallimports));
		mMethods.put("clearimports",new Integer(clearimports));
		mMethods.put("fromxml",new Integer(fromxml));
		mMethods.put("toxml",new Integer(toxml));
		mMethods.put("cleardependencies",new Integer(cleardependencies));
		mMethods.put("adddependency",new Integer(adddependency));
		mMethods.put("removedependency",new Integer(removedependency));
		mMethods.put("getalldependencies",new Integer(getalldependencies));
		mMethods.put("getallrules",new Integer(getallrules));				
		mMethods.put("removerule",  new Integer(removerule));
	}

	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
		IRuleSetDef object;
		switch (mMethod) {
			case getname:
				object = (IRuleSetDef) getObject(ics, vIn);
				ics.SetVar(getRequiredString(vIn, "VARNAME"), getVariableValue(object.getName()));
				break;

			case setname:
				object = (IRuleSetDef) getObject(ics, vIn);
				// The new name comes from RULESETNAME, not RULENAME, which the rule cases use.
				object.setName(getRequiredString(vIn, "RULESETNAME"));
				break;

			case getdescription:
				object = (IRuleSetDef) getObject(ics, vIn);
				ics.SetVar(getRequiredString(vIn, "VARNAME"), getVariableValue(object.getDescription()));
				break;

			case setdescription:
				object = (IRuleSetDef) getObject(ics, vIn);
				object.setDescription(getRequiredString(vIn, "VALUE"));
				break;

			case getencoding:
				object = (IRuleSetDef) getObject(ics, vIn);
				ics.SetVar(getRequiredString(vIn, "VARNAME"), getVariableValue(object.getEncoding()));
				break;

			case setencoding:
				object = (IRuleSetDef) getObject(ics, vIn);
				object.setEncoding(getRequiredString(vIn, "VALUE"));
				break;

			case getallrules:
				object = (IRuleSetDef) getObject(ics, vIn);
				// The rules list is registered under LISTVARNAME rather than set as text.
				ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), object.getRulesList());
				break;

			case getrule:
				object = (IRuleSetDef) getObject(ics, vIn);
				// The rule found by RULENAME is stored with SetObj under VARNAME rather than
				// converted to a variable value.
				ics.SetObj(getRequiredString(vIn, "VARNAME"), object.getRule(getRequiredString(vIn, "RULENAME")));
				break;

			case addrule:
				object = (IRuleSetDef) getObject(ics, vIn);
				// Here RULENAME names a stored object, such as one made by RuleDefInstance's
				// create case, and it must cast to IRule; removerule and getrule instead pass
				// RULENAME as a plain string.
				object.addRule((IRule)getRequiredObject(ics,vIn, "RULENAME"));
				break;

			case removerule:
				object = (IRuleSetDef) getObject(ics, vIn);
				object.removeRule(getRequiredString(vIn, "RULENAME"));
				break;		

			case clearrules:
				object = (IRuleSetDef) getObject(ics, vIn);
				object.clearAllRules();
				break;

			case appendimport:
				object = (IRuleSetDef) getObject(ics, vIn);
				object.appendImport(getRequiredString(vIn, "VALUE"));
				break;

			case getallimports:
				object = (IRuleSetDef) getObject(ics, vIn);
				ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), object.getAllImports());
				break;

			case clearimports:
				object = (IRuleSetDef) getObject(ics, vIn);
				object.clearAllImports();
				break;

			case fromxml:
				object = (IRuleSetDef) getObject(ics, vIn);
				// fromXML receives both the XML attribute and ics, and it acts on the already
				// stored object rather than creating a new one.
				object.fromXML(getRequiredString(vIn, "XML"), ics);
				break;

			case toxml:
				object = (IRuleSetDef) getObject(ics, vIn);
				ics.SetVar(getRequiredString(vIn, "VARNAME"), getVariableValue(object.toXML()));
				break;

			case cleardependencies:
				object = (IRuleSetDef) getObject(ics, vIn);
				object.clearAllDependencies();
				break;

			case adddependency:
				object = (IRuleSetDef) getObject(ics, vIn);
				// A dependency is given as a TYPE and ID pair, and removedependency reads the same
				// two required values.
				object.addDependency(getRequiredString(vIn, "TYPE"), getRequiredString(vIn, "ID"));
				break;

			case removedependency:
				object = (IRuleSetDef) getObject(ics, vIn);
				object.removeDependency(getRequiredString(vIn, "TYPE"),getRequiredString(vIn, "ID"));
				break;

			case getalldependencies:
				object = (IRuleSetDef) getObject(ics, vIn);
				ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), object.getAllDependencies());
				break;
				

			case create:
				// The new definition is visible to the other cases only once setObject stores it.
				object = RuleSetDefFactory.make();
				setObject(ics, vIn, object);
				break;
				
			
			default:
				throw new Exception("Invalid tag method!");
		}

		return (null);
	}

	protected Hashtable getMethodHash() {
		return mMethods;
	}

}
