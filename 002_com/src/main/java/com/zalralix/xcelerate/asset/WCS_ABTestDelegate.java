/*
 * Extends an asset delegate for A/B test assets: it adds a list-valued "blobs" attribute, carries
 * those blob records through binary object streams, and keeps them in the WCS_ABTest_Blobs table
 * across reads and saves. The binary writers and readers share serializeBlobs and
 * deserializeBlobs, so the field order written must match the order read, and both sides must
 * agree on the fileNameOnly flag. afterRead and afterSave both go through loadBlobs, keyed on the
 * owning asset's numeric id. Publishing dependencies come from the test's segment eligibility,
 * context and variant JSON. The static maybeUpdate methods rewrite ids in those same values
 * through an IdMapKeeper so they point at local asset ids.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.abtest.beans.AllVariants;
import com.ralbevex.abtest.beans.SingleDiff;
import com.ralbevex.abtest.beans.SingleSlot;
import com.ralbevex.abtest.beans.SingleVariant;
import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.AttributeDataImpl;
import com.ralbevex.assetapi.data.BlobAddressImpl;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.realtime.idmapping.IdMapKeeper;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.interfaces.BlobServiceFactory;
import com.zalralix.gator.interfaces.IBlobService;
import com.zalralix.xcelerate.controlpanel.InSiteEditingUtil;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.publish.ApprovedAssetDependencies;
import com.zalralix.xcelerate.publish.EmbeddedLink;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oracle.ralbevex.api.DefaultAbstractAMAssetDelegate;
import oracle.ralbevex.api.ExtensibleAMAssetManager;

/**
 * Every instance method here uses the inherited ics field for SQL, blob access and asset lookups.
 */
public class WCS_ABTestDelegate extends DefaultAbstractAMAssetDelegate implements Serializable {
	
	private static final long serialVersionUID = -5872727402404503758L;

	public WCS_ABTestDelegate(ICS ics) {
		super(ics);
	}

	public WCS_ABTestDelegate() {
	}

	@Override
	public List<AttributeDef> getAttributeDefs(String type) {
		List<AttributeDef> defs = super.getAttributeDefs(type);
		if (defs != null) {
			AttributeDef blobs = new AttributeDefImpl("blobs", AttributeTypeEnum.LIST);
			blobs.getProperties().setExtendedAttribute(true);
			defs.add(blobs);
		}
		return defs;
	}

	@Override
	public void writeBinaryObject(ObjectOutputStream x, IAsset asset) throws IOException {
		List<WCS_ABTestBlob> blobs = null;
		if (asset instanceof ExtensibleAMAssetManager) {
			blobs = (List<WCS_ABTestBlob>) ((ExtensibleAMAssetManager)asset).getExtendedAttributes().get("blobs");
		}
		if (blobs==null) {
			blobs = new ArrayList<WCS_ABTestBlob>();
		}
		serializeBlobs(x, blobs, false);
	}
	
	@Override
	public void writeBinaryObject(ObjectOutputStream x, IAsset asset, boolean fileNameOnly) throws IOException {
		List<WCS_ABTestBlob> blobs = null;
		if (asset instanceof ExtensibleAMAssetManager) {
			blobs = (List<WCS_ABTestBlob>) ((ExtensibleAMAssetManager)asset).getExtendedAttributes().get("blobs");
		}
		if (blobs==null) {
			blobs = new ArrayList<WCS_ABTestBlob>();
		}
		serializeBlobs(x, blobs, fileNameOnly);
	}
		
	@Override
	public void readBinaryObject(ObjectInputStream x, IAsset asset) throws Exception {
		List<WCS_ABTestBlob> blobs = deserializeBlobs(x, false);
		if (asset instanceof ExtensibleAMAssetManager) {
			((ExtensibleAMAssetManager)asset).getExtendedAttributes().put("blobs", blobs);
		}
	}

	@Override
	public void readBinaryObject(ObjectInputStream x, IAsset asset, boolean fileNameOnly) throws Exception {
		List<WCS_ABTestBlob> blobs = deserializeBlobs(x, fileNameOnly);
		if (asset instanceof ExtensibleAMAssetManager) {
			((ExtensibleAMAssetManager)asset).getExtendedAttributes().put("blobs", blobs);
		}
	}
	
	/**
	 * Stream layout is a long count, then per blob its variant, asset type, asset id, field name
	 * and field index. In fileNameOnly mode the blob value object follows. Otherwise it writes the
	 * blob identifier string, file name, folder name, an int byte count and the raw bytes. For
	 * example, one blob in full mode with 10 bytes gives count 1, eight objects and ints, then 10
	 * bytes.
	 */
	private void serializeBlobs(ObjectOutputStream x, List<WCS_ABTestBlob> blobs, boolean fileNameOnly) throws IOException {
		long length = blobs.size();
		x.writeLong(length);
		if (length>0L) {
			for (WCS_ABTestBlob blob : blobs) {
				x.writeObject(blob.getVariant());
				x.writeObject(blob.getAssettype());
				x.writeObject(blob.getAssetid());
				x.writeObject(blob.getFieldname());
				x.writeObject(blob.getFieldindex());
				if (fileNameOnly) {
					x.writeObject(blob.getBlobvalue());
				} else {
					// getBlobObject resolves the blob value into a BlobObject with an address and
					// content stream.
					BlobObject blobObject = blob.getBlobObject(ics);
					x.writeObject(blobObject.getBlobAddress().getIdentifier().toString());
					x.writeObject(blobObject.getFilename());
					x.writeObject(blobObject.getFoldername());
					InputStream is = blobObject.getBinaryStream();
					// This count tells deserializeBlobs how many raw bytes follow; with zero, no
					// bytes are written and the reader skips straight to the next blob.
					int size = is.available();
					x.writeInt(size);
					if (size> 0) {
						ftUtil.writeFile(x, is, size);
					}
					is.close();
				}
			}
		}
	}

	/**
	 * Mirrors serializeBlobs field for field. The casts fix the types the writer must have used:
	 * asset id as Long, field index as Integer, and in fileNameOnly mode a Long blob value.
	 */
	private List<WCS_ABTestBlob> deserializeBlobs(ObjectInputStream x, boolean fileNameOnly) throws Exception {
		List<WCS_ABTestBlob> blobs;
		blobs = new ArrayList<WCS_ABTestBlob>();
		
		long length = x.readLong();
		if (length>0L) {
			for (int i=0; i<length; i++) {
				WCS_ABTestBlob blob = new WCS_ABTestBlob();
				blob.setVariant((String)x.readObject());
				blob.setAssettype((String)x.readObject());
				blob.setAssetid((Long)x.readObject());
				blob.setFieldname((String)x.readObject());
				blob.setFieldindex((Integer)x.readObject());
				if (fileNameOnly) {
					Long blobid = (Long)x.readObject();
					blob.setBlobvalue(blobid);
				} else {
					String blobid = (String)x.readObject();
					String filename = (String)x.readObject();
					String folder = (String)x.readObject();
				    int len=x.readInt(); 
				    // A negative count can only come from a damaged stream, so it is rejected
				    // before any buffer is sized from it.
				    if (len < 0) {
				    	throw new StreamCorruptedException("Invalid blob length: " + len);
				    }
				    byte[] chunk = new byte[8192];
				    // Initial capacity is capped at the 8192-byte chunk size, so a large announced
				    // length does not reserve all its memory up front; the buffer grows as chunks
				    // arrive.
				    ByteArrayOutputStream buffer = new ByteArrayOutputStream(Math.min(len, chunk.length));
				    int amt;
				    // read until the announced number of bytes has arrived
				    while (len > 0 && (amt = x.read(chunk, 0, Math.min(len, chunk.length))) > 0) {
					    buffer.write(chunk, 0, amt);
					    len-=amt; 
					}
				    // When the stream ends before the announced count, the loop stops and bytes
				    // holds only what actually arrived.
				    byte[] bytes = buffer.toByteArray();
					// Rebuilds the blob as an in-memory BlobObjectImpl carrying the bytes and
					// addressed in MungoBlobs by the identifier read from the stream.
					BlobObject blobObject = new BlobObjectImpl(filename, folder, bytes, _getMungoBlobsBlobAddress(blobid), true);
					blob.setBlobvalue(blobObject);
				}
				blobs.add(blob);
			}
		}
		return blobs;
	}
	
	@Override
	public void afterRead(AssetData assetData) {
		AssetTypeDef aTypeDef = assetData.getAssetTypeDef();
		AttributeDef attributeDef = aTypeDef.getAttributeDef("blobs", false);
		
		AttributeData att = assetData.getAttributeData("blobs");
		if (att==null) {
			att = new AttributeDataImpl(attributeDef,attributeDef.getName(),attributeDef.getType(),null);
			assetData.getAttributeData().add(att);
		}
		if (att!=null) {
			List<WCS_ABTestBlob> blobs = loadBlobs(Long.toString(assetData.getAssetId().getId()));
			att.setData(blobs);
		}
	}

	/**
	 * Returns one WCS_ABTestBlob per row whose ownerid equals the given id, or an empty list when
	 * there are none. Rows are visited from index 1 until moveTo fails. The blob value is kept as
	 * the stored Long id, not as content. If a column is missing, the setters after it are skipped
	 * but the partly filled blob is still added.
	 */
	private List<WCS_ABTestBlob> loadBlobs(String ownerid) {
		List<WCS_ABTestBlob> blobs = new ArrayList<WCS_ABTestBlob>();
		StringBuilder sql = new StringBuilder();
		sql.append("select * from WCS_ABTest_Blobs where ownerid=");
		sql.append(ownerid);
		IList list = ics.SQL("WCS_ABTest_Blobs", sql.toString(), null, -1, true, null);
		if (list != null && list.hasData()) {
			for (int i = 1; list.moveTo(i); i++) {
				WCS_ABTestBlob blob = new WCS_ABTestBlob();
				try {
					blob.setVariant(list.getValue("variant"));
					blob.setAssettype(list.getValue("assettype"));
					blob.setAssetid(Long.parseLong(list.getValue("assetid")));
					blob.setFieldname(list.getValue("fieldname"));
					blob.setFieldindex(Integer.parseInt(list.getValue("fieldindex")));
					blob.setBlobvalue(Long.parseLong(list.getValue("blobvalue")));
				} catch (NoSuchFieldException e) {
				}
				blobs.add(blob);
			}
		}
		return blobs;
	}

	/**
	 * Address of a blob row in MungoBlobs: the row is found by its "id" column and the content is
	 * in "urldata".
	 */
	private BlobObject.BlobAddress _getMungoBlobsBlobAddress(Object blobid) {
		return new BlobAddressImpl("MungoBlobs", "id", blobid, "urldata");
	}

	@Override
	public void afterSave(AssetData assetData, boolean saveAfterPublish) {
		try {
			IBlobService blobManager = BlobServiceFactory.make(ics);
			String ownerid = Long.toString(assetData.getAssetId().getId());
			List<WCS_ABTestBlob> oldBlobs = loadBlobs(ownerid);
			StringBuilder sql = new StringBuilder();
			sql.append("delete from WCS_ABTest_Blobs where ownerid=");
			sql.append(ownerid);
			ics.SQL("WCS_ABTest_Blobs", sql.toString(), null, -1,true,null);
			
			// When status is "VO", no rows are inserted, so the owner's rows are only deleted and
			// the old blobs released.
			if (!"VO".equals((String)assetData.getAttributeData("status").getData())) {
				AttributeData att = assetData.getAttributeData("blobs");
				if (att!=null) {
					@SuppressWarnings("unchecked")
					List<WCS_ABTestBlob> blobs = (List<WCS_ABTestBlob>)att.getData();
					if (blobs!=null && blobs.size()>0) {
						for (int i=0; i<blobs.size(); i++) {
							WCS_ABTestBlob blob = blobs.get(i);
							Object blobValue = blob.getBlobvalue();
							if (blobValue!=null) {
								String newBlobId = "";
								if (blobValue instanceof BlobObject) {
									BlobObject blobObject = (BlobObject)blobValue;
									// Content is copied into a new blob when the address points at
									// TempObjects, when saving after publish, or when the address
									// has no identifier. Otherwise the existing identifier is
									// passed to saveBinaryData.
									if ("TempObjects".equals(blobObject.getBlobAddress().getTableName()) || saveAfterPublish || blobObject.getBlobAddress().getIdentifier()==null) {
										InputStream stream = blobObject.getBinaryStream();
										byte[] bytes = new byte[0];
										try {
											if (null != stream) {
												// The whole stream is read into one array sized by
												// available(); with a null stream an empty array is
												// saved.
												bytes = new byte[stream.available()];
												stream.read(bytes);
												stream.close();
											}
										} catch (IOException e) {
										}
										FTValList lists = new FTValList();
										lists.setValBLOB("_blobObject_", bytes);
										String filename = blobObject.getFilename();
										// The target folder is derived from the file name by
										// Utilities.getBLOBDir.
										String folder = Utilities.getBLOBDir(filename);
										newBlobId = blobManager.saveBinaryData(folder, filename, lists.getVal("_blobObject_"));										
									} else {
										newBlobId = blobManager.saveBinaryData(blobObject.getBlobAddress().getIdentifier().toString());
									}
								} else {
									// Values that are not BlobObjects, such as the Long ids
									// loadBlobs produces, are saved by their string form.
									newBlobId = blobManager.saveBinaryData(blobValue.toString());
								}
								// The new id from the blob service must be numeric, since it is
								// parsed to a Long and written into the blobvalue column.
								blob.setBlobvalue(Long.parseLong(newBlobId));
							}

							sql = new StringBuilder();
							sql.append("insert into WCS_ABTest_Blobs (id, ownerid, variant, assettype, assetid, fieldname, fieldindex, blobvalue) values (");
							// Each row gets a fresh id from ics.genID. Text fields have single
							// quotes doubled, so a variant of A'B is written as 'A''B'.
							sql.append("'").append(ics.genID(false)).append("',");
							sql.append("'").append(ownerid).append("',");
							sql.append("'").append(String.valueOf(blob.getVariant()).replace("'", "''")).append("',");
							sql.append("'").append(String.valueOf(blob.getAssettype()).replace("'", "''")).append("',");
							sql.append("'").append(blob.getAssetid().toString()).append("',");
							sql.append("'").append(String.valueOf(blob.getFieldname()).replace("'", "''")).append("',");
							sql.append("'").append(blob.getFieldindex().toString()).append("',");
							sql.append("'").append(blob.getBlobvalue().toString()).append("')");
							ics.SQL("WCS_ABTest_Blobs", sql.toString(), null, -1,true,null);
						}
					}
				}
			}
			// Releases the ids loaded before the delete, which are the blob references the
			// replaced rows held.
			for (WCS_ABTestBlob oldBlob : oldBlobs ) {
				String oldBlobId = oldBlob.getBlobvalue().toString();
				blobManager.releaseBinaryData(oldBlobId);
			}
		} catch (AssetException e) {
		}
	}

	@Override
	public IAssetTypeProperties getAssetTypeProperties(String sAssetType) {
		IAssetTypeProperties props = super.getAssetTypeProperties(sAssetType);
		props.setIsCoreAssetType(true);
		props.setIsFlexAsset(false);
		props.setCanPreview(false);
		props.setRenderUsingTemplate(false);
		props.setCanAddSubtypes(false);
		props.setCanEditAssetType(false);
		return props;
	}

	@Override
	public void getPubDepsAll(String assetType, IAsset[] assets, AssetList list, String listname) {
		super.getPubDepsAll(assetType, assets, list, listname);
		if (assets != null) {			
			for (IAsset asset : assets) {
				getPubDepsAll(ics, asset, list);
			}
		}
	}
		
	/**
	 * Gathers dependencies from three sources: segment ids in eligibility when targetcriteria is
	 * "segments", the first two parts of context, and the parent ids, values and slot arguments in
	 * the variants JSON. Every candidate goes through addPubDepIfAssetId with the dependency type
	 * string for code 0.
	 */
	protected static void getPubDepsAll(ICS ics, IAsset asset, AssetList list) {
		String deptype = ApprovedAssetDependencies.depTypeToString(0);
		AllVariants allVarBean = new AllVariants();
		String eligibilityCriteria = asset.Get("targetcriteria");
		if ("segments".equals(eligibilityCriteria)) {
			String segments = asset.Get("eligibility");					
			if (Utilities.goodString(segments)) {
				// For example, eligibility "101, 102" yields Segments:101 and Segments:102 after
				// trimming; blank parts are skipped.
				String[] segmentsArray = segments.split(",");
				for (String segmentId : segmentsArray) {
					segmentId = segmentId.trim();
					if (Utilities.goodString(segmentId)) {
						String assetId = "Segments" + ":" + segmentId;
						addPubDepIfAssetId(ics, list, assetId, deptype);
					}
				}
			}
		}		
		
		String context = asset.Get("context");
		if (Utilities.goodString(context)) {
			// Only a context of exactly three parts counts; for example "Page:123:x" adds Page:123
			// and ignores the third part.
			String[] s = context.split(":");
			if (s.length==3 && Utilities.goodString(s[0]) && Utilities.goodString(s[1])) {
				addPubDepIfAssetId(ics, list, s[0] + ":" + s[1], deptype);
			}
		}
		
		String json = asset.Get("variants");
		// If parsing fails, allVarBean stays the default-constructed bean, so variant walking
		// proceeds on its defaults.
		if (!json.isEmpty()) {
			try {
			    ObjectMapper mapper = new ObjectMapper();
			    allVarBean = mapper.readValue(json, AllVariants.class);
			} catch (JsonMappingException e) {
			} catch (JsonParseException e) {
			} catch (IOException e) {
			}
        }
		if (allVarBean != null) {
			List<SingleVariant> singleVariants = allVarBean.getVariants();
			for (SingleVariant variant : singleVariants) {
				List<SingleDiff> diffs = variant.getDiffs();
				for (SingleDiff diff : diffs) {
					String parentType = diff.getParentType();
					String parentId = diff.getParentId();
					if (Utilities.goodString(parentType) && Utilities.goodString(parentId)) {
						addPubDepIfAssetId(ics, list, parentType + ":" + parentId, deptype);								
					}
					
					String[] values = diff.getValues();
					if (values != null) {
						for (String value : values) {
							// Embedded links found in a diff value add their own mirror
							// dependencies through EmbeddedLink.GetMirrorDeps.
							List<String> embeddedLinkList = InSiteEditingUtil.getEmbeddedLinks(value);
							if (embeddedLinkList.size() > 0) {
								for (String embedLinkStr: embeddedLinkList) {
									EmbeddedLink embedLink = new EmbeddedLink(ics, embedLinkStr);
									embedLink.GetMirrorDeps(list);
								}
							}
							
							// Group 3 captures the numeric id and group 4 the type from "[Asset
							// Included(Id:..;Type:..)]" markup after a _CSEMBEDTYPE_ attribute;
							// for example Id:42;Type:Media becomes Media:42. DOTALL lets a match
							// span line breaks.
							String regexToFindAssets = "(_CSEMBEDTYPE_=[^\")]+\">)(<i>\\[Asset Included\\(Id:(\\d+);Type:(.*)\\)\\]</i></)";
							Pattern pAsset = Pattern.compile(regexToFindAssets, Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
							Matcher mAsset = pAsset.matcher(value);
							while (mAsset.find()) {
								String cid = mAsset.group(3);
								String c = mAsset.group(4);
								addPubDepIfAssetId(ics, list, c + ":" + cid, deptype);						
							}
																
							// The whole value is also tried as a type:id string; values that do
							// not parse as an asset id are ignored.
							addPubDepIfAssetId(ics, list, value, deptype);
						}
					}
				}
				
				List<SingleSlot> slots = variant.getSlots();
				for (SingleSlot slot : slots) {
					String parentType = slot.getParentType();
					String parentId = slot.getParentId();
					if (Utilities.goodString(parentType) && Utilities.goodString(parentId)) {
						addPubDepIfAssetId(ics, list, parentType + ":" + parentId, deptype);									
					}
					
					// Every value in every slot argument list is tried as an asset id.
					Map<String,List<String>> argsMap = slot.getArguments();
					if (argsMap != null) {
						for (List<String> values : argsMap.values()) {
							for (String value : values) {
								addPubDepIfAssetId(ics, list, value, deptype);
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Returns true when the value parses as an asset id that is already in the list or exists and
	 * has just been added. It returns false for blank, unparsable or nonexistent values. Checking
	 * the list first avoids an existence lookup and a duplicate entry.
	 */
	protected static boolean addPubDepIfAssetId(ICS ics, AssetList list, String value, String deptype) {
		boolean bAdded = false;
		
		if (Utilities.goodString(value)) {
			AssetId assetId = AssetUtil.toAssetId(value);
			if (assetId!=null) {
				if (list.contains(new DependentAsset(assetId.getType(),assetId.getId(),null))) {
					bAdded = true;
				} else if (AssetUtil.assetExists(ics, assetId.getType(), assetId.getId())) {
					list.add(ics, assetId.getType(), assetId.getId(), deptype);
					bAdded = true;
				}
			}
		}
		
		return bAdded;
	}

	@Override
	public int getLoadOption(AssetData assetData) {
		int loadOption = super.getLoadOption(assetData);
		if (loadOption == 1 && isLockedDown(assetData)) {
			loadOption = 2;
		}
		return loadOption;
	}
		
	/**
	 * Returns true when the test has at least one publish target id, and false when the asset does
	 * not exist. It stays true when no ABTestAssetManager is available or another exception
	 * occurs.
	 */
	protected boolean isLockedDown(AssetData assetData) {
		boolean bLockedDown = true;
			
		Session ses = SessionFactory.getSession(ics);
		ABTestAssetManager mgr = (ABTestAssetManager)ses.getManager(ABTestAssetManager.class.getName());
		if (mgr!=null) {
			try {
				Long assetId = assetData.getAssetId().getId();
				List<Long> pubTargetIds = mgr.getPublishTargetIds(assetId);
				bLockedDown = !pubTargetIds.isEmpty();
			} catch (AssetNotExistException anee) {
				bLockedDown = false;
			} catch (Exception e) {
			}
		}		
		return bLockedDown;
	}
	
	@Override
	public Serializer getSerializer() {
		try {
			Class<?> myClass = Class.forName("com.ralbevex.rest.util.WCS_ABTestSerializer");
			return (Serializer)myClass.newInstance();
		} catch (ClassNotFoundException cnf) {
			return null;
		} catch (IllegalAccessException ia) {
			return null;
		} catch (InstantiationException i) {
			return null;
		}
	}
	
	@Override
	public Deserializer getDeserializer() {
		try {
			Class<?> myClass = Class.forName("com.ralbevex.rest.util.WCS_ABTestDeserializer");
			return (Deserializer)myClass.newInstance();
		} catch (ClassNotFoundException cnf) {
			return null;
		} catch (IllegalAccessException ia) {
			return null;
		} catch (InstantiationException i) {
			return null;
		}
	}

	@Override
	public void notifyOfGetReferring(String assetType, Long id, String mainAssetType, FTValList referringAssets) {
				
		Session ses = SessionFactory.getSession();
		ABTestAssetManager abtestManager = (ABTestAssetManager)ses.getManager(ABTestAssetManager.class.getName());
		try {
			Iterable<AssetData> allTests = abtestManager.getAllTests();
			Iterator<AssetData> itr = allTests.iterator();
			while(itr.hasNext()) {
			    AssetData test = itr.next();
			    AssetList assetList = new AssetList(ics);
				IAsset testAsset = Asset.callLoad(ics, test.getAssetId().getId(), null, test.getAssetId().getType(), false);
				getPubDepsAll(test.getAssetId().getType(), new IAsset[]{testAsset}, assetList, "-");
				Iterator it = assetList.iterator();
				while(it.hasNext()) {
					DependentAsset depAsset = (DependentAsset)it.next();
					if(depAsset.getId().equals(id) && depAsset.getType().equals(assetType)) {
						referringAssets.setValString(String.valueOf(test.getAssetId().getId()),test.getAssetId().getType());
					}
				}
			}
		} catch (AssetAccessException e) {}
	}
		
	/**
	 * For a three-part context whose first two parts map to a local id, those parts are replaced
	 * by mappedId's string form and the third part is kept. Any other context is returned
	 * unchanged.
	 */
	public static String maybeUpdateContext(ICS ics, IdMapKeeper mapKeeper, String context) {
		
		if (Utilities.goodString(context)) {
			String[] s = context.split(":");
			if (s.length==3) {
				AssetId assetId = AssetUtil.toAssetId(s[0] + ":" + s[1]);
				if (assetId!=null) {
					AssetId mappedId = mapKeeper.getLocalIdFor(ics, assetId);
					if (mappedId!=null) {
						context = mappedId.toString() + ":" + s[2];
					}
				}
			}
		}
		return context;
	}
	
	public static String maybeUpdateConversion(ICS ics, IdMapKeeper mapKeeper, String conversion) {
		// Conversion values are returned as given; no id mapping is applied.
		return conversion;
	}

	/**
	 * Each comma-separated part is looked up as a Segments id and replaced by the mapped numeric
	 * id. For example, "101,102" with 101 mapped to 901 gives "901,102", and unmapped parts stay
	 * as written.
	 */
	public static String maybeUpdateEligibility(ICS ics, IdMapKeeper mapKeeper, String eligibility) {
		
		if (Utilities.goodString(eligibility)) {
			String[] s = eligibility.split(",");
			if (s.length>0) {
				eligibility = "";
				for (int i=0; i<s.length;i++) {
					String segment = s[i];
					AssetId assetId = AssetUtil.toAssetId("Segments:" + segment);
					if (assetId!=null) {
						AssetId mappedId = mapKeeper.getLocalIdFor(ics, assetId);
						if (mappedId!=null) {
							segment = Long.toString(mappedId.getId());
						}
					}
					if (i>0) {
						eligibility += ",";
					}
					eligibility += segment;
				}
			}
		}
		return eligibility;
	}

	/**
	 * Parses the variants JSON and remaps, in place, diff parent ids and values, then each slot's
	 * parent id, arguments, context and asset id. It then serializes the bean again. The result is
	 * always regenerated JSON, even when nothing maps, and null or empty input yields the JSON of
	 * an empty bean.
	 */
	public static String maybeUpdateVariants(ICS ics, IdMapKeeper mapKeeper, String json) {
		AllVariants allVarBean = new AllVariants();
		if (! (json == null || json.isEmpty())) {
			try {
				ObjectMapper mapper = new ObjectMapper();
				allVarBean = mapper.readValue(json, AllVariants.class);
			} catch (JsonMappingException e) {
			} catch (JsonParseException e) {
			} catch (IOException e) {
			}
		}
		List<SingleVariant> singleVariants = allVarBean.getVariants();
		for (SingleVariant variant : singleVariants) {
			List<SingleDiff> diffs = variant.getDiffs();
			for (SingleDiff diff : diffs) {
				String parentType = diff.getParentType();
				String parentId = diff.getParentId();
				if (Utilities.goodString(parentType) && Utilities.goodString(parentId)) {
					// Only the id is replaced; the parent type is kept. parentId must be numeric
					// for Long.parseLong.
					AssetId mappedId = mapKeeper.getLocalIdFor(ics, new AssetIdImpl(parentType,Long.parseLong(parentId)));
					if (null != mappedId) {
						diff.setParentId(Long.toString(mappedId.getId()));
					}
				}					
				String[] values = diff.getValues();
				// Each value that maps is replaced by mappedId's string form; others keep their
				// text.
				for (int v=0; v<values.length; v++) {
					AssetId mappedId = maybeUpdateValue(ics, mapKeeper, values[v]);
					if (null != mappedId) {
						values[v] = mappedId.toString();
					}
				}
				diff.setValues(values);
			}
				
			List<SingleSlot> slots = variant.getSlots();
			for (SingleSlot slot : slots) {
				String parentType = slot.getParentType();
				String parentId = slot.getParentId();
				if (Utilities.goodString(parentType) && Utilities.goodString(parentId)) {
					AssetId mappedId = mapKeeper.getLocalIdFor(ics, new AssetIdImpl(parentType,Long.parseLong(parentId)));
					if (null != mappedId) {
						slot.setParentId(Long.toString(mappedId.getId()));
					}
				}					
					
				Map<String,List<String>> argsMap = slot.getArguments();
				if (argsMap != null) {
					for (List<String> values : argsMap.values()) {
						for (int v=0; v<values.size(); v++) {
							AssetId mappedId = maybeUpdateValue(ics, mapKeeper, values.get(v));
							if (null != mappedId) {
								values.set(v, mappedId.toString());
							}
						}
					}
					slot.setArguments(argsMap);
				}
										
				String context = slot.getContext();
				if (Utilities.goodString(context)) {					
					// type:id pairs with a 13-digit id inside the slot context
					String regexToFindIds = "[^:;]*:\\d{13}";
					Pattern pattern = Pattern.compile(regexToFindIds);
					Matcher matcher = pattern.matcher(context);
					StringBuffer finalContext = new StringBuffer();
					// Each match is replaced by its mapped id when the lookup succeeds. Otherwise
					// the original text is written back, so unmatched and unmapped parts of the
					// context survive unchanged.
					while (matcher.find()) {
						String origAssetID = matcher.group();
						String[] assetid = origAssetID.split(":");
						AssetId newAssetID=null;
						try{
							newAssetID = mapKeeper.getLocalIdFor(ics, new AssetIdImpl(assetid[0], Long.parseLong(assetid[1])));
						}catch(Exception e) {}
					    if (null != newAssetID) {
				            matcher.appendReplacement(finalContext, newAssetID.toString());
				            continue;
				        }
				       	matcher.appendReplacement(finalContext, origAssetID);
				     }
				     matcher.appendTail(finalContext);
				     slot.setContext(finalContext.toString());
				}	
								
				String slotassetid = slot.getAssetId();
				if (Utilities.goodString(slotassetid)) {
					AssetId mappedId = maybeUpdateValue(ics, mapKeeper, slotassetid);
					if (mappedId != null) {
						slot.setAssetId(mappedId.toString());
					}
				}	
			}
		}
				
		// valueToTree turns the updated bean into a JSON tree, and toString renders it as the
		// returned string.
		ObjectMapper mapper = new ObjectMapper();
		json = mapper.valueToTree(allVarBean).toString();
		
		return json;
	}
	
	/**
	 * Rewrites each blob's asset id in place when the type and id map to a local id, and returns
	 * the same list; null passes through.
	 */
	public static List<WCS_ABTestBlob> maybeUpdateBlobs(ICS ics, IdMapKeeper mapKeeper, List<WCS_ABTestBlob> blobs) {
		if (blobs != null) {
			for (WCS_ABTestBlob blob : blobs) {
				String assettype = blob.getAssettype();
				Long assetid = blob.getAssetid();
				AssetId mappedId = mapKeeper.getLocalIdFor(ics, new AssetIdImpl(assettype, assetid));
				if (mappedId != null) {
					blob.setAssetid(mappedId.getId());
				}
			}
		}
		return blobs;
	}
		
	/**
	 * Returns the mapped id for a type:id string, or null when the value is blank, does not parse
	 * or has no mapping.
	 */
	private static AssetId maybeUpdateValue(ICS ics, IdMapKeeper mapKeeper, String value) {
		
		AssetId mappedId = null;
		if (Utilities.goodString(value)) {
			AssetId assetId = AssetUtil.toAssetId(value);
			if (assetId != null) {
				mappedId = mapKeeper.getLocalIdFor(ics, assetId);
			}
		}
		return mappedId;
	}
}
