/*
 * Finds, creates, saves and removes ContextObject instances for the current visitor, whose ID from
 * VisitorDataFactory serves as the session ID. worker looks objects up in three tiers. First it
 * checks the ICS object map, keyed by session, class name and ID. Next it tries stored bytes in a
 * session variable or in the scratch table through ISessionManager. Last it makes a new instance
 * by reflection. Unbacked objects keep their bytes in a session variable as a percent-escaped
 * string, while backed objects go to the session manager, whose pending data writeScratchData
 * flushes. Errors are logged rather than thrown, and creation failures also set an ICS error
 * number.
 */
package com.zalralix.visitor.objects;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.IContextObject;
import com.zalralix.visitor.interfaces.ISessionManager;
import com.zalralix.visitor.interfaces.SessionManagerFactory;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The Factory handles instantiating and managing context objects.
 * <p>
 * Context objects are stored at two levels:
 * <ul>
 * <li>At the actual java Object level. These are just hashed and we store
 * the location in local memory.</li>
 * <li>At a serialized level. In this case we store the object
 * data as session variable information or in the database.</li>
 * </ul>
 * The Factory uses the session ID, the className and the ID as the
 * key to the Object.
 */
public class Factory
{

	private static final Log log = LogFactory.getLog("oracle.wcsites.visitor.object");

	private static final String UNDERSCORE = "_";
	/**
	 * A session variable name is this prefix, then the session ID, a colon and the object ID.
	 */
	private static final String _SESSION = "_OBJECT:";
	private static final String COLON = ":";

	private Factory()
	{
		super();
	}

	/**
	 * Instantiate an object, loading its data from scratch storage if there is any.
	 * The object is hashed in memory.
	 * <p>
	 *@param ics Passed ICS object.
	 *@param classname Passed Classname.
	 *@param id Passed ID.
	 *@return IContextObject The created object with the passed ID, or null if failed.
	 */
	public static IContextObject instantiate(ICS ics, String classname, String id)
	{
		// Unlike locate, this does not call create on a newly made object.
		return worker(ics, classname, id, false);
	}

	/**
	 * Locates the underlying data for the context object and instantiates
	 * it. A newly made object gets its create call.
	 *@param ics 	A non-NULL ICS object.
	 *@param classname 	A non-NULL string, the name of the underlying class.
	 *			(Get this through the Class.getName() call).
	 *@param id A non-NULL ID
	 *@return IContextObject Instantiated object, or null if failed (setting errno accordingly).
	 */
	public static IContextObject locate(ICS ics, String classname, String id)
	{
		return worker(ics, classname, id, true);
	}

	private static String getHashName(ContextObject co)
	{
		return getHashName(co.getSession(), co.classname(), co.getID());
	}

	/**
	 * Session and class are joined by an underscore, but class and ID are joined directly: session
	 * s1, class a.B and ID 7 give s1_a.B7.
	 */
	private static String getHashName(String sessionID, String className, String id)
	{
		StringBuffer sb = new StringBuffer();
		sb.append(sessionID);
		sb.append(UNDERSCORE);
		sb.append(className);
		sb.append(id);
		return sb.toString();
	}

	public static void hashme(ContextObject co)
	{
		co.getICS().SetObj(getHashName(co), co);
	}

	/**
	 * Look up the object in the hash, then in scratch storage, and
	 * otherwise create a new one.
	 */
	private static IContextObject worker(ICS ics, String classname, String id, boolean bCreate)
	{

		boolean bFromScratch = false;
		String sessionID = VisitorDataFactory.getCurrentVisitorID(ics);
		// A hit in the ICS object map is returned as it is, without reloading any stored data.
		ContextObject co = (ContextObject) ics.GetObj(getHashName(sessionID, classname, id));
		if (co != null)
		{
			return co;
		}

		// An object loaded from stored data here is neither written back nor hashed, because
		// bFromScratch is set to true below and the save step is skipped.
		co = loadFromScratch(ics, classname, id);
		if (co == null)
		{
			co = createNewObject(ics, classname, id, sessionID);
			if (co != null)
			{
				if (bCreate == true)
				{
					// If create fails, the new object is dropped and null is returned.
					if (co.create() == false)
					{
						getLog().error("CREATE failed for " + id + " class:" + classname);
						co = null;
					}
				}
				if (co != null)
				{
					// The object is marked changed so that saveToScratch(true) below serializes
					// it, writes it and then hashes it.
					co.setChanged();
				}
			}
		}
		else
		{
			bFromScratch = true;
		}

		if (bFromScratch == false && co != null)
		{
			// A failed save is logged, but the object is still returned.
			if (co.saveToScratch(true) == false)
			{
				getLog().error("Failed save to scratch " + id);
			}
		}
		return co;

	}

	/**
	 * Remove a session variable from the object, then remove it from the
	 * backing store.
	 * <p>
	 *@param ics 	A non-NULL ICS object.
	 *@param id What the rules engine likes to refer to the object as.
	 *@param isBacked Passed isBacked.
	 */
	public static void removeFromScratch(ICS ics, String id, boolean isBacked)
	{
		String sessionID = VisitorDataFactory.getCurrentVisitorID(ics);
		// The session variable is always removed. The session manager is asked to remove data only
		// for backed objects.
		ics.RemoveSSVar(getSessionVarName(sessionID, id));
		// Session-bound objects don't even get here to the DB tier
		if (!isBacked)
		{
			return;
		}
		ISessionManager mgr = SessionManagerFactory.getSessionManager(ics);
		try
		{
			mgr.removeData(VisitorDataFactory.getCurrentVisitorID(ics), id);
		}

		catch (Exception e)
		{
			getLog().error("Error removing  " + id + " from scratch: " + e.getMessage());
		}

	}

	/**
	 * Remove the data of the given session from the 'scratch' table.
	  *@param ics 
	  *@param sessionID  
	 */
	protected static void removeSessionFromScratch(ICS ics, String sessionID)
	{
		ISessionManager mgr = SessionManagerFactory.getSessionManager(ics);
		try
		{
			mgr.removeSession(sessionID);
		}
		catch (Exception e)
		{
			getLog().error("Error removing session(s) from scratch table: " + e.getMessage(), e);
		}

	}

	/**
	 * Purge the 'scratch' table and remove ALL visitor data
	  *@param ics 
	 */
	public static void PurgeExpiredSessions(ICS ics)
	{
		ISessionManager mgr = SessionManagerFactory.getSessionManager(ics);
		try
		{
			// Delegates to removeAllSessions on the session manager. A failure is only logged.
			mgr.removeAllSessions();
		}
		catch (Exception e)
		{
			getLog().error("Error purging scratch table: " + e.getMessage(), e);
		}

	}

	/**
	 * Flushes the session manager's pending data and returns false only when writeData throws.
	 */
	public static boolean writeScratchData(ICS ics)
	{
		ISessionManager mgr = SessionManagerFactory.getSessionManager(ics);
		try
		{
			mgr.writeData();
		}
		catch (Exception e)
		{
			getLog().error("Error writing to scratch table: " + e.getMessage(), e);
			return false;
		}

		return true;
	}

	public static void removeFromHash(ContextObject co)
	{
		// Clears the entry by setting the same key to null.
		co.getICS().SetObj(getHashName(co), null);
	}
	/**
	 * Get the Session Variable name. The variable name is
	 * _OBJECT:<sessionID>:<objectID>
	 */
	private static String getSessionVarName(String sessionID, String objectID)
	{
		return _SESSION + sessionID + COLON + objectID;
	}

	private static String PERCENT = "%";

	/**
	 * Convert a series of bytes to our own string format. Used to
	 *			convert serialized data to a string representation.
	  *@param bytes 
	  *@return String 
	 */
	private static String convertToString(byte[] bytes)
	{
		StringBuffer sb = new StringBuffer(bytes.length * 2);
		int i = 0;
		while (i < bytes.length)
		{
			byte x = bytes[i++];
			// Bytes below 0x20 and the percent sign become % plus two uppercase hex digits.
			// Because Java bytes are signed, every byte from 0x80 up is negative, so it is escaped
			// too. A newline byte 0x0A becomes %0A and '%' becomes %25.
			if (x < 0x20 || x > 0x7f || (char) x == '%')
			{
				sb.append(PERCENT);
				// The mask after the shift drops the sign bits, so byte -1 (0xFF) gives F and F,
				// which is %FF.
				sb.append(getHexDigit(x >> 4 & 0x0f));
				sb.append(getHexDigit(x & 0x0f));
			}
			else
			{
				sb.append((char) x);
			}
		}
		return sb.toString();
	}

	/**
	 * Maps 0 to 15 onto the characters 0-9 and A-F.
	 */
	private static char getHexDigit(int x)
	{
		if (x >= 10)
		{
			return (char) ('A' + x - 10);
		}
		else
		{
			return (char) ('0' + x);
		}
	}

	/**
	 * Expects only digits and uppercase A-F, matching the output of getHexDigit.
	 */
	private static int getByteFromHex(char x)
	{
		if (x >= 'A')
		{
			return (byte) (x - 'A' + 10);
		}
		return (byte) (x - '0');
	}

	/**
	 * convert the string into the data for the object
	  *@param string
	  *@return byte[]
	 */
	private static byte[] convertFromString(String string)
	{
		// The first pass counts the output bytes so the array is sized exactly. Each plain char
		// counts one, and each % skips its two hex digits, so a%41b gives 3 bytes.
		int i = 0;
		int j = 0;

		while (i < string.length())
		{
			char x = string.charAt(i++);
			j++;
			if (x == '%')
			{
				i = i + 2; // go over the next two digits.
			}
		}
		byte rval[] = new byte[j];
		i = 0;
		j = 0;
		while (i < string.length())
		{
			char x = string.charAt(i++);
			if (x == '%')
			{
				int b1 = getByteFromHex(string.charAt(i++));
				int b2 = getByteFromHex(string.charAt(i++));
				// The high nibble is shifted by four and the low nibble added. %FF gives 255,
				// which the byte cast turns back into -1, the original byte.
				rval[j++] = (byte) ((b1 << 4) + b2);
			}
			else
			{
				// Chars produced by convertToString are all below 0x80, so this cast loses nothing
				// for them.
				rval[j++] = (byte) x;
			}
		}
		return rval;
	}

	/**
	 * Take the data coming in from serializeOut and put it into the
	 * session variable, or the scratch table if the object is backed.
	 *  <p>
	 *@param ics Passed ICS object. 
	 *@param id Passed ID.
	 *@param sessionID Passed session.
	 *@param bytes Passed Serialized data. 
	 *@param isBacked Passed backed flag.
	 *@see serializeIn
	 *@return boolean True if we succeeded in writing.  
	 */
	public static boolean saveToScratch(ICS ics, String id, String sessionID, byte[] bytes, boolean isBacked)
	{
		// Unbacked objects always succeed, because their escaped bytes go into the session
		// variable named by getSessionVarName.
		if (isBacked == false)
		{
			ics.SetSSVar(getSessionVarName(sessionID, id), convertToString(bytes));
			return true;
		}

		// Purge the session before this so we don't have duplicate data elsewhere.
		ics.RemoveSSVar(getSessionVarName(sessionID, id));
		boolean bRes = true;
		try
		{
			ISessionManager mgr = SessionManagerFactory.getSessionManager(ics);
			// An exception from the session manager turns into a false result.
			mgr.saveData(sessionID, id, bytes);
		}
		catch (Exception e)
		{
			getLog().error("Failed to write to scratch table for " + id, e);
			bRes = false;
		}
		return bRes;
	}

	public static IContextObject loadContextObject(ICS ics, String classname, String id, String sessionID)
	{
		return loadFromScratch(ics, classname, id, sessionID);
	}

	public static ContextObject loadFromScratch(ICS ics, String classname, String id)
	{
		return loadFromScratch(ics, classname, id, VisitorDataFactory.getCurrentVisitorID(ics));
	}
	/**
	* Fetch the object's data from the session variable, or else from the
	* scratch table, and return a byte array.
	  *@param ics
	  *@param sessionID 
	  *@param objectID 
	  *@return byte[]
	 */
	public static byte[] readData(ICS ics, String sessionID, String objectID)
	{
		byte[] bits = null;

		// A session variable takes priority over the scratch table. convertFromString never
		// returns null, so the session manager is asked only when the variable is missing.
		String x = ics.GetSSVar(Factory.getSessionVarName(sessionID, objectID));
		if (x != null)
		{
			bits = convertFromString(x);
		}
		if (bits == null)
		{
			ISessionManager mgr = SessionManagerFactory.getSessionManager(ics);
			try
			{
				bits = mgr.loadData(sessionID, objectID);
			}
			catch (Exception e)
			{
				// A load failure is logged and null is returned.
				getLog().error(e, e);
			}
		}
		return bits;
	}

	/**
	 * Create the object and load its data from scratch storage.
	  *@param ics
	  *@param classname
	  *@param id 
	  *@param sessionID 
	  *@return ContextObject, or null if it couldn't be created or loaded
	 */
	public static ContextObject loadFromScratch(ICS ics, String classname, String id, String sessionID)
	{
		ContextObject co = createNewObject(ics, classname, id, sessionID);
		// An object is returned only if data was found and serializeIn accepted it.
		if (co == null || co.loadFromScratch() == false)
		{
			return null;
		}
		return co;
	}

	private static ContextObject createNewObject(ICS ics, String classname, String id, String sessionID)
	{
		ContextObject co = null;
		String msg = null;
		int err = 0;
		try
		{
			// The class needs an accessible no-argument constructor and must extend ContextObject.
			// ID, ICS and session are set right after construction.
			Class clazz = Class.forName(classname);
			ContextObject object = (ContextObject) clazz.newInstance();
			object.setID(id);
			object.setICS(ics);
			object.setSession(sessionID);
			co = object;

		}
		catch (InstantiationException ie)
		{
			err = -902;
			msg = ie.getMessage();
		}
		catch (IllegalAccessException ia)
		{
			err = -901;
			msg = ia.getMessage();
		}
		catch (ClassNotFoundException cf)
		{
			err = -900;
			msg = cf.getMessage();
		}
		catch (ClassCastException ce)
		{
			err = -904;
			msg = ce.getMessage();
		}
		catch (NoClassDefFoundError err1)
		{
			err = -900;
			msg = err1.getMessage();
		}
		catch (Exception ex)
		{
			err = -100;
			msg = ex.getMessage();
		}
		catch (Error err2)
		{
			err = -4;
			msg = err2.getMessage();
		}
		// In every failure case co stays null. The error number is set and logged only when the
		// caught throwable carried a message.
		if (msg != null)
		{
			ics.SetErrno(err);
			getLog().error("Error creating class " + classname + " msg:" + msg);
		}
		return co;
	}

	private static Log getLog()
	{
		return log;
	}
}
