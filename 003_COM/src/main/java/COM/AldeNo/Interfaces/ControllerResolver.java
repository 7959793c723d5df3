/*
 * Turns controller values into a resolved string using the given ICS.
 */
package COM.AldeNo.Interfaces;

public interface ControllerResolver {
	public String resolve(ICS ics, String controllerValues);
}
