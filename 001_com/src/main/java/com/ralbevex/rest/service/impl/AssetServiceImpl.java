/*
 * Reads, creates, updates, deletes and lists the associations of assets of a site through the asset API's
 * AssetDataManager, converting between AssetData and the REST AssetBean. Standard fields (name,
 * description, status, dates, authors, subtype, sites) map to the bean's own fields, every other
 * attribute to a named Attribute. An asset that does not exist, or is not shared to the site,
 * gives NotFoundException.
 */
package com.ralbevex.rest.service.impl;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.common.AssetNotExistException;
import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.AttributeDataImpl;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.site.SiteManager;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.rest.BadRequestException;
import com.ralbevex.rest.GenericRESTResponse;
import com.ralbevex.rest.NotFoundException;
import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.Association;
import com.ralbevex.rest.beans.AssociationBean;
import com.ralbevex.rest.beans.Associations;
import com.ralbevex.rest.beans.AssociationsBean;
import com.ralbevex.rest.beans.Attribute;
import com.ralbevex.rest.beans.Blob;
import com.ralbevex.rest.beans.Parent;
import com.ralbevex.rest.beans.Struct;
import com.ralbevex.rest.service.AssetService;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Holds no state of its own; each call takes the managers and the ICS from BaseService. Every read
 * goes through read, which checks the site, loads the asset and refuses voided assets or ones not
 * shared to the site. toBean turns AssetData into the answer, and populate turns a request bean
 * back into AssetData.
 */
public class AssetServiceImpl extends BaseService implements AssetService {

	/**
	 * toBean leaves attributes with these names out of the bean's attribute list, since they are
	 * given through the bean's own fields or its publists.
	 */
	private static final List<String> STANDARD = Arrays.asList("id", "name", "description", "status",
			"subtype", "createdby", "createddate", "updatedby", "updateddate", "Publist");

	@Override
	public RESTResponse<AssetBean> getAsset(RuntimeContext context, String sitename, String assettype, String id)
			throws ServiceException {
		// read raises BadRequestException for a non-numeric id and NotFoundException for an
		// unknown site or an asset not in it, all before toBean runs.
		return new GenericRESTResponse<AssetBean>(toBean(context, sitename, read(sitename, assettype, id)));
	}

	@Override
	public RESTResponse<AssociationsBean> getAssociations(RuntimeContext context, String sitename,
			String assettype, String id) throws ServiceException {
		AssociationsBean bean = new AssociationsBean();
		// Uses the same builder as toBean, so every association of the type is listed, an empty
		// one included, each with its link.
		bean.getAssociations().addAll(
				associations(context, sitename, read(sitename, assettype, id)).getAssociations());
		return new GenericRESTResponse<AssociationsBean>(bean);
	}

	@Override
	public RESTResponse<AssociationBean> getAssociation(RuntimeContext context, String sitename,
			String assettype, String id, String associationname) throws ServiceException {
		AssetData data = read(sitename, assettype, id);
		List<AssetId> associated = data.getAssociatedAssets(associationname);
		// A null list is taken as an association name the asset does not have; an association with
		// no assets gives an empty bean instead.
		if (associated == null) {
			throw new NotFoundException("Association " + associationname + " not found");
		}
		AssociationBean bean = new AssociationBean();
		bean.setName(associationname);
		for (AssetId assetId : associated) {
			AssociationBean.AssociatedAsset asset = new AssociationBean.AssociatedAsset();
			// Each associated asset is answered as type:id plus the link of that asset in the same
			// site.
			asset.setId(assetId.getType() + ":" + assetId.getId());
			asset.setHref(assetHref(context, sitename, assetId));
			bean.getAssociatedAssets().add(asset);
		}
		return new GenericRESTResponse<AssociationBean>(bean);
	}

	/**
	 * The type comes from the bean's id ("type:0"); the new asset is shared to the site.
	 */
	@Override
	public RESTResponse<AssetBean> createAsset(RuntimeContext context, String sitename, AssetBean asset)
			throws ServiceException {
		// For id page:0 the type is page; an id without a colon is used whole as the type.
		String type = asset.getId().split(":")[0];
		AssetDataManager manager = getManager(AssetDataManager.class);
		try {
			// The site and the type are checked before anything is built. A missing site surfaces
			// as SiteAccessException and becomes NotFoundException, and a type not among the known
			// types is NotFoundException too.
			getManager(SiteManager.class).read(Collections.singletonList(sitename));
			if (!getManager(AssetTypeDefManager.class).getAssetTypes().contains(type)) {
				throw new NotFoundException("Asset type " + type + " not found");
			}
		} catch (SiteAccessException e) {
			throw notFound(e, "Site " + sitename + " not found");
		} catch (AssetAccessException e) {
			throw new ServiceException(e);
		}
		try {
			MutableAssetData data = manager.newAssetData(type, asset.getSubtype());
			// Publist is set to the one site before populate, so a new asset is shared with the
			// requesting site; the bean's publists are not used.
			data.getAttributeData("Publist", true).setDataAsList(Collections.singletonList(sitename));
			populate(data, asset);
			// The same data that was inserted is passed to toBean, so the answer reflects what
			// populate set.
			manager.insert(Collections.<AssetData> singletonList(data));
			return new GenericRESTResponse<AssetBean>(toBean(context, sitename, data));
		} catch (BadRequestException e) {
			// BadRequestException from populate is passed on unchanged instead of being wrapped as
			// a failed write below.
			throw e;
		} catch (Exception e) {
			// The errno is read from the ICS after the failure; for -12075 the message is the
			// asset's name, for any other errno the exception's own message.
			throw failed(getICS().GetErrno(), getICS().GetErrno() == -12075 ? asset.getName() : e.getMessage(), e);
		}
	}

	/**
	 * Sets the bean's name, description, status, attributes and associations on the asset of the
	 * site and saves it; the sites and the subtype stay as they are.
	 */
	@Override
	public RESTResponse<AssetBean> updateAsset(RuntimeContext context, String sitename, String assettype, String id,
			AssetBean asset) throws ServiceException {
		// read returns the data from readForUpdate, which the cast relies on; the site and voided
		// checks of read still apply.
		MutableAssetData data = (MutableAssetData) read(sitename, assettype, id, true);
		try {
			// populate does not touch Publist or the subtype, so these keep their stored values.
			populate(data, asset);
			getManager(AssetDataManager.class).update(Collections.singletonList(data));
			return new GenericRESTResponse<AssetBean>(toBean(context, sitename, data));
		} catch (BadRequestException e) {
			throw e;
		} catch (Exception e) {
			// For -12075 the name reported is the one now on the data, which is the bean's new
			// name when it sent one.
			throw failed(getICS().GetErrno(), getICS().GetErrno() == -12075 ? value(data, "name", String.class, null)
					: e.getMessage(), e);
		}
	}

	/**
	 * Deletes the asset of the site; the answer is the asset as it was.
	 */
	@Override
	public RESTResponse<AssetBean> deleteAsset(RuntimeContext context, String sitename, String assettype, String id)
			throws ServiceException {
		// Reading first makes the answer the asset as it was before deletion, and refuses an asset
		// that is not in this site.
		AssetData data = read(sitename, assettype, id);
		try {
			getManager(AssetDataManager.class).delete(Collections.singletonList(data.getAssetId()));
		} catch (Exception e) {
			throw failed(getICS().GetErrno(), e.getMessage(), e);
		}
		return new GenericRESTResponse<AssetBean>(toBean(context, sitename, data));
	}

	// The bean's values on the data: blobs as blob objects, "type:id" as the asset id of an
	// asset-valued attribute or of a parent.
	private static void populate(MutableAssetData data, AssetBean asset) throws BadRequestException {
		set(data, "name", asset.getName());
		set(data, "description", asset.getDescription());
		set(data, "status", asset.getStatus());
		// Attributes without data are skipped, so sending an attribute with no value leaves it
		// unchanged instead of clearing it.
		for (Attribute attribute : asset.getAttributes()) {
			if (attribute.getData() != null) {
				AttributeData target = attribute(data, attribute.getName());
				// fromData takes the first value set in the client's Data; the target's definition
				// shapes any struct.
				Object value = fromData(attribute.getData(), target.getAttributeDef());
				// Asset-valued attributes arrive as text. A list becomes a list of AssetId and a
				// single value becomes one AssetId; for example page:12 becomes type page, id 12.
				if (target.getType() == AttributeTypeEnum.ASSET || target.getType() == AttributeTypeEnum.ASSETREFERENCE) {
					value = value instanceof List ? toAssetIds((List<String>) value)
							: toAssetIds(Collections.singletonList(String.valueOf(value))).get(0);
				} else if ("Called".equals(attribute.getName()) && value instanceof List) {
					value = called(target.getAttributeDef(), (List<?>) value);
				}
				// Lists go through setDataAsList, single values through setData.
				if (value instanceof List) {
					target.setDataAsList((List) value);
				} else {
					target.setData(value);
				}
			}
		}
		// A null associations object leaves every association as stored; each association that is
		// sent is set to its listed assets, and those not sent are not touched.
		if (asset.getAssociations() != null) {
			for (Association association : asset.getAssociations().getAssociations()) {
				data.setAssociation(association.getName(), toAssetIds(association.getAssociatedAssets()));
			}
		}
		// The assets of all Parent entries go into one list; the parentDefName of each entry is
		// not used here.
		List<AssetId> parents = new ArrayList<AssetId>();
		for (Parent parent : asset.getParents()) {
			parents.addAll(toAssetIds(parent.getAssets()));
		}
		try {
			// An empty list skips setParents, so a bean without parents keeps the stored ones.
			if (!parents.isEmpty()) {
				data.setParents(parents); // refuses a parent that does not exist or is not of a parent definition
			}
		} catch (AssetAccessException e) {
			// A refused parent becomes BadRequestException carrying the API's message.
			throw new BadRequestException(e.getMessage());
		}
	}

	// The attribute of the type (a flex one before a metadata one of the same name).
	private static AttributeData attribute(AssetData data, String name) throws BadRequestException {
		// A name the asset does not have is answered as a client error rather than a server
		// failure.
		AttributeData attribute = data.getAttributeData(name);
		if (attribute == null) {
			throw new BadRequestException("Unknown attribute " + name + " of " + data.getAssetId().getType());
		}
		return attribute;
	}

	private AssetData read(String sitename, String assettype, String id) throws ServiceException {
		return read(sitename, assettype, id, false);
	}

	// The asset of the site, which must exist, as MutableAssetData when read for update.
	private AssetData read(String sitename, String assettype, String id, boolean forUpdate) throws ServiceException {
		AssetData data;
		try {
			// Long.parseLong runs before any manager call, so an id like abc gives
			// BadRequestException without reading the site.
			AssetId assetId = new AssetIdImpl(assettype, Long.parseLong(id));
			// The site is read only so that a missing site raises SiteAccessException; the result
			// is not used.
			getManager(SiteManager.class).read(Collections.singletonList(sitename));
			AssetDataManager manager = getManager(AssetDataManager.class);
			List<AssetId> ids = Collections.singletonList(assetId);
			// Only the first asset returned is used; an empty result is treated like a missing
			// asset.
			Iterator<? extends AssetData> found = (forUpdate ? manager.readForUpdate(ids) : manager.read(ids)).iterator();
			data = found.hasNext() ? found.next() : null;
		} catch (NumberFormatException e) {
			throw new BadRequestException("Malformed asset id: " + id);
		} catch (SiteAccessException e) {
			throw notFound(e, "Site " + sitename + " not found");
		} catch (AssetNotExistException e) {
			// A missing asset is not thrown here but falls through to the NotFoundException below,
			// so both cases give the same message.
			data = null;
		} catch (Exception e) {
			throw new ServiceException(e);
		}
		// a deleted asset is kept voided (status VO); one shared with all sites has "0" in its Publist
		if (data == null || "VO".equals(value(data, "status", String.class, null))
				|| Collections.disjoint(value(data, "Publist", List.class, Collections.emptyList()),
						Arrays.asList(sitename, "0"))) {
			// For site news, a Publist of [news, sports] or [0] passes; [sports], or a missing
			// Publist read as an empty list, gives this exception.
			throw new NotFoundException("Asset " + assettype + ":" + id + " not found in site " + sitename);
		}
		return data;
	}

	private AssetBean toBean(RuntimeContext context, String sitename, AssetData data) throws ServiceException {
		AssetBean bean = new AssetBean();
		// The id is answered as type:id, the form createAsset and toAssetIds read.
		bean.setId(data.getAssetId().getType() + ":" + data.getAssetId().getId());
		bean.setName(value(data, "name", String.class, null));
		bean.setDescription(value(data, "description", String.class, null));
		bean.setStatus(value(data, "status", String.class, null));
		try {
			bean.setSubtype(AssetUtil.getSubtype(getICS(), data.getAssetId())); // a flex asset's is its definition's name
		} catch (AssetAccessException e) {
			throw new ServiceException(e);
		}
		bean.setCreatedby(value(data, "createdby", String.class, null));
		// A date is only given when the attribute holds a Date; any other class gives null through
		// value.
		bean.setCreateddate(value(data, "createddate", Date.class, null));
		bean.setUpdatedby(value(data, "updatedby", String.class, null));
		bean.setUpdateddate(value(data, "updateddate", Date.class, null));
		// Site entries are turned to text whatever their class, so 0 appears as the string 0.
		for (Object site : value(data, "Publist", List.class, Collections.emptyList())) {
			bean.getPublists().add(String.valueOf(site));
		}
		for (AttributeData attribute : data.getAttributeData()) {
			// Attributes without data are left out, so the answer lists only attributes that hold
			// a value.
			if (STANDARD.contains(attribute.getAttributeName()) || attribute.getData() == null) {
				continue;
			}
			Attribute item = new Attribute();
			item.setName(attribute.getAttributeName());
			item.setData(toData(attribute.getData()));
			bean.getAttributes().add(item);
		}
		bean.setAssociations(associations(context, sitename, data));
		try {
			// Each parent definition of the type gives one Parent, kept only if the asset has
			// immediate parents under it, each given as type:id.
			for (AttributeDef def : data.getAssetTypeDef().getParentDefs()) {
				Parent parent = new Parent();
				parent.setParentDefName(def.getName());
				for (AssetId id : data.getImmediateParents(def.getName())) {
					parent.getAssets().add(toText(id));
				}
				if (!parent.getAssets().isEmpty()) {
					bean.getParents().add(parent);
				}
			}
		} catch (AssetAccessException e) {
			throw new ServiceException(e);
		}
		return bean;
	}

	private Associations associations(RuntimeContext context, String sitename, AssetData data) {
		Associations associations = new Associations();
		// A type without a definition or without associations gives an empty Associations rather
		// than null.
		if (data.getAssetTypeDef() == null || data.getAssetTypeDef().getAssociations() == null) {
			return associations;
		}
		for (AssetAssociationDef def : data.getAssetTypeDef().getAssociations()) {
			Association association = new Association();
			association.setName(def.getName());
			// The link is the asset's own link followed by /associations/ and the name, e.g.
			// .../assets/12/associations/Related.
			association.setHref(assetHref(context, sitename, data.getAssetId()) + "/associations/"
					+ def.getName());
			List<AssetId> associated = data.getAssociatedAssets(def.getName());
			if (associated != null) {
				for (AssetId assetId : associated) {
					association.getAssociatedAssets().add(assetId.getType() + ":" + assetId.getId());
				}
			}
			associations.getAssociations().add(association);
		}
		return associations;
	}

	private String assetHref(RuntimeContext context, String sitename, AssetId id) {
		// Site news, type page and id 12 give the path sites/news/types/page/assets/12, which href
		// resolves against the request context.
		return href(context, "sites/" + sitename + "/types/" + id.getType() + "/assets/" + id.getId());
	}

	// The attribute's value if it is of the given class, else the fallback.
	private static <T> T value(AssetData data, String name, Class<T> klass, T fallback) {
		AttributeData attribute = data.getAttributeData(name);
		Object value = attribute == null ? null : attribute.getData();
		// A missing attribute, one without data and one holding another class all give the
		// fallback; a status held as something other than String comes back as the fallback.
		return klass.isInstance(value) ? klass.cast(value) : fallback;
	}

	private static void set(AssetData data, String name, Object value) throws BadRequestException {
		// Null is skipped, so a bean that leaves out name, description or status keeps the stored
		// value on update; a non-null value for an unknown attribute is a BadRequestException.
		if (value != null) {
			attribute(data, name).setData(value);
		}
	}

	// One value goes to the matching single slot, a list to the matching list; a struct (its field
	// map, in a list held in an attribute) as a struct of its fields, asset references as "type:id"
	// and any other value as its text.
	private static Attribute.Data toData(Object value) {
		Attribute.Data d = new Attribute.Data();
		if (value instanceof List) {
			for (Object item : (List<?>) value) {
				// List elements that are AttributeData, as in a list of structs, are unwrapped to
				// their data first.
				item = item instanceof AttributeData ? ((AttributeData) item).getData() : item;
				if (item instanceof Map) {
					d.getStructLists().add(toStruct((Map<String, AttributeData>) item));
				} else if (item instanceof Integer) {
					d.getIntegerLists().add((Integer) item);
				} else if (item instanceof Long) {
					d.getLongLists().add((Long) item);
				} else if (item instanceof Double || item instanceof Float) {
					// Float and Double both go to the double list, so a float is answered as a
					// double.
					d.getDoubleLists().add(((Number) item).doubleValue());
				} else if (item instanceof BigDecimal) {
					d.getDecimalLists().add((BigDecimal) item);
				} else if (item instanceof Date) {
					d.getDateLists().add((Date) item);
				} else if (item instanceof Boolean) {
					d.getBooleanLists().add((Boolean) item);
				} else {
					// Anything else in a list, an AssetId included, goes to the string list
					// through toText.
					d.getStringLists().add(toText(item));
				}
			}
		} else if (value instanceof Integer) {
			d.setIntegerValue((Integer) value);
		} else if (value instanceof Long) {
			d.setLongValue((Long) value);
		} else if (value instanceof Double || value instanceof Float) {
			d.setDoubleValue(((Number) value).doubleValue());
		} else if (value instanceof BigDecimal) {
			d.setDecimalValue((BigDecimal) value);
		} else if (value instanceof Date) {
			d.setDateValue((Date) value);
		} else if (value instanceof Boolean) {
			d.setBooleanValue((Boolean) value);
		} else if (value instanceof BlobObject) {
			d.setBlobValue(toBlob((BlobObject) value));
		} else if (value instanceof Map) {
			d.setStructValue(toStruct((Map<String, AttributeData>) value));
		} else {
			// Strings and any other class become the string value; an AssetId becomes type:id.
			d.setStringValue(toText(value));
		}
		return d;
	}

	/**
	 * Fields without data are left out of the struct; the items follow the order of the map's
	 * values.
	 */
	private static Struct toStruct(Map<String, AttributeData> fields) {
		Struct struct = new Struct();
		for (AttributeData field : fields.values()) {
			if (field.getData() != null) {
				Attribute item = new Attribute();
				item.setName(field.getAttributeName());
				item.setData(toData(field.getData()));
				struct.getItems().add(item);
			}
		}
		return struct;
	}

	private static String toText(Object value) {
		if (value instanceof AssetId) {
			return ((AssetId) value).getType() + ":" + ((AssetId) value).getId();
		}
		return String.valueOf(value);
	}

	// The value a client sent: the first single slot that is set, else the first non-empty list; a
	// struct as the field map of the attribute's definition, one of a list in an attribute.
	private static Object fromData(Attribute.Data d, AttributeDef def) {
		// When several slots are set, the order decides: with stringValue x and integerValue 5 the
		// answer is x. A struct is converted with the attribute's definition first, and the data
		// of the resulting AttributeData, the field map, is what gets returned.
		Object[] singles = { d.getStringValue(), d.getIntegerValue(), d.getLongValue(), d.getDoubleValue(),
				d.getDecimalValue(), d.getDateValue(), d.isBooleanValue(), toBlob(d.getBlobValue()),
				d.getStructValue() == null ? null : toStruct(d.getStructValue(), def).getData() };
		for (Object single : singles) {
			if (single != null) {
				return single;
			}
		}
		// Blob and struct lists are converted first so they can be checked alongside the other
		// lists. The first non-empty list is returned, and null when nothing at all is set.
		List<Object> blobs = new ArrayList<Object>();
		for (Blob blob : d.getBlobLists()) {
			blobs.add(toBlob(blob));
		}
		List<Object> structs = new ArrayList<Object>();
		for (Struct struct : d.getStructLists()) {
			structs.add(toStruct(struct, def));
		}
		List<?>[] lists = { d.getStringLists(), d.getIntegerLists(), d.getLongLists(), d.getDoubleLists(),
				d.getDecimalLists(), d.getDateLists(), d.getBooleanLists(), blobs, structs };
		for (List<?> list : lists) {
			if (!list.isEmpty()) {
				return list;
			}
		}
		return null;
	}

	// A Template's Called values as its write strategy takes them (and its read strategy gives them):
	// each element name a single value of the attribute's definition.
	private static List<AttributeData> called(AttributeDef def, List<?> names) {
		// Each name becomes its own single-valued AttributeData with the attribute's name and
		// type, so names [a, b] give two entries.
		AttributeDef single = def.copy();
		single.getProperties().setValueCount(AttributeDefProperties.ValueCount.SINGLE);
		List<AttributeData> called = new ArrayList<AttributeData>();
		for (Object name : names) {
			called.add(new AttributeDataImpl(single, def.getName(), def.getType(), name));
		}
		return called;
	}

	private static AttributeData toStruct(Struct struct, AttributeDef def) {
		Map<String, AttributeData> fields = new HashMap<String, AttributeData>();
		for (Attribute item : struct.getItems()) {
			// Each item's definition is found by its name in the data map of the struct's
			// definition and is used to convert its value, so nested structs follow the nested
			// definitions.
			AttributeDef field = def.getProperties().getDataMap().get(item.getName());
			Object value = fromData(item.getData(), field);
			// A list value takes the list constructor, any other value the single one.
			fields.put(item.getName(), value instanceof List ? new AttributeDataImpl(field, item.getName(),
					field.getType(), (List) value) : new AttributeDataImpl(field, item.getName(), field.getType(), value));
		}
		// The whole struct becomes one single-valued AttributeData whose data is the field map,
		// the form toData reads back as a Map.
		AttributeDef single = def.copy();
		single.getProperties().setValueCount(AttributeDefProperties.ValueCount.SINGLE);
		return new AttributeDataImpl(single, def.getName(), def.getType(), (Object) fields);
	}

	private static BlobObject toBlob(Blob blob) {
		// A null Blob stays null, which lets fromData pass over an unset blob slot.
		return blob == null ? null : new BlobObjectImpl(blob.getFilename(), blob.getFoldername(), blob.getFiledata());
	}

	private static Blob toBlob(BlobObject blob) {
		Blob b = new Blob();
		b.setFilename(blob.getFilename());
		b.setFoldername(blob.getFoldername());
		// The whole stream is read into memory. A null stream gives no file data, and an
		// IOException leaves the data null rather than failing the answer.
		try (InputStream in = blob.getBinaryStream()) {
			b.setFiledata(in == null ? null : in.readAllBytes());
		} catch (IOException e) {
			b.setFiledata(null);
		}
		return b;
	}

	private static List<AssetId> toAssetIds(List<String> ids) throws BadRequestException {
		AssetId[] assetIds = new AssetId[ids.size()];
		for (int i = 0; i < assetIds.length; i++) {
			// For page:12 the parts are page and 12. The text page alone fails on parts[1] and
			// page:x fails in parseLong; either RuntimeException becomes a BadRequestException
			// naming the whole text.
			String[] parts = ids.get(i).split(":");
			try {
				assetIds[i] = new AssetIdImpl(parts[0], Long.parseLong(parts[1]));
			} catch (RuntimeException e) {
				throw new BadRequestException("Malformed asset id: " + ids.get(i));
			}
		}
		return Arrays.asList(assetIds);
	}
}
