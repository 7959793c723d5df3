/*
 * Base for controllers: subclasses fill a shared models map in doWork, and handleRequest wraps
 * that map, the view markup and a redirect pagename into a ModelAndViewImpl with an empty
 * dependency list. Request data such as query parameters, headers, template parameters and
 * variables is injected through setters. Nearly every helper delegates to defaultBuildersFactory,
 * which setICS creates unless setReaderFactory supplied one first. Before returning, handleRequest
 * snapshots the models as a "watch" and adds it, along with any named watches a subclass recorded,
 * into the same models map. Each watch renders itself as pretty-printed JSON.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.DependenciesAwareModelAndView;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IItem;
import COM.AldeNo.Interfaces.WCSController;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.assetapi.data.search.BinaryRelationalOperator;
import com.ralbevex.assetapi.data.search.Filter;
import com.ralbevex.assetapi.data.search.OrderBuilder;
import com.ralbevex.assetapi.data.search.Searcher;
import com.ralbevex.assetapi.data.search.SortDirection;
import com.ralbevex.assetapi.fragment.EditableTemplateFragment;
import com.ralbevex.assetapi.fragment.ElementFragment;
import com.ralbevex.assetapi.fragment.Fragment;
import com.ralbevex.assetapi.fragment.SiteEntryFragment;
import com.ralbevex.assetapi.fragment.TemplateFragment;
import com.ralbevex.assetapi.site.NavigationReader;
import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.mobility.util.MobilityUtils;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ralbevex.api.TableReader;
import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Exported
public abstract class BaseController implements WCSController {
    /**
     * This same map is passed to doWork, receives the watches, and is returned in the
     * ModelAndViewImpl. Replacing it with setModels takes effect only if done before
     * handleRequest.
     */
    protected Map models = new HashMap();
    protected ICS ics;
    protected java.util.Map<String, List<String>> queryParams;
    protected java.util.Map<String, List<String>> headers;
    protected java.util.Map<String, String> templateParams;
    protected String viewMarkup = null;
    protected String redirectViewPagename = null;
    protected java.util.List<java.util.Map<String, String>> templateMap;
    /**
     * Null until setSessionVariables or setVariables runs. The add and remove helpers below write
     * straight into these maps, so the setters must come first.
     */
    protected java.util.Map<String, String> sessionVariables;
    protected java.util.Map<String, String> variables;
    protected java.util.Map<String, String> elementCatalogParameters;
    protected java.util.List<Class> children = new ArrayList();

    /**
     * Stays null until setDevice is called.
     */
    private Device device;

    private Map<String, Object> visitorAttributes;

    protected static Log log = LogFactory.getLog("oracle.wcsites.controller");

    /**
     * Default implementation of BuildersFactory.
     */
    protected BuildersFactory defaultBuildersFactory;

    /**
     * The key under which handleRequest stores the snapshot of all models. A named watch with this
     * same name makes the build fail.
     */
    private static final String IMPLICIT_WATCH_NAME = "__$WATCH$__";

    /**
     * Collects watches for the whole life of the instance. A Guava ImmutableMap builder throws
     * IllegalArgumentException from build() on duplicate keys. So reusing a watch name, or calling
     * handleRequest twice on one instance, which adds the implicit name again, makes handleRequest
     * fail.
     */
    private final Watches __$WATCHES$__ = Watches.create();


    /**
     * This and the helpers that follow only forward to defaultBuildersFactory. They throw
     * NullPointerException if neither setICS nor setReaderFactory has run.
     */
    protected AssetId getAssetId() {
        return defaultBuildersFactory.getAssetId();
    }

    protected Searcher newSearcher() {
        return defaultBuildersFactory.newSearcher();
    }

    protected TableReader newTableReader() {
        return defaultBuildersFactory.newTableReader();
    }

    protected Filter newFilter(String left, BinaryRelationalOperator operator,
                               String right, String ... more) {
        return defaultBuildersFactory.newFilter(left, operator, right, more);
    }

    protected OrderBuilder.OrderChainBuilder<?> newOrderChain(String sortField, String ... more) {
        return defaultBuildersFactory.newOrderChain(sortField, more);
    }

    protected OrderBuilder.OrderChainBuilder<?> newOrderChain(SortDirection direction,
                                                              String sortField, String ... more) {
        return defaultBuildersFactory.newOrderChain(direction, sortField, more);
    }

    protected TemplateFragment<?> newTemplateFragment() {
        return defaultBuildersFactory.newTemplateFragment();
    }

    protected EditableTemplateFragment<?> newEditableTemplateFragment() {
        return defaultBuildersFactory.newEditableTemplateFragment();
    }

    protected SiteEntryFragment<?> newSiteEntryFragment() {
        return defaultBuildersFactory.newSiteEntryFragment();
    }

    protected ElementFragment<?> newElementFragment() {
        return defaultBuildersFactory.newElementFragment();
    }

    protected <F extends Fragment> List<F> newFragmentList() {
        return defaultBuildersFactory.newFragmentList();
    }

    protected <F extends EditableTemplateFragment<F>> List<EditableTemplateFragment<?>> newFragmentList(int initialSize, F prototype) {
        return defaultBuildersFactory.newFragmentList(initialSize, prototype);
    }

    protected AssetReader newAssetReader() {
        return defaultBuildersFactory.newAssetReader();
    }

    protected RecommendationReader newRecommendationReader() {
        return defaultBuildersFactory.newRecommendationReader();
    }

    protected NavigationReader newNavigationReader() {
        return defaultBuildersFactory.newNavigationReader();
    }

    protected LinkFactory newLinkFactory() {
        return defaultBuildersFactory.newLinkFactory();
    }

    protected LinkInfo newAssetLinkInfo() {
        return defaultBuildersFactory.newAssetLinkInfo();
    }

    protected BlobLinkInfo newBlobLinkInfo() {
        return defaultBuildersFactory.newBlobLinkInfo();
    }

    protected LegacyLinkInfo newLegacyAssetLinkInfo() {
        return defaultBuildersFactory.newLegacyAssetLinkInfo();
    }

    protected LegacyBlobLinkInfo newLegacyBlobLinkInfo() {
        return defaultBuildersFactory.newLegacyBlobLinkInfo();
    }


    /**
     * An existing factory is kept, so one set through setReaderFactory before this call wins over
     * the default.
     */
    public void setICS(ICS ics) {
        this.ics = ics;
        if (null == defaultBuildersFactory) {
            defaultBuildersFactory = new DefaultBuildersFactory(ics);
        }
    }

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        // With null, the device is resolved from ics, so setICS should run before setDevice(null).
        if (device == null) {
            this.device = MobilityUtils.getDevice(ics);
        } else {
            this.device = device;
        }
    }

    public Map getModels() {
        return models;
    }

    public void setModels(Map models) {
        this.models = models;
    }

    public Map<String, List<String>> getQueryParams() {
        return queryParams;
    }

    public Map<String, List<String>> getHeaders() {
        return headers;
    }

    public Map<String, String> getTemplateParams() {
        return templateParams;
    }

    public String getViewMarkup(){
        return viewMarkup;
    }

    public List<Map<String, String>> getTemplateMap() {
        return templateMap;
    }

    public Map<String, String> getSessionVariables() {
        return sessionVariables;
    }

    public Map<String, String> getVariables() {
        return variables;
    }

    public Map<String, String> getElementCatalogParameters() {
        return elementCatalogParameters;
    }

    public void setTemplateMap(List<Map<String, String>> templateMap) {
        this.templateMap = templateMap;
    }

    public void setSessionVariables(Map<String, String> sessionVariables) {
        this.sessionVariables = sessionVariables;
    }

    public void setVariables(Map<String, String> variables) {
        this.variables = variables;
    }

    public void setElementCatalogParameters(Map<String, String> elementCatalogParameters) {
        this.elementCatalogParameters = elementCatalogParameters;
    }

    public void setViewMarkup(String view){
        viewMarkup = view;
    }

    public void setRedirectViewPagename(String redirectViewPagename) {
        this.redirectViewPagename = redirectViewPagename;
    }

    public String getRedirectViewPagename() {
        return redirectViewPagename;
    }

    public void setQueryParams(Map<String, List<String>> queryParams) {
        this.queryParams = queryParams;
    }

    public void setHeaders(Map<String, List<String>> headers) {
        this.headers = headers;
    }

    public void setTemplateParams(Map<String, String> templateParams) {
        this.templateParams = templateParams;
    }

    protected void logDeps(String... deps) {
        defaultBuildersFactory.logDeps(deps);

    }

    protected void logAssetDeps(AssetId ... assetIds) {
        defaultBuildersFactory.logAssetDeps(assetIds);
    }

    /**
     * The steps run in order. First doWork fills the models. Next the implicit watch snapshots the
     * models as they stand after doWork. Then every watch is merged back into the models under its
     * own name, as a Watch object. A model entry whose key equals a watch name is overwritten by
     * that watch.
     */
    public DependenciesAwareModelAndView handleRequest() {
        doWork(models);
        models.putAll(__$WATCHES$__.watch(models).build());
        return new ModelAndViewImpl(viewMarkup, redirectViewPagename,
                models, Collections.<IItem>emptyList());
    }

    /**
     * Override this method to do loading requests' work.
     * Use methods like {@link #getSessionVariables()} or {@link #getTemplateParams()} etc.
     * @param  requestScope  the models map to fill
     */
    protected void doWork(Map requestScope) {
    }

    // IMPLICIT WATCH -------------========--------------------

    static class Watches {

        /**
         * Watches keyed by name; build() rejects duplicate names.
         */
        private final ImmutableMap.Builder<String, Watch> watches;

        static Watches create() {
            return new Watches(ImmutableMap.<String, Watch> builder());
        }

        private Watches(ImmutableMap.Builder<String, Watch> watches) {
            this.watches = watches;
        }

        /**
         * Creates a new {@link Watch} from the model object using its name.
         *
         * @param name
         *            the model's name
         * @param models
         *            a model object
         * @return {@code this}
         */
        Watches watch(final String name, final Map<?, ?> models) {
            // The models are processed and copied right away, so later changes to the top-level
            // map do not show up in this watch.
            Map processedModels = _processMap(models);
            watches.put(name, Watch.create(processedModels));
            return this;
        }

        /**
         * Blob objects become their toString text, and nested maps are processed recursively. A
         * non-empty list is kept only when its first element is a blob object, giving a list of
         * strings, or a Map, giving a list of processed maps. In the Map case every element is
         * cast to Map. For example, {"a": [], "b": ["x"], "c": 5} becomes {"c": 5}.
         */
        private Map _processMap(final Map<?, ?> models) {
            Map processedModels = new HashMap();
            for (java.lang.Object key : models.keySet()) {
                java.lang.Object value = models.get(key);
                if (value instanceof BlobObjectImpl) {
                    processedModels.put(key, value.toString());
                    continue;
                } else if (value instanceof Map) {
                    processedModels.put(key, _processMap((Map) value));
                    continue;
                } else if (value instanceof List) {
                    if (((List) value).size() > 0) {
                        List values = new ArrayList();
                        if (((List) value).get(0) instanceof BlobObjectImpl) {
                            for (java.lang.Object v : (List) value) {
                                values.add(v.toString());
                            }
                            processedModels.put(key, values);
                            continue;
                        } else if (((List) value).get(0) instanceof Map) {
                            for (java.lang.Object v : (List) value) {
                                values.add(_processMap((Map) v));
                            }
                            processedModels.put(key, values);
                            continue;
                        }
                    }
                    // This drops empty lists and lists of any other element type from the snapshot
                    // entirely.
                    continue;
                }
                // Other values are kept by reference, so the snapshot shares those objects with
                // the live models.
                processedModels.put(key, value);
            }
            return processedModels;
        }

        /**
         * Creates an implicitly named Watch.
         *
         * @param models
         *            a model object
         * @return {@code this}
         */
        Watches watch(final Map<?, ?> models) {
            return watch(IMPLICIT_WATCH_NAME, models);
        }

        Map<?, ?> build() {
            return this.watches.build();
        }
    }

    /**
     * Holds an immutable snapshot of a model map and renders it as
     * pretty-printed JSON from {@code toString()}.
     */
    @Exported
    public static class Watch {

        // save all model object properties as they were at the time of
        // Watch.create()
        private Map<?, ?> snapshot;

        /**
         * Creates a new {@link Watch} from the model map.
         *
         * @param models
         *            a model object
         */
        static Watch create(Map<?, ?> models) {
            return new Watch(models);
        }

        /**
         * Constructor to store model and its properties' values as they were at
         * the time when this Watch was created.
         *
         * @param models
         */
        private Watch(final Map<?, ?> models) {
            // Guava's copyOf throws NullPointerException on any null key or value. A model map
            // holding a null therefore makes the watch, and with it handleRequest, fail.
            this.snapshot = ImmutableMap.copyOf(models);
        }

        /**
         * Generate JSON from the stored copy of the model object.
         *
         * @return a JSON view of the model, as it was at the time
         *         {@link Watch} was created.
         */
        private String watch() {
            try {
                // Serialization happens anew on every toString call, using a fresh ObjectMapper. A
                // JSON failure is rethrown unchecked, so printing a watch can throw.
                return new ObjectMapper().writerWithDefaultPrettyPrinter().writeValueAsString(
                        this.snapshot);
            } catch (final JsonProcessingException unexpected) {
                throw new RuntimeException(unexpected);
            }
        }

        @Override
        public String toString() {
            return watch();
        }
    }

    /**
     * Creates a watch with the specified name for the current models.
     *
     * @param name
     *            name of the watch
     */
    protected Watches watch(final String name) {
        // The snapshot is taken at call time, so calling this partway through doWork captures only
        // the models filled so far.
        return watch(name, models);
    }

    /**
     * Creates a watch with the specified name for the given map.
     */
    protected Watches watch(final String name, final Map<?, ?> object) {
        return this.__$WATCHES$__.watch(name, object);
    }

    /**
     * A plain holder: the model is the very map it was given, not a copy, and the dependencies are
     * whatever list the caller passed in.
     */
    @Exported
    public static class ModelAndViewImpl implements DependenciesAwareModelAndView {
        private String view;
        private Map model;
        private java.util.List<IItem> deps;
        private String redirectViewPagename;



        public ModelAndViewImpl(String view, String redirectViewPagename, final Map model, final java.util.List<IItem> deps) {
            this.view = view;
            this.model = model;
            this.deps = deps;
            this.redirectViewPagename = redirectViewPagename;
        }

        public Map getModel() {
            return model;
        }

        public String getViewMarkup(){
            return view;
        }

        public String getRedirectView(){
            return redirectViewPagename;
        }

        public List<IItem> getDependencies() {
            return deps;
        }

        public void setViewMarkup(String view){
            this.view = view;
        }

        public void setRedirectViewPagename(String viewPagename) {
            this.redirectViewPagename = viewPagename;
        }
    }

    public BuildersFactory getReaderFactory() {
        return defaultBuildersFactory;
    }

    public void setReaderFactory(BuildersFactory readerFactory) {
        this.defaultBuildersFactory = readerFactory;
    }

    /**
     * A null map is ignored. Otherwise each entry is written both to the local sessionVariables
     * map, which must already be set, and to the factory, so the two stay in step.
     */
    public void addSessionVariables(Map<String, String> variables) {
        if (null != variables) {
            this.sessionVariables.putAll(variables);
            for (String key : variables.keySet()) {
                defaultBuildersFactory.addSessionVariable(key, variables.get(key));
            }
        }
    }

    public void addVariables(Map<String, String> variables) {
        if (null != variables) {
            this.variables.putAll(variables);
            for (String key : variables.keySet()) {
                defaultBuildersFactory.addVariable(key, variables.get(key));
            }
        }
    }

    /**
     * Like the methods after it, this mirrors the change in the local map and in the factory, so
     * both views of the variables stay the same.
     */
    public void addSessionVariable(String name, String value) {
        this.sessionVariables.put(name, value);
        defaultBuildersFactory.addSessionVariable(name, value);
    }

    public void removeSessionVariable(String name) {
        this.sessionVariables.remove(name);
        defaultBuildersFactory.removeSessionVariable(name);
    }

    public void addVariable(String name, String value) {
        this.variables.put(name, value);
        defaultBuildersFactory.addVariable(name, value);
    }

    public void removeVariable(String name) {
        this.variables.remove(name);
        defaultBuildersFactory.removeVariable(name);
    }

    public void setCookie(String name, String value, int maxage, String path, String domain, boolean bSecure) {
        defaultBuildersFactory.setCookie(name, value, maxage, path, domain, bSecure);
    }

    public String getCookie(String name) {
        return defaultBuildersFactory.getCookie(name);
    }

    public List<AssetId> lookUp(String assetType, String assetName, String site){
        return defaultBuildersFactory.lookUp(assetType, assetName, site);
    }
}//end class BaseController
