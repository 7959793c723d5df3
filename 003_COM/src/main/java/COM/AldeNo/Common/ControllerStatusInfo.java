/*
 * The compilation status of one controller source: its source name and either the class it
 * compiled to or the error that stopped it.
 */
package COM.AldeNo.Common;

public class ControllerStatusInfo
{
	private final String sourceName;
	private final Class<?> controllerClass;
	private final Throwable error;

	public ControllerStatusInfo(String sourceName, Class<?> controllerClass, Throwable error)
	{
		this.sourceName = sourceName;
		this.controllerClass = controllerClass;
		this.error = error;
	}

	public String getSourceName()
	{
		return sourceName;
	}

	/** @return the compiled class, null when the source failed */
	public Class<?> getControllerClass()
	{
		return controllerClass;
	}

	/** @return the error of a failed source, null when it compiled */
	public Throwable getError()
	{
		return error;
	}

}
