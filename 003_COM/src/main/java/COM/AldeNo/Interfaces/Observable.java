package COM.AldeNo.Interfaces;

/**
 * An interface to be implemented by classes whose objects are able to be observed by objects implementing the {@link Observer} interface
 */
public interface Observable {

	/**
	 * register a new {@link Observer} with this {@link Observable}
	 * @param observer the observer to be added
	 */
	void addObserver(Observer observer);

	/**
	 * unregister an {@link Observer} with this {@link Observable}
	 * @param observer the observer to unregister
	 */
	void removeObserver(Observer observer);

	/**
	 * notify all {@link Observer}s of changes in this {@link Observable}
	 * @param arg optional parameter to be relayed to the {@link Observer}s
	 */
	void notifyObservers(Object arg);
}
