/*
 * Thrown by a template tag to end the evaluation of the template on purpose; XMLEval treats it as
 * success.
 */
package COM.AldeNo.XML.Template;

public class FTUserStop extends Exception
{
	public FTUserStop()
	{
		super();
	}

	public FTUserStop(String message)
	{
		super(message);
	}
}
