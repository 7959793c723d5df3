/*
 * Creates Config instances by class name, and IntegrationManager instances for an ICS.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.ICS;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import oracle.ralbevex.api.ext.IntegrationManager;

public class ConfigFactory {
	/**
	 * Calls the named class's public no-argument constructor. Any of the listed reflection
	 * failures is logged and yields null, so callers must check for null. A class that is not a
	 * Config subtype throws ClassCastException, which is not caught.
	 */
	public static Config getConfigurationInstance(String configClass) {
		Config parent = null;
		try{
			Class<?> myClass = Class.forName(configClass);			
            Constructor<?> ctr = myClass.getConstructor();
            Object object = ctr.newInstance();
            parent =(Config)object;
			
		}catch(ClassNotFoundException | NoSuchMethodException | SecurityException | InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e){
		    ConfigConstants.int_log.error("Error creating the objects ", e);
		}		
		return parent;
	}
	
	public static IntegrationManager getIntegrationManager(ICS ics){
	    // Creates a new manager on every call.
	    return new IntegrationManagerImpl(ics);
	}
}
