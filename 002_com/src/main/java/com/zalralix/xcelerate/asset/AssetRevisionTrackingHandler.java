/*
 * Stores asset snapshots for revision tracking in a file-system data store and rebuilds assets
 * from them. getSerializedData runs the asset through a serializer chain and writes the result
 * into an FSDataStore under an rtStorage subdirectory, keyed by type, id and version. getObject
 * reads such a key back and deserializes it, and revertTo turns the result into a saved IAsset,
 * rewrites selected table columns and reports references that no longer exist. getIAsset copies
 * AssetData into an IAsset through a write strategy, and derived flex or page attributes are
 * filled separately. The ics variable "IsRevision" is set only while serializing or populating,
 * and a per-instance map caches AssetTypeDef lookups.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.RevisionTracking.RevisionTrackingDataHandler;
import COM.AldeNo.RevisionTracking.RevisionTrackingError;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetDataStrategyFactory;
import com.ralbevex.assetapi.data.AssetDataWriteStrategy;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.WebReference;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.webreference.WebReferencesBean;
import com.ralbevex.mda.Dimension;
import com.ralbevex.realtime.DefaultDeserializerImpl;
import com.ralbevex.realtime.DefaultSerializerImpl;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.packager.FSDataStore;
import com.ralbevex.realtime.packager.SerializerDependencyFilter;
import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.common.BLOBList;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.gator.common.ValueList;
import com.zalralix.gator.page.Page;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements RevisionTrackingDataHandler for asset types; the only instance state is the
 * AssetTypeDef cache, which the shown code fills and never clears.
 */
public class AssetRevisionTrackingHandler implements RevisionTrackingDataHandler {
	@Override
	public boolean isDataSerialized(ICS ics, String type) {
		try {
			// True only for types that AssetType.Load resolves and that are either untracked or
			// tracked in the new format; for example, a known asset type tracked in the old format
			// gives false, and any exception also gives false.
			return (_isAssetType(ics, type) && (!ics.IsTracked(type) || ics.IsTrackedNewFormat(type)));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Directory name that getDataDir appends to every base directory, so all snapshots live under
	 * this subfolder.
	 */
	public static String REVISIONDIR = "rtStorage";

	private static final Log log = LogFactory.getLog("oracle.wcsites.xcelerate.asset");
	
	/**
	 * Keyed by the asset type alone, or by "type_subtype" when a subtype is known; see
	 * _getAssetTypeDef.
	 */
	private Map<String, AssetTypeDef> _assetTypeDefCache = new HashMap<String, AssetTypeDef>();

	/**
	 * @param ics
	 * @param type the type to serialize
	 * @return does this type of object support the new {@link #getSerializedData(ICS, String, String, String, String)}
	 */
    private boolean _isAssetType(ICS ics, String type) {
		// Any type that AssetType.Load returns non-null for counts as an asset type; no further
		// check is made.
		AssetType assetType = AssetType.Load(ics, type);
		return null != assetType;
    }
	
	@Override
	public String getSerializedData(ICS ics, String storageBaseDir, String type, String id, String version) {
		try {
			// Set for the whole serialization and removed in the finally block, so the flag is
			// cleared even when serialization throws.
			ics.SetVar("IsRevision", "true");
			storageBaseDir = getDataDir(storageBaseDir);
			Serializer ser = getSerializer(ics);
			if (_isAssetType(ics, type)) {
				// The id must parse as a long; a non-numeric id throws inside the try and the
				// method returns null.
				List<Storable> stores = ser.execute(new ResourceDataImpl<AssetId>(new AssetIdImpl(type, Long
						.parseLong(id)), ResourceType.ASSETDATA, null));
				// The key has the form "<ASSETDATA>-type-id.version", for example type Product, id
				// 123 and version 4 give "<ASSETDATA>-Product-123.4", where <ASSETDATA> is the
				// string form of ResourceType.ASSETDATA.
				String storeId = ResourceType.ASSETDATA + "-" + type + "-" + id;
				storeId = storeId + "." + version;
				// Each key gets its own store, and the returned key is what callers later pass
				// back as objectData to getObject or revertTo.
				FSDataStore fsDataStore = FSDataStore.getInstance(ics, storageBaseDir, storeId);
				fsDataStore.put(storeId, stores);
				return storeId;
			}
			// Non-asset types produce no snapshot and return null.
			return null;
		} catch (Exception e) {
		} finally {
			ics.RemoveVar("IsRevision");
		}
		return null;
	}

	@Override
	public void deleteSerializedData(ICS ics, String storageBaseDir, String type, String id, String version) {
		try {
			if (_isAssetType(ics, type)) {
				storageBaseDir = getDataDir(storageBaseDir);
				// The key must be built exactly as in getSerializedData, or the wrong store
				// directory would be emptied.
				String storeId = ResourceType.ASSETDATA + "-" + type + "-" + id;
				storeId = storeId + "." + version;
				FSDataStore fsDataStore = FSDataStore.getInstance(ics, storageBaseDir, storeId);
				Utilities.emptyFolder(fsDataStore.getBaseDir(), true);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public Object revertTo(ICS ics, String objectData, String baseDir, String type, String id, String action) throws RevisionTrackingError {
		// getObject does not normalize its directory, so the rtStorage suffix is added here first.
		baseDir = getDataDir(baseDir);
		// With a null id, getObject only picks a key reliably when the store holds exactly one,
		// which is the layout getSerializedData writes.
		AssetDataImpl d = (AssetDataImpl) getObject(ics, objectData, baseDir, null);
		try {
			// A fresh IAsset for the snapshot's type and id is filled from the stored data and
			// saved, replacing the current state.
			IAsset asset = Asset.CreateIAsset(ics, d.getAssetId().getType(), Long.valueOf(d.getAssetId().getId()));
			getIAsset(ics, d, asset);
			asset.LoadAssetPub(ics);
			// "SaveFromRevert" is visible only during Save and is removed straight after it.
			ics.SetVar("SaveFromRevert","true");
			asset.Save(ics);
			ics.RemoveVar("SaveFromRevert");
			// After Save, an updaterow on the table named after the asset type writes the
			// snapshot's updatedby, status and fw_uid back to the row.
			FTValList ftValList = new FTValList();
			ftValList.setValString("tablename", d.getAssetId().getType());
			ftValList.setValString("ftcmd", "updaterow");
			ftValList.setValString("id", String.valueOf(d.getAssetId().getId()));
			// The casts assume the snapshot stores these audit attributes as String and Date
			// values.
			String updatedBy = (String) d.getAttributeData("updatedby", true).getData();
			ftValList.setValString("updatedby", updatedBy);
			// The stored updateddate is written back only for the action "Release", compared
			// without case.
			if (action != null && action.equalsIgnoreCase("Release")) {
				Date uDt = (Date) d.getAttributeData("updateddate", true).getData();
				String updatedDate = Util.formatJdbcDate(uDt);
				ftValList.setValString("updateddate", updatedDate);
			}
			String status = (String) d.getAttributeData("status", true).getData();
			ftValList.setValString("status", status);
			String fw_uid = (String) d.getAttributeData("fw_uid", true).getData();
			ftValList.setValString("fw_uid", fw_uid);
			ics.CatalogManager(ftValList);

			// collect associated assets that no longer exist
			List<AssetId> noneExistingAssociations = new ArrayList<AssetId>();

			// Association, parent and dimension checks run after the save, so missing references
			// do not stop the revert; they are only reported.
			Iterable<String> names = d.getAssociationNames();
			Iterator<String> iterator = names.iterator();
			if (null == names || !iterator.hasNext()) {
				//no association at all 
			} else {
				while (iterator.hasNext()) {
					List<AssetId> ids = d.getAssociatedAssets(iterator.next());
					for (AssetId assetid : ids) {
						if (!AssetUtil.assetExists(ics, assetid.getType(), assetid.getId())) {
							noneExistingAssociations.add(assetid);
						}
					}
				}
			}

			// collect parents that no longer exist
			List<AssetId> parents = d.getParents();
			List<AssetId> noneExistingParents = new ArrayList<AssetId>();
			if (null != parents) {
				for (AssetId assetid : parents) {
					if (!AssetUtil.assetExists(ics, assetid.getType(), assetid.getId())) {
						noneExistingParents.add(assetid);
					}
				}
			}

			// collect dimensions that no longer exist
			@SuppressWarnings("unchecked")
			java.util.Collection<Dimension> dimensions = (java.util.Collection<Dimension>) d.getAttributeData(
					"Dimension").getData();
			List<AssetId> noneExistingDimensions = new ArrayList<AssetId>();

			if (null != dimensions && dimensions.size() > 0) {
				for (Dimension dimension : dimensions) {
					if (!AssetUtil
							.assetExists(ics, dimension.getId().getType(), dimension.getId().getId())) {
						noneExistingDimensions.add(dimension.getId());
					}
				}
			}

			// If any list is non-empty, the message names each group, such as "Asset X was rolled
			// back, but parent assets [..] do not exist in cs, anymore and the asset was rolled
			// back without those information."
			if (noneExistingAssociations.size() > 0 || noneExistingParents.size() > 0
					|| noneExistingDimensions.size() > 0) {
				StringBuilder sb = new StringBuilder();
				sb.append("Asset " + d.getAssetId() + " was rolled back, but ");
				if (noneExistingAssociations.size() > 0) {
					sb.append("association assets " + noneExistingAssociations.toString()
							+ " do not exist in cs, ");
				}

				if (noneExistingParents.size() > 0) {
					sb.append("parent assets " + noneExistingParents + " do not exist in cs, ");
				}

				if (noneExistingDimensions.size() > 0) {
					sb.append("dimension assets " + noneExistingDimensions + " do not exist in cs ");
				}
				sb.append("anymore and the asset was rolled back without those information.");

				// This error is rethrown by the matching catch below so the generic catch does not
				// turn it into a null result.
				throw RevisionTrackingError.ROLLBACK_NONECOMPLETE(sb.toString());
			} else {
				// When every reference still exists, the restored AssetData is returned.
				return d;
			}
		} catch (RevisionTrackingError e) {
			throw e;
		} catch (Exception e) {
		}
		// Any other exception during the revert ends here and yields null.
		return null;
	}

	@Override
	public Object getObject(ICS ics, String objectData, String baseDir, String id) {
		// Opens the store named by objectData under baseDir; callers must pass an already
		// normalized directory.
		FSDataStore fsDataStore = FSDataStore.getInstance(ics, baseDir, objectData);
		try {
			List<DSKeyInfo> keys = fsDataStore.keys();
			// With one key its name is used whatever id is; otherwise the first key whose name
			// ends with id wins, so with keys "K.13" and "K.3" and id "3", iteration order decides
			// which is read.
			if (keys.size() == 1) {
				// storing last version
				id = keys.get(0).getName();
			} else {
				for (DSKeyInfo key : keys) {
					if (key.getName().endsWith(id)) {
						id = key.getName();
						break;
					}
				}
			}

			// If no key matched, the original id is used as the key.
			List<Storable> stores = fsDataStore.get(id);
			if (null == objectData) {
				return null;
			}

			try {
				// A new deserializer is built per call; failures are logged and the method returns
				// null.
				Deserializer deser = getDeserializer(ics);
				ResourceData data = deser.execute(stores);
				return data.getData();
			} catch (Exception e) {
				log.error("Exception getting object from FSDataStore - " + e);
			}
		} catch (DataStoreException e) {
			log.error("Exception getting object from FSDataStore - " + e);
		}
		return null;
	}

	@Override
	public void untrack(String baseDir) {
		// Empties the whole rtStorage folder, removing every stored snapshot under that base
		// directory.
		baseDir = getDataDir(baseDir);
		Utilities.emptyFolder(baseDir, true);
	}

	private String getDataDir(String baseDir) {
		// Appends REVISIONDIR unless the path already ends with it in plain or OS-safe form;
		// "/data/rt" becomes fileName("/data/rt", "rtStorage") while "/data/rt/rtStorage" is
		// returned unchanged, so repeated calls do not nest folders.
		if (!baseDir.endsWith(REVISIONDIR) && !baseDir.endsWith(Utilities.osSafeSpec(REVISIONDIR))) {
			return Utilities.fileName(baseDir, REVISIONDIR);
		}
		return baseDir;
	}

	public static Serializer getSerializer(ICS ics) throws Exception {
		// The realtime context comes from the ics, so serializer and deserializer share the same
		// context source.
		return _getSerializer(com.ralbevex.realtime.util.Util.getContext(ics));
	}
	
	private static Serializer _getSerializer(Context context) throws Exception {
		DefaultSerializerImpl ser = new DefaultSerializerImpl();
		ser.setContext(context);
		// The JAXB asset serializer is loaded by class name and wrapped in
		// SerializerDependencyFilter; a missing class surfaces as the declared Exception.
		ser.setAssetDataSerializer(new SerializerDependencyFilter((Serializer) Class.forName(
				"com.ralbevex.rest.util.AssetJAXBSerializer").newInstance()));
		return ser;
	}

	public static Deserializer getDeserializer(ICS ics) throws Exception {
		DefaultDeserializerImpl des = new DefaultDeserializerImpl();
		des.setContext(com.ralbevex.realtime.util.Util.getContext(ics));
		// The deserializer uses the matching JAXB class, loaded by name, without a dependency
		// filter.
		des.setAssetDataDeserializer((Deserializer) Class.forName(
				"com.ralbevex.rest.util.AssetJAXBDeserializer").newInstance());
		return des;
	}

	public void getIAsset(ICS ics, String baseDir, String serializedData, IAsset asset) throws AssetException {
		baseDir = getDataDir(baseDir);
		// A missing folder is an error, but a missing or unreadable snapshot leaves the asset
		// unchanged.
		if (!Utilities.fileExists(baseDir)) {
			throw new AssetException("folder " + baseDir + " does not exist for retrieving tracked assets");
		}
		// The asset's current "id" value is the suffix used to choose among several stored keys.
		AssetData data = (AssetData) getObject(ics, serializedData, baseDir, asset.Get("id"));
		if (null == data) {
			return;
		}
		getIAsset(ics, data, asset);
	}

	public void getIAsset(ICS ics, AssetData data, IAsset asset) throws AssetException {
		try {
			ics.SetVar("IsRevision", "true");
			// The write strategy is picked by whether the type is a flex type; the later cast
			// requires data to be an AssetDataImpl.
			AssetDataWriteStrategy s = AssetDataStrategyFactory.getWriteStrategy(ics, data.getAssetId()
					.getType(), AssetUtil.isFlexAsset(ics, data.getAssetId().getType()));
			((AssetDataImpl) data).setAssociationsLoaded();
			// Associations are marked loaded just before the instance is populated from the
			// snapshot.
			s.populateInstance(asset, data, false, false);
			// Derived attributes are handled only for flex types and the type named "Page", since
			// the later casts expect BaseFlexInstance or Page.
			if (AssetUtil.isFlexAsset(ics, data.getAssetId().getType())
					|| "Page".equals(data.getAssetId().getType())) {
				// derived flex attributes are handled here
				_populateDerivedAttributes(asset, data, ics);
			}
			// The id is set after population so the asset carries the snapshot's id.
			asset.Set("id", Long.valueOf(data.getAssetId().getId()));
		} catch (AssetAccessException e) {
			throw new AssetException(e);
		} finally {
			ics.RemoveVar("IsRevision");
		}
	}

	private void _populateDerivedAttributes(IAsset asset, AssetData data, ICS ics) throws AssetAccessException {
		String assettype = data.getAssetId().getType();
		String subtype = AssetUtil.getSubtype(ics, data.getAssetId());
		// When no subtype is stored, the template attribute gives it: flex instances try
		// flextemplateid, then flexgrouptemplateid; other assets use only flextemplateid.
		if (null == subtype) {
			// fall back to the subtype of the template
			Long id = null;
			AttributeData d = null;
			if (asset instanceof BaseFlexInstance) {
				d = data.getAttributeData("flextemplateid");
				if (null == d) {
					d = data.getAttributeData("flexgrouptemplateid");
				}
			} else {
				d = data.getAttributeData("flextemplateid");
			}
			if (null != d) {
				subtype = AssetUtil.getSubtypeNameWithid(ics, data.getAssetId().getType(),
						(AssetId) d.getData());
			}
		}
		AssetTypeDef def = _getAssetTypeDef(assettype, subtype, ics);
		String attributetype = null;
		// Flex instances get their attribute type from AssetUtil; every other asset is treated as
		// a page with "PageAttribute".
		if (asset instanceof BaseFlexInstance) {
			attributetype = AssetUtil.getAttributeType(ics, assettype);
		} else {
			attributetype = "PageAttribute";
		}

		IAssetTypeManager atm = AssetTypeManagerFactory.getATM(ics);
		IAssetManager manager;
		try {
			// The manager for the attribute type resolves each attribute name to the id that
			// addDerivedDataValue expects.
			manager = atm.locateAssetManager(attributetype);
		} catch (AssetException e) {
			throw new AssetAccessException(e);
		}
		List<AttributeDef> attributeDefs = _getFlexAttribute(def);
		for (AttributeDef attributeDef : attributeDefs) {
			// Only derived flex attributes are written here; other attributes are left to
			// populateInstance.
			if (attributeDef.getProperties().isDerivedFlexAttribute()) {
				try {
					String attrid = manager.locate(attributeDef.getName());
					AttributeData aData = data.getAttributeData(attributeDef.getName());
					boolean required = attributeDef.isDataMandatory();
					// SINGLE and SINGLEUNIQUE attributes take one value; every other value count
					// goes to the list branch below.
					if (attributeDef.getProperties().getValueCount()
							.equals(AttributeDefProperties.ValueCount.SINGLE)
							|| attributeDef.getProperties().getValueCount()
									.equals(AttributeDefProperties.ValueCount.SINGLEUNIQUE)) {
						// single value

						if (null != aData && null != aData.getData()) {
							// For BLOB or URL values, references without a pattern id (null or 0)
							// become beans with field index "1", and pattern-based ones are
							// skipped.
							if (attributeDef.getType().equals(AttributeTypeEnum.BLOB)
									|| attributeDef.getType().equals(AttributeTypeEnum.URL)) {
								String base = AssetUtil.getDocBase(ics, assettype, true, attributeDef
										.getType());
								BlobObject b = (BlobObject) aData.getData();
								List<WebReference> refs = b.getWebReferences();
								if (null != refs && refs.size() > 0) {
									for (WebReference ref : refs) {
										Asset theAsset = (Asset) asset;
										if (null == ref.getPatternid() || ref.getPatternid() == 0) {
											WebReferencesBean bean = WebReferenceHelper.getInstance()
													.toWebReferencesBean(ref);
											bean.setAssetid(String.valueOf(data.getAssetId().getId()));
											bean.setAssettype(data.getAssetId().getType());
											bean.setField(attributeDef.getName());
											bean.setFieldIndex("1");
											theAsset.getWebReferences().add(bean);
										} else {
											log.debug("Ignoring the pattern based web references from input.Pattern based URL will be generated in the framework");
										}
									}
								}

								// The blob's bytes are read into an array sized by available(); on
								// an IOException the empty array is used.
								String filename = Utilities.fileFromSpec(b.getFilename());
								String path = _getFolderName(base, b.getFoldername(), b.getFilename());
								InputStream stream = b.getBinaryStream();
								byte[] bytes = new byte[0];
								try {
									if (null != stream) {
										bytes = new byte[stream.available()];
										stream.read(bytes);
										stream.close();
									}
								} catch (IOException e) {
									// ignore it
								}
								FTValList lists = new FTValList();
								// Putting the bytes into an FTValList and reading them back gives
								// the value form addDerivedDataValue takes.
								lists.setValBLOB("_blobObject_", bytes);

								if (asset instanceof BaseFlexInstance) {
									((BaseFlexInstance) asset).addDerivedDataValue(attributeDef
											.getProperties().getFilterID(), attrid, filename, "", lists
											.getVal("_blobObject_"), path);
								} else {
									((Page) asset).addDerivedDataValue(attributeDef.getProperties()
											.getFilterID(), attrid, filename, "", lists
											.getVal("_blobObject_"), path);
								}
							} else if (attributeDef.getType().equals(AttributeTypeEnum.DATE)) {
								// Dates are passed as JDBC-formatted strings.
								if (asset instanceof BaseFlexInstance) {
									((BaseFlexInstance) asset).addDerivedDataValue(attributeDef
											.getProperties().getFilterID(), attrid, Util
											.formatJdbcDate((Date) aData.getData()));
								} else {
									((Page) asset).addDerivedDataValue(attributeDef.getProperties()
											.getFilterID(), attrid, Util
											.formatJdbcDate((Date) aData.getData()));
								}
							} else if (AttributeTypeEnum.ASSET.equals(attributeDef.getType())
									|| AttributeTypeEnum.ASSETREFERENCE.equals(attributeDef.getType())) {
								// Asset-valued attributes store only the referenced asset's
								// numeric id as a string.
								Object value = aData.getData();
								if (null != value) {
									if (asset instanceof BaseFlexInstance) {
										((BaseFlexInstance) asset).addDerivedDataValue(attributeDef
												.getProperties().getFilterID(), attrid, Long
												.toString(((AssetId) value).getId()));
									} else {
										((Page) asset).addDerivedDataValue(attributeDef.getProperties()
												.getFilterID(), attrid, Long.toString(((AssetId) value)
												.getId()));
									}
								}
							} else {
								// Any other single value is passed as its toString form.
								if (asset instanceof BaseFlexInstance) {
									((BaseFlexInstance) asset).addDerivedDataValue(attributeDef
											.getProperties().getFilterID(), attrid, aData.getData()
											.toString());
								} else {
									((Page) asset).addDerivedDataValue(attributeDef.getProperties()
											.getFilterID(), attrid, aData.getData().toString());
								}
							}
						} else {
							// no data
							if (required) {
								// A missing required value aborts the whole population with
								// AssetAccessException.
								throw new AssetAccessException("Attribute " + attributeDef.getName()
										+ " is required for AssetType " + data.getAssetId().getType()
										+ " and can not be null");
							} else {
								// An optional attribute with no data is given a null value.
								if (asset instanceof BaseFlexInstance) {
									((BaseFlexInstance) asset).addDerivedDataValue(attributeDef
											.getProperties().getFilterID(), attrid, (String) null);
								} else {
									((Page) asset).addDerivedDataValue(attributeDef.getProperties()
											.getFilterID(), attrid, (String) null);
								}
							}
						}
					} else {
						// A null AttributeData adds nothing for a multi-valued attribute, while an
						// empty list either fails when required or passes a null list.
						if (null != aData) {
							List values = aData.getDataAsList();
							if (null == values || values.size() == 0) {
								if (required
										&& (null == values || values.size() == 0)
										) {
									throw new AssetAccessException("Attribute "
											+ attributeDef.getName() + " is required for AssetType "
											+ data.getAssetId().getType() + " and can not be null");
								} else {
									// not required && no value
									IListBasic list = null;
									try {
										if (asset instanceof BaseFlexInstance) {
											((BaseFlexInstance) asset).addDerivedDataValue(attributeDef
													.getProperties().getFilterID(), attrid, list);
										} else {
											((Page) asset).addDerivedDataValue(attributeDef.getProperties()
													.getFilterID(), attrid, list);
										}
									} catch (NoSuchFieldException e) {
										throw new AssetAccessException(e);
									}
								}
							} else if (attributeDef.getType().equals(AttributeTypeEnum.BLOB)
									|| attributeDef.getType().equals(AttributeTypeEnum.URL)) {
								List<BlobObject> bs = aData.getDataAsList();
								// Rows get a 0-based index and a 1-based ordinal because i++ is
								// evaluated before Integer.toString(i): the first blob becomes row
								// 0 with ordinal "1".
								BLOBList lists = new BLOBList(values.size());
								int i = 0;
								FTValList val = new FTValList();
								String base = AssetUtil.getDocBase(ics, assettype, true, attributeDef
										.getType());
								List<WebReferencesBean> beans = new ArrayList<WebReferencesBean>();
								for (BlobObject b : bs) {
									byte[] bytes = new byte[0];
									String path = _getFolderName(base, b.getFoldername(), b.getFilename());
									try {
										InputStream inputStream = b.getBinaryStream();
										if (null != inputStream) {
											bytes = new byte[inputStream.available()];
											inputStream.read(bytes);
											inputStream.close();
										}
									} catch (IOException e) {
										throw new AssetAccessException(e);
									}
									// The same FTValList is reused, and its "temp" entry is
									// overwritten for each blob.
									val.setValBLOB("temp", bytes);
									lists.setRow(i++, b.getFilename(), path, Integer.toString(i), val
											.getVal("temp"));
									List<WebReference> refs = b.getWebReferences();
									if (null != refs && refs.size() > 0) {
										for (WebReference r : refs) {
											if (null == r.getPatternid() || r.getPatternid() == 0) {
												// auto generated (pattern based) references are skipped

												WebReferencesBean bean = WebReferenceHelper.getInstance()
														.toWebReferencesBean(r);
												bean.setAssetid(String.valueOf(data.getAssetId().getId()));
												bean.setAssettype(data.getAssetId().getType());
												bean.setField(attributeDef.getName());
												// Here i has already been incremented, so the field
												// index matches the row's 1-based ordinal.
												bean.setFieldIndex(String.valueOf(i));
												beans.add(bean);
											} else {
												log
														.warn("Unable to edit auto generated web references");
											}
										}
									}
								}
								// The list and collected web reference beans are added only after
								// every blob has been read, so a read failure adds nothing for
								// this attribute.
								try {
									if (asset instanceof BaseFlexInstance) {
										((BaseFlexInstance) asset).addDerivedDataValue(attributeDef
												.getProperties().getFilterID(), attrid, lists);
										((BaseFlexInstance) asset).getWebReferences().addAll(beans);
									} else {
										((Page) asset).addDerivedDataValue(attributeDef.getProperties()
												.getFilterID(), attrid, lists);
										((Page) asset).getWebReferences().addAll(beans);
									}
								} catch (NoSuchFieldException e) {
									throw new AssetAccessException(e);
								}
							} else {
								// Uses the same numbering as the blob list: values "a" and "b"
								// become rows (0, "a", "1") and (1, "b", "2").
								ValueList lists = new ValueList(values.size());
								int i=0;
								for(Object value:values)
								{
									// Each value is turned into a string by type: JDBC date
									// format, referenced asset id, or toString.
									if(AttributeTypeEnum.DATE.equals(attributeDef.getType()))
									{
										Date v=(Date)value;
										lists.setRow(i++, Util.formatJdbcDate(v),Integer.toString(i));
									}else if(AttributeTypeEnum.ASSET.equals(attributeDef.getType())||AttributeTypeEnum.ASSETREFERENCE.equals(attributeDef.getType()))
									{
										lists.setRow(i++, Long.toString(((AssetId)value).getId()),Integer.toString(i));
									}else
									{
										lists.setRow(i++, value.toString(),Integer.toString(i));
									}
								}
								try {
									if (asset instanceof BaseFlexInstance) {
										((BaseFlexInstance) asset).addDerivedDataValue(attributeDef
												.getProperties().getFilterID(), attrid, lists);
									} else {
										((Page) asset).addDerivedDataValue(attributeDef.getProperties()
												.getFilterID(), attrid, lists);
									}
								} catch (NoSuchFieldException e) {
									throw new AssetAccessException(e);
								}

							}
						}
					}
				} catch (AssetException e) {
					// Lookup failures from the manager are rethrown as AssetAccessException, the
					// exception type this method declares.
					throw new AssetAccessException(e);
				}
			}
		}
	}

	AssetTypeDef _getAssetTypeDef(String assettype, String subtype, ICS ics) throws AssetAccessException {
		// For example type Product with subtype Shoe uses key "Product_Shoe"; a null subtype uses
		// "Product".
		String key = assettype;
		if (null != subtype) {
			key = key + "_" + subtype;
			
		}
		AssetTypeDef ret = _assetTypeDefCache.get(key);
		// Only definitions that are found are cached, so a missing one is looked up again on each
		// call and returns null after logging.
		if (null == ret) {
			AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(ics);
			ret = atdm.findByName(assettype, subtype);
			if (null != ret) {
				_assetTypeDefCache.put(key, ret);
			} else {
				log.error("can not find AssetTypeDef for asset type " + assettype + " and subtype " + subtype);
			}
		}
		return ret;
	}

	private List<AttributeDef> _getFlexAttribute(AssetTypeDef def) {
		// Metadata attributes are dropped and the order of the remaining definitions is kept.
		List<AttributeDef> defs = def.getAttributeDefs();
		List<AttributeDef> ret = new ArrayList<AttributeDef>();
		for (AttributeDef attribute : defs) {
			if (!attribute.isMetaDataAttribute()) {
				ret.add(attribute);
			}
		}
		return ret;
	}

	private String _getFolderName(String base, String foldername, String filename) {
		String ret = foldername;
		// Strips the doc base prefix: base "/docs/" and folder "/docs/a/b" give "a/b".
		if (Utilities.goodString(ret) && ret.startsWith(base)) {
			ret = ret.substring(base.length());
		}
		if (!Utilities.goodString(ret)) {
			ret = "";
		}
		// With no usable folder, the path part of the filename is used.
		if (!Utilities.goodString(ret) && Utilities.goodString(filename)) {
			ret = Utilities.pathFromSpec(filename);
		}
		if (!Utilities.goodString(ret)) {
			String seed = null == filename ? "" : filename;
			// As a last resort a BLOB directory is derived from the filename, or from an empty
			// seed when the filename is null.
			ret = Utilities.getBLOBDir(seed);

		}
		return ret;
	}

}
