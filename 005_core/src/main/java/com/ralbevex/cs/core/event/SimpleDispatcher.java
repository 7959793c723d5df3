/*
 * Delivers one event to every listener in a registry, running non-blocking listeners on a shared
 * daemon thread pool and blocking listeners one after another on the caller's thread. setRegistry
 * must be called before dispatchEvent, because both dispatch paths read the registry field.
 */
package com.ralbevex.cs.core.event;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import oracle.javatools.annotations.Exported;

/**
 * This implementation of the dispatcher dispatches to blocking listeners in the
 * same thread in it was called in, and to non-blocking listeners in
 * {@link ExecutorService}
 * 
 */
@Exported
public class SimpleDispatcher<E extends Event, R extends ListenerRegistry<? extends Listener>> implements EventDispatcher<E, R> {

	private R _reg;

	/**
	 * One cached pool serves every instance; daemon threads let the JVM exit while asynchronous
	 * listeners are still running.
	 */
	private static final ExecutorService _service = Executors.newCachedThreadPool(new ThreadFactory() {
		private final ThreadFactory tf = Executors.defaultThreadFactory();

		@Override
		public Thread newThread(Runnable r) {
			Thread ret = tf.newThread(r);
			ret.setDaemon(true);
			ret.setName(ret.getName() + "-Events-SimpleDispatcher");
			return ret;
		}
	});

	@Override
	public void dispatchEvent(E e) throws EventException {
		// Non-blocking listeners are queued first, so they can start while the blocking ones still
		// run here.
		dispatchNonBlocking(e);
		dispatchBlocking(e);
	}

	protected void dispatchBlocking(E e) throws EventException {
		try {
			for (Listener<Event> l : _reg.getListeners(true)) {
				l.onEvent(e);
			}
		} catch (Exception ex) {
			// Any exception from the registry or a blocking listener, even an EventException, is
			// wrapped in a new EventException, and the remaining blocking listeners are not
			// called.
			throw new EventException(ex);
		}
	}

	protected void dispatchNonBlocking(final E e) throws EventException {
		for (final Listener<Event> l : _reg.getListeners(false)) {
			_service.execute(new Runnable() {
				@Override
				public void run() {
					try {
						l.onEvent(e);
					} catch (EventException e1) {
						// asynchronous
						// TODO log me
					}
				}
			});
		}
	}

	@Override
	public void setRegistry(R reg) {
		_reg = reg;
	}

}
