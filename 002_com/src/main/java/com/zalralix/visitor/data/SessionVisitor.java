/*
 * Keeps each visitor's scalar attributes in ICS session variables and its history attribute values
 * in a shared in-memory map, then writes the history values in the background. Reads of history
 * combine stored results, fetched through the superclass and cached per visitor, with values still
 * held in memory. A daemon task, SaveHeartbeat, moves each visitor's in-memory lists into
 * object-stream files in random subfolders of the history path, deletes merged visitor rows and
 * drops idle visitors. A second task, WriteDBHeartbeat, starts one second later and reads those
 * files back. It inserts the values either in JDBC batches through a small connection pool or one
 * by one through ICS. An alias lookup can switch a visitor to an older id and queue the current id
 * for deletion.
 */
package com.zalralix.visitor.data;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftCrypto;
import COM.AldeNo.Util.ftFileLock;
import COM.AldeNo.Util.ftTimedHashtable;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IConnection;
import com.zalralix.visitor.interfaces.IHistoryAttributeCriteria;
import com.zalralix.visitor.interfaces.IHistoryAttributeDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.INameValueIterator;
import com.zalralix.visitor.interfaces.INamedObjectIterator;
import com.zalralix.visitor.interfaces.IObjectIterator;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IVisitor;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;

import java.io.EOFException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.math.BigDecimal;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SessionVisitor extends Visitor implements IVisitor {
	private static final String scalarValQuery = "select id, name, description from ScalarVals where status <> 'VO'";

	/**
	 * Static, so it is shared by every visitor: it holds attribute names only, and isScalarDefined
	 * answers true for a name that any visitor has set.
	 */
	private static List<String> attributesList = new ArrayList<String>();
	/**
	 * Set by the first instance whose connection supplies an ICS; after that, _init reads no
	 * configuration for any later instance.
	 */
	private static boolean initialized = false;
	/**
	 * Session variable names are this prefix, then the visitor name, a colon and the attribute
	 * name; the type code is stored under the same name with typePostfix added.
	 */
	private static String SessionVisitorPrefix = "SessionVisitor:";
	private static String typePostfix = "_scalartype";
	/**
	 * Maps a visitor name to attribute def names, and each of those to the values inserted since
	 * the last save; SaveHeartbeat swaps each list for an empty one as it writes it out.
	 */
	private static Map<String, Map<String, List<IHistoryAttributeValue>>> historyValues = new ConcurrentHashMap<String, Map<String, List<IHistoryAttributeValue>>>();
	/**
	 * Keys ending in this postfix are skipped by the save loop and are never spooled.
	 */
	private static final String PERSISTENTNAMEPOSTFIX = "_persistentPostfix";
	/**
	 * Daemon threads keep the scheduler from holding the JVM open, and the name suffix marks them
	 * in thread dumps.
	 */
	private static ScheduledExecutorService _historySaveService = Executors
			.newScheduledThreadPool(2, new ThreadFactory() {
				private final ThreadFactory tf = Executors
						.defaultThreadFactory();

				public Thread newThread(Runnable r) {
					Thread ret = tf.newThread(r);
					ret.setDaemon(true);
					ret.setName(ret.getName() + "-Engage-SessionVisitor");
					return ret;
				}
			});

	private static ScheduledExecutorService _writeToDBService = Executors
			.newScheduledThreadPool(2, new ThreadFactory() {
				private final ThreadFactory tf = Executors
						.defaultThreadFactory();

				public Thread newThread(Runnable r) {
					Thread ret = tf.newThread(r);
					ret.setDaemon(true);
					ret.setName(ret.getName() + "-Engage-visitorDBService");
					return ret;
				}
			});

	private static Log logger = LogFactory
			.getLog("oracle.wcsites.visitor.object");
	/**
	 * Name of the system property that gives the save interval in seconds.
	 */
	private static final String VisitorHistorySaveInterval = "visitor.SyncInterval";
	/**
	 * The ids are appended comma-separated and unquoted, and the statement is closed with ")"
	 * before it runs.
	 */
	private static final String visitorDeleteSQL = "DELETE from VMVISITOR WHERE id IN(";
	/**
	 * Static initializers run in textual order, so the two caches below are built with this
	 * initial 30000 ms (300000 ms for the history cache) before the static block replaces
	 * syncTime.
	 */
	private static long syncTime = 1000 * 30;
	private static ftTimedHashtable aliasCache = ftTimedHashtable.getInstance(
			"VMSessionVisitorAliasCache", -1, syncTime, true, false);
	/**
	 * Ordered by id, so the first row is the oldest visitor recorded for the alias.
	 */
	private static final String aliasSQL = "SELECT visitor FROM VMVISITORALIAS WHERE visitoridentifier=? AND visitoralias=? ORDER BY id";

	/**
	 * Ids given up when a visitor adopts an older id through an alias; SaveHeartbeat deletes their
	 * VMVISITOR rows.
	 */
	private static Set<String> visitorIdsToMerge = new CopyOnWriteArraySet<String>();
	/**
	 * Per visitor, a map of computed query results keyed by _getCacheKey. A visitor's entry is
	 * dropped whenever its spooled values are written and when the visitor goes idle.
	 */
	private static ftTimedHashtable visitorHistoryCache = ftTimedHashtable
			.getInstance("VMHistoryCache", 2000, syncTime * 10, true, false);
	/**
	 * These postfixes keep newest, oldest, count and sum results apart inside one visitor's cache
	 * map.
	 */
	private static String NewestPostfix = "_newest";
	private static String OldestPostfix = "_oldest";
	private static String CountPostfix = "_count";
	private static String SumPostfix = "_sum";
	/**
	 * Set by _init from the "vis.path" setting; while it is not a good string, both heartbeats do
	 * nothing.
	 */
	private static String historyPath = null;
	/**
	 * Picks one of the subfolders "0" to "99" for each new spool file.
	 */
	private static Random dirRandom = new Random();
	/**
	 * Holds at most five JDBC connections, which WriteDBHeartbeat.getConnection reuses.
	 */
	private static Set<Connection> connectionPool = new HashSet<Connection>();
	static {
		// Interval in seconds for flushing history to disk and to the database
		long saveInterval = 30;
		// A missing or non-numeric property falls back to 30; for example "10" gives a 10 s period
		// and a syncTime of 10000 ms.
		try {
			saveInterval = Long.parseLong(System
					.getProperty(VisitorHistorySaveInterval));
		} catch (Exception e) {
			saveInterval = 30;
		}
		syncTime = saveInterval * 1000;
		// The database writer starts one second after the saver with the same period, so it tends
		// to find the files from the previous save already closed and unlocked.
		_historySaveService.scheduleAtFixedRate(new SaveHeartbeat(),
				saveInterval, saveInterval, TimeUnit.SECONDS);
		_writeToDBService.scheduleAtFixedRate(new WriteDBHeartbeat(),
				saveInterval + 1, saveInterval, TimeUnit.SECONDS);
	}
	/**
	 * Visitor name mapped to the time in ms of its last insert or read; the saver removes visitors
	 * untouched for longer than maxIdleTime (120 s).
	 */
	private static Map<String, Long> lastTouchedTimestamps = new ConcurrentHashMap<String, Long>();
	private static long maxIdleTime = 1000 * 120;
	private static String dsnName;
	/**
	 * Filled only when driver, url and user are all configured, otherwise all are reset to null;
	 * that choice makes WriteDBHeartbeat use _icsSave.
	 */
	private static String driver = null;
	private static String url = null;
	private static String user = null;
	private static char[] cred = null;
	/**
	 * Defaults to true; any other value makes the saver run without a TransactionBlock.
	 */
	private static final boolean runTransCode = "true".equals(System
			.getProperty("runTransCode", "true")) ? true : false;

	/**
	 * Periodically writes the in-memory history values of all visitors to
	 * spool files below the history path.
	 */
	private static class SaveHeartbeat implements Runnable {
		public SaveHeartbeat() {
		}

		public void run() {
			// A live key view of the shared map, so visitors added while the loop runs may or may
			// not be visited in this pass.
			Set<String> visitors = historyValues.keySet();
			if (logger.isDebugEnabled())
				logger.debug("Saving thread running");
			// Attribute name mapped to a two-element list of spool filename and
			// ObjectOutputStream. One file per attribute is shared by all visitors in a run and is
			// closed and unlocked in the finally block.
			final Map<String, List> streamMap = new ConcurrentHashMap<String, List>();
			try {
				if (!Utilities.goodString(historyPath))
					return;
				final ICS ics = Factory.newCS();
				final IConnection c = new SessionVisitorDataConnectionImpl();
				c.setICS(ics);
				// The set is replaced before the delete runs, so ids queued during the delete wait
				// for the next run rather than being lost.
				if (!visitorIdsToMerge.isEmpty()) {
					Set<String> temp = visitorIdsToMerge;
					visitorIdsToMerge = new CopyOnWriteArraySet<String>();
					_deleteVisitors(ics, temp);
				}
				for (final String name : visitors) {
					Map<String, List<IHistoryAttributeValue>> hValues = historyValues
							.get(name);
					if (null == hValues || hValues.isEmpty()) {
						continue;
					}
					if (logger.isDebugEnabled())
						logger.debug("Saving for visitor " + name);
					// Each visitor is saved as its own transaction unit, added to the thread's
					// current block when one exists.
					if (runTransCode) {
						TransactionBlock block = TransactionBlockFct
								.getCurrentBlock();
						if (null == block)
							block = TransactionBlockFct.newTransactionBlock();
						block.add(new TransactionUnit() {
							public void execute()
									throws TransactionAbortException {
								_run(ics, c, name, streamMap);
							}
						});
						block.execute();
					} else {
						_run(ics, c, name, streamMap);
					}

				}
			} catch (Exception e) {
				logger.error(e);
			} finally {
				_closeStreams(streamMap);
			}
		}

		/**
		 * Each entry is the [filename, stream] pair built by _getOutputStream. The lock is
		 * released only after the stream is closed, so the database writer never reads a
		 * half-written file.
		 */
		private void _closeStreams(Map<String, List> streamMap) {
			Set<String> keys = streamMap.keySet();
			for (String key : keys) {
				String filename = (String) streamMap.get(key).get(0);
				ObjectOutputStream oos = (ObjectOutputStream) streamMap.get(key)
						.get(1);
				try {
					oos.flush();
					oos.close();
					ftFileLock.lockFileName(filename, false);
				} catch (IOException e) {
				}
			}

		}

		// Deletes the merged visitors in statements of at most 500 ids each
		private void _deleteVisitors(ICS ics, Set<String> temp) {
			StringBuilder sb = new StringBuilder(visitorDeleteSQL);
			int i = 0;
			for (String s : temp) {
				// The first id gets no comma, and ids 1 to 499 get one. At id 500 the statement is
				// closed, run and restarted, so 1201 ids give statements of 500, 500 and 201.
				if (i % 500 != 0) {
					sb.append(",");
				} else if (i / 500 != 0) {
					sb.append(")");
					ics.SQL("VMVISITOR", sb.toString(), "dummy", -1, false,
							true, new StringBuffer());
					sb = new StringBuilder(visitorDeleteSQL);
				}
				sb.append(s);
				i++;
			}
			sb.append(")");
			ics.SQL("VMVISITOR", sb.toString(), "dummy", -1, false, true,
					new StringBuffer());

		}

		private void _run(ICS ics, IConnection c, String name,
				Map<String, List> oosMap) {
			// Read before saving so that the idle check below uses the touch time as it was when
			// this pass began.
			Long lastTouchTime = getLastTouchTime(name);

			Map<String, List<IHistoryAttributeValue>> hValues = historyValues
					.get(name);
			if (null != hValues && !hValues.isEmpty()) {
				Set<String> keys = hValues.keySet();
				for (String key : keys) {
					// Keys carrying the persistent postfix stay in memory and are not spooled.
					if (key.endsWith(PERSISTENTNAMEPOSTFIX))
						continue;
					List<IHistoryAttributeValue> values = hValues.get(key);
					// The list is swapped out before writing, so values inserted meanwhile land in
					// the new list for the next run instead of being written twice or dropped.
					hValues.put(key, new ArrayList<IHistoryAttributeValue>());
					if (null != values && values.size() > 0) {
						if (logger.isDebugEnabled())
							logger.debug("Saving History Attribute value for "
									+ key + ". Visitor is " + name);
						ObjectOutputStream oos = _getOutputStream(ics, oosMap,
								key);
						saveToPersistentStorage(ics, name, values, c, oos);

					}
				}
			}
			// Runs after the save, so an idle visitor's pending values reach the spool file before
			// it leaves memory. A visitor with no touch time counts as 0 and is removed on the
			// first pass.
			if (System.currentTimeMillis() - lastTouchTime > maxIdleTime) {
				if (logger.isDebugEnabled())
					logger.debug("Visitor " + name
							+ " idled too long, removing");
				historyValues.remove(name);
				visitorHistoryCache.remove(name);
				return;
			}

		}

		/**
		 * Reuses the stream already opened for this attribute in this run; otherwise it creates a
		 * new file named by ics.genID in a random subfolder and locks it.
		 */
		private ObjectOutputStream _getOutputStream(ICS ics,
				Map<String, List> oosMap, String key) {
			List ret = oosMap.get(key);
			try {
				if (ret == null) {
					String fileName = ics.genID(true);
					String folder = Utilities.fileName(historyPath, Integer
							.toString(dirRandom.nextInt(100)));
					Path f = nioPath.get(folder);
					if (!Files.exists(f)) {
						Files.createDirectories(f);
					}
					String s = Utilities.fileName(folder, fileName);
					f = nioPath.get(s);
					if (!Files.exists(f))
						Files.createFile(f);
					// When the lock is not taken (any result other than 1), it retries with a
					// fresh id and folder.
					if (1 != ftFileLock.lockFileName(s, true)) {
						return _getOutputStream(ics, oosMap, key);
					}
					ret = new ArrayList();
					ret.add(s);
					// Each file holds a single Java serialization stream, which the database
					// writer reads object by object until EOF.
					ret.add(new ObjectOutputStream(Files.newOutputStream(f)));
					oosMap.put(key, ret);
				}
			} catch (FileNotFoundException e) {
				ret = null;
			} catch (IOException e) {
				ret = null;
			}

			return ((ObjectOutputStream) (ret.get(1)));
		}

		private void saveToPersistentStorage(ICS ics, String name,
				List<IHistoryAttributeValue> values, IConnection c,
				ObjectOutputStream oos) {
			if (logger.isDebugEnabled())
				logger.debug("Saving " + values.size()
						+ " history values for visitor " + name);
			// A value that fails to serialize is skipped and the rest are still written.
			for (IHistoryAttributeValue value : values) {
				try {
					oos.writeObject(value);
				} catch (IOException e) {
				}
			}
		}

	}

	/**
	 * Replaces the visitor's cached results with an empty map.
	 */
	private static void _clearHistoryCache(String name) {
		visitorHistoryCache.remove(name);
		visitorHistoryCache.put(name, new ConcurrentHashMap());
	}

	/**
	 * Each call builds a new instance; its state lives in the static maps and ICS session
	 * variables, not in the object.
	 */
	public static IVisitor getVisitor(ICS ics, String name, IConnection connection) {
		IVisitor ret = new SessionVisitor(name);
		ret.setTimestamp();
		ret.setICS(ics);
		ret.setConnection(connection);
		return ret;
	}

	/**
	 * Returns 0 for a visitor that has never been touched or that was already removed.
	 */
	public static Long getLastTouchTime(String name) {
		Long ret = (Long) lastTouchedTimestamps.get(name);
		return (null != ret) ? ret.longValue() : 0l;
	}

	/**
	 * Keyed by the current name, so after an alias switch the touch time is kept under the adopted
	 * id.
	 */
	public void setLastTouchTime(Long lastTouchTime) {
		lastTouchedTimestamps.put(getName(), lastTouchTime);
	}

	public void setICS(ICS ics) {
		super.setICS(ics);
	}

	protected SessionVisitor() {
		_init();
	}

	public SessionVisitor(IVisitor visitor) {
		super(visitor.getName(), visitor.getDescription(), visitor
				.getConnection());
		_init();
	}

	public SessionVisitor(IConnection connection) {
		super(connection);
		_init();
	}

	public SessionVisitor(String name) {
		super(name);
		_init();
	}

	public SessionVisitor(String name, IConnection connection) {
		super(name, connection);
		_init();
	}

	public SessionVisitor(String name, String description, IConnection connection) {
		super(name, description, connection);
		_init();
	}

	public static Properties getResourceAsProperties(final String name) {
		Properties result = null;
		InputStream is = (InputStream) AccessController
				.doPrivileged(new PrivilegedAction() {
					public Object run() {
						ClassLoader threadCL = Thread.currentThread()
								.getContextClassLoader();
						return threadCL.getResourceAsStream(name);
					}
				});
		if (is != null) {
			try {
				result = new Properties();
				result.load(is);
			} catch (IOException e) {
				logger.error("Failure loading properties file '" + name
						+ "' from InputStream: " + e.toString());
				result = null;
			}
			try {
				is.close();
			} catch (IOException e) {
				try {
					is.close();
				} catch (IOException e2) {
					logger.error("Failure closing InputStream on property file '"
							+ name + "': " + e.toString());
				}
			}
		}
		return result;
	}

	/**
	 * Pending property changes are cleared on every construction. The one-time configuration runs
	 * only when the connection provides an ICS, so instances built without one leave it for a
	 * later instance.
	 */
	private void _init() {
		setTimestamp();
		Hashtable ht = getPropertyChanges();
		if (null != ht)
			ht.clear();
		ICS ics = null;
		if (null != getConnection())
			ics = getConnection().getICS();
		if (null == ics)
			return;
		if (initialized)
			return;
		initialized = true;
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		String visPath = kvStore.getValue("vis.path").toString();
		historyPath = Utilities.fileName(visPath, "historyVals");
		dsnName = kvStore.getValue("cs.dsn").toString();
		if (null == dsnName)
			return;
		driver = kvStore.getValue("sessionvisitor.attributes.driver")
				.toString();
		url = kvStore.getValue("sessionvisitor.attributes.url").toString();
		user = kvStore.getValue("sessionvisitor.attributes.user").toString();
		// The password is read only when driver, url and user are all good strings; otherwise all
		// three are cleared, which later selects the ICS write path.
		if (Utilities.goodString(driver) && Utilities.goodString(url)
				&& Utilities.goodString(user))
			cred = kvStore.getValue("sessionvisitor.attributes.password")
					.toString().toCharArray();
		else {
			driver = null;
			url = null;
			user = null;
		}
	}

	/**
	 * Reads the "password" property and decrypts it with ftCrypto; returns null when the decrypted
	 * value is null.
	 */
	char[] getCredentialArray(Properties props) {
		char[] pcred = null;
		String password = props.getProperty("password");
		password = decryptPassword(password);
		if (password != null)
			pcred = password.toCharArray();
		return pcred;
	}

	String decryptPassword(String password) {
		return ftCrypto.decrypt(password);
	}

	public boolean isScalarDefined(IScalarAttributeDef attribute) {
		return attributesList.contains(attribute.getName());
	}

	/**
	 * Reads the session variable first. When no value and no type marker exist, it loads from the
	 * superclass and stores the result in the session through setScalarValue. When only the type
	 * marker exists, it returns null without querying. A value that fails to parse also gives
	 * null.
	 */
	public IAttributeValue getScalarValue(IScalarAttributeDef attribute) {
		String value = null;
		String name = _getICSVarname(attribute.getName());
		if (null != name) {
			value = getICS().GetSSVar(name);
		}
		if (value != null) {
			if (logger.isDebugEnabled()) {
				logger.debug("Getting scalar value for Scalar " + name
						+ ", value is " + value);
			}
			return _getAttributeValue(value, attribute.getType());
		} else {
			if (null == getICS().GetSSVar(name + typePostfix)) {
				IAttributeValue ret = super.getScalarValue(attribute);
				setScalarValue(attribute, ret);
				return ret;
			}
		}
		return null;
	}

	/**
	 * The type code selects the setter; for example type 3 with "42" calls setInt(42), while "4.2"
	 * makes parsing throw and returns null. An unknown code returns an empty NewAttributeValue,
	 * and code 9 takes the string's bytes in the platform default charset.
	 */
	private IAttributeValue _getAttributeValue(String value, int type) {
		IAttributeValue ret = new NewAttributeValue();
		try {
			switch (type) {
			case 0:
				ret.setBoolean(Boolean.parseBoolean(value));
				break;
			case 2:
				ret.setShort(Short.parseShort(value));
				break;
			case 3:
				ret.setInt(Integer.parseInt(value));
				break;
			case 4:
				ret.setLong(Long.parseLong(value));
				break;
			case 5:
				ret.setDouble(Double.parseDouble(value));
				break;
			case 1:
				ret.setString(value);
				break;
			case 6:
				ret.setDate(Long.parseLong(value));
				break;
			case 7:
				ret.setTime(Long.parseLong(value));
				break;
			case 8:
				ret.setTimestamp(Long.parseLong(value));
				break;
			case 9:
				ret.setBlob(value.getBytes().length, value.getBytes());
				break;
			case 10:
				ret.setMoney(new BigDecimal(value));
				break;
			}
		} catch (Exception e) {
			ret = null;
		}
		return ret;
	}

	public void setScalarValue(IScalarAttributeDef attribute,
			IAttributeValue value) {

		boolean isRequired = attribute.isRequired();
		IAttributeValue defaultValue = attribute.getDefaultValue();
		String name = _getICSVarname(attribute.getName());
		// A null value is accepted when the attribute is optional or has a default value.
		if (isRequired && null == value && null == defaultValue) {
			throw new IllegalArgumentException("Value is required for scalar "
					+ "attribute " + attribute.getName()
					+ " which does not define a default value");
		}

		// For code 9 the value must hold a byte[], which is stored as a String decoded with the
		// platform default charset.
		if (attribute.getType() == 9) {
			byte[] bytes = (byte[]) value.getValue();

			String byte_string = new String(bytes);
			getICS().SetSSVar(name, byte_string);
			attributesList.add(attribute.getName());
		} else {
			// A null value or null inner value leaves any earlier session value in place, but the
			// type marker below is still written. Later reads then return that earlier value, or
			// null, rather than the superclass value.
			if (null != value && null != value.getValue()) {
				getICS().SetSSVar(name, value.getValue().toString());
				// Each call adds another entry to the shared list, and removeScalarValue removes
				// only one occurrence.
				attributesList.add(attribute.getName());
			}
		}

		if (logger.isDebugEnabled()) {
			logger.debug("Setting scalar value for Scalar " + name
					+ ", value is " + value);
		}
		getICS().SetSSVar(name + typePostfix, attribute.getType());
	}

	/**
	 * Only the value variable is removed; the type marker stays, so a later getScalarValue returns
	 * null instead of reloading from the superclass.
	 */
	public void removeScalarValue(IScalarAttributeDef attribute) {
		String name = _getICSVarname(attribute.getName());
		getICS().RemoveSSVar(name);
		attributesList.remove(attribute.getName());
	}

	private String _getICSVarname(String name) {
		return SessionVisitorPrefix + getName() + ":" + name;
	}

	public INameValueIterator getScalarValues() {
		INameValueIterator ret = new NameValueIterator();
		Enumeration allSSVars = getICS().GetSSVars();
		while (allSSVars.hasMoreElements()) {
			String next = (String) allSSVars.nextElement();
			if (next.startsWith(SessionVisitorPrefix)) {
				String value = getICS().GetSSVar(next);
				String type = getICS().GetSSVar(next + typePostfix);
				// The "_scalartype" variables match the prefix too, but they have no
				// "_scalartype_scalartype" companion, so they are skipped here.
				if (value != null && type != null) {
					IAttributeValue scalarValue = _getAttributeValue(value,
							Integer.parseInt(type));
					ret.set(_icsVarToScalarName(next), scalarValue);
				}
			}
		}
		return ret;
	}

	/**
	 * Strips the prefix, this visitor's name and the colon; for example "SessionVisitor:123:age"
	 * with name "123" gives "age".
	 */
	private String _icsVarToScalarName(String next) {
		return next.substring(SessionVisitorPrefix.length()
				+ getName().length() + 1);
	}

	public boolean insertHistoryAttribute(IHistoryAttributeValue value) {
		Map<String, List<IHistoryAttributeValue>> allValues = historyValues
				.get(getName());
		// A timestamp of zero or less is replaced by the current time.
		if (value.getTimestamp() <= 0)
			value.setTimestamp(System.currentTimeMillis());
		if (null == allValues) {
			allValues = new ConcurrentHashMap<String, List<IHistoryAttributeValue>>();
			historyValues.put(getName(), allValues);
		}
		String name = value.getHistoryAttributeDef().getName();
		List<IHistoryAttributeValue> values = allValues.get(name);
		if (null == values) {
			values = new ArrayList<IHistoryAttributeValue>();
			allValues.put(name, values);
		}
		// ICS and connection are detached from the value and its def because values stay in a
		// shared static map and are serialized to spool files later.
		value.getHistoryAttributeDef().setICS(null);
		value.getHistoryAttributeDef().setConnection(null);
		value.setICS(null);
		value.setConnection(null);
		value.setVisitor(this);
		// Appended at the end, so a list stays in time order only while timestamps arrive in
		// increasing order; the range lookups depend on that order.
		values.add(value);
		if (logger.isDebugEnabled()) {
			logger.debug("Inserting History Attribute value for " + name
					+ ", value is " + value + ". Visitor is " + getName());
		}
		setLastTouchTime(System.currentTimeMillis());
		setPersistent(true);
		return true;
	}

	/**
	 * Uses front=false, so a value goes after any values with the same timestamp.
	 */
	private void _addSorted(List<IHistoryAttributeValue> values,
			IHistoryAttributeValue value) {
		int location = getInsertPosition(values, value, false);
		int size = values.size();
		if ((size == 0) || (location >= size))
			values.add(value);
		else
			values.add(location, value);
	}

	/**
	 * Returns the index at which a value with the given timestamp belongs in
	 * the time-ordered list; with front set, the first of equal timestamps.
	 */
	private int getInsertPosition(List<IHistoryAttributeValue> values,
			IHistoryAttributeValue value, boolean front) {
		// Example with timestamps [10,20,30] and value 20. The loop at i=2 finds 20 between 20 and
		// 30, giving 2; front then walks back over equal timestamps to 1. A value of 5 matches no
		// pair and stays 0, and a value of 35 is not older than the last element, so it gives 3.
		int ret = 0;
		int size = values.size();
		if (size == 0)
			return 0;
		long timestamp = value.getTimestamp();
		if (timestamp < values.get(size - 1).getTimestamp()) {
			if (size == 1) {
			} else {
				for (int i = size - 1; i > 0; i--) {
					long t1 = values.get(i).getTimestamp();
					long t2 = values.get(i - 1).getTimestamp();
					if ((timestamp >= t2) && (timestamp <= t1)) {
						ret = i;
						break;
					}
				}
			}
		} else {
			ret = size;
		}
		if (front) {
			for (int i = ret - 1; i >= 0; i--) {
				if (timestamp == values.get(i).getTimestamp())
					ret = i;
				else
					break;
			}
		}
		return ret;
	}

	/**
	 * Both bounds use front=true, so startTime is included and endTime excluded; for example
	 * [10,20,30] with start 20 and end 30 gives indices 1 to 2, which is [20]. The result is a
	 * copy.
	 */
	private List<IHistoryAttributeValue> getHistoryAttributeValues(
			List<IHistoryAttributeValue> values,
			IHistoryAttributeDef attribute, long startTime, long endTime) {
		List<IHistoryAttributeValue> ret = new ArrayList<IHistoryAttributeValue>();
		if (null != values) {
			HistoryAttributeValue temp = new HistoryAttributeValue(attribute);
			temp.setTimestamp(startTime);
			int start = getInsertPosition(values, temp, true);
			temp.setTimestamp(endTime);
			int end = getInsertPosition(values, temp, true);
			if (start >= 0 && end >= start)
				ret.addAll(values.subList(start, end));
		}

		return ret;
	}

	private List<IHistoryAttributeValue> getHistoryAttributeValues(
			IHistoryAttributeDef attribute, long startTime, long endTime) {
		List<IHistoryAttributeValue> allValues = _getCombinedValues(attribute);

		return getHistoryAttributeValues(allValues, attribute, startTime,
				endTime);
	}

	/**
	 * Stored values from the superclass come first and in-memory values follow, without
	 * re-sorting. A visitor with no map gets an empty one, and the call returns empty without
	 * querying the superclass.
	 */
	private List<IHistoryAttributeValue> _getCombinedValues(
			IHistoryAttributeDef attribute) {
		Map<String, List<IHistoryAttributeValue>> map = historyValues
				.get(getName());
		if (null == map) {
			map = new ConcurrentHashMap<String, List<IHistoryAttributeValue>>();
			historyValues.put(getName(), map);
			return new ArrayList<IHistoryAttributeValue>();
		}
		String name = attribute.getName();
		List<IHistoryAttributeValue> ret = new ArrayList<IHistoryAttributeValue>();
		List<IHistoryAttributeValue> values = _populateFromParent(attribute, 0,
				Long.MAX_VALUE);
		ret.addAll(values);
		values = map.get(name);
		if (null != values)
			ret.addAll(values);
		return ret;
	}

	private List<IHistoryAttributeValue> _populateFromParent(
			IHistoryAttributeDef attribute, long startTime, long endTime) {
		Map<String, List<IHistoryAttributeValue>> map = historyValues
				.get(getName());
		if (null == map) {
			map = new ConcurrentHashMap<String, List<IHistoryAttributeValue>>();
			historyValues.put(getName(), map);
		}
		List<IHistoryAttributeValue> values = new ArrayList();
		IObjectIterator iter = super.getHistoryAttributeValues(attribute, null,
				startTime, endTime);
		// Iterator rows are numbered from 1; a null iterator yields an empty list.
		for (int i = 1; null != iter && i <= iter.numRows(); i++) {
			iter.moveTo(i);
			values.add((IHistoryAttributeValue) iter.getObject());
		}

		return values;
	}

	public IObjectIterator getHistoryAttributeValues(
			IHistoryAttributeDef attribute, IHistoryAttributeCriteria criteria,
			long startTime, long endTime) {
		List<IHistoryAttributeValue> cans = getHistoryAttributeValues(
				attribute, startTime, endTime);
		List<IHistoryAttributeValue> filtered = _filter(cans, criteria);
		IObjectIterator ret = new ObjectIterator();
		for (IHistoryAttributeValue v : filtered)
			ret.set(v);
		return ret;
	}

	/**
	 * A null criteria copies every candidate. Each candidate is attached to this ICS and
	 * connection only while its fields are read, then detached again, because it lives in the
	 * shared map.
	 */
	private List<IHistoryAttributeValue> _filter(
			List<IHistoryAttributeValue> cans, IHistoryAttributeCriteria criteria) {
		List<IHistoryAttributeValue> ret = new ArrayList<IHistoryAttributeValue>();
		if (null == criteria) {
			ret.addAll(cans);
			return ret;
		}
		for (IHistoryAttributeValue can : cans) {
			can.setICS(getICS());
			can.setConnection(getConnection());
			if (null != criteria) {
				boolean match = true;
				// Every criteria row must match. A row matches when the criterion value is the
				// very same object as the field value, or when it is null, so null acts as a
				// wildcard; otherwise equals decides.
				criteria.moveTo(1);
				int i = criteria.currentRow();
				while (criteria.moveToRow(3, i++)) {
					String name = criteria.getName();
					IAttributeValue value = criteria.getValue();
					IAttributeValue v = can.getFieldValue(name);
					if (value != v) {
						if (null != value && !value.equals(v)) {
							match = false;
							break;
						}
					}
				}
				if (match)
					ret.add(can);
			}
			can.setICS(null);
			can.setConnection(null);
		}

		return ret;
	}

	/**
	 * Values in memory are checked first. The last element of the filtered list is taken as the
	 * newest because lists are kept in insertion time order.
	 */
	public IHistoryAttributeValue getNewestHistoryAttribute(
			IHistoryAttributeDef attribute, IHistoryAttributeCriteria criteria,
			long startTime, long endTime) {
		List<IHistoryAttributeValue> cans = getInMemoryHistoryValues(attribute);
		cans = getHistoryAttributeValues(cans, attribute, startTime, endTime);
		List<IHistoryAttributeValue> filtered = _filter(cans, criteria);
		if (null != filtered && filtered.size() > 0) {
			setLastTouchTime(System.currentTimeMillis());
			return filtered.get(filtered.size() - 1);
		}
		String cString = null == criteria ? null : criteria.toString();
		String key = _getCacheKey(getName(), attribute.getName(), cString,
				startTime, endTime, NewestPostfix);
		IHistoryAttributeValue ret = (IHistoryAttributeValue) _getHistoryDataFromCache(
				getName(), attribute.getName(), key);
		// Only non-null results are cached, so a range with no stored value is queried again on
		// every call.
		if (null == ret) {
			ret = super.getNewestHistoryAttribute(attribute, criteria,
					startTime, endTime);
			_putHistoryDataToCache(getName(), attribute.getName(), key, ret);
		}
		setLastTouchTime(System.currentTimeMillis());
		return ret;
	}

	/**
	 * The order is the reverse of the newest lookup: stored values come first because they predate
	 * the in-memory ones. Memory is searched only when no stored value exists, and that result is
	 * cached under the same key.
	 */
	public IHistoryAttributeValue getOldestHistoryAttribute(
			IHistoryAttributeDef attribute, IHistoryAttributeCriteria criteria,
			long startTime, long endTime) {
		String cString = null == criteria ? null : criteria.toString();
		String key = _getCacheKey(getName(), attribute.getName(), cString,
				startTime, endTime, OldestPostfix);

		IHistoryAttributeValue ret = (IHistoryAttributeValue) _getHistoryDataFromCache(
				getName(), attribute.getName(), key);
		if (null == ret) {
			ret = super.getOldestHistoryAttribute(attribute, criteria,
					startTime, endTime);
			_putHistoryDataToCache(getName(), attribute.getName(), key, ret);
		}
		if (null == ret) {
			List<IHistoryAttributeValue> cans = getInMemoryHistoryValues(attribute);
			cans = getHistoryAttributeValues(cans, attribute, startTime,
					endTime);
			List<IHistoryAttributeValue> filtered = _filter(cans, criteria);
			ret = _getOldestHistoryAttribute(attribute, filtered, startTime,
					endTime);

			_putHistoryDataToCache(getName(), attribute.getName(), key, ret);
		}
		setLastTouchTime(System.currentTimeMillis());
		return ret;
	}

	private IHistoryAttributeValue _getOldestHistoryAttribute(
			IHistoryAttributeDef attribute,
			List<IHistoryAttributeValue> filtered, long startTime, long endTime) {
		IHistoryAttributeValue ret = null;
		// It returns null at once when the range misses the list: the newest value is before
		// startTime, or the oldest is after endTime.
		if (null == filtered || !(filtered.size() > 0))
			return ret;
		int size = filtered.size();
		if ((filtered.get(size - 1)).getTimestamp() < startTime)
			return ret;
		if (filtered.get(0).getTimestamp() > endTime)
			return ret;
		HistoryAttributeValue temp = new HistoryAttributeValue(attribute);
		temp.setTimestamp(startTime);
		// From the first index at or after startTime it walks backward while timestamps stay at or
		// above startTime. For example [10,20,30] with start 15 gives index 1, so the value at 20
		// is returned.
		int start = getInsertPosition(filtered, temp, true);
		if (start >= 0 && start < size)
			for (int i = start; i >= 0; i--) {
				if (startTime <= filtered.get(i).getTimestamp())
					ret = filtered.get(i);
				else
					break;
			}
		return ret;
	}

	/**
	 * Returns a copy, so later swaps and inserts by the saver do not change the caller's list; a
	 * visitor with no map gets an empty one.
	 */
	private List<IHistoryAttributeValue> getInMemoryHistoryValues(
			IHistoryAttributeDef attribute) {
		Map<String, List<IHistoryAttributeValue>> map = historyValues
				.get(getName());
		if (null == map) {
			map = new ConcurrentHashMap<String, List<IHistoryAttributeValue>>();
			historyValues.put(getName(), map);
			return new ArrayList<IHistoryAttributeValue>();
		}
		String name = attribute.getName();
		List<IHistoryAttributeValue> ret = new ArrayList<IHistoryAttributeValue>();
		List<IHistoryAttributeValue> values = map.get(name);
		if (null != values)
			ret.addAll(values);
		return ret;

	}

	/**
	 * It creates an empty map for a visitor that has none, so a lookup always leaves an entry in
	 * visitorHistoryCache.
	 */
	private Object _getHistoryDataFromCache(String visitor, String attribute,
			String key) {
		String visitorKey = visitor;
		Map<String, Object> map = (Map) visitorHistoryCache.get(visitorKey);
		if (null == map) {
			map = new ConcurrentHashMap<String, Object>();
			visitorHistoryCache.put(visitorKey, map);
		}
		return map.get(key);
	}

	/**
	 * Only the stored count is cached; matches in memory are counted fresh on each call and added.
	 * For example a cached 4 plus two values in range gives 6.
	 */
	public int getCountOfHistoryAttribute(IHistoryAttributeDef attribute,
			IHistoryAttributeCriteria criteria, long startTime, long endTime) {
		String cString = null == criteria ? null : criteria.toString();
		String key = _getCacheKey(getName(), attribute.getName(), cString,
				startTime, endTime, CountPostfix);

		Integer count = (Integer) _getHistoryDataFromCache(getName(),
				attribute.getName(), key);
		if (null == count) {
			count = super.getCountOfHistoryAttribute(attribute, criteria,
					startTime, endTime);
			_putHistoryDataToCache(getName(), attribute.getName(), key, count);
		}
		List<IHistoryAttributeValue> cans = getInMemoryHistoryValues(attribute);
		cans = getHistoryAttributeValues(cans, attribute, startTime, endTime);
		List<IHistoryAttributeValue> filtered = _filter(cans, criteria);
		return count.intValue() + filtered.size();
	}

	private void _putHistoryDataToCache(String visitor, String attribute,
			String key, Object value) {
		// Null keys and null values are ignored, which is why empty results are never cached.
		if (null == key || null == value)
			return;
		Map<String, Object> map = (Map) visitorHistoryCache.get(visitor);
		if (null == map) {
			map = new ConcurrentHashMap<String, Object>();
			visitorHistoryCache.put(visitor, map);
		}
		try {
			map.put(key, value);
		} catch (Exception e) {
			if (null == map) {
				map = new ConcurrentHashMap<String, Object>();
				visitorHistoryCache.put(visitor, map);
				map.put(key, value);
			}
		}
	}

	// Times are bucketed by the sync interval so nearby queries share a key
	private String _getCacheKey(String name, String attributeName,
			String criteria, long startTime, long endTime, String postfix) {
		StringBuilder sb = new StringBuilder();
		sb.append(name).append(":").append(attributeName).append(":");
		if (null != criteria)
			sb.append(criteria).append(":");
		// With syncTime 30000, visitor "7", attribute "9", no criteria, start 0 and end 65000, the
		// key is "7:9:0:2_count", so queries whose times fall in the same 30 s buckets share one
		// entry.
		sb.append(startTime / syncTime).append(":").append(endTime / syncTime)
				.append(postfix);
		return sb.toString();
	}

	/**
	 * Adds the cached or freshly queried stored sum to the sum over in-memory values. For example
	 * a stored 10.5 plus in-memory values 2 and 3 gives 15.5.
	 */
	public BigDecimal getSumForTimePeriodOfHistoryAttribute(
			IHistoryAttributeDef attribute, IHistoryAttributeFieldDef field,
			IHistoryAttributeCriteria criteria, long startTime, long endTime) {
		BigDecimal ret = new BigDecimal("0");
		String cString = null == criteria ? null : criteria.toString();
		String key = _getCacheKey(getName(), attribute.getName(), cString,
				startTime, endTime, SumPostfix);
		BigDecimal cachedSum = (BigDecimal) _getHistoryDataFromCache(
				getName(), attribute.getName(), key);
		if (null == cachedSum) {
			cachedSum = super.getSumForTimePeriodOfHistoryAttribute(attribute,
					field, criteria, startTime, endTime);
			_putHistoryDataToCache(getName(), attribute.getName(), key,
					cachedSum);
		}
		List<IHistoryAttributeValue> cans = getInMemoryHistoryValues(attribute);
		cans = getHistoryAttributeValues(cans, attribute, startTime, endTime);
		List<IHistoryAttributeValue> filtered = _filter(cans, criteria);
		for (IHistoryAttributeValue v : filtered) {
			BigDecimal r = new BigDecimal("0");
			try {
				v.setICS(getICS());
				v.setConnection(getConnection());
				// The field's value is parsed from its toString form. A value whose field is
				// missing or not numeric adds 0 and is logged only at debug level.
				Object augend = v.getFieldValue(field.getName()).getValue();
				r = new BigDecimal(augend.toString());
				IHistoryAttributeDef def = v.getHistoryAttributeDef();
				if (null != def) {
					def.setICS(null);
					def.setConnection(null);
				}
				v.setICS(null);
				v.setConnection(null);
			} catch (Exception e) {
				logger.debug(e);
			}
			ret = ret.add(r);
		}
		setLastTouchTime(System.currentTimeMillis());
		ret = ret.add(cachedSum);
		if (logger.isDebugEnabled())
			logger.debug("getSumForTimePeriodOfHistoryAttribute for "
					+ attribute.getName() + ", value returned is " + ret);
		return ret;
	}

	/**
	 * Periodically reads the spooled history files and writes their values to
	 * the database, either directly over JDBC or through ICS.
	 */
	private static class WriteDBHeartbeat implements Runnable {

		/**
		 * JDBC batching is used only when both driver and url were configured; otherwise each
		 * value is written through ICS.
		 */
		public void run() {
			if (Utilities.goodString(driver) && Utilities.goodString(url))
				_DBDirectBatchSave();
			else
				_icsSave();
		}

		/**
		 * It returns an open pooled connection, dropping closed ones, and opens a new pooled
		 * connection only when none is open and fewer than five are held. Any exception, including
		 * one from the scan, opens a fresh connection that is not added to the pool.
		 */
		public static Connection getConnection() throws Exception {
			Connection ret = null;
			try {
				for (Connection c : connectionPool) {
					if (!c.isClosed())
						ret = c;
					else
						connectionPool.remove(c);
				}
				if (null == ret && connectionPool.size() < 5) {
					Class.forName(driver);
					ret = DriverManager.getConnection(url, user, new String(cred));
					connectionPool.add(ret);
				}
			} catch (Exception e) {
				ret = DriverManager.getConnection(url, user, new String(cred));
			}
			return ret;
		}

		/**
		 * Walks every subfolder of the history path and handles each unlocked spool file in turn.
		 * For each file it reads every value until EOF and batches them into one prepared INSERT.
		 * It then executes, commits and deletes the file, and flushes the ICS catalog for the
		 * table.
		 */
		private void _DBDirectBatchSave() {
			ICS ics = null;
			try {
				ics = Factory.newCS();
			} catch (Exception e) {
				return;
			}
			final IVisitorDataConnection c = new SessionVisitorDataConnectionImpl();
			c.setICS(ics);
			if (!Utilities.goodString(historyPath))
				return;
			Path dir = nioPath.get(historyPath);
			if (Files.exists(dir) && !Files.isRegularFile(dir)) {
				Connection dbConnection = null;
				DirectoryStream<Path> subDirs = null;
				try {
					subDirs = Files.newDirectoryStream(dir);
				} catch (IOException e2) {
					return;
				}
				Iterator<Path> itSubDirs = subDirs.iterator();
				if (itSubDirs.hasNext()) {
					while (itSubDirs.hasNext()) {
						DirectoryStream<Path> files = null;
						try {
							files = Files.newDirectoryStream(itSubDirs.next());
						} catch (IOException e2) {
							continue;
						}
						Iterator<Path> itFiles = files.iterator();
						if (itFiles.hasNext()) {
							while (itFiles.hasNext()) {
								Path f = itFiles.next();
								String filename = f.toAbsolutePath().toUri()
										.toString();
								// Files ending in ".ftlock" are skipped and never read as spool
								// data.
								if (filename.toLowerCase()
										.endsWith(".ftlock")) {
									continue;
								}
								// A file still locked by the saver is skipped and retried on a
								// later run.
								if (1 != ftFileLock.lockFileName(filename, true))
									continue;
								PreparedStatement statement = null;
								try {
									if (null == dbConnection) {
										dbConnection = getConnection();
										if (null == dbConnection)
											throw new Exception(
													"Could not get Connection");
									}
									ObjectInputStream ois = new ObjectInputStream(
											Files.newInputStream(f));
									String perparedStatementString = null;
									List<String> names = new ArrayList<String>();
									String tblname = null;
									try {
										while (true) {
											IHistoryAttributeValue t = (IHistoryAttributeValue) ois
													.readObject();
											t.setConnection(c);
											String v = t.getVisitorName();
											tblname = t.getContainer()
													.getName();
											// The visitor's cached query results are dropped so
											// its next reads include the values now being stored.
											visitorHistoryCache.remove(v);
											// The statement is built from the first value only.
											// This holds because the saver writes one file per
											// attribute name, so all values in a file share a
											// container table and field list.
											if (null == perparedStatementString) {
												perparedStatementString = _getPreparedStatementString(
														t, ics, names);
												statement = dbConnection
														.prepareStatement(perparedStatementString);
											}
											_prepare(ics, statement, names, t);
											t.setConnection(null);
										}
									} catch (EOFException e) {
									} catch (Exception e) {
										logger.error(
												"Cannot write history attributes. ",
												e);
									}
									// Only a file that produced at least one value is executed,
									// committed and deleted; a failed read still executes and
									// commits whatever was batched before the error.
									if (null != statement) {
										try {
											ois.close();
										} catch (Exception e) {
											logger.error("Error closing ObjectInputStream for file "
													+ filename);
										}
										statement.executeBatch();
										dbConnection.commit();
										Files.deleteIfExists(f);
										ics.FlushCatalog(tblname);
									}
								} catch (FileNotFoundException e) {
								} catch (IOException e) {
								} catch (Exception e) {
								} finally {
									if (null != statement) {
										try {
											statement.close();
										} catch (SQLException e) {
										}
									}
									// The lock is released on every path, so a file left in place
									// after a failure is tried again on a later run.
									ftFileLock.lockFileName(filename, false);
								}
							}
						}
						try {
							if (files != null) {
								files.close();
							}
						} catch (IOException e) {
						}
					}
				}
				try {
					if (subDirs != null)
						subDirs.close();
				} catch (IOException e) {
				}

			}
		}

		private void _prepare(ICS ics, PreparedStatement statement,
				List<String> names, IHistoryAttributeValue t)
				throws SQLException {
			// Parameters 1 to 4 are a new id, the timestamp, the attribute def name and the
			// visitor name. The def name and visitor name must be numeric, or Long.parseLong
			// throws.
			statement
					.setLong(1, Long.parseLong(ics.genID(true)));
			statement.setLong(2, t.getTimestamp());
			statement.setLong(3,
					Long.parseLong(t.getHistoryAttributeDef().getName()));
			statement.setLong(4, Long.parseLong(t.getVisitorName()));
			// Field parameters start at index 5 in the order of names, matching the column order
			// built by _getPreparedStatementString.
			int i = 5;
			for (String name : names) {
				_quote(statement, i++, t, name);
			}
			statement.addBatch();
		}

		private void _quote(PreparedStatement statement, int i,
				IHistoryAttributeValue t, String name) throws SQLException {
			// A null field value sets no parameter at that index.
			IAttributeValue value = t.getFieldValue(name);
			if (null != value) {
				Object ret = value.getValue();
				switch (value.getType()) {
				case 0:
					statement.setBoolean(i,
							Boolean.parseBoolean(ret.toString()));
					break;
				case 1:
					statement.setString(i, ret.toString());
					break;
				// Codes 2 and 3 both bind as int. Codes 4, 6, 7, 8 and 10 bind as long, so a code
				// 10 value must be integral text; "12.5" would throw NumberFormatException.
				case 2:
				case 3:
					statement.setInt(i, Integer.parseInt(ret.toString()));
					break;
				case 4:
				case 6:
				case 7:
				case 8:
				case 10:
					statement.setLong(i, Long.parseLong(ret.toString()));
					break;
				case 5:
					statement.setDouble(i, Double.parseDouble(ret.toString()));
					break;
				default:
					statement.setString(i, ret.toString());
					break;
				}
			}
		}

		private static String insertInto = "INSERT INTO ";
		private static String historyFieldsStart = " ( id, recordedtimestamp, attributedef, visitor";

		/**
		 * Example: container "H" with fields a and b gives "INSERT INTO H (id, recordedtimestamp,
		 * attributedef, visitor, a, b) VALUES (?, ?, ?, ? , ?, ?)". Names receives a and b in the
		 * same order, walking the field iterator from 1.
		 */
		private String _getPreparedStatementString(IHistoryAttributeValue t,
				ICS ics, List<String> names) {
			StringBuilder sb = new StringBuilder();
			sb.append(insertInto).append(t.getContainer().getName())
					.append(" (id, recordedtimestamp, attributedef, visitor");
			StringBuilder sb1 = new StringBuilder();
			sb1.append(" VALUES ").append("(").append("?").append(", ")
					.append("?").append(", ").append("?").append(", ")
					.append("? ");
			INamedObjectIterator fields = t.getHistoryAttributeDef()
					.getAllFieldDefs();
			int i = 1;
			while (fields.moveTo(i++)) {
				names.add(fields.getName());
				sb1.append(", ?");
				sb.append(", ").append(fields.getName());
			}
			sb.append(")");
			sb1.append(")");
			return sb.append(sb1.toString()).toString();
		}

		/**
		 * Walks the same spool files as the JDBC path but stores each value through its own
		 * writeObject on an ICS-backed connection.
		 */
		private void _icsSave() {
			if (!Utilities.goodString(historyPath))
				return;
			Path dir = nioPath.get(historyPath);
			if (Files.exists(dir) && !Files.isRegularFile(dir)) {
				ICS ics = null;
				try {
					ics = Factory.newCS();
				} catch (Exception e) {
					return;
				}
				final IVisitorDataConnection c = new SessionVisitorDataConnectionImpl();
				c.setICS(ics);
				DirectoryStream<Path> subDirs = null;
				try {
					subDirs = Files.newDirectoryStream(dir);
				} catch (IOException e3) {
					return;
				}
				for (Iterator<Path> it = subDirs.iterator(); it.hasNext();) {
					DirectoryStream<Path> files = null;
					try {
						files = Files.newDirectoryStream(it.next());
					} catch (IOException e2) {
						continue;
					}
					Iterator<Path> itFiles = files.iterator();
					if (itFiles.hasNext()) {
						while (itFiles.hasNext()) {
							Path f = itFiles.next();
							String filename = f.toAbsolutePath().toUri()
									.toString();
							if (filename.toLowerCase().endsWith(".ftlock")) {
								continue;
							}
							if (1 != ftFileLock.lockFileName(filename, true))
								continue;
							try {
								ObjectInputStream ois = new ObjectInputStream(
										Files.newInputStream(f));
								try {
									// Any exception other than EOF ends the read of this file
									// silently; the file is then closed and deleted like one that
									// was fully read.
									while (true) {
										IHistoryAttributeValue t = (IHistoryAttributeValue) ois
												.readObject();
										t.setICS(ics);
										t.setConnection(c);
										String v = t.getVisitorName();
										visitorHistoryCache.remove(v);
										t.getHistoryAttributeDef()
												.getAllFieldDefs();
										t.writeObject(c);
										t.setConnection(null);
										t.setICS(null);
									}
								} catch (EOFException e) {
								} catch (Exception e) {
								}
								ois.close();
								Files.deleteIfExists(f);
							} catch (IOException e) {

							} finally {
								// An unlock result other than 1 is only logged.
								if (1 != ftFileLock.lockFileName(filename,
										false))
									logger.error("Could not unlock " + filename);
							}

						}
					}
					try {
						if (files != null) {
							files.close();
						}
					} catch (IOException e) {
					}
				}
				try {
					if (subDirs != null)
						subDirs.close();
				} catch (IOException e) {
				}

			}
		}
	}

	/**
	 * Marks the visitor persistent first. When the alias already belongs to another visitor, this
	 * visitor takes over that id and the superclass save is skipped.
	 */
	public void setAlias(String identifier, String alias) {
		setPersistent(true);
		if (!_getCurrentVisitorForAlias(identifier, alias)) {
			logger.debug("Setting alias for visitor " + getName()
					+ " to " + alias);
			super.setAlias(identifier, alias);
		} else {
			logger.debug("Alias " + alias
					+ " already exists in db, ignoring save");
		}
	}

	/**
	 * Looks up an existing visitor for the alias; if one is found, this
	 * visitor takes its id and the current id is queued for deletion.
	 */
	private boolean _getCurrentVisitorForAlias(String identifier, String alias) {
		boolean ret = false;
		String key = identifier + ":" + alias;
		// The cache key is identifier and alias joined by a colon; a cached id is used without
		// querying the database.
		String newid = (String) aliasCache.get(key);
		if (null == newid) {
			logger.debug("Getting " + alias + " from db");
			PreparedStmt stmt = new PreparedStmt(aliasSQL,
					Arrays.asList(new String[] { "VMVISITORALIAS" }));
			stmt.setElement(0, "VMVISITORALIAS", "visitoridentifier");
			stmt.setElement(1, "VMVISITORALIAS", "visitoralias");
			StatementParam param = stmt.newParam();
			param.setString(0, identifier);
			param.setString(1, alias);

			IList data = getICS().SQL(stmt, param, false);

			if (null != data && data.hasData()) {
				try {
					data.moveTo(1);
					String id = data.getValue("visitor");
					// Only the first row, the oldest id, is read; a row matching this visitor's
					// own id counts as no alias.
					if (null != id && !id.equals(getName())) {
						newid = id;
					}
				} catch (NoSuchFieldException e) {
				}

				logger.debug("Got " + alias + " from db");
			}
		}
		if (null != newid) {
			logger.debug("Setting the id of visitor " + getName()
					+ " to older id " + newid);
			aliasCache.put(key, newid);
			// The current id is queued so the next SaveHeartbeat run deletes its VMVISITOR row
			// before the name changes.
			visitorIdsToMerge.add(getName());
			setName(newid);
			// Removing "id" from pending property changes keeps the switch to the adopted id from
			// being written as a change.
			Hashtable ht = getPropertyChanges();
			if (null != ht)
				ht.remove("id");
			visitorSelectString = null;
			ret = true;
		}
		return ret;
	}

}
