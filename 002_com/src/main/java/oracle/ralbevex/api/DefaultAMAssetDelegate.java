/*
 * Instantiable form of the abstract default delegate; it adds no behaviour and only exposes the
 * two parent constructors.
 */
package oracle.ralbevex.api;

import COM.AldeNo.Interfaces.ICS;

/**
 * Delegate class that extends the functionality of {@link DefaultAbstractAMAssetDelegate} with constructor that takes {@link ICS} object.
 * 
 *
 */
public class DefaultAMAssetDelegate extends DefaultAbstractAMAssetDelegate {
    
    /**
     * serial version ID.
     */
    private static final long serialVersionUID = 2362533829868053845L;

    /**
     * Constructor.
     * 
     * @param ics the {@link ICS} object.
     */
    public DefaultAMAssetDelegate(ICS ics) {
        // With the no-argument constructor the context stays unset until init is called.
        super(ics);
    }

    /**
     * Default constructor.
     */
    public DefaultAMAssetDelegate(){}
    
}
