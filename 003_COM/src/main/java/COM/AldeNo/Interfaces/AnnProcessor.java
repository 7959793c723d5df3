/*
 * Callback applying one annotation's handling for ICS, controller and parameters.
 */
package COM.AldeNo.Interfaces;

import java.util.Map;

public interface AnnProcessor {
	void processAnnotation(ICS ics, Controller ctr, Map parameters);
}
