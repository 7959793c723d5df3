/*
 * Base for seed tag handlers, holding shared upper-case parameter tag names and helpers that turn
 * attribute and constraint type names into integer codes and back. Other helpers copy vectors of
 * strings into the name and value iterators of a visitor data connection, opening a connection
 * from the given ICS on each call. Subclasses read their input parameters under these tag names,
 * as ObjectRegistry does with ACL.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.INameIterator;
import com.zalralix.visitor.interfaces.IValueIterator;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import java.util.Enumeration;
import java.util.Vector;

public abstract class BaseSeed extends com.zalralix.basic.seed.BaseSeed 
{
    // ------------------------
    // General Tags
    // ------------------------

    protected static final String id                      = "ID";
    /**
     * These constants are the parameter names that handlers read from their input lists. They are
     * protected so subclasses can pass them to the inherited parameter getters.
     */
    protected static final String type                    = "TYPE";
    protected static final String description             = "DESCRIPTION";
    protected static final String visitor                 = "VISITOR";
    protected static final String alias                   = "ALIAS";
    protected static final String attribute               = "ATTRIBUTE";
    protected static final String field                   = "FIELD";
    protected static final String fieldset                = "FIELDSET";
    protected static final String valueset                = "VALUESET";
    protected static final String category                = "CATEGORY";
    protected static final String length                  = "LENGTH";
    protected static final String isrequired              = "ISREQUIRED";
    protected static final String isenabled               = "ISENABLED";
    protected static final String defaultvalue            = "DEFAULTVALUE";
    protected static final String iskey                   = "ISKEY";
    protected static final String start                   = "START";
    protected static final String end                     = "END";
    protected static final String xml                     = "XML";
    
    // ------------------------
    // Object Table Tags
    // ------------------------

    protected static final String container               = "CONTAINER";

    // ------------------------
    // Attribute Table Tags
    // ------------------------

    protected static final String assettype               = "ASSETTYPE";
    protected static final String assetattribute          = "ASSETATTRIBUTE";
    protected static final String accesskey               = "ACCESSKEY";
    protected static final String accessmethod            = "ACCESSMETHOD";
    protected static final String connectionalias         = "CONNECTIONALIAS";
    protected static final String connectionclass         = "CONNECTIONCLASS";
    protected static final String valuesource             = "VALUESOURCE";

    // ------------------------
    // Criteria Table Tags
    // ------------------------

    protected static final String attributename           = "ATTRIBUTENAME";

    // ------------------------
    // Constraint Table Tags
    // ------------------------

    protected static final String constraintname          = "CONSTRAINTNAME";

    // ------------------------
    // History Table Tags
    // ------------------------

    protected static final String criterianame            = "CRITERIANAME";
    
    // ------------------------
    // Ruleset Table Tags
    // ------------------------

    protected static final String rulesetname             = "RULESETNAME";
    protected static final String rulename                = "RULENAME";

    // ------------------------
    // GTS Tags
    // ------------------------

    protected static final String acl                     = "ACL";
    
    /**
     * Maps a lower-case type name to its integer code by exact, case-sensitive matching. "Money"
     * or a null name matches no branch and raises an Exception that includes the value given. For
     * example, "money" gives 10 and "inet" gives 13.
     */
    protected int getAttributeType(String raw)
        throws Exception
    {
        // -1 is only a starting value; every branch that does not throw replaces it.
        int cooked = -1;
        
        if ("boolean".equals(raw)) cooked = 0;
        else if ("string".equals(raw)) cooked = 1;
        else if ("short".equals(raw)) cooked = 2;
        else if ("int".equals(raw)) cooked = 3;
        else if ("long".equals(raw)) cooked = 4;
        else if ("double".equals(raw)) cooked = 5;
        else if ("date".equals(raw)) cooked = 8;
        else if ("time".equals(raw)) cooked = 7;
        else if ("timestamp".equals(raw)) cooked = 8;
        else if ("blob".equals(raw)) cooked = 9;
        else if ("money".equals(raw)) cooked = 10;
        else if ("list".equals(raw)) cooked = 11;
        else if ("point".equals(raw)) cooked = 12;
        else if ("inet".equals(raw)) cooked = 13;
        
        else
            throw new Exception("Invalid data type specified: " + raw);

        return(cooked);
    }

    /**
     * Maps an integer code to a type name over the range 0 to 13; any other code, such as 14 or
     * -2, throws an Exception that includes the code.
     */
    protected String getAttributeType(int raw)
        throws Exception
    {
        String cooked = null;
        
        if (raw == 0) cooked = "boolean";
        else if (raw == 1) cooked = "string";
        else if (raw == 2) cooked = "short";
        else if (raw == 3) cooked = "int";
        else if (raw == 4) cooked = "long";
        else if (raw == 5) cooked = "double";
        else if (raw == 6) cooked = "date";
        else if (raw == 7) cooked = "time";
        else if (raw == 8) cooked = "timestamp";
        else if (raw == 9) cooked = "blob";
        else if (raw == 10) cooked = "money";
        else if (raw == 11) cooked = "list";
        else if (raw == 12) cooked = "point";
        else if (raw == 13) cooked = "inet";
        
        else
            throw new Exception("Invalid data type specified: " + raw);

        return(cooked);
    }

    /**
     * Accepts exactly "none", "range" and "enum". "none" maps to -1, the same value the result
     * starts with, so -1 stands for no constraint in the integer form.
     */
    protected int getConstraintType(String raw)
        throws Exception
    {
        int cooked = -1;
        
        if ("none".equals(raw)) cooked = -1;
        else if ("range".equals(raw)) cooked = 0;
        else if ("enum".equals(raw)) cooked = 1;
        
        else
            throw new Exception("Invalid constraint specified: " + raw);

        return(cooked);
    }
    
    /**
     * Turns the codes -1, 0 and 1 into names; any other code throws.
     */
    protected String getConstraintType(int raw)
        throws Exception
    {
        String cooked = null;
        
        if (raw == -1) cooked = "none";
        else if (raw == 0) cooked = "range";
        else if (raw == 1) cooked = "enum";
        
        else
            throw new Exception("Invalid constraint specified: " + raw);

        return(cooked);
    }
    
    /**
     * Turns null into an empty string so callers can use the result without a null check; a
     * non-null input comes back as is.
     */
    protected String getVariableValue(String raw)
    {
        return(raw != null ? raw : "");
    }
    
    /**
     * Gets a connection handle from ics on each call and copies the names into a fresh iterator in
     * vector index order. An empty vector yields an iterator to which nothing was added.
     */
    protected INameIterator getNameIterator(ICS ics,
                                            Vector names)
    {
        IVisitorDataConnection ivdm  = VisitorDataFactory.getConnection(ics);
        INameIterator          iter = ivdm.createNameIterator();
        Enumeration            enoom = names.elements();
        // Each element is cast to String, so a non-String entry raises ClassCastException partway
        // through the copy.
        while (enoom.hasMoreElements())
            iter.set((String) enoom.nextElement());
        
        return(iter);
    }
    
    /**
     * Like getNameIterator, except that each string first becomes an attribute value of the given
     * type code, built by the same connection that created the iterator.
     */
    protected IValueIterator getValueIterator(ICS ics,
                                              int type,
                                              Vector values)
    {
        IVisitorDataConnection ivdm  = VisitorDataFactory.getConnection(ics);
        IValueIterator         iter = ivdm.createValueIterator();
        Enumeration            enoom = values.elements();
        while (enoom.hasMoreElements())
            iter.set(ivdm.createAttributeValue(type, (String) enoom.nextElement()));
        
        return(iter);
    }
}
