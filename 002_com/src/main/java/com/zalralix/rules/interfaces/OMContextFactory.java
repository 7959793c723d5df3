/*
 * Gives callers an IOMContext without exposing the engine's Context class.
 */
package com.zalralix.rules.interfaces;

import com.zalralix.rules.engine.Context;

//------------------------------------------------------------------------------
//class OMContextFactory
//Context factory
//------------------------------------------------------------------------------
public class OMContextFactory {

    /**
     * Private so the class cannot be instantiated; only the static make is used.
     */
    private OMContextFactory()
    {
    }

    //--------------------------------------------------------------------------
    //method make
    //factory method
    //--------------------------------------------------------------------------
    public static IOMContext make()
    {
        // Each call returns a new, separate context.
        return new Context();
    }
}
