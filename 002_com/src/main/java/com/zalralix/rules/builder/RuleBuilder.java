/*
 * Collects the parts of one rule and turns them into Java source for a class that implements
 * IOMRule. Existence tests, absence tests and assertions are pushed onto the front of their lists,
 * so they come out in reverse order of adding. Conditions, actions and undo actions are appended
 * through tail pointers and keep their order. generateRuleClass only reads the lists, so it can be
 * called repeatedly, and clear empties the lists for reuse but keeps the name.
 */
package com.zalralix.rules.builder;

import com.zalralix.rules.interfaces.IOMRuleBuilder;

public class RuleBuilder implements IOMRuleBuilder
{
	ExistsElement firstExists;

	/**
	 * Instance keys the rule requires to be absent, one string per SingleElement node.
	 */
	SingleElement firstNotExists;

	/**
	 * Head and tail of an ordered list; the tail lets each add append directly, and a null
	 * lastCond is how an empty list is detected.
	 */
	SingleElement firstCond;
	SingleElement lastCond;

	SingleElement firstAct;
	SingleElement lastAct;

	SingleElement firstUndo;
	SingleElement lastUndo;

	AssertElement firstAssert;

	/**
	 * Copied verbatim into the generated _rulename_ literal; if it is never set, the generated
	 * name is the text "null".
	 */
	String name=null;

	public RuleBuilder()
		{
		firstExists = null;
		firstNotExists = null;
		firstCond = null;
		lastCond = null;
		firstAct = null;
		lastAct = null;
		firstUndo = null;
		lastUndo = null;
		firstAssert = null;
		}

	public void clear()
		{
		firstExists = null;
		firstNotExists = null;
		firstCond = null;
		lastCond = null;
		firstAct = null;
		lastAct = null;
		firstUndo = null;
		lastUndo = null;
		firstAssert = null;
		}

	public void setName(String n)
		{
		name = n;
		}

	public void addExists(String objectName, String className, String classObjectInstanceKey)
		{
		// Example: addExists("o", "com.x.Foo", "k1") later yields the field "private com.x.Foo o =
		// null;" and the test "if ((o=(com.x.Foo)_context_.findObject("k1")) == null) return
		// false;".
		ExistsElement newguy = new ExistsElement(objectName, className, classObjectInstanceKey);
		newguy.setNext(firstExists);
		firstExists = newguy;
		}

	public void addNotExists(String classObjectInstanceKey)
		{
		SingleElement newguy = new SingleElement(classObjectInstanceKey);
		newguy.setNext(firstNotExists);
		firstNotExists = newguy;
		}

	/**
	 * Adds a condition to the rule.
	 * The condition is specified in Java.
	 * This method (as well as addJavaAction and addJavaUndoAction) is not reentrant, i.e. cannot be used from multiple
	 * Java classes reusing the same Rule object concurrently.
	 *
	 * @param conditionJava
	 */
	public void addJavaCondition(String conditionJava)
		{
		SingleElement newguy = new SingleElement(conditionJava);
		newguy.setNext(null);
		if (lastCond == null)
			{
			firstCond = newguy;
			}
		else
			{
			lastCond.setNext(newguy);
			}
		lastCond = newguy;
		}

	/**
	 * Adds an action to the rule.
	 * The action is specified in Java.
	 * This method (as well as addJavaCondition and addJavaUndoAction) is not reentrant, i.e. cannot be used from multiple
	 * Java classes reusing the same Rule object concurrently.
	 *
	 * @param actionJava
	 */
	public void addJavaAction(String actionJava)
		{
		SingleElement newguy = new SingleElement(actionJava);
		newguy.setNext(null);
		if (lastAct == null)
			{
			firstAct = newguy;
			}
		else
			{
			lastAct.setNext(newguy);
			}
		lastAct = newguy;
		}

	/**
	 * Adds an undo action to the rule.
	 * The action is specified in Java.
	 * This method (as well as addJavaCondition and addJavaAction) is not reentrant, i.e. cannot be used from multiple
	 * Java classes reusing the same Rule object concurrently.
	 *
	 * @param actionJava
	 */
	public void addJavaUndoAction(String actionJava)
		{
		SingleElement newguy = new SingleElement(actionJava);
		newguy.setNext(null);
		if (lastUndo == null)
			{
			firstUndo = newguy;
			}
		else
			{
			lastUndo.setNext(newguy);
			}
		lastUndo = newguy;
		}

	public void addAssert(String className, String classKey)
		{
		AssertElement newguy = new AssertElement(className, classKey);
		newguy.setNext(firstAssert);
		firstAssert = newguy;
		}

	/**
	 * Generates the new dynamic Rule class.
	 * The generated new class implements the IOMRule interface.
	 * The RuleBuilder collects the internals of a rule and then
	 * generateRuleClass generates a new Java class that encapsulates
	 * the logic of the rule, returned as source text.
	 *
	 * @param className name of the dynamic class/rule
	 */
	public String generateRuleClass(String className)
		{
		// Every key, name and Java fragment is pasted in without escaping, so keys must not
		// contain quote or backslash characters and fragments must be valid Java in the generated
		// methods.
		StringBuffer sb = new StringBuffer();

		// start of class and variable definitions
		sb.append("\tpublic class ");
		sb.append(className);
		sb.append(" implements com.zalralix.rules.interfaces.IOMRule\n");
		sb.append("\t{\n");
		sb.append("\t\tprivate String _rulename_ = \"");
		sb.append(name);
		sb.append("\";\n");
		// Lists every existence key and then every absence key, separated by commas; with no keys
		// the result is an empty array initializer.
		sb.append("\t\tprivate String[] _ruledependencies_ = { ");
		ExistsElement condEl = firstExists;
		String classObjectInstanceKey;
		String objectName;
		String objectClassName;
		boolean needComma = false;
		while (condEl != null)
		{
			classObjectInstanceKey = condEl.getClassObjectInstanceKey();
			if (needComma)
				sb.append(",");
			else
				needComma = true;
			sb.append("\"");
			sb.append(classObjectInstanceKey);
			sb.append("\"");
			condEl = condEl.getNext();
		}
		SingleElement singleEl = firstNotExists;
		while (singleEl != null)
		{
			classObjectInstanceKey = singleEl.getValue();
			if (needComma)
				sb.append(",");
			else
				needComma = true;
			sb.append("\"");
			sb.append(classObjectInstanceKey);
			sb.append("\"");
			singleEl = singleEl.getNext();
		}
		sb.append(" };\n");
		sb.append("\t\tprivate com.zalralix.rules.interfaces.IOMContext _context_ = null;\n");
		condEl = firstExists;
		while (condEl != null)
		{
			objectName = condEl.getObjectName();
			// A test without an object name only checks presence, so no field is declared for it;
			// a missing class name falls back to IOMObject.
			if (objectName != null)
			{
				objectClassName = condEl.getClassName();
				if (objectClassName == null)
				{
					objectClassName = "com.zalralix.rules.interfaces.IOMObject";
				}
				sb.append("\t\tprivate ");
				sb.append(objectClassName);
				sb.append(" ");
				sb.append(objectName);
				sb.append(" = null;\n");
			}
			condEl = condEl.getNext();
		}
		AssertElement assertEl = firstAssert;
		String key;
		int assertcounter = 0;

		// Each assertion becomes a field _0_, _1_, and so on, built when the rule object is
		// created, with the key as its only constructor argument or no argument when the key is
		// null; _0_ is the most recently added assertion.
		while (assertEl != null)
		{
			sb.append(
				"\t\tprivate com.zalralix.rules.interfaces.IOMObject _"
					+ assertcounter
					+ "_ = (com.zalralix.rules.interfaces.IOMObject) new ");
			sb.append(assertEl.getClassName());
			sb.append("(");
			key = assertEl.getClassKey();
			if (key != null)
			{
				sb.append("\"");
				sb.append(key);
				sb.append("\"");
			}
			sb.append(");\n");
			assertcounter++;
			assertEl = assertEl.getNext();
		}

		// constructor and other functions of the class
		sb.append("\n\t\tpublic ");
		sb.append(className);
		sb.append("() {}\n\n");
		sb.append("\t\tpublic String getRuleName() { return _rulename_; }\n\n");
		sb.append(
			"\t\tpublic String[] getObjectInstanceDependencies() { return _ruledependencies_; }\n\n");
		sb.append(
			"\t\tpublic void setContext(com.zalralix.rules.interfaces.IOMContext _context_) { this._context_ = _context_; }\n\n");
		sb.append("\t\tpublic boolean evaluateConditions()\n");
		sb.append("\t\t{\n");
		condEl = firstExists;
		while (condEl != null)
		{
			sb.append("\t\t\tif ((");
			objectName = condEl.getObjectName();
			objectClassName = null;
			// The found object is stored into its field in the same expression that tests it for
			// null, so later code can use the field once this check passes.
			if (objectName != null)
			{
				objectClassName = condEl.getClassName();
				if (objectClassName == null)
				{
					objectClassName = "com.zalralix.rules.interfaces.IOMObject";
				}
				sb.append(objectName);
				sb.append("=");
				sb.append("(");
				sb.append(objectClassName);
				sb.append(")");
			}
			String instanceKey = condEl.getClassObjectInstanceKey();
			sb.append("_context_.findObject(\"");
			sb.append(instanceKey);
			sb.append("\")) == null) return false;\n");
			condEl = condEl.getNext();
		}
		// Tests run in a fixed order, existence, then absence, then Java conditions, and the first
		// failure returns false, so conditions may rely on the fields assigned above.
		singleEl = firstNotExists;
		while (singleEl != null)
		{
			String instanceKey = singleEl.getValue();
			sb.append("\t\t\tif (_context_.findObject(\"");
			sb.append(instanceKey);
			sb.append("\") != null) return false;\n");
			singleEl = singleEl.getNext();
		}
		singleEl = firstCond;
		while (singleEl != null)
		{
			String conditionJava = singleEl.getValue();
			// Each condition is wrapped in parentheses and negated, so it must be a boolean
			// expression without a trailing semicolon.
			sb.append("\t\t\tif (!(");
			sb.append(conditionJava);
			sb.append(")) return false;\n");
			singleEl = singleEl.getNext();
		}
		sb.append("\t\t\treturn true;\n");
		sb.append("\t\t}\n\n");
		sb.append("\t\tpublic void executeActions()\n");
		sb.append("\t\t{\n");
		SingleElement actEl = firstAct;
		while (actEl != null)
		{
			// Each action is written as a statement with a semicolon appended after it.
			sb.append("\t\t\t");
			sb.append(actEl.getValue());
			sb.append(";\n");
			actEl = actEl.getNext();
		}
		// The counter restarts at 0 and walks the same list, so each _N_ here names the field
		// declared for the same assertion above.
		assertEl = firstAssert;
		assertcounter = 0;
		while (assertEl != null)
		{
			sb.append(
				"\t\t\t_context_.assertLogicalObject(_" + assertcounter + "_);\n");
			assertcounter++;
			assertEl = assertEl.getNext();
		}
		sb.append("\t\t}\n\n");
		sb.append("\t\tpublic void executeUndoActions()\n");
		sb.append("\t\t{\n");
		// Undo first retracts every asserted object by its instance key name and then runs the
		// undo actions, the reverse of executeActions, which runs its actions before asserting.
		assertEl = firstAssert;
		assertcounter = 0;
		while (assertEl != null)
		{
			sb.append(
				"\t\t\t_context_.removeLogicalObject(_"
					+ assertcounter
					+ "_.getInstanceKeyName());\n");
			assertcounter++;
			assertEl = assertEl.getNext();
		}
		SingleElement undEl = firstUndo;
		while (undEl != null)
		{
			sb.append("\t\t\t");
			sb.append(undEl.getValue());
			sb.append(";\n");
			undEl = undEl.getNext();
		}
		sb.append("\t\t}\n\n");
		sb.append("\t};\n");

		// finally return the new class as a big string
		return sb.toString();
		}
	}
