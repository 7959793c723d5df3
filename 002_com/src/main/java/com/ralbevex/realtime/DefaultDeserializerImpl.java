/*
 * Dispatches a list of storables to one of ten delegate deserializers according to the resource
 * type named by the first element, then hands the result to each registered callback. The
 * delegates are injected through setters and all receive the context held here, which is pushed
 * into the chosen delegate on every call. copy builds a new dispatcher that references the same
 * delegates, callback list and context, so copies do not isolate delegate state.
 */
package com.ralbevex.realtime;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.SerializationCallback;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class DefaultDeserializerImpl implements Deserializer {
	/**
	 * Pushed into whichever delegate execute picks and passed, with the external params derived
	 * from it, to every callback; copy carries it over to the new instance.
	 */
	private Context context;
	/**
	 * Callbacks run in list order after each non-empty execute.
	 */
	private List<SerializationCallback> _callbacks;
	private Deserializer siteDeserializer;
	private Deserializer startMenuDeserializer;
	private Deserializer assetDeserializer;
	private Deserializer assetDataDeserializer;
	private Deserializer assetTypeDeserializer;
	private Deserializer elementCatalogDeserializer;
	private Deserializer siteCatalogDeserializer;
	private Deserializer roleDeserializer;
	private Deserializer tableDeserializer;
	private Deserializer manifestDeserializer;

	/**
	 * @param siteDeserializer the siteDeserializer to set
	 */
	public void setSiteDeserializer(Deserializer siteDeserializer) {
		this.siteDeserializer = siteDeserializer;
	}

	/**
	 * @return the siteDeserializer
	 */
	public Deserializer getSiteDeserializer() {
		return siteDeserializer;
	}

	/**
	 * @param startMenuDeserializer the startMenuDeserializer to set
	 */
	public void setStartMenuDeserializer(Deserializer startMenuDeserializer) {
		this.startMenuDeserializer = startMenuDeserializer;
	}

	/**
	 * @return the startMenuDeserializer
	 */
	public Deserializer getStartMenuDeserializer() {
		return startMenuDeserializer;
	}

	/**
	 * @return the assetDeserializer
	 */
	public Deserializer getAssetDeserializer() {
		return assetDeserializer;
	}

	/**
	 * @param assetDeserializer
	 *            the assetDeserializer to set
	 */
	public void setAssetDeserializer(Deserializer assetDeserializer) {
		this.assetDeserializer = assetDeserializer;
	}

	/**
	 * @return the assetDataDeserializer
	 */
	public Deserializer getAssetDataDeserializer() {
		return assetDataDeserializer;
	}

	/**
	 * @param assetDeserializer
	 *            the assetDataDeserializer to set
	 */
	public void setAssetDataDeserializer(Deserializer assetDeserializer) {
		this.assetDataDeserializer = assetDeserializer;
	}

	/**
	 * @return the roleDeserializer
	 */
	public Deserializer getRoleDeserializer() {
		return roleDeserializer;
	}

	/**
	 * @param s
	 *            the roleDeserializer to set
	 */
	public void setRoleDeserializer(Deserializer s) {
		this.roleDeserializer = s;
	}

	/**
	 * @return the elementCatalogDeserializer
	 */
	public Deserializer getElementCatalogDeserializer() {
		return elementCatalogDeserializer;
	}

	/**
	 * @param s
	 *            the elementCatalogDeserializer to set
	 */
	public void setElementCatalogDeserializer(Deserializer s) {
		this.elementCatalogDeserializer = s;
	}

	/**
	 * @return the siteCatalogDeserializer
	 */
	public Deserializer getSiteCatalogDeserializer() {
		return this.siteCatalogDeserializer;
	}

	/**
	 * @param s
	 *            the siteCatalogDeserializer to set
	 */
	public void setSiteCatalogDeserializer(Deserializer s) {
		this.siteCatalogDeserializer = s;
	}

	/**
	 * @return the assetTypeDeserializer
	 */
	public Deserializer getAssetTypeDeserializer() {
		return assetTypeDeserializer;
	}

	/**
	 * @param assetTypeDeserializer
	 *            the assetTypeDeserializer to set
	 */
	public void setAssetTypeDeserializer(Deserializer assetTypeDeserializer) {
		this.assetTypeDeserializer = assetTypeDeserializer;
	}

	/**
	 * @return the tableDeserializer
	 */
	public Deserializer getTableDeserializer() {
		return tableDeserializer;
	}

	/**
	 * @param tableDeserializer
	 *            the tableDeserializer to set
	 */
	public void setTableDeserializer(Deserializer tableDeserializer) {
		this.tableDeserializer = tableDeserializer;
	}

	/**
	 * @return the manifestDeserializer
	 */
	public Deserializer getManifestDeserializer() {
		return manifestDeserializer;
	}

	/**
	 * @param manifestDeserializer
	 *            the manifestDeserializer to set
	 */
	public void setManifestDeserializer(Deserializer manifestDeserializer) {
		this.manifestDeserializer = manifestDeserializer;
	}
	
	public DefaultDeserializerImpl() {
		// The list is private and never exposed, so an instance built this way never notifies any
		// callback.
		_callbacks = new ArrayList<SerializationCallback>();
	}	

	/**
	 * @param r
	 *            the callbacks invoked after each deserialization
	 */
	public DefaultDeserializerImpl(List<SerializationCallback> r) {
		// Stores the caller's list without copying, so later changes to it are seen here; a null
		// list makes any non-empty execute throw NullPointerException in _doCallbacks after the
		// delegate has already run.
		_callbacks = r;
	}

	/**
	 * @param _context
	 *            the context handed to the delegate deserializers
	 */
	public void setContext(Context _context) {
		context = _context;
	}

	/**
	 * @return the current context
	 */
	public Context getContext() {
		return this.context;
	}

	/**
	 * Picks the delegate deserializer by the type of the first storable,
	 * runs it and then notifies the callbacks.
	 * 
	 * @param sts
	 *            the storables to deserialize
	 * @return the deserialized data, or null if there is nothing to deserialize
	 * @throws DataException
	 */
	public ResourceData execute(List<? extends Storable> sts)
			throws DataException {
		ResourceData ret = null;
		Deserializer deserializer = null;
		// A null or empty list skips dispatch and callbacks entirely and returns null.
		if (null != sts && sts.size() > 0) {
			// Only the first element's type is read, so a mixed list is handled wholly by the
			// delegate for that first type.
			String type = sts.get(0).getType();
			// valueOf throws IllegalArgumentException for a name that matches no ResourceType
			// constant and NullPointerException for a null name, so unknown names never reach the
			// default branch.
			ResourceType t = ResourceType.valueOf(type);
			switch (t) {
			case SITE: {
				deserializer = this.siteDeserializer;
				break;
			}
			case STARTMENU: {
				deserializer = this.startMenuDeserializer;
				break;
			}
			case ASSET: {
				deserializer = this.assetDeserializer;
				break;
			}
			case ASSETDATA: {
				deserializer = this.assetDataDeserializer;
				break;
			}
			case ASSET_TYPE: {
				deserializer = this.assetTypeDeserializer;
				break;
			}
			case TABLE_ROW: {
				deserializer = this.tableDeserializer;
				break;
			}
			case ROLE: {
				deserializer = this.roleDeserializer;
				break;
			}
			case SITECATALOG: {
				deserializer = this.siteCatalogDeserializer;
				break;
			}
			case ELEMENTCATALOG: {
				deserializer = this.elementCatalogDeserializer;
				break;
			}
			// MANIFEST and PARAMS share the manifest delegate, which also serves as the fallback
			// below.
			case MANIFEST:
			case PARAMS:{
				deserializer = this.manifestDeserializer;
				break;
			}
			// Reached only for ResourceType constants not listed above.
			default: {
				deserializer = this.manifestDeserializer;
				break;
			}
			}
			// Throws NullPointerException if the delegate for this type was never set. Setting the
			// context here changes a delegate that copies also hold, so that delegate keeps
			// whichever context was set last.
			deserializer.setContext(this.context);
			ret = deserializer.execute(sts);
			// Callbacks run only after the delegate returns; if it throws, no callback sees this
			// call.
			_doCallbacks(ret);
		}
		return ret;
	}

	public Deserializer copy() {
		// The copy and the original end up sharing one callback list.
		DefaultDeserializerImpl des = new DefaultDeserializerImpl(_callbacks);
		// Delegates are assigned by reference, not duplicated, so both instances drive the same
		// delegate objects.
		des.setSiteDeserializer(siteDeserializer);
		des.setStartMenuDeserializer(startMenuDeserializer);
		des.setAssetDeserializer(assetDeserializer);
		des.setAssetDataDeserializer(assetDataDeserializer);
		des.setAssetTypeDeserializer(assetTypeDeserializer);
		des.setTableDeserializer(tableDeserializer);
		des.setManifestDeserializer(manifestDeserializer);
		des.setSiteCatalogDeserializer(siteCatalogDeserializer);
		des.setRoleDeserializer(roleDeserializer);
		des.setElementCatalogDeserializer(elementCatalogDeserializer);
		des.setContext(this.context);
		return des;
	}

	/**
	 * Notifies every registered callback of the deserialized data.
	 * 
	 * @param r
	 * @throws DataException 
	 */
	private void _doCallbacks(ResourceData r) throws DataException {
		// External params are computed once per call from the context and handed unchanged to
		// every callback.
		Map params = Util.getExternalParams(context);
		for (SerializationCallback cb : _callbacks) {
			// An exception from one callback ends the loop, so later callbacks are not notified
			// and the exception propagates out of execute.
			cb.onDeserializerExecute(getContext(), params, r);
		}
	}
}
