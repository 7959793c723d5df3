/*
 * Represents a string template as an ordered list of parts, each either literal text or a named
 * Variable, which RulesetMap.substitute expands part by part. get exports the parts as a
 * two-column type/value IList with rows marked string or variable, and getAll walks them in order
 * through ReturnEnum.
 */
package com.zalralix.visitor.interfaces;

import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.common.DoubleStringList;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

public class SubString implements Serializable {
    private static final long serialVersionUID = 4597642818911080092L;
    protected Vector stringData = new Vector();
    public static final String VARIABLE = "variable";
    public static final String STRING = "string";

    public SubString() {
    }

    /**
     * The initial value becomes the first literal part.
     */
    public SubString(String initialValue) {
        stringData.addElement(initialValue);
    }

    public void clear() {
        // setSize(0) drops every part but keeps the same Vector for later additions.
        stringData.setSize(0);
    }

    public boolean isEmpty() {
        return stringData.size() == 0;
    }

    public void addString(String data) {
        stringData.addElement(data);
    }

    public void addVariable(String varName) {
        stringData.addElement(this.new Variable(varName));
    }

    public IList get() {
        DoubleStringList dsl = new DoubleStringList(stringData.size(), "type",
                "value");
        for (int i = 0; i < stringData.size(); i++) {
            Object x = stringData.elementAt(i);
            if (x instanceof Variable) {
                dsl.setRow(i, VARIABLE, ((Variable) x).toString());
            } else {
                dsl.setRow(i, STRING, (String) x);
            }
        }
        return dsl;
    }

    /**
     * The enumeration reads the live Vector, not a copy, so parts added while enumerating are also
     * visited.
     */
    public Enumeration getAll() {
        ReturnEnum rval = this.new ReturnEnum(stringData);
        return rval;
    }

    /**
     * The wrapper is what lets consumers tell a variable name apart from literal text with the
     * same characters; as an inner class it also holds a reference to its SubString.
     */
    public class Variable implements Serializable {
        private String value;

        public Variable(String varName) {
            value = varName;
        }

        @Override
		public String toString() {
            return value;
        }
    }

    public class ReturnEnum implements Enumeration {
        private Vector ourVector;
        private int index = 0;

        public ReturnEnum(Vector x) {
            ourVector = x;
        }

        @Override
		public boolean hasMoreElements() {
            if (index < ourVector.size()) {
                return true;
            }
            return false;
        }

        @Override
		public Object nextElement() {
            // Past the end, Vector.elementAt throws ArrayIndexOutOfBoundsException, so callers
            // check hasMoreElements first.
            return ourVector.elementAt(index++);
        }
    }
}
