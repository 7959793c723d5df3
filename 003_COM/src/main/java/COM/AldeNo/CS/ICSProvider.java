/*
 * Holds one ICS context for callers that get it through ContextProvider. The no-argument factory
 * first tries the ICS of the IPS the registry currently holds, and only when that is missing
 * builds a fresh one with Factory.newCS().
 */
package COM.AldeNo.CS;

import COM.AldeNo.Interfaces.ContextProvider;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Servlet.IPSRegistry;

/**
 * Provides an ICS interface from a provider.
 */
@Deprecated
public final class ICSProvider implements ContextProvider<ICS> {

    private final ICS ics;

    /**
     * Factory method for new {@link ICSProvider} contexts.
     * 
     * @return new {@link ICSProvider}
     */
    public static ICSProvider newProvider() {
        IPS ips = IPSRegistry.getInstance().get();
        final ICS ics = (ips!=null ? ips.GetICSObject() : null); // Try for a registered context.
        if (ics == null) {
            // Any failure building the fallback context becomes an IllegalStateException whose
            // message says no context is registered, and the original exception is not attached as
            // its cause.
            try                         { return newProvider(Factory.newCS()); }
            catch (final Exception e)   { throw new IllegalStateException("Content Server Context not registered");}
        }
        return newProvider(ics);
    }

    /**
     * Factory method for new {@link ICSProvider} contexts.
     * 
     * @param ics instance of {@link ICS} context.
     * @return new {@link ICSProvider}
     */
    public static ICSProvider newProvider(final ICS ics) {
        // The ICS is stored as given without a null check, so passing null makes getContext return
        // null.
        return new ICSProvider(ics);
    }

    private ICSProvider(final ICS ics) {
        super();
        this.ics = ics;
    }

    public ICS getContext() {
        return this.ics;
    }
}
