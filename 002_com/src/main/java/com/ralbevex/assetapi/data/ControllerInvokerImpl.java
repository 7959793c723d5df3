/*
 * Runs a named controller for a page name through a new ControllerProcessor on each call. Any
 * input parameters are first pushed onto the request's variable stack so the controller can read
 * them. streamControllerView writes the given text into the page output through the same ICS
 * manager.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ControllerProcessorImpl;
import COM.AldeNo.Interfaces.ControllerProcessor;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.ModelAndView;

import java.util.Map;

import oracle.javatools.annotations.Exported;

@Exported
public class ControllerInvokerImpl implements ControllerInvoker{
    private final ICS ics;
    private final String controllerName;
    private final String pagename;


    public ControllerInvokerImpl(ICS ics, String controllerName, String pagename) {
        this.ics = ics;
        this.controllerName = controllerName;
        this.pagename = pagename;
    }

    @Override
    public ModelAndView invoke(Map parameters) throws Exception {

        ControllerProcessor controllerProcessor = new ControllerProcessorImpl();

        // Null or empty parameter maps skip the copy, so the controller sees only the variables
        // already on the stack.
        if(null != parameters && false == parameters.isEmpty()){
                FTValList defaultVariables = new FTValList();
                defaultVariables.putAll(parameters);

                // Add arguments to the stack
                ((CS)ics).getManager().addInputVariables(defaultVariables, false);
        }
        // The processor's ModelAndView is returned as is, and any exception it throws reaches the
        // caller.
        return controllerProcessor.evaluate(ics, pagename, controllerName, null);

    }

    /**
     * Write the contents of provided view into the page.
     *
     * @param view The view content that needs to be written.
     */
    public void streamControllerView(String view)  {
       ((CS)ics).getManager().writeBytes(view);
    }

}
