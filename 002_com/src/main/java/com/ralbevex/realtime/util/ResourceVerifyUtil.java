/*
 * Checks incoming realtime publishing resources against the local content system and reports each
 * finding as an ActionGroupCollection with severity INFO, WARNING or FATAL. verifyGroup walks
 * every resource of every group. For each asset it first checks that the asset's dependencies
 * exist locally or in the package, then, if the asset itself exists locally, compares its flex
 * structure with the remote copy. The diff helpers load the local asset, cast it and the
 * resource's data to the same flex interface, and compare attribute and parent sets read from
 * IList rows through _ilistToSet. Nothing is kept between calls; findings flow back through the
 * list that is passed down.
 */
package com.ralbevex.realtime.util;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.cs.core.realtime.verification.ActionGroup.ActionSeverity;
import com.ralbevex.cs.core.realtime.verification.ActionGroupCollection;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.TaskStatus;
import com.ralbevex.realtime.idmapping.IdMappingFacilitator;
import com.ralbevex.realtime.verification.ActionGroupCollectionImpl;
import com.zalralix.gator.common.BaseFlexDefInstance;
import com.zalralix.gator.common.BaseFlexInstance;
import com.zalralix.gator.flexgrouptemplates.FlexGroupTemplateInstance;
import com.zalralix.gator.flextemplates.FlexTemplateInstance;
import com.zalralix.gator.interfaces.IAttributeInstance;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.publish.ApprovalDependency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Resource verification class - consists of method to obtain the verification data.
 * This is Xcelerate specific.
 */
public final class ResourceVerifyUtil 
{

	private static Log publishLog = LogFactory.getLog("oracle.wcsites.xcelerate.publish");

	/**
	 * Verify a set of dependency groups.
	 * @param context  The realtime context of this request
	 * @param rgs  Set of dependency groups to verify
	 * @param ds  The data store associated with this request
	 * @param messenger  The messenger associated with this request
	 * @param taskStatus  The status of the running task
	 * @return List of ActionGroupCollection objects for the groups
	 */
	public static List<ActionGroupCollection> verifyGroup 
		(Context context, List<ResourceGroup> rgs, DataStore ds, Messenger messenger, TaskStatus taskStatus)
		throws DataException 
	{
		// A failure in any group ends the whole call with a DataException, so no partial list is
		// ever returned.
		List<ActionGroupCollection> retval = new ArrayList<ActionGroupCollection>();
		for (ResourceGroup rg : rgs) 
		{
			List<ActionGroupCollection> agcs = new ArrayList<ActionGroupCollection>(); 
			try
			{
				for (ResourceId res : rg.getResources()) 
				{
					// Asset resources must really be ResourceData, since both helpers cast them;
					// any other class fails with ClassCastException, which the catch turns into a
					// DataException. Dependency findings are added before the asset's own diff
					// result, and resources of other types add nothing.
					if (res.getType().equals (ResourceType.ASSET)) 
					{
						// Check if all dependencies of the remote asset are on
						// the system
						_checkAssetDeps(context, (ResourceData)res, ds, agcs);
						//then check if attribs match
						_diffAssets(context, (ResourceData)res, ds, agcs);					
					}
					else if (res.getType().equals(ResourceType.ASSET_TYPE)
					|| res.getType().equals(ResourceType.ASSETTYPE_CATEGORY) 
					|| res.getType().equals(ResourceType.EXTERNALCLIENT) 
					|| res.getType().equals(ResourceType.STARTMENU) 
					|| res.getType().equals(ResourceType.ROLE) 
					|| res.getType().equals(ResourceType.TREETAB))
					{
					}
				}
			}
			catch (Exception e)
			{
				// Every failure, including RuntimeExceptions from _ilistToSet and from casts,
				// reaches the caller as a DataException that wraps the original.
				throw new DataException(e);
			}
			
			retval.addAll(agcs);
		}
		return retval;
	}

	/**
	 * Adds at most one entry: a WARNING when the asset is missing locally, a diff result when it
	 * exists and is a flex type, and nothing for an existing asset that is not a flex type.
	 */
	private static void _diffAssets(Context context, ResourceData res, DataStore ds, 
			List<ActionGroupCollection> agcs) throws AssetAccessException, DataException {
		ICS ics= Util.getICS(context);
		
		
		AssetId aid = (AssetId) res.getResourceId();		
		String typeName = aid.getType();
		
		if(Util.objectExists(ics, typeName, aid.getId())) {
			
			// The type tests run in this order and the first match picks the diff; any other flex
			// type is compared as a flex asset instance.
			if(AssetUtil.isFlexAsset(ics, typeName)) {
				if (AssetUtil.isFlexAttribute(ics, typeName)) {
					agcs.add(diffAttributes(ics, res));
				}				
				else if (AssetUtil.isFlexDef(ics, typeName)) {
					agcs.add(diffDefs(ics, res));
				} 
				else if (AssetUtil.isFlexParentDef(ics, typeName)) {
					agcs.add(diffParentDefs(ics, res));
				} 
				else {
					agcs.add(diffFlexAssets(ics, res));
				}
			}
		}
		else {
			ActionGroupCollection agcTemp = new ActionGroupCollectionImpl (ActionSeverity.WARNING, "is not on local system and needs to be added.", res);
			agcs.add(agcTemp);
		}
		
	}

	/**
	 * Adds one entry per dependency: INFO when the mapped local asset exists, WARNING when it is
	 * missing locally but the package holds it, and FATAL when it is in neither place. A null
	 * dependency collection adds nothing.
	 */
	private static void _checkAssetDeps(Context context, ResourceData res, DataStore ds, List<ActionGroupCollection> agcs) 
	throws DataException 
	{
		Map<Object, Object> params = Util.getExternalParams(context);
		
		// The id map comes from the external params under IDMAP and is handed to the mapper for
		// every dependency.
		@SuppressWarnings("unchecked")
		Map<String, String> idMap = (Map)params.get(RealTimeConstants.IDMAP);
		
		Collection<? extends Object> deps = res.getDependencies();		
		ICS ics= Util.getICS(context);
		
		
		if (null != deps) 
		{
			for (Object obj : deps) 
			{
				// Each dependency must be an ApprovalDependency; its type and id name the asset on
				// the remote side.
				ApprovalDependency dep = (ApprovalDependency)obj;
				AssetId remoteAid = new AssetIdImpl(dep.getAssetType(),dep.getAssetID());
				
				// A new facilitator, with its own empty map, is built for every dependency.
				IdMappingFacilitator mapUtil = new IdMappingFacilitator(new HashMap());
				AssetId localAid = (AssetId)mapUtil.getLocalIdForRemoteId(context, remoteAid, ResourceType.ASSET, idMap, true);
				
				ResourceId localDepres = new ResourceIdImpl (localAid, ResourceType.ASSET);
				
				ResourceId remoteDepres = new ResourceIdImpl(remoteAid, ResourceType.ASSET);
				ActionGroupCollection agc = null;
				if(!Util.objectExists(ics,localAid.getType(), localAid.getId()) ) {
					
					// The package lookup uses the key of the remote id, while every message below
					// names the local id.
					String key = ds.getKey(remoteDepres);
					// missing locally: check whether the package carries it
					if( null==ds.get(key) ) {
						agc = new ActionGroupCollectionImpl (ActionSeverity.FATAL, 
								"NOT found on the system or in the package.", 
								localDepres);
						agcs.add(agc);
					}
					else {
						agc = new ActionGroupCollectionImpl (ActionSeverity.WARNING, 
								"is not on local system and needs to be added.", 
								localDepres);
						agcs.add(agc);
					}			
					
				}
				else {
					agc = new ActionGroupCollectionImpl (ActionSeverity.INFO, 
							"found on the local system.", 
							localDepres);
					agcs.add(agc);
				}
			}
		}		
	}

	/**
	 * Loads the local copy by the resource's id and type, then casts both it and the resource's
	 * data to BaseFlexInstance; a resource of any other class fails with ClassCastException.
	 */
	public static ActionGroupCollection diffFlexAssets(ICS ics, ResourceData res) {
		AssetId id = (AssetId)res.getResourceId();
		
		IAsset asset = (IAsset)Asset.Load(ics, Long.valueOf(id.getId()),null, false, id.getType(), Integer.valueOf(-1), 1);
		BaseFlexInstance local = (BaseFlexInstance)asset;
		BaseFlexInstance remote = (BaseFlexInstance)res.getData();
		
		return diffFlexAssets(ics, local, remote, res);
	}
	
	/**
	 * Compares membership only: attribute ids and parent ids, each read from the assetid column.
	 * For example, local attributes {a, b} against remote {b, c} give local-only {a} and
	 * remote-only {c}, and the WARNING text reads " different from remote:  LOCAL:  Additional
	 * attributes: [a] REMOTE:  Additional attributes: [c]".
	 */
	public static ActionGroupCollection diffFlexAssets(
			ICS ics, BaseFlexInstance local, BaseFlexInstance remote, ResourceId res) {
		ActionGroupCollection agc = null;
		StringBuilder localSB = new StringBuilder(" LOCAL: ");
		StringBuilder remoteSB = new StringBuilder(" REMOTE: ");

		boolean isMatching = true;

		//attributes

		Set<String> localAttribs = _ilistToSet(local.getAllAttributes(), "assetid");
		Set<String> remoteAttribs = _ilistToSet(remote.getAllAttributes(), "assetid");


		Set<String> localOnlyAttribs = new HashSet<String>(localAttribs);
		localOnlyAttribs.removeAll(remoteAttribs);
		Set<String> remoteOnlyAttribs = new HashSet<String>(remoteAttribs);
		remoteOnlyAttribs.removeAll(localAttribs);


		//parents
		Set<String> localParents = _ilistToSet(local. getParentAssetIDs(), "assetid");
		Set<String> remoteParents = _ilistToSet(remote.getParentAssetIDs(), "assetid");
		Set<String> localOnlyParents = new HashSet<String>(localParents);
		localOnlyParents.removeAll(remoteParents);
		Set<String> remoteOnlyParents = new HashSet<String>(remoteParents);
		remoteOnlyParents.removeAll(localParents);


		if (!localOnlyAttribs.isEmpty()) {
			isMatching = false;
			localSB.append(" Additional attributes: " + localOnlyAttribs);
		}
		if (!remoteOnlyAttribs.isEmpty()) {
			isMatching = false;
			remoteSB.append(" Additional attributes: " + remoteOnlyAttribs);
		}
		// Once either side has a parent the other lacks, both full parent sets are reported rather
		// than just the differences.
		if (!localOnlyParents.isEmpty() || !remoteOnlyParents.isEmpty()) {
			isMatching = false;
			localSB.append(" Parents: " + localParents);
			remoteSB.append(" Parents: " + remoteParents);
		}
		if (isMatching) {
			agc = new ActionGroupCollectionImpl (ActionSeverity.INFO, " matches remote.", res);
		}
		else {
			StringBuilder sb = new StringBuilder(" different from remote: " + localSB + remoteSB);
			agc = new ActionGroupCollectionImpl (ActionSeverity.WARNING, sb.toString(), res);
		}

		return agc;
	}


	/**
	 * FlexGroupTemplateInstance is passed as a BaseFlexDefInstance, so parent definitions reuse
	 * the definition comparison.
	 */
	public static ActionGroupCollection diffParentDefs(ICS ics, ResourceData res) {
		AssetId id = (AssetId)res.getResourceId();
		
		IAsset asset = (IAsset)Asset.Load(ics, Long.valueOf(id.getId()),null, false, id.getType(), Integer.valueOf(-1), 1);
		FlexGroupTemplateInstance local = (FlexGroupTemplateInstance)asset;
		FlexGroupTemplateInstance remote = (FlexGroupTemplateInstance)res.getData();
		
		return diffDefs(ics, local, remote, res);
	}
	
	public static ActionGroupCollection diffDefs(ICS ics, ResourceData res) {
		AssetId id = (AssetId)res.getResourceId();
		
		IAsset asset = (IAsset)Asset.Load(ics, Long.valueOf(id.getId()),null, false, id.getType(), Integer.valueOf(-1), 1);
		FlexTemplateInstance local = (FlexTemplateInstance)asset;
		FlexTemplateInstance remote = (FlexTemplateInstance)res.getData();
		
		return diffDefs(ics, local, remote, res);
	}
	
	/**
	 * Runs the same membership checks as diffFlexAssets, using the attribute list and the parent
	 * group templates, and adds a check of per-entry flags.
	 */
	public static ActionGroupCollection diffDefs(
			ICS ics, BaseFlexDefInstance local, BaseFlexDefInstance remote, ResourceId res) {
		ActionGroupCollection agc = null;
		StringBuilder localSB = new StringBuilder(" LOCAL: ");
		StringBuilder remoteSB = new StringBuilder(" REMOTE: ");

		boolean isMatching = true;

			//attributes
		Set<String> localAttribs = _ilistToSet(local.getAttributeList(), "assetid");
		Set<String> remoteAttribs = _ilistToSet(remote.getAttributeList(), "assetid");
		Set<String> localOnlyAttribs = new HashSet<String>(localAttribs);
		localOnlyAttribs.removeAll(remoteAttribs);
		Set<String> remoteOnlyAttribs = new HashSet<String>(remoteAttribs);
		remoteOnlyAttribs.removeAll(localAttribs);


		//parents
		Set<String> localParents = _ilistToSet(local. getParentGroupTemplates(), "assetid");
		Set<String> remoteParents = _ilistToSet(remote.getParentGroupTemplates(), "assetid");
		Set<String> localOnlyParents = new HashSet<String>(localParents);
		localOnlyParents.removeAll(remoteParents);
		Set<String> remoteOnlyParents = new HashSet<String>(remoteParents);
		remoteOnlyParents.removeAll(localParents);


		if (!localOnlyAttribs.isEmpty()) {
			isMatching = false;
			localSB.append(" Additional attributes: " + localOnlyAttribs);
		}
		if (!remoteOnlyAttribs.isEmpty()) {
			isMatching = false;
			remoteSB.append(" Additional attributes: " + remoteOnlyAttribs);
		}
		if (!localOnlyParents.isEmpty() || !remoteOnlyParents.isEmpty()) {
			isMatching = false;
			localSB.append(" Parents: " + localParents);
			remoteSB.append(" Parents: " + remoteParents);
		}

		// Reached only when the attribute and parent sets are equal, so walking the local sets
		// covers every shared entry. For example, if attribute x has ordinal 1 locally and 2
		// remotely, each side gets x's ordinal and required values appended and the result becomes
		// a WARNING.
		if (isMatching) {
			//shared attributes
			for(String obj: localAttribs) {
				if(local.getAttributeOrdinal(obj)!=remote.getAttributeOrdinal(obj) ||
						local.getAttributeRequired(obj)!=remote.getAttributeRequired(obj)) {
						localSB.append(" Attribute " + obj + ": ordinal=" + local.getAttributeOrdinal(obj) + " required=" + local.getAttributeRequired(obj));
						remoteSB.append(" Attribute " + obj + ": ordinal=" + remote.getAttributeOrdinal(obj) + " required=" + remote.getAttributeRequired(obj));						
						isMatching = false;
				}
			}
			
			// Parents are compared on their multiple and required flags in the same way.
			for(String obj: localParents) {
				if(local.getParentGroupMultiple(obj)!=remote.getParentGroupMultiple(obj) ||
						local.getParentGroupRequired(obj)!=remote.getParentGroupRequired(obj)) {
						localSB.append(" Parent " + obj + ": multiple=" + local.getParentGroupMultiple(obj) + " required=" + local.getParentGroupRequired(obj));
						remoteSB.append(" Parent " + obj + ": multiple=" + remote.getParentGroupMultiple(obj) + " required=" + remote.getParentGroupRequired(obj));						
						isMatching = false;
				}
			}
		}
		
		if (isMatching) {
			agc = new ActionGroupCollectionImpl (ActionSeverity.INFO, " matches remote.", res);
		}
		else {
			StringBuilder sb = new StringBuilder(" different from remote: " + localSB + remoteSB);
			agc = new ActionGroupCollectionImpl (ActionSeverity.WARNING, sb.toString(), res);
		}

		return agc;
	}

	//returns set of the values from this "colname" column
	private static Set _ilistToSet(IList ilist, String colname) {
		// A null list or one without data gives an empty set, so in the diffs a missing IList
		// counts the same as an empty one.
		Set retval = new HashSet();
		try {
			if(null==ilist || !ilist.hasData()) {
				return retval;
			}
			// IList rows are numbered from 1, and duplicate values collapse into one set entry.
			for(int i=1; i<=ilist.numRows(); i++) {
				ilist.moveTo(i);
				retval.add(ilist.getValue(colname));
				
			}
			
		}
		catch(Exception e) {
			// Any failure while reading the list becomes an unchecked exception, which verifyGroup
			// then wraps in a DataException.
			throw new RuntimeException(e);
		}
		return retval;
	}
	
	public static ActionGroupCollection diffAttributes(ICS ics, ResourceData res) {

		AssetId id = (AssetId)res.getResourceId();
		
		// Uses the same load and cast as diffFlexAssets, here to IAttributeInstance.
		IAsset asset = (IAsset)Asset.Load(ics, Long.valueOf(id.getId()),null, false, id.getType(), Integer.valueOf(-1), 1);
		IAttributeInstance local = (IAttributeInstance)asset;
		IAttributeInstance remote = (IAttributeInstance)res.getData();
		
		return diffAttributes(ics, local, remote, res);
	}

	public static ActionGroupCollection diffAttributes(
			ICS ics, IAttributeInstance local, IAttributeInstance remote, ResourceId res) {
		ActionGroupCollection agc = null;

		// Matches when the attribute type, the value method and the asset type all agree.
		// Objects.equals lets two null asset types match, while null against a value counts as a
		// difference.
		if (local.getType() == remote.getType() && 
				local.getValueMethod() == remote.getValueMethod() &&
				Objects.equals(local.getAssetType(), remote.getAssetType()) ) {

			agc = new ActionGroupCollectionImpl (ActionSeverity.INFO, " matches remote.", res);
		}
		else {
			// The WARNING text shows each side's type and value method through AssetUtil's enum
			// conversions, and appends the asset type only when it is not null.
			StringBuilder sb = new StringBuilder(" different from remote. ");
			sb.append("LOCAL: type = " + AssetUtil.attributeTypeToEnum(local.getType()) + ", value = " +
					AssetUtil.valueCountToEnum(local.getValueMethod()) +
					(local.getAssetType()!=null? local.getAssetType() : "")
					);

			sb.append(" REMOTE: type = " + AssetUtil.attributeTypeToEnum(remote.getType()) + ", value = " +
					AssetUtil.valueCountToEnum(remote.getValueMethod()) +
					(remote.getAssetType()!=null? remote.getAssetType() : "")
					);
			agc = new ActionGroupCollectionImpl (ActionSeverity.WARNING, sb.toString(), res);
		}
		return agc;
	}


	
}
