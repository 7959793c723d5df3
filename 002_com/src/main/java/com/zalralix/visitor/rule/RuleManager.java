/*
 * Turns ruleset definitions stored as XML into compiled Java classes, stores them in the
 * RuleSetDef table and loads them back as IOMRuleSet instances. Creating or updating a ruleset
 * parses the XML, generates source through the rule builders with every value passed through a
 * RulesetMap, compiles it with whichever javac entry class was found at class load, then records
 * the row and saves the map through ruleMapTable. Reads pull the XML BLOB and the map back, singly
 * or in batches. Loading resolves the class name from the row and, if the class can't be loaded,
 * recompiles it from the stored XML and map. Class files on disk, table rows and map rows must be
 * kept in step, so the create, replace and delete steps run in a fixed order.
 */
package com.zalralix.visitor.rule;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.common.BetterSimpleQuery;
import com.zalralix.basic.common.SimpleQuery;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.CompositeString;
import com.zalralix.basic.interfaces.CompositeStringBuffer;
import com.zalralix.basic.interfaces.ICacheKeys;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.basic.interfaces.IQuery;
import com.zalralix.basic.interfaces.IQueryList;
import com.zalralix.basic.interfaces.QueryListFactory;
import com.zalralix.rules.interfaces.IOMRuleBuilder;
import com.zalralix.rules.interfaces.IOMRuleSet;
import com.zalralix.rules.interfaces.IOMRuleSetBuilder;
import com.zalralix.rules.interfaces.OMRuleBuilderFactory;
import com.zalralix.rules.interfaces.OMRuleSetBuilderFactory;
import com.zalralix.visitor.interfaces.IRule;
import com.zalralix.visitor.interfaces.IRuleManager;
import com.zalralix.visitor.interfaces.IRuleSetDef;
import com.zalralix.visitor.interfaces.RuleSetDefFactory;
import com.zalralix.visitor.interfaces.RulesetData;
import com.zalralix.visitor.interfaces.RulesetDataMultiple;
import com.zalralix.visitor.interfaces.RulesetMap;
import com.zalralix.visitor.interfaces.SubString;
import com.zalralix.visitor.util.Properties;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Concrete implementation of the rule management interface.    This class is responsible 
 * for the "compilation" of the rules definitions from the XML form that they are stored in 
 * in the database, to the compiled class files which are used in the
 * segmentation engine.
 *
 */
public class RuleManager extends BaseTable implements IRuleManager
{

	/**
	 * Companion table holding each ruleset's key, type and value entries, keyed by ruleset id; it
	 * is installed, removed, saved and deleted alongside this table.
	 */
	protected RuleMapTable               ruleMapTable; 
	protected static final Log rulesetLogger = LogFactory
				.getLog("oracle.wcsites.visitor.ruleset");

	// table definition statics
	static final String RSD_ID = "id";
	static final String RSD_NAME = "name";
	static final String RSD_XML = "urlxml";
	static final String RSD_DESCRIPTION = "description";
	static final String RSD_CLASSNAME = "classname";
    /**
     * Largest number of ids put into one IN list by getRulesetDataMultiple; longer arrays are
     * split into several queries.
     */
    static final int MAX_LIST = 200;

    private static final String SPACE = " ";
    private static final String DOT = ".";
    private static final String J = "j";

    /**
     * Marker in the names of the extra class files a compiled ruleset leaves next to its main
     * class, which deleteFiles probes as Name$Rule0.class, Name$Rule1.class and so on.
     */
    protected static final String RULESET_INTERCLASS_PREFIX = "$Rule";
    protected static final String _IN_LP = " IN (";
    protected static final String RP = ")";
    protected static final String COMMA = ",";


	/**
	 * The base table is bound to the RuleSetDef table name, which getTableName returns in every
	 * query and catalog request below.
	 */
	public RuleManager(ICS ics) {
		super(ics, "RuleSetDef");

		// instantiate the rule map table (which keeps track of values that
		// were used to generate the rule).
		ruleMapTable = new RuleMapTable(ics);
	}

	/**
	   *   Return the classname to use for the next rule, built from a newly
	   *   generated id and the blob directory for that id.
	   */
	private String generateNewClassName()
	{
		// A fresh id per call, so every compile gets its own class name and a new class never
		// overwrites the files of the one it replaces.
		String id = getICS().genID(true);
		String className = "com.zalralix.genrules.rule.RuleClass" + id;

		try {
			// need to figure out to which directory the ruleset blob object
			// resides.    This will allow for package navigation later.
			String val = Utilities.getBLOBDir(id);
			// Each '/' in the BLOB directory becomes ".rule", turning every directory level into
			// its own package segment, so the generated source and class files are spread over the
			// same directory tree as the BLOBs.
			val = val.replace("/", ".rule");
			className = "com.zalralix.genrules.rule" + val + ".RuleClass" + id; 
		}
		catch (Exception e) {
			// On failure the flat name built above is kept, so a class name is always returned.
			rulesetLogger.error("Error generating the new ruleset classname ", e);
		}

		return className;
	}

	/**
	  *   Return the given ruleset id in its numeric form for use in a query.
	  */
	private static String toIdLiteral(String id) throws AssetException {
		try {
			// Parses and re-prints the id, so " 0042 " becomes "42", and null or any non-numeric
			// text ends in NumberFormatException, reported as AssetException. Only this literal
			// form is spliced into SQL text.
			return Long.toString(Long.parseLong(id == null ? null : id.trim()));
		}
		catch (NumberFormatException e) {
			throw new AssetException("Invalid ruleset id: " + id);
		}
	}

	/**
	 * Deletes the class files of the class recorded in the ruleset's row. It has to run while the
	 * row still holds the old classname, which is why callers call it before replacing or deleting
	 * the row.
	 */
	private void deleteClassFile(String id) throws AssetException {

		// A null id or a missing row is not an error; there is just nothing to delete.
		if (id == null)
			return;

		// do the query & parse the results
		String text = "SELECT " + RSD_CLASSNAME + " FROM " + getTableName()
					+ " WHERE " + RSD_ID + "=" + toIdLiteral(id);

		// querySQL may return null or an empty list for an unknown id; both mean no files to
		// remove.
		IList list = querySQL(text);
		if (list == null || list.hasData() == false)
			return;

		try {
			String className = list.getValue(RSD_CLASSNAME);
			if (rulesetLogger.isDebugEnabled()) {
				rulesetLogger.debug("Found the class name: " +
					Properties.getRequiredPath(getICS(), "vis.genclasspath") +
					className.replace('.', '/') + ".class");
			}

			// The genclasspath directory is the same root that compileClass writes into, so the
			// files sit at root plus the package path.
			deleteFiles(Properties.getRequiredPath(getICS(), "vis.genclasspath"), className);

		}
		catch (Exception e) {
			// File deletion failures are only logged, so updating or deleting the row still goes
			// ahead.
			rulesetLogger.error("Failure deleting class file", e);
		}
	}

	/**
	  *   For the given className, get the matching base class and $Rule*.class
	  *   files and delete them from the given directory path.
	  *
	  *   @param dir the directory to remove the file(s) from.
	  *   @param className the qualified classname that will be used to determine the
	  *       specific set of class files to retrieve.
	  */
	private void deleteFiles(String dir, String className)
	throws FileNotFoundException
	{
		// The index of the last dot is taken before the dots are turned into separators; both
		// strings have the same length, so it still marks the end of the package directory.
		int index = -1;
		if(className != null && (index = className.lastIndexOf(DOT)) >= 0) {
			// namePart is the simple class name. For "com.zalralix.genrules.rule.RuleClass7"
			// under "/gen/" it is "RuleClass7" and the directory is
			// "/gen/com/zalralix/genrules/rule". dir is joined directly, so it must end with a
			// separator.
			String namePart = className.substring(className.lastIndexOf(DOT)+1); // className
			String separator = nioUtil.getSeparator(nioPath.get(dir));
			className = className.replace('.', separator.charAt(0));
			String rulesClassDirectory = dir + className.substring(0,index);

			List<String> filelist = new ArrayList<String>();

			int i = 0;
			Path file = null;
			// Probes RuleClass7$Rule0.class, $Rule1.class and so on, stopping at the first number
			// with no file, so the numbering is assumed to run without gaps from 0.
			while(Files.exists(file = nioPath.get(rulesClassDirectory + separator + 
				namePart + "$Rule" + i + ".class"))) {
				filelist.add(file.getFileName().toString());
				i++;
			}

			// Also add the class file itself
			file = nioPath.get(rulesClassDirectory + separator  + namePart + ".class");
			filelist.add(file.getFileName().toString());

			String[] filenames = new String[filelist.size()];
			filelist.toArray(filenames);

			for(String filename: filenames) {
				Utilities.deleteFile(rulesClassDirectory + separator + filename);
				if(rulesetLogger.isDebugEnabled()) {
					rulesetLogger.debug("Deleting the file : " + 
					   rulesClassDirectory + separator + filename);
				}
			}
		}
	}



	/**
	 * Creates the ruleset table through the catalog manager, adds a unique index on name, then
	 * installs the rule map table. The table must not already exist.
	 */
	public void install(String aclList)
		throws AssetException
	{

		FTValList list = new FTValList();

		list.setValString("ftcmd", "createtable");

		// access is given to the visitor edit role, Browser and SiteGod.
		String visitorValue = Properties.getRequiredProperty(getICS(), "vis.editrole");
		// The incoming aclList is replaced, so both this table and the rule map table get the
		// configured visitor edit role plus Browser and SiteGod.
		aclList = visitorValue + ",Browser,SiteGod";

		list.setValString("aclList", aclList);
		list.setValString("systable", "no");
		list.setValString("tablename", getTableName());
		list.setValString("uploadDir", Properties.getRequiredPath(getICS(),
				"vis.rulesetxmlpath"));

		String nullValue = Properties.getRequiredProperty(getICS(), "cc.null");
		String varcharValue = Properties.getRequiredProperty(getICS(), "cc.varchar");
		String primaryValue = Properties.getRequiredProperty(getICS(), "cc.primary");

		list.setValString("colname0", RSD_ID);
		// The colnameN/colvalueN pairs are numbered from 0 with no gaps. The database type words
		// come from the cc.* properties so the DDL fits the configured database; urlxml is the
		// BLOB column that holds each ruleset's XML as an uploaded file.
		list.setValString("colvalue0", "BIGINT " + primaryValue);

		list.setValString("colname1", RSD_NAME);
		list.setValString("colvalue1", varcharValue + "(255) NOT NULL");

		list.setValString("colname2", RSD_XML);
		list.setValString("colvalue2", varcharValue + "(64) " + nullValue);

		list.setValString("colname3", RSD_DESCRIPTION);
		list.setValString("colvalue3", varcharValue + "(255) " + nullValue);

		list.setValString("colname4", RSD_CLASSNAME);
		list.setValString("colvalue4", varcharValue + "(255) NOT NULL");

		callCatalogManager(list);

		// now execute the unique index
		String text = "CREATE UNIQUE INDEX I_" + getTableName() + " ON " + getTableName()
				+ "(" + RSD_NAME + ")";
		// The unique index on name makes an add or replace fail when another row already has the
		// same substituted ruleset name.
		executeSQL(text);

		// last step is the install the rule map table
		ruleMapTable.install(aclList);
	}

	/**
	 * Each removal step sits in its own try, so a failure dropping the map table is logged and the
	 * main table is still removed.
	 */
	public void deinstall()
	{
		try {
			// remove the rule map table first
			ruleMapTable.deinstall();
		}
		catch(AssetException e) {
			rulesetLogger.error("AssetException deinstalling the rule maanger", e);
		}

		try {
			// The rows found by the id query are cleared before the table is deleted through the
			// catalog manager.
			deleteSQL("SELECT " + RSD_ID + " FROM " + getTableName(), RSD_ID);

			FTValList list = new FTValList();

			list.setValString("ftcmd", "deletetable");
			list.setValString("tablename", getTableName());

			callCatalogManager(list);

		} catch(AssetException e) {
			rulesetLogger.error("AssetException deinstalling the rule manager", e);
		}

   }

	 /*********************************************************************
		* Logic to write java code for a single rule from the rule enumeration.
		* 
		* @param rb the rule buffer being used to generate the java code.
		* @param rule the rule to be converted to java code.
		* @param map the rule map for the ruleset to substitute values into the code.
		******************************************************************************/
	private void processRule(IOMRuleBuilder rb, IRule rule, RulesetMap map)
	throws AssetException
	{
		// Fills one rule builder from the parsed rule in a fixed order: name, exists clauses,
		// not-exists ids, Java conditions, asserts, actions and undo actions. Every piece goes
		// through map.substitute so map values are written into the generated code. Rows are
		// addressed from 1, hence i+1; the loops end when moveToRow finds no further row.
		try {
			rb.setName(map.substitute(rule.getName()));
			IList list = rule.getAllExists();

			int i;
			for(i = 0;list.moveToRow(3, i+1);i++) {
				rb.addExists(
					map.substitute(list.getValue("name")),
					map.substitute(list.getValue("class")),
					map.substitute(list.getValue("id")));
			}
			list = rule.getAllNotExists();
			for(i = 0;list.moveToRow(3, i+1);i++) {
				rb.addNotExists(map.substitute(list.getValue("id")));
			}

			Enumeration enoom = rule.getAllConditions();
			while(enoom.hasMoreElements()) {
				SubString x =(SubString)enoom.nextElement();
				rb.addJavaCondition(map.substitute(x));
			}

			list = rule.getAllAsserts();
			for(i = 0;list.moveToRow(3, i + 1);i++) {
				rb.addAssert(
					map.substitute(list.getValue("class")),
					map.substitute(list.getValue("key")));
			}

			enoom = rule.getAllActions();
			while(enoom.hasMoreElements()) {
				SubString x =(SubString)enoom.nextElement();
				rb.addJavaAction(map.substitute(x));
			}
			enoom = rule.getAllUndoActions();
			while(enoom.hasMoreElements()) {
				SubString x =(SubString)enoom.nextElement();
				rb.addJavaUndoAction(map.substitute(x));
			}
		}
		catch(NoSuchFieldException e) {
			// A missing column in any rule list is reported as one AssetException after setting
			// the ICS error number, ending the whole ruleset compile.
			getICS().SetErrno(-13700);
			throw new AssetException("No such field exception while processing rule: " + e.getMessage());
		}
	}

   /**
    * Generates the ruleset source under vis.genclasspath, builds a classpath, compiles a copy of
    * the source in a temporary directory and moves the resulting class files next to the source.
    * The generated .java file is always deleted afterwards, whether or not compilation succeeded.
    * className must be fully qualified; it decides both the package directory and the file names.
    */
   private	void compileClass(IRuleSetDef rsd, String className, RulesetMap map)
		throws AssetException
	{

		// Imports are added to the builder before the rules, then each rule gets its own builder,
		// filled by processRule and appended in definition order.
		IOMRuleSetBuilder rsb = OMRuleSetBuilderFactory.make();

		rsb.setName(map.substitute(rsd.getName()));
		IList  importList = rsd.getAllImports();
		for(int i = 0; importList.moveToRow(3, i+1);i++) {
			String importValue;
			try {
				importValue = importList.getValue("value");
			}
			catch(NoSuchFieldException e) {
				rulesetLogger.error("No such field exception compiling rule", e);
				getICS().SetErrno(-13700);
				throw new AssetException(
					"No such field exception compiling rule" + e.getMessage());
			}
			rsb.addImport(importValue);
		}

		// Rules are compiled in array order, which fixes the order of the numbered $Rule class
		// files that deleteFiles later probes.
		IRule[] ruleArray = rsd.getAllRules();
		for(int i = 0; i < ruleArray.length;i++) {
			IOMRuleBuilder rb = OMRuleBuilderFactory.make();
			processRule(rb, ruleArray[i], map);
			rsb.addRule(rb);
		}


		String genClassPath = Properties.getRequiredPath(getICS(), "vis.genclasspath");

		// writeRuleSet reporting false means no source file exists to compile, so the method stops
		// before any classpath work.
		if (!rsb.writeRuleSet(genClassPath, className)) {
			getICS().SetErrno(-13700);
			throw new AssetException("Couldn't write to class file: " + className);
		}

		// The separator of the genclasspath file system is used for every path built below, so
		// class names with dots map onto directories.
		String separator = nioUtil.getSeparator(nioPath.get(genClassPath));
		String clazz = genClassPath
						+ className.replace('.', separator.charAt(0))
						+ ".java";

		// vis.compileclasspath holds comma-separated jar name prefixes; the compile classpath is
		// built from the jars in the web application's lib folder that match them.
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		String cps = kvStore.getValue("vis.compileclasspath", "").toString();
		StringBuilder cpb = new StringBuilder();

		// get the jsp root of the web application
		String contextDirPath = kvStore.getValue("cs.jsproot", "false").toString();

		// Replace jsp directory with WEB-INF
		String relpath = contextDirPath.replace("jsp", "WEB-INF");

		// Every "jsp" in the configured JSP root becomes "WEB-INF", then "lib" is added with a
		// separator only when one is missing. "/app/jsp/" gives "/app/WEB-INF/lib".
		String dir = "";
		if(!(relpath.endsWith("/") || relpath.endsWith("\\"))) {
			dir = relpath + File.separator + "lib";
		}
		else {
			dir = relpath + "lib";
		}

		// With no lib folder, no prefixes are checked and the classpath holds only the JRE entry.
		Path folder = nioPath.get(dir);
		if(Files.exists(folder)) {
			// The whole directory is listed once into memory, so each prefix is matched against
			// the same snapshot.
			String[] stems = cps.split(COMMA);

			List<Path> files = new ArrayList<Path>();
			try {
				try (DirectoryStream<Path> stream = Files.newDirectoryStream(folder)) {
					for(Path path : stream) {
						files.add(path);
					}
				}
			}
			catch(IOException ioe) {
				throw new AssetException(ioe);
			}

			// each configured stem must match a jar in the lib directory
			for(int s = 0; s < stems.length; s++) {
				// The first file whose name starts with the prefix and doesn't contain "tests" is
				// used, at most one per prefix; jars are joined with the platform path separator.
				int f = 0;
				while(f < files.size()) {
					if(files.get(f).getFileName().toString().startsWith(stems[s]) &&
						!files.get(f).getFileName().toString().contains("tests")) {
						if(cpb.length() > 0) {
							cpb.append(System.getProperty("path.separator"));
						}
						cpb.append(files.get(f).toAbsolutePath().toString());
						break;
					}
					f++;
				}

				// f reaching the list size means the inner loop ran off the end without a match,
				// so a prefix with no jar stops the compile.
				if(f == files.size()) {
					throw new AssetException("Cannot locate jar for: " + stems[s]);
				}
			}
		}

		String cp = cpb.toString();

		// The JRE's lib/rt.jar always leads the classpath, and the lib jars follow with their
		// slashes set to the local separator.
		String path = System.getProperty("java.home") + separator + "lib" + separator + "rt.jar";
		if (cp != null && cp.isEmpty() == false) {
			cp = cp.replace('/', separator.charAt(0));
			cp = cp.replace('\\', separator.charAt(0));
			path += System.getProperty("path.separator") + cp;
		}

		String[] params;
		int nparams;
		// The last slot of params is left empty here and is filled with the temporary copy of the
		// source once it is made.
		if (path.length() > 0) {
			params = new String[3];
			params[0] = "-classpath";
			params[1] = path;
			nparams = 3;
		} 
		else {
			params = new String[1];
			nparams = 1;
		}

		// Both kinds of slash in the source path are normalised so the copy and the final delete
		// use the same path.
		clazz = clazz.replace('/', separator.charAt(0));
		clazz = clazz.replace('\\', separator.charAt(0));

		Path tempDirectory = null;
		Path tempFile = null;
		Path clazzPath = nioPath.get(clazz);
		// Compiling a copy inside a fresh temporary directory makes javac, given no output
		// directory, write the class files there; after the copied source is removed, everything
		// left in that directory is compiler output and can be moved as a whole.
		try {
			// The source file is copied into a temporary directory for compiling.
			tempDirectory = Files.createTempDirectory("compile");
			tempFile = Paths.get(tempDirectory.toString(), clazzPath.getFileName().toString());
			Files.copy(clazzPath, tempFile);
			params[nparams - 1] = tempFile.toString();
		}
		catch(IOException ioe) {
			throw new AssetException(ioe);
		}

		try {
			// The com.sun.tools.javac entry class is tried first, then the sun.tools.javac one;
			// when the static block found neither, compiling is impossible.
			if (jdk14Compiler != null)
				compileUsing14(params);
			else if (jdk13Compiler != null)
				compileUsing13(params);
			else {
				getICS().SetErrno(-13700);
				throw new AssetException("Cannot locate JAVAC");
			}

			try {
				// The copied source is removed first so that only class files, including the
				// numbered $Rule ones, are moved beside the generated .java file, replacing any
				// older files of the same name.
				Files.deleteIfExists(tempFile);
				// Move compiled classes from tempDirectory into clazzPath's parent
				Path targetPath = clazzPath.getParent();
				// Each class file is deleted from the temporary directory after copying, so the
				// directory is empty when it is deleted.
				DirectoryStream<Path> stream = Files.newDirectoryStream(tempDirectory);
				for(Path classFile: stream) {
					String theFile = classFile.getFileName().toString();
					Path targetFile = nioPath.get(targetPath.toUri().toString(), theFile);
					Files.copy(classFile, targetFile, StandardCopyOption.REPLACE_EXISTING);
					// Delete classFile from tempDirectory as it is no longer needed.
					Files.delete(classFile);
				}
				stream.close();
				// Delete the temp directory
				Files.delete(tempDirectory);
			}
			catch(IOException ioe) {
				throw new AssetException(ioe);
			}
		}
		finally {

			// Runs after success and failure alike, removing the generated source so only class
			// files stay under genclasspath.
			Utilities.deleteFile(clazz);
		}
	}

	/**
	 * Both compiler classes are looked up by name once, when this class is loaded; a null field
	 * means that compiler is not on the classpath.
	 */
	private static final Class jdk13Compiler;
	private static final Class jdk14Compiler;
	static {
		Class jdk13Main;
		try {
			jdk13Main = Class.forName("sun.tools.javac.Main");
		}
		catch (ClassNotFoundException e) {
			// Class not found, try another compiler
			jdk13Main = null;
		}
		jdk13Compiler = jdk13Main;

		Class jdk14Main;
		try {
			jdk14Main = Class.forName("com.sun.tools.javac.Main");
		}
		catch (ClassNotFoundException e) {
			// Class not found, try another compiler
			jdk14Main = null;
		}
		jdk14Compiler = jdk14Main;

	}

	/**
	 * Runs the compiler through reflection: its constructor takes an output stream and a program
	 * name, and its compile method returns a Boolean that is false on failure.
	 */
	private void compileUsing13(String[] compile_method_params)
	throws AssetException
	{
		iostream logStream = null;
		try {
			// The compiler's messages written to this stream go to the ruleset logger at debug
			// level rather than to the console.
			logStream = new iostream(rulesetLogger);

			Class   constrArgs[]       = { iostream.class, String.class };
			Object  constrArgObjects[] = { logStream, "MySite-javac" };
			Constructor constr = jdk13Compiler.getConstructor(constrArgs);
			Object compilerInstance = constr.newInstance(constrArgObjects);

			Method compileMethod = jdk13Compiler.getMethod("compile",
				new Class[] {String[].class});

			Object retVal = compileMethod.invoke(compilerInstance, new Object[] { compile_method_params });
			// A false result means javac ran but rejected the generated source; reflection errors
			// below are reported separately as not locating, creating or invoking the compiler.
			if (!(Boolean)retVal) {
				getICS().SetErrno(-13700);
				throw new AssetException(
					"Compiler invoked successfully but failed to compile rule.");
			}
 		}
		catch (NoSuchMethodException e) {
			rulesetLogger.error("No such method exception compiling rule", e);

			getICS().SetErrno(-13700);
			throw new AssetException("Cannot locate compiler: " + e);
		}
		catch (InstantiationException e) {
			rulesetLogger.error("InstantiationException compiling rule", e);

			getICS().SetErrno(-13700);
			throw new AssetException("Cannot instantiate compiler: " + e);
		}
		catch (IllegalAccessException e) {
			rulesetLogger.error("IllegalAccessException compiling rule", e);

			getICS().SetErrno(-13700);
			throw new AssetException("Cannot invoke compiler: " + e);
		}
		catch (InvocationTargetException e) {
			rulesetLogger.error("InvocationTargetException compiling rule", e.getTargetException());

			getICS().SetErrno(-13700);
			throw new AssetException("Cannot invoke compiler: " + e.getTargetException());
		}
		finally {
			if (logStream !=null) {
				try { logStream.close(); }
				catch (IOException e) {
					rulesetLogger.error("Failure closing output stream to logger");
				}
			}
		}

	}


	/**
	 * Runs the compiler through a no-argument instance and its static-style compile(String[])
	 * entry, which returns an int exit status.
	 */
	private void compileUsing14(String[] compile_method_params)
	throws AssetException
	{
		try {
			// Class.newInstance rethrows any checked exception of the constructor unwrapped, so
			// only the reflection failures listed below are turned into AssetException here.
			Object compilerInstance = jdk14Compiler.newInstance();

			Method compileMethod = jdk14Compiler.getMethod("compile",
				new Class[] {String[].class});

			Object retVal = compileMethod.invoke(compilerInstance, new Object[] { compile_method_params });
			int result = ((Integer)retVal).intValue();
			// Any non-zero status counts as a failed compile; 0 is success.
			if (result != 0) {
				getICS().SetErrno(-13700);
				throw new AssetException(
					"Compiler invoked successfully but failed to compile rule.");
			}
		}
		catch (NoSuchMethodException e) {
			rulesetLogger.error("No such method exception compiling rule", e);

			getICS().SetErrno(-13700);
			throw new AssetException("Cannot locate compiler: " + e);
		}
		catch (InstantiationException e) {
			rulesetLogger.error("InstantiationException compiling rule", e);

			getICS().SetErrno(-13700);
			throw new AssetException("Cannot instantiate compiler: " + e);
		}
		catch (IllegalAccessException e) {
			rulesetLogger.error("IllegalAccessException compiling rule", e);

			getICS().SetErrno(-13700);
			throw new AssetException("Cannot invoke compiler: " + e);
		}
		catch (InvocationTargetException e) {
			rulesetLogger.error("InvocationTargetException compiling rule", e.getTargetException());

			getICS().SetErrno(-13700);
			throw new AssetException("Cannot invoke compiler: " + e.getTargetException());
		}
	}



   /**
    * Parses the XML, compiles it under a new class name, then adds the row and saves the map,
    * returning the new row id. Compiling first means a definition that doesn't compile never gets
    * a row.
    */
   public	String createRuleset(String xml, RulesetMap map)
			throws AssetException
	{
		// create the underlying object from the xml.
		IRuleSetDef rsd = RuleSetDefFactory.make();

		// fromXML returns an error message rather than throwing; a non-null value sets a
		// parse-specific ICS error number and writes the whole XML to the info log.
		String error = rsd.fromXML(xml, getICS());

		if (error != null) {
			getICS().SetErrno(-13716);
			rulesetLogger.info("XML parse error: " + error);
			rulesetLogger.info(xml);

			throw new AssetException("XML parse error: " + error);
		}

		// generate the class name and compile the ruleset.
		String className = generateNewClassName();

		compileClass(rsd, className, map);

		// The row id comes from a separate genID call, so it differs from the id inside the class
		// name; only the classname column links the two.
		String id = getICS().genID(true);

		FTValList ivl = new FTValList();

		ivl.setValString("ftcmd", "addrow");
		ivl.setValString("tablename", getTableName());
		ivl.setValString("id", id);
		ivl.setValString("name", map.substitute(rsd.getName()));
		ivl.setValString("classname", className);

		String description = rsd.getDescription();
		if (description != null)
			ivl.setValString("description", description);

		// The raw XML is stored as a BLOB file named after the row id; getBytes and the later new
		// String both use the platform default charset.
		byte[] bytes = xml.getBytes();
		ivl.setValString("urlxml_file", id + ".xml");
		ivl.setValBLOB("urlxml", bytes, bytes.length);

    // now call the catalog manager for the add.
    callCatalogManager(ivl);

    // now create the ruleset map value.
    ruleMapTable.saveRulesetMap(id, map);

    return id;
  }

  /**
   * Compiles a ruleset with no row and no saved map and returns the class name; the caller loads
   * it with getTempRulesetClass and is left with only the class files.
   */
  public	String createTempRuleset(String xml, RulesetMap map)
			throws AssetException
  {
    IRuleSetDef rsd = RuleSetDefFactory.make();

    String error = rsd.fromXML(xml, getICS());

    if (error != null) {
      getICS().SetErrno(-13716);
      rulesetLogger.info("XML parse error: " + error);
			rulesetLogger.info(xml);

      throw new AssetException("XML parse error: " + error);
    }

    String className = generateNewClassName();

    compileClass(rsd, className, map);
    return className;
  }

  /**
   * Class files go first because deleteClassFile reads the classname from the row that deleterow
   * removes; the map rows go last.
   */
  public void deleteRuleset(String rulesetID)
	  throws AssetException
  {
    deleteClassFile(rulesetID);

    FTValList ivl = new FTValList();

    ivl.setValString("ftcmd", "deleterow");
    ivl.setValString("tablename", getTableName());
    ivl.setValString("id", rulesetID);
    ivl.setValString("Delete uploaded file(s)", "yes");
    callCatalogManager(ivl);

    // now delete the map key for this.
    ruleMapTable.deleteRulesetMap(rulesetID);
  }

  /**
   * Rebuilds the class only when the stored XML or map differs from the new ones, so repeated
   * saves of the same content don't recompile. An unknown id fails inside getRuleset.
   */
  public void updateRuleset(String rulesetID, String xml, RulesetMap map)
	  throws AssetException
  {
		if (rulesetLogger.isDebugEnabled()) {
			rulesetLogger.debug("Update ruleset: id = " + rulesetID + "; XML = " + xml);
		}
    // pull the existing xml and map; only if either has changed is the rule recreated.
    String oldxml = getRuleset(rulesetID);
    RulesetMap oldmap = getRulesetMap(rulesetID);

    if (!oldxml.equals(xml) || !oldmap.equals(map)) {

			rulesetLogger.debug("Actually doing the update now");

      // The new class and row are written before the map, so a failing compile leaves both the old
      // row and the old map in place.
      createNewRuleClass(rulesetID, xml, map);
			rulesetLogger.debug("Doing the map update");
      ruleMapTable.saveRulesetMap(rulesetID, map);
			rulesetLogger.debug("Done with the map update");
    }
  }

  public IQuery buildReferenceQuery(String valueType, String[] values)
    throws AssetException
  {
    return ruleMapTable.buildReferenceQuery(valueType, values);
  }

  public void addReferenceQueryKeys(ICacheKeys keys)
  {
    ruleMapTable.addReferenceQueryKeys(keys);
  }

  /**
   * Replaces a ruleset's class: compiles under a new name, deletes the old class files, then
   * replaces the row and returns the new class name.
   */
  private	String createNewRuleClass(String rulesetID, String xml, RulesetMap map)
		throws AssetException
	{
		IRuleSetDef rsd = RuleSetDefFactory.make();
		String error = rsd.fromXML(xml, getICS());

		if (error != null) {
			getICS().SetErrno(-13716);
			rulesetLogger.error("XML parse error: " + error + "  XML: " + xml);

			throw new AssetException("XML parse error: " + error);
		}

		// generate the class name and compile the ruleset.
		String className = generateNewClassName();

		if (rulesetLogger.isDebugEnabled()) {
			rulesetLogger.debug("Create new rule class - class name: " + className);
		}

		// Compiling before deleting means a bad definition throws while the old class files and
		// row are still intact.
		compileClass(rsd, className, map);

		// At this point the row still names the old class, so this removes the old files and not
		// the ones just written.
		deleteClassFile(rulesetID);

		// now call the catalog manager for the replace.
		FTValList ivl = new FTValList();
		// replacerow rewrites name, classname, description and the XML BLOB for the same id, so
		// later loads use the new class.
		ivl.setValString("ftcmd", "replacerow");
		ivl.setValString("tablename", getTableName());
		ivl.setValString("id", rulesetID);
		ivl.setValString("name", map.substitute(rsd.getName()));
		ivl.setValString("classname", className);

		String description = rsd.getDescription();
		if (description != null)
			ivl.setValString("description", description);

		byte[] bytes = xml.getBytes();
		ivl.setValString("urlxml_file", rulesetID + ".xml");
		ivl.setValBLOB("urlxml", bytes, bytes.length);

		callCatalogManager(ivl);

		return className;
	}

  /**
   * Returns the stored XML of one ruleset, throwing AssetException when no row has that id.
   */
  public String getRuleset(String rulesetID)
	  throws AssetException
  {
		try {
			String text = "SELECT " + RSD_XML +
				" FROM " + getTableName() +
				" WHERE " + RSD_ID + "=" +  toIdLiteral(rulesetID);

			IList oldXMLList = querySQL(text);
			if (oldXMLList.hasData() == false) {


        getICS().SetErrno(-13700);
        throw new AssetException("Missing ruleset: " + rulesetID);
      }

      // The BLOB bytes are decoded with the platform default charset, the same one used to encode
      // them when stored.
      return	new String(oldXMLList.getFileData(RSD_XML));

		}
		catch(NoSuchFieldException e) {
			rulesetLogger.error("NoSuchFieldException getting ruleset", e);

      getICS().SetErrno(-13700);
      throw new AssetException("NoSuchFieldException getting ruleset: " + e);
		}
  }

  public RulesetMap getRulesetMap(String rulesetID)
	  throws AssetException
  {
    return ruleMapTable.getRulesetMap(rulesetID);
  }

  public RulesetData getRulesetData(String rulesetID)
	  throws AssetException
  {
    return new RulesetData(getRuleset(rulesetID), getRulesetMap(rulesetID));
  }

  /************************************************************
   * Return a rulesetdata collection consisting of a map between
   * rulesetid and RulesetData objects for the multiple rules
   * defined by the given array of ruleset ids.
   *
   *  @param rulesetIDs the string array of ids to obtain
   *       rulesets for.
   */
  public RulesetDataMultiple getRulesetDataMultiple(String[] rulesetIDs)
     throws AssetException
  {
    // Ids are joined into comma lists of at most MAX_LIST and each list is queried by addData. 450
    // ids give batches of 200, 200 and 50; an empty array gives an empty result and no query.
    RulesetDataMultiple rval = new RulesetDataMultiple();

    StringBuffer sb = new StringBuffer();

    int i = 0, currcount = 0;
    // A batch is flushed only when the next id arrives and the count already equals MAX_LIST; the
    // last, partly filled batch is flushed after the loop.
    while(i < rulesetIDs.length) {
      if(currcount == MAX_LIST) {
        addData(rval, sb.toString());
        currcount = 0;
        sb = new StringBuffer();
      }

      if(currcount > 0)
        sb.append(",");
      sb.append(rulesetIDs[i++]);
      currcount++;
    }

    if(currcount > 0) {
      addData(rval, sb.toString());
    }


    return rval;
  }

	/*********************************************
     * Add the data for this rule list.   This needs to happen over
     * multiple queries where each query must obtain each ruleset def
     * and then see if any of them don't exist in the map.
     *
     *  @param rdm the rulesetdata multiple  to store the data in
     *  @param ruleList the list of rules to query for.
     */
    protected	void addData(RulesetDataMultiple rdm, String ruleList)
      throws AssetException
    {
			// Every id is re-parsed into its numeric literal before being put into the IN lists,
			// so one non-numeric entry fails the whole batch.
			StringBuilder idList = new StringBuilder();
			for (String part : ruleList.split(COMMA)) {
				if (idList.length() > 0)
					idList.append(COMMA);
				idList.append(toIdLiteral(part));
			}
			ruleList = idList.toString();

			// Map rows for all ids in the batch come back in one query and are sorted to their
			// rulesets below.
			IListBasic rulemapdata = ruleMapTable.getRulesetMapMultiple(ruleList);

			IListBasic oldXMLList = querySQL("SELECT " + RSD_ID + "," + RSD_XML +
				" FROM " + getTableName() +
				" WHERE " + RSD_ID + " IN(" +  ruleList + ")");

			try {
				int i;
				// An entry is made only for ids not already present, so an id repeated within or
				// across batches keeps its first XML and map.
				for(i = 0;oldXMLList.moveToRow(3, i+1);i++) {
					String ruleid = oldXMLList.getValue(RSD_ID);
					String rulexml = new String(oldXMLList.getFileData(RSD_XML));

					RulesetData rd = rdm.getData(ruleid);
					if (rd == null)  {
						rd = new RulesetData(rulexml, new RulesetMap());
						rdm.addRulesetData(ruleid, rd);
					}
				}

				// for the maps, we are going to have to walk through values instead and
				// process the data that way.
				for(i = 0;rulemapdata.moveToRow(3, i+1);i++) {
					// Each map row carries its owner id, key, type and value; the owner picks the
					// RulesetData that gets the key.
					String ruleid = rulemapdata.getValue(RuleMapTable.getOwnerColumnName());
					String key = rulemapdata.getValue(RuleMapTable.getKeyColumnName());
					String type = rulemapdata.getValue(RuleMapTable.getTypeColumnName());
					String value = rulemapdata.getValue(RuleMapTable.getValueColumnName());

					RulesetData rd = rdm.getData(ruleid);
					// Map rows whose owner had no XML row are dropped, so every entry in the
					// result has its XML.
					if (rd != null) {
						rd.getRulesetMap().addKey(key, type, value);
					}
				}
			}
			catch(NoSuchFieldException e) {
				rulesetLogger.error("NoSuchFieldExcpetion adding data in rule manager ", e);

				getICS().SetErrno(-13700);
				throw new AssetException(e.toString());
			}
    }

    /**
     * Load the given rule set class and return the result.   If the class
     * cannot be loaded, it is recompiled from the stored definition.
     *
     */
    private IOMRuleSet loadRuleSet(String rulesetID, String className)
      throws AssetException
    {
			// Instantiates the rule class by name. If that fails, it rebuilds the class from the
			// stored XML and map and tries once more; a second failure is reported as
			// AssetException.
			rulesetLogger.debug("Loading the ruleset  : " + className);
			try {
				// Loading goes through RuleClassFactory with the ICS, so the class is found under
				// the generated class path rather than through this class's loader.
				Class x = RuleClassFactory.loadRuleClass(getICS(), className);

				Object y = x.newInstance();
				if (y instanceof IOMRuleSet == false) {
					getICS().SetErrno(-13700);
					throw new AssetException("Loaded ruleset class is not of type: IOMRuleSet");
				}
				return (IOMRuleSet) y;
			}

			// the class can't be loaded or created: recompile it under the same
			// class name from the stored xml and map, and load it once more.
			catch (Exception e) {
        // Any exception from the first attempt, including the type-check failure above, recompiles
        // the stored definition under the same class name, so the row needs no change.
        try {
					rulesetLogger.debug("Rule class expected but not found: " + e.getMessage() +
						"; attempting to recompile");

					String xml = getRuleset(rulesetID);
          RulesetMap map = getRulesetMap(rulesetID);

          IRuleSetDef rsd = RuleSetDefFactory.make();
          rsd.fromXML(xml, getICS());
          compileClass(rsd, className, map);

					Class x = RuleClassFactory.loadRuleClass(getICS(), className);
					Object y = x.newInstance();
					if (y instanceof IOMRuleSet == false) {
						getICS().SetErrno(-13700);
						throw new AssetException("Loaded ruleset class is not of type: IOMRuleSet");
					}
					return (IOMRuleSet) y;
        }
        catch (ClassNotFoundException ex) {
					rulesetLogger.error("Class not found laoding ruleset ", ex);

          getICS().SetErrno(-13700);
          throw new AssetException("ClassNotFoundException loading ruleset: " + ex);
        }
        catch (InstantiationException ex) {
					rulesetLogger.error("InstantiationException loading ruleset", ex);

          getICS().SetErrno(-13700);
          throw new AssetException("InstantiationException loading ruleset: " + ex);
        }
        catch (IllegalAccessException ex) {
					rulesetLogger.error("IllegalAccessException loading ruleset", ex);

          getICS().SetErrno(-13700);
          throw new AssetException("IllegalAccessException loading ruleset" + ex);
        }
      }

			// a class definition is missing: build a new rule class (with a new
			// class name) from the stored xml and map, and load that one.
			catch (NoClassDefFoundError e) {
        // NoClassDefFoundError is an Error and not caught above. This path builds a class under a
        // new name with createNewRuleClass, which also deletes the old files and rewrites the
        // row's classname.
        try {
					rulesetLogger.debug("Rule class expected but not found: " + e.getMessage() +
						"; attempting to recompile");

					String xml = getRuleset(rulesetID);
          RulesetMap map = getRulesetMap(rulesetID);

          className = createNewRuleClass(rulesetID, xml, map);

					Class x = RuleClassFactory.loadRuleClass(getICS(), className);
					Object y = x.newInstance();
					if (y instanceof IOMRuleSet == false) {
						getICS().SetErrno(-13700);
						throw new AssetException("Loaded ruleset class is not of type: IOMRuleSet");
					}
					return (IOMRuleSet) y;
        }
        catch (ClassNotFoundException ex) {
					rulesetLogger.error("Class not found loading ruleset", ex);

          getICS().SetErrno(-13700);
          throw new AssetException("ClassNotFoundException loading ruleset: " + ex);
        }
        catch (InstantiationException ex) {
					rulesetLogger.error("InstantiationException loading ruletset", ex);

          getICS().SetErrno(-13700);
          throw new AssetException("InstantiationException loading ruleset: " + ex);
        }
        catch (IllegalAccessException ex) {
					rulesetLogger.error("IllegalAccessException loading ruletset", ex);

          getICS().SetErrno(-13700);
          throw new AssetException("IllegalAccessException loading ruleset" + ex);
        }
			}
    }

  /**
   * Reads the classname for one id and loads it; an unknown id throws before any loading.
   */
  public IOMRuleSet getRulesetClass(String rulesetID)
	  throws AssetException
  {
		try {
			// The id is parsed into its numeric literal before it goes into the WHERE text.
			SimpleQuery sq = new SimpleQuery(false, getTableName(), RSD_ID + "=" + toIdLiteral(rulesetID));
			sq.addColumn("classname");

			IQueryList newql = QueryListFactory.makeQuery(getICS(), sq, getTableName());

			IList urlValues = newql.getResults();

			if(urlValues == null || urlValues.hasData() == false) {
				getICS().SetErrno(-13700);
				throw new AssetException("Can't find rule: " + rulesetID);
			}

			String className = urlValues.getValue("classname");
			return loadRuleSet(rulesetID, className);
		}
		catch (NoSuchFieldException e) {
			rulesetLogger.error("NoSuchFieldException getting ruleset class", e);

			getICS().SetErrno(-13700);
			throw new AssetException(e.toString());
		}
  }

	/** 
	*   @param className the requested name of the class of the IOMRuleSet
	*/
	public IOMRuleSet getTempRulesetClass(String className)
	throws AssetException
	{
		// Loads by class name alone with a null ruleset id, so any failure, including one in the
		// recompile path, ends in one AssetException.
		try {
			return loadRuleSet(null, className);
		}
		catch (Exception e) {
			rulesetLogger.error("NoSuchFieldException getting ruleset class", e);

			getICS().SetErrno(-13700);
			throw new AssetException(e.toString());
		}
	}

  /**
   * Loads every ruleset whose id appears in the given column of rulesetIDs, returning them in the
   * order of the query results.
   */
  public IOMRuleSet[] getRulesetClasses(IQueryList rulesetIDs, String columnName)
	  throws AssetException
  {
		try {
			int tid;
			final CompositeString tablename;
			final CompositeString taliasDot;
			CompositeString queryString;

			final IQuery query = rulesetIDs.getQuery();

			// Without an underlying query the ids are read from the result rows into "id IN
			// (a,b,...)" under alias j0. With no rows the condition stays empty.
			if (query == null) {
				tid = 0;
				final CompositeString talias = new CompositeString(
					new CompositeStringBuffer().append(J).appendReference(tid));
				tablename = new CompositeString(
					new CompositeStringBuffer().append(getTableName()).append(SPACE)
						.append(talias));
				taliasDot = new CompositeString(
					new CompositeStringBuffer().append(talias).append(DOT));
				final IList resultList = rulesetIDs.getResults();
				final CompositeStringBuffer sb = new CompositeStringBuffer();
				int i;
				// The first row opens "id IN (" and later rows add a comma first, so the list is
				// only closed when at least one value was written.
				for(i = 0; resultList.moveToRow(3, i+1); i++) {
					if(i != 0)
						sb.append(COMMA);
					else {
						sb.append(RSD_ID);
						sb.append(_IN_LP);
					}
					final String val = resultList.getValue(columnName);
					sb.append(toIdLiteral(val));
				}
				if(i > 0) {
					sb.append(RP);
				}
				queryString = new CompositeString(sb);
			}
			else {
				// With an underlying query the alias number starts at that query's highest id
				// count, keeping j<n> apart from its own aliases; the exists clause then ties
				// j<n>.id to columnName.
				tid = query.getMaxIDCount();
				CompositeString talias = new CompositeString(
					new CompositeStringBuffer().append(J).appendReference(tid));
				tablename = new CompositeString(
					new CompositeStringBuffer().append(getTableName()).append(SPACE)
						.append(talias));
				taliasDot = new CompositeString(
					new CompositeStringBuffer().append(talias).append(DOT));
				queryString = query.getExistsClause(new CompositeString(
					new CompositeStringBuffer().append(taliasDot).append(RSD_ID)),
						columnName);
			}

			// tid + 1 is passed on as the alias count of the new query, one past the alias used
			// here.
			BetterSimpleQuery sq = new BetterSimpleQuery(false, tablename,
				queryString, tid + 1);
			sq.addColumn(RSD_ID,
				new CompositeString(new CompositeStringBuffer().append(
					taliasDot).append(RSD_ID)));
			sq.addColumn(RSD_CLASSNAME,
				new CompositeString(new CompositeStringBuffer().append(
					taliasDot).append(RSD_CLASSNAME)));

			// This table's name is added to the duplicated key set of the input list so the cached
			// result depends on both tables.
			ICacheKeys ck = rulesetIDs.getCacheKeys().duplicate();
			ck.addKey(getTableName());

			IQueryList newql = QueryListFactory.makeQuery(getICS(), sq, ck,
				getTableName());

			IList urlValues = newql.getResults();

			// The array is sized from numRows, and each row is loaded through loadRuleSet, so a
			// missing class can be recompiled during this call.
			IOMRuleSet[] rval = new IOMRuleSet[urlValues.hasData() ? urlValues.numRows() : 0];
			for(int j = 0; urlValues.moveToRow(3, j + 1); j++) {
				String idValue = urlValues.getValue(RSD_ID);
				String className = urlValues.getValue(RSD_CLASSNAME);
				rval[j] = loadRuleSet(idValue, className);
			}
			return rval;
		}
		catch (NoSuchFieldException e) {
			rulesetLogger.error("NoSuchFieldException getting ruleset classes", e);

			getICS().SetErrno(-13700);
			throw new AssetException("NoSuchFieldException getting ruleset classes: " + e);
		}
  }

	/**
	 * OutputStream adapter that sends every write straight to the given log at debug level, used
	 * to capture the compiler's messages.
	 */
	static class iostream extends OutputStream
	{
		Log rulesetlogger;

		private void stream(String s)
		{
			rulesetlogger.debug(s);
		}

		public iostream(Log rulesetlogger)
		{
			this.rulesetlogger = rulesetlogger;
		}

		/**
		 * A single byte is logged as its decimal value, so 65 is logged as "65" and not as a
		 * character.
		 */
		public void write(int b)
			throws IOException
		{
			stream(Integer.toString(b, 10));
		}

		public void write(byte[] b)
			throws IOException
		{
			stream(new String(b));
		}

		public void write(byte[] b, int off, int len)
			throws IOException
		{
			stream(new String(b, off, len));
		}

		/**
		 * Nothing is buffered, so close and flush have no work; closing doesn't release the log.
		 */
		public void close()
			throws IOException
		{
		}

		public void flush()
			throws IOException
		{
		}
	}
}
