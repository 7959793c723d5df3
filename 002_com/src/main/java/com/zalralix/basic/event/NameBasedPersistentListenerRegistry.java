/*
 * Keeps a persistent list of listener class names in a database table and turns them back into
 * listener instances on request. install and deinstall create or drop the table through the
 * catalog manager. registerListener and unregisterListener add or delete one row per listener
 * class. getListeners selects the rows whose blocking flag matches, then loads and instantiates
 * each named class. Every read and write runs under a lock keyed by the storage table name, taken
 * before the work and released in a finally block.
 */
package com.zalralix.basic.event;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.Listener;
import com.ralbevex.cs.core.event.ListenerRegistry;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementation of ListenerRegistry that persists information about the event listeners into a SQL table. 
 *
 * @param <T> the listener type held by this registry
 */
public class NameBasedPersistentListenerRegistry<T extends Listener> implements
		ListenerRegistry<T> {
	
	/**
	 * Fallback ACL given to the storage table when the registry ACL is null or only whitespace.
	 */
	private static final String DEFAULT_REGISTRY_ACL ="xceladmin";
	
	/**
	 * Name of the table that holds one row per registered listener; it is also the lock key and is
	 * spliced directly into the three SQL strings below.
	 */
	private String _storageTable;
	/**
	 * Selects the id of a row by listener class name; used to skip duplicate registrations and to
	 * check a row exists before deleting it.
	 */
	private String _existsSQL;
	/**
	 * Selects the listener class names whose blocking flag equals the bound value, Y or N.
	 */
	private String _lookupSQL;
	/**
	 * Looks up the storage table in SystemInfo; the table name is embedded as a literal, so the
	 * statement binds no parameters.
	 */
	private String _tableExistSQL;
	
	/**
	 * Every loaded class must be assignable to this type; a null constructor argument becomes
	 * Listener.class.
	 */
	private final Class<? extends Listener> _listenerType;
	
	/**
	 * Trimmed, non-empty, unmodifiable class-name prefixes; an empty set allows any class name.
	 */
	private final Set<String> _allowedClassPrefixes;
	
	private final String _registryAcl;
	
	private static final String _LISTENER_FLD = "listener";
	private static final String _BLOCKING_FLD = "blocking";
	private static final String _SystemInfo = "SystemInfo";
	
	private static Log _logger = LogFactory.getLog("oracle.wcsites.basic.event");	
	
	/**
	 * Constructor of the <code>NameBasedPersistentListenerRegistry</code>
	 * @param storageTable . The storage table where the event listener information should be stored.
	 */
	public NameBasedPersistentListenerRegistry(String storageTable) {
		// Passes no prefixes, which gives an empty set, so any Listener subclass named in the
		// table can be loaded.
		this(storageTable, Listener.class);
	}
	
	
	/**
	 * Constructor of the <code>NameBasedPersistentListenerRegistry</code> that receives an additional parameter
	 * "allowClassPrefixes", where if the value is a package name then all classes prefixed with the package name
	 * are allowed to be treated as listeners. This prevents any other class on the classpath from being loaded
	 * at runtime. 
	 * @param storageTable
	 * @param listenerType
	 * @param allowedClassPrefixes
	 */
	public NameBasedPersistentListenerRegistry(String storageTable, Class<? extends Listener> listenerType, String... allowedClassPrefixes) {
		// Uses the default ACL; null or blank prefixes are dropped, e.g. (" org.example. ", "",
		// null) yields the set {"org.example."}.
		this(storageTable,listenerType,DEFAULT_REGISTRY_ACL,_toPrefixSet(allowedClassPrefixes));
	}
	
	/**
	 * Constructor of the <code>NameBasedPersistentListenerRegistry</code> by specifying a registry Acl.
	 * @param storageTable
	 * @param listenerType
	 * @param registryAcl
	 * @param allowedClassPrefixes
	 */
	public static <L extends Listener> NameBasedPersistentListenerRegistry<L> 
		withRegistryAcl(String storageTable, Class<? extends Listener> listenerType,String registryAcl, final String... allowedClassPrefixes) {		
		// Needed because the full constructor is private; a null or blank registryAcl still falls
		// back to the default ACL there.
		return new NameBasedPersistentListenerRegistry<L>(storageTable,listenerType,registryAcl,_toPrefixSet(allowedClassPrefixes));
	}
	
	
	/**
	 * Normalises its inputs and builds the SQL strings once, so every later query reuses them.
	 */
	private NameBasedPersistentListenerRegistry(String storageTable, Class<? extends Listener> listenerType,String registryAcl,Set<String> allowedClassPrefixes) {		
		_storageTable = storageTable;
		_listenerType = listenerType == null ? Listener.class : listenerType;
		_allowedClassPrefixes = allowedClassPrefixes;	
		_registryAcl = registryAcl == null || registryAcl.trim().length() == 0 ? DEFAULT_REGISTRY_ACL : registryAcl;
		
		// For a table named T this gives "select id from T where listener=?" and "select listener
		// from T where blocking=?".
		_existsSQL = new StringBuilder().append("select id from ").append(_storageTable).append(" where ").append(_LISTENER_FLD).
		append("=?").toString();
		_lookupSQL = new StringBuilder().append("select ").append(_LISTENER_FLD).append(" from ").append(_storageTable).append(" where ")
		.append(_BLOCKING_FLD).append("=?").toString();
		_tableExistSQL = "SELECT * from "+_SystemInfo+" where tblname='"+_storageTable+"'";
		
	}
	
	/**
	 * Returns an empty set for a null array, which isAllowedListenerClassName treats as allowing
	 * every class.
	 */
	private static Set<String> _toPrefixSet(String... prefixes) {
		Set<String> ret = new HashSet<String>();
		if(prefixes != null) {
			for(String prefix : prefixes) {
				if(prefix != null && prefix.trim().length() > 0) {
					ret.add(prefix.trim());
				}
			}
		}
		
		return Collections.<String>unmodifiableSet(ret);
	}
	
	/**
	 * Creates a table required for storing event listener information in the database.
	 */
	public void install(ICS ics) throws EventException {
		// The lock is taken outside the try, so if acquiring it throws, nothing is released; once
		// it is held, the finally always releases it, and any non-EventException failure is
		// wrapped.
		_enterWriteLock(ics);
		try {
			_createTbl(ics);
		}
		catch(EventException ex) {
			throw ex;
		}
		catch(Exception e) {
			throw new EventException(e);
		}
		finally{
			_leaveWriteLock(ics);		
		}
		
	}

	/**
	 * Deletes the table from the database that stores the event listener information
	 */
	public void deinstall(ICS cs) throws EventException {
		_enterWriteLock(cs);
		try {
			_deleteTbl(cs);
		}
		catch(EventException ex) {
			throw ex;
		}		
		catch(Exception e) {
			throw new EventException(e);
		}
		finally{
			_leaveWriteLock(cs);		
		}
		
	}
	
	/**
	 * checks to see whether table exists already.
	 * @param ics
	 * @return true if the storage table is registered in SystemInfo
	 */
	public boolean isTableExist(ICS ics){
		boolean ret  = false;
		PreparedStmt stmt = new PreparedStmt(_tableExistSQL, Collections.singletonList(_SystemInfo));
		// The parameter set stays empty because the table name is already part of the SQL text.
		StatementParam param = stmt.newParam();
		IList result = ics.SQL(stmt, param, false);
		if(null != result){
			// Any returned row means the table exists; a null result counts as absent.
			if(result.hasData()){
				ret = true;
			}
		}
		return ret;
	}
	
	private void _deleteTbl(ICS ics) throws Exception
	{
		// Dropping a table that does not exist does nothing rather than failing.
		boolean tableExists = isTableExist(ics);
		if(tableExists)
		{	
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "deletetable");
			lst.setValString("tablename", _storageTable);
			_callCatalogManager(ics,lst);
		}
	}
	
	private void _createTbl(ICS ics) throws Exception{

		// Creation is skipped when SystemInfo already lists the table, so a repeated install
		// leaves the existing table and its rows untouched.
		boolean tableExists = isTableExist(ics);
		if ( !tableExists )
		{
			
			/* Create the table 
			 *  ftcmd CREATETABLE tablename ? systable ? uploaddir ? colname<n>  ? colvalue<n>
			 */
			String varcharValue = XcelProperties.getRequiredProperty(ics, "cc.varchar"); 
			String charValue = XcelProperties.getRequiredProperty(ics, "cc.char");
			
			
			FTValList lst = new FTValList();
			lst.setValString("ftcmd", "createtable");
			lst.setValString("tablename", _storageTable);
			lst.setValString("systable", "obj");
			lst.setValString("uploadDir", "/");
			lst.setValString("aclList", _registryAcl);
			lst.setValString("colname0", _LISTENER_FLD);
			// The listener column holds the fully qualified class name, up to 255 characters; the
			// blocking column holds the Y or N written by registerListener.
			lst.setValString("colvalue0", varcharValue + "(255) NOT NULL");
			lst.setValString("colname1", _BLOCKING_FLD);
			lst.setValString("colvalue1", charValue + " NOT NULL");
			_callCatalogManager(ics, lst);
		}
	}
	
	/**
	 * The call counts as failed either when it returns false or when it returns true but leaves a
	 * negative errno. Clearing errno first keeps a value left by an earlier call from tripping the
	 * second check.
	 */
	private void _callCatalogManager(ICS ics, FTValList lst) throws EventException {
		ics.ClearErrno();
		if (ics.CatalogManager(lst) == false)  
		{
			int result = ics.GetErrno();	
			throw new EventException("Error: errno=" + result + " on call to catalog manager for table '" + _storageTable + "'");
		}
		else
		{
			int result = ics.GetErrno();
			if(result < 0) {
				throw new EventException("Error: errno=" + result + " on call to catalog manager for table '" + _storageTable + "'");
			}
		}		
	}
	
	/**
	 * To add a row to a table.
	 */
	public void registerListener(T listener, boolean blockMode)	throws EventException {
		ICS ics = null;
		try {		
			// Works on a fresh ICS rather than a caller's, and the lock, the existence check and
			// the row write all share this one context.
			ics = Factory.newCS();
		} catch (final Exception e) {
			throw new EventException(e);
		}
		_enterWriteLock(ics);
		try{
			// Rows are keyed by class name, so two instances of one class map to a single row, and
			// the blocking flag of the first registration is kept.
			final String listenerName = listener.getClass().getName();
			if (!_listenerExists(ics, listenerName)) {				
				FTValList lst = new FTValList();
				lst.setValString("ftcmd", 	"addrow");
				lst.setValString("tablename", _storageTable);
				lst.setValString(_LISTENER_FLD, 	listenerName);
				lst.setValString(_BLOCKING_FLD, 	 blockMode?"Y":"N");
				_callCatalogManager(ics,lst);
			}
		}
		finally {
			_leaveWriteLock(ics);
		}		
	}
	
	/**
	 * Binds the class name to the single placeholder of _existsSQL; any row found means the
	 * listener is already stored.
	 */
	private boolean _listenerExists(ICS ics, String listenerName){
		boolean ret = false;
		
		PreparedStmt stmt = new PreparedStmt(_existsSQL, Collections.singletonList(_storageTable));
		
		// Ties parameter 0 to the listener column of the storage table.
		stmt.setElement(0, _storageTable,_LISTENER_FLD);
		
		StatementParam param = stmt.newParam();
		param.setString(0, listenerName);
		IList result = ics.SQL(stmt, param, true);
		if(null != result){
			if(result.hasData()){
				ret = true;
			}
		}
		return ret;				
	}

	
	/**
	 * Unregister a given listener
	 */
	public void unregisterListener(T listener) throws EventException {
		ICS ics = null;
		try {
			ics = Factory.newCS();
		} catch (final Exception e) {
			throw new EventException(e);
		}
		_enterWriteLock(ics);
		try{
			// Deleting is skipped when no row has this class name, so unregistering an unknown
			// listener does nothing.
			if(_listenerExists(ics, listener.getClass().getName())){
				final String listenerName = listener.getClass().getName();
				FTValList lst = new FTValList();
				lst.setValString("ftcmd", 	"deleterow");
				lst.setValString("tablename", _storageTable);
				// deleterow removes the row whose listener column equals the class name.
				lst.setValString("tablekey", _LISTENER_FLD);
				lst.setValString("tablekeyvalue", listenerName);
				_callCatalogManager(ics,lst);
			}
		}
		catch(EventException ex) {
			throw ex;
		}
		catch(Exception e) {
			throw new EventException(e);
		}
		finally {
			_leaveWriteLock(ics);
		}		
	}

	/**
	 * Returns an empty list when no rows match. Classes that fail to load, construct or pass the
	 * checks are logged and left out, so one bad row does not fail the whole call.
	 */
	public List<T> getListeners(final boolean blockMode) throws EventException {
		ICS ics = null;
		try
		{
			ics = Factory.newCS();
		}
		catch (Exception e)
		{
			throw new EventException(e);
		}
		// A read lock here, unlike the write lock used by register and unregister, so lookups do
		// not block each other but do wait for writes.
		_enterReadLock(ics);
		List<T> ret = null;
		try {			
			PreparedStmt stmt = new PreparedStmt(_lookupSQL, Collections.singletonList(_storageTable));
			
			stmt.setElement(0, _storageTable,_BLOCKING_FLD);
			
			StatementParam data = stmt.newParam();
			// blockMode true selects rows stored as Y, false selects rows stored as N.
			data.setString(0, blockMode?"Y":"N");
			
			IList result = ics.SQL(stmt, data, true);
				
			ret = _toT(result);			
		} catch (Exception e) {
			throw new EventException(e);
		} 
		finally {
			_leaveReadLock(ics);
		}
		return ret;
	}
	
	/**
	 * Collects every name first, then loads each one; IList rows are numbered from 1, hence x runs
	 * from 1 to numRows inclusive. A query that finds no rows gives a null list: no listeners.
	 */
	private List<T> _toT(IList result) throws NoSuchFieldException {
		List<T> ret = new ArrayList<T>();
		List<String> classNames = new ArrayList<String>();
		
		for(int x = 1;result != null && x <= result.numRows();x++){
			result.moveTo(x);
            String listener = result.getValue(_LISTENER_FLD);
            classNames.add(listener);
		}
		
		for(String clsName : classNames) {
			try {
				// Loads without running static initialisers, so a class rejected by the type and
				// prefix checks never executes any of its code.
				Class<?> c = _loadClassWithoutInitializing(clsName);
				if(isAllowedListenerClass(c)) {
					// Instantiated only after both checks pass, through its no-argument
					// constructor.
					ret.add((T) c.getDeclaredConstructor().newInstance());
				}
				else {
					_logger.error("Rejected Event listener class " + clsName + " for registry " 
							+ _storageTable);
				}
			}
			catch(Exception e) {
				_logger.error("Error in looking up Event of type " + clsName + ". Please verify that the event class is accessible in the classpath.", e);
			}
		}
		return ret;
	}
	
	private Class<?> _loadClassWithoutInitializing(String clsName) throws ClassNotFoundException {	
		// Prefers the thread's context loader and falls back to this class's own loader when none
		// is set.
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if(loader == null) {
			loader = NameBasedPersistentListenerRegistry.class.getClassLoader();
		}
		
		return Class.forName(clsName, false, loader);
	}
	
	/**
	 * Plain startsWith matching, so the prefix org.example also admits org.exampleother.Foo; add
	 * the trailing dot to limit a prefix to one package.
	 */
	boolean isAllowedListenerClassName(String clsName) {
		if(_allowedClassPrefixes.isEmpty()) {
			return true;
		}
		
		for(String prefix : _allowedClassPrefixes) {
			if(clsName.startsWith(prefix)) {
				return true;
			}
		}
		
		return false;
	}
	
	boolean isAllowedListenerClass(Class<?> cls) {
		// Both rules must hold: the class is a subtype of _listenerType and its name matches an
		// allowed prefix.
		return _listenerType.isAssignableFrom(cls) && isAllowedListenerClassName(cls.getName());
	}
	
	private void _enterWriteLock(ICS ics) throws EventException {
		try {
			// The lock manager is obtained from the given ICS on each call, and the lock name is
			// the storage table, so registries on the same table share one lock.
			final ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterWriteLock(_storageTable);
		} catch (final AssetException e) {
			throw new EventException(e);
		}
	}

	private void _leaveWriteLock(ICS ics) throws EventException {
		try {
			final ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveWriteLock(_storageTable);
		} catch (final AssetException e) {
			throw new EventException(e);
		}
	}

	private void _leaveReadLock(ICS ics) throws EventException {
		try {
			final ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.leaveReadLock(_storageTable);
		} catch (final AssetException e) {
			throw new EventException(e);
		}
	}

	private void _enterReadLock(ICS ics) throws EventException {
		try {
			final ILockManager lockMgr = LockManagerFactory.make(ics);
			lockMgr.enterReadLock(_storageTable);
		} catch (final AssetException e) {
			throw new EventException(e);
		}
	}
}
