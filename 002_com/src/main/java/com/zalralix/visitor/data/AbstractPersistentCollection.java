/*
 * Tracks a keyed set of persistent elements as two copies: a snapshot of what was last loaded or
 * written (oldCollection_) and a working copy that callers edit through get, set and remove
 * (newCollection_). On write, the two are compared to find deletions (keys only in the snapshot),
 * insertions (keys only in the working copy, or every element when the snapshot is empty) and
 * updates (keys in both whose elements are not equal). Each element writes or removes itself, in
 * that order. After a fully successful write, the working copy becomes the new snapshot.
 * setInstanceObject and getInstanceObject flatten the collection to and from a Hashtable of count
 * and indexed name/value entries; loading re-promotes so that loaded content does not count as
 * changes.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.ICollectionKey;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IPersistentCollectionElement;
import com.zalralix.visitor.util.HashOrderedSet;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * A subobject to a persistable object that exists in one or more "copies" in a collection.
 * Insertions and deletions are allowed on the collection.  Each collection entry
 * is expected to be unique in the collection and have an identifier.  Updates
 * are controlled by lookups on each collection entry from the collection key and the
 * identifier.
 * 
 *
 * @activity      implements
 * @assoc         - where - abstractPersistentObject
 * @bleed
 */
public abstract class AbstractPersistentCollection extends AbstractPersistentObject {
	/**
	 * The tracking collection.
	 */
	private HashOrderedSet oldCollection_ = null;

	/**
	 * The current collection.  This has operations performed on it directly by callers.
	 */
	protected HashOrderedSet newCollection_ = null;

	/**
	 * Hashtable Members for persistent fields
	 */
	public static final String FIELDS_PROP = "fields";
	/**
	 * These suffixes are joined with FIELDS_PROP and an index to form flat keys, for example
	 * "fields:Total", "fields0name" and "fields0value".
	 */
	public static final String TOTAL = ":Total";
	public static final String NAME = "name";
	public static final String VALUE = "value";

	/**
	 * Constructor
	 */
	protected AbstractPersistentCollection() {
		this(null);
	}

	/**
	 * Constructor
	 * 
	 * @param connection IConnection the conection used to persist this object
	 */
	public AbstractPersistentCollection(IConnection connection) {
		this(connection, null);
	}

	/**
	 * Constructor
	 * 
	 * @param connection IConnection the connection used to persist this object
	 * @param collection HashOrderedSet optional backing elements for the collection
	 */
	public AbstractPersistentCollection(IConnection connection, HashOrderedSet collection) {
		super(connection);
		// Every constructor ends here, so newCollection_ and oldCollection_ are always set: clones
		// of the given collection, or two empty sets when it is null.
		promoteCollection(collection, true);
	}

	/**
	 * Get the unique identifier property for this object.  One of these should be 
	 * defined for each persistent member of a collection.
	 * 
	 * @return String The identifier property name.
	 */
	public String getIDProperty() {
		return "id";
	}

	/**
	 * Get an element from the collection.
	 *  
	 * @param object ICollectionKey the element key
	 * @return Object the element
	 */
	public Object get(ICollectionKey object) {
		if (newCollection_ == null)
			return null;
		return newCollection_.get(object);
	}

	/**
	 * Store an element in the collection based on its key.
	 * 
	 * @param key ICollectionKey The key
	 * @param value Object the value to store
	 * @return Object the previous value or null if none
	 */
	public Object set(ICollectionKey key, Object value) {
		// Relies on the constructor having set newCollection_; unlike get, there is no null check
		// here.
		return newCollection_.set(key, value);
	}

	/**
	 * Remove an element from the collection.  
	 * 
	 * @param object ICollectionKey the element key
	 */
	public boolean remove(ICollectionKey object) {
		boolean isChanged = false;
		// Elements must implement IPersistentCollectionElement or this cast throws; a missing key
		// simply returns false.
		IPersistentCollectionElement element = (IPersistentCollectionElement) get(object);
		if (element != null) {
			// The element is re-keyed from its own ID and name before it leaves the working copy;
			// it stays in the snapshot, so getDeletions later hands it to executeRemove.
			element.setForeignKey(element.getID(), element.getName());
			isChanged = newCollection_.remove(object);
		}
		return isChanged;
	}

	/**
	 * Predicate to test for the existence of an element in the collection.
	 * 
	 * @param object ICollectionKey the element key
	 * @return boolean true, if it exists
	 */
	public boolean contains(ICollectionKey object) {
		if (newCollection_ == null)
			return false;
		return newCollection_.contains(object);
	}

	public Object elementAt(int index) {
		return newCollection_.elementAt(index);
	}

	/**
	 * Size of the current backing collection.
	 * 
	 * @return int the size
	 */
	public int size() {
		if (newCollection_ == null)
			return 0;
		return newCollection_.size();
	}

	/**
	 * Clear the current backing collection.
	 */
	public void clear() {
		if (newCollection_ != null)
			newCollection_.clear();
	}

	/**
	 * Expose all the elements of the backing collection logically.
	 * 
	 * @return Enumeration the elements
	 */
	public Enumeration elements() {
		if (newCollection_ == null)
			return new EmptyEnumeration();
		return newCollection_.elements();
	}

	/**
	 * Expose all the keys of the backing collection logically.
	 * 
	 * @return Enumeration the keys
	 */
	public Enumeration keys() {
		if (newCollection_ == null)
			return new EmptyEnumeration();
		return newCollection_.keys();
	}

	/**
	 * Predicate to test whether the current collection differs from the tracking collection.
	 * 
	 * @return boolean true, if the collection was changed
	 */
	public boolean isChanged()
	{
		if (newCollection_ == null && oldCollection_ == null)
			return false;
		
		// Right after promotion the two sets are clones and compare equal; any edit to the working
		// copy makes this true, as far as HashOrderedSet.equals tells.
		return !oldCollection_.equals(newCollection_);
	}

	/**
	 * Commit the deletions, insertions and updates to the database.  This assumes that the collection elements can be 
	 * accessed directly.
	 * 
	 * @param connection IConnection the connection
	 * @return boolean true, if successful
	 */
	protected boolean executeWrite(IConnection connection) {
		boolean okay = true;
		// Deletions run first, then insertions, then updates; every loop tests okay, so the first
		// failed element stops all later writes.
		Enumeration enumeration = getDeletions();
		if (enumeration != null) {
			// The whole loop lives in the for header: each removal's result becomes the next okay.
			for (; okay && enumeration.hasMoreElements(); okay = ((AbstractPersistentObject) enumeration.nextElement()).executeRemove(connection));
		}
		enumeration = getInsertions();
		if (enumeration != null) {
			for (; okay && enumeration.hasMoreElements(); ) {
				AbstractPersistentObject abstractPersistentObject = (AbstractPersistentObject) enumeration.nextElement();
				okay = abstractPersistentObject.executeWrite(connection);
				// Only inserted elements that wrote successfully are marked persistent.
				if (okay)
					abstractPersistentObject.setPersistent(true);
			}
		}
		enumeration = getUpdates();
		if (enumeration != null) {
			for (; okay && enumeration.hasMoreElements(); ) {
				AbstractPersistentObject abstractPersistentObject = (AbstractPersistentObject) enumeration.nextElement();
				okay = abstractPersistentObject.executeWrite(connection);
			}
		}
		// On failure the snapshot is left as it was, so a later call recomputes the same
		// differences.
		if (okay)
		{
			setPersistent(true);
			// The working set becomes the snapshot without a copy, and promoteCollection gives
			// callers a fresh clone to edit.
			promoteCollection(newCollection_, false);
		}
		return okay;
	}

	/**
	 * Get the insertions (inserts) as an enumeration of abstract persistent objects
	 * 
	 * @return abstractPersistentObject subclasses
	 */
	public Enumeration getInsertions() {
		Enumeration enumeration = null;
		// With an empty snapshot every working element counts as new; for example, a fresh object
		// holding three elements returns all three. When nothing qualifies the result is null, not
		// an empty enumeration, which is why executeWrite checks for null.
		if (oldCollection_.size() > 0) {
			Enumeration keys = newCollection_.keys();
			Vector coll = null;
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				if (!oldCollection_.contains(key)) {
					if (coll == null)
						coll = new Vector();
					coll.addElement(newCollection_.get(key));
				}
			}
			if (coll != null)
				enumeration = coll.elements();
		} else if (newCollection_.size() > 0) {
			enumeration = newCollection_.elements();
		}
		return enumeration;
	}
	
	/**
	 * Get the updates as an enumeration of abstract persistent objects
	 * 
	 * @return abstractPersistentObject subclasses
	 */
	public Enumeration getUpdates() {
		Enumeration enumeration = null;
		if (oldCollection_.size() > 0) {
			Enumeration keys = newCollection_.keys();
			Vector coll = null;
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				if (oldCollection_.contains(key)) {
					Object oldObject = oldCollection_.get(key);
					Object newObject = newCollection_.get(key);
					// Change detection rests on the element's equals; elements that compare equal
					// are never rewritten even if other fields differ.
					if (!newObject.equals(oldObject)) {
						if (coll == null)
							coll = new Vector();
						coll.addElement(newObject);
					}
				}
			}
			if (coll != null)
				enumeration = coll.elements();
		}
		return enumeration;
	}
	/**
	 * Get the deletions (deletes) as an enumeration of abstract persistent objects
	 * 
	 * @return abstractPersistentObject subclasses
	 */
	public Enumeration getDeletions() {
		Enumeration enumeration = null;
		// An empty snapshot means nothing was persisted, so there is nothing to delete.
		if (oldCollection_.size() > 0) {
			Enumeration keys = oldCollection_.keys();
			Vector coll = null;
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				if (!newCollection_.contains(key)) {
					if (coll == null)
						coll = new Vector();
					// The element comes from the snapshot because the working copy no longer holds
					// it.
					coll.addElement(oldCollection_.get(key));
				}
			}
			if (coll != null)
				enumeration = coll.elements();
		}
		return enumeration;
	}
	/**
	 * Promote the collection on load from the database.
	 */
	protected void promoteCollection() {
		// Uses the working copy as the new baseline, so later edits are measured from its current
		// contents.
		promoteCollection(newCollection_, false);
	}

	/**
	 * Set the instance object of the persistent collection.
	 * 
	 * @param connection IConnection The connection
	 * @param x Hashtable the instance object
	 */
	public void setInstanceObject(IConnection connection, Hashtable x) {
		super.setInstanceObject(connection, x);
		// Cleared first so entries from an earlier state do not survive the reload.
		newCollection_.clear();
		// The Integer stored under "fields:Total" must be present; without it this line throws.
		int count = ((Integer) x.get(FIELDS_PROP + TOTAL)).intValue();
		for (int i = 0; i < count; i++) {
			Object namevalue = x.get(FIELDS_PROP + i + NAME);
			// Subclasses map the stored key name back to the collection key that getInstanceObject
			// wrote with getKeyName.
			ICollectionKey def = lookupDefinition(connection, namevalue);
			Hashtable ht = (Hashtable) x.get(FIELDS_PROP + i + VALUE);
			newCollection_.set(def, createPersistentCollectionElement(connection, ht));
		}
		//
		//  Promote the collection so modifications can be tracked.
		//
		promoteCollection();
	}

	/**
	 * Lookup the definition of the element
	 * 
	 * @param connection IConnection the connection
	 * @param name Object the name of the collection entry
	 * 
	 * @return ICollectionKey the definition
	 */
	protected abstract ICollectionKey lookupDefinition(IConnection connection, Object name);

	/**
	 * Create a persistent collection element for initialization of an instance object.  This is
	 * called on creation of elements to avoid the need to create the element before knowing its
	 * type.
	 * 
	 * @param connection IConnection the connection
	 * @param values Hashtable the values
	 * 
	 * @return IPersistentCollectionElement the persistent collection element
	 */
	protected abstract IPersistentCollectionElement createPersistentCollectionElement(IConnection connection, Hashtable values);

	/**
	 * Get the instace object.
	 * 
	 * @return Hashtable the instance object of the object
	 */
	public Hashtable getInstanceObject() {
		Hashtable rval = super.getInstanceObject();
		// Index i follows key order, matching the reading loop in setInstanceObject; two elements
		// give fields:Total=2 plus fields0name/fields0value and fields1name/fields1value.
		int count = newCollection_.size();
		rval.put(FIELDS_PROP + TOTAL, new Integer(count));
		int i = 0;
		for (Enumeration enumeration = newCollection_.keys(); enumeration.hasMoreElements();) {
			ICollectionKey def = (ICollectionKey) enumeration.nextElement();
			IPersistentCollectionElement elt = (IPersistentCollectionElement) newCollection_.get(def);
			Hashtable member = elt.getInstanceObject();
			rval.put(FIELDS_PROP + i + NAME, def.getKeyName());
			rval.put(FIELDS_PROP + i + VALUE, member);
			i++;
		}
		return rval;
	}

	/**
	 * Promote the collection.
	 */
	private void promoteCollection(HashOrderedSet collection, boolean doCopy) {
		try {
			if (collection != null)
			{
				if (doCopy)
					oldCollection_ = (HashOrderedSet) collection.clone();
				else
					oldCollection_ = collection;
			}
			else
				oldCollection_ = new HashOrderedSet();
			// The working copy is always a separate clone, so caller edits never change the
			// snapshot that the diff is measured against.
			newCollection_ = (HashOrderedSet) oldCollection_.clone();
		}
		catch (CloneNotSupportedException e)
		{
			// A clone failure is rethrown unchecked, so constructors and executeWrite do not
			// declare it.
			throw new IllegalArgumentException("Object not cloneable: " + e.getMessage());
		}
	}
	/**
	 * Stands in for a missing collection; nextElement returns null instead of throwing.
	 */
	public class EmptyEnumeration implements Enumeration
	{
		public boolean hasMoreElements() {
			return false;
		}
		public Object nextElement() {
			return null;	
		}
	}
}
