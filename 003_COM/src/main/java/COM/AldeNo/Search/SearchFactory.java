/*
 * Keeps a process-wide registry that maps search engine IDs to class names and builds engine
 * instances from it by reflection. The first call to either public method runs initialization: it
 * reads the verbosity and debug-engine properties, registers each built-in engine whose class can
 * be loaded, then instantiates each class listed in cs.searchenglist to learn its ID.
 * getSearchEngine looks the ID up, constructs a fresh instance with the app as its only
 * constructor argument and, when the debug engine is enabled, wraps it in a DebugSearchEngine. All
 * state is static and lasts until reset().
 */
package COM.AldeNo.Search;

import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Util.ftUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchFactory {
  protected static final String mSEmpty          = "";           // Empty string
  protected static final String mSNext           = ";";          // Next registry item
  protected static final String mSEqual          = "=";          // Registry name value seperator

  protected static final String mSInitialization = "*** Registering SearchEngines...";    // Intialization message
  protected static final String mSRegistered     = "*** SearchEngine Registered: ";      // Search engine registered
  protected static final String mSNotRegistered  = "*** SearchEngine Not Registered: ";  // Search engine not registered
  protected static final String mSAttributeErr   = "*** No searchengine attribute value for ";

  protected static final String mSRegException   = "    Register SearchEngine Exception: ";  // Exception registering search eng
  protected static final String mSRegError       = "    Register SearchEngine Error: ";      // Error registering search eng
  protected static final String mSNoEngine       = "*** Failed to create SearchEngine class instance: ";
  protected static final String mSGetException   = "    Get SearchEngine Exception: ";    // Exception getting search eng
  protected static final String mSGetError       = "    Get SearchEngine Error: ";        // Error getting search eng
  protected static final String mSNoDebug        = "*** Failed to initialize debugSearchEngine.";
  protected static final String mSInitException  = "    Initialize debugSearchEngine Exception: ";// Exception initializing debugSearchEngine
  protected static final String mSInitError      = "    Initialize debugSearchEngine Error: ";// Error initializing debugSearchEngine

  protected static final String mSVerboseProperty= "se.verbose";

  /**
   * Set at the start of initSearchFactory, before any engine is registered, so registration runs
   * once per reset whichever public method is called first.
   */
  private static boolean bInitialized           = false;      // Set to true after init; cleared by reset().
  private static boolean bGotDebugSE            = false;      // If true, debug SE init'ed OK.
  /**
   * Read from cs.searchengdebug only when the DebugSearchEngine class loaded; otherwise it stays
   * false.
   */
  private static boolean bUseDebugSE            = false;      // If true, always use debug SE.
  /**
   * Gates only failure messages; success messages are always passed to emitMessage.
   */
  private static boolean bVerbose                = false;      // If true, write reg & get success/fail messages.

  /**
   * Keys for built-in engines are lower-cased before insertion, while keys from cs.searchenglist
   * are stored as the engine reports them; values are fully qualified class names.
   */
  protected static Hashtable m_RegistryHash     = null;       // SE ID-to-classname registry
  private static String      sSENameList        = mSEmpty;    // List of registered SE names
  private static int         iSENameCount       = 0;          // Number of SE names registered

  static {
    m_RegistryHash = new Hashtable(6);    //  Aggregate SE registry
  }

  /**
   * Returns the factory to its uninitialized state, so the next getSearchEngineList or
   * getSearchEngine call re-reads the properties and rebuilds both the registry and the name list.
   */
  public static void reset() {
    bInitialized    = false;
    bGotDebugSE     = false;
    bUseDebugSE     = false;
    bVerbose        = false;
    m_RegistryHash.clear();
    sSENameList     = mSEmpty;
    iSENameCount    = 0;
  }

  /**
   * Writes at debug level, so messages appear only when that logger has debug enabled.
   */
  private static void emitMessage(String sMsg) {
    Log log = LogFactory.getLog("oracle.wcsites");
    log.debug(sMsg);
  }

  // Build a semi-colon delimited SE ID list
  private static void addName(String sName) {
    // The DebugSE ID is kept out of the list in any letter case, though it is still in the hash.
    // Example: registering AV, Verity, then DebugSE leaves the list as av;verity and the count at
    // 2; the count decides whether a separator goes first.
    if ( !"DebugSE".equalsIgnoreCase(sName) ) {
      if ( iSENameCount > 0 )
        sSENameList += mSNext;
      sSENameList += sName;
      iSENameCount++;
    }
  }

  /* ***********************************************************************

    API Methods

  *********************************************************************** */

  /*
    Return a semi-colon delimited list of registered search engine IDs
    excluding the special-use DebugSE id.
  */
  public static String getSearchEngineList(ftAppLogic app) {
    // The first caller triggers registration using its own app's properties.
    if ( !bInitialized )
      initSearchFactory(app);
    return sSENameList;
  }


  /*
    Return an instance of a search engine, given its registered ID.
  */
  public static FTSearchEngine getSearchEngine(ftAppLogic app, String sEngine) {
    if ( !bInitialized )
      initSearchFactory(app);

    FTSearchEngine eng = null;
    if ( ftUtil.goodString(sEngine) ) {
      // Built-in IDs were stored lower-cased, so the lookup lower-cases too; an unknown ID gives a
      // null class name, which getEngineFromClassName turns into a null engine.
      sEngine = sEngine.toLowerCase();
      String sClassName = (String) m_RegistryHash.get(sEngine);
      eng = getEngineFromClassName(sClassName, app);
    }

    // If sys config specifies always use DebugSE, init it.
    if (bUseDebugSE && eng != null) {
      eng = initDebugSearchEngine(eng, app);
    }

    return eng;
  }

    /* ***********************************************************************

    Private Methods

  *********************************************************************** */

  private static boolean booleanProperty(ftAppLogic app, String sPropertyName) {
    boolean bVal = false;
    // Only a case-insensitive "true" gives true; a missing property or any other text gives false.
    String sVal = app.getProperty(sPropertyName);
    if ( "true".equalsIgnoreCase(sVal) )
      bVal = true;
    return bVal;
  }

  /*
    Initialize the search factory for the current app; register the std
    engines and any engines specified in the registry property.
    Assume all engines and registry entries are fixed, no need to be threadsafe.
  */
  private static void initSearchFactory(ftAppLogic app) {
    // Verbosity is read first so that failures in the registrations below are reported according
    // to it.
    bVerbose = booleanProperty(app, "searcheng.regdebug");
    bInitialized = true;
    emitMessage(mSInitialization);

    // A built-in engine is registered only if its class loads; a missing one is skipped without
    // stopping the rest.
    registerStdEngine("AV", "COM.AldeNo.Search.AV.AVSearchEngine");
    registerStdEngine("Verity", "COM.AldeNo.Search.Verity.VeritySearchEngine");
    registerStdEngine("Autonomy", "COM.AldeNo.Search.Autonomy.AutonomySearchEngine");

    // DebugSE must be present in the COM.AldeNo.Search.Debug package.
    bGotDebugSE = registerStdEngine("DebugSE", "COM.AldeNo.Search.Debug.DebugSearchEngine");
    if (bGotDebugSE) {
      bUseDebugSE = booleanProperty(app, "cs.searchengdebug");
    }

    // Init any engines listed in config var cs.searchenglist.
    String sEngList = app.getProperty("cs.searchenglist");
    // Extra engines are processed after the built-ins, so an extra engine reporting the same
    // lower-case ID replaces the built-in mapping.
    initExtraEngines( app,  sEngList );
  }


  // Init any engines specified in the registration list property.

  private static void initExtraEngines(ftAppLogic app, String sEngList )
  {
    if ( ftUtil.goodString(sEngList) ) {
      // Default StringTokenizer delimiters apply: entries are separated by spaces, tabs or line
      // breaks, not by semicolons.
      StringTokenizer st = new StringTokenizer(sEngList);
      while ( st.hasMoreTokens() ) {
        String sClassName = st.nextToken();

        if ( ftUtil.goodString(sClassName) ) {
          // Each listed class is instantiated here only to ask it for its ID; this instance is
          // then dropped, and getSearchEngine later builds a new one from the stored class name.
          FTSearchEngine eng = getEngineFromClassName(sClassName, app);

          if (eng != null) {
            String sAttrVal = eng.getIDAttributeValue();
            // A class that cannot be built or reports no ID is not registered; the missing-ID case
            // is logged even when not verbose.
            if ( ftUtil.goodString( sAttrVal ) ) {
              m_RegistryHash.put(sAttrVal, sClassName);
              addName(sAttrVal);
              emitMessage(mSRegistered + sAttrVal + mSEqual + sClassName);
            }
            else {
              emitMessage(mSAttributeErr + sClassName );
            }
          }
        }
      }
    }
  }


  // Register a standard search engine dynamically.  Return true if reg.d OK.
  private static boolean registerStdEngine(String sAttrID, String sClassName) {
    if ( ftUtil.goodString(sClassName) ) {
      String sMessage = null;
      try {
        // Only checks that the class can be loaded and statically initialized; no instance is
        // created, so a constructor problem shows up later in getEngineFromClassName.
        Class.forName(sClassName);
        sAttrID = sAttrID.toLowerCase();
        m_RegistryHash.put(sAttrID, sClassName);
        addName(sAttrID);
        emitMessage(mSRegistered + sAttrID + mSEqual + sClassName);
        return true;
      } catch (ClassNotFoundException ex) {
        sMessage = mSRegException + ex.toString();
      } catch (Exception ex) {
        sMessage = mSRegException + ex.toString();
      } catch (Error ex) {
        sMessage = mSRegError + ex.toString();
      }
      if ( bVerbose ) {
        emitMessage( mSNotRegistered );
        emitMessage( sMessage );
      }
    }
    return false;
  }



  // Given a class name (e.g. "COM.AldeNo.Search.Verity.VeritySearchEngine"),
  // return an instance of its class.
  // Note: sClassName is here regarded as sufficient evidence that you really want
  // a search engine...

  private static FTSearchEngine getEngineFromClassName(String sClassName, ftAppLogic app) {
    FTSearchEngine eng = null;

    if ( ftUtil.goodString(sClassName) ) {
      String sMessage = null;
      try {
        Class searchengDef = Class.forName(sClassName);
        // The engine class must have a public constructor taking exactly one Object parameter; the
        // app is passed through it.
        Class appArgsClass[] = {Object.class};
        Object appArgs[] = {app};
        Constructor appArgsConstructor = searchengDef.getConstructor(appArgsClass);
        // A class that is not an FTSearchEngine fails this cast; the ClassCastException lands in
        // the general catch below and the method returns null.
        eng = (FTSearchEngine) appArgsConstructor.newInstance(appArgs);
      } catch (ClassNotFoundException ex) {
        sMessage = mSGetException + ex.toString();
      } catch (InvocationTargetException ex) {
        sMessage = mSGetException + ex.toString();
      } catch (Exception ex) {
        sMessage = mSGetError + ex.toString();
      }

      // Any failure leaves eng null; the reason is written only when verbose.
      if ( eng == null && bVerbose ) {
        emitMessage(mSNoEngine + sClassName );
        emitMessage(sMessage);
      }
    }
    return eng;
  }


  // Init debugSearchEngine with the engine just created.
  private static FTSearchEngine initDebugSearchEngine( FTSearchEngine eng, ftAppLogic app) {
    String sMessage;
    try {
      // A new DebugSearchEngine is created per call and handed the real engine through its
      // setSearchEngine(FTSearchEngine) method, found by reflection.
      FTSearchEngine db_eng = getEngineFromClassName( "COM.AldeNo.Search.Debug.DebugSearchEngine", app);
      Class searchengDef = Class.forName("COM.AldeNo.Search.Debug.DebugSearchEngine");
      Class argTypes[] = { FTSearchEngine.class };
      Method setSearchEngineMethod = searchengDef.getMethod( "setSearchEngine", argTypes);
      Object setSearchEngineArgs[] = { eng };
      // If the debug engine could not be built, db_eng is null and invoking an instance method on
      // it throws, which the general catch handles.
      setSearchEngineMethod.invoke( db_eng, setSearchEngineArgs );

      return db_eng;

    } catch (ClassNotFoundException ex) {
        sMessage = mSInitException + ex.toString();
    } catch (NoSuchMethodException ex) {
        sMessage = mSInitException + ex.toString();
    } catch (Exception ex) {
        sMessage = mSInitError + ex.toString();
    }

    // Unlike the registration paths, this failure is logged regardless of verbosity, and the
    // caller still gets the original engine.
    emitMessage( mSNoDebug );
    emitMessage( sMessage );
    return eng;
  }


}
