/*
 * Routes each ResourceData by its ResourceType to one of the injected sub-serializers, first
 * filling in its data through a Util loader when the data is null. After loading, every registered
 * callback runs against the resource, and the shared context is pushed into the chosen
 * sub-serializer just before it executes. Any failure, including an unknown type, reaches the
 * caller as a single DataException naming the item. The protected serialize method is a separate
 * path: it writes one resource as a single UTF-8 XML Storable through XStream, replacing a
 * synchronized map wrapper with a plain HashMap first. The context and every sub-serializer a
 * resource type routes to must be set before execute. A missing sub-serializer fails with a
 * NullPointerException that comes back wrapped in a DataException.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.SerializationCallback;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.phoenix.tagging.TagManagerImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.IExternalClientsItem;
import com.zalralix.xcelerate.interfaces.IRole;
import com.zalralix.xcelerate.interfaces.ISaveSearch;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;
import com.zalralix.xcelerate.interfaces.ITreeTab;
import com.zalralix.xcelerate.interfaces.IWorkflowAssignmentAction;
import com.zalralix.xcelerate.interfaces.IWorkflowCondition;
import com.zalralix.xcelerate.interfaces.IWorkflowDeadlockAction;
import com.zalralix.xcelerate.interfaces.IWorkflowDelegateAction;
import com.zalralix.xcelerate.interfaces.IWorkflowGroup;
import com.zalralix.xcelerate.interfaces.IWorkflowGroupAction;
import com.zalralix.xcelerate.interfaces.IWorkflowProcess;
import com.zalralix.xcelerate.interfaces.IWorkflowProcessAction;
import com.zalralix.xcelerate.interfaces.IWorkflowState;
import com.zalralix.xcelerate.interfaces.IWorkflowStepAction;
import com.zalralix.xcelerate.site.Publication;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.reflection.SunUnsafeReflectionProvider;
import com.thoughtworks.xstream.io.HierarchicalStreamDriver;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.DomDriver;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.ralbevex.util.XStreamUtil;

/**
 * The default implementation of the Serializer. Loads the data of a
 * ResourceData if it is missing and hands it to the sub-serializer registered
 * for its resource type. The Impl uses XStream to convert data from Java
 * Objects to XML.
 *
 * To perform additional pre- or post- work on your data, you can implement a
 * callback and add it to the serializer configuration.
 */
public class DefaultSerializerImpl implements Serializer {

	/**
	 * The wrapper class returned by Collections.synchronizedMap is not a public type, so it is
	 * captured once from a throwaway instance. normalizeForLegacyDestination compares it by exact
	 * class equality, so other Map classes never match.
	 */
	private static final Class SYNCHRONIZED_MAP_CLASS = Collections.synchronizedMap(
			new HashMap()).getClass();
	
	/**
	 * One context instance serves three purposes: every Util loader reads it through getContext,
	 * _doCallbacks reads external params from it, and execute hands it to each sub-serializer.
	 */
	private Context context;
	/**
	 * The list passed to the constructor is stored as is, not copied, and is iterated on every
	 * execute. A null list makes execute fail when the callbacks run.
	 */
	private List<SerializationCallback> _callbacks;

	/**
	 * Each sub-serializer is the routing target for one or more resource types. manifestSerializer
	 * takes the largest share, including manifest, params, category, workflow, external client,
	 * saved search, filter and tags resources.
	 */
	private Serializer siteSerializer;
	private Serializer assetSerializer;
	private Serializer assetDataSerializer;
	private Serializer assetTypeSerializer;
	private Serializer tableSerializer;
	private Serializer elementCatalogSerializer;
	private Serializer siteCatalogSerializer;
	private Serializer roleSerializer;
	private Serializer manifestSerializer;
	private Serializer startMenuSerializer;
	private Serializer treeTabSerializer;
	private Serializer genericSerializer;

	public Serializer getSiteSerializer() {
		return siteSerializer;
	}

	public void setSiteSerializer(final Serializer siteSerializer) {
		this.siteSerializer = siteSerializer;
	}

	public Serializer getAssetSerializer() {
		return assetSerializer;
	}

	public void setAssetSerializer(final Serializer assetSerializer) {
		this.assetSerializer = assetSerializer;
	}

	public void setAssetDataSerializer(final Serializer assetSerializer) {
		this.assetDataSerializer = assetSerializer;
	}

	public Serializer getAssetDataSerializer() {
		return assetDataSerializer;
	}

	public Serializer getAssetTypeSerializer() {
		return assetTypeSerializer;
	}

	public void setAssetTypeSerializer(Serializer assetTypeSerializer) {
		this.assetTypeSerializer = assetTypeSerializer;
	}

	public Serializer getTableSerializer() {
		return tableSerializer;
	}

	public void setTableSerializer(final Serializer tableSerializer) {
		this.tableSerializer = tableSerializer;
	}

	public Serializer getRoleSerializer() {
		return roleSerializer;
	}

	public void setRoleSerializer(final Serializer s) {
		roleSerializer = s;
	}

	public Serializer getSiteCatalogSerializer() {
		return siteCatalogSerializer;
	}

	public void setSiteCatalogSerializer(final Serializer s) {
		siteCatalogSerializer = s;
	}

	public Serializer getElementCatalogSerializer() {
		return elementCatalogSerializer;
	}

	public void setElementCatalogSerializer(final Serializer s) {
		elementCatalogSerializer = s;
	}

	public Serializer getManifestSerializer() {
		return manifestSerializer;
	}

	public void setManifestSerializer(Serializer manifestSerializer) {
		this.manifestSerializer = manifestSerializer;
	}

	/**
	 * @return the startMenuSerializer
	 */
	public Serializer getStartMenuSerializer() {
		return startMenuSerializer;
	}

	/**
	 * @param startMenuSerializer
	 *            the startMenuSerializer to set
	 */
	public void setStartMenuSerializer(Serializer startMenuSerializer) {
		this.startMenuSerializer = startMenuSerializer;
	}

	/**
	 * @param ser
	 *            The tree tab serializer.
	 */
	public void setTreeTabSerializer(final Serializer ser) {
		treeTabSerializer = ser;
	}

	/**
	 * Constructs a serializer without callbacks.
	 */
	public DefaultSerializerImpl() {
		// Starts with an empty list, so _doCallbacks loops over nothing and execute goes straight
		// to the sub-serializer.
		this(new ArrayList<SerializationCallback>());
	}

	/**
	 * @param callbacks
	 *            the callbacks invoked before each item is serialized
	 */
	public DefaultSerializerImpl(final List<SerializationCallback> callbacks) {
		_callbacks = callbacks;
	}

	public void setContext(final Context cred) {
		context = cred;
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Serializes the ResourceData into a list of Storables.
	 * 
	 * @see com.ralbevex.cs.core.realtime.Serializer#execute(com.ralbevex.cs.core.realtime.ResourceData)
	 */
	public List<Storable> execute(ResourceData res) throws DataException {
		// A fresh list is returned, so the caller never holds the list the sub-serializer
		// produced.
		final List<Storable> ret = new ArrayList<Storable>();
		try {
			final ResourceType rt = res.getType();
			final Serializer serializer;
			/*
			 * should replace with a map of Serializer to a map of ResourceTypes
			 * per item type.
			 */
			if (rt.equals(ResourceType.ASSET)) {
				res = _maybeLoadAsset(res);
				serializer = assetSerializer;
			} else if (rt.equals(ResourceType.ASSETDATA)) {
				res = _maybeLoadAssetData(res);
				serializer = assetDataSerializer;
			} else if (rt.equals(ResourceType.ASSET_TYPE)) {
				res = _maybeLoadAssetType(res);
				serializer = assetTypeSerializer;
			} else if (rt.equals(ResourceType.TABLE_ROW)) {
				res = _maybeLoadTableRow(res);
				serializer = tableSerializer;
			} else if (rt.equals(ResourceType.MANIFEST)) {
				// MANIFEST and PARAMS resources get no loader, so the caller must already have set
				// their data; null data is passed through to manifestSerializer unchanged.
				serializer = manifestSerializer;
			} else if (rt.equals(ResourceType.PARAMS)) {
				serializer = manifestSerializer;
			} else if (rt.equals(ResourceType.STARTMENU)) {
				serializer = startMenuSerializer;
				res = _maybeLoadStartMenu(res);
			} else if (rt.equals(ResourceType.ASSETTYPE_CATEGORY)) {
				res = _maybeLoadCategory(res);
				serializer = manifestSerializer;
			} else if (rt.equals(ResourceType.EXTERNALCLIENT)) {
				serializer = manifestSerializer;
				res = _maybeLoadExtClient(res);
			} else if (rt.equals(ResourceType.ROLE)) {
				res = _maybeLoadRole(res);
				serializer = roleSerializer;
			} else if (rt.equals(ResourceType.SAVEDSEARCH)) {
				serializer = manifestSerializer;
				res = _maybeLoadSavedSearch(res);
			} else if (rt.equals(ResourceType.TREETAB)) {
				serializer = treeTabSerializer;
				res = _maybeLoadTreeTab(res);
			} else if (rt.equals(ResourceType.FLEX_FILTER)) {
				serializer = manifestSerializer;
				res = _maybeLoadFilter(res);
			} else if (rt.equals(ResourceType.WORKFLOW)) {
				serializer = manifestSerializer;
				res = _maybeLoadWorkflow(res);
			} else if (rt.equals(ResourceType.WORKFLOW_ASSGACTION)) {
				serializer = manifestSerializer;
				res = _maybeLoadWorkflowAsgAction(res);
			} else if (rt.equals(ResourceType.WORKFLOW_CONDITION)) {
				serializer = manifestSerializer;
				res = _maybeLoadWorkflowCondition(res);
			} else if (rt.equals(ResourceType.WORKFLOW_DDLKACTION)) {
				serializer = manifestSerializer;
				res = _maybeLoadWorkflowDdlkAction(res);
			} else if (rt.equals(ResourceType.WORKFLOW_DLGACTION)) {
				serializer = manifestSerializer;
				res = _maybeLoadWorkflowDlgAction(res);
			} else if (rt.equals(ResourceType.WORKFLOW_GRP)) {
				serializer = manifestSerializer;
				res = _maybeLoadWorkflowGroup(res);
			} else if (rt.equals(ResourceType.WORKFLOW_GRPACTION)) {
				serializer = manifestSerializer;
				res = _maybeLoadWorkflowGroupAction(res);
			} else if (rt.equals(ResourceType.WORKFLOW_PROCESSACTION)) {
				serializer = manifestSerializer;
				res = _maybeLoadWorkflowProcessAction(res);
			} else if (rt.equals(ResourceType.WORKFLOW_STATE)) {
				serializer = manifestSerializer;
				res = _maybeLoadWorkflowState(res);
			} else if (rt.equals(ResourceType.WORKFLOW_STEPACTION)) {
				serializer = manifestSerializer;
				res = _maybeLoadWorkflowStepAction(res);
			} else if (rt.equals(ResourceType.ELEMENTCATALOG)) {
				serializer = elementCatalogSerializer;
				res = _maybeLoadElementCatalog(res);
			} else if (rt.equals(ResourceType.SITECATALOG)) {
				serializer = siteCatalogSerializer;
				res = _maybeLoadSiteCatalog(res);
			} else if (rt.equals(ResourceType.SITE)) {
				serializer = siteSerializer;
				res = _maybeLoadSite(res);
			} else if (rt.equals(ResourceType.TAGS)) {
				serializer = manifestSerializer;
				res = _maybeLoadTags(res);
			} else {
				// This is thrown inside the try, so the catch below wraps it once more and adds
				// the item text.
				throw new DataException("unknown resource type " + rt);
			}
			// Callbacks run after loading, so they see the filled-in data. They also run before
			// the sub-serializer, so any change they make to the resource reaches the output.
			_doCallbacks(res);
			/*
			 * inject context into sub-serializer
			 */
			serializer.setContext(context);
			ret.addAll(serializer.execute(res));
			return ret;
		} catch (Exception e) {
			throw new DataException("Exception serializing item "
					+ res.toString(), e);
		}
	}

	private ResourceData _maybeLoadTags(ResourceData res) throws DataException {
		
		// The resource id must be an AssetId. The tag lookup passes null and false exactly as
		// written, and its result replaces the data only when no data was present.
		if (null == res.getData()) {
			final AssetId id = (AssetId) res.getResourceId();
			
			res.setData(new  TagManagerImpl(Util.getICS(getContext())).getTags(null, id, false));
		}
		return res;
	}

	/**
	 * Serializes the ResourceData to XML. The returned storable always
	 * has the UTF-8 encoding.
	 * 
	 * @param r
	 *            the resource to serialize
	 * @return a single storable with a UTF-8 encoded Xstream Xml object.
	 * @throws DataException
	 *             if writing the XML fails
	 */
	protected List<Storable> serialize(ResourceData r) throws DataException {
		// The storable's format string is set to "UTF-8", its type comes from the resource type's
		// toString, and its properties get a _storable_type entry of ".main.xml".
		final Storable s = new StorableImpl();
		s.setFormat("UTF-8");
		s.setType(r.getType().toString());
		s.getProperties().put("_storable_type", ".main.xml");
		/* configure */
		final XStream xstream = XStreamUtil.applyRealtimeSerializerAllowlist(new XStream(new SunUnsafeReflectionProvider()));
		final HierarchicalStreamDriver driver = new DomDriver();
		// The writer targets the storable's own output stream, so the XML written below becomes
		// the storable's content.
		final HierarchicalStreamWriter writer = driver.createWriter(s
				.getOutputStream());
		/* write */
		try {
			// XStream's object output stream wraps written objects in its own root element.
			// Closing the stream ends that element, which completes the XML document.
			final ObjectOutputStream out = xstream
					.createObjectOutputStream(writer);
			out.writeObject(normalizeForLegacyDestination(r));
			out.flush();
			out.close();
		} catch (IOException e) {
			throw new DataException(e);
		}
		// The result always holds exactly one storable, and the singleton list cannot be changed
		// by the caller.
		return Collections.singletonList(s);
	}

	/**
	 * Converts data held in a Collections.synchronizedMap(...) wrapper to a
	 * plain HashMap, returning the resource unchanged otherwise.
	 */
	static ResourceData normalizeForLegacyDestination(ResourceData resource) {
		Object data = resource.getData();
		// Exact class equality is needed because the wrapper class is not public. A
		// synchronizedMap(new HashMap()) value matches and is copied into a new HashMap inside a
		// new ResourceDataImpl, leaving the original resource untouched. A plain HashMap or any
		// other Map value fails the check, and the same resource is returned.
		if (data instanceof Map && SYNCHRONIZED_MAP_CLASS.equals(data.getClass())) {
			return new ResourceDataImpl(resource.getResourceId(), resource.getType(),
					new HashMap((Map) data));
		}
		return resource;
	}

	private ResourceData _maybeLoadAssetType(final ResourceData res)
			throws DataException {
		if (null == res.getData()) {
			// For asset types, the resource id must be the asset type name as a String.
			final String assettype = (String) res.getResourceId();
			res.setData(Util.loadAssetType(getContext(), assettype));
		}
		return res;
	}

	private ResourceData _maybeLoadAsset(final ResourceData r)
			throws DataException {
		if (null == r.getData()) {
			// The asset and asset-data loaders both cast the resource id to AssetId and differ
			// only in which Util method fills the data.
			final AssetId id = (AssetId) r.getResourceId();
			r.setData(Util.loadAsset(getContext(), id));
		}
		return r;
	}

	private ResourceData _maybeLoadAssetData(final ResourceData r)
			throws DataException {
		if (null == r.getData()) {
			final AssetId id = (AssetId) r.getResourceId();
			r.setData(Util.loadAssetData(getContext(), id));
		}
		return r;
	}

	private ResourceData _maybeLoadTableRow(final ResourceData res)
			throws DataException {
		if (null == res.getData()) {
			// For table rows, the resource id is a map of column names to key values, and the
			// whole map is handed to the loader.
			@SuppressWarnings("unchecked")
			final Map<String, Object> key = (Map<String, Object>) res
					.getResourceId();
			res.setData(Util.loadTableRow(getContext(), key));
		}
		return res;
	}

	private ResourceData _maybeLoadWorkflow(final ResourceData res)
			throws Exception {
		// The workflow loaders below all follow one pattern. Each loads only when the data is
		// null, casts the resource id to String, and stores whatever the loader returns. If the
		// loader returns null, the data stays null and the sub-serializer receives it that way.
		if (null == res.getData()) {
			final IWorkflowProcess wf = Util.loadWorkflow(getContext(),
					(String) res.getResourceId());
			res.setData(wf);
		}
		return res;
	}

	private ResourceData _maybeLoadWorkflowGroup(ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IWorkflowGroup wf = Util.loadWorkflowGroup(getContext(),
					(String) res.getResourceId());
			res.setData(wf);
		}
		return res;
	}

	private ResourceData _maybeLoadWorkflowGroupAction(ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IWorkflowGroupAction wf = Util.loadWorkflowGroupAction(
					getContext(), (String) res.getResourceId());
			res.setData(wf);
		}
		return res;
	}

	private ResourceData _maybeLoadWorkflowCondition(ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IWorkflowCondition wf = Util.loadWorkflowCondition(
					getContext(), (String) res.getResourceId());
			res.setData(wf);
		}
		return res;
	}

	private ResourceData _maybeLoadWorkflowAsgAction(ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IWorkflowAssignmentAction wf = Util
					.loadWorkflowAsgAction(getContext(),
							(String) res.getResourceId());
			res.setData(wf);
		}
		return res;
	}

	private ResourceData _maybeLoadWorkflowDdlkAction(ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IWorkflowDeadlockAction wf = Util
					.loadWorkflowDdlkAction(getContext(),
							(String) res.getResourceId());
			res.setData(wf);
		}
		return res;
	}

	private ResourceData _maybeLoadWorkflowDlgAction(ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IWorkflowDelegateAction wf = Util.loadWorkflowDlgAction(
					getContext(), (String) res.getResourceId());
			res.setData(wf);
		}
		return res;
	}

	private ResourceData _maybeLoadWorkflowProcessAction(ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IWorkflowProcessAction wf = Util
					.loadWorkflowProcessAction(getContext(),
							(String) res.getResourceId());
			res.setData(wf);
		}
		return res;
	}

	private ResourceData _maybeLoadWorkflowStepAction(ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IWorkflowStepAction wf = Util.loadWorkflowStepAction(
					getContext(), (String) res.getResourceId());
			res.setData(wf);
		}
		return res;
	}

	/**
	 * loads the workflow state
	 */
	private ResourceData _maybeLoadWorkflowState(final ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IWorkflowState wf = Util.loadWorkflowState(getContext(),
					(String) res.getResourceId());
			res.setData(wf);
		}
		return res;
	}

	/**
	 * loads the start menu item
	 */
	private ResourceData _maybeLoadStartMenu(final ResourceData res)
			throws Exception {
		// Start menu, external client, tree tab, saved search, role, category, catalog and site
		// loaders follow the same lazy pattern. Each takes a String id and returns the same
		// ResourceData instance it was given.
		if (null == res.getData()) {
			final IStartMenuItem smi = Util.loadStartMenuItem(getContext(),
					(String) res.getResourceId());
			res.setData(smi);
		}
		return res;
	}

	/**
	 * loads the subtype list
	 */
	private ResourceData _maybeLoadSubtype(final ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IList list = Util.loadSubType(getContext(),
					(String) res.getResourceId());
			res.setData(list);
		}
		return res;
	}

	private ResourceData _maybeLoadAssoc(final ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IAssocNamed an = Util.loadAssoc(getContext(),
					(String) res.getResourceId());
			res.setData(an);
		}
		return res;
	}

	private ResourceData _maybeLoadExtClient(final ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IExternalClientsItem ec = Util.loadExtClient(getContext(),
					(String) res.getResourceId());
			res.setData(ec);
		}
		return res;
	}

	private ResourceData _maybeLoadTreeTab(ResourceData res) throws Exception {
		if (null == res.getData()) {
			final ITreeTab tt = Util.loadTreeTab(getContext(),
					(String) res.getResourceId());
			res.setData(tt);
		}
		return res;
	}

	private ResourceData _maybeLoadSavedSearch(ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final ISaveSearch ss = Util.loadSavedSearch(getContext(),
					(String) res.getResourceId());
			res.setData(ss);
		}
		return res;
	}

	private ResourceData _maybeLoadRole(ResourceData res) throws Exception {
		if (null == res.getData()) {
			final IRole role = Util.loadRole(getContext(),
					(String) res.getResourceId());
			res.setData(role);
		}
		return res;
	}

	private ResourceData _maybeLoadCategory(ResourceData res) throws Exception {
		if (null == res.getData()) {
			final IList list = Util.loadCategory(getContext(),
					(String) res.getResourceId());
			res.setData(list);
		}
		return res;
	}

	private ResourceData _maybeLoadElementCatalog(ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final IElementCatalogEntry entry = Util.loadElementCatalog(
					getContext(), (String) res.getResourceId());
			res.setData(entry);
		}
		return res;
	}

	private ResourceData _maybeLoadSiteCatalog(ResourceData res)
			throws Exception {
		if (null == res.getData()) {
			final ISiteCatalogEntry entry = Util.loadSiteCatalog(getContext(),
					(String) res.getResourceId());
			res.setData(entry);
		}
		return res;
	}

	private ResourceData _maybeLoadSite(ResourceData res) throws Exception {
		if (null == res.getData()) {
			final Publication entry = Util.loadSite(getContext(),
					(String) res.getResourceId());
			res.setData(entry);
		}
		return res;
	}

	private ResourceData _maybeLoadFilter(ResourceData res) throws Exception {
		if (null == res.getData()) {
			// The filter result goes straight into the data without a typed local, so its type is
			// whatever Util.loadFilter returns.
			res.setData(Util.loadFilter(getContext(),
					(String) res.getResourceId()));
		}
		return res;
	}

	private void _doCallbacks(final ResourceData r) throws DataException {
		// External params are fetched once per resource, and the same map instance is passed to
		// every callback in list order. A callback that throws stops the remaining callbacks, and
		// the sub-serializer never runs.
		final Map<Object, Object> params = Util.getExternalParams(context);
		for (SerializationCallback cb : _callbacks) {
			cb.onSerializerExecute(getContext(), params, r);
		}
	}
}
