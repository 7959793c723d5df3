/*
 * Thin facade that forwards user and ACL calls to an AccessEngine. The engine is either passed in
 * directly or built by getEngine from a request object wrapped in a ContentServer. Its only logic
 * of its own is turning the password into a char array for checkPasswordForUser.
 */
package COM.AldeNo.Access;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Servlet.FRequestObj;

public class AccessEngineWrapper
{
	private AccessEngine engine;

	public AccessEngineWrapper(AccessEngine engine)
	{
		this.engine = engine;
	}

	public AccessEngineWrapper(FRequestObj app)
	{
		// Each wrapper built this way selects its own new engine through getEngine.
		this.engine = AccessEngine.getEngine(new ContentServer(app));
	}

	public String _getUserACL(String userid)
	{
		return this.engine._getUserACL(userid);
	}

	public int addUser(String username, String password, String useracl, String userdesc)
	{
		return this.engine.addUser(username, password, useracl, userdesc);
	}

	public int modifyUser(String username, String password, String useracl)
	{
		return this.engine.modifyUser(username, password, useracl);
	}

	public int deleteUser(String username)
	{
		return this.engine.delUser(username);
	}

	public boolean checkUser(String username, String password)
	{
		return this.engine.checkUser(username, password);
	}

	public boolean checkPasswordForUser(String username, String password)
	{
		// A null password throws here, before the engine is reached.
		return this.engine.checkPasswordForUser(username, password.toCharArray());
	}
}
