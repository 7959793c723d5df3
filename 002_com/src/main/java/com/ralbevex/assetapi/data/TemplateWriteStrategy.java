/*
 * Copies a template asset's special attributes from an AssetData into a TemplateInstance. The
 * abstract special-asset-type strategy gets the attribute names to route here from
 * _getSpecialAttributes and then calls _populateSpecialAttributes. That method casts the target to
 * TemplateInstance and runs seven helpers. Each helper reads its attribute by name, unpacks the
 * nested maps and lists of AttributeData, builds the matching xcelerate value object and sets it
 * on the instance. The helpers share no state except the inherited _ics, which is used to build
 * element catalog entries.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.zalralix.xcelerate.asset.TemplateInstance;
import com.zalralix.xcelerate.common.ArgStruct;
import com.zalralix.xcelerate.common.ArgumentList;
import com.zalralix.xcelerate.common.CalledValues;
import com.zalralix.xcelerate.common.CompositionValues;
import com.zalralix.xcelerate.common.ElementCatalogEntry;
import com.zalralix.xcelerate.common.MapValues;
import com.zalralix.xcelerate.common.SiteCatalogEntry;
import com.zalralix.xcelerate.common.SubtypeList;
import com.zalralix.xcelerate.common.ThumbnailValues;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISiteCatalogEntry;
import com.zalralix.xcelerate.interfaces.ISubtypeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class TemplateWriteStrategy extends AbstractSpecialAssetTypeWriteStrategy {

	private static String element = "element";

	private static String acl = "acl";

	private static String pagecriteria = "pagecriteria";

	private static final String SUBTYPES = "applicablesubtypes";

	/**
	 * Names handed to the base class as template-specific. acl and pagecriteria have no setter of
	 * their own: _populateElement folds them into each site catalog entry.
	 */
	private static List<String> thisSpecialAttributes = Arrays.asList("Arguments", "Composition", "Called", "Thumbnail",
			"Mapping", element, acl, pagecriteria, SUBTYPES);

	public TemplateWriteStrategy(ICS ics) {
		super(ics);

	}

	@Override
	protected List<String> _getSpecialAttributes() {
		return thisSpecialAttributes;
	}

	@Override
	protected void _populateSpecialAttributes(IAsset ret, AssetData data) throws AssetAccessException {
		// The target must be a TemplateInstance, or the cast throws ClassCastException. The
		// helpers run in this order, and an exception in one stops the helpers after it.
		_populateArguments((TemplateInstance) ret, data);
		_populateComposition((TemplateInstance) ret, data);
		_populateCalled((TemplateInstance) ret, data);
		_populateThumbnail((TemplateInstance) ret, data);
		_populateMap((TemplateInstance) ret, data);
		_populateElement((TemplateInstance) ret, data);
		_populateSubtypes((TemplateInstance) ret, data);
	}

	/**
	 * Runs only when applicablesubtypes is present. If that attribute's list is null, an empty
	 * SubtypeList is still set.
	 */
	private void _populateSubtypes(TemplateInstance templateInstance, AssetData data) {
		if (null != data && null != data.getAttributeData(SUBTYPES)) {
			ISubtypeList slist = new SubtypeList();
			List<String> values = data.getAttributeData(SUBTYPES).getDataAsList();
			if (null != values) {
				for (String val : values) {
					slist.addType(val);
				}
			}
			templateInstance.setSubtypes(slist);
		}
	}

	/**
	 * Builds one element catalog entry per item of the element attribute. For every siteentry
	 * inside that item it builds one site catalog entry. It expects the element, acl, pagecriteria
	 * and ttype attributes to be present, because it reads them without a null check.
	 */
	private void _populateElement(TemplateInstance templateInstance, AssetData data) {
		if (null != data) {
			AttributeData d = data.getAttributeData(element);
			List<AttributeData> structureElements = d.getDataAsList();
			// The array is sized to the number of structure elements, and i fills it in loop
			// order.
			int size = null == structureElements ? 0 : structureElements.size();
			IElementCatalogEntry elems[] = new IElementCatalogEntry[size];
			int i = 0;
			// Here acl still names the static field. The local acl declared below shadows that
			// field from then on, and only the local's first value is used.
			List<String> acls = data.getAttributeData(acl).getDataAsList();

			String acl = "";
			if (acls.size() > 0) {
				acl = acls.get(0);
			}

			// The static name is qualified because the local being declared shadows it inside its
			// own initializer.
			List pagecriteria = data.getAttributeData(TemplateWriteStrategy.pagecriteria).getDataAsList();

			for (AttributeData structureElement : structureElements) {
				Map<String, AttributeData> structureMap = (Map<String, AttributeData>) structureElement.getData();
				// elementname is required, and it also becomes the root element of every site
				// entry built for this element.
				String elementname = (String) structureMap.get("elementname").getData();
				IElementCatalogEntry elem = new ElementCatalogEntry(_ics, elementname);

				AttributeData descr = structureMap.get("description");
				elem.setDescription(descr != null ? (String) descr.getData() : null);

				AttributeData res1 = structureMap.get("resdetails1");
				elem.setResDetails1(res1 != null ? (String) res1.getData() : null);

				AttributeData res2 = structureMap.get("resdetails2");
				elem.setResDetails2(res2 != null ? (String) res2.getData() : null);

				// The url entry must hold a BlobObject. Its filename becomes the URL spec, and its
				// stream contents become the URL file data.
				BlobObject blob = (BlobObject) structureMap.get("url").getData();
				elem.setUrlSpec(blob.getFilename());

				StringBuilder fileData = new StringBuilder();
				InputStream st = blob.getBinaryStream();
				if (null != st) {
					try {
						// The buffer is sized by available() and filled by one read. The bytes are
						// decoded with the platform default charset, and a null stream leaves the
						// file data empty.
						byte[] bytes = new byte[st.available()];
						st.read(bytes);

						fileData.append(new String(bytes));
						st.close();
					} catch (IOException e) {

					}
				}
				elem.setUrlFileData(fileData.toString());

				// The cache info and status values are optional and stay null when their entries
				// are missing. They are copied unchanged into every site entry of this element.
				AttributeData cscacheinfoData = structureMap.get("cscacheinfo");
				String cscacheinfo = cscacheinfoData != null ? (String) cscacheinfoData.getData() : null;

				AttributeData sscacheinfoData = structureMap.get("sscacheinfo");
				String sscacheinfo = sscacheinfoData != null ? (String) sscacheinfoData.getData() : null;

				AttributeData csstatusData = structureMap.get("csstatus");
				String csstatus = csstatusData != null ? (String) csstatusData.getData() : null;

				List<AttributeData> siteentries = (List<AttributeData>) structureMap.get("siteentry").getData();
				for (AttributeData siteentry : siteentries) {
					ISiteCatalogEntry sEntry = new SiteCatalogEntry();
					Map<String, AttributeData> structureSiteEntry = (Map<String, AttributeData>) siteentry.getData();
					String pagename = (String) structureSiteEntry.get("pagename").getData();

					List<AttributeData> args = (List<AttributeData>) structureSiteEntry.get("defaultarguments")
							.getData();
					// Each default argument is a struct holding name and value. If a name appears
					// twice, the later value wins.
					Map<String, String> defaultArgs = new HashMap<String, String>();
					for (AttributeData arg : args) {
						HashMap<String, AttributeData> map = (HashMap<String, AttributeData>) arg.getData();
						String name = (String) map.get("name").getData();
						String value = (String) map.get("value").getData();
						defaultArgs.put(name, value);
					}
					// ttype is read from the top-level data for each site entry. String.valueOf
					// turns null data into "null" before computePageletOnly sees it.
					String ttype = String.valueOf(data.getAttributeData("ttype").getData());
					boolean pageletOnly = TemplateInstance.computePageletOnly(ttype);

					sEntry.setPagename(pagename);
					sEntry.setRootelement(elementname);
					sEntry.set("cscacheinfo", cscacheinfo);
					sEntry.set("sscacheinfo", sscacheinfo);
					sEntry.setCsstatus(csstatus);
					sEntry.setAcl(acl);
					// Every site entry of every element gets the same acl and pagecriteria values.
					sEntry.getPageData().setPageCriteria(pagecriteria);
					sEntry.getPageData().setDefaultArguments(defaultArgs);
					sEntry.getPageData().setPageletOnly(pageletOnly);
					templateInstance.setSiteEntry(sEntry);
				}
				elems[i++] = elem;
			}
			templateInstance.setElementEntries(elems);
		}

	}

	/**
	 * Each Mapping entry holds key, siteid, type and value. siteid is parsed as a long, so "1234"
	 * becomes 1234L, and a non-numeric value throws NumberFormatException. If Mapping is absent,
	 * an empty MapValues is still set.
	 */
	private void _populateMap(TemplateInstance templateInstance, AssetData data) {
		if (null != data) {
			AttributeData d = data.getAttributeData("Mapping");
			MapValues mapValues = new MapValues();
			if (null != d) {
				List<AttributeData> structureMapping = d.getDataAsList();
				if (null != structureMapping) {
					for (AttributeData mappingData : structureMapping) {
						Map<String, AttributeData> m = (Map<String, AttributeData>) mappingData.getData();
						String key = (String) m.get("key").getData();
						String site = (String) m.get("siteid").getData();
						String type = (String) m.get("type").getData();
						String value = (String) m.get("value").getData();
						mapValues.setKey(Long.parseLong(site), key, type, value);
					}
				}
			}
			templateInstance.setMapValues(mapValues);
		}
	}

	/**
	 * Each Thumbnail entry holds a theme and a thumb blob, and the Thumbnail attribute itself is
	 * expected to be present. The blob's bytes are stored in an FTValList under "thumbnail".
	 * addThumbnail receives what getVal returns for that key, not the raw array.
	 */
	private void _populateThumbnail(TemplateInstance templateInstance, AssetData data) {
		if (null != data) {
			ThumbnailValues values = new ThumbnailValues();
			List<AttributeData> thumbnailValues = data.getAttributeData("Thumbnail").getDataAsList();
			if (null != thumbnailValues) {
				for (AttributeData thumbnail : thumbnailValues) {
					Map<String, AttributeData> thumbNailData = (Map<String, AttributeData>) thumbnail.getData();
					String theme = (String) thumbNailData.get("theme").getData();
					BlobObject thumb = (BlobObject) thumbNailData.get("thumb").getData();
					FTValList valList = new FTValList();
					InputStream is = thumb.getBinaryStream();
					byte bytes[] = null;
					try {
						int size = is.available();
						bytes = new byte[size];
						is.read(bytes);
						is.close();
					} catch (IOException e) {
					}
					valList.setValBLOB("thumbnail", bytes);
					values.addThumbnail(theme, thumb.getFilename(), valList.getVal("thumbnail"));
				}
			}
			templateInstance.setThumbnailValues(values);
		}
	}

	/**
	 * Each Called entry is a plain string, added in list order. If Called is absent, an empty
	 * CalledValues is set.
	 */
	private void _populateCalled(TemplateInstance templateInstance, AssetData data) {
		if (null != data) {
			CalledValues values = new CalledValues();
			AttributeData calledData = data.getAttributeData("Called");
			if (null != calledData) {
				List<AttributeData> calledValues = calledData.getDataAsList();
				if (null != calledValues) {
					for (AttributeData d : calledValues) {
						values.addCalled((String) d.getData());
					}
				}
			}
			templateInstance.setCalledValues(values);
		}
	}

	/**
	 * Each Composition item is a slot with a member list. setCompositionEntry is called once per
	 * member, so a slot with three members gives three calls with the same slot name.
	 */
	private void _populateComposition(TemplateInstance templateInstance, AssetData data) {
		if (null != data) {
			CompositionValues values = new CompositionValues();
			AttributeData compData = data.getAttributeData("Composition");
			if (compData != null) {
				List<AttributeData> sComposition = compData.getDataAsList();
				if (null != sComposition) {
					for (AttributeData slot : sComposition) {
						Map<String, AttributeData> slotMap = (Map<String, AttributeData>) slot.getData();
						String slotName = (String) slotMap.get("slot").getData();
						List<AttributeData> members = slotMap.get("members").getDataAsList();
						for (AttributeData memberData : members) {
							Map<String, AttributeData> member = (Map<String, AttributeData>) memberData.getData();
							String tname = (String) member.get("tname").getData();
							String theme = (String) member.get("theme").getData();
							String site = (String) member.get("site").getData();
							String context = (String) member.get("context").getData();
							// The asset id is split into its type and its id as a string: id 42
							// becomes "42".
							AssetId assetid = (AssetId) member.get("assetid").getData();
							Map<String, AttributeData> targs = (Map<String, AttributeData>) member.get("targs")
									.getData();
							IArgumentList args = new ArgumentList();
							// targs holds parallel name and value lists paired by index. For
							// example, names ["a","b"] with values ["1","2"] give a=1 and b=2.
							if (null != targs && !targs.isEmpty()) {
								List<String> names = targs.get("name").getDataAsList();
								List<String> value = targs.get("value").getDataAsList();
								if (null != names) {
									// The loop is bounded by the names list, so the values list
									// must be at least as long.
									for (int i = 0; i < names.size(); i++) {
										args.set(names.get(i), value.get(i));
									}
								}
							}
							values.setCompositionEntry(slotName, site, context, assetid.getType(),
									String.valueOf(assetid.getId()), tname, theme, args);
						}
					}
				}
			}
			templateInstance.setCompValues(values);
		}
	}

	/**
	 * Each Arguments item is a struct with name, description and a values list. Empty struct maps
	 * are skipped.
	 */
	private void _populateArguments(TemplateInstance templateInstance, AssetData data) {
		if (null != data) {
			AttributeData argsData = data.getAttributeData("Arguments");
			ArgStruct args = new ArgStruct();
			if (null != argsData) {
				List<AttributeData> argsList = argsData.getDataAsList();
				for (AttributeData arg : argsList) {
					Map<String, AttributeData> argStructMap = (Map<String, AttributeData>) arg.getData();
					if (!argStructMap.isEmpty()) {
						String name = (String) argStructMap.get("name").getData();
						String desc = (String) argStructMap.get("description").getData();
						List<AttributeData> values = (List<AttributeData>) argStructMap.get("values").getData();
						if (null != values && values.size() > 0) {
							String valueNames[] = new String[values.size()];
							String valueDescs[] = new String[values.size()];
							int i = 0;
							// Each value struct fills the same index in valueNames and valueDescs,
							// so the two arrays stay aligned.
							for (AttributeData value : values) {
								Map<String, AttributeData> valueStructMap = (Map<String, AttributeData>) value
										.getData();
								String valueName = (String) valueStructMap.get("value").getData();
								valueNames[i] = valueName;
								String valueDesc = (String) valueStructMap.get("description").getData();
								valueDescs[i++] = valueDesc;
							}
							args.setArgument(name, desc, valueNames, valueDescs);
						} else {
							// An argument with no values is stored with null name and description
							// arrays.
							args.setArgument(name, desc, null, null);
						}
					}
				}
			}
			templateInstance.setArgs(args);
		}
	}

}
