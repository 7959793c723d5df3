/*
 * Manages tags on assets, with a TagTable doing the database reads and writes. Writes go through
 * saveTags, which groups tags by asset and inserts the missing ones. It replaces existing tags
 * only when the incoming one is newer or comes from an asset save, then flushes caches for the
 * changed assets, after commit if a transaction block is active. Reads record render dependencies
 * on the asset or tag name, and _flushHelper later targets those when it clears cached pages. The
 * bulk saveTags checks each asset out, edits both the tag table and the asset's own tag list, then
 * saves the asset and checks it back in.
 */
package com.ralbevex.phoenix.tagging;

import COM.AldeNo.Cache.CacheManager;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.Tag;
import com.ralbevex.assetapi.data.TagManager;
import com.ralbevex.assetapi.data.TagNode;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.interfaces.ApprovedAssetsFactory;
import com.zalralix.xcelerate.interfaces.IApprovedAssets;
import com.zalralix.xcelerate.publish.Render;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TagManagerImpl implements TagManager{
	
	/**
	 * Does all tag queries and updates. It is built from the same ICS that this class uses for
	 * render dependencies, login and cache flushing.
	 */
	TagTable tt;
	ICS ics;
	public TagManagerImpl(ICS ics){
		this.ics = ics;
		tt = new TagTable(ics);
	}
	
	public void addTag(String tagName, AssetId asset) throws AssetAccessException {
		addTag(null, tagName, null, asset);		
	}
	
	public void addTag(String type, String tagName, String tagValue, AssetId asset) throws AssetAccessException {
		addTag(type, tagName, tagValue, asset, false, false);
	}
	
	/**
	 * adds a single tag to an asset
	 */
	public void addTag(String type,String tagName, String tagValue, AssetId asset,boolean isAssetSave, boolean isAfterPublish) throws AssetAccessException {
		// Each tag added this way gets the current time as its updated date, so it is newer than
		// any stored copy with an earlier date.
		Tag newTag = new TagImpl(type, tagName, asset);
		newTag.setValue(tagValue);
		newTag.setUpddateddate(Util.formatJdbcDate(new Date()));
		newTag.setStatus("PL");
		saveTags(Arrays.asList(newTag), isAssetSave, isAfterPublish);
	}

	public void saveTags(List<Tag> tags) throws AssetAccessException {
		saveTags(tags, false, false);
	}
	
	/**
	 * Adds a list of tags to assets. It will return the list of tags it added to the database
	 * 
	 * @param tags - the list to add
	 * @param isAssetSave - if the item is being saved due to an asset.save, in which case it doesn't check the date or flush
	 * @param isAfterPublish - whether the save is happening after publishing, in which case it doesn't flush
	 * @return the list of Tag objects saved to the database
	 */
	public List<Tag> saveTags(List<Tag> tags, boolean isAssetSave, boolean isAfterPublish) throws AssetAccessException{
		return saveTags(tags, isAssetSave, isAfterPublish, false);
	}
	
	/**
	 * 
	 * if isNew is true, then it will not check for existing tags, only add them blindly
	 * 
	 * @param tags - the list to add
	 * @param isAssetSave - if the item is being saved due to an asset.save, in which case it doesn't check the date or flush
	 * @param isAfterPublish - whether the save is happening after publishing, in which case it doesn't flush
	 * @param isNew - whether the tags are added without looking up the existing tags
	 * @return the list of Tag objects saved to the database
	 */
	public List<Tag> saveTags(List<Tag> tags, boolean isAssetSave, boolean isAfterPublish, boolean isNew) throws AssetAccessException{
		// Collects the tags actually written. A tag equal to one already collected is kept once,
		// and insertion order sets both the flush order and the order of the returned list.
		Set<Tag> tagsToFlush = new LinkedHashSet<Tag>();
		try{
			Map<AssetId, List<Tag>> tagGroups = new HashMap<AssetId, List<Tag>>(); 
			// we group tags by which asset they will be added to
			for(Tag toAdd : tags){
				// Grouping relies on AssetId equality; each asset's group is later compared
				// against a single lookup of that asset's stored tags.
				List<Tag> temp = tagGroups.get(toAdd.getAsset());
				if(temp == null){
					temp = new ArrayList<Tag>();
				}
				temp.add(toAdd);
				tagGroups.put(toAdd.getAsset(), temp);
			}
			
			//if blind adding, you can only add for one asset at a time
			if(isNew && tagGroups.size() > 1){
				throw new UnsupportedOperationException("Method called with isNew=true however list contain tags for multiple assets");
			}
			
			
			// for each asset, we get a list of existing tags, see if this tag already exists
			// if not, we add it. If so, retrieve the tag's date and only update it if it's newer
			for(AssetId aid : tagGroups.keySet()){
				List<Tag> tagsForAID = new ArrayList<Tag>();
				if(!isNew){
					// The last argument is false, so voided tags are read too and take part in the
					// match below.
					tagsForAID = tt.getTags(null, null, null, aid.getType(), String.valueOf(aid.getId()), null, false);
				}
				for(Tag addMe : tagGroups.get(aid)){
					List<Tag> existing = new ArrayList<Tag>();
					for(Tag t : tagsForAID){
						if(t.equals(addMe)){
							existing.add(t);
						}
					}
					// Matching uses Tag.equals, and only the first match's date is compared below.
					if(existing.isEmpty() || existing.size() < 1){ // if it currently doesn't exist, add it
						tt.addTagToAsset(addMe.getType(),addMe.getName(),addMe.getValue(),addMe.getAsset(),addMe.getUpddateddate(),addMe.getStatus());
						tagsToFlush.add(addMe);
						continue;
					}
					// if it does exist, we retrieve the date and perform the update
					else{				
						boolean needsUpdate = true; // i.e. we always update if flagged as coming from asset.save
						
						if(!isAssetSave){
							Date maxDate = Util.parseJdbcDate(existing.get(0).getUpddateddate());
							Date newDate = Util.parseJdbcDate(addMe.getUpddateddate());
							// Updates only when the incoming date is strictly later. For example,
							// stored 10:00 with incoming 10:00 keeps the stored row, while
							// incoming 10:05 replaces it.
							if(maxDate.after(newDate) || maxDate.equals(newDate)){
								needsUpdate = false;
							}
						}
						
						if(needsUpdate){
							// Replacement deletes by type, name and asset and then inserts, so
							// value, date and status all come from the incoming tag.
							tt.deleteTag(addMe.getType(), addMe.getName(), addMe.getAsset().getType(), String.valueOf(addMe.getAsset().getId()));
							tt.addTagToAsset(addMe.getType(),addMe.getName(),addMe.getValue(),addMe.getAsset(),addMe.getUpddateddate(),addMe.getStatus());
							tagsToFlush.add(addMe);
						}
					}
				}
			}
			//flush the objects appropriately
			Map<AssetId,List<String>> assetMapOfTags = new LinkedHashMap<AssetId,List<String>>();
			// Inside this loop the name tt is a Tag that hides the TagTable field.
			for(Tag tt : tagsToFlush){
				List<String> tags1 = assetMapOfTags.get(tt.getAsset());
				if(null == tags1){
					tags1 = new ArrayList<String>();
					}
				tags1.add(tt.getName());
				assetMapOfTags.put(tt.getAsset(), tags1);
			}
			// With an active transaction block the flush runs only after a global commit, so
			// caches are not cleared for rows that could still roll back. Without a block it runs
			// at once.
			for(final Map.Entry<AssetId, List<String>> e : assetMapOfTags.entrySet()){
				TransactionBlock blk = TransactionBlockFct.getCurrentBlock();
				if(null != blk){
					blk.registerCallback(TransactionEvent.POST_COMMIT,new TransactionCallback(){
						public void execute()throws Exception{
						// The callback captures both flags. _flushHelper returns at once if either
						// is true, so such saves register callbacks that flush nothing.
						_flushHelper(e.getKey(), e.getValue(),isAssetSave, isAfterPublish);
						};
					},TransactionBlock.Scope.GLOBAL);
				}else{
					 _flushHelper(e.getKey(), e.getValue(),isAssetSave, isAfterPublish);
				 }
			}
		}catch(AssetException e){
			throw new AssetAccessException("Error saving tags. ",e);
		}
		// Returns the inserted or replaced tags. Tags skipped because the stored copy was as new
		// or newer are left out.
		return new ArrayList<Tag>(tagsToFlush);
	}

	/**
	 * Retrieves active tags only
	 * @param type - the tag type to look up
	 * @param asset - the asset to look up
	 * @return a list of Tags found on that asset
	 */
	public List<Tag> getTags(String type, AssetId asset){
		return getTags(type, asset, true);
	}
	/**
	 * Registers a render dependency on the asset using the latest updated date among the returned
	 * tags. An empty result passes a null date.
	 */
	@Override
	public List<Tag> getTags(String type, AssetId asset, boolean excludeVoid) {
		List<Tag> ret = tt.getTags(type, null, null, asset.getType(), String.valueOf(asset.getId()), null, excludeVoid);
		Date lastModifiedDate = _maxLastModified(ret);		
		Render.TrackDependencies(ics, 0, asset.getType(), asset.getId(), null, (null != lastModifiedDate ? Util.formatJdbcDate(lastModifiedDate) : null), null);		
		return ret;
	}
	
	/**
	 * Retrieves a list of asset ids in the database that are related to a given tag.
	 * @param type - the tag type
	 * @param tagName - the tag name
	 * @return the related asset ids
	 */
	public List<AssetId> getAssets(String type, String tagName){
		return getAssets(type, tagName, null, null);
	}
	
	public List<AssetId> getAssets(String type, String tagName, String tagValue, String owner){
		List<AssetId> assets = tt.getAssets(type, tagName, tagValue, owner);
		// Records a dependency on the tag name, which matches the "tag-" page ids that
		// _flushHelper flushes.
		Render.TrackTagDependencies(ics, tagName);		
		return assets;
	}

	/**
	 * Voids the tag rather than deleting it, then flushes at once. Voided rows remain until
	 * deleteVoids runs.
	 */
	public void removeTag(String type, String tagName, AssetId asset) throws AssetAccessException{
		try{
			tt.voidTag(type, tagName, asset.getType(), String.valueOf(asset.getId()));
			_flushHelper(asset, Arrays.asList(tagName), false, false);
		}catch(AssetException e){
			throw new AssetAccessException("Error removing tag " + tagName + " from " + asset.toString(),e);
		}
	}

	public void deleteVoids() throws AssetAccessException{
		try{
			tt.deleteVoids();
		}catch(AssetException e){
			throw new AssetAccessException("Error deleting voided tags. ",e);
		}
	}
	
	/**
	 * Deletes tags from the database.
	 */
	public void deleteTags(AssetId asset, boolean isAssetSave, boolean isPublish) throws AssetAccessException{
		// Names, voided ones included, are read before the delete so the flush list can still be
		// built. The getTags call also tracks a render dependency.
		List<String> tagNames = new ArrayList<String>();
		for(Tag t : getTags(null, asset, false)){
			tagNames.add(t.getName());
		}
		try{
			tt.deleteTags(asset.getType(), String.valueOf(asset.getId()));
			_flushHelper(asset, tagNames, isAssetSave, isPublish);
		}catch(AssetException e){
			throw new AssetAccessException("Error deleting tags for " + asset.toString(),e);
		}
	}

	public List<Tag> getAllTags(String type, boolean excludeVoided){
		return tt.getTags(type, null, null, null, null, null, excludeVoided);
	}
	
	public List<TagNode> getSystemTagTree() {
		return tt.getSystemTagTree();
	}
	
	public List<TagNode> getSystemTagTree(List<String> tagNames) {
		return tt.getSystemTagTree(tagNames);
	}

	public List<String> getSystemTags(){
		return tt.getSystemTags();
	}
	
	/**
	 * will return a list of only those tags in common between the included assets
	 */
	public List<String> getCommonTags(List<AssetId> assetIds){
		// Only the numeric ids are passed to TagTable; asset types are not.
		if(assetIds == null || assetIds.isEmpty()){
			return Collections.emptyList();
		}else{
			List<Long> ids = new ArrayList<Long>(assetIds.size());
			for(AssetId assetId : assetIds){
				ids.add(assetId.getId());
			}
			return tt.getCommonTags(ids);
		}
	}
	
	/**
	 * will return all tags for the included assets
	 */
	public List<String> getAllTags(List<AssetId> assetIds){
		if(assetIds == null || assetIds.isEmpty()){
			return Collections.emptyList();
		}else{
			List<Long> ids = new ArrayList<Long>(assetIds.size());
			for(AssetId assetId : assetIds){
				ids.add(assetId.getId());
			}
			return tt.getAllTags(ids);
		}
	}

	/**
	 * For each asset: check it out if tracked, delete the listed tags, save the new ones, rewrite
	 * the asset's own tag list, save, and check in. Failures are only recorded while looping and
	 * are thrown after every asset has been handled. A null or empty assetIds list does nothing.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void saveTags(List<AssetId> assetIds, String[] commonTags, String[] deleteTags) throws AssetAccessException {
		List<String> newtags = Arrays.asList(commonTags);
		List<String> deletetags = Arrays.asList(deleteTags);
		boolean isCheckoutException = false;
		boolean isCheckinException = false;
		
		if(assetIds != null && !assetIds.isEmpty()){
			for (AssetId assetId:assetIds) {
				Asset assetObj = (Asset) Asset.Load(ics, assetId.getId(), null, false, assetId.getType(), null, 1);
				int errno = 0;
				// Untracked asset types are not checked out, and errno stays 0.
				if(ics.IsTracked(assetObj.getAssetType(ics).getStorageName())){
					errno = Asset.CheckOut(ics, assetObj.getAssetType(ics).getStorageName(), assetObj.GetObjectId(), null);
					if(errno < 0 && errno != -10014) { //not exception if asset can not be checked out because login user already has the asset checked out
						isCheckoutException = true;
						continue; //we'll skip this asset and continue with the next
					}
				}
				
				// delete tags first
				for(String tagName : deletetags){
					try{
						tt.deleteTag(null, tagName, assetId.getType(), String.valueOf(assetId.getId()));
					}catch(AssetException ex){
						ics.LogMsg("delete tag failed: "+ex.getMessage());
					}
				}
				
				// add new tags
				try{
					List<Tag> tags = TagUtil.getTags(ics, newtags, assetId);
					// Passing isAssetSave as true means existing tags are always replaced whatever
					// their date, and no cache flush is done by this call.
					saveTags(tags, true, false);
				}catch(AssetAccessException ex){	
				}
				
				// update content_c tags
				List<String> currentTags = assetObj.getTags();
				// Removing the new tags before adding them back keeps each tag once. Example:
				// current [b, a, c], delete [c], new [a, d] gives [b] after the removals, [b, a,
				// d] after the add, and [a, b, d] after sorting.
				currentTags.removeAll(deletetags);
				currentTags.removeAll(newtags);
				currentTags.addAll(newtags);
				Collections.sort(currentTags);
				
				assetObj.setTags(currentTags);
				assetObj.Save(ics);
				
				// checkin
				if(ics.IsTracked(assetObj.getAssetType(ics).getStorageName()) && errno != -10014){
					errno = assetObj.CheckIn(ics, "Saved by TagManager", false);
					if(errno < 0 && errno != -10012) isCheckinException = true; // -10012 is not an error
				}
				
			}
			// Checkout failures are reported first, so when both kinds occur only the checkout
			// message is thrown.
			if(isCheckoutException){
				throw new AssetAccessException("Some of the asset(s) could not be checked out for saving tags");
			}
			if(isCheckinException){
				throw new AssetAccessException("Some of the asset(s) checkin failed for saving tags");
			}
		}
	}
	
	/**
	 * Keeps the latest parsed updated date and skips any tag dated equal to or earlier than the
	 * current maximum. Returns null for an empty list.
	 */
	private Date _maxLastModified(List<Tag> tags) {
		Date lastModifiedDate = null;
		for(Tag t : tags){
			if(null != lastModifiedDate && lastModifiedDate.compareTo(Util.parseJdbcDate(t.getUpddateddate())) >= 0){
				continue;
			}		
			lastModifiedDate = Util.parseJdbcDate(t.getUpddateddate());					
		}		
		return lastModifiedDate;
	}
	
	/**
	 * Helper method sets hashtags and flushes cache appropriately
	 * 
	 * @param asset - the asset we're flushing
	 * @param tagNames - the tags we're flushing
	 */
	private void _flushHelper(AssetId asset, List<String> tagNames, boolean isAssetSave, boolean isPublish) throws AssetAccessException{
		
		if(isAssetSave || isPublish) return; // no flush for tags saved by an asset save or a publish
		
		// The start time is used for the duration logged at the end.
		long start = System.currentTimeMillis();
		
		// log in as the batch user
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		// The flush runs in a batch-user session, logged in through CatalogManager here and logged
		// out at the end. The stored password is decrypted before use.
		String user = kvStore.getValue("xcelerate.batchuser").toString();
		String pwd = Utilities.decryptString(kvStore.getValue("xcelerate.batchpass").toString());
		
		FTValList cmds = new FTValList();
		cmds.put("ftcmd", "login");
    	cmds.put("username", user);
    	cmds.put("password", pwd);
    	ics.CatalogManager(cmds);		
		
		// get updated datetime
        FTValList args = new FTValList();
		args.setValString("id", String.valueOf(asset.getId()));			
		// Reads the asset's current row, positioned on the first row, to get the updateddate
		// passed to the approval system.
		IList rs = Asset.List(ics, args, null, asset.getType(), null, true);		
		rs.moveTo(1);
		
		try{
			//noteAssetSaved
	   		IApprovedAssets approvalsystem = ApprovedAssetsFactory.make(ics);
			// Tracked asset types are noted as saved and others as committed, both with the
			// asset's stored updated date.
			if(ics.IsTracked(asset.getType())){
				approvalsystem.noteAssetSaved(asset.getType(), asset.getId(), null, rs.getValue("updateddate"), false);
			}else{
				approvalsystem.noteAssetCommitted(asset.getType(), asset.getId(), null, rs.getValue("updateddate"), false);
			}
		}catch(NoSuchFieldException e){
			throw new AssetAccessException(e);
		}catch(AssetException e){
			throw new AssetAccessException("Error flushing in TagManager", e);
		}
		
		String[] ids;
		if(tagNames != null){
			// The first three slots are reserved for fixed ids. Example: asset 5 of type Article
			// with tags red and blue gives unknowndeps, unknowndeps:Article, asset-5:Article,
			// tag-red, tag-blue. A null tagNames gives only the three fixed ids.
			ids = new String[3+tagNames.size()];
			int i = 3;
			for(String t : tagNames){
				ids[i++] = "tag-" + t;
			}
		}else{
			ids = new String[3];
		}
		ids[0] = "unknowndeps"; // flush pages with unknown dependencies
		ids[1] = "unknowndeps:" + asset.getType();
		ids[2] = "asset-" + String.valueOf(asset.getId()) + ":" + asset.getType();

		// handle CS and SS
		Asset.handleCachePostSave(ics, asset);
		CacheManager cm = new CacheManager(ics);

		// The page ids are given to the cache manager before the CS and SS engine flush calls.
		cm.setPagesByID(ics, ids);
		cm.flushCSEngine(ics,2);
		cm.flushSSEngines(ics);

		//logout
		cmds = new FTValList();
    	cmds.put("ftcmd", "logout");    	
    	ics.CatalogManager(cmds);	
    	long end = System.currentTimeMillis();
    	ics.LogMsg("Flush of tag took " + (end - start) + "ms");
	}		
}
