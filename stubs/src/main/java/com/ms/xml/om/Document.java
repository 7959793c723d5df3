/*
 * Stand-in written from its callers for the XML object model's document, which no registry serves.
 * load hands the parsing to the JDK's SAX parser and builds the tree through the document's
 * ElementFactory: elements with their attributes, text (PCDATA), CDATA, comments, processing
 * instructions, and entity references the parser skipped because their declarations were not
 * read. Whitespace-only text becomes WHITESPACE nodes. A document with its own (default) factory
 * keeps them only beside other text, dropping them from elements that hold only elements; a
 * custom factory gets every one. A case-insensitive document upper-cases tag and attribute names;
 * with external loading off no DTD or external entity is read.
 */
package com.ms.xml.om;

import com.ms.xml.parser.ParseException;
import com.ms.xml.util.Name;
import com.ms.xml.util.XMLOutputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.DefaultHandler2;

public class Document extends ElementImpl implements ElementFactory {

    /**
     * An XML declaration in any letter case, such as <?XML VERSION="1.0"?>, which is read as if
     * written in lower case.
     */
    private static final Pattern DECLARATION = Pattern.compile("<\\?xml\\s[^?]*\\?>", Pattern.CASE_INSENSITIVE);
    private static final Pattern ENCODING = Pattern.compile("encoding\\s*=\\s*[\"']([^\"']+)", Pattern.CASE_INSENSITIVE);

    private final ElementFactory factory;
    private boolean caseInsensitive;
    private boolean loadExternal = true;

    public Document() {
        super(null, DOCUMENT);
        this.factory = this;
    }

    public Document(ElementFactory factory) {
        super(null, DOCUMENT);
        this.factory = factory;
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    public void setLoadExternal(boolean loadExternal) {
        this.loadExternal = loadExternal;
    }

    /**
     * The first element child of the document, or null when it has none.
     */
    public Element getRoot() {
        for (int i = 0; i < numElements(); i++) {
            if (getChild(i).getType() == ELEMENT) {
                return getChild(i);
            }
        }
        return null;
    }

    public Element createElement(int type) {
        return createElement(type, null);
    }

    public Element createElement(int type, String tag) {
        return factory.createElement(null, type, Name.create(tag), null);
    }

    @Override
    public Element createElement(Element parent, int type, Name tag, String text) {
        return new ElementImpl(tag, type);
    }

    /**
     * Drops the whitespace children of an element that holds no other text.
     */
    @Override
    public void parsed(Element elem) {
        for (int i = 0; i < elem.numElements(); i++) {
            int t = elem.getChild(i).getType();
            if (t == PCDATA || t == CDATA || t == ENTITYREF) {
                return;
            }
        }
        for (int i = elem.numElements() - 1; i >= 0; i--) {
            if (elem.getChild(i).getType() == WHITESPACE) {
                elem.removeChild(elem.getChild(i));
            }
        }
    }

    @Override
    public void save(XMLOutputStream o) throws IOException {
        super.save(o);
        o.flush();
    }

    public void reportError(ParseException e, OutputStream o) {
        PrintStream p = new PrintStream(o, true);
        p.println(e.getMessage() + " (line " + e.line + ", column " + e.column + ")");
    }

    /**
     * Parses the stream and adds its nodes to this document.
     */
    public void load(InputStream in) throws ParseException {
        try {
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(false);
            spf.setValidating(false);
            spf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", loadExternal);
            spf.setFeature("http://xml.org/sax/features/external-general-entities", loadExternal);
            spf.setFeature("http://xml.org/sax/features/external-parameter-entities", loadExternal);
            SAXParser parser = spf.newSAXParser();
            Builder builder = new Builder();
            parser.setProperty("http://xml.org/sax/properties/lexical-handler", builder);
            parser.parse(new InputSource(new StringReader(read(in))), builder);
        } catch (SAXParseException e) {
            throw new ParseException(e.getMessage(), e.getLineNumber(), e.getColumnNumber(), e);
        } catch (Exception e) {
            throw new ParseException(e.toString(), 0, 0, e);
        }
    }

    /**
     * Decodes the stream by its byte-order mark, else by the encoding its declaration names, else
     * as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        byte[] b = in.readAllBytes();
        Charset cs = StandardCharsets.UTF_8;
        int skip = 0;
        if (b.length >= 2 && (b[0] & 0xff) == 0xfe && (b[1] & 0xff) == 0xff) {
            cs = StandardCharsets.UTF_16BE;
            skip = 2;
        } else if (b.length >= 2 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xfe) {
            cs = StandardCharsets.UTF_16LE;
            skip = 2;
        } else if (b.length >= 3 && (b[0] & 0xff) == 0xef && (b[1] & 0xff) == 0xbb && (b[2] & 0xff) == 0xbf) {
            skip = 3;
        } else {
            String head = new String(b, 0, Math.min(b.length, 200), StandardCharsets.ISO_8859_1);
            Matcher d = DECLARATION.matcher(head);
            Matcher m = ENCODING.matcher(head);
            if (d.lookingAt() && m.find() && m.start() < d.end()) {
                cs = Charset.forName(m.group(1));
            }
        }
        String text = new String(b, skip, b.length - skip, cs);
        Matcher d = DECLARATION.matcher(text);
        if (d.lookingAt()) {
            text = d.group().toLowerCase(Locale.ROOT) + text.substring(d.end());
        }
        return text;
    }

    /**
     * Builds the tree from the parser's events, collecting character runs into one text node.
     */
    private final class Builder extends DefaultHandler2 {

        private Element current = Document.this;
        private final StringBuilder text = new StringBuilder();
        private boolean inCData;

        private String name(String name) {
            return caseInsensitive ? name.toUpperCase(Locale.ROOT) : name;
        }

        private Element add(int type, String tag, String value) {
            Element e = factory.createElement(current, type, Name.create(tag), value);
            if (value != null) {
                e.setText(value);
            }
            current.addChild(e, null);
            return e;
        }

        private void flush() {
            if (text.length() > 0 && !inCData) {
                add(text.toString().trim().isEmpty() ? WHITESPACE : PCDATA, null, text.toString());
                text.setLength(0);
            }
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes atts) {
            flush();
            Element e = add(ELEMENT, name(qName), null);
            for (int i = 0; i < atts.getLength(); i++) {
                e.setAttribute(name(atts.getQName(i)), atts.getValue(i));
            }
            current = e;
        }

        @Override
        public void endElement(String uri, String localName, String qName) {
            flush();
            factory.parsed(current);
            current = current.getParent();
        }

        @Override
        public void endDocument() {
            flush();
            parsed(Document.this);
        }

        @Override
        public void characters(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void ignorableWhitespace(char[] ch, int start, int length) {
            text.append(ch, start, length);
        }

        @Override
        public void processingInstruction(String target, String data) {
            flush();
            add(PI, target, data);
        }

        @Override
        public void skippedEntity(String name) {
            flush();
            add(ENTITYREF, name, null);
        }

        @Override
        public void comment(char[] ch, int start, int length) {
            flush();
            add(COMMENT, null, new String(ch, start, length));
        }

        @Override
        public void startCDATA() {
            flush();
            inCData = true;
        }

        @Override
        public void endCDATA() {
            inCData = false;
            add(CDATA, null, text.toString());
            text.setLength(0);
        }
    }
}
