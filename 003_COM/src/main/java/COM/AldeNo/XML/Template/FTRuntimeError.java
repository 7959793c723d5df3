/*
 * Thrown by a template tag when the evaluation of the template fails; XMLEval reports its
 * message as the template's error.
 */
package COM.AldeNo.XML.Template;

public class FTRuntimeError extends Exception
{
	public FTRuntimeError(String message)
	{
		super(message);
	}

	public FTRuntimeError(String message, Throwable cause)
	{
		super(message, cause);
	}
}
