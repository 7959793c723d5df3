/*
 * Base for visitor objects that carry an ID, a session ID and an ICS, and that persist their data
 * as bytes. Subclasses supply serializeIn and serializeOut. loadFromScratch reads bytes through
 * Factory.readData and feeds them to serializeIn. saveToScratch writes the bytes from serializeOut
 * through Factory.saveToScratch and then rehashes the object in the ICS object map. The bChanged
 * flag links the two: setChanged raises it, and a successful load or any save attempt clears it.
 * bWriteToDB chooses the backing: a session variable when false, the scratch table when true.
 */
package com.zalralix.visitor.objects;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.visitor.interfaces.IContextObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * This is the base class for all of our objects. This object provides any
 * common functionality for our classes. In addition, any common code for
 * dealing with the hash and session variables is put in here for convenience.
 * @see Factory
 */
public abstract class ContextObject implements IContextObject
{

	protected ICS mICS = null;
	private String mID = null;
	private String sessionID = null;
	/**
	 * Only while this flag is raised does saveToScratch serialize anything.
	 */
	protected boolean bChanged = false;
	/**
	 * Factory reads this to choose between a session variable and the scratch table, and
	 * removeFromScratch passes it along as well.
	 */
	protected boolean bWriteToDB = false;

	protected static final Log mLog = LogFactory.getLog("oracle.wcsites.visitor.object");

	/**
	 * Return a string which represents the current classname
	 */
	public String classname()
	{
		return getClass().getName();
	}

	/*
	 * 
	 *@see com.zalralix.visitor.interfaces.IContextObject.#getID()
	 */
	public String getID()
	{
		return mID;
	}

	protected void setID(String s)
	{
		mID = s;
	}

	protected void setSession(String mySession)
	{
		sessionID = mySession;
	}

	protected String getSession()
	{
		return sessionID;
	}

	protected ICS getICS()
	{
		return mICS;
	}

	protected void setICS(ICS ics)
	{
		mICS = ics;
	}

	/**
	 * Mark the object as needing to be written to the backing store.
	 *@return void
	 */
	public void setBacked()
	{
		bWriteToDB = true;
	}

	/**
	 * 
	  *@return boolean True if this object is backed, false if we're only
	 *		keeping it in memory.
	 */
	public boolean getBacked()
	{
		return bWriteToDB;
	}

	/**
	 * Mark this parameter as having changed - so that when we do
	 *			saveToScratch it'll be written out.
	 *@see saveToScratch
	 */
	public boolean setChanged()
	{
		bChanged = true;
		return true;
	}

	/**
	 * Reads this object's data from the session variable or the scratch table.
	 *			If we find something, then we'll deserialize the data coming back.
	 *			
	 *@return boolean True if we were loaded successfully, false if not.
	 * @see saveToScratch
	 */
	public boolean loadFromScratch()
	{
		byte b[] = null;
		// readData tries the session variable first and then the scratch table. Null means neither
		// holds data for this session and ID.
		b = Factory.readData(mICS, sessionID, mID);
		if (b == null)
		{
			return false;
		}
		try
		{
			ByteArrayInputStream is = new ByteArrayInputStream(b);
			if (!serializeIn(is))
			{
				mLog.error("Couldn't deserialize: " + mID);
				return false;
			}

		}
		catch (Exception e)
		{
			mLog.error("Exception getting data from scratch:", e);
			return false;
		}
		// Freshly loaded data matches what is stored, so the object starts out unchanged.
		this.bChanged = false;
		return true;
	}

	public boolean saveToScratch()
	{
		return saveToScratch(false);
	}

	/**
	 * This method writes the current object data to the
	 * scratch storage and hashes the object.  <p>
	 * @see loadFromScratch
	 *@param bHash True if we are to always hash, false if we only hash if it's really
	 *			changed.
	 *@return boolean True if successful write, false if not.
	 */
	public boolean saveToScratch(boolean bHash)
	{
		// An unchanged object with bHash false does nothing and returns true. With bHash true
		// alone, only the hash entry is refreshed.
		if (bChanged == true || bHash == true)
		{
			boolean bRes = true;
			if (bChanged == true)
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream(1024);
				if (serializeOut(bos) == true)
				{
					byte b[] = bos.toByteArray();
					// An empty serialization is not written but still counts as success, because
					// bRes stays true.
					if (b != null && b.length > 0)
					{
						bRes = Factory.saveToScratch(mICS, mID, sessionID, b, bWriteToDB);
					}
				}
				else
				{
					// When serializeOut fails, the failure is logged and bRes keeps its true
					// value, so the object is still hashed.
					mLog.error("SerializeOut failed for " + this.getID());
				}
				// The flag is cleared even when the write failed. A later save without bHash then
				// does nothing until setChanged is called again.
				bChanged = false;
			}
			if (bRes == true)
			{
				// The object is hashed only after a successful write. It is stored in the ICS
				// object map under its session, class name and ID.
				Factory.hashme(this);
			}
			return bRes;
		}
		return true;
	}

	/**
	 * Remove this object from the scratch table and the hash. We do this
	 * when we're done with the object and we will never need it again.
	 *@see saveToScratch, loadFromScratch, removeFromHash
	 */
	public void removeFromScratch()
	{
		// The hash entry is removed first, then the session variable, and, for backed objects, the
		// scratch row.
		Factory.removeFromHash(this);
		Factory.removeFromScratch(mICS, getID(), getBacked());
	}

	/*
	 * Read this object's data from the stream.
	 *			Returns true if successful, false if not.
	 */
	public abstract boolean serializeIn(InputStream ios);

	/*
	 *This method is called when we're going to write out our object data.
	 *			Anything that is handled in the "serializeIn"	also needs to be
	 *			handled in this method.
	 */
	public abstract boolean serializeOut(OutputStream ios);

	/*
	 *Called when a new ContextObject is created. If you
	 *			can't initialize yourself then return false and the factory won't
	 *			let him into the system.
	 *@return boolean True if we were able to properly create, false if we
	 *			shouldn't do anything else with this object.
	 */
	public boolean create()
	{
		// Factory.locate calls this only on newly made objects. Returning false makes it discard
		// the object.
		return true;
	}

	/**
	 * Called when the object is being removed.
	 */
	public boolean destroy()
	{
		return true;
	}

	/*
	 * 
	 *@see com.zalralix.visitor.interfaces.IContextObject.#store()
	 */
	public boolean store()
	{
		return true;
	}
}
