/*
 * Forwards rule-manager administration tags to an IRuleManager obtained from RuleManagerFactory
 * for the current ics. The static table maps tag method names to codes, and worker switches on the
 * inherited mMethod. Each case passes its attributes straight through to the manager and places
 * any returned value into an ics variable or object under VARNAME.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.IRuleManager;
import com.zalralix.visitor.interfaces.RuleManagerFactory;
import com.zalralix.visitor.interfaces.RulesetMap;

import java.util.Hashtable;

public class RuleManager extends BaseSeed {

	static final int install = 1;
	static final int deinstall = 2;
	static final int createruleset = 3;
	static final int deleteruleset = 4;
	static final int updateruleset = 5;
	static final int getruleset = 6;
	static final int getrulesetmap = 7;

	static Hashtable mMethods;
    
	static {
		mMethods = new Hashtable();
		mMethods.put("install", new Integer(install));
		mMethods.put("deinstall", new Integer(deinstall));
		mMethods.put("createruleset", new Integer(createruleset));
		mMethods.put("deleteruleset", new Integer(deleteruleset));
		mMethods.put("updateruleset", new Integer(updateruleset));
		mMethods.put("getruleset", new Integer(getruleset));
		mMethods.put("getrulesetmap", new Integer(getrulesetmap));
	}

	protected static final String map = "MAP";

	protected String worker(ICS ics, FTValList vIn, FTValList vOut) throws Exception {
		// Fetched before the switch, so even an unknown method code asks the factory for a manager
		// before the default branch throws.
		IRuleManager irm = RuleManagerFactory.getRuleManager(ics);

		switch (mMethod) {
			case install:
				irm.install(getRequiredString(vIn, "ACL"));
				break;

			case deinstall:
				irm.deinstall();
				break;

			case createruleset:
				// Both the XML text and the RulesetMap stored under the MAP attribute are passed
				// to createRuleset, and its result is stored under VARNAME.
				ics.SetVar(getRequiredString(vIn, "VARNAME"), 
								getVariableValue(irm.createRuleset(getRequiredString(vIn, "XML"),
										(RulesetMap) getRequiredObject(ics, vIn, map))));
				break;

			case deleteruleset:
				irm.deleteRuleset(getRequiredString(vIn, "ID"));
				break;


			case updateruleset:
				// Takes the same XML and MAP inputs as createruleset, plus the ID of the ruleset
				// to change.
				irm.updateRuleset(getRequiredString(vIn, "ID"), getRequiredString(vIn, "XML"),
						(RulesetMap) getRequiredObject(ics, vIn, map));
				break;

			case getruleset:
				ics.SetVar(getRequiredString(vIn, "VARNAME"), 
								getVariableValue(irm.getRuleset(getRequiredString(vIn, "ID"))));
				break;

			case getrulesetmap:
				// Performs the same getRuleset lookup as the previous case; only the storage
				// differs, using SetObj instead of SetVar under VARNAME.
				ics.SetObj(getRequiredString(vIn, "VARNAME"), 
								getVariableValue(irm.getRuleset(getRequiredString(vIn, "ID"))));				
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
