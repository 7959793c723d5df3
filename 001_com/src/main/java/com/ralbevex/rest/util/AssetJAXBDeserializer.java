/*
 * Reads an asset written by AssetJAXBSerializer back into asset data: the AssetBean of the main
 * storable becomes an AssetDataImpl of the asset type's definition on this system (a flex asset's
 * by its subtype), each value typed by its attribute definition, element files taken from their
 * own storables. Asset ids (the asset's own, asset-valued attributes, associations, parents and
 * dimensions) are those of the source system and are mapped to the local ones through the
 * IdMapKeeper; an id without a mapping stays as it is. The result is an ASSETDATA resource of
 * the local id; saving it is the caller's work. The "deps" storable is not read here.
 */
package com.ralbevex.rest.util;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetDataImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.AttributeDataImpl;
import com.ralbevex.assetapi.data.BlobObjectImpl;
import com.ralbevex.assetapi.data.WebReference;
import com.ralbevex.assetapi.data.WebReferenceImpl;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.mda.Dimension;
import com.ralbevex.realtime.ResourceDataImpl;
import com.ralbevex.realtime.idmapping.IdMapKeeper;
import com.ralbevex.realtime.util.Util;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.Association;
import com.ralbevex.rest.beans.Attribute;
import com.ralbevex.rest.beans.Blob;
import com.ralbevex.rest.beans.DimensionValue;
import com.ralbevex.rest.beans.Parent;
import com.ralbevex.rest.beans.Struct;
import com.ralbevex.rest.beans.Webreference;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AttributeDefImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AssetJAXBDeserializer extends JAXBDeserializer {

	protected ResourceData execute(Object read, List<? extends Storable> sts) throws DataException {
		AssetBean bean = (AssetBean) read;
		ICS ics = Util.getICS(getContext());
		AssetDataImpl data = toAssetData(ics, bean, sts);
		return new ResourceDataImpl<AssetId>(data.getAssetId(), ResourceType.ASSETDATA, data);
	}

	/** The asset data of the bean, with local ids; element files are read from the storables. */
	AssetDataImpl toAssetData(ICS ics, AssetBean bean, List<? extends Storable> sts) throws DataException {
		IdMapKeeper keeper = new IdMapKeeper();
		AssetId id = _local(ics, keeper, bean.getId());
		AssetTypeDef typeDef = typeDef(ics, id.getType(), bean.getSubtype());
		AssetDataImpl data = new AssetDataImpl(typeDef, id);
		List<AttributeDef> defs = typeDef.getAttributeDefs() == null ? new ArrayList<AttributeDef>()
				: typeDef.getAttributeDefs();

		Object[][] standard = { { "name", bean.getName() }, { "description", bean.getDescription() },
				{ "status", bean.getStatus() }, { "subtype", bean.getSubtype() },
				{ "createdby", bean.getCreatedby() }, { "createddate", bean.getCreateddate() },
				{ "updatedby", bean.getUpdatedby() }, { "updateddate", bean.getUpdateddate() } };
		for (Object[] s : standard) {
			if (s[1] != null) {
				AttributeDef def = _def(defs, (String) s[0], true, s[1] instanceof java.util.Date ? AttributeTypeEnum.DATE
						: AttributeTypeEnum.STRING);
				data.addAttributeData(new AttributeDataImpl(def, def.getName(), def.getType(), s[1]));
			}
		}
		// the sites, none for an asset without sites
		AttributeDef publist = _def(defs, AssetJAXBSerializer.PUBLIST, true, AttributeTypeEnum.STRING);
		_multiple(publist, !defs.contains(publist), bean.getPublists());
		data.addAttributeData(_attribute(publist, publist.getName(), bean.getPublists()));
		_addDimensions(ics, keeper, defs, data, AssetJAXBSerializer.DIMENSION, bean.getDimensions());
		_addDimensions(ics, keeper, defs, data, AssetJAXBSerializer.DIMENSION_PARENT, bean.getDimensionParents());

		// An attribute this system does not define is kept as a metadata one of a basic asset and
		// as a flex attribute of a flex asset.
		boolean flexType = typeDef.getProperties() != null && typeDef.getProperties().getIsFlexAsset();
		for (Attribute a : bean.getAttributes()) {
			AttributeDef def = _def(defs, a.getName(), false, _guess(a.getData()));
			if (!defs.contains(def)) {
				def.setIsMetadataAttribute(!flexType);
			}
			Object value = attributeValue(ics, keeper, a.getName(), _value(ics, keeper, a.getData(), def, sts));
			if ("id".equals(a.getName()) && value instanceof Long) {
				value = id.getId();
			}
			_multiple(def, !defs.contains(def), value);
			data.addAttributeData(_attribute(def, def.getName(), value));
		}

		if (bean.getAssociations() != null) {
			for (Association association : bean.getAssociations().getAssociations()) {
				List<AssetId> ids = new ArrayList<AssetId>();
				for (String each : association.getAssociatedAssets()) {
					ids.add(_local(ics, keeper, each));
				}
				data.setAssociation(association.getName(), ids);
			}
		}
		List<AssetId> parents = new ArrayList<AssetId>();
		for (Parent parent : bean.getParents()) {
			if (parent != null) {
				for (String each : parent.getAssets()) {
					parents.add(_local(ics, keeper, each));
				}
			}
		}
		if (!parents.isEmpty()) {
			try {
				data.setParents(parents);
			} catch (AssetAccessException e) {
				throw new DataException("Cannot set the parents of " + id, e);
			}
		}
		return data;
	}

	/** The definition of the asset type on this system, a flex type's by its subtype. */
	AssetTypeDef typeDef(ICS ics, String type, String subtype) throws DataException {
		AssetTypeDef typeDef;
		try {
			boolean flex = AssetUtil.isFlexAsset(ics, type);
			typeDef = new AssetTypeDefManagerImpl(ics).findByName(type, flex ? subtype : null);
		} catch (AssetAccessException e) {
			throw new DataException("Cannot read the definition of " + type, e);
		}
		if (typeDef == null) {
			throw new DataException("Asset type " + type + " is not defined");
		}
		return typeDef;
	}

	/** The value of the named attribute as the asset data holds it; subclasses convert their own. */
	protected Object attributeValue(ICS ics, IdMapKeeper keeper, String name, Object value) throws DataException {
		return value;
	}

	private void _addDimensions(ICS ics, IdMapKeeper keeper, List<AttributeDef> defs, AssetDataImpl data,
			String name, List<DimensionValue> values) {
		if (values.isEmpty()) {
			return;
		}
		List<Dimension> dims = new ArrayList<Dimension>();
		for (DimensionValue v : values) {
			DimensionData d = new DimensionData();
			d.setId(keeper.getLocalIdFor(ics, (AssetId) new AssetIdImpl(v.getAssettype(), v.getId())));
			d.setName(v.getName());
			d.setGroup(v.getGroup());
			dims.add(d);
		}
		AttributeDef def = _def(defs, name, true, AttributeTypeEnum.ASSET);
		_multiple(def, !defs.contains(def), dims);
		data.addAttributeData(_attribute(def, def.getName(), dims));
	}

	/** "type:id" of the source system as the local asset id. */
	private static AssetId _local(ICS ics, IdMapKeeper keeper, String typeAndId) {
		int colon = typeAndId.lastIndexOf(':');
		AssetId remote = new AssetIdImpl(typeAndId.substring(0, colon), Long.parseLong(typeAndId.substring(colon + 1)));
		return keeper.getLocalIdFor(ics, remote);
	}

	/**
	 * The definition of the name: the type's own (a flex attribute before a metadata one of the
	 * same name, or the other way round for metadata), else a new definition of the given type.
	 */
	private static AttributeDef _def(List<AttributeDef> defs, String name, boolean metadata, AttributeTypeEnum type) {
		AttributeDef found = null;
		for (AttributeDef d : defs) {
			if (name.equals(d.getName())) {
				if (d.isMetaDataAttribute() == metadata) {
					return d;
				}
				if (found == null) {
					found = d;
				}
			}
		}
		return found != null ? found : _newDef(name, type, metadata);
	}

	/**
	 * The attribute of the value; a list is set as the list of values, which a single-valued
	 * definition reads as its last value.
	 */
	private static AttributeData _attribute(AttributeDef def, String name, Object value) {
		if (value instanceof List) {
			AttributeDataImpl a = new AttributeDataImpl(def, name, def.getType(), (Object) null);
			a.setDataAsList((List<?>) value);
			return a;
		}
		return new AttributeDataImpl(def, name, def.getType(), value);
	}

	/** A definition made here for a list value holds several values. */
	private static void _multiple(AttributeDef def, boolean madeHere, Object value) {
		if (madeHere && value instanceof List) {
			def.getProperties().setValueCount(AttributeDefProperties.ValueCount.MULTI);
		}
	}

	private static AttributeDef _newDef(String name, AttributeTypeEnum type, boolean metadata) {
		AttributeDef def = new AttributeDefImpl(name, type);
		def.setIsMetadataAttribute(metadata);
		def.setProperties(new AttributeDefProperties());
		return def;
	}

	private static AttributeTypeEnum _guess(Attribute.Data d) {
		if (d == null) {
			return AttributeTypeEnum.STRING;
		}
		if (d.getStructValue() != null || !d.getStructLists().isEmpty()) {
			return AttributeTypeEnum.STRUCT;
		}
		if (d.getBlobValue() != null || !d.getBlobLists().isEmpty()) {
			return AttributeTypeEnum.BLOB;
		}
		if (!d.getWebreferenceLists().isEmpty()) {
			return AttributeTypeEnum.WEBREFERENCE;
		}
		if (d.getIntegerValue() != null || !d.getIntegerLists().isEmpty()) {
			return AttributeTypeEnum.INT;
		}
		if (d.getLongValue() != null || !d.getLongLists().isEmpty()) {
			return AttributeTypeEnum.LONG;
		}
		if (d.getDoubleValue() != null || !d.getDoubleLists().isEmpty() || d.getDecimalValue() != null
				|| !d.getDecimalLists().isEmpty()) {
			return AttributeTypeEnum.FLOAT;
		}
		if (d.getDateValue() != null || !d.getDateLists().isEmpty()) {
			return AttributeTypeEnum.DATE;
		}
		return AttributeTypeEnum.STRING;
	}

	/**
	 * The value of the data typed by the definition: a list when any list slot is used, else the
	 * single value.
	 */
	private Object _value(ICS ics, IdMapKeeper keeper, Attribute.Data d, AttributeDef def,
			List<? extends Storable> sts) throws DataException {
		if (d == null) {
			return null;
		}
		List<Object> lists = new ArrayList<Object>();
		boolean multiple = false;
		for (List<?> l : Arrays.<List<?>> asList(d.getStructLists(), d.getWebreferenceLists(), d.getBlobLists(),
				d.getBooleanLists(), d.getDoubleLists(), d.getLongLists(), d.getDecimalLists(), d.getIntegerLists(),
				d.getDateLists(), d.getStringLists())) {
			multiple |= !l.isEmpty();
			lists.addAll(l);
		}
		if (multiple) {
			List<Object> values = new ArrayList<Object>();
			for (Object v : lists) {
				values.add(_typed(ics, keeper, v, def, true, sts));
			}
			return values;
		}
		for (Object v : new Object[] { d.getStructValue(), d.getBlobValue(), d.isBooleanValue(), d.getDoubleValue(),
				d.getLongValue(), d.getDecimalValue(), d.getIntegerValue(), d.getDateValue(), d.getStringValue() }) {
			if (v != null) {
				return _typed(ics, keeper, v, def, false, sts);
			}
		}
		return null;
	}

	private Object _typed(ICS ics, IdMapKeeper keeper, Object v, AttributeDef def, boolean inList,
			List<? extends Storable> sts) throws DataException {
		if (v instanceof Struct) {
			// A struct's fields are defined in the definition's data map; one in a list of
			// structs is held as a struct attribute of the list's element definition.
			AttributeDef structDef = inList ? _elementDef(def) : def;
			Map<String, AttributeData> fields = new LinkedHashMap<String, AttributeData>();
			for (Attribute item : ((Struct) v).getItems()) {
				AttributeDef fieldDef = _fieldDef(structDef, item.getName(), _guess(item.getData()));
				Object value = _value(ics, keeper, item.getData(), fieldDef, sts);
				_multiple(fieldDef, structDef.getProperties() == null || structDef.getProperties().getDataMap() == null
						|| structDef.getProperties().getDataMap().get(item.getName()) != fieldDef, value);
				fields.put(item.getName(), _attribute(fieldDef, item.getName(), value));
			}
			return inList ? new AttributeDataImpl(structDef, structDef.getName(), AttributeTypeEnum.STRUCT, fields)
					: fields;
		}
		if (v instanceof Blob) {
			Blob b = (Blob) v;
			byte[] bytes = b.getFiledata();
			if (bytes == null && b.getFilename() != null) {
				Storable file = JAXBStorables.find(sts, JAXBStorables.elementPath(b.getFilename()));
				if (file != null) {
					bytes = JAXBStorables.bytes(file);
				}
			}
			List<WebReference> refs = new ArrayList<WebReference>();
			for (Webreference w : b.getWebreferences()) {
				refs.add(_webReference(w));
			}
			BlobObjectImpl blob = new BlobObjectImpl(b.getFilename(), b.getFoldername(), bytes);
			if (!refs.isEmpty()) {
				blob.setWebReferences(refs);
			}
			return blob;
		}
		if (v instanceof Webreference) {
			return _webReference((Webreference) v);
		}
		if (v instanceof String && (def.getType() == AttributeTypeEnum.ASSET
				|| def.getType() == AttributeTypeEnum.ASSETREFERENCE) && ((String) v).indexOf(':') > 0) {
			try {
				return _local(ics, keeper, (String) v);
			} catch (NumberFormatException e) {
				return v;
			}
		}
		return v;
	}

	/**
	 * The struct definition of a list of structs' elements: the one struct definition of the
	 * list's data map, or, where that map holds the struct's fields (a Template's element), a
	 * single-valued copy of the list's definition.
	 */
	private static AttributeDef _elementDef(AttributeDef listDef) {
		Map<String, AttributeDef> map = listDef.getProperties() == null ? null : listDef.getProperties().getDataMap();
		if (map != null && map.size() == 1) {
			for (AttributeDef d : map.values()) {
				if (d != null && d.getType() == AttributeTypeEnum.STRUCT) {
					return d;
				}
			}
		}
		if (map != null && !map.isEmpty()) {
			AttributeDef single = listDef.copy();
			single.getProperties().setValueCount(AttributeDefProperties.ValueCount.SINGLE);
			return single;
		}
		return _newDef(listDef.getName(), AttributeTypeEnum.STRUCT, listDef.isMetaDataAttribute());
	}

	private static AttributeDef _fieldDef(AttributeDef structDef, String name, AttributeTypeEnum type) {
		Map<String, AttributeDef> map = structDef.getProperties() == null ? null
				: structDef.getProperties().getDataMap();
		AttributeDef d = map == null ? null : map.get(name);
		return d != null ? d : _newDef(name, type, structDef.isMetaDataAttribute());
	}

	private static WebReference _webReference(Webreference w) {
		WebReferenceImpl r = new WebReferenceImpl(w.getWebroot(), w.getUrl(), w.getHttpstatus(), w.getPatternId(),
				Boolean.TRUE.equals(w.isDefault()), w.getTemplate(), w.getWrapper());
		r.setRedirectUrl(w.getRedirecturl());
		r.setRedirectWebRoot(w.getRedirectwebroot());
		r.setCreatedDate(w.getCreateddate());
		r.setModifiedDate(w.getModifiedate());
		r.setDeviceGroup(w.getDgroup());
		r.setParams(w.getParams());
		r.setHref(w.getHref());
		return r;
	}

	/** A dimension value of the asset: its id, name and group. */
	private static final class DimensionData implements Dimension {
		private AssetId id;
		private String name;
		private String group;

		public AssetId getId() {
			return id;
		}

		public void setId(AssetId id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getGroup() {
			return group;
		}

		public void setGroup(String group) {
			this.group = group;
		}
	}
}
