/*
 * Exposes rule-definition editing as tag methods. The static table maps each lowercase method name
 * to an integer code, the inherited mMethod selects a case in worker, and each case acts on one
 * IRule. The create case builds a rule with RuleFactory.make and stores it with setObject. Every
 * other case fetches that stored object with getObject and casts it, so create has to run first
 * for that object. Getters write results back into ics as variables or registered lists, and the
 * condition, action and undo-action cases share getValueOrSubString to accept either literal text
 * or a prebuilt SubString.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.IRule;
import com.zalralix.visitor.interfaces.RuleFactory;
import com.zalralix.visitor.interfaces.SubString;

import java.util.Hashtable;

public class RuleDefInstance extends BaseSeed {

	static final int getname = 1;
	static final int setname = 2;
	static final int getdescription = 3;
	static final int setdescription = 4;
	static final int addexists = 5;
	static final int removeexists = 6;
	static final int getallexists = 7;
	static final int clearexists = 8;
	static final int addnotexists = 9;
	static final int removenotexists = 10;
	static final int getallnotexists = 11;
	static final int clearnotexists = 12;
	static final int appendcondition = 13;
	static final int clearconditions = 14;
	static final int getconditions = 15;
	static final int addassert = 16;
	static final int removeassert = 17;
	static final int getallasserts = 18;
	static final int clearasserts = 19;
	static final int appendaction = 20;
	static final int clearactions = 21;
	static final int getactions = 22;
	static final int create = 23;
	static final int appendundoaction = 24;
	static final int clearundoactions = 25;
	static final int getundoactions = 26;

	/**
	 * Filled once when the class loads and returned by getMethodHash; each key is a lowercase tag
	 * method name and each value is the case number that worker switches on.
	 */
	static Hashtable mMethods;
    
	static {
		mMethods = new Hashtable();
		mMethods.put("create", new Integer(create));		
		mMethods.put("getname", new Integer(getname));
		mMethods.put("setname", new Integer(setname));
		mMethods.put("getdescription", new Integer(getdescription));
		mMethods.put("setdescription", new Integer(setdescription));
		mMethods.put("addexists", new Integer(addexists));
		mMethods.put("removeexists", new Integer(removeexists));
		mMethods.put("getallexists", new Integer(getallexists));
		mMethods.put("clearexists", new Integer(clearexists));
		mMethods.put("addnotexists", new Integer(addnotexists));
		mMethods.put("removenotexists", new Integer(removenotexists));
		mMethods.put("getallnotexists", new Integer(getallnotexists));
		mMethods.put("clearnotexists", new Integer(clearnotexists));
		mMethods.put("appendcondition", new Integer(appendcondition));
		mMethods.put("clearconditions", new Integer(clearconditions));
		mMethods.put("addassert", new Integer(addassert));
		mMethods.put("removeassert", new Integer(removeassert));
		mMethods.put("getallasserts", new Integer(getallasserts));
		mMethods.put("clearasserts", new Integer(clearasserts));
		mMethods.put("appendaction", new Integer(appendaction));
		mMethods.put("clearactions", new Integer(clearactions));
		mMethods.put("appendundoaction", new Integer(appendundoaction));
		mMethods.put("clearundoactions", new Integer(clearundoactions));

	}

	/**
	 * Attribute names read from vIn: CLASS and KEY feed the assert cases, CLASS and VARIABLE are
	 * the extra arguments of addexists, and SUBSTRING names the stored object that
	 * getValueOrSubString falls back to.
	 */
	protected static final String classSymbol = "CLASS";
	protected static final String variable = "VARIABLE";
	protected static final String key = "KEY";
	protected static final String objectname = "SUBSTRING";

	/**
	 * Returns null on every path, so results reach the caller only through ics variables,
	 * registered lists or stored objects; a code without a case ends in the default branch, which
	 * throws.
	 */
	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
		IRule object;
		switch (mMethod) {
			case getname:
				object = (IRule) getObject(ics, vIn);
				// The rule's name passes through getVariableValue before SetVar stores it under
				// the variable the caller names in VARNAME.
				ics.SetVar(getRequiredString(vIn, "VARNAME"), getVariableValue(object.getName()));
				break;

			case setname:
				object = (IRule) getObject(ics, vIn);
				// The new name is read from RULENAME, while setdescription below reads VALUE.
				object.setName(getRequiredString(vIn, "RULENAME"));
				break;

			case getdescription:
				object = (IRule) getObject(ics, vIn);
				ics.SetVar(getRequiredString(vIn, "VARNAME"), getVariableValue(object.getDescription()));
				break;

			case setdescription:
				object = (IRule) getObject(ics, vIn);
				object.setDescription(getRequiredString(vIn, "VALUE"));
				break;

			case addexists:
				object = (IRule) getObject(ics, vIn);
				// Only ID goes through getRequiredString; CLASS and VARIABLE are read with plain
				// getValString, so they are not checked the same way.
				object.addExists(getRequiredString(vIn, "ID"), vIn.getValString(classSymbol), vIn.getValString(variable));
				break;

			case removeexists:
				object = (IRule) getObject(ics, vIn);
				object.removeExists(getRequiredString(vIn, "ID"));
				break;

			case getallexists:
				object = (IRule) getObject(ics, vIn);
				// The list from getAllExists is registered under LISTVARNAME rather than set as a
				// plain variable.
				ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), object.getAllExists());
				break;

			case clearexists:
				object = (IRule) getObject(ics, vIn);
				object.clearAllExists();
				break;

			case addnotexists:
				object = (IRule) getObject(ics, vIn);
				object.addNotExists(getRequiredString(vIn, "ID"));
				break;

			case removenotexists:
				object = (IRule) getObject(ics, vIn);
				object.removeNotExists(getRequiredString(vIn, "ID"));
				break;

			case getallnotexists:
				object = (IRule) getObject(ics, vIn);
				ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), object.getAllNotExists());
				break;

			case clearnotexists:
				object = (IRule) getObject(ics, vIn);
				object.clearAllNotExists();
				break;

			case appendcondition:
				object = (IRule) getObject(ics, vIn);
				// The condition is either VALUE wrapped as a literal SubString or, when VALUE is
				// missing, the SubString stored under the SUBSTRING attribute.
				SubString substring = getValueOrSubString(ics, vIn);
				object.appendCondition(substring);
				break;

			case clearconditions:
				object = (IRule) getObject(ics, vIn);
				object.clearAllConditions();
				break;

			case addassert:
				object = (IRule) getObject(ics, vIn);
				// CLASS is read with getRequiredString while KEY is read with getValString;
				// removeassert reads the same pair.
				object.addAssert(getRequiredString(vIn, classSymbol), vIn.getValString(key));
				break;

			case removeassert:
				object = (IRule) getObject(ics, vIn);
				object.removeAssert(getRequiredString(vIn, classSymbol), vIn.getValString(key));
				break;

			case getallasserts:
				object = (IRule) getObject(ics, vIn);
				ics.RegisterList(getRequiredString(vIn, "LISTVARNAME"), object.getAllAsserts());
				break;

			case clearasserts:
				object = (IRule) getObject(ics, vIn);
				object.clearAllAsserts();
				break;

			case appendaction:
				object = (IRule) getObject(ics, vIn);
				object.appendAction(getValueOrSubString(ics, vIn));
				break;

			case clearactions:
				object = (IRule) getObject(ics, vIn);
				object.clearAllActions();
				break;

			case create:				
				// The new rule can be reached by later tags only after setObject stores it.
				object = RuleFactory.make();
				setObject(ics, vIn, object);
				break;

			case appendundoaction:
				object = (IRule) getObject(ics, vIn);
				object.appendUndoAction(getValueOrSubString(ics, vIn));
				break;

			case clearundoactions:
				object = (IRule) getObject(ics, vIn);
				object.clearAllUndoActions();
				break;

			default:
				throw new Exception("Invalid tag method!");
		}

		return (null);
	}

	/**
	 * Prefers inline text. When VALUE is given, a new SubString is built from it and any SUBSTRING
	 * attribute is ignored. When VALUE is absent, the object named by SUBSTRING is fetched through
	 * getRequiredObject and cast to SubString. For example, VALUE=abc yields new SubString("abc").
	 */
	protected SubString getValueOrSubString(ICS ics, FTValList vIn) throws Exception
	{
		String myvalue = getOptionalString(vIn, "VALUE");
		if (myvalue == null)
		{
			return (SubString) getRequiredObject(ics, vIn, objectname);
		}
		else
		{
			return new SubString(myvalue);
		}
	}

	protected Hashtable getMethodHash() {
		return mMethods;
	}

}
