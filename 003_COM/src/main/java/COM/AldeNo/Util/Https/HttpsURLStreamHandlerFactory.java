package COM.AldeNo.Util.Https;

import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;

/**
 * URL stream handler factory the engine installs for the JVM. The https protocol, and every other
 * protocol, is handled by the runtime's own handler, which supports TLS: for each protocol this
 * factory answers null, and URL then uses the runtime's handler for it.
 */
public class HttpsURLStreamHandlerFactory implements URLStreamHandlerFactory
{
	public URLStreamHandler createURLStreamHandler(String protocol)
	{
		return null;
	}
}
