/*
 * Implements a render tag that runs another element through ics.CallElement, passing the tag's
 * attributes as arguments and controlling how the caller's ICS variables survive the call.
 * doEndTag copies the attributes, plus deviceid and rendermode where available, into a fresh
 * FTValList. It then calls saveVariableScope, hides the caller's eid, publishes argumentnames and
 * makes the call. Afterwards it calls restoreVariableScope with the argument names and puts eid
 * back. The two static scope helpers must be used in pairs with the same scope value, because one
 * pushes what the other pops.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Mobility.DeviceHelper;

import com.zalralix.framework.jsp.BaseArgs;
import com.zalralix.framework.util.ErrorCode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * The CallElement is a wrapper for ics.CallElement() and adds several
 * useful features which can be turned on and off.
 *
 * Description of features:
 *
 * 1. Error Propagation
 *      By default, a failed call to ics.CallElement() is ignored.
 *      With error propagation enabled, an exception is thrown instead.
 *
 *      To enable: -DenableErrorPropagation=true
 *
 * 2. Function Variable Scoping
 *      The SCOPED attribute controls how the caller's variables are saved
 *      and restored around the callee.
 *
 *      1. SCOPED = global
 *      Behavior:
 *              Variables are neither saved nor restored. Any changes to
 *              variables from within the callee remain after the exit of the callee.
 *
 *      2. SCOPED = local, or no SCOPED attr, with -DuseLegacyLocalScoping=true
 *      Behavior:
 *              Variables are pushed before the call and popped afterwards.
 *
 *      3. SCOPED = stacked, or SCOPED = local / no SCOPED attr without legacy scoping
 *      Behavior:
 *              Variables are pushed and all non built-in variables are removed, except
 *                  null, empty, SystemAssetsRoot, Browser, ft_ss, pagename, site, sitepfx
 *              After the call the variables are popped. For SCOPED = stacked, the
 *              values of the arguments are carried back to the caller.
 */
public class CallElement extends BaseArgs 
{
    private String elementname = null;

	/**
	 * Null is handled the same as local by both scope helpers, and the values are matched ignoring
	 * case.
	 */
	private String scoped = null; // local | global | stacked
    
    private static boolean enableErrorPropagation = false;
    static {
        // Read once when the class loads, so changing the property later has no effect. Only the
        // exact string true turns it on.
        enableErrorPropagation = "true".equals(System.getProperty("enableErrorPropagation"));
    }
    
    protected static boolean useLegacyLocalScoping = false;
    static {
        useLegacyLocalScoping = "true".equals(System.getProperty("useLegacyLocalScoping"));
    }
       
    /**
     * These names survive the clearing done for stacked scope and for non-legacy local scope. The
     * match is exact and case-sensitive, through List.contains.
     */
    private static List builtInVars = new ArrayList();
    // those ics vars which are built-in to elements and are kept in each scope
    static {
    	builtInVars.add("null");
    	builtInVars.add("empty");
    	builtInVars.add("SystemAssetsRoot");
    	builtInVars.add("Browser");
    	builtInVars.add("ft_ss");
    	builtInVars.add("pagename");
    	builtInVars.add("site");
    	builtInVars.add("sitepfx");
    }

    public void release() {
        elementname=null;
        scoped=null;
        super.release();
    }

    protected int doEndTag(ICS ics, boolean bDebug) throws Exception
    {        
        // A missing or empty element name records error -10004, and no element is called.
        if((elementname == null) || (elementname.length() == 0))
        {
            String sMessage = "Error: Render:CallElement: missing argument 'elementname' pagename:" + ics.GetVar("pagename");
            ics.LogMsg(sMessage);
            ErrorCode.Set(ics, -10004, sMessage);
            return super.doEndTag(ics, bDebug);
        }     

        FTValList newValList = new FTValList();
        
        //Adding other attributes that have been passed to this tag (args etc).
        //Rather than simply copying the ICSList object, just iterate through and copy over to new ValList.
        Iterator iterator = attributes().entrySet().iterator();
        while (iterator.hasNext()) {
            try {
                Map.Entry entry = (Map.Entry) iterator.next();
                String subkey = (String) entry.getKey();
                // A null attribute value makes toString throw, and the catch drops that entry, so
                // the callee never receives it.
                newValList.setValString(subkey, entry.getValue().toString());
            } catch (Exception e) {
            	// entries that cannot be copied are skipped
            }
        }
        
        java.lang.Object attributes = this.getAttributes();           
            
        //In preview or insite mode, pass the deviceid along as well.
        if(DeviceHelper.isPreviewOrInsite(ics))
        {
            if(ics.GetVar("deviceid")!=null)
            {
                newValList.setValString("deviceid", ics.GetVar("deviceid"));
            }
        }

        //Grab rendermode and pass along as well.
        String rm = ics.GetVar("rendermode");

        if(rm != null) {
            newValList.setValString("rendermode",rm);
        }
        
        //Save the caller's eid; it is restored after the call.
        String caller_eid = ics.GetVar("eid");

        // Runs before eid is removed and argumentnames is set, so a clearing scope cannot delete
        // argumentnames. An invalid SCOPED value also throws here, before any variable has
        // changed.
        saveVariableScope(ics, this.scoped);
        
        // For global scope nothing is popped, so only the SetVar after the call returns eid to the
        // caller's value.
        ics.RemoveVar("eid");

        if(attributes != null)
        {
            //Expose the argument names to the callee.
            Map attributesMap = (Map) attributes;
            if(attributesMap.size() > 0)
            {
                ics.SetVar("argumentnames",StringUtils.join(attributesMap.keySet(), ","));
            }
        }

        // When propagation is off, a false result is ignored and the tag carries on as if the call
        // had worked.
        if (!ics.CallElement(elementname, newValList) && enableErrorPropagation)
        {
        	throw new Exception("Error failed to call element " + elementname);
        }

        // The keys include deviceid and rendermode when they were added, so in stacked scope those
        // values also carry back to the caller.
        restoreVariableScope(ics, this.scoped, newValList.keySet());
        ics.SetVar("eid",caller_eid);
        // Removed explicitly because in global scope no pop discards it.
        ics.RemoveVar("argumentnames");

        // Cleared here as well as in release(), so a reused instance cannot repeat the previous
        // element or scope.
        elementname = null;
        scoped = null;
        
        return super.doEndTag(ics, bDebug);
    }

    public void setElementname(String sElementName) { 
        elementname = sElementName;
    }

    public void setScoped(String s) {
		this.scoped = s;
	}

    public String getElementname() { 
        return (elementname);
    }

    public String getScoped() {
 		return (this.scoped);
 	}
    /**
	 * Save the variable scope by pushing variables. With legacy local
	 * scoping, a local (or missing) scope only pushes the variables. A
	 * stacked scope, or a local (or missing) scope without legacy scoping,
	 * also removes all non-built-in variables. A global scope does nothing.
	 * 
	 * @param ics 
	 * @param scope
	 */
	public static void saveVariableScope (ICS ics, String scope) {
		// legacy local scope
		if (CallElement.useLegacyLocalScoping && (scope==null || "local".equalsIgnoreCase(scope)) ) {
			ics.PushVars();
		//stacked, local or no scope
		} else if ( scope==null || "local".equalsIgnoreCase(scope) || "stacked".equalsIgnoreCase(scope) ) {
			
			// The names are listed before the push. The removals below then act on the current
			// scope, while the pushed copy keeps the full set for PopVars.
			Enumeration vars = ics.GetVars();
			ics.PushVars();
			
			while (vars.hasMoreElements()) {
				String s = (String)vars.nextElement();
								     
				if( ! CallElement.builtInVars.contains( s )  ) {
					ics.RemoveVar(s); // remove all non built-in variables 
				} 
		    }
			
		} else if ( "global".equalsIgnoreCase(scope) ) { 
			// global - do nothing 
		} else {
			// An unrecognised value fails before any push, so nothing is left to pop.
			throw new IllegalArgumentException("Invalid value for SCOPED: " + scope);
		}
	}
	
	/**
	 * Restore the variable scope by popping variables.  If the scope is local
	 * or missing, simply pop the variables off the stack.  If the scope is stacked,
	 * get the current argument values, pop the variables off the stack then set
	 * those values again.  A global scope does nothing.
	 * 
	 * @param ics
	 * @param scope
	 * @param args
	 */
	public static void restoreVariableScope(ICS ics, String scope, Collection args) {
		// local scope 
		if ( scope==null || "local".equalsIgnoreCase(scope)) {
			// Covers both the push-only legacy form and the clearing form of local scope, since
			// each one pushed exactly once.
			ics.PopVars();			
		} else if ( "global".equalsIgnoreCase(scope) ) {			
			// global - do nothing !
		// stacked
		} else if ( "stacked".equalsIgnoreCase(scope) ) {
			// Captures the value that ics.GetCgi returns for each argument after the callee ran,
			// before PopVars reverts it. For example, if title was passed as A and the callee
			// changed it to B, the caller keeps B, while the callee's other variables are
			// discarded.
			FTValList fallThruVars = new FTValList(args.size());
			
			for (Iterator i = args.iterator(); i.hasNext();) {
				String key = (String) i.next();
				fallThruVars.setVal(key,ics.GetCgi(key));
			}
			
			ics.PopVars();
			
			for (Iterator i = args.iterator(); i.hasNext();) {
				String key = (String) i.next();
				// Set after PopVars, so these values override the ones the pop just restored.
				ics.SetVar(key,fallThruVars.getVal(key));
			}
		} else {
			throw new IllegalArgumentException("Invali value for SCOPED: " + scope);
		}
	}
}
