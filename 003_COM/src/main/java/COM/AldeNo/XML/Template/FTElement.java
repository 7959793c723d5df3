/*
 * DOM element that carries the parsed template tag for executable nodes and can shrink its subtree
 * for HTML output. postParse builds the xmlTag for the node, or, when there is none, collects
 * REPLACEALL arguments; a root tag rendered as HTML outside the debugger then compresses its tree.
 * compress folds removable children, text, comments, entity references and whitespace into the
 * node's extra text (data1), while collapse appends the text after each element child to that
 * child's appended text (data2). getCompressed and getAppended freeze these buffers into strings
 * once, so all appends must happen first. save writes a DebugCode marker ahead of Content Server
 * tags.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.IntStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;
import com.ms.xml.om.ElementImpl;
import com.ms.xml.util.Attribute;
import com.ms.xml.util.Name;
import com.ms.xml.util.XMLOutputStream;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class FTElement extends ElementImpl {

	private final Log log = LogFactory.getLog("oracle.wcsites.xml");

	private static final String m_sComma = ",";
	private static final String m_sQuoteEntity = "&quot;";
	private static final String m_sApostropheEntity = "&apos;";

	/**
	 * Arguments parsed from a REPLACEALL attribute; null when absent or empty, and a non-null list
	 * keeps the node from being removed during compression.
	 */
	Collection rlist = null;

	String ename = null;
	StringBuffer data1 = new StringBuffer(""); // filtered out text and comments
	StringBuffer data2 = new StringBuffer(""); // what we append to the previous
												// element
	String d1 = null;
	/**
	 * d1 and d2 cache the frozen strings of data1 and data2; once set, the matching buffer is null
	 * and must not be appended to again.
	 */
	String d2 = null;
	xmlTag xTag = null;
	/**
	 * Debugger ID for this node; it stays empty until save assigns one to a Content Server tag.
	 */
	String m_strID = "";
	private boolean bCompressed = false;

	protected boolean compressed() {
		return bCompressed;
	}

	/**
	 * After getCompressed nulls data1, only child nodes count here.
	 */
	boolean containsElems() {
		return ((numElements() > 0) || (data1 != null && data1.length() > 0));
	}

	public FTElement(Name tag, int type) {
		super(tag, type);
	}

    public void save(XMLOutputStream o) throws IOException
    {
        String name;
        try {
            name = this.getTagName().getName();
        } catch (Exception ee) {
            name = null;
        }
        final String strStepIn;

        // Only CALLELEMENT and CONTENTSERVER tags are marked as steppable for the debugger.
        if ("CALLELEMENT".equalsIgnoreCase(name) || "CONTENTSERVER".equalsIgnoreCase(name))
            strStepIn = "TRUE";
        else
            strStepIn = "FALSE";

        // When saving for the debugger, IDs come from its stream so the markers match what it
        // tracks; ARGUMENT tags never get one.
        if (name != null && xmltags.isCSTag(name) != null && !"ARGUMENT".equalsIgnoreCase(name)) {
            if (o instanceof xmldebug.DebuggerXMLOutputStream) {
                final xmldebug.DebuggerXMLOutputStream oXML = (xmldebug.DebuggerXMLOutputStream) o;
                m_strID = oXML.genID(name);
            } else {
                m_strID = ftUtil.genID();
            }
        }

        //do nothing if there is no valid tag
        if (ftUtil.goodString(m_strID)) {
            o.writeChars("\n<DebugCode ID=\"" + m_strID + "\" STEPIN=\"" + strStepIn + "\"/>\n");
            o.flush();
        }
        // The marker is written and flushed before the element, so it comes right before the tag
        // in the output.
        super.save(o);
    }

	void addToExtra(String s) {
		// Strings that ftUtil.goodString rejects are dropped, so no empty text reaches the buffer.
		if (!ftUtil.goodString(s))
			return;

		data1.append(s);
	}

	void addToAppended(String s) {
		if (!ftUtil.goodString(s))
			return;

		data2.append(s);
	}

	public String getCompressed() {
		// Converts data1 only on the first call and then nulls it; later calls return the cached
		// string.
		if (d1 == null) {
			d1 = data1.toString();
			data1 = null;
		}

		return d1;
	}

	public void sanitize() {
		// Unlike getCompressed, this freezes only a non-empty buffer, and turns text that
		// ftUtil.emptyString treats as empty into "".
		if (data1 != null && data1.length() > 0) {
			d1 = data1.toString();
			if (ftUtil.emptyString(d1))
				d1 = "";
			data1 = null;
		}
	}

	public String getAppended() {
		if (d2 == null) {
			d2 = data2.toString();
			data2 = null;
		}
		return d2;
	}

	public final xmlTag getXTag() {
		return xTag;
	}

	/**
	 * Marks this node as compressed and recursively compresses child
	 * elements. When debug is set, text, comments, entity references,
	 * whitespace and removable child elements are serialized into this
	 * node's compressed text and removed from the tree; otherwise they are
	 * left in place.
	 */

	public void compress(boolean debug) {
		// Becomes true at the first element child that stays in the tree.
		boolean didRemove = false;

		// Set before the loop, so when a parent later moves this node's children up, it skips them
		// as already compressed.
		bCompressed = true;

		try {
			for (int i = 0; i < numElements(); ) {
				FTElement child = (FTElement) getChild(i);

				// node already compressed
				//
				if (child.compressed()) {
					i++;
					continue;
				}

				int type = child.getType();

				// after the first kept element only elements are examined
				//
				if (didRemove && type != 0)
					i++;

				else
					switch (type) {

					// recursively try to compress - if no children and if not
					// tagged
					// we can get rid of this tag without changing to HTML output

					case 0:

						child.compress(debug);

						// In debug mode the removable child's tag text goes into data1 and its
						// children take its place; the scan restarts at 0 because the indices have
						// shifted.
						if (!didRemove && child.canRemove()) {
							if (debug) {
								addToExtra(child.getTagText());
								reparentChildrenOf(child);
								// children removed here, repitition possible
								i = 0;
							} else
								i++;
						} else {
							// A kept element ends folding of the elements after it.
							i++;
							didRemove = true;
						}
						break;

					// text and comments are serialized when debugging,
					// otherwise left in place.
					case 1:
					case 6: {
						String ctext = child.getText();
						if (debug)
							compressNode(child, ctext);
						else
							i++;
					}
						break;

					case 2: {
						String ctext = debug ? ("\n" + "<!-- " + child
								.getText() + "-->" + "\n") : "";
						if (debug)
							compressNode(child, ctext);
						else
							i++;
					}
						break;

					case 11: {
						String ctext = "&" + child.getTagName().getName()
								+ ";";
						if (debug)
							compressNode(child, ctext);
						else
							i++;
					}						
						break;
					// Whitespace is folded verbatim in debug mode and only stepped over otherwise.
					case 12: {
						String ctext = child.getText();
						if (!debug && ctext.length() > 1)
							ctext = " ";
						if (debug)
							compressNode(child, ctext);
						else
							i++;
					}
					default:
						break;
					}
				// end of else
			}
			// end of for loop
		} catch (Exception e) {
		}
	}

	/**
	 * The text is saved into data1 before the child is dropped, so debug output keeps the content.
	 */
	void compressNode(Element child, String s) {
		addToExtra(s);
		removeChild(child);
	}

	void reparentChildrenOf(Element child) {
		Element last = child;

		// Each grandchild is added next to the node moved before it, starting from child itself,
		// so their order is kept before child is removed.
		while (child.numElements() > 0) {
			FTElement c2 = (FTElement) child.getChild(0);
			addChild(c2, last);
			last = c2;
			child.removeChild(c2);
		}

		removeChild(child);
	}

	/**
	 * return the XML tag representation of this node
	 */

	public String getTagText() {
		try {
			Name theName = getTagName();
			String name = theName.getName();

			// Tags flagged by xmltags.isBadTag get no closing tag. Example: BR with attribute
			// A="1" and compressed text x gives <BR A="1">x.
			boolean bad = xmltags.isBadTag(name) != null;

			StringBuilder bb = new StringBuilder("<");
			bb.append(name);
			bb.append(attributes());
			bb.append(">");
			// Calling getCompressed here freezes this node's data1.
			bb.append(ftUtil.safeString(getCompressed()));

			if (!bad) {
				bb.append("</");
				bb.append(name);
				bb.append('>');
			}

			return bb.toString();

		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * true if we can remove node during compression - basically if it has no
	 * link to code
	 */

	boolean canRemove() {
		// Removing the node would lose its tag object or REPLACEALL arguments, and an element with
		// children must be flattened first.
		if (xTag != null)
			return false;

		if (rlist != null)
			return false;

		if (numElements() > 0)
			return false;

		return true;
	}

	/**
	 * All nodes we wish to execute need to have their associated tag object
	 * built
	 */

	public void postParse(ContentServer app) {
		try {
			ename = getTagName().getName();
		} catch (Exception ee) {
			ename = null;
		}

		// When no tag object is built for this name, the node is scanned for REPLACEALL instead.
		xTag = xmlTag.makeTag(ename, this);
		if (xTag == null) {
			try {
				String sValue = null;
				Enumeration enumeration = getAttributes();

				// The loop stops at the first REPLACEALL that has a value, because only that match
				// assigns sValue inside the condition.
				while (sValue == null && enumeration.hasMoreElements()) {

					Attribute oAttribute = (Attribute) enumeration
							.nextElement();
					String sName = oAttribute.getName().getName();

					// If this attribute is REPLACEALL with a value, its
					// comma separated arguments are collected

					if ("REPLACEALL".equalsIgnoreCase(sName)
							&& ftUtil.goodString(sValue = oAttribute.getValue()
									.toString())) {
						// Remove those attributes from the original elements -
						// we don't want them
						// showing up... ever.
						removeAttribute(sName);
						// and parse the arguments:
						rlist = ftUtil
								.arguments(new ArrayList(), sValue, m_sComma);
						// An empty argument list is stored as null so the node still counts as
						// removable.
						if (rlist.isEmpty())
							rlist = null;
					}
				}
			} catch (Exception e) {
			}
		} else {
			// Compression happens only for root tags rendered as HTML outside the debugger; text
			// is kept in data1 only when the xml log is at debug.
			if (xTag.isRoot() && !app.isDebugging() && xmlTag.isHTML(app))
				compress(log.isDebugEnabled());
		}
	}

	/**
	 * Appends the text of the sibling nodes that follow each child element
	 * (text, comments, entity references, whitespace and removable elements)
	 * to that element and removes those siblings. Child elements with children
	 * of their own are collapsed first.
	 */

	final void collapse(boolean debug) {
		try {
			// Children that have children of their own are collapsed first, so their trailing text
			// is handled inside their own scope.
			for (int i = 0; i < numElements(); i++) {
				FTElement child = (FTElement) getChild(i);
				if (child.getType() == 0)
					if (child.numElements() > 0)
						child.collapse(debug);
			}

			IntStatus is = new IntStatus(0);

			// Each round finds the next element via getAttach, then absorbs the siblings after it
			// until suitableText returns null. Example, with debug off: for [E, text "a", comment,
			// F], where F has a tag object, E gets "a" plus "", and F begins the next round.
			while (is.value < numElements()) {
				FTElement attachTo = getAttach(is);
				if (attachTo == null)
					break;
				if (is.value >= numElements())
					break;

				// There is an element, with sequence node children
				// following:
				//
				is.value++;

				for (int j = is.value; j < numElements();) {
					FTElement child = (FTElement) getChild(j);
					String ctext = suitableText(child, debug);

					// A little different than collapseNode - we need to also
					// append the text before
					// removing it.
					if (ctext == null)
						break;
					attachTo.addToAppended(ctext);
					removeChild(child);
				}
			}

		} catch (Exception e) {
			log.error("Exception in collapse loop.", e);
		}
	}

	FTElement getAttach(IntStatus is) {
		// Returns the first element child at or after is.value and leaves is.value at its index,
		// or returns null with is.value at numElements() when none remains.
		int i = is.value;

		FTElement attachTo = null;

		for (; i < numElements(); i++) {
			attachTo = (FTElement) getChild(i);
			if (attachTo.getType() == 0) {
				break;
			}
			attachTo = null;
		}
		is.value = i;

		return attachTo;
	}

	/**
	 * return a string expressing data in the child node
	 */

	String suitableText(FTElement child, boolean debug) {
		String ctext = null;

		switch (child.getType()) {
		case 0:
			if (child.canRemove())
				ctext = child.getTagText();
			break;

		case 1:
		case 6:
			ctext = child.getText();
			break;
		case 2:

			// Outside debug mode a comment gives empty text but is still removed by collapse.
			ctext = debug ? ("\n" + "<!-- " + child.getText() + "-->" + "\n")
					: "";
			break;
		case 11:
			ctext = "&" + child.getTagName().getName() + ";";
			break;
		case 12:
			// Whitespace becomes a single space outside debug mode.
			ctext = debug ? child.getText() : " ";
			break;
		// Other node types, and elements that cannot be removed, return null, which ends the run
		// in collapse.
		default:
			break;
		}
		return ctext;
	}
	
    /**
     * Build a StringBuffer with XML text for the attributes associated with that tag.
     * This aways returns a StringBuffer with a leading space or empty string. 
     */
    protected final StringBuffer attributes()
    {
    	final StringBuffer result = new StringBuffer();

        Enumeration enumeration = getAttributes();

        while (enumeration.hasMoreElements()) {

            Attribute attribute = (Attribute) enumeration.nextElement();
            String sName = attribute.getName().toString();
            String sValue = attribute.getValue().toString();
            char quote;
            int length;

            result.append(' ');
            result.append(sName);
            result.append('=');
            quote = '"';
            // Single quotes are used only when the value has a double quote and no apostrophe;
            // otherwise the delimiter is escaped. Example: a"b gives N='a"b', while a"b'c gives
            // N="a&quot;b'c".
            if (sValue.indexOf(quote) >= 0 && sValue.indexOf('\'') < 0)
                quote = '\'';
            result.append(quote);
            length = sValue.length();
            for (int i = 0; i < length; ++i) {
                char ch = sValue.charAt(i);
                if (ch == quote) {
                    if (quote == '"')
                        result.append(m_sQuoteEntity);
                    else
                        result.append(m_sApostropheEntity);
                } else {
                    result.append(ch);
                }
            }
            result.append(quote);
        }
        return result;
    }
}
