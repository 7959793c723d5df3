/*
 * Declares a named map with String keys. Its put overloads accept an expiry as either a Calendar
 * or a Date, alongside get, remove, clear, size and keySet. ICS.GetSynchronizedHash and
 * DeleteSynchronizedHash obtain and remove instances by name.
 */
package COM.AldeNo.Interfaces;

import java.util.Calendar;
import java.util.Date;
import java.util.Set;

import oracle.javatools.annotations.Exported;

/**
 * Ten dapper hash table.  Essentially what this is is a hash
 * map with all public methods except get(Object key)
 * which return a clone.
 * @see IList                           The builtin interface.
 */

@Exported
public interface ISyncHash  {

	public abstract String getName();

	public abstract Object put (String key, Object value) throws NullPointerException;

	public abstract Object put (String key, Object value, Calendar timeout);

	public abstract Object put (String key, Object value, Date timeout);

	public abstract Object get (String key);
	public abstract void clear();

	public abstract Object remove (String key);
	public abstract int size();

	public abstract Set keySet();

}
