/*
 * Runs page controllers, written either as Groovy classes or as scripts for another JSR-223
 * engine, and returns the ModelAndView they build. evaluate calls _evaluate, then adds page,
 * device, variable, header and query-parameter data to the model. For Groovy, _evaluate gets a
 * Controller instance from getController, which reads the CompilationResult cached under CACHE_KEY
 * or compiles the controllers when no result is cached. Other extensions run through Bindings with
 * an engine chosen by file extension. The static fields are filled once by init on first
 * construction and shared by every instance. The compile and status methods turn CompilationResult
 * objects into cached state or into per-source ControllerStatusInfo maps.
 */
package COM.AldeNo.Common;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Cache.LinkedCache;
import COM.AldeNo.Cache.LinkedCacheProvider;
import COM.AldeNo.CatalogManager.ElementCatalog;
import COM.AldeNo.ContentServer.PageData;
import COM.AldeNo.ContentServer.SiteCatalog;
import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.AnnProcessorFactory;
import COM.AldeNo.Interfaces.Controller;
import COM.AldeNo.Interfaces.ControllerProcessor;
import COM.AldeNo.Interfaces.DependenciesAwareModelAndView;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.ModelAndView;
import COM.AldeNo.Interfaces.ModelAndViewInstance;
import COM.AldeNo.Interfaces.PageHelper;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Interfaces.WCSController;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cache.CacheRegionConfig;
import com.ralbevex.cache.CacheRegionConfigImpl;
import com.ralbevex.cs.core.mobility.device.Device;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.script.Bindings;
import javax.script.Compilable;
import javax.script.CompiledScript;
import javax.script.ScriptEngine;
import javax.script.ScriptException;
import javax.servlet.http.HttpServletRequest;

import oracle.wcsites.controllers.GroovyPlatform;
import oracle.wcsites.controllers.compilation.platform.Groovy;
import oracle.wcsites.controllers.compilation.platform.PlatformBuilder;
import oracle.wcsites.controllers.compilation.state.CompilationError;
import oracle.wcsites.controllers.compilation.state.CompilationResult;
import oracle.wcsites.controllers.exception.InstrumentationException;
import oracle.wcsites.controllers.exception.InvalidControllerSourceException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implementor of controller processer<br>
 * provides helper functions to find compile, load and run controllers
 */
public class ControllerProcessorImpl implements ControllerProcessor<Class<?>> {
    /**
     * Created by reflection in init; supplies template maps, controller element names, controller
     * dependency items and the list of all controller names. Stays null until init succeeds.
     */
    private static PageHelper pageHelper = null;

    /**
     * Keys for request data in the model map or the script bindings. Scripts and views read data
     * under these exact strings, so changing a value changes what they find.
     */
    public static final String ICSSTRING = "ics";

    public static final String DEVICE = "device";

    public static final String ICSVARS = "icsVars";

    public static final String ICSSESSIONVARS = "icsSSVars";

    public static final String VIEW = "view";

    public static final String QUERYPARAMS = "queryParameters";

    public static final String HEADERS = "headers";

    public static final String TEMPLATEMAP = "templateMap";

    public static final String TEMPLATEPARAMS = "tempalteParameters";

    public static final String ELEMENTPARAMS = "elementParameters";

    public static final String MODELANDVIEW = "modelAndView";

    /**
     * Set to true only after every step of init has succeeded. If init throws, the flag stays
     * false and the next constructor tries again.
     */
    private static boolean initialized = false;

    /**
     * KeyValueStore key read by compile(String). A value of "true", in any case, means only the
     * named controller and its parent chain are compiled instead of every controller.
     */
    private static final String COMPILE_SINGLE_CONTROLLER = "cs.compile.controller.single";

    private static final Log log = LogFactory.getLog("oracle.wcsites.controller");

    /**
     * Cache region that holds a single CompilationResult under CACHE_KEY. The same key is also the
     * entry's dependency name, which lets invalidateDependencies clear it.
     */
    private static LinkedCache cache = null;
    private static final String GROOVY_CACHE = "groovy-cache";
    /**
     * Size passed to CacheRegionConfigImpl only when init has to create the region itself.
     */
    private static final int MAX_ELEMENTS = 10000;
    /**
     * Built from the two class names joined by a dot. compile uses it as the cache key and as the
     * dependency passed to invalidateDependencies.
     */
    private static final String CACHE_KEY = ControllerProcessorImpl.class.getName() + "." + CompilationResult.class.getName();

    /**
     * Element catalog built in init from the dummy ICS's manager. It supplies element existence,
     * file extensions, source paths, external-modification checks and the XML cache of script
     * text.
     */
    private static ElementCatalog mElems = null;
    /**
     * Filled in init from the factory. Each processor runs against a Groovy controller before
     * handleRequest, and their data is merged into the model afterwards.
     */
    private static List<AnnProcessor> annProcessors;

    /**
     * init runs on every construction but does work only while initialized is false.
     */
    public ControllerProcessorImpl() {
        init();
    }

    /**
     * run the controller and fill its model with request data
     *
     * @param realIcs        real ics object obtained using CS
     * @param pagename       page context
     * @param controllerName controller name
     * @param device         requesting device
     * @return model and view produced by the controller
     * @throws ScriptException
     */
    @Override
    public ModelAndView evaluate(ICS realIcs, String pagename, String controllerName, Device device) throws ScriptException {
        // Any failure, including a null result, is rethrown as a ScriptException whose message
        // names the controller.
        ModelAndView ret = null;
        try {
            ret = _evaluate(realIcs, pagename, controllerName, device);
            if (null == ret) {
                // Thrown inside the try, so the catch below wraps it like any other failure.
                throw new ControllerException("Controller " + controllerName + " returned null for handleRequest call");
            }
            // The cast means realIcs must be a CS instance.
            SiteCatalog siteCatalog = new SiteCatalog(((CS) realIcs).getManager());
            // Page entries are added only when pagename passes goodString. Without a page, the
            // model gets only the device, variables, headers and query parameters.
            if (Utilities.goodString(pagename)) {
                PageData pageData = siteCatalog.get(pagename);
                ret.getModel().put(VIEW, pagename);
                ret.getModel().put(TEMPLATEMAP, pageHelper.getTemplateMap(realIcs, pageData.getRootElement()));
                ret.getModel().put(ELEMENTPARAMS, getElementCatalogParameters(realIcs, pagename));
                ret.getModel().put(TEMPLATEPARAMS, getTemplateParameters(realIcs, pagename));
            }
            // These puts run after the controller has filled its model, so they replace any
            // entries it stored under the same keys.
            ret.getModel().put(DEVICE, device);
            ret.getModel().put(ICSVARS, _getICSVariables(realIcs));
            ret.getModel().put(ICSSESSIONVARS, _getICSSessionVariables(realIcs));
            ret.getModel().put(HEADERS, _getHeadersMap(realIcs));
            ret.getModel().put(QUERYPARAMS, _getQueryParams(realIcs));
            return ret;
        } catch (InstantiationException | IllegalAccessException | ControllerException | ClassNotFoundException | IOException e) {
            log.error("Exception processing controller " + controllerName);
            throw new ScriptException(new Exception("Exception processing controller " + controllerName, e));
        } catch (Throwable t) {
            log.error("Exception processing controller " + controllerName);
            throw new ScriptException(new Exception("Exception processing controller " + controllerName, t));
        }
    }

    /**
     * Key to store compiled code for the controller
     *
     * @param sName controller name
     * @return the key
     */
    private String _getCompiledCodeKey(String sName) {
        // Example: "Foo" becomes "Foo COMPILED_CODE". The compiled script shares the XML cache
        // with the script text, and this suffix keeps the two entries of one element apart.
        return sName + " COMPILED_CODE";
    }

    /**
     * to check files changed externally
     *
     * @return true if files are to be checked for external changes
     */
    public boolean checkFiles() {
        // Builds a new dummy ICS through Factory.newCS on every call to reach the manager's
        // checkFiles setting.
        return ((CS) _getDummyIcs()).getManager().checkFiles();
    }

    /**
     * helper to look up element text
     *
     * @param elementName controller name
     * @return returns element text
     */
    protected String lookupScriptText(String elementName) {
        // Returns the element's source text from the XML cache, or reads it from the catalog on a
        // miss.
        LinkedCache elementCache = mElems.getXMLCache(true);
        String script = null;

        if ((script = (String) elementCache.get(elementName)) != null) {
            log.debug("Found script " + elementName + " in cache");
            // The cached text is reused unless file checking is on and the element changed on
            // disk. In that case both the text and the compiled-script entry are dropped, so
            // _lookupCompiledScript also recompiles.
            if (checkFiles()) {
                if (mElems.isExternallyModified(elementName)) {
                    log.debug("Script " + elementName + " was externally modified");
                    elementCache.remove(elementName);
                    elementCache.remove(_getCompiledCodeKey(elementName));
                    script = null;
                }
            }

        }

        // Not in cache or cache was updated
        if (script == null) {
            log.debug("Did not find script " + elementName + " in cache");
            // Copies the whole element stream into a string. An IOException becomes an unchecked
            // RuntimeException.
            InputStream in = mElems.getElement(elementName);
            StringWriter writer = new StringWriter();
            try {
                IOUtils.copy(in, writer);
            } catch (IOException e) {
                throw new RuntimeException("Cannot read groovy element " + elementName, e);
            }
            script = writer.getBuffer().toString();

        }
        // StringWriter output is never null, so the text just read or found is always stored back
        // into the cache.
        if (script != null) {
            elementCache.put(elementName, script);
        }
        return script;
    }

    /**
     * Looks up the page's root element and lets the catalog fill its default criteria. An unknown
     * page or a page without a root element gives an empty map.
     */
    private Map<String, String> getElementCatalogParameters(ICS ics, String pagename) {
        String elementName = null;
        SiteCatalog siteCatalog = new SiteCatalog(((CS) ics).getManager());
        PageData pageData = siteCatalog.get(pagename);
        if (null != pageData) {
            elementName = pageData.getRootElement();
        }
        Map<String, String> ret = new HashMap<String, String>();
        if (null != elementName) {
            mElems.defaultCriteria(elementName, ret);
        }
        return ret;

    }

    /**
     * helper to look up script in cache or compile element
     *
     * @param scriptEng
     * @param elementName
     * @return compiled script
     * @throws javax.script.ScriptException
     */
    protected CompiledScript _lookupCompiledScript(Compilable scriptEng, String elementName) throws ScriptException {
        // Same cache and invalidation pattern as lookupScriptText, but for the compiled form under
        // _getCompiledCodeKey.
        LinkedCache elementCache = mElems.getXMLCache(true);
        CompiledScript ret = null;

        if ((ret = (CompiledScript) elementCache.get(_getCompiledCodeKey(elementName))) != null) {
            if (checkFiles()) {
                if (mElems.isExternallyModified(elementName)) {
                    log.debug("Script " + elementName + " was externally modified");
                    elementCache.remove(_getCompiledCodeKey(elementName));
                    ret = null;
                }
            }

        }

        // On a miss, the element source is read straight from the catalog, compiled by the engine
        // and cached. The text entry is left as it was.
        if (ret == null) {

            InputStream in = mElems.getElement(elementName);
            StringWriter writer = new StringWriter();
            try {
                IOUtils.copy(in, writer);
            } catch (IOException e) {
                throw new RuntimeException("Cannot read element " + elementName, e);
            }
            String scriptText = writer.getBuffer().toString();

            if (scriptText != null) {
                ret = scriptEng.compile(scriptText);
                elementCache.put(_getCompiledCodeKey(elementName), ret);
            }

        }
        return ret;

    }

    private ModelAndView _evaluate(ICS realIcs, String pagename, String controllerName, Device device) throws Exception {
        DependenciesAwareModelAndView ret = null;
        // The check runs before the extension lookup, so a missing element always ends in
        // ControllerException.
        if (!_exist(controllerName)) {
            throw new ControllerException("Controller " + controllerName + " does not exist in Content Server");
        }
        String extension = mElems.getFileExt(_getElementName(controllerName));
        // The extension chooses the path: "groovy", in any case, runs a compiled controller class,
        // and anything else runs a script engine.
        if ("groovy".equalsIgnoreCase(extension)) {

            Controller controller = getController(realIcs, pagename, controllerName, device);

            // Each processor writes to its own fresh map, and the maps are merged in list order. A
            // later processor's value wins when two use the same key.
            Map holder = new HashMap();
            for (AnnProcessor proc : annProcessors) {
                Map dataMap = new HashMap();
                proc.processAnnotation(realIcs, controller, dataMap);
                holder.putAll(dataMap);
            }
            // handleRequest runs after all annotation processing, on an instance that
            // getController already filled with request data.
            ret = controller.handleRequest();

            if (null != ret) {
                if (ret.getModel() != null) {
                    // Annotation data is added after handleRequest, so it replaces controller
                    // model entries with the same keys. When the result or its model is null,
                    // nothing is merged.
                    ret.getModel().putAll(holder);
                }
            }

        } else {

            // Non-Groovy path: the engine comes from the shared ScriptEngineManager by extension,
            // and a missing engine becomes IllegalArgumentException.
            ScriptEngine scriptEng = ElementCatalog.scriptEngineMgr.getEngineByExtension(extension);
            if (null == scriptEng) {
                throw new IllegalArgumentException("Unable to find scripting engine for element " + _getElementName(controllerName));
            }
            // Read even when the engine is Compilable. This refreshes the text cache and drops
            // stale entries when the file changed externally.
            String scriptText = lookupScriptText(_getElementName(controllerName));
            SiteCatalog siteCatalog = new SiteCatalog(((CS) realIcs).getManager());
            Bindings bind = scriptEng.createBindings();
            if (Utilities.goodString(pagename)) {
                PageData pageData = siteCatalog.get(pagename);
                bind.put(TEMPLATEMAP, pageHelper.getTemplateMap(realIcs, pageData.getRootElement()));
                bind.put(TEMPLATEPARAMS,getTemplateParameters(realIcs, pagename));
                bind.put(VIEW, pagename);
                bind.put(ELEMENTPARAMS, getElementCatalogParameters(realIcs, pagename));
            }
            bind.put(ICSSTRING, realIcs);
            bind.put(DEVICE, device);
            bind.put(ICSVARS, _getICSVariables(realIcs));
            bind.put(ICSSESSIONVARS, _getICSSessionVariables(realIcs));
            bind.put(HEADERS, _getHeadersMap(realIcs));
            bind.put(QUERYPARAMS, _getQueryParams(realIcs));
            // The script gets an empty ModelAndViewInstance through the "modelAndView" binding and
            // fills it. The script's own return value is not used.
            ret = new ModelAndViewInstance(new HashMap(), new ArrayList());
            bind.put(MODELANDVIEW, ret);
            // Compilable engines reuse the cached compiled script. Other engines evaluate the text
            // on every request.
            if (scriptEng instanceof Compilable) {
                _lookupCompiledScript((Compilable) scriptEng, _getElementName(controllerName)).eval(bind);
            } else {
                scriptEng.eval(scriptText, bind);
            }
        }
        // Runs on both paths, recording the controller's dependency item for the current request.
        CacheManager.RecordItem(realIcs, pageHelper.getControllerDep(realIcs, controllerName));
        return ret;

    }

    @Override
    public Controller getController(ICS realIcs, String pagename, String controllerName, Device device) throws Exception {
        String elementName = _getElementName(controllerName);
        // Returns null for non-Groovy elements, so callers must handle a missing controller for
        // script controllers.
        if (!_exist(controllerName)) {
            throw new ControllerException("Controller " + controllerName + " does not exist in Content Server");
        }
        String extension = mElems.getFileExt(elementName);
        if (!"groovy".equalsIgnoreCase(extension)) {
            return null;
        }
        boolean recompile = false;
        boolean invalidate = false;
        // invalidate becomes true only when file checking is on and the element changed. It is
        // passed to compile to clear cache dependencies.
        if (checkFiles()) {
            if (mElems.isExternallyModified(elementName)) {
                recompile = true;
                invalidate = true;
            }
        }
        CompilationResult<Class<?>> result = null;

        result = loadCachedResult();
        // Overwrites the earlier flag, so compilation happens only when nothing is cached under
        // CACHE_KEY.
        recompile = result == null;
        if (recompile) {
            // Compiles every controller pageHelper lists. Any result that is not a full success
            // throws ControllerException.
            result = compile(realIcs, invalidate);
        } else {
            if (log.isDebugEnabled()) {
                log.debug("Using previously compiled controller " + controllerName);
            }
        }
        // findControllers calls newInstance, so each call returns a new controller object rather
        // than a shared one.
        Controller controller = findController(result, controllerName);

        // Request data is pushed into WCSController instances before handleRequest. Page data is
        // set only when pagename passes goodString.
        if (controller instanceof WCSController) {
            WCSController wcscontroller = (WCSController) controller;
            wcscontroller.setICS(realIcs);
            wcscontroller.setHeaders(_getHeadersMap(realIcs));
            wcscontroller.setQueryParams(_getQueryParams(realIcs));
            wcscontroller.setSessionVariables(_getICSSessionVariables(realIcs));
            wcscontroller.setVariables(_getICSVariables(realIcs));
            wcscontroller.setDevice(device);
            if (ftUtil.goodString(pagename)) {
                SiteCatalog siteCatalog = new SiteCatalog(((CS) realIcs).getManager());
                PageData pageData = siteCatalog.get(pagename);

                wcscontroller.setTemplateMap(pageHelper.getTemplateMap(realIcs, pageData.getRootElement()));
                wcscontroller.setTemplateParams(getTemplateParameters(realIcs, pagename));
                wcscontroller.setElementCatalogParameters(getElementCatalogParameters(realIcs, pagename));
                controller = (Controller) wcscontroller;
            }
        }
        return controller;

    }

    /**
     * Looks up one source. If the registry's lookup has no entry for it, the map has no key and
     * this returns null.
     */
    private Controller findController(CompilationResult<Class<?>> result, String sourceName) throws ControllerException {
        return findControllers(result, Collections.singleton(sourceName)).get(sourceName);
    }

    /**
     * Maps each source name to a new instance of the one class compiled from it that implements
     * Controller.
     */
    private Map<String, Controller> findControllers(CompilationResult<Class<?>> result, Collection<String> sourceNames) throws ControllerException {

        Map<String, Collection<String>> reverseLookup = result.sourceRegistry.lookup(sourceNames);
        Map<String, Controller> controllerMapping = new HashMap<>();

        for (Map.Entry<String, Collection<String>> entry : reverseLookup.entrySet()) {
            String sourceName = entry.getKey();
            Collection<String> classes = entry.getValue();

            // Class names come from the registry's reverse lookup. Only classes assignable to
            // Controller count, so helper classes in the same source are ignored.
            Collection<Class<?>> controllerClasses = classes.parallelStream()
                    .map(className -> result.binary(className))
                    .filter(klass -> Controller.class.isAssignableFrom(klass))
                    .collect(Collectors.toList());

            // Exactly one implementation is required. Example: a source defining two Controller
            // classes throws tooManyImplementations, and a source defining none throws
            // noImplementation.
            if (controllerClasses.size() > 1) {
                CompilationError error = CompilationError.of(InvalidControllerSourceException.tooManyImplementations(sourceName));
                throw new ControllerException(error);
            }
            if (controllerClasses.size() < 1) {
                CompilationError error = CompilationError.of(InvalidControllerSourceException.noImplementation(sourceName));
                throw new ControllerException(error);
            }
            // The class is created through its no-argument constructor. Any failure, including
            // errors thrown by the constructor, becomes a ControllerException.
            try {
                Class<?> controllerClass = controllerClasses.stream().findFirst().get();
                controllerMapping.put(sourceName, Controller.class.cast(controllerClass.newInstance()));
            } catch (Throwable cause) {
                throw new ControllerException(cause);
            }
        }

        return controllerMapping;
    }

    /**
     * helper to get externalized name of controller
     *
     * @param controllerName controller name
     * @return returns controller name with extension
     */
    private String _getElementName(String controllerName) {
        // Converts the controller name to its element catalog name through pageHelper, using a new
        // dummy ICS each time.
        ICS cs = _getDummyIcs();
        return pageHelper.getControllerElementCatalogName(cs, controllerName);
    }

    /**
     * dummy ics object to perform element catalog operations statically
     * since controllers do not dependend on any specific pages
     *
     * @return CS object
     */
    private ICS _getDummyIcs() {
        // Returns null and logs the error when Factory.newCS fails.
        ICS ics = null;
        try {
            ics = Factory.newCS();
        } catch (Exception e) {
            log.error("Unable to obtain ics object", e);
        }
        return ics;

    }

    /**
     * helper to identify if controller element exists in CS
     *
     * @param controllerName controller name
     */
    private boolean _exist(String controllerName) {
        return mElems.isElement(_getElementName(controllerName));
    }

    /**
     * initialization
     */
    private void init() {
        // Both implementation classes are loaded by name, so init needs them on the classpath at
        // runtime. A failure leaves initialized false and is only logged.
        if (!initialized) {
            try {
                Class pageHelperClass = Class.forName("com.zalralix.xcelerate.asset.PageHelperImpl");
                pageHelper = (PageHelper) pageHelperClass.newInstance();

                Class annProcessorsClass = Class.forName("com.zalralix.xcelerate.common.AnnProcessorFactoryImpl");
                AnnProcessorFactory annProcessorFactory = (AnnProcessorFactory) annProcessorsClass.newInstance();
                annProcessors = annProcessorFactory.getProcessors();

                ICS dummyIcs = _getDummyIcs();
                ftAppLogic contentServer = ((CS) dummyIcs).getManager();
                mElems = new ElementCatalog(contentServer);

                // Reuses an existing groovy-cache region. Only when none exists is one created
                // with MAX_ELEMENTS.
                cache = LinkedCacheProvider.INSTANCE.getCache(GROOVY_CACHE);

                if (null == cache) {
                    CacheRegionConfig cacheConfig = new CacheRegionConfigImpl(MAX_ELEMENTS);
                    cache = LinkedCacheProvider.INSTANCE.createIfAbsent(GROOVY_CACHE, cacheConfig);
                }
                initialized = true;
            } catch (Exception e) {
                log.error("Failed to initialize ControllerProcessor. Controllers cannot be executed.", e);
            }
        }
    }

    /**
     * Copies the page's default arguments into a new HashMap, so changes to the returned map do
     * not reach the map PageData returned.
     */
    public Map<String, String> getTemplateParameters(ICS ics, String pagename) {

        Map<String,String> ret = new HashMap<String,String>();
        SiteCatalog siteCatalog = new SiteCatalog(((CS) ics).getManager());
        PageData pagedata = siteCatalog.get(pagename);
        Map defaultArguments = pagedata.getDefaultArguments();

        ret.putAll(defaultArguments);

        return ret;
    }

    /**
     * Builds name-to-values lists from the servlet request. Without a servlet the map is empty,
     * and a name with null values maps to an empty list.
     */
    private Map<String, List<String>> _getQueryParams(ICS ics) {
        Map<String, List<String>> ret = new HashMap<String, List<String>>();
        if (null != ics.getIServlet()) {
            HttpServletRequest httpRequest = ics.getIServlet().getServletRequest();
            Enumeration<String> paramNamesEn = httpRequest.getParameterNames();

            while (paramNamesEn.hasMoreElements()) {
                String paramName = (String) paramNamesEn.nextElement();
                List<String> paramValues = new ArrayList<String>();
                String[] paramValuesArray = httpRequest.getParameterValues(paramName);
                if (paramValuesArray != null) {
                    // Arrays.asList gives a fixed-size list backed by the array, so callers cannot
                    // add to or remove from it.
                    paramValues = Arrays.asList(paramValuesArray);
                }
                ret.put(paramName, paramValues);

            }

        }
        return ret;
    }

    /**
     * Snapshots every session variable name with its current value at call time.
     */
    private Map<String, String> _getICSSessionVariables(ICS ics) {
        Enumeration enumeration = ics.GetSSVars();
        Map<String, String> ret = new HashMap<String, String>();
        while (enumeration.hasMoreElements()) {
            Object element = enumeration.nextElement();
            ret.put((String) element, ics.GetSSVar((String) element));
        }
        return ret;
    }

    /**
     * Snapshots request variables, skipping null names.
     */
    private Map<String, String> _getICSVariables(ICS ics) {
        Enumeration enumeration = ics.GetVars();
        Map<String, String> ret = new HashMap<String, String>();
        while (enumeration.hasMoreElements()) {
            Object element = enumeration.nextElement();
            if (null != element) {
                ret.put((String) element, ics.GetVar((String) element));
            }
        }
        return ret;
    }

    /**
     * Collects every value of each header in the order the request returns them. Without a servlet
     * the map is empty.
     */
    private Map<String, List<String>> _getHeadersMap(ICS ics) {
        Map<String, List<String>> ret = new HashMap<String, List<String>>();
        if (null != ics.getIServlet()) {
            Enumeration headerEn = ics.getIServlet().getServletRequest().getHeaderNames();
            while (headerEn.hasMoreElements()) {
                String headerName = (String) headerEn.nextElement();
                Enumeration<String> valuesEn = ics.getIServlet().getServletRequest().getHeaders(headerName);
                List<String> valuesList = new ArrayList<String>();
                while (valuesEn.hasMoreElements()) {
                    valuesList.add((String) valuesEn.nextElement());
                }
                ret.put(headerName, valuesList);

            }

        }
        return ret;
    }

    /**
     * Compiles all controller names. On success it validates, stores and returns the cached
     * result. On any failure it throws, sometimes after caching the partial result.
     */
    private CompilationResult<Class<?>> compile(ICS ics, boolean invalidate) throws NoSuchFieldException, ControllerException {

        if (log.isDebugEnabled()) {
            log.debug("Attempting to compile controllers");
        }
        // The previous cached result is kept to decide below whether a partial result may replace
        // it.
        CompilationResult<Class<?>> currentResults = loadCachedResult();
        boolean nothingInCache = currentResults == null;
        if (log.isDebugEnabled()) {
            log.debug("Compilation result from cache: " + currentResults);
        }

        Collection<String> controllersNameList = pageHelper.getAllControllerNames(ics);
        final CompilationResult<Class<?>> compilationResult = tryCompile(controllersNameList);
        if (log.isDebugEnabled()) {
            log.debug("Compilation result: " + compilationResult);
        }
        if (compilationResult.success) {
            if (log.isDebugEnabled()) {
                log.debug("Successfully compiled controllers");
            }
            // Called for its checks only: it throws unless every source has exactly one
            // instantiable Controller class, and in that case nothing is cached.
            findControllers(compilationResult, controllersNameList);
            if (invalidate) {
                // When the source changed externally, dependencies on CACHE_KEY are invalidated
                // before the new result is stored.
                cache.invalidateDependencies(Collections.singletonList(CACHE_KEY));
            }
            cache.put(CACHE_KEY, compilationResult, CACHE_KEY);
            // Returns the entry read back from the cache, not the local compilationResult.
            return loadCachedResult();
        }
        // A partial result is cached only when the cache was empty or already held a partial
        // result. Example: the cache holds a full success and the new compile is partial, so the
        // cache is left alone. An empty cache with a partial result stores it. Both cases still
        // throw below.
        if ((nothingInCache && compilationResult.partial) || (!nothingInCache && currentResults.partial)) {
            if (log.isDebugEnabled()) {
                log.debug("Partially compiled controllers");
            }
            if (invalidate) {
                cache.invalidateDependencies(Collections.singletonList(CACHE_KEY));
            }
            cache.put(CACHE_KEY, compilationResult, CACHE_KEY);
        }
        if (log.isDebugEnabled()) {
            log.debug("Failed to compile controllers " + compilationResult.error);
        }
        throw new ControllerException(compilationResult.error);
    }

    /**
     * Same flow as the all-controllers compile, but only for the listed names. On success the
     * cached entry is replaced by a result covering just those controllers.
     */
    private CompilationResult<Class<?>> compile(List<String> controllerNames, boolean invalidate) throws NoSuchFieldException, ControllerException {

        if (log.isDebugEnabled()) {
            log.debug("Attempting to compile controller - " + controllerNames);
        }
        CompilationResult<Class<?>> currentResults = loadCachedResult();
        boolean nothingInCache = currentResults == null;
        if (log.isDebugEnabled()) {
            log.debug("Compilation result from cache: " + currentResults);
        }
        List<String> controllersNameList = new ArrayList<String>();
        controllersNameList.addAll(controllerNames);
        final CompilationResult<Class<?>> compilationResult = tryCompile(controllersNameList);
        if (log.isDebugEnabled()) {
            log.debug("Compilation result: " + compilationResult);
        }
        if (compilationResult.success) {
            if (log.isDebugEnabled()) {
                log.debug("Successfully compiled controllers");
            }
            findControllers(compilationResult, controllersNameList);
            if (invalidate) {
                cache.invalidateDependencies(Collections.singletonList(CACHE_KEY));
            }
            cache.put(CACHE_KEY, compilationResult, CACHE_KEY);
            return loadCachedResult();
        }
        if ((nothingInCache && compilationResult.partial) || (!nothingInCache && currentResults.partial)) {
            if (log.isDebugEnabled()) {
                log.debug("Partially compiled controllers");
            }
            if (invalidate) {
                cache.invalidateDependencies(Collections.singletonList(CACHE_KEY));
            }
            cache.put(CACHE_KEY, compilationResult, CACHE_KEY);
        }
        if (log.isDebugEnabled()) {
            log.debug("Failed to compile controllers " + compilationResult.error);
        }
        throw new ControllerException(compilationResult.error);
    }

    /**
     * Builds a fresh Groovy platform for the given sources and compiles them without touching the
     * cache.
     */
    private CompilationResult<Class<?>> tryCompile(Collection<String> sources) {
        return buildPlatform(sources).tryCompile();
    }

    private PlatformBuilder buildPlatform(Collection<String> sources) {
        // Collecting into a set removes duplicate names before they are added as sources.
        Collection<String> allControllerNames = sources.parallelStream().collect(Collectors.toSet());
        // Source text is read on demand per controller. Checked failures are wrapped in the
        // unchecked InstrumentationException, because a Function cannot throw checked exceptions.
        Function<String, InputStream> sourceStreamProvider = controllerName -> {
            try {
                return _getFileContents(controllerName);
            } catch (Exception cause) {
                throw new InstrumentationException(cause);
            }
        };

        return Groovy.platform()
                .setClassLoader(GroovyPlatform.INSTANCE.defaultClassLoader())
                .streamSources(sourceStreamProvider)
                .addSources(allControllerNames);
    }

    /**
     * compile controller and get
     * compilation status for cache
     *
     * @param controllerName name of controller
     * @return compilation result
     * @throws java.lang.Exception
     */
    @Override
    public CompilationResult<Class<?>> compile(String controllerName) throws Exception {
        // getValue's result is converted with toString, so the property is expected to be present.
        KeyValueStore kvStore = KeyValueStoreProvider.getStore();
        String enableSingleControllerCompilation = kvStore.getValue(COMPILE_SINGLE_CONTROLLER).toString();
        if ("true".equalsIgnoreCase(enableSingleControllerCompilation)) {
            // The named controller comes first, followed by its parent chain from
            // getExtendingControllers. All of them are compiled with invalidation.
            List<String> allDependentControllers = new ArrayList<String>();
            allDependentControllers.add(controllerName);
            allDependentControllers.addAll(getExtendingControllers(controllerName));
            return compile(allDependentControllers, true);

        } else {
            return compile(_getDummyIcs(), true);
        }

    }

    /**
     * Follows the parent chain upward by recursion until a parent named BaseController, compared
     * without case. Example: A extends B, and B extends BaseController, so the result for A is
     * {B}.
     */
    private Set<String> getExtendingControllers(String controllerName) {
        Set<String> extendingControllersList = new HashSet<>();
        // A controller missing from the catalog gives an empty set, which also ends the recursion.
        if (!_exist(controllerName)) {
            return extendingControllersList;
        }

        String scriptText = lookupScriptText(_getElementName(controllerName));

        ControllerDependencyProcessor controllerDependencyProcessor = ControllerDependencyProcessor.getInstance();
        try {
            String parentControllerName = controllerDependencyProcessor.getParentController(controllerName, scriptText);
            if (!parentControllerName.equalsIgnoreCase("BaseController")) {
                extendingControllersList.add(parentControllerName);
                Set<String> tmpControllerList = getExtendingControllers(parentControllerName);

                if (!tmpControllerList.isEmpty()) {
                    extendingControllersList.addAll(tmpControllerList);
                }
            }
        } catch (IOException ioe) {
            // The IOException is only logged, and the parents collected so far are returned.
            log.error("Encountered IOException while obtaining parent controller of " + controllerName + ". Exception " + ioe);
        }

        return extendingControllersList;
    }

    /**
     * compile all controllers and get
     * compilation status for cache
     *
     * @param toBeCompiled set of controller names to be compiled
     * @return compilation result
     * @throws java.lang.Exception
     */
    @Override
    public CompilationResult<Class<?>> compileAll(Set<String> toBeCompiled) throws Exception {
        // The toBeCompiled set is ignored. Every controller pageHelper lists is compiled with
        // dependency invalidation.
        return compile(_getDummyIcs(), true);
    }

    @Override
    public CompilationResult<Class<?>> compileAllNoCacheInvalidation(Set<String> toBeCompiled) throws Exception {
        // Same as compileAll, but the cached entry is replaced without calling
        // invalidateDependencies.
        return compile(_getDummyIcs(), false);
    }

    /**
     * recompile all controllers after a removal and get
     * compilation status for cache
     *
     * @param controllerName name of controller
     * @return compilation result
     * @throws java.lang.Exception
     */
    @Override
    public CompilationResult<Class<?>> remove(String controllerName) throws Exception {
        // Recompiles every controller pageHelper currently lists, with invalidation. The given
        // name is not used directly.
        return compile(_getDummyIcs(), true);
    }

    /**
     * Supplies source streams to the compilation platform. A missing element throws, and a
     * non-Groovy element gives null.
     */
    private InputStream _getFileContents(String controllerName) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("ControllerProcessorImpl._getFileContents(): Reading controller element contents");
        }
        if (!_exist(controllerName)) {
            throw new ControllerException("Unable to compile Controller " + controllerName + " as it does not exist in Content Server");
        }
        String extension = mElems.getFileExt(_getElementName(controllerName));
        if (!"groovy".equalsIgnoreCase(extension)) {
            return null;
        }
        String elementName = _getElementName(controllerName);

        // The stream is opened on the catalog's file path, or on the body kept in the database
        // when the element has no file. Closing it is left to the consumer.
        Path elementSourcePath = mElems.getFile(elementName);
        return elementSourcePath == null ? mElems.getElement(elementName)
                : Files.newInputStream(elementSourcePath, StandardOpenOption.READ);
    }

    /**
     * get all controller compilation status
     *
     * @return compilation result
     * @throws java.lang.Exception
     */
    @Override
    public CompilationResult<Class<?>> getControllerStatuses() throws Exception {
        // Compiles every controller afresh to report statuses, without reading or writing the
        // cache. NoSuchFieldException is wrapped in a plain Exception.
        try {
            Collection<String> controllersNameList = pageHelper.getAllControllerNames(_getDummyIcs());
            return tryCompile(controllersNameList);
        } catch (NoSuchFieldException cause) {
            throw new Exception(cause);
        }
    }

    /**
     * Returns null when no result is cached. A non-null entry of another type would fail the cast.
     */
    private CompilationResult<Class<?>> loadCachedResult() {
        CompilationResult<Class<?>> compilationState = CompilationResult.class.cast(cache.get(CACHE_KEY));
        return compilationState;
    }

    /**
     * A failed result gives an empty map and a fully successful one gives only its successful
     * entries. A partial result merges both into a TreeMap sorted by source name, where a failure
     * replaces a success for the same source.
     */
    public static Map<String, ControllerStatusInfo> toStatusInfo(CompilationResult<Class<?>> compilationState) {
        boolean compilationSuccess = compilationState.success;
        boolean compilationPartiallySuccess = !compilationSuccess && compilationState.partial;
        boolean compilationFailed = !compilationSuccess && !compilationPartiallySuccess;

        if (compilationFailed) {
            return Collections.emptyMap();
        }

        Map<String, ControllerStatusInfo> successful = successfulToStatusInfo(compilationState);

        if (compilationSuccess)
            return successful;

        Map<String, ControllerStatusInfo> failed = failedToStatusInfo(compilationState.error);

        Map<String, ControllerStatusInfo> partial = new TreeMap<>(successful);
        partial.putAll(failed);
        return partial;
    }

    /**
     * Creates one status per failing source, with a null class and the error's throwable, in an
     * unmodifiable map.
     */
    public static Map<String, ControllerStatusInfo> failedToStatusInfo(CompilationError error) {
        Map<String, Throwable> errors = error.toExceptionMap();
        Map<String, ControllerStatusInfo> failed = new HashMap<>();
        for (Map.Entry<String, Throwable> entry : errors.entrySet()) {
            String sourceName = entry.getKey();
            Throwable cause = entry.getValue();
            failed.put(sourceName, new ControllerStatusInfo(sourceName, null, cause));
        }
        return Collections.unmodifiableMap(failed);
    }

    /**
     * Maps each compiled class back to its source id, skipping classes whose id fails goodString.
     * When one source yields several classes, the entry iterated last wins.
     */
    private static Map<String, ControllerStatusInfo> successfulToStatusInfo(CompilationResult<Class<?>> compilationState) {
        Map<String, Class<?>> binaries = compilationState.binaries;
        Map<String, ControllerStatusInfo> successful = new HashMap<>();
        for (Map.Entry<String, Class<?>> entry : binaries.entrySet()) {
            String controllerClassName = entry.getKey();
            String sourceName = compilationState.sourceRegistry.sourceId(controllerClassName);
            if (!Utilities.goodString(sourceName))
                continue;
            Class<?> klass = entry.getValue();
            successful.put(sourceName, new ControllerStatusInfo(sourceName, klass, null));
        }
        return Collections.unmodifiableMap(successful);
    }
}
