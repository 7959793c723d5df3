/*
 * Holds one visitor's record together with its aliases and scalar attribute values, and runs SQL
 * over history attribute tables for that visitor and every visitor linked to it through shared
 * aliases. The constructors attach three collections whose edits are reported through
 * setPropertyChange, and the mutators report a collection only when its stored value actually
 * differs. Every history query takes its WHERE fragments from getNameSetStatement, which grows the
 * set of linked IDs by repeated alias-table queries until the set stops changing. It caches that
 * set in visitorSelectString, and setAlias and removeAlias clear the cache. An instance named
 * "all" works on every visitor instead: removeInactiveVisitors deletes stale visitors, and
 * mergeLinkedVisitors folds linked stale visitors under one new ID using doDelete, doReplace and
 * catalog-manager calls.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.zalralix.visitor.interfaces.IAttributeNameValue;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IHistoryAttributeCriteria;
import com.zalralix.visitor.interfaces.IHistoryAttributeDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.INameValueIterator;
import com.zalralix.visitor.interfaces.INamedObjectIterator;
import com.zalralix.visitor.interfaces.IObjectIterator;
import com.zalralix.visitor.interfaces.IPersistentContainer;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IVisitor;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * The alias and scalar collections are transient fields rebuilt in the constructor. Their
 * persisted state travels through getInstanceObject and setInstanceObject under the *_PROP keys.
 */
public class Visitor extends AbstractPersistentNamedObject implements IVisitor {
	/**
	 * Keys under which getInstanceObject stores each collection's table and setInstanceObject
	 * reads it back. The two methods must use the same keys.
	 */
	protected static final String ALIASCOLLECTION_PROP = "alias";
	protected static final String SCALARCOLLECTION_PROP = "scalar";
	protected static final String SCALARUNLIMITEDCOLLECTION_PROP = "scalarunlimited";
	/**
	 * Also used as the column name in the index built by getInstallCommands and in the cutoff
	 * comparisons of removeInactiveVisitors and mergeLinkedVisitors.
	 */
	protected static final String TIMESTAMP_PROP = "timestamp";

	/**
	 * Starting total for getSumForTimePeriodOfHistoryAttribute. It is returned unchanged when no
	 * chunk yields a usable sum.
	 */
	private static final BigDecimal BIGDECIMAL_ZERO = new BigDecimal("0");

	/**
	 * Shared by every instance and built once in the static block. getContainer always returns
	 * this object.
	 */
	private static transient PersistentContainer container_ = null;
	/**
	 * The table name is bound as a statement parameter by tableExists and is not concatenated into
	 * the SQL.
	 */
	private static String containerExistsSQL = "select tblname from SystemInfo where tblname=?";
	static {
		// Cloned so the container keeps its own Vector instance rather than the one held by the
		// ancestor.
		Vector properties = (Vector) AbstractPersistentNamedObject.getProperties().clone();
		container_ = new PersistentContainer("VMVISITOR", properties);
	}

	/**
	 * Collection of aliases for this visitor.
	 */
	private transient VisitorAliasCollection aliasCollection_ = null;

	/**
	 * Collection of scalar attributes defined for this visitor.
	 */
	private transient VisitorScalarCollection scalarCollection_ = null;

	/**
	 * Collection of unlimited text scalar attributes defined for this visitor.
	 */
	private transient VisitorScalarUnlimitedCollection scalarUnlimitedCollection_ = null;

	/**
	 * Resolved select string for identifying all alias visitor instances.
	 */
	protected transient List<String> visitorSelectString = null;

	/**
	 * Maximum number of linked IDs per WHERE fragment built by getNameSetStatement. For example,
	 * 250 linked IDs produce three fragments holding 100, 100 and 50 IDs.
	 */
	private int		inNumber = 100; //number of argument numbers for sql IN string

	/**
	 * Creates an unnamed visitor with no connection, through the main three-argument constructor.
	 */
	protected Visitor() {
		this((String) null);
	}

	public Visitor(IConnection context) {
		this(null, null, context);
	}

	public Visitor(String visitorID) {
		this(visitorID, null, null);
	}

	public Visitor(String visitorID, IConnection context) {
		this(visitorID, null, context);
	}

	/**
	 * All other constructors end here. The ancestor stores the ID, description and connection
	 * before the collections that point back to this visitor are created.
	 */
	public Visitor(String visitorID, String description, IConnection context) {
		super(visitorID, description, context);

		/*
		 * Allocate transient collections.
		 */
		aliasCollection_ = new VisitorAliasCollection(this);
		// Each collection is reported through setPropertyChange as soon as it exists. This is the
		// same call the mutators make after they change a collection.
		setPropertyChange(aliasCollection_);
		scalarCollection_ = new VisitorScalarCollection(this);
		setPropertyChange(scalarCollection_);
		scalarUnlimitedCollection_ = new VisitorScalarUnlimitedCollection(this);
		setPropertyChange(scalarUnlimitedCollection_);
	}

	/**
	 * Initializes instance variables in this class from the specified
	 * Hashtable. This method passes the table to the ancestor first and then
	 * initializes the alias and scalar collections from their entries.
	 * 
	 * @param context
	 *            Contains context information for read-write to persistent
	 *            storage.
	 * @param x
	 *            Object from which to extract instance variables.
	 */
	public void setInstanceObject(IConnection context, Hashtable x) {
		// The ancestor is initialised first, then each collection from its own sub-table. A key
		// missing from x hands null to that collection's setInstanceObject.
		super.setInstanceObject(context, x);
		aliasCollection_.setInstanceObject(context, (Hashtable) x.get(ALIASCOLLECTION_PROP));
		scalarCollection_.setInstanceObject(context, (Hashtable) x.get(SCALARCOLLECTION_PROP));
		scalarUnlimitedCollection_.setInstanceObject(context, (Hashtable) x.get(SCALARUNLIMITEDCOLLECTION_PROP));
	}

	/**
	 * Exports instance variables from this class and its ancestor into a
	 * Hashtable. This Hashtable object can be subsequently used to perform
	 * state transitions on this object. This method extracts the inherited
	 * instance variables by invoking the ancestor getInstanceObject() method.
	 * When this method is overloaded, it should 1) invoke the ancestor get
	 * method (which returns a Hashtable), then 2) put its own instance
	 * properties in the Hashtable, and 3) return the updated Hashtable to the
	 * caller. This basic technique will ensure that all parent properties are
	 * properly returned.
	 * 
	 * @return Table of all instance properties in this class and the ancestors.
	 */
	public Hashtable getInstanceObject() {
		Hashtable rval = super.getInstanceObject();
		// Each collection's table is nested under its *_PROP key, so setInstanceObject can find it
		// again.
		rval.put(ALIASCOLLECTION_PROP, aliasCollection_.getInstanceObject());
		rval.put(SCALARCOLLECTION_PROP, scalarCollection_.getInstanceObject());
		rval.put(SCALARUNLIMITEDCOLLECTION_PROP, scalarUnlimitedCollection_.getInstanceObject());
		return rval;
	}

	/**
	 * Obtains the current alias for the specified visitor id, if one is
	 * present.
	 * 
	 * @param visitorID
	 *            Visitor to check for an alias.
	 * @return Current alias for the specified visitor, or null if none.
	 */
	public String getAlias(String visitorID) {
		// The lookup goes straight to the alias collection, and the result is null when no alias
		// is stored for visitorID.
		return aliasCollection_.getAlias(visitorID);
	}

	/**
	 * Sets an alias for the specified identifier. The alias collection is
	 * only changed if the alias differs from the current one.
	 * 
	 * @param visitorID
	 *            Visitor id referenced by the alias.
	 * @param alias
	 *            Alias to use.
	 */
	public void setAlias(String visitorID, String alias) {
		// The cached linked-ID set may change with any alias edit, so it is dropped here. The next
		// history query then rebuilds it in getNameSetStatement.
		visitorSelectString = null;
		// The ID is normalised through getPersistentPropertyValue, and a null result is rejected
		// with IllegalArgumentException further down.
		visitorID = getPersistentPropertyValue(visitorID);
		if (visitorID != null) {
			String aValue = getAlias(visitorID);
			alias = getPersistentPropertyValue(alias);
			// The collection is written only when the value really changes. With a stored "a" and
			// a new "a", nothing happens. With a stored "a" and a new null, the entry is set to a
			// null value. With nothing stored and a null alias, nothing happens.
			if ((aValue == null) && (alias != null) || (aValue != null) && !aValue.equals(alias)) {
				aliasCollection_.set(visitorID, new NewAttributeValue(alias));
				setPropertyChange(aliasCollection_);
			}
		} else {
			throw new IllegalArgumentException("Identifier argument is invalid");
		}
	}

	/**
	 * Removes the specified alias from this Visitor.
	 */
	public void removeAlias(String visitorID) {
		// The cache is dropped even when nothing is removed. The collection is reported changed
		// only when remove returns true.
		visitorSelectString = null;
		if (aliasCollection_.remove(visitorID)) {
			setPropertyChange(aliasCollection_);
		}
	}

	/**
	 * Checks whether the alias stored for the specified identifier equals the
	 * alias argument.
	 * 
	 * @param visitorID
	 *            Identifier whose alias is checked.
	 * @return true if the stored alias equals the specified alias.
	 */
	public boolean isAlias(String visitorID, String alias) {
		// A missing stored alias always gives false, even when the alias argument is null.
		String aValue = getAlias(visitorID);
		return (aValue != null) ? aValue.equals(alias) : false;
	}

	/**
	 * Returns null rather than an empty iterator when the visitor has no aliases, so callers must
	 * check for null.
	 */
	public INameValueIterator getAllAliases() {
		NameValueIterator iter = null;

		if (aliasCollection_.size() > 0) {
			Enumeration elements = aliasCollection_.elements();
			iter = new NameValueIterator();
			while (elements.hasMoreElements()) {
				IAttributeNameValue nv = (IAttributeNameValue) elements.nextElement();
				iter.set(nv.getName(), nv.getValue());
			}
		}
		return iter;
	}

	/**
	 * Checks whether a value for the specified scalar attribute is defined for
	 * this visitor.
	 */
	public boolean isScalarDefined(IScalarAttributeDef attribute) {
		// Non-local attributes always give false. Type 9 values live in the unlimited collection
		// and all other types in scalarCollection_, the same split used by get, set and remove.
		boolean bVal = false;
		if (PersistentVisitorDataConnection.isLocalAttribute(attribute)) {
			if (attribute.getType() == 9) {
				bVal = scalarUnlimitedCollection_.contains(attribute);
			} else {
				bVal = scalarCollection_.contains(attribute);
			}
		}
		return bVal;
	}

	/**
	 * Obtains the reference to the scalar attribute value identified by the
	 * attribute argument for this visitor.
	 */
	public IAttributeValue getScalarValue(IScalarAttributeDef attribute) {
		// Returns null both for a non-local attribute and for a local one with no stored value.
		IAttributeValue returnValue = null;
		if (PersistentVisitorDataConnection.isLocalAttribute(attribute)) {
			if (attribute.getType() == 9) {
				returnValue = scalarUnlimitedCollection_.getValue(attribute);
			} else {
				returnValue = scalarCollection_.getValue(attribute);
			}
		}
		return returnValue;
	}

	/**
	 * Sets the scalar attribute value identified by the attribute argument for
	 * this visitor. If the attribute already exists, the value stored is
	 * replaced. If no value was set before and none is passed, the default
	 * value of the attribute is used.
	 */
	public void setScalarValue(IScalarAttributeDef attribute, IAttributeValue value) {
		// Non-local attributes are ignored without error.
		if (PersistentVisitorDataConnection.isLocalAttribute(attribute)) {
			boolean required = attribute.isRequired();
			IAttributeValue defval = attribute.getDefaultValue();
			// The current value is read first, so the change test below can compare old against
			// new.
			IAttributeValue aOld = getScalarValue(attribute);

			// Nothing is written when a value exists and equals the new one. Nothing is written
			// when no value exists and there is no new value, no default, and the attribute is not
			// required. Every other case proceeds.
			if ((aOld == null) && ((value != null) || (defval != null) || required) || (aOld != null) && !aOld.equals(value)) {
				// The default is only substituted when nothing was stored before. A null passed
				// over an existing value stays null and goes through the required check.
				if ((aOld == null) && ((value == null) || (value.getValue() == null))) {
					value = defval;
				}

				// The errno is set before each throw so that callers catching the exception can
				// also read the error code.
				if ((value == null) && required) {
					setErrno(-13707);
					throw new IllegalArgumentException("Value is required for scalar attribute " + attribute.getName() + " which does not define a default value");
				} else if ((value != null) && (attribute.getType() != value.getType())) {
					setErrno(-13705);
					throw new IllegalArgumentException("Type of value specified differs from the type defined for scalar attribute " + attribute.getName() + ": " + value.getType());
				}

				// Routes to the same collection that isScalarDefined and getScalarValue read for
				// this type, and reports only that collection as changed.
				if (attribute.getType() == 9) {
					scalarUnlimitedCollection_.set(attribute, value);
					setPropertyChange(scalarUnlimitedCollection_);
				} else {
					scalarCollection_.set(attribute, value);
					setPropertyChange(scalarCollection_);
				}
			}
		}
	}

	/**
	 * Removes the scalar attribute value identified by the attribute argument
	 * from this visitor.
	 */
	public void removeScalarValue(IScalarAttributeDef attribute) {
		// Only the collection matching the attribute type is touched. It is reported changed only
		// when an entry was actually removed.
		if (PersistentVisitorDataConnection.isLocalAttribute(attribute)) {
			if (attribute.getType() == 9) {
				if (scalarUnlimitedCollection_.remove(attribute)) {
					setPropertyChange(scalarUnlimitedCollection_);
				}
			} else {
				if (scalarCollection_.remove(attribute)) {
					setPropertyChange(scalarCollection_);
				}
			}
		}
	}

	/**
	 * Obtains an iterator over all of the scalar attribute values defined for
	 * this visitor.
	 */
	public INameValueIterator getScalarValues() {
		// Returns null when both collections are empty. Otherwise regular scalars are added first
		// and unlimited-text scalars after them, into one iterator.
		NameValueIterator iter = null;

		if ((scalarCollection_.size() > 0) || (scalarUnlimitedCollection_.size() > 0)) {
			Enumeration elements = scalarCollection_.elements();
			iter = new NameValueIterator();
			while (elements.hasMoreElements()) {
				IAttributeNameValue nv = (IAttributeNameValue) elements.nextElement();
				iter.set(nv.getName(), nv.getValue());
			}

			elements = scalarUnlimitedCollection_.elements();
			while (elements.hasMoreElements()) {
				IAttributeNameValue nv = (IAttributeNameValue) elements.nextElement();
				iter.set(nv.getName(), nv.getValue());
			}
		}
		return iter;
	}

	/**
	 * Inserts the specified history value into the database immediately.
	 * 
	 * @param value
	 *            History value to insert.
	 * @return false if the write failed
	 */
	public boolean insertHistoryAttribute(IHistoryAttributeValue value) {
		// A null value is ignored. The visitor is attached before writing so the stored row
		// references this visitor. The write happens at once through the current connection and
		// does not wait for this visitor to be stored.
		if (value != null) {
			value.setVisitor(this);
			return value.writeObject(getConnection());
		}
		return true;
	}

	/**
	 * Checks whether the container specified exists.
	 * 
	 * @return true if the table exists.
	 */
	private boolean tableExists(String container) {
		boolean ret = false;
		// The statement names SystemInfo as its only table and binds the tblname column at
		// parameter index 0.
		PreparedStmt stmt = new PreparedStmt(containerExistsSQL, Arrays.asList(new String[] { "SystemInfo" }));
		stmt.setElement(0, "SystemInfo", "tblname");
		StatementParam param = stmt.newParam();
		param.setString(0, container);
		// The table counts as existing when the lookup returns any row. A null or empty result
		// gives false.
		IList result = getICS().SQL(stmt, param, true);
		if ((null != result) && (result.hasData())) {
			ret = true;
		}
		return ret;
	}

	/**
	 * Obtains all history values of the specified attribute for this visitor
	 * and its linked visitors that match the time range and criteria.
	 */
	public IObjectIterator getHistoryAttributeValues(IHistoryAttributeDef attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
		// A null attribute gives a null iterator. An attribute that is not a HistoryAttributeDef
		// throws IllegalArgumentException.
		ObjectIterator iter = null;

		if (attribute != null) {
			if (attribute instanceof HistoryAttributeDef) {
				/*
				 * Obtain the history attribute, and then extract the relevant
				 * columns from the history table.
				 */
				HistoryAttributeDef imp = (HistoryAttributeDef) attribute;
				String visitorProp = imp.getVisitorProperty();
				String attrDefProp = imp.getAttributeDefProperty();
				// Produces one fragment per chunk of linked IDs. For a visitor named "all" the
				// list is empty, so the loop below never runs and an empty iterator is returned.
				List<String> idInText = getNameSetStatement(visitorProp);
				// The criteria are built before the table check, so invalid criteria throw even
				// when the history table does not exist.
				String critText = getCriteriaStatement(imp, criteria, startTime, endTime);

				if (idInText != null) {
					String container = imp.getInstanceContainer();
					// A missing history table gives an empty iterator rather than a failing
					// SELECT.
					boolean created = tableExists(container);

					if (created) {
						iter = new ObjectIterator();
						for (String text : idInText) {
							int i = 0;
							// Each chunk gets its own SELECT, and the rows are appended to the one
							// iterator. For example, 250 linked IDs give three queries.
							StringBuffer buf = new StringBuffer("SELECT * FROM " + container + " WHERE " + text + " AND " + attrDefProp + "=" + quoteSQLString(imp.getName()));
							if (critText != null) {
								buf.append(" AND " + critText);
							}

							IList results = executeSQL(getConnection(), container, buf.toString(), -1, true, false);
							if (results != null) {
								// Rows are numbered from 1, and i counts rows within the current
								// chunk only, so it restarts at 0 for each chunk.
								while (results.moveToRow(3, i + 1)) {
									IHistoryAttributeValue hval = new HistoryAttributeValue(attribute);
									// If any single row fails to resolve, the whole call returns
									// null and discards every row already collected.
									if (!hval.resolveObject(results)) {
										return null;
									}
									iter.set(hval);
									i++;
								}
							}
						}
					} else {
						iter = new ObjectIterator();
					}
				} else {
					setErrno(-13703);
					throw new IllegalStateException("Cannot resolve name set for visitor");
				}
			} else {
				throw new IllegalArgumentException("Attribute argument is invalid");
			}

		}
		return iter;
	}

	/**
	 * Obtains the newest history attribute value available for the time range
	 * and criteria specified.
	 */
	public IHistoryAttributeValue getNewestHistoryAttribute(IHistoryAttributeDef attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
		return getBoundaryValue(attribute, criteria, startTime, endTime, true);
	}

	/**
	 * Extracts the timestamp of the newest history attribute value available
	 * for the time range and criteria specified.
	 */
	public long getNewestHistoryTimestamp(IHistoryAttributeDef attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
		// -1 signals that no history value matched. Otherwise the newest value's timestamp is
		// returned.
		IHistoryAttributeValue v = getNewestHistoryAttribute(attribute, criteria, startTime, endTime);
		if (v == null) {
			return -1;
		}

		return v.getTimestamp();
	}

	/**
	 * Obtains the history attribute value with the smallest timestamp value
	 * available for the time range specified and criteria.
	 */
	public IHistoryAttributeValue getOldestHistoryAttribute(IHistoryAttributeDef attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
		return getBoundaryValue(attribute, criteria, startTime, endTime, false);
	}

	/**
	 * Extracts the timestamp of the oldest history attribute value available
	 * for the time range and criteria specified.
	 */
	public long getOldestHistoryTimestamp(IHistoryAttributeDef attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
		// -1 signals that no history value matched, the same convention as
		// getNewestHistoryTimestamp.
		IHistoryAttributeValue v = getOldestHistoryAttribute(attribute, criteria, startTime, endTime);
		if (v == null) {
			return -1;
		}

		return v.getTimestamp();
	}

	/**
	 * Extracts the count of history values available for the specified time
	 * range and criteria specified.
	 */
	public int getCountOfHistoryAttribute(IHistoryAttributeDef attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
		int value = 0;

		if (attribute != null) {
			if (attribute instanceof HistoryAttributeDef) {
				/*
				 * Obtain the history attribute, and then extract the relevant
				 * rows from the history table. In particular, we need to
				 * extract the name of the table, the list of names of the value
				 * column, and then the list of user names. For each user name,
				 * we request a count, and then add this to our total.
				 * 
				 * 1. Fetch table name and count column name from the metadata
				 * for the history attribute.
				 * 
				 * 2. Extract user names from the instance table that correspond
				 * to linked visitors.
				 * 
				 * 3. For each user, execute SQL to extract row count that
				 * matches time criteria.
				 */

				HistoryAttributeDef imp = (HistoryAttributeDef) attribute;
				String visitorProp = imp.getVisitorProperty();
				String attrDefProp = imp.getAttributeDefProperty();
				// The linked-ID chunks are disjoint because they come from a SELECT DISTINCT.
				// Summing per-chunk counts therefore counts each row once. An "all" visitor yields
				// no chunks and a count of 0.
				List<String> idInText = getNameSetStatement(visitorProp);
				String critText = getCriteriaStatement(imp, criteria, startTime, endTime);
				String container = imp.getInstanceContainer();

				// A missing table leaves the count at 0.
				if (tableExists(container)) {
					for (String text : idInText) {
						// For example, chunk counts of 7 and 3 give a total of 10.
						StringBuffer buf = new StringBuffer("SELECT COUNT(*) AS countvar FROM " + container + " WHERE " + ((text != null) ? text + " AND " : "") + attrDefProp + "=" + quoteSQLString(imp.getName()));
						if (critText != null) {
							buf.append(" AND " + critText);
						}
						IList results = executeSQL(getConnection(), container, buf.toString(), -1, true);
						// Only the first row is read, holding the COUNT(*) aliased as countvar.
						if ((results != null) && results.moveToRow(3, 1)) {
							try {
								// A value that fails to parse sets errno -106 and skips that
								// chunk, while the remaining chunks are still added.
								value += Integer.parseInt(results.getValue(results.getColumnName(0)));
							} catch (NoSuchFieldException nsfe) {
								setErrno(-106);
							} catch (NumberFormatException nfe) {
								setErrno(-106);
							}
						}
					}
				}
			} else {
				throw new IllegalArgumentException("Attribute argument type is invalid");
			}
		}
		return value;
	}

	/**
	 * Extracts the decimal sum of the specified field within the history
	 * attribute for the time period and criteria specified.
	 */
	public BigDecimal getSumForTimePeriodOfHistoryAttribute(IHistoryAttributeDef attribute, IHistoryAttributeFieldDef field, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
		BigDecimal value = BIGDECIMAL_ZERO;

		// A null attribute or field returns zero. Arguments of the wrong implementation type throw
		// IllegalArgumentException.
		if ((attribute != null) && (field != null)) {
			if ((attribute instanceof HistoryAttributeDef) && (field instanceof HistoryAttributeFieldDef)) {
				/*
				 * Obtain the history attribute, and then extract the relevant
				 * columns from the history table.
				 */
				HistoryAttributeDef imp = (HistoryAttributeDef) attribute;
				HistoryAttributeFieldDef fld = (HistoryAttributeFieldDef) field;
				String visitorProp = imp.getVisitorProperty();
				String attrDefProp = imp.getAttributeDefProperty();
				List<String> idInText = getNameSetStatement(visitorProp);
				String critText = getCriteriaStatement(imp, criteria, startTime, endTime);
				String container = imp.getInstanceContainer();

				if (tableExists(container)) {
					for (String text : idInText) {
						// The field definition's name is used directly as the summed column.
						StringBuffer buf = new StringBuffer("SELECT SUM(" + fld.getName() + ") AS sumval FROM " + container + " WHERE " + ((text != null) ? text + " AND " : "") + attrDefProp + "=" + quoteSQLString(imp.getName()));
						if (critText != null) {
							buf.append(" AND " + critText);
						}

						IList results = executeSQL(getConnection(), container, buf.toString(), -1, true);
						if ((results != null) && results.moveToRow(3, 1)) {
							try {
								String result = results.getValue(results.getColumnName(0));
								// Only results accepted by goodString are added, and the rest
								// leave the total as it is. For example, chunk sums "12.50" and
								// "3" give 15.50.
								if (Utilities.goodString(result)) {
									value = value.add(new BigDecimal(result));
								}
							} catch (NoSuchFieldException nsfe) {
								setErrno(-106);
							}
						}
					}
				}
			} else {
				throw new IllegalArgumentException("Attribute or field argument is invalid");
			}
		}
		return value;
	}

	// ---------------------------------------------------------------------------

	/**
	 * Obtains name of the underlying database container that stores objects of
	 * this type.
	 * 
	 * @return Name of the database container used to back this persistent type.
	 */
	public IPersistentContainer getContainer() {
		/*
		 * Return the constant container for objects of this type.
		 */
		return container_;
	}

	/**
	 * Generates a new timestamp value for this visitor. However, the timestamp
	 * is not updated in the persistent cache. The updated value will only be
	 * inserted into the database when the instance is stored.
	 */
	public void setTimestamp() {
		// Only records a pending timestamp change. The database row is updated when the instance
		// is stored.
		setPropertyChange(TIMESTAMP_PROP, new NewAttributeValue(getPersistentTimestamp()));
	}

	/**
	 * Obtains the definition of all simple fields managed by the persistent
	 * instances of this type. This method basically defines the instance
	 * variables. Subclasses should update the contents of the FieldSpec
	 * argument with their definitions of additional simple fields.
	 * 
	 * @param fs
	 *            Specification of the fields in this object's table to be
	 *            extracted or stored in one SQL statement.
	 */
	public void getPersistentPropertyDeclaration(FieldSpec fs) {
		getICS();
		super.getPersistentPropertyDeclaration(fs);

		/*
		 * Add the timestamp column for objects of this type.
		 */
		String aclList = "";
		fs.setValString("aclList", aclList);
		// The timestamp column is declared after all ancestor columns.
		fs.addColumn(TIMESTAMP_PROP, getPersistentType(4, 0, true, null, false));
		return;
	}

	/**
	 * Obtains the Vector of partial SQL command strings that are used to
	 * initialize the table and indices for the persistent cache container
	 * managed by objects of this class. This method is called by the
	 * persistence logic, and should not be invoked directly from service
	 * logic.
	 * 
	 * @param aclTableName
	 *            Name of the ACL table associated with this container.
	 * @return Vector of partial SQL command statements.
	 */
	protected Vector getInstallCommands(String aclTableName) {
		getICS();
		// The ancestor's Vector is cloned so that appending the index command does not change the
		// ancestor's list.
		Vector commands = (Vector) super.getInstallCommands(aclTableName).clone();

		/*
		 * Add an index on the timestamp property.
		 */
		String containerName = getContainer().getName();
		commands.size();
		// The timestamp index backs the cutoff comparisons run by removeInactiveVisitors and
		// mergeLinkedVisitors.
		commands.addElement("CREATE INDEX " + getPersistentIndexName(containerName) + " ON " + containerName + "(" + TIMESTAMP_PROP + ")");
		return commands;
	}

	/**
	 * Displays all property values in this Visitor instance. Especially,
	 * displays all properties for all sub-collections.
	 * 
	 * @return String summary of all properties in this instance.
	 */
	public String toString() {
		// Includes each collection's own toString output.
		return super.toString() + "; aliases={" + aliasCollection_ + "}; " + "scalars={" + scalarCollection_ + "}; " + "unlimscalars={" + scalarUnlimitedCollection_ + "}";
	}

	/**
	 * Splits the comma-separated list into several IN lists of at most 998
	 * entries each, joined by "or field in (".
	 * 
	 * @return the query string
	 */
	private String splitQuery(String queryString, String field) {
		// The caller writes the opening "field IN (" and the closing ")", and this method only
		// adds the separators between groups. For example, 2000 IDs give groups of 998, 998 and 4,
		// each later group opened by ") or field in (". Null input or a null field gives an empty
		// string.
		StringBuffer sb = new StringBuffer();
		if (queryString != null && field != null) {
			String[] ids = queryString.split(",");
			int breakCount = 0;
			if (ids != null && ids.length > 0) {
				for (int i = 0; i < ids.length; i++) {
					breakCount++;
					// breakCount is reset to 0 at each break and rises to 1 on the next ID, so the
					// first ID of each new group gets no leading comma.
					if (i != 0 && breakCount != 1) {
						sb.append(",");
					}
					sb.append(ids[i]);
					// No break is emitted after the last ID, so the output never ends in an empty
					// "in (" group.
					if (i != ids.length - 1 && breakCount == 998) {
						sb.append(") or " + field + " in (");
						breakCount = 0;
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Converts the timestamp text into its numeric SQL form.
	 * 
	 * @return the numeric text, or null if the text is not a long value
	 */
	private static String toTimestampLiteral(String timestamp) {
		// Null or non-numeric text gives null, and both callers then return without running any
		// SQL. For example, " 1700 " becomes "1700", and "12a" becomes null. The value is
		// re-rendered from the parsed long, so only its canonical digits reach the SQL.
		if (timestamp == null) {
			return null;
		}
		try {
			return String.valueOf(Long.parseLong(timestamp.trim()));
		} catch (NumberFormatException nfe) {
			return null;
		}
	}

	/**
	 * Accepts a timestamp (a long value represented in text format) that
	 * represents an historical point in time, and then removes all visitors
	 * that have not had a last visit time greater than or equal to the
	 * specified timestamp. What this effectively does is delete all visitors
	 * whose last access is before the specified time.
	 * 
	 * @param timestamp
	 *            The timestamp in text form.
	 */
	public void removeInactiveVisitors(String timestamp) {
		// Does nothing unless this instance is named "all".
		String name = getName();
		if ((Utilities.goodString(name)) && ("all".equals(name))) {
			/*
			 * Split processing. The best way to do this is to walk through all
			 * single table records, and determine if a visitor has been active
			 * after the boundary. If not, then remove all records related to
			 * the unique visitors that have not been active. The easiest way to
			 * do this is by selecting all unique visitor names, and then
			 * removing those visitors that have records with timestamp values
			 * greater than or equal to the target. Since there are potentially
			 * 3 more tables we may have to hit, we will query the visitor list.
			 */
			timestamp = toTimestampLiteral(timestamp);
			if (timestamp == null) {
				return;
			}
			// Lists each distinct ID that has at least one main-table row older than the cutoff.
			IList currentVisitors = executeSQL(getConnection(), getContainer().getName(), "SELECT DISTINCT " + getNameProperty() + " AS id FROM " + getContainer().getName() + " WHERE " + TIMESTAMP_PROP + "<" + timestamp, -1, true);

			if ((currentVisitors != null) && currentVisitors.hasData()) {
				/*
				 * Obtain all names of history attribute containers to check. We
				 * ignore any attribute that is not valid (those table names may
				 * be invalid).
				 */
				IVisitorDataConnection ivdc = (IVisitorDataConnection) getConnection();
				// The history table names are collected once, before any visitor is processed.
				INamedObjectIterator iter = ivdc.getAllHistoryAttributeDefObjects(ivdc.getAccessKeyName());
				int histCount = 0;
				int k = 0;
				String[] tableName = null;
				String[] visitorName = null;
				String[] recordName = null;

				if (iter != null) {
					// The three arrays run in parallel. Index k holds the table, the visitor
					// column and the record-key column of the same history definition.
					histCount = iter.numRows();
					tableName = new String[histCount];
					visitorName = new String[histCount];
					recordName = new String[histCount];

					// The walk starts at the iterator's current row and uses a post-increment. It
					// ends when moveToRow fails or the current row is -1.
					int idx = iter.currentRow();
					while ((idx != -1) && iter.moveToRow(3, idx++)) {
						HistoryAttributeDef imp = (HistoryAttributeDef) iter.getObject();
						if (imp.isValid()) {
							tableName[k] = imp.getInstanceContainer();
							visitorName[k] = imp.getVisitorProperty();
							recordName[k] = imp.getNameProperty();
						}
						k++;
					}
				}

				try {
					/*
					 * Walk through all inactive visitors and resolve their
					 * linked visitors.
					 */
					int counter = 0;
					// Rows are numbered from 1. The counter is incremented before the activity
					// check, so a skipped visitor still moves the loop forward.
					while (currentVisitors.moveToRow(3, counter + 1)) {
						String visID = currentVisitors.getValue("id");
						String quotedID = quoteSQLString(visID);
						int lcount = 1;

						// Builds the set of IDs linked to visID by repeatedly selecting every
						// visitor that shares an alias with the current set. For example, A shares
						// an alias with B and B with C: the first round gives {A,B}, the second
						// {A,B,C}, and the third returns 3 rows, equal to lcount, so the loop
						// stops.
						while (true) {
							IList subList = executeSQL(getConnection(), aliasCollection_.getContainer().getName(), "SELECT DISTINCT " + aliasCollection_.getVisitorProperty() + " AS id FROM " + aliasCollection_.getContainer().getName() + " WHERE " + aliasCollection_.getAliasProperty() + " IN (SELECT " + aliasCollection_.getAliasProperty() + " FROM " + aliasCollection_.getContainer().getName() + " WHERE " + aliasCollection_.getVisitorProperty() + " IN (" + splitQuery(quotedID, aliasCollection_.getVisitorProperty()) + "))", -1, false);

							if (subList == null) {
								break;
							}

							// The loop stops when no rows come back or the set did not grow. A
							// visitor with no alias rows keeps lcount at 1.
							if ((!subList.hasData()) || (subList.numRows() == lcount)) {
								subList.flush();
								break;
							}

							int i = 0;
							StringBuffer buffer = new StringBuffer();
							while (subList.moveToRow(3, i + 1)) {
								String newID = subList.getValue("id");
								if (i != 0) {
									buffer.append(",");
								}
								buffer.append(quoteSQLString(newID));
								i++;
							}
							subList.flush();
							// lcount keeps the size of the newest set, and quotedID becomes that
							// whole set for the next round.
							lcount = i;
							quotedID = buffer.toString();
						}
						counter++;
						// When the visitor is linked to others, it is skipped if any linked ID has
						// a main-table row at or after the cutoff. An unlinked visitor goes
						// straight to deletion.
						if (lcount > 1) {
							IList nameList = executeSQL(getConnection(), getContainer().getName(), "SELECT COUNT(" + getNameProperty() + ") AS countvar FROM " + getContainer().getName() + " WHERE " + TIMESTAMP_PROP + ">=" + timestamp + " AND " + getNameProperty() + " IN (" + splitQuery(quotedID, getNameProperty()) + ")", -1, false);
							// A missing column or unparsable count jumps to the catch outside the
							// loop. That ends the whole pass quietly, leaving the remaining
							// visitors untouched.
							int x = Integer.parseInt(nameList.getValue(nameList.getColumnName(0)));
							nameList.flush();
							if (x > 0) {
								continue;
							}
						}

						/*
						 * Now we will remove all records having links to a
						 * specific visitor ID. 1. Remove all the aliases. 2.
						 * Remove all the scalar values. 3. Remove all the
						 * history values. 4. Remove main visitor record.
						 */
						doDelete(getConnection(), aliasCollection_.getContainer().getName(), "SELECT " + aliasCollection_.getIDProperty() + " FROM " + aliasCollection_.getContainer().getName() + " WHERE " + aliasCollection_.getVisitorProperty() + "=" + quoteSQLString(visID), aliasCollection_.getIDProperty());
						doDelete(getConnection(), scalarCollection_.getContainer().getName(), "SELECT " + scalarCollection_.getIDProperty() + " FROM " + scalarCollection_.getContainer().getName() + " WHERE " + VisitorScalarCollection.getVisitorProperty() + "=" + quoteSQLString(visID), scalarCollection_.getIDProperty());
						doDelete(getConnection(), scalarUnlimitedCollection_.getContainer().getName(), "SELECT " + scalarUnlimitedCollection_.getIDProperty() + " FROM " + scalarUnlimitedCollection_.getContainer().getName() + " WHERE " + VisitorScalarUnlimitedCollection.getVisitorProperty() + "=" + quoteSQLString(visID), scalarUnlimitedCollection_.getIDProperty());

						for (k = 0; k < histCount; k++) {
							doDelete(getConnection(), tableName[k], "SELECT " + recordName[k] + " FROM " + tableName[k] + " WHERE " + visitorName[k] + "=" + quoteSQLString(visID), recordName[k]);
						}
						// The main visitor row goes last, after everything that refers to it.
						doDelete(getConnection(), getContainer().getName(), "SELECT id FROM " + getContainer().getName() + " WHERE " + "id" + "=" + quoteSQLString(visID), "id");
					}
				} catch (NoSuchFieldException nsfe) {
				} catch (NumberFormatException nfe) {
				}
			}
		}
	}

	/**
	 * Accepts a timestamp (a long value represented in text format) that
	 * represents an historical point in time, and then merges all linked
	 * visitor IDs. Instead of deleting a visitor ID, this aggregates all
	 * history values related to a linked set of inactive visitors under a
	 * newly generated visitor ID. All previous visitors and their links are
	 * removed from the system, and the new visitor ID points to a replacement
	 * set of records.
	 * 
	 * @param timestamp
	 *            The timestamp in text form.
	 */
	public void mergeLinkedVisitors(String timestamp) {
		String name = getName();

		/*
		 * Verify that this object corresponds to all visitors.
		 */
		if ((Utilities.goodString(name)) && ("all".equals(name))) {
			/*
			 * Obtain a table with a unique list of all visitor IDs that have
			 * not been used since the timestamp.
			 */
			timestamp = toTimestampLiteral(timestamp);
			if (timestamp == null) {
				return;
			}
			// The NOT EXISTS clause drops any ID that also has a row at or after the cutoff. Only
			// fully inactive IDs reach the merge.
			IList currentVisitors = executeSQL(
				getConnection(), 
				getContainer().getName(), 
				"SELECT DISTINCT " + getNameProperty() + " AS id FROM " + getContainer().getName() + " t0 WHERE " + TIMESTAMP_PROP + "<" + timestamp + " " + "AND NOT EXISTS(SELECT * FROM " + getContainer().getName() + " t1 " + "WHERE " + "t0." + getNameProperty() + "=" + "t1." + getNameProperty() + " AND " + "t1." + TIMESTAMP_PROP + ">=" + timestamp + ")", 
				-1, 
				true
			);

			/*
			 * Check if any visitor IDs qualify for process.
			 */
			if ((currentVisitors != null) && currentVisitors.hasData()) {
				/*
				 * Obtain all names of history attribute containers to check. We
				 * ignore any attribute that is not valid (those table names may
				 * be invalid) - this will probably not affect this operation.
				 */
				IVisitorDataConnection ivdc = (IVisitorDataConnection) getConnection();
				INamedObjectIterator iter = ivdc.getAllHistoryAttributeDefObjects(ivdc.getAccessKeyName());
				int histCount = 0;
				int k = 0;
				String[] tableName = null;
				String[] visitorName = null;
				String[] recordName = null;

				if (iter != null) {
					histCount = iter.numRows();
					tableName = new String[histCount];
					visitorName = new String[histCount];
					recordName = new String[histCount];

					int idx = iter.currentRow();
					while ((idx != -1) && iter.moveToRow(3, idx++)) {
						HistoryAttributeDef imp = (HistoryAttributeDef) iter.getObject();
						if (imp.isValid()) {
							tableName[k] = imp.getInstanceContainer();
							visitorName[k] = imp.getVisitorProperty();
							recordName[k] = imp.getNameProperty();
						}
						k++;
					}
				}

				try {
					/*
					 * Store all already processed visitors in an in-memory table.
					 */
					Hashtable hasAlias = new Hashtable();
					int counter = 0;
					while (currentVisitors.moveToRow(3, counter + 1)) {
						String visID = currentVisitors.getValue("id");

						/*
						 * Process if and only if the visitor ID has not already
						 * been processed.
						 */
						if (!hasAlias.contains(visID)) {
							String quotedID = quoteSQLString(visID);
							int lcount = 1;
							// Collects every ID found across all closure rounds, starting with
							// visID itself.
							Hashtable visitorIDs = new Hashtable();

							visitorIDs.put(visID, visID);

							/*
							 * Check for new elements in the visitor's list of
							 * linked IDs.
							 */

							while (true) {
								// The same alias-closure query as in removeInactiveVisitors. Each
								// newly found ID is also recorded in visitorIDs.
								IList subList = executeSQL(getConnection(), aliasCollection_.getContainer().getName(), "SELECT DISTINCT " + aliasCollection_.getVisitorProperty() + " AS id FROM " + aliasCollection_.getContainer().getName() + " WHERE " + aliasCollection_.getAliasProperty() + " IN (SELECT " + aliasCollection_.getAliasProperty() + " FROM " + aliasCollection_.getContainer().getName() + " WHERE " + aliasCollection_.getVisitorProperty() + " IN (" + splitQuery(quotedID, aliasCollection_.getVisitorProperty()) + "))", -1, false);

								if (subList == null) {
									break;
								}

								if ((!subList.hasData()) || (subList.numRows() == lcount)) {
									subList.flush();
									break;
								}

								/*
								 * Add new IDs as we find them.
								 */
								int i = 0;
								StringBuffer buffer = new StringBuffer();
								while (subList.moveToRow(3, i + 1)) {
									String newID = subList.getValue("id");
									if (i != 0) {
										buffer.append(",");
									}
									buffer.append(quoteSQLString(newID));
									visitorIDs.put(newID, newID);
									i++;
								}
								subList.flush();
								lcount = i;
								quotedID = buffer.toString();
							}

							counter++;

							/*
							 * Found links, so we will resolve and determine if
							 * we need to create a stitching record. Note:
							 * special case for when there are no records to
							 * update or delete.
							 */
							if (lcount > 1) {
								// Finds the linked IDs that are still active. These are removed
								// from visitorIDs so they keep their own records and are not
								// merged.
								IList nameList = executeSQL(getConnection(), getContainer().getName(), "SELECT DISTINCT " + getNameProperty() + " FROM " + getContainer().getName() + " WHERE " + TIMESTAMP_PROP + ">=" + timestamp + " AND " + getNameProperty() + " IN (" + splitQuery(quotedID, getNameProperty()) + ")", -1, true);

								/*
								 * Remove still active IDs from the new Hashtable.
								 */
								if (nameList != null) {
									int q = 0;
									while (nameList.moveToRow(3, q + 1)) {
										String removeID = nameList.getValue(getNameProperty());
										visitorIDs.remove(removeID);
										q++;
									}
								}

								/*
								 * We now have a unique list of IDs to process.
								 * Note: we must ensure that we have more than
								 * one ID prior to trying to merge any
								 * information.
								 */
								if (visitorIDs.size() > 1) {
									/*
									 * Create a new persistent ID. This will be
									 * used in all history records as well as the
									 * subject visitor ID in tables. This
									 * visitor's timestamp is the most recent
									 * one of the removed records.
									 */
									String newVisitorID = getICS().genID(true);
									Enumeration elements = visitorIDs.elements();
									StringBuffer sb = new StringBuffer();
									int q = 0;

									/*
									 * Add the link ID to the list of ruled out
									 * IDs.
									 */
									while (elements.hasMoreElements()) {
										String element = (String) elements.nextElement();
										if (q != 0) {
											sb.append(",");
										}
										sb.append(quoteSQLString(element));
										// Every merged ID is marked done, so its later rows in
										// currentVisitors are skipped.
										hasAlias.put(element, element);
										q++;
									}
									String visIDList = sb.toString();

									/*
									 * Read all aliases associated with the old
									 * visitor IDs and then replace them in the
									 * cache with new alias pointing to a new
									 * specific visitor ID.
									 */
									IList aliases = executeSQL(getConnection(), aliasCollection_.getContainer().getName(), "SELECT DISTINCT " + aliasCollection_.getAliasProperty() + "," + aliasCollection_.getIdentifierProperty() + " FROM " + aliasCollection_.getContainer().getName() + " WHERE " + aliasCollection_.getVisitorProperty() + " IN (" + visIDList + ")", -1, true);

									doDelete(getConnection(), aliasCollection_.getContainer().getName(), "SELECT " + aliasCollection_.getIDProperty() + " FROM " + aliasCollection_.getContainer().getName() + " WHERE " + aliasCollection_.getVisitorProperty() + " IN (" + visIDList + ")", aliasCollection_.getIDProperty());

									FTValList list = new FTValList();
									list.setValString("tablename", aliasCollection_.getContainer().getName());
									list.setValString("ftcmd", "addrows");
									q = 0;

									while ((aliases != null) && aliases.moveToRow(3, q + 1)) {
										String identifier = aliases.getValue(aliasCollection_.getIdentifierProperty());
										String alias = aliases.getValue(aliasCollection_.getAliasProperty());
										// Field names carry the row index q as a suffix. For
										// example, three aliases produce fields for indexes 0, 1
										// and 2, each row with a newly generated row ID.
										list.setValString(aliasCollection_.getIDProperty() + q, getICS().genID(true));
										list.setValString(aliasCollection_.getIdentifierProperty() + q, identifier);
										list.setValString(aliasCollection_.getAliasProperty() + q, alias);
										list.setValString(aliasCollection_.getVisitorProperty() + q, newVisitorID);
										q++;
									}
									if (aliases != null) {
										aliases.flush();
									}

									// The catalog manager is only called when at least one alias
									// row was collected.
									if (q > 0) {
										callCatalogManager(list);
									}

									/*
									 * Modify all values of specified type of
									 * field records with a new visitor ID.
									 */
									doReplace(getConnection(), 
											scalarCollection_.getContainer().getName(), 
											scalarCollection_.getIDProperty(), 
											VisitorScalarCollection.getVisitorProperty(), 
											newVisitorID, 
											visIDList, 
											VisitorScalarCollection.getAttributeDefProperty(), 
											VisitorScalarCollection.getTimestampProperty());
									doReplace(getConnection(), 
											scalarUnlimitedCollection_.getContainer().getName(), 
											scalarUnlimitedCollection_.getIDProperty(), 
											VisitorScalarUnlimitedCollection.getVisitorProperty(), 
											newVisitorID, 
											visIDList, 
											VisitorScalarUnlimitedCollection.getAttributeDefProperty(), 
											VisitorScalarUnlimitedCollection.getTimestampProperty());

									// Every history row of the merged IDs is moved to the new ID,
									// with no de-duplication.
									for (k = 0; k < histCount; k++) {
										doReplace(getConnection(), tableName[k], recordName[k], visitorName[k], newVisitorID, visIDList);
									}

									/*
									 * Delete the visitor IDs and add the new
									 * visitor ID to the system with the new
									 * fields and the latest timestamp.
									 */
									IList mostRecent = executeSQL(getConnection(), aliasCollection_.getContainer().getName(), "SELECT MAX(" + TIMESTAMP_PROP + ") AS ts FROM " + getContainer().getName() + " WHERE " + "id" + " IN (" + visIDList + ")", -1, false);

									String newTimeStamp = mostRecent.getValue("ts");

									mostRecent.flush();

									// The old main rows are deleted, and one row with the new ID
									// and that timestamp is then added.
									doDelete(getConnection(), getContainer().getName(), "SELECT id FROM " + getContainer().getName() + " WHERE " + "id" + " IN (" + visIDList + ")", "id");

									// The alias field list is cleared and reused for the single
									// addrow.
									list.clear();
									list.setValString("tablename", getContainer().getName());
									list.setValString("ftcmd", "addrow");
									list.setValString("id", newVisitorID);
									list.setValString(TIMESTAMP_PROP, newTimeStamp);
									callCatalogManager(list);
								} else {
									hasAlias.put(visID, visID);
								}
							} else {
								// A visitor with no links is only marked done.
								hasAlias.put(visID, visID);
							}
						} else {
							counter++;
						}
					}
				} catch (NoSuchFieldException nsfe) {
				} catch (NumberFormatException nfe) {
				}
			}
		}
	}

	/**
	 * Replaces all values for the specified keys within the table with the new
	 * specified key.
	 */
	protected boolean doReplace(IConnection context, String contname, String keyprop, String idprop, String keyval, String vlist) {
		// Selects the key of every row owned by an ID in vlist. No result or no rows returns true
		// without any update.
		IList result = executeSQL(context, contname, "SELECT " + keyprop + " FROM " + contname + " WHERE " + idprop + " IN (" + vlist + ")", -1, false);

		if (result == null) {
			return true;
		} else if (!result.hasData()) {
			result.flush();
			return true;
		}

		FTValList list = new FTValList();
		list.setValString("tablename", contname);
		list.setValString("ftcmd", "updaterows");

		int i = 0;
		try {
			while (result.moveToRow(3, i + 1)) {
				String newVal = result.getValue(keyprop);
				// Builds updaterows pairs. For example, rows r1 and r2 give keyprop0=r1 with
				// idprop0=keyval, and keyprop1=r2 with idprop1=keyval.
				list.setValString(keyprop + i, newVal);
				list.setValString(idprop + i, keyval);
				i++;
			}
			result.flush();
			// The result of the single catalog-manager call becomes the return value.
			return callCatalogManager(list);
		} catch (NoSuchFieldException nsfe) {
			result.flush();
			return false;
		}
	}

	/**
	 * Replaces all values for the specified keys within the table with the new
	 * specified key. In this case, only the newest record for each definition
	 * is kept; all older records are deleted.
	 */
	protected boolean doReplace(IConnection context, String contname, String keyprop, String idprop, String keyval, String vlist, String defprop, String timeprop) {
		// Finds, per attribute definition, the latest timestamp among the rows owned by the listed
		// IDs.
		IList result = executeSQL(context, contname, "SELECT " + defprop + ",MAX(" + timeprop + ") AS ts FROM " + contname + " WHERE " + idprop + " IN (" + vlist + ") GROUP BY " + defprop, -1, true);

		if (result == null) {
			return true;
		} else if (!result.hasData()) {
			result.flush();
			return true;
		}

		/*
		 * Cache the highest valued timestamp for each separate defprop.
		 */
		int i = 0;
		// Maps each definition value to its latest timestamp text, for the keep-or-delete test
		// below.
		Hashtable keepTable = new Hashtable();
		try {
			while (result.moveToRow(3, i + 1)) {
				String dval = result.getValue(defprop);
				String tval = result.getValue("ts");
				keepTable.put(dval, tval);
				i++;
			}
		} catch (NoSuchFieldException nsfe) {
			result.flush();
			return false;
		}

		/*
		 * Extract all records for the vlist, and then modify if and only if the
		 * record has the correct timestamp, else delete the record.
		 */
		result = executeSQL(context, contname, "SELECT " + keyprop + "," + timeprop + "," + defprop + " FROM " + contname + " WHERE " + idprop + " IN (" + vlist + ")", -1, false);
		if (result == null) {
			return true;
		} else if (!result.hasData()) {
			result.flush();
			return true;
		}

		/*
		 * Defines the list of fields to update, along with a list of the fields
		 * to delete.
		 */
		FTValList list = new FTValList();
		list.setValString("tablename", contname);
		list.setValString("ftcmd", "updaterows");

		FTValList deleteList = new FTValList();
		deleteList.setValString("tablename", contname);
		deleteList.setValString("ftcmd", "deleterows");
		deleteList.setValString("Delete uploaded file(s)", "yes");

		i = 0;
		int j = 0;
		int k = 0;
		try {
			while (result.moveToRow(3, i + 1)) {
				String newVal = result.getValue(keyprop);
				String dval = result.getValue(defprop);
				String tval = result.getValue(timeprop);

				/*
				 * Move all records having the correct timestamp to the update
				 * then delete all bogus records.
				 */
				if (((String) keepTable.get(dval)).equals(tval)) {
					list.setValString(keyprop + j, newVal);
					list.setValString(idprop + j, keyval);
					j++;
				} else {
					deleteList.setValString(keyprop + k, newVal);
					k++;
				}
				i++;
			}
			result.flush();

			// Updates run before deletes. A failed update returns false before any delete is
			// attempted.
			if (j > 0) {
				if (!callCatalogManager(list)) {
					return false;
				}
			}

			if (k > 0) {
				if (!callCatalogManager(deleteList)) {
					return false;
				}
			}
			return true;
		} catch (NoSuchFieldException nsfe) {
			result.flush();
			return false;
		}
	}

	/**
	 * Generates the set of names to use in referencing all linked records using
	 * the quoted visitorProperty as the prefix of the set test. If no names are
	 * linked, the set will contain only this visitor.
	 */
	public List<String> getNameSetStatement(String visitorProperty) {
		// A visitor named "all" gets an empty list. A visitor with no usable name sets errno
		// -13703 and throws IllegalStateException.
		List<String> ret = new ArrayList<String>();
		String text = null;
		String name = getName();

		if (Utilities.goodString(name)) {
			if (!"all".equals(name)) {
				/*
				 * Process the name set problem by resolving the stitched table
				 * to map all linked IDs to this visitor.
				 */
				if (visitorSelectString == null) {
					visitorSelectString = new ArrayList<String>();
					String quotedID = quoteSQLString(name);
					// The set starts with only this visitor's quoted name.
					visitorSelectString.add(quotedID);
					int lcount = 1;
					while (true) {
						IList subList = executeSQL(getConnection(), aliasCollection_.getContainer().getName(), "SELECT DISTINCT " + aliasCollection_.getVisitorProperty() + " FROM " + aliasCollection_.getContainer().getName() + " WHERE " + aliasCollection_.getAliasProperty() + " IN (SELECT " + aliasCollection_.getAliasProperty() + " FROM " + aliasCollection_.getContainer().getName() + " WHERE " + aliasCollection_.getVisitorProperty() + " IN (" + visitorSelectString.get(0) + "))", -1, true);
						// The loop stops when there are no rows or the number of linked IDs did
						// not change from the last round.
						if ((subList == null) || (!subList.hasData()) || (subList.numRows() == lcount)) {
							break;
						}

						try {
							int i = 0;
							// The chunk list is rebuilt from scratch in each round.
							visitorSelectString.clear();
							int attrNum = 0;
							StringBuffer buffer = new StringBuffer();
							while (subList.moveToRow(3, i + 1)) {
								String linkedID = subList.getValue(aliasCollection_.getVisitorProperty());
								// A new chunk begins every inNumber IDs, and the finished chunk is
								// saved when the next one begins. For example, with 100 per chunk,
								// IDs 0 to 99 form the first chunk, which is saved when ID 100
								// starts the second.
								if (i % inNumber != 0) {
									buffer.append(",");
								} else {
									attrNum = i / inNumber;
									if (attrNum > 0) {
										visitorSelectString.add(buffer.toString());
									}
									buffer = new StringBuffer();
								}
								buffer.append(quoteSQLString(linkedID));
								i++;
							}
							visitorSelectString.add(buffer.toString());
							lcount = i;
						} catch (NoSuchFieldException nsfe) {
							/*
							 * XXX: Should not actually happen. No explicit
							 * error.
							 */
						}
					}
				}

				for (String select : visitorSelectString) {
					/*
					 * Resolve this visitor using the supplied property.
					 */
					if (select.indexOf(",") > 0) {
						text = "(" + visitorProperty + " IN (" + select + "))";
					} else {
						text = "(" + visitorProperty + "=" + select + ")";
					}
					ret.add(text);
				}
			}

		} else {
			setErrno(-13703);
			throw new IllegalStateException("No name set for visitor");
		}
		return ret;
	}

	/**
	 * Determines if the contents of this object have been changed since they
	 * were last read from the database.
	 * 
	 * @return always false for the object representing all visitors,
	 *         otherwise the ancestor's result.
	 */
	public boolean isChanged() {
		// The "all" instance never reports itself changed.
		return "all".equals(getName()) ? false : super.isChanged();
	}

	/**
	 * Removes the information necessary to recreate this object including the
	 * collections, history, and aliases.
	 * 
	 * @param context
	 *            Persistent context containing access information.
	 * @return true if all elements were removed from the persistent cache.
	 */
	protected boolean executeRemove(IConnection context) {
		boolean aOkay = false;

		// An invalid context returns false and leaves the persistent flag alone.
		if (isValidContext(context)) {
			/*
			 * Need to clean out all subcollections managed by this object
			 * within the cache. Remove from all subcollection containers where
			 * id equals this persistent id.
			 */
			if (isPersistent()) {
				aOkay = aliasCollection_.executeRemove(context);
				if (aOkay) {
					aOkay = scalarCollection_.executeRemove(context) && scalarUnlimitedCollection_.executeRemove(context);
					if (aOkay) {
						/*
						 * Remove from all history tables that are defined
						 * within the domain of this ACCOUNT for user property
						 * equal to this name (ignore ID).
						 */
						IVisitorDataConnection ivdc = (IVisitorDataConnection) getConnection();
						INamedObjectIterator iter = ivdc.getAllHistoryAttributeDefObjects(ivdc.getAccessKeyName());

						if (iter != null) {
							int idx = iter.currentRow();
							// The walk stops at the first failed history delete, and aOkay then
							// stays false.
							while (aOkay && (idx != -1) && iter.moveToRow(3, idx++)) {
								HistoryAttributeDef imp = (HistoryAttributeDef) iter.getObject();
								if (imp.isValid()) {
									String container = imp.getInstanceContainer();
									String property = imp.getVisitorProperty();
									String nameprop = imp.getNameProperty();
									// History rows are matched on the visitor's name, not its
									// generated ID.
									aOkay = doDelete(context, container, "SELECT " + nameprop + " FROM " + container + " WHERE " + property + "=" + quoteSQLString(getName()), nameprop);
								}
							}
						}

						if (aOkay) {
							aOkay = super.executeRemove(context);
						}
					}
				}
			} else {
				aOkay = true;
			}

			if (aOkay) {
				// The visitor is marked non-persistent only after a fully successful removal.
				setPersistent(false);
			}
		}
		return aOkay;
	}

	/**
	 * Returns the oldest or newest attribute history value based on the boolean
	 * flag passed in to indicate whether an older or newer record is preferred.
	 */
	private IHistoryAttributeValue getBoundaryValue(IHistoryAttributeDef attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime, boolean doNewest) {
		IHistoryAttributeValue value = null;

		// A null attribute gives null. A non-HistoryAttributeDef attribute throws
		// IllegalArgumentException. An "all" visitor or a missing table also gives null.
		if (attribute != null) {
			if (attribute instanceof HistoryAttributeDef) {
				/*
				 * Obtain the history attribute, and then extract the relevant
				 * rows from the history table.
				 * 
				 * 1. Fetch table name and timestamp column name from the
				 * metadata for the history attribute.
				 * 
				 * 2. Extract user names from the instance table that correspond
				 * to linked visitors.
				 * 
				 * 3. For each set of users, execute SQL to get the record with
				 * the first or last timestamp as indicated.
				 * 
				 * 4. Return the history attribute having the appropriate
				 * timestamp.
				 */

				HistoryAttributeDef imp = (HistoryAttributeDef) attribute;
				String visitorProp = imp.getVisitorProperty();
				String tsProp = imp.getTimestampProperty();
				List<String> idInText = getNameSetStatement(visitorProp);
				String critText = getCriteriaStatement(imp, criteria, startTime, endTime);
				String container = imp.getInstanceContainer();

				if (tableExists(container)) {
					for (String text : idInText) {
						// For each chunk, the outer SELECT matches the chunk's rows whose
						// timestamp equals the chunk's MAX or MIN. The criteria text is appended
						// inside the subquery, before the closing parenthesis added below.
						StringBuffer buf = new StringBuffer("SELECT * FROM " + container + " WHERE " + ((text != null) ? text + " AND " : "") + tsProp + "=(" + "SELECT " + (doNewest ? "MAX" : "MIN") + "(" + tsProp + ") FROM " + container + ((text != null) ? (" WHERE " + text) : ""));

						if (critText != null) {
							buf.append(" AND " + critText);
						}
						buf.append(")");

						/*
						 * Create a new history attribute object for this set of
						 * users, resolve its fields, and keep it if its
						 * timestamp is the boundary value so far.
						 */
						IList results = executeSQL(getConnection(), container, buf.toString(), -1, true);
						if (results != null) {
							// The result of resolveObject is not checked, so a temp built from an
							// empty result still takes part in the comparison.
							IHistoryAttributeValue temp = new HistoryAttributeValue(attribute);
							temp.resolveObject(results);
							if (null == value) {
								value = temp;
							}
							// The best value is kept across chunks. For example, newest-per-chunk
							// timestamps of 500 and 700 give 700, while oldest-mode would keep the
							// smaller one.
							if (doNewest) {
								if (temp.getTimestamp() > value.getTimestamp()) {
									value = temp;
								}
							} else {
								if (temp.getTimestamp() < value.getTimestamp()) {
									value = temp;
								}
							}
						}
					}
				}
			} else {
				throw new IllegalArgumentException("Attribute argument is invalid");
			}
		}

		return value;
	}

	/**
	 * Creates the selection criteria statement to be added to the sql statement
	 * for extracting history values, counts, or sums.
	 */
	private String getCriteriaStatement(IHistoryAttributeDef attribute, IHistoryAttributeCriteria criteria, long startTime, long endTime) {
		StringBuffer text = null;

		if (attribute instanceof HistoryAttributeDef) {
			HistoryAttributeDef imp = (HistoryAttributeDef) attribute;
			// The time range uses the history attribute's own timestamp column.
			String tsProp = imp.getTimestampProperty();

			// Both times 0 means no time condition. An endTime of Long.MAX_VALUE gives a ">=
			// start" test. Any other pair gives an inclusive BETWEEN.
			if ((startTime != 0) || (endTime != 0)) {
				if (endTime == Long.MAX_VALUE) {
					text = new StringBuffer(tsProp + " >= " + getPersistentQueryValue(new NewAttributeValue(startTime)));
				} else {
					text = new StringBuffer(tsProp + " BETWEEN " + getPersistentQueryValue(new NewAttributeValue(startTime)) + " AND " + getPersistentQueryValue(new NewAttributeValue(endTime)));
				}
			}

			if (criteria != null) {
				int idx = criteria.currentRow();
				// Walks the criteria from their current row. Each entry adds "name=value", joined
				// with AND to the time condition and to each other.
				while (criteria.moveToRow(3, idx++)) {
					if (text == null) {
						text = new StringBuffer();
					} else {
						text.append(" AND ");
					}

					String pname = criteria.getName();
					IAttributeValue value = criteria.getValue();
					// A criterion without a name, or with a value that is not a persistent
					// attribute value, throws IllegalArgumentException.
					if ((pname == null) || !isPersistentAttributeValue(value)) {
						throw new IllegalArgumentException("Invalid criteria specified");
					}
					text.append(pname + "=" + getPersistentQueryValue(value));
				}
			}
		} else {
			throw new IllegalArgumentException("Attribute argument is invalid");
		}
		// Returns null when there is neither a time range nor any criteria, and callers then add
		// no extra condition.
		return ((text != null) ? text.toString() : null);
	}

	/**
	 * Reads this visitor from persistent storage.
	 * 
	 * @param context
	 *            Persistent context (ICS).
	 * @return true if the record was located in the database
	 */
	public boolean readObject(IConnection context) {
		// Both paths end in the ancestor's readObject, and its result is returned either way.
		if (isPersistent()) {
			return super.readObject(context);
		}

		if (!super.readObject(context)) {
			return false;
		}

		return true;
	}
}
