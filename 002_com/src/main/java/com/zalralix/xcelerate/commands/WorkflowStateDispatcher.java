/*
 * Maps workflow state commands onto an IWorkflowState object. Each static entry point builds a
 * WorkflowStateDispatcher for the call and takes the target object from getInstanceObject. It
 * reads any input through the getRequired helpers and publishes results through setVar, setObject
 * or setlong. Scatter and Gather pass the ICS context and a caller-given, non-blank prefix to the
 * state's scatter and gather. A successful call ends with ClearErrno. Any exception goes to
 * processException with the method name, including a ClassCastException when an object is not the
 * expected type, and every method returns null.
 */
package com.zalralix.xcelerate.commands;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowTimedActionList;

public class WorkflowStateDispatcher extends BaseDispatcher
{
	protected static final String LIST = "LIST";
	/**
	 * Argument name read as a Long by SetEstimatedStateTime.
	 */
	protected static final String TIME = "TIME";
	/**
	 * Argument name holding the prefix that Scatter and Gather hand to the state object.
	 */
	protected static final String PREFIX = "PREFIX";
	
	//-------------------------------------------------------------------------
	public WorkflowStateDispatcher(ICS ics,	FTValList argList)
	{
		super(ics, argList);
	}
	
	//-------------------------------------------------------------------------
	public WorkflowStateDispatcher()
	{
	}
	
	//-------------------------------------------------------------------------
	// Function: WorkflowStateDispatcher.Scatter()
	//-------------------------------------------------------------------------		
	public static String Scatter(ICS ics, FTValList argList)
	{
		// A fresh dispatcher per call, so no state is shared between commands; it is created
		// outside the try so the catch can report through it.
		WorkflowStateDispatcher dispatcher = new WorkflowStateDispatcher(ics, argList);
		
		try
		{
			// The cast throws ClassCastException if the bound instance object is another type,
			// which the catch turns into an error report before scatter runs.
			IWorkflowState ws = (IWorkflowState)dispatcher.getInstanceObject();			

			String sPrefix = dispatcher.getRequiredString(PREFIX);
			
			// Rejects a prefix made only of whitespace: "  ".trim() is "", so the call throws
			// before ws.scatter runs and errno is left to processException.
			if(sPrefix.trim().isEmpty())
			{
				throw new Exception("Prefix is empty");
			}
			
			ws.scatter(ics, sPrefix);
			
			ics.ClearErrno();			
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Scatter");
		}
		
		return null;
	}
	
	//-------------------------------------------------------------------------
	// Function: WorkflowStateDispatcher.Gather()
	//-------------------------------------------------------------------------	
	public static String Gather(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher = new WorkflowStateDispatcher(ics, argList);
		
		try
		{
			IWorkflowState ws = (IWorkflowState)dispatcher.getInstanceObject();			
			String sPrefix = dispatcher.getRequiredString(PREFIX);
			
			// Same blank-prefix check as Scatter, so gather never receives an empty or
			// whitespace-only prefix.
			if(sPrefix.trim().isEmpty())
			{
				throw new Exception("Prefix is empty");
			}
			
			ws.gather(ics, sPrefix);
			
			ics.ClearErrno();			
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "Gather");
		}
		
		return null;
	}
	
	//-------------------------------------------------------------------------
	// Function: WorkflowStateDispatcher.GetID()
	//-------------------------------------------------------------------------	
	public static String GetID(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher = new WorkflowStateDispatcher(ics, argList);
		
		try
		{
			IWorkflowState ws = (IWorkflowState)dispatcher.getInstanceObject();	
			
			// The ID goes back to the caller through setVar, the inherited single-value output
			// helper.
			dispatcher.setVar(ws.getID());
			
			ws.getID();
		
			ics.ClearErrno();			
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetID");
		}
		
		return null;
	}

	//-------------------------------------------------------------------------
	// Function: WorkflowStateDispatcher.GetStateName()
	//-------------------------------------------------------------------------	
	public static String GetStateName(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher = new WorkflowStateDispatcher(ics, argList);
		
		try
		{
			IWorkflowState ws = (IWorkflowState)dispatcher.getInstanceObject();			
									
			// Only reads the name; the state object is not changed.
			dispatcher.setVar(ws.getStateName());
		
			ics.ClearErrno();				
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetStateName");
		}
		
		return null;
	}
	
	//-------------------------------------------------------------------------
	// Function: WorkflowStateDispatcher.GetStateDescription()
	//-------------------------------------------------------------------------		
	public static String GetStateDescription(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher = new WorkflowStateDispatcher(ics, argList);
		
		try
		{
			IWorkflowState ws = (IWorkflowState)dispatcher.getInstanceObject();			
									
			dispatcher.setVar(ws.getStateDescription());
		
			ics.ClearErrno();		
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetStateDescription");
		}
		
		return null;
	}
	
	//-------------------------------------------------------------------------
	// Function: WorkflowStateDispatcher.SetStateName()
	//-------------------------------------------------------------------------		
	public static String SetStateName(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher = new WorkflowStateDispatcher(ics, argList);
		
		try
		{
			IWorkflowState ws = (IWorkflowState)dispatcher.getInstanceObject();			
									
			// Unlike Scatter, the name is read with the no-argument getRequiredString, so none of
			// this class's argument-name constants is involved.
			String sName = dispatcher.getRequiredString();

			ws.setStateName(sName);
		
			ics.ClearErrno();		
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "SetStateName");
		}
		
		return null;
	}

	//-------------------------------------------------------------------------
	// Function: WorkflowStateDispatcher.SetStateDescription()
	//-------------------------------------------------------------------------	
	public static String SetStateDescription(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher = new WorkflowStateDispatcher(ics, argList);
		
		try
		{
			IWorkflowState ws = (IWorkflowState)dispatcher.getInstanceObject();			
									
			// Read the same way as in SetStateName and passed unchanged to setStateDescription.
			String sDesc = dispatcher.getRequiredString();

			ws.setStateDescription(sDesc);
		
			ics.ClearErrno();				
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "SetStateDescription");
		}
		
		return null;
	}

	//-------------------------------------------------------------------------
	// Function: WorkflowStateDispatcher.GetActions()
	//-------------------------------------------------------------------------	
	public static String GetActions(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher = new WorkflowStateDispatcher(ics, argList);
		
		try
		{
			IWorkflowState ws = (IWorkflowState)dispatcher.getInstanceObject();			
									
			// The action list is handed over as an object through setObject rather than as a
			// string.
			dispatcher.setObject(ws.getActions());
		
			ics.ClearErrno();		
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetActions");
		}
		
		return null;
	}

	//-------------------------------------------------------------------------
	// Function: WorkflowStateDispatcher.SetActions()
	//-------------------------------------------------------------------------	
	public static String SetActions(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher = new WorkflowStateDispatcher(ics, argList);
		
		try
		{
			IWorkflowState ws = (IWorkflowState)dispatcher.getInstanceObject();			
									
			// If the supplied object is not an IWorkflowTimedActionList the cast throws, the catch
			// reports it, and setActions is never called.
			IWorkflowTimedActionList iWorkflowTimedActionList = (IWorkflowTimedActionList)dispatcher.getRequiredObject();

			ws.setActions(iWorkflowTimedActionList);
		
			ics.ClearErrno();	
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "SetActions");
		}
		
		return null;
	}
	
	//-------------------------------------------------------------------------
	// Function: WorkflowStateDispatcher.GetEstimatedStateTime()
	//-------------------------------------------------------------------------	
	public static String GetEstimatedStateTime(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher = new WorkflowStateDispatcher(ics, argList);
		
		try
		{
			IWorkflowState ws = (IWorkflowState)dispatcher.getInstanceObject();			
			
			// The estimated time is a long, so it goes out through setlong rather than setVar.
			dispatcher.setlong(ws.getEstimatedStateTime());
		
			ics.ClearErrno();				
				
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "GetEstimatedStateTime");
		}
		
		return null;
	}

	//-------------------------------------------------------------------------
	// Function: WorkflowStateDispatcher.SetEstimatedStateTime()
	//-------------------------------------------------------------------------	
	public static String SetEstimatedStateTime(ICS ics, FTValList argList)
	{
		WorkflowStateDispatcher dispatcher = new WorkflowStateDispatcher(ics, argList);
		
		try
		{
			IWorkflowState ws = (IWorkflowState)dispatcher.getInstanceObject();			
									
			// TIME arrives as a Long; if it were null, the longValue call below would throw
			// NullPointerException, which the catch reports.
			Long Lt = dispatcher.getRequiredLong(TIME);
			long t = Lt.longValue();

			ws.setEstimatedStateTime(t);
		
			ics.ClearErrno();		
		}
		catch (Exception e)
		{
			dispatcher.processException(e, "SetEstimatedStateTime");
		}
		
		return null;
	}	
}
