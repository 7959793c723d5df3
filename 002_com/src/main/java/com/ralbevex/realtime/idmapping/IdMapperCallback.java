/*
 * Serialization callback that moves internal ids across a transfer. On serialize, it collects id
 * entries for each resource into a map kept in the serialization map under "__IDMAP__". On
 * deserialize, it reads that map and a "sites" list from the params and replaces the resource's
 * data with a rewritten object. Both directions dispatch on resource type. Assets go through
 * AssetIdExtractor or AssetIdRewriter with the ICS, and most other types through an
 * IdMappingFacilitator method. Catalog, params, table-row, flex-filter and manifest resources pass
 * through untouched, and any other type raises DataException.
 */
package com.ralbevex.realtime.idmapping;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.SerializationCallback;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.interfaces.IAsset;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Add internal IDs of objects to the resource's serialization map or rewrite
 * the internal IDs using the provided mappings.
 */
public class IdMapperCallback implements SerializationCallback {

	/**
	 * Because the id map lives in serMap, every resource serialized with the same map adds its
	 * entries to one shared collection.
	 */
	@Override
	public void onSerializerExecute(Context Context,
			final Map<Object, Object> serMap, final ResourceData rData)
			throws DataException {
		// The ICS is used only by the asset extractors.
		final ICS ics = Util.getICS(Context);
		// get the ID Map stashed in the serialization map
		Map<String, String> idMap = (Map<String, String>) serMap
				.get("__IDMAP__");

		// The new map is stored back into serMap so later resources and the deserializer see the
		// same instance.
		if (null == idMap) {
			idMap = new HashMap<String, String>();
			serMap.put("__IDMAP__", idMap);
		}

		// A fresh facilitator is made per call, unlike IdMapKeeper, which caches one in the ICS.
		IdMappingFacilitator idMapper = new IdMappingFacilitator();

		try {

			switch (rData.getType()) {
			case ASSET: {
				// The casts assume the data and id classes match the resource type. A mismatch
				// throws ClassCastException, which the catch below turns into a DataException.
				IAsset asset = (IAsset) rData.getData();
				AssetId aid = (AssetId) rData.getResourceId();
				new AssetIdExtractor().extractIDs(ics, asset, aid, idMap);
				break;
			}
			case ASSETDATA: {
				MutableAssetData assetData = (MutableAssetData) rData.getData();
				AssetId aid = (AssetId) rData.getResourceId();
				new AssetIdExtractor().extractIDs(ics, assetData, aid, idMap);
				break;
			}

			case ASSET_TYPE:
				idMapper.addAssetTypeMappings(Context, rData.getData(), idMap);
				break;
			case STARTMENU:
				idMapper.addStartMenuMappings(Context, rData.getData(), idMap);
				break;
			case ASSETTYPE_CATEGORY:
				idMapper.addAssetTypeCategoryMappings(Context, rData.getData(),
						idMap);
				break;
			case EXTERNALCLIENT:
				idMapper.addExternalClientMappings(Context, rData.getData(),
						idMap);
				break;
			case ROLE:
				idMapper.addRoleMappings(Context, rData.getData(), idMap);
				break;
			case SAVEDSEARCH:
				idMapper.addSavedSearchMappings(Context, rData.getData(), idMap);
				break;
			case TREETAB:
				idMapper.addTreetabMappings(Context, rData.getData(), idMap);
				break;
			// Flex filters and manifests add no entries.
			case FLEX_FILTER:
				break;
			case ELEMENTCATALOG:
			case SITECATALOG:
			case PARAMS:
			case TABLE_ROW:
				// nothing to map for these types
				break;
			case MANIFEST:
				break;
			case WORKFLOW:
				idMapper.addWorkflowMappings(Context, rData.getData(), idMap);
				break;
			case WORKFLOW_ASSGACTION:
				idMapper.addWfAsgActionMappings(Context, rData.getData(), idMap);
				break;
			case WORKFLOW_CONDITION:
				idMapper.addWorkflowConditionMappings(Context, rData.getData(),
						idMap);
				break;
			case WORKFLOW_DDLKACTION:
				idMapper
						.addWfDdlkActionMappings(Context, rData.getData(), idMap);
				break;
			case WORKFLOW_DLGACTION:
				idMapper.addWfDlgActionMappings(Context, rData.getData(), idMap);
				break;
			case WORKFLOW_GRP:
				idMapper.addWfGroupMappings(Context, rData.getData(), idMap);
				break;
			case WORKFLOW_GRPACTION:
				idMapper.addWfGroupActionMappings(Context, rData.getData(),
						idMap);
				break;
			case WORKFLOW_STATE:
				idMapper.addWfStateMappings(Context, rData.getData(), idMap);
				break;
			case WORKFLOW_STEPACTION:
				idMapper.addWfStepActionMappings(Context, rData.getData(), idMap);
				break;
			case WORKFLOW_PROCESSACTION:
				idMapper.addWfProcessActionMappings(Context, rData.getData(),
						idMap);
				break;
			// This DataException is itself caught below and wrapped again, so callers see it as
			// the cause.
			default:
				throw new DataException("Unknown resource type "
						+ rData.getType() + " for resource " + rData);
			}

		} catch (Exception e) {
			// Every failure, runtime ones included, leaves this method as a DataException.
			throw new DataException(e);
		}
	}

	/**
	 * When params is null, the whole method does nothing and rData keeps its original data.
	 */
	@Override
	public void onDeserializerExecute(Context Context,
			Map<Object, Object> params, ResourceData rData)
			throws DataException {
		Map<String, String> idMap = null;
		if (params != null) {
			// If the map is absent from params, idMap stays null and is passed on to the rewriters
			// as is.
			idMap = (Map<String, String>) params.get("__IDMAP__");

			try {
				// The sites list goes only to some rewriters: assets, asset types, start menus,
				// external clients, saved searches, tree tabs, workflows and workflow groups. The
				// others take just the map.
				List<String> sites = (List<String>) params.get("sites");
				IdMappingFacilitator idMapper = new IdMappingFacilitator();
				switch (rData.getType()) {
				case ASSET: {
					ICS ics = Util.getICS(Context);
					IAsset asset = (IAsset) rData.getData();
					AssetId remoteId = (AssetId) rData.getResourceId();
					IAsset rewrittenAsset = new AssetIdRewriter().rewriteIDs(ics,
							asset, remoteId, idMap, sites);
					// The rewritten object replaces the resource's data, so the caller reads the
					// rewritten version from rData.
					rData.setData(rewrittenAsset);
					break;
				}
				case ASSETDATA: {
					ICS ics = Util.getICS(Context);
					MutableAssetData assetData = (MutableAssetData) rData.getData();
					AssetId remoteId = (AssetId) rData.getResourceId();
					MutableAssetData rewrittenAssetData = new AssetIdRewriter()
							.rewriteIDs(ics, assetData, remoteId, idMap, sites);
					rData.setData(rewrittenAssetData);
					break;
				}

				case ASSET_TYPE:
					rData.setData(idMapper.rewriteAssetTypeIDs(Context, rData.getData(),
							idMap, sites));
					break;
				case STARTMENU:
					rData.setData(idMapper.rewriteStartMenuIDs(Context, rData.getData(),
							idMap, sites));
					break;
				case ASSETTYPE_CATEGORY:
					// Category and role rewriting use only the id map, not the sites.
					rData.setData(idMapper.rewriteCategoryIDs(Context, rData.getData(),
							idMap));
					break;
				case EXTERNALCLIENT:
					rData.setData(idMapper.rewriteExternalClientIDs(Context, rData
							.getData(), idMap, sites));
					break;
				case ROLE:
					rData.setData(idMapper.rewriteRoleIDs(Context, rData.getData(),
							idMap));
					break;
				case SAVEDSEARCH:
					rData.setData(idMapper.rewriteSavedSearchIDs(Context, rData
							.getData(), idMap, sites));
					break;
				case TREETAB:
					rData.setData(idMapper.rewriteTreeTabIDs(Context, rData.getData(),
							idMap, sites));
					break;

				// Flex filters and manifests are left unchanged.
				case FLEX_FILTER:
					break;
				case ELEMENTCATALOG:
				case SITECATALOG:
				case PARAMS:
				case TABLE_ROW:
					// nothing to rewrite for these types
					break;
				case MANIFEST:
					break;

				case WORKFLOW:
					rData.setData(idMapper.rewriteWorkflowIDs(Context, rData.getData(),
							idMap, sites));
					break;
				case WORKFLOW_ASSGACTION:
					rData
							.setData(idMapper.rewriteWorkflowAsgActionIDs(Context, rData
									.getData(), idMap));
					break;
				case WORKFLOW_CONDITION:
					rData.setData(idMapper.rewriteWorkflowConditionIDs(Context, rData
							.getData(), idMap));
					break;
				case WORKFLOW_DDLKACTION:
					rData.setData(idMapper.rewriteWorkflowDdlkActionIDs(Context, rData
							.getData(), idMap));
					break;
				case WORKFLOW_DLGACTION:
					rData.setData(idMapper.rewriteWorkflowDlgActionIDs(Context, rData
							.getData(), idMap));
					break;
				case WORKFLOW_GRP:
					rData.setData(idMapper.rewriteWorkflowGroupIDs(Context, rData
							.getData(), idMap, sites));
					break;
				case WORKFLOW_GRPACTION:
					rData.setData(idMapper.rewriteWorkflowGrpActionIDs(Context, rData
							.getData(), idMap));
					break;
				case WORKFLOW_STATE:
					rData.setData(idMapper.rewriteWorkflowStateIDs(Context, rData
							.getData(), idMap));
					break;
				case WORKFLOW_STEPACTION:
					rData.setData(idMapper.rewriteWorkflowStepActionIDs(Context, rData
							.getData(), idMap));
					break;
				case WORKFLOW_PROCESSACTION:
					rData.setData(idMapper.rewriteWorkflowProcessActionIDs(Context,
							rData.getData(), idMap));
					break;
				// Any type not listed above is rejected. As in serialization, the catch below
				// wraps the exception again.
				default:
					throw new DataException("Unknown resource type "
							+ rData.getType() + " for " + rData);
				}
			} catch (Exception e) {
				// All errors, including ClassCastException from the casts, are rethrown as
				// DataException.
				throw new DataException(e);
			}
		}
	}
}
