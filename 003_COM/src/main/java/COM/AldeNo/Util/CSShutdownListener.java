package COM.AldeNo.Util;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Common.CS;
import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Common.ftAppLogic;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Platform.IFTEventManager;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Servlet.FRequestObj;

import java.io.File;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import oracle.core.ojdl.logging.LoggingConfiguration;
import oracle.core.ojdl.logging.LoggingConfigurationException;
import oracle.wcsites.controllers.compilation.platform.GroovyCompileDirectoryResolver;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CSShutdownListener implements ServletContextListener {

    private static final Log log = LogFactory.getLog("oracle.wcsites.event");
    /**
     * Default Constructor.
     */
    public CSShutdownListener() {
        super();
    }

    /*
     * Call when contentserver application is being stopped. We can gracefully stop the event engine.
     */
    public void contextDestroyed(ServletContextEvent event) {
        log.info(" CSShutdownListener contextDestroyed is called");
        ContentServer.installRunning.set(true);
        ftTimedHashtable.killCleanerThread();

        // stop the event engine
        ServletContext context = event.getServletContext();
        IFTEventManager obj = (IFTEventManager) context.getAttribute("EVENT_MANAGER");
        if (null != obj) {
            FRequestObj rqo =
                    FRequestObj.newInstance(null, null, null, null, context);
            try {
                obj.StopEventEngine(new ContentServer(rqo));
                rqo.close();
            } catch (Exception ex) {
                log.error(" Event engine was not started yet");
            }
        }

        FTValList logicIn  = new FTValList();
        logicIn.setValString("method", "cleanup");
        try {
            ICS ics = Factory.newCS();
            ics.runTag("TempBlobs.cleanup", logicIn);
        } catch (Exception e) {
        }
    }

    public void contextInitialized(ServletContextEvent event) {

        log.info(" CSShutdownListener is initialized");
        // The shared file systems (dbasefs): the configuration folder's NIOSharedServices.xml, and
        // the password of its connectors, on the server's data source.
        String sitesConfig = System.getProperty("sites.config");
        if (System.getProperty("sites.nio.sharedServices") == null && sitesConfig != null
                && new File(sitesConfig, oracle.sites.nio.nioPath.sharedXml).exists()) {
            System.setProperty("sites.nio.sharedServices", new File(sitesConfig, oracle.sites.nio.nioPath.sharedXml).getPath());
        }
        // The logging of the configuration folder's logging-config.xml (the log file, the levels),
        // once in a JVM: the code's logs reach java.util.logging through SLF4J's binding.
        if (System.getProperty(LoggingConfiguration.CONFIG_FILE_PROPERTY) == null && sitesConfig != null
                && new File(sitesConfig, "logging-config.xml").exists()) {
            System.setProperty(LoggingConfiguration.CONFIG_FILE_PROPERTY, new File(sitesConfig, "logging-config.xml").getPath());
            try {
                new LoggingConfiguration();
            } catch (LoggingConfigurationException e) {
                log.error("Logging configuration not applied", e);
            }
        }
        oracle.sites.nio.filesystem.database.DatabaseConfiguration.getInstance().setDBConfiguration(
                oracle.sites.nio.filesystem.database.DatabaseConnector.DbRepositoryType.SHARED_FS,
                new oracle.sites.nio.filesystem.database.DatabaseParams(System.getProperty("csDataSource.dbpwd", "")));
        initializeGroovyCompileTempDirectory(event.getServletContext());
        GroovyCompileDirectoryResolver.resolveBaseDirectory();
        try {
            String approot =
                    event.getServletContext().getRealPath("/");
            new ApplicationRoot(approot);
            KeyValueStore kvStore = KeyValueStoreProvider.getStore();
            // update JspRoot Ucmtag value if root has changed
            String oldJspRoot = ftUtil.osSafeSpec(kvStore.getValue("cs.jsproot", "false").toString());
            String newJspRoot = ftUtil.osSafeSpec(ftUtil.getWebRoot());
            if (newJspRoot != null && !newJspRoot.endsWith(File.separator)) {
                newJspRoot = newJspRoot + File.separator;
            }
            newJspRoot = ftUtil.osSafeSpec(newJspRoot + "jsp");
            if (!oldJspRoot.equals(newJspRoot)) {
                // JspRoot has changed, update ucmtag value
                KeyValueStoreProvider.getWritableStore().setLocalValue("cs.jsproot", newJspRoot);
            }

            // start the event engine with an application logic of its own, and leave its manager
            // in the context for contextDestroyed
            FRequestObj eventRequest = FRequestObj.newInstance(null, null, null, null, event.getServletContext());
            ftAppLogic eventApp = ((CS) eventRequest.GetICSObject()).getManager();
            IFTEventManager eventManager = eventApp.iRequestObject.GetEventManager();
            if (eventManager != null) {
                eventManager.StartEventEngine(eventApp);
                event.getServletContext().setAttribute("EVENT_MANAGER", eventManager);
            }

            //kick-off event engine
            String events = System.getProperty("enable.eventsOnStartup");
            if(events != null) {
                try {
                    String[] eventnames = events.split(",");
                    ICS ics = Factory.newCS();
                    //enable events
                    for(String eventname: eventnames) {
                        //look up the event to see if it exists and is disabled
                        IList eventList = ics.ReadEvent(eventname, "eventList");
                        String enabled = null;
                        if(null != eventList && eventList.hasData()) {
                            try {
                                enabled = eventList.getValue("enabled");
                            } catch (NoSuchFieldException ex) {

                            }
                        }
                        if("false".equals(enabled)) {
                            log.debug("Enabling event " +eventname);
                            ics.EnableEvent(eventname);
                        }
                    }
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            log.error(" Events could not be started on startup", e);
        } finally {
            // 1 minute to safely resume install processes
            ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.schedule(new Runnable() {
                @Override
                public void run() {
                    ContentServer.installRunning.set(false);
                }
            }, 60, TimeUnit.SECONDS);
        }
    }

    private void initializeGroovyCompileTempDirectory(ServletContext context){
        // The temp directory attribute may be a java.io.File or a String
        Object tempDirectory = context.getAttribute(ServletContext.TEMPDIR);
        if(tempDirectory instanceof File){
            System.setProperty("cs.groovy.servlet.temp.directory", ((File) tempDirectory).getAbsolutePath());
        }else if(tempDirectory != null){
            System.setProperty("cs.groovy.servlet.temp.directory", 
                                tempDirectory.toString());
        }
    };
}
