package COM.AldeNo.Interfaces;

/**
 * an interface to implemented by classes whose objects are interested in receiving notifications from objects implementing the {@link Observable} interface
 */
public interface Observer {

	/**
	 * called by the {@link Observable} when ever there is a change
	 * @see Observer#getArgs()
	 */
	void update();
	
	/**
	 * the implementing class is expected to store any arguments passed to it through the {@link Observer#update()} method. When invoked this method will return the current set of args of this class
	 * 
	 * @return the args to be passed to the consuming object
	 */
	Object getArgs();
}
