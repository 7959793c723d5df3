package com.zalralix.visitor.rule;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ms.xml.om.Document;
import com.ms.xml.om.Element;
import com.ms.xml.om.ElementEnumeration;
import com.ms.xml.util.Name;
import com.ms.xml.util.XMLOutputStream;
import com.zalralix.basic.common.DoubleStringList;
import com.zalralix.basic.common.SingleStringList;
import com.zalralix.visitor.interfaces.IRule;
import com.zalralix.visitor.interfaces.IRuleSetDef;
import com.zalralix.visitor.interfaces.RuleFactory;
import com.zalralix.visitor.interfaces.SubString;
import com.zalralix.visitor.util.HashOrderedSet;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import oracle.sites.nio.nioPath;

/**
 * A rule set with its imports, dependencies and rules, which can be
 * read from and written to an XML rule set document.
 */
public class RuleSetDef extends AbstractRuleNamedObject implements IRuleSetDef
{
	/**
	 * Free encoding text; toXML writes it as one or more ENCODING elements, and fromDocument
	 * rebuilds it by joining the ENCODING attribute and elements in document order.
	 */
	private String			encoding_ = null;
	/**
	 * Rules keyed by rule name: addRule stores under getName(), and getRule and removeRule look up
	 * by that same name.
	 */
	private HashOrderedSet	rules_ = new HashOrderedSet();
	/**
	 * Import statements in the order they were appended; duplicates are kept, and toXML writes
	 * them in this order.
	 */
	private Vector			imports_ = new Vector();
	/**
	 * Each DependencyElement is stored as both key and value, so equal type/ID pairs take one
	 * entry and removeDependency can match with a fresh instance.
	 */
	private Hashtable		dependencies_ = new Hashtable();
	
	private static final String[] xmlSrcChars_ = {"&", "\"", "<", ">"};
	private static final String[] xmlDstChars_ = {"&#x26;", "&#x22;", "&#x3C;", "&#x3E;"};
	static final String XML_VERSION = "<?XML VERSION=\"1.0\"?>";
	static final String XML_DOCTYPE = "<!DOCTYPE RULESET SYSTEM ";
	static final String XML_DTDNAME = "ruleset.dtd";
	/**
	 * Written as a raw text node ahead of the RULESET root; patchDTD later looks for a line
	 * starting with XML_DOCTYPE and for XML_DTDNAME when a document is read back.
	 */
	static final String XML_HEADER = XML_VERSION + "\n" + XML_DOCTYPE + "\"" + XML_DTDNAME + "\">\n";
	static final String XML_RULESET_ELE = "RULESET";
	static final String XML_IMPORT_ELE = "IMPORT";
	static final String XML_CLASS_ATTR = "CLASS";
	static final String XML_DEPENDENCY_ELE = "DEPENDENCY";
	static final String XML_TYPE_ATTR = "TYPE";
	static final String XML_ID_ATTR = "ID";
	static final String XML_RULE_ELE = "RULE";
	static final String XML_IF_ELE = "IF";
	static final String XML_THEN_ELE = "THEN";
	static final String XML_CONDITION_ELE = "CONDITION";
	static final String XML_ACTION_ELE = "ACTION";
	static final String XML_UNDOACTION_ELE = "UNDOACTION";
	static final String XML_EXISTS_ELE = "EXISTS";
	static final String XML_NOTEXISTS_ELE = "NOTEXISTS";
	static final String XML_ASSERT_ELE = "ASSERT";
	static final String XML_ENCODING_ELE = "ENCODING";

	static final String XML_NAME_ATTR = "NAME";
	static final String XML_DESCRIPTION_ATTR = "DESCRIPTION";
	static final String XML_ENCODING_ATTR = "ENCODING";
	static final String XML_KEY_ATTR = "KEY";
	static final String XML_VARIABLE_ELE = "VARIABLE";
	
	/**
	 * Largest number of encoding characters toXML puts in a single ENCODING element.
	 */
	private final static int MAX_LEN = 4096;
	
public RuleSetDef() {
}

public RuleSetDef(String name) {
	super(name);
}

/**
 * Get the text which is used to create the encoding element of XML ruleset
 */
@Override
public String getEncoding()
{
	return encoding_;
}

/**
 * Set the text which is used to create the encoding element of XML ruleset
 */
@Override
public void setEncoding(String encoding)
{
	encoding_ = encoding;
}

/**
 * Clear all dependencies.
 */
@Override
public void clearAllDependencies()
{
	dependencies_.clear();
}

/**
 * Add a dependency.
 * 
 * @param	assetType		asset type
 * @param	assetID			asset id
 */
@Override
public void addDependency(String assetType, String assetID)
{
	DependencyElement de = new DependencyElement(assetType, assetID);
	// Because equality is by type and ID, adding the same pair twice leaves one entry; both
	// strings must be non-null, since hashCode calls methods on them.
	dependencies_.put(de, de);
}

/**
 * Remove a dependency.
 * 
 * @param	assetType		asset type
 * @param	assetID			asset id
 */
@Override
public void removeDependency(String assetType, String assetID)
{
	dependencies_.remove(new DependencyElement(assetType, assetID));
}

/**
 * Get a list of all dependencies.
 * 
 * @return	a list of dependencies
 */
@Override
public IList getAllDependencies()
{
	// The list is sized to the current count and filled row by row; Hashtable enumeration order is
	// unspecified, so row order may differ from insertion order.
	DoubleStringList dsl = new DoubleStringList(dependencies_.size(), "assettype", "assetid");
	Enumeration elements = dependencies_.elements();
	int i = 0;
	while (elements.hasMoreElements()) {
		DependencyElement ee = (DependencyElement)elements.nextElement();
		dsl.setRow(i++, ee.getAssetType(), ee.getAssetID());
	}
	return dsl;
}

/**
 * Get a rule based on given rule name.
 * 
 * @param	ruleName	a rule name
 * 
 * @return	a rule object
 */
@Override
public IRule getRule(String ruleName)
{
	return (IRule)rules_.get(ruleName);
}

/**
 * Add a new rule.
 * 
 * @param	rule		a rule object
 */
@Override
public void addRule(IRule rule)
{
	rules_.set(rule.getName(), rule);
}

/**
 * Remove a rule based on given rule name.
 * 
 * @param	ruleName	a rule name
 */
@Override
public void removeRule(String ruleName)
{
	rules_.remove(ruleName);
}

/**
 * Clear all rules.
 */
@Override
public void clearAllRules()
{
	rules_.clear();
}

/**
 * Get a list of all rule objects.
 * 
 * @return	a list of rule objects
 */
@Override
public IRule[] getAllRules()
{
	Enumeration elements = rules_.elements();
	// The array is sized from rules_.size() before enumerating, so the set must not change while
	// this runs.
	IRule rules[] = new IRule[rules_.size()];
	int i = 0;
	while (elements.hasMoreElements())
		rules[i++] = (IRule)elements.nextElement();
	return rules;
}

/**
 * Get a list of all rule names.
 * 
 * @return	a list of rule names
 */
@Override
public IList getRulesList()
{
	SingleStringList ssl = new SingleStringList(rules_.size(), "name");
	Enumeration elements = rules_.elements();
	int i = 0;
	while (elements.hasMoreElements())
		ssl.setRow(i++, ((IRule)elements.nextElement()).getName());
	return ssl;
}

/**
 * Clear the list of imports.
 */
@Override
public void clearAllImports()
{
	imports_.removeAllElements();
}

/**
 * Append a new import statement.
 * 
 * @param	statement		an import statement
 */
@Override
public void	appendImport(String statement)
{
	imports_.addElement(statement);
}

/**
 * Get a list of all import statements.
 * 
 * @return	a list of import statements
 */
@Override
public IList getAllImports()
{
	SingleStringList ssl = new SingleStringList(imports_.size(), "value");
	int i = 0;
	Enumeration elements = imports_.elements();
	while (elements.hasMoreElements())
		ssl.setRow(i++, (String)elements.nextElement());
	return ssl;
}

/**
 * Populate the rule set data based on provided XML.
 * 
 * @param	xml			an XML document
 * @param	ics			an ICS context
 * 
 * @return	error message, or null on success
 */
@Override
public String fromXML(String xml, ICS ics)
{
	// The string is turned into bytes with the platform default charset, and getContent decodes
	// them with that same default.
	return fromStream(ics, new ByteArrayInputStream(xml.getBytes()));
}

/**
 * Return the rule set formatted as an XML document.
 * The encoding text is split into ENCODING elements of at most MAX_LEN characters.
 * 
 * @return	the XML document, or null if it could not be written
 */
@Override
public String toXML()
{
	String xml = null;
	Document document = new Document();
	Element text = document.createElement(1);
	// The RULESET root carries NAME and DESCRIPTION as attributes; everything else becomes child
	// elements.
	Element ruleSet = document.createElement(0, XML_RULESET_ELE);
	text.setText(XML_HEADER);
	document.addChild(text, null);
	document.addChild(ruleSet, null);
	ruleSet.setAttribute(XML_NAME_ATTR, getName());
	String description = getDescription();
	if (description != null)
		ruleSet.setAttribute(XML_DESCRIPTION_ATTR, description);
	String encoding = getEncoding();
	if (encoding != null)
	{
		// Splits the encoding into MAX_LEN-sized pieces: for 9000 characters, the pieces start at
		// 0 and 4096, each 4096 long, and the loop breaks on the final 808-character piece
		// starting at 8192.
		int index = 0;
		while (true)
		{
			int remaining = encoding.length() - index;
			// An encoding of length 0 or exactly MAX_LEN takes this branch the first time, so it
			// always writes at least one ENCODING element.
			if (remaining <= MAX_LEN)
			{
				insertEncodingElement(document, ruleSet, encoding.substring(index, index+remaining));
				break;
			}
			else
			{
				insertEncodingElement(document, ruleSet, encoding.substring(index, index+MAX_LEN));
			}
			index += MAX_LEN;
		}
	}
	// Children are written as imports, then dependencies, then rules; fromDocument accepts them in
	// any order.
	Enumeration elements = imports_.elements();
	while (elements.hasMoreElements())
		insertImportElement(document, ruleSet, (String)elements.nextElement());
	elements = dependencies_.elements();
	while (elements.hasMoreElements())
		insertDependencyElement(document, ruleSet, (DependencyElement)elements.nextElement());
	elements = rules_.elements();
	while (elements.hasMoreElements()) {
		IRule rule = (IRule)elements.nextElement();
		insertRuleElement(document, ruleSet, rule);
	}
	ByteArrayOutputStream bOut = new ByteArrayOutputStream();
	XMLOutputStream xOut = new XMLOutputStream(bOut);
	// The compact style is set before save, so it governs the whole serialized document.
	xOut.setOutputStyle(XMLOutputStream.COMPACT);
	try {
		document.save(xOut);
		xml = bOut.toString();
	} catch (IOException e) {
		// A write failure returns null instead of a partial document.
		xml = null;
	}
	return xml;
}
	
	private void insertRuleElement(Document document, Element ruleSet, IRule rule)
{
	Element ruleEl = document.createElement(0, XML_RULE_ELE);
	ruleSet.addChild(ruleEl, null);
	ruleEl.setAttribute(XML_NAME_ATTR, rule.getName());
	String description = rule.getDescription();
	if (description != null)
		ruleEl.setAttribute(XML_DESCRIPTION_ATTR, description);
	try {
		// IF collects EXISTS, NOTEXISTS and CONDITION children, and THEN collects ASSERT, ACTION
		// and UNDOACTION; each is attached to the rule only after it has been filled.
		Element elif = document.createElement(0, XML_IF_ELE);
		IList list = rule.getAllExists();
		int i;
		// Rows are visited starting at 1 and stop at the first row moveToRow cannot reach, so an
		// empty list writes no EXISTS elements.
		for (i = 0; list.moveToRow(3, i+1); i++)
			insertExistsElement(document, elif, list.getValue("id"), list.getValue("name"), list.getValue("class"));
		list = rule.getAllNotExists();
		for (i = 0; list.moveToRow(3, i+1); i++)
			insertNotExistsElement(document, elif, list.getValue("id"));
		Enumeration myenum = rule.getAllConditions();
		while (myenum.hasMoreElements()) {
			insertConditionElement(document, elif, (SubString)myenum.nextElement());
		}
		ruleEl.addChild(elif, null);
		Element elthen = document.createElement(0, XML_THEN_ELE);
		list = rule.getAllAsserts();
		for (i = 0; list.moveToRow(3, i+1); i++) {
			insertAssertElement(document, elthen, list.getValue("class"), list.getValue("key"));
		}
		myenum = rule.getAllActions();
		while (myenum.hasMoreElements()) {
			insertActionElement(document, elthen, (SubString)myenum.nextElement());
		}
		myenum = rule.getAllUndoActions();
		while (myenum.hasMoreElements()) {
			insertUndoActionElement(document, elthen, (SubString)myenum.nextElement());
		}
		ruleEl.addChild(elthen, null);
	} catch (NoSuchFieldException e) {}
}

	private void insertExistsElement(Document document, Element ifEl, String id, String name, String className)
{
	Element child = document.createElement(0, XML_EXISTS_ELE);
	child.setAttribute(XML_ID_ATTR, id);
	if ((name != null) && (name.length() > 0))
		child.setAttribute(XML_NAME_ATTR, name);
	if ((className != null) && (className.length() > 0))
		child.setAttribute(XML_CLASS_ATTR, className);
	ifEl.addChild(child, null);
}

	private void insertNotExistsElement(Document document, Element ifEl, String id)
{
	Element child = document.createElement(0, XML_NOTEXISTS_ELE);
	child.setAttribute(XML_ID_ATTR, id);
	ifEl.addChild(child, null);
}

	private void insertAssertElement(Document document, Element thenEl, String className, String key)
{
	Element child = document.createElement(0, XML_ASSERT_ELE);
	// CLASS is always set, while KEY is written only when it is non-empty.
	child.setAttribute(XML_CLASS_ATTR, className);
	if ((key != null) && (key.length() > 0))
		child.setAttribute(XML_KEY_ATTR, key);
	thenEl.addChild(child, null);
}
	
	/**
	 * Populate the rule set data based on an XML stream.
	 * 
	 * @param	ics				an ICS context
	 * @param	xml				a stream holding an XML document
	 * 
	 * @return	error message, or null on success
	 */
	protected String fromStream(ICS ics, InputStream xml)
	{
		boolean okay = false;
		Document document = null;
		try {
			// The raw bytes are read to a string, the DOCTYPE's DTD reference is rewritten, and
			// the result is re-encoded as UTF-16 with a byte-order mark via the "Unicode" charset
			// name before the parser loads it.
			String patchedXML = patchDTD(ics, getContent(xml));
			ByteArrayInputStream stream = new ByteArrayInputStream(patchedXML.getBytes("Unicode"));
			document = new Document();
			// Case-insensitive loading matches the equalsIgnoreCase tag checks used throughout the
			// readers.
			document.setCaseInsensitive(true);
			document.load(stream);
			okay = fromDocument(document);
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure while reading, patching or parsing is reported as the exception's
			// message; "Parse failed" means only that the root was not RULESET.
			return e.getMessage();
		}
		if (okay == false)
			return "Parse failed";
		return null;
	}
	
	protected boolean fromDocument(Document document)
	{
		// Existing rules, imports, dependencies and encoding pieces are not cleared first, so
		// loading adds to what this object already holds.
		boolean okay = false;
		Element element = document.getRoot();
		Name theName = element.getTagName();
		if (theName.getName().equalsIgnoreCase(XML_RULESET_ELE)) {
			setName((String)element.getAttribute(XML_NAME_ATTR));
			String description = (String)element.getAttribute(XML_DESCRIPTION_ATTR);
			if (description != null)
				setDescription(description);
			StringBuffer encBuffer = null;
			// An ENCODING attribute on the root, if present, comes first in the joined encoding,
			// ahead of any ENCODING child elements.
			String encoding = (String)element.getAttribute(XML_ENCODING_ATTR);
			if (encoding != null)
			{
				if (encBuffer == null)
					encBuffer = new StringBuffer();
				encBuffer.append(encoding);
			}
			ElementEnumeration enumeration = new ElementEnumeration(element);
			while(enumeration.hasMoreElements()) {
				element = (Element)enumeration.nextElement();
				// Only children of type 0, the type used when writing named elements here, are
				// examined; text and other nodes between them are skipped.
				if (element.getType() == 0) {
					theName = element.getTagName();
					String name = theName.getName();
					if (name.equalsIgnoreCase(XML_ENCODING_ELE)) {
						// Only the first child of an ENCODING element is read, which matches
						// insertEncodingElement writing a single text node.
						Element child = (Element)element.getChild(0);
						if (child != null) {
							encoding = child.getText();
							if (encoding != null)
							{
								if (encBuffer == null)
									encBuffer = new StringBuffer();
								encBuffer.append(encoding);
							}
						}
					}
					// An ENCODING element falls through this chain without matching, so its
					// handling above is not repeated.
					if (name.equalsIgnoreCase(XML_IMPORT_ELE))
						appendImport((String)element.getAttribute(XML_CLASS_ATTR));
					else if (name.equalsIgnoreCase(XML_DEPENDENCY_ELE))
						addDependency((String)element.getAttribute(XML_TYPE_ATTR),
							(String)element.getAttribute(XML_ID_ATTR));
					else if (name.equalsIgnoreCase(XML_RULE_ELE))
						addRule(readRule(element));
				}
				// setEncoding runs after every child, so the encoding ends up as the concatenation
				// of all pieces seen; it stays unchanged if there were none.
				if (encBuffer != null)
					setEncoding(encBuffer.toString());
			}				
			okay = true;
		}
		return okay;
	}
	
	protected static SubString readSubString(Element item)
{
	// Text children become string parts, and VARIABLE children with a NAME become variable parts,
	// both in document order; other named children are ignored.
	ElementEnumeration enumeration = new ElementEnumeration(item);
	SubString subString = new SubString();
	while (enumeration.hasMoreElements()) {
		Element child = (Element)enumeration.nextElement();
		if (child.getType() != 0)
		{
			String condition = (String)child.getText();		
            if (condition != null)
				subString.addString(condition);
		}
		else
		{
			Name type = child.getTagName();
			String typeName = type.getName();
			if (typeName.equalsIgnoreCase(XML_VARIABLE_ELE)) {
				String varvalue = (String)child.getAttribute(XML_NAME_ATTR);
				if (varvalue != null)
					subString.addVariable(varvalue);
			}
		}
	}
	if (subString.isEmpty())
		return null;
	return subString;
}
	
	private static IRule readRule(Element element)
{
	// Each rule is built from a fresh RuleFactory object, with name and description taken from the
	// RULE element's attributes.
	IRule rule = RuleFactory.make();
	rule.setName((String)element.getAttribute(XML_NAME_ATTR));
	String description = (String)element.getAttribute(XML_DESCRIPTION_ATTR);
	if (description != null)
		rule.setDescription(description);
	ElementEnumeration enumeration = new ElementEnumeration(element);
	while(enumeration.hasMoreElements()) {
		element = (Element)enumeration.nextElement();
		if (element.getType() == 0) {
			Name theName = element.getTagName();
			String name = theName.getName();
			if (name.equalsIgnoreCase(XML_IF_ELE)) {
				ElementEnumeration enumeration1 = new ElementEnumeration(element);
				while(enumeration1.hasMoreElements()) {
					Element child = (Element)enumeration1.nextElement();
					// Non-tag children inside IF, such as whitespace text, are skipped.
					if (child.getType() != 0)
						continue;
					Name type = child.getTagName();
					String typeName = type.getName();
					if (typeName.equalsIgnoreCase(XML_EXISTS_ELE))
						rule.addExists((String)child.getAttribute(XML_ID_ATTR), (String)child.getAttribute(XML_CLASS_ATTR), (String)child.getAttribute(XML_NAME_ATTR));
					else if (typeName.equalsIgnoreCase(XML_NOTEXISTS_ELE))
						rule.addNotExists((String)child.getAttribute(XML_ID_ATTR));
					else if (typeName.equalsIgnoreCase(XML_CONDITION_ELE))
                    {
						SubString ss = readSubString(child);
                        if (ss != null)
					        rule.appendCondition(ss);
                    }
				}
			} else if (name.equalsIgnoreCase(XML_THEN_ELE)) {
				ElementEnumeration enumeration1 = new ElementEnumeration(element);
				while(enumeration1.hasMoreElements()) {
					Element child = (Element)enumeration1.nextElement();
					if (child.getType() != 0)
						continue;
					Name type = child.getTagName();
					String typeName = type.getName();
					if (typeName.equalsIgnoreCase(XML_ASSERT_ELE))
						rule.addAssert((String)child.getAttribute(XML_CLASS_ATTR), (String)child.getAttribute(XML_KEY_ATTR));
					else if (typeName.equalsIgnoreCase(XML_ACTION_ELE))
                    {
						SubString ss = readSubString(child);
                        if (ss != null)
					        rule.appendAction(ss);
                    }
					else if (typeName.equalsIgnoreCase(XML_UNDOACTION_ELE))
                    {
						SubString ss = readSubString(child);
                        if (ss != null)
					        rule.appendUndoAction(ss);
                    }
				}
			}
		}
	}
	return rule;
}
	
	private void insertEncodingElement(Document document, Element ruleSet, String value)
{
	Element child = document.createElement(0, XML_ENCODING_ELE);
	Element text = document.createElement(1);
	// Escaping is applied before the text is stored, so characters such as '<' become character
	// references in the output.
	text.setText(getEscapedValue(value));
	child.addChild(text, null);
	ruleSet.addChild(child, null);
}

	private void insertImportElement(Document document, Element ruleSet, String value)
{
	Element child = document.createElement(0, XML_IMPORT_ELE);
	child.setAttribute(XML_CLASS_ATTR, value);
	ruleSet.addChild(child, null);
}

	private void insertDependencyElement(Document document, Element ruleSet, DependencyElement de)
{
	Element child = document.createElement(0, XML_DEPENDENCY_ELE);
	child.setAttribute(XML_TYPE_ATTR, de.getAssetType());
	child.setAttribute(XML_ID_ATTR, de.getAssetID());
	ruleSet.addChild(child, null);
}

	/**
	 * Extract the XML document to be loaded.
	 * 
	 * @param	ios				an input stream
	 * 
	 * @return	text content of input stream as a single string
	 */
private String getContent(InputStream ios)
{
	String content = null;
	// Reads in 1024-byte chunks until read returns less than 1, then decodes the collected bytes
	// with the platform default charset.
	byte[] bytes = new byte[1024];
	DataInputStream	sIn = null;
	ByteArrayOutputStream bOut = null;
	DataOutputStream sOut = null;
	try {
		int i = 0;
		bOut = new ByteArrayOutputStream(bytes.length);
		sOut = new DataOutputStream(bOut);
		while ((i = ios.read(bytes, 0, bytes.length)) >= 1) {
			sOut.write(bytes, 0, i);
		}
		// If reading throws, content stays null and null is returned.
		content = new String(bOut.toByteArray());
	} catch (Exception e) {
	} finally {
		try {
			if (sOut != null)
				sOut.close();
		} catch (Exception e2){}
	}
	return content;
}

	/**
	 * Rewrite the DTD reference in the DOCTYPE line of the document:
	 * with "ft.xmldebug" set to "yes" it points to the web root's copy,
	 * otherwise the SYSTEM reference is removed.
	 * 
	 * @param	ics				an ICS context
	 * @param	data			an XML document (in string format)
	 * 
	 * @return	corrected XML document
	 */
private String patchDTD(ICS ics, String data)
{
	try {
		ByteArrayInputStream bi = new ByteArrayInputStream(data.getBytes());
		BufferedReader br = new BufferedReader(new InputStreamReader(bi));
		String foundLine = null;
		String line;
		do  {  
			// Scans line by line for the first line starting with XML_DOCTYPE; running out of
			// input throws, and the catch below then returns the data unchanged.
			line = br.readLine();
			if (line.startsWith(XML_DOCTYPE)) {
				foundLine = line;
				break;
			}
		} while(true);

		int iDTD = -1;
		// A DOCTYPE line that does not name XML_DTDNAME leaves the document untouched.
		if ((iDTD = foundLine.indexOf(XML_DTDNAME)) < 0)
			return data;

		String what = XML_DTDNAME;
		String debug = ics.GetProperty("ft.xmldebug");
		String with = "";
		if (debug != null && debug.equals("yes")) {
			// When the DOCTYPE already uses a file: or http: reference, the sites directory under
			// the web root is resolved to its real path; if resolving fails, the unresolved path
			// is kept.
			boolean bQualified = foundLine.indexOf("file:") > 0 || foundLine.indexOf("http:") > 0;
			String path = Utilities.getWebRoot();
			if (path != null && !path.endsWith(File.separator))
				path += File.separator;
			String approot = path + "WEB-INF/sites/";
			if (bQualified) {
                try {
                	Path dir = nioPath.get(approot);
                	approot = dir.toRealPath().toString() + "/";
                }
                catch (Exception e) {
                }
            }
			// Every occurrence of XML_DTDNAME in the document is replaced with a file URL to the
			// copy under WEB-INF/sites, with backslashes turned into forward slashes.
			with = "file:///" + approot + XML_DTDNAME;
			with = with.replace('\\', '/');
		}
		else {
			int iSystem = foundLine.indexOf("SYSTEM");
			if (iSystem >= 0)
				what = foundLine.substring(iSystem, iDTD + XML_DTDNAME.length() + 1);
		}
		// The replacement covers the whole document, not only the DOCTYPE line; any exception
		// leaves data as it was passed in.
		data = Utilities.replaceAll(data, what, with);
	}
	catch (Exception e) {
	}

	return data;
}

	private static void getText(Element element, StringBuffer buffer)
{
	ElementEnumeration enumeration = new ElementEnumeration(element);
	while(enumeration.hasMoreElements()) {
		element = (Element)enumeration.nextElement();
		// Appends the text of children of type 6 or 1, each followed by a newline; type 1 is the
		// type used for the text nodes written here.
		if ((element.getType() == 6) || (element.getType() == 1)) {
			buffer.append(element.getText());
			buffer.append('\n');
		}
	}
}

	private void insertConditionElement(Document document, Element rule, SubString value)
{
	Element child = document.createElement(0, XML_CONDITION_ELE);
	addText(document, child, value);
	rule.addChild(child, null);
}

private void addText(Document document, Element child, SubString value)
{
	// Mirrors readSubString: string parts become escaped text nodes, and any other part becomes a
	// VARIABLE element whose NAME is the part's toString().
	Enumeration elements = value.getAll();
	while (elements.hasMoreElements())
	{
		Object part = elements.nextElement();
		if (part instanceof String)
		{
			Element text = document.createElement(1);
			text.setText(getEscapedValue((String)part));
			child.addChild(text, null);
		}
		else
		{
			Element item = document.createElement(0, XML_VARIABLE_ELE);
			item.setAttribute(XML_NAME_ATTR, part.toString());
			child.addChild(item, null);
		}
	}
}

	private void insertActionElement(Document document, Element rule, SubString value)
{
	Element child = document.createElement(0, XML_ACTION_ELE);
	addText(document, child, value);
	rule.addChild(child, null);
}

	private void insertUndoActionElement(Document document, Element rule, SubString value)
{
	Element child = document.createElement(0, XML_UNDOACTION_ELE);
	addText(document, child, value);
	rule.addChild(child, null);
}

private static String getEscapedValue(String raw)
{
	StringBuffer sb = new StringBuffer();
	for (int i = 0; i < raw.length(); i++)
	{
		char c = raw.charAt(i);
		// Quotes, angle brackets, ampersands and every character from U+0080 up are written as
		// decimal references, so '<' becomes "&#60;" and 'é' becomes "&#233;".
		if ((c == '<') || (c == '>') || (c == '&') || (c == '\"') || (c >= '\u0080'))
		{
			sb.append("&#");
			sb.append(Integer.toString((int)c));
			sb.append(";");
		}
		else
			sb.append(c);
	}
	return sb.toString();
}

/**
 * Defines a dependency element.
 */
public class DependencyElement
{
	/**
	 * Both fields are set only by the constructor; hashCode and equals need them non-null.
	 */
	private String assetType;
	private String assetID;

	/**
	 * Constructor.
	 * 
	 * @param	assetType		asset type
	 * @param	assetID			asset id
	 */
	public DependencyElement(String assetType, String assetID)
	{
		this.assetType = assetType;
		this.assetID = assetID;
	}

	/**
	 * Get asset type.
	 * 
	 * @return	asset type
	 */
	public String getAssetType()
	{
		return assetType;
	}

	/**
	 * Get asset id.
	 * 
	 * @return	asset id
	 */
	public String getAssetID()
	{
		return assetID;
	}

	@Override
	public int hashCode()
	{
		// Summing the two hashes keeps the result consistent with equals, which compares both
		// fields.
		return assetType.hashCode() + assetID.hashCode();
	}

	@Override
	public boolean equals(Object other)
	{
		if (!(other instanceof DependencyElement))
			return false;
		DependencyElement that = (DependencyElement)other;
		// The comparison is exact and case-sensitive on both the asset type and the asset ID.
		return that.assetType.equals(assetType) && that.assetID.equals(assetID);
	}
}
}
