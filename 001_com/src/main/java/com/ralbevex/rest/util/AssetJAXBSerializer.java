/*
 * Writes an asset's data (ResourceType.ASSETDATA, data an AssetData) as the REST AssetBean, the
 * form the developer tools' datastore and the plug-in read (main.xml), and revision tracking
 * keeps. The standard metadata (name, description, status, subtype, authors, dates, sites) go to
 * the bean's own fields, dimensions and parents to theirs, and every other attribute to a named
 * Attribute whose value sits in the slot of its Java type: asset ids as "type:id", structs as
 * Structs of named items, blobs with their bytes. The element file of a Template, CSElement or
 * WCS_Controller is not embedded but written as its own storable under /ELEMENTS, and the
 * asset's main.xml sits beside it with the file's hash, so the developer edits the file itself.
 * AssetJAXBDeserializer reads this form back. The REST API's A/B test service gives its test
 * asset in the same bean form (toBean).
 */
package com.ralbevex.rest.util;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.assetapi.data.BlobObject;
import com.ralbevex.assetapi.data.WebReference;
import com.ralbevex.assetapi.def.AssetAssociationDef;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.mda.Dimension;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.Association;
import com.ralbevex.rest.beans.Associations;
import com.ralbevex.rest.beans.Attribute;
import com.ralbevex.rest.beans.Blob;
import com.ralbevex.rest.beans.DimensionValue;
import com.ralbevex.rest.beans.Parent;
import com.ralbevex.rest.beans.Struct;
import com.ralbevex.rest.beans.Webreference;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;

/**
 * execute passes its own result list to toBean as the files list for element types, so _blob
 * appends element file storables straight into the returned list; main.xml is built afterwards and
 * put in front of them.
 */
public class AssetJAXBSerializer extends JAXBSerializer {

	/** Metadata attributes held in the bean's own fields. */
	static final List<String> STANDARD = Arrays.asList("name", "description", "status", "subtype", "createdby",
			"createddate", "updatedby", "updateddate");

	/**
	 * These names are shared with AssetJAXBDeserializer, which rebuilds the sites and dimension
	 * attributes under the same names, so both sides must keep them equal.
	 */
	static final String PUBLIST = "Publist";
	static final String DIMENSION = "Dimension";
	static final String DIMENSION_PARENT = "Dimension-parent";

	/** Asset types whose blobs are element files. */
	static final List<String> ELEMENT_TYPES = Arrays.asList("Template", "CSElement", "WCS_Controller");

	public List<Storable> execute(ResourceData res) throws DataException {
		AssetData data = (AssetData) res.getData();
		AssetId id = data.getAssetId();
		List<Storable> ret = new ArrayList<Storable>();
		// For element asset types, files is the same list object as ret, so _blob's element
		// storables land in the result; for other types it is null and blob bytes stay inside the
		// bean.
		List<Storable> files = ELEMENT_TYPES.contains(id.getType()) ? ret : null;
		AssetBean bean = toBean(data, files);

		// An element asset's main.xml is named after its (first) element file, any other after the
		// asset's name and id.
		String mainType;
		String hash = null;
		// Only the first element file names main.xml and supplies the hash; an element asset whose
		// blobs have no filename adds no file and falls to the name and id branch.
		if (files != null && !files.isEmpty()) {
			Storable file = files.get(0);
			mainType = file.getProperties().get(RealTimeConstants.STORABLE_TYPE) + JAXBStorables.MAIN;
			hash = JAXBStorables.hash(JAXBStorables.bytes(file));
		} else {
			// Characters not allowed in file names become underscores, e.g. name "a/b:c" with id 5
			// gives "a_b_c(5)" followed by MAIN; a null name gives "(5)" followed by MAIN.
			String name = bean.getName() == null ? "" : bean.getName().replaceAll("[/\\\\:*?\"<>|]", "_");
			mainType = name + "(" + id.getId() + ")" + JAXBStorables.MAIN;
		}
		Storable main = JAXBStorables.main(res.getType(), bean, mainType);
		// Sites are joined with commas, e.g. ["A","B"] gives "A,B"; an asset without sites stores
		// an empty string.
		StringBuilder sites = new StringBuilder();
		for (String site : bean.getPublists()) {
			sites.append(sites.length() > 0 ? "," : "").append(site);
		}
		main.getProperties().put(RealTimeConstants._SITES, sites.toString());
		main.getProperties().put("assettype", id.getType());
		if (bean.getUpdateddate() != null) {
			main.getProperties().put(RealTimeConstants._UPDATEDDATE, bean.getUpdateddate());
		}
		if (hash != null) {
			main.getProperties().put(RealTimeConstants.HASHVAL, hash);
		}
		// Index 0 puts main.xml ahead of any element files _blob has already added to ret.
		ret.add(0, main);
		return ret;
	}

	/**
	 * The bean of the asset data. With files given, blobs are added there as element file
	 * storables instead of carrying their bytes.
	 */
	public AssetBean toBean(AssetData data, List<Storable> files) throws DataException {
		AssetBean bean = new AssetBean();
		AssetId id = data.getAssetId();
		// The "type:id" form is what the deserializer splits at the last colon to map the id to a
		// local one.
		bean.setId(id.getType() + ":" + id.getId());
		// Only the first attribute of a standard name whose value fits is put in the bean's field;
		// a later one of the same name becomes an ordinary Attribute.
		List<String> standardDone = new ArrayList<String>();
		for (AttributeData a : data.getAttributeData()) {
			if (a == null) {
				continue;
			}
			String name = a.getAttributeName();
			AttributeDef def = a.getAttributeDef();
			// Without a definition the value count is unknown: one value is taken as single.
			Object value = def != null ? a.getData() : a.getDataAsList().size() == 1 ? a.getDataAsList().get(0)
					: a.getDataAsList();
			// An attribute without a definition counts as metadata, so it can still fill a
			// standard field.
			boolean meta = def == null || def.isMetaDataAttribute();
			// The sites attribute is never written as an Attribute; each non-null site goes to the
			// bean's publists as its string form.
			if (PUBLIST.equals(name)) {
				for (Object site : a.getDataAsList()) {
					if (site != null) {
						bean.getPublists().add(String.valueOf(site));
					}
				}
			} else if ((DIMENSION.equals(name) || DIMENSION_PARENT.equals(name)) && _allDimensions(a.getDataAsList())) {
				// Reached only when every value is a Dimension, and an empty list qualifies; a
				// list holding anything else goes on to the later branches and becomes an ordinary
				// Attribute.
				for (Object d : a.getDataAsList()) {
					(DIMENSION.equals(name) ? bean.getDimensions() : bean.getDimensionParents()).add(
							_dimension((Dimension) d));
				}
			} else if (meta && STANDARD.contains(name) && !standardDone.contains(name) && _setStandard(bean, name, value)) {
				// _setStandard returns false when the value's Java type does not fit the field,
				// e.g. a Date under "name", and the value is then written as an Attribute instead.
				standardDone.add(name);
			} else if (value != null) {
				// A null value writes no Attribute at all, so it reads back as absent.
				Attribute item = new Attribute();
				item.setName(name);
				item.setData(toData(value, files));
				bean.getAttributes().add(item);
			}
		}
		// Only associations the type definition declares are read; empty ones are skipped.
		AssetTypeDef typeDef = data.getAssetTypeDef();
		if (typeDef != null) {
			if (typeDef.getAssociations() != null && !typeDef.getAssociations().isEmpty()) {
				Associations associations = new Associations();
				for (AssetAssociationDef def : typeDef.getAssociations()) {
					List<AssetId> associated = data.getAssociatedAssets(def.getName());
					if (associated == null || associated.isEmpty()) {
						continue;
					}
					Association association = new Association();
					association.setName(def.getName());
					for (AssetId assetId : associated) {
						association.getAssociatedAssets().add(assetId.getType() + ":" + assetId.getId());
					}
					associations.getAssociations().add(association);
				}
				// Set whenever the type has association definitions, even if every association was
				// empty and skipped.
				bean.setAssociations(associations);
			}
			if (typeDef.getParentDefs() != null) {
				try {
					for (AttributeDef parentDef : typeDef.getParentDefs()) {
						// Immediate parents are grouped per parent definition; an
						// AssetAccessException from any of them ends the whole call as a
						// DataException.
						List<AssetId> parents = data.getImmediateParents(parentDef.getName());
						if (parents == null || parents.isEmpty()) {
							continue;
						}
						Parent parent = new Parent();
						parent.setParentDefName(parentDef.getName());
						for (AssetId assetId : parents) {
							parent.getAssets().add(assetId.getType() + ":" + assetId.getId());
						}
						bean.getParents().add(parent);
					}
				} catch (AssetAccessException e) {
					throw new DataException("Cannot read the parents of " + id, e);
				}
			}
		}
		return bean;
	}

	/**
	 * Dates fill only createddate and updateddate; null or a String fills the six string fields,
	 * and a null still returns true, so the field stays null and the name counts as done.
	 */
	private static boolean _setStandard(AssetBean bean, String name, Object value) {
		if (value instanceof Date) {
			if ("createddate".equals(name)) {
				bean.setCreateddate((Date) value);
				return true;
			}
			if ("updateddate".equals(name)) {
				bean.setUpdateddate((Date) value);
				return true;
			}
			return false;
		}
		// Any other type, e.g. a Long under "status", is refused here.
		if (!(value == null || value instanceof String)) {
			return false;
		}
		String s = (String) value;
		if ("name".equals(name)) {
			bean.setName(s);
		} else if ("description".equals(name)) {
			bean.setDescription(s);
		} else if ("status".equals(name)) {
			bean.setStatus(s);
		} else if ("subtype".equals(name)) {
			bean.setSubtype(s);
		} else if ("createdby".equals(name)) {
			bean.setCreatedby(s);
		} else if ("updatedby".equals(name)) {
			bean.setUpdatedby(s);
		} else {
			return false;
		}
		return true;
	}

	/**
	 * An empty list returns true, so an empty Dimension attribute adds no dimension values and no
	 * Attribute.
	 */
	private static boolean _allDimensions(List<?> values) {
		for (Object v : values) {
			if (!(v instanceof Dimension)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The dimension's id must be set, as both parts of the id are read from it.
	 */
	private static DimensionValue _dimension(Dimension d) {
		DimensionValue v = new DimensionValue();
		v.setGroup(d.getGroup());
		v.setName(d.getName());
		v.setAssettype(d.getId().getType());
		v.setId(d.getId().getId());
		return v;
	}

	/** A value (several when it is a list) in the slots of its Java type. */
	Attribute.Data toData(Object value, List<Storable> files) throws DataException {
		Attribute.Data d = new Attribute.Data();
		// Each element of a collection goes to a list slot, so a one-element list stays a list and
		// the deserializer reads it back as a list.
		if (value instanceof Collection) {
			for (Object v : (Collection<?>) value) {
				_put(d, v, true, files);
			}
		} else {
			_put(d, value, false, files);
		}
		return d;
	}

	@SuppressWarnings("unchecked")
	private void _put(Attribute.Data d, Object v, boolean list, List<Storable> files) throws DataException {
		// Null values are skipped, so nulls inside a list are dropped and a list of only nulls
		// leaves an empty Data, which reads back as null.
		if (v == null) {
			return;
		}
		// The wrapped value is written with the same list flag, so a struct in a list lands in the
		// struct list slot.
		if (v instanceof AttributeData) {
			// a struct in a list of structs
			_put(d, ((AttributeData) v).getData(), list, files);
		} else if (v instanceof Map) {
			Struct s = new Struct();
			for (Map.Entry<String, Object> e : ((Map<String, Object>) v).entrySet()) {
				// Field values wrapped in AttributeData are unwrapped; null fields are left out of
				// the Struct.
				Object item = e.getValue() instanceof AttributeData ? ((AttributeData) e.getValue()).getData()
						: e.getValue();
				if (item == null) {
					continue;
				}
				Attribute a = new Attribute();
				a.setName(e.getKey());
				a.setData(toData(item, files));
				s.getItems().add(a);
			}
			if (list) {
				d.getStructLists().add(s);
			} else {
				d.setStructValue(s);
			}
		} else if (v instanceof BlobObject) {
			Blob b = _blob((BlobObject) v, files);
			if (list) {
				d.getBlobLists().add(b);
			} else {
				d.setBlobValue(b);
			}
		} else if (v instanceof WebReference) {
			// Web references always go to the list slot, even a single one.
			d.getWebreferenceLists().add(_webreference((WebReference) v));
		} else if (v instanceof Collection) {
			// Nested collections are flattened into the same slots, e.g. [[1,2],3] gives the
			// integer list 1, 2, 3.
			for (Object each : (Collection<?>) v) {
				_put(d, each, true, files);
			}
		} else if (v instanceof AssetId) {
			// Asset ids become "type:id" strings; the deserializer maps them back only when the
			// definition type is ASSET or ASSETREFERENCE.
			String s = ((AssetId) v).getType() + ":" + ((AssetId) v).getId();
			if (list) {
				d.getStringLists().add(s);
			} else {
				d.setStringValue(s);
			}
		} else if (v instanceof Integer) {
			if (list) {
				d.getIntegerLists().add((Integer) v);
			} else {
				d.setIntegerValue((Integer) v);
			}
		} else if (v instanceof Long) {
			if (list) {
				d.getLongLists().add((Long) v);
			} else {
				d.setLongValue((Long) v);
			}
		} else if (v instanceof Double || v instanceof Float) {
			if (list) {
				// A Float is widened to double, so it reads back as a Double.
				d.getDoubleLists().add(((Number) v).doubleValue());
			} else {
				d.setDoubleValue(((Number) v).doubleValue());
			}
		} else if (v instanceof BigDecimal) {
			if (list) {
				d.getDecimalLists().add((BigDecimal) v);
			} else {
				d.setDecimalValue((BigDecimal) v);
			}
		} else if (v instanceof Date) {
			if (list) {
				d.getDateLists().add((Date) v);
			} else {
				d.setDateValue((Date) v);
			}
		} else if (v instanceof Boolean) {
			if (list) {
				d.getBooleanLists().add((Boolean) v);
			} else {
				d.setBooleanValue((Boolean) v);
			}
		} else if (list) {
			// Any other type falls back to its String.valueOf form.
			d.getStringLists().add(String.valueOf(v));
		} else {
			d.setStringValue(String.valueOf(v));
		}
	}

	private static Blob _blob(BlobObject o, List<Storable> files) throws DataException {
		Blob b = new Blob();
		b.setFilename(o.getFilename());
		b.setFoldername(o.getFoldername());
		byte[] bytes = null;
		// The stream is read to the end and closed quietly in the finally block even when reading
		// fails.
		InputStream in = o.getBinaryStream();
		if (in != null) {
			try {
				bytes = IOUtils.toByteArray(in);
			} catch (IOException e) {
				throw new DataException("Cannot read blob " + o.getFilename(), e);
			} finally {
				IOUtils.closeQuietly(in);
			}
		}
		// With files given and a filename, the bytes become a storable at the element path of the
		// filename and the bean keeps only the filename and folder; the deserializer finds the
		// file by the same path.
		if (files != null && o.getFilename() != null) {
			files.add(JAXBStorables.blob(ResourceType.ASSETDATA, JAXBStorables.elementPath(o.getFilename()), bytes));
		} else {
			b.setFiledata(bytes);
		}
		if (o.getWebReferences() != null) {
			for (WebReference w : o.getWebReferences()) {
				b.getWebreferences().add(_webreference(w));
			}
		}
		return b;
	}

	private static Webreference _webreference(WebReference w) {
		Webreference r = new Webreference();
		r.setUrl(w.getAssetUrl());
		r.setWebroot(w.getWebRoot());
		r.setRedirecturl(w.getRedirectUrl());
		r.setRedirectwebroot(w.getRedirectWebRoot());
		r.setTemplate(w.getTemplate());
		r.setWrapper(w.getWrapper());
		r.setDefault(w.isDefault());
		// The HTTP status is left unset when it is null.
		if (w.getHttpStatus() != null) {
			r.setHttpstatus(w.getHttpStatus());
		}
		r.setCreateddate(w.getCreatedDate());
		r.setModifiedate(w.getModifiedDate());
		r.setDgroup(w.getDeviceGroup());
		r.setParams(w.getParams());
		r.setHref(w.getHref());
		r.setPatternId(w.getPatternid());
		return r;
	}
}
