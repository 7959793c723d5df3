/*
 * Finds the engine factory of the installed commerce engine: the first IEngineFactory
 * registered as a service provider (META-INF/services) on the class path, or null when no
 * engine is installed.
 */
package com.zalralix.commerceengine;

import java.util.Iterator;
import java.util.ServiceLoader;

public final class FactoryManager
{
    private FactoryManager()
    {
    }

    public static IEngineFactory getFactory()
    {
        Iterator<IEngineFactory> factories = ServiceLoader.load(IEngineFactory.class).iterator();
        return factories.hasNext() ? factories.next() : null;
    }
}
