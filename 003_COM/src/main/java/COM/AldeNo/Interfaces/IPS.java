/*
 * The platform side of a request: the object the servlet creates for each request, which gives
 * access to the ICS of that request.
 */
package COM.AldeNo.Interfaces;

import oracle.javatools.annotations.Exported;

@Exported
public interface IPS {

	/**
	 * @return the ICS of this request
	 */
	public ICS GetICSObject();
}
