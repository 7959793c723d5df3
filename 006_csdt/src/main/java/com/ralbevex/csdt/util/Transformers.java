/*
 * Turns template assets read from main.xml into UI Template objects, reads and writes main.xml
 * files through JAXB, and maps REST search results into device groups, controller elements and
 * root elements. deserialize reads the whole file as UTF-8 text. It splits off everything from
 * META_SEP onward as extra metadata, unmarshals the text, and wraps the root object in the
 * matching ResourceBean type. serialize reverses this: it marshals the inner bean and appends a
 * line separator plus the stored metadata. The IFile overload of asUiTemplate chains deserialize
 * into the bean overload, and updateTemplateAsset repeats that field mapping onto an existing
 * Template.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.exceptions.InvalidResourceException;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.valueobject.MyAssetBean;
import com.ralbevex.csdt.valueobject.MyECBean;
import com.ralbevex.csdt.valueobject.MySCBean;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.ResourceBean;
import com.ralbevex.csdt.valueobject.enumeration.CacheRule;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;
import com.ralbevex.csdt.valueobject.enumeration.TemplateUsage;
import com.ralbevex.csdt.valueobject.service.DeviceGroup;
import com.ralbevex.csdt.valueobject.service.DeviceGroups;
import com.ralbevex.csdt.valueobject.service.MapParameter;
import com.ralbevex.csdt.valueobject.service.PageletParameter;
import com.ralbevex.csdt.valueobject.service.RootElement;
import com.ralbevex.csdt.valueobject.ui.ControllerElement;
import com.ralbevex.csdt.valueobject.ui.SiteEntry;
import com.ralbevex.csdt.valueobject.ui.Template;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.AssetInfo;
import com.ralbevex.rest.beans.AssetsBean;
import com.ralbevex.rest.beans.Attribute;
import com.ralbevex.rest.beans.ElementCatalogBean;
import com.ralbevex.rest.beans.FieldInfo;
import com.ralbevex.rest.beans.SiteCatalogBean;
import com.ralbevex.rest.beans.Struct;
import com.google.common.collect.BiMap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Path;

/**
 * Static helper methods for serialization and deserialization of FW Model
 * beans.
 * 
 */
public final class Transformers {

	/**
	 * Marker that starts the metadata block in main.xml; it opens an XML comment. Readers keep
	 * everything from its first occurrence to the end of the file as the extra metadata string.
	 */
	static final String META_SEP = "<!--==================___ METADATA ___================";

	/**
	 * Translates main.xml source to {@link Template} UI object.
	 * 
	 * @param project
	 * @param mainxml
	 * @return
	 */
	public static Template asUiTemplate(ProjectId project, IFile mainxml,
			BiMap<String, String> userSites) {
		// Reads and unmarshals the file, views it as MyAssetBean, then maps it with the overload
		// below.
		return asUiTemplate(project, deserialize(mainxml).as(MyAssetBean.class), userSites);
	}

	/**
	 * Converts {@link MyAssetBean} to UI {@link Template}.
	 * @param project
	 * @param templateAssetBean
	 * @return
	 */
	public static Template asUiTemplate(ProjectId project,
			MyAssetBean templateAssetBean, BiMap<String, String> userSites) {
		// A fresh Template per call, so the subtype and ACL lists filled below start from the
		// Template's own defaults rather than from earlier content.
		Template uiObject = new Template();

		AssetBean templateAsset = templateAssetBean.getInner();
		// The single site is left unset; sites are attached per site entry further down through
		// addSites.
		uiObject.setSite(null);// site.id
		uiObject.setName(templateAsset.getName());
		uiObject.setDescription(templateAsset.getDescription());
		uiObject.setAssetType(templateAsset.getSubtype());
		List<String> subTypes = templateAssetBean
				.getByPath("applicablesubtypes").getData().getStringLists();
		uiObject.getSubtypes().addAll(subTypes);
		String usage = templateAssetBean.getByPath("ttype").getData()
				.getStringValue();
		uiObject.setUsage(TemplateUsage.valueByTemplateType(usage));

		String elementDescription = templateAssetBean
				.getByPath("element/description").getData().getStringValue();
		uiObject.setElementDescription(elementDescription);

		com.ralbevex.rest.beans.Blob url = templateAssetBean
				.getByPath("element/url").getData().getBlobValue();
		String fileName = url.getFilename();
		uiObject.setStoragePath(fileName);
		// The element type comes from the stored blob file name together with the template element
		// type. The storage path above is that same file name.
		ElementFileType elementType = ElementFileType.fileTypeFromPathAndType(
				project, ElementType.TEMPLATE.type(), new Path(fileName));
		uiObject.setElementType(elementType);
		String rootElement = templateAssetBean.getByPath("element/elementname")
				.getData().getStringValue();
		uiObject.setRootElement(rootElement);
		String elementParameters = templateAssetBean
				.getByPath("element/resdetails1").getData().getStringValue();
		uiObject.setElementParameters(elementParameters);
		String additionalElementParameters = templateAssetBean
				.getByPath("element/resdetails2").getData().getStringValue();
		uiObject.setAdditionalElementParameters(additionalElementParameters);
		List<String> cacheCriteria = templateAssetBean.getByPath("pagecriteria")
				.getData().getStringLists();
		// The criteria list is flattened with commas, so ["c", "p"] becomes "c,p".
		uiObject.setCacheCriteria(StringUtils.join(cacheCriteria, ","));

		List<String> acls = templateAssetBean.getByPath("acl").getData()
				.getStringLists();
		uiObject.getAcls().addAll(acls);

		// unified rule
		Map<CacheRule.CachingSystem, String> cRules = uiObject.getCacheRules();
		// Every caching system's value is stored in cRules, and the shared rule is only set if all
		// values match. The first value is normalised with defaultString, so null becomes "". Each
		// later value is compared with equals, and after the first mismatch no more comparisons
		// run. Example: "true","true" gives CacheRule.get("true"); "true","false" gives null. A
		// null first value followed by null also gives null, because "".equals(null) is false.
		boolean first = true, all = true;
		String rule = null;
		for (final CacheRule.CachingSystem each : CacheRule.CachingSystem
				.values()) {
			String cachingAttribute = each.attribute();
			String caching = templateAssetBean
					.getByPath("element/" + cachingAttribute).getData()
					.getStringValue();
			cRules.put(each, caching);
			if (all) {
				if (first) {
					first = false;
					rule = StringUtils.defaultString(caching);
				} else {
					all = rule.equals(caching);
				}
			}
		}
		// A null cache rule means the systems disagree; the per-system values remain in the cache
		// rules map.
		uiObject.setCacheRule(all ? CacheRule.get(rule) : null);

		// Each siteentry struct becomes one SiteEntry. Its site name is the first fragment of the
		// pagename, and its defaultarguments structs become pagelet parameters. Attribute names
		// are matched ignoring case, and a parameter without a name or value item gets null for
		// it. Entries whose site name is blank are dropped together with their parameters.
		List<Struct> seParams = templateAssetBean.getByPath("element/siteentry")
				.getData().getStructLists();
		for (Struct each : seParams) {
			SiteEntry se = new SiteEntry();
			String siteName = null;
			for (Attribute param : each.getItems()) {
				if (param.getName().equalsIgnoreCase("pagename")) {
					String pageName = param.getData().getStringValue();
					String[] pageNameFragments = WizardPageUtil
							.getPageNameFragments(pageName);
					siteName = pageNameFragments[0];
				} else if (param.getName().equalsIgnoreCase("defaultarguments")) {
					List<PageletParameter> pageletParams = se
							.getPageletParameters();
					List<Struct> pParams = param.getData().getStructLists();
					for (Struct s : pParams) {
						String paramName = null;
						String paramValue = null;
						for (Attribute pp : s.getItems()) {
							String val = pp.getData().getStringValue();
							if (pp.getName().equalsIgnoreCase("name")) {
								paramName = val;
							} else if (pp.getName().equalsIgnoreCase("value")) {
								paramValue = val;
							}
						}
						pageletParams.add(PageletParameter.create(paramName,
								paramValue));
					}
				}
			}
			if (StringUtils.isNotBlank(siteName)) {
				uiObject.addSites(siteName, se);
			}
		}

		// The list is cleared before refilling so every Mapping struct appears exactly once in the
		// result.
		List<MapParameter> mapParams = uiObject.getMapParameters();
		mapParams.clear();
		List<Struct> mParams = templateAssetBean.getByPath("Mapping").getData()
				.getStructLists();
		for (Struct s : mParams) {
			MapParameter p = new MapParameter();
			for (Attribute param : s.getItems()) {
				String val = param.getData().getStringValue();
				if (param.getName().equalsIgnoreCase("key")) {
					p.setKey(val);
				} else if (param.getName().equalsIgnoreCase("value")) {
					p.setValue(val);
				} else if (param.getName().equalsIgnoreCase("type")) {
					p.setType(MapParameter.Type.fromParameter(val));
				} else if (param.getName().equalsIgnoreCase("siteid")) {
					// The siteid value is resolved through the userSites bimap passed in by the
					// caller.
					p.setSite(MapParameter.Site.fromId(userSites, val));
				}
			}
			mapParams.add(p);
		}

		return uiObject;
	}

	/**
	 * Updates UI {@link Template} object with values from
	 * {@link MyAssetBean} ({@link AssetBean}).
	 * 
	 * @param project
	 * @param templateAssetBean
	 * @param uiObject
	 */
	public static void updateTemplateAsset(ProjectId project,
			MyAssetBean templateAssetBean, Template uiObject, BiMap<String, String> userSites) {
		// Applies the same mapping as asUiTemplate to an existing Template. Two things differ: the
		// element type comes from the path alone, and the storage path is rebuilt from the root
		// element. Subtypes and ACLs are appended with addAll without clearing, so values already
		// in the Template stay and repeats can appear. Site entries are added, while map
		// parameters are cleared and rebuilt.
		AssetBean templateAsset = templateAssetBean.getInner();
		uiObject.setSite(null);// site.id
		uiObject.setName(templateAsset.getName());
		uiObject.setDescription(templateAsset.getDescription());
		uiObject.setAssetType(templateAsset.getSubtype());
		List<String> subTypes = templateAssetBean
				.getByPath("applicablesubtypes").getData().getStringLists();
		uiObject.getSubtypes().addAll(subTypes);
		String usage = templateAssetBean.getByPath("ttype").getData()
				.getStringValue();
		uiObject.setUsage(TemplateUsage.valueByTemplateType(usage));

		String elementDescription = templateAssetBean
				.getByPath("element/description").getData().getStringValue();
		uiObject.setElementDescription(elementDescription);

		com.ralbevex.rest.beans.Blob url = templateAssetBean
				.getByPath("element/url").getData().getBlobValue();
		String fileName = url.getFilename();
		// The type is decided from the file name's path only, without the template element type
		// used in asUiTemplate.
		ElementFileType elementType = ElementFileType.fileTypeFromPath(project,
				new Path(fileName));
		uiObject.setElementType(elementType);
		String rootElement = templateAssetBean.getByPath("element/elementname")
				.getData().getStringValue();
		uiObject.setRootElement(rootElement);

		// This must follow the element type and root element lookups, since both feed the storage
		// path; the blob file name is not used as the path here.
		uiObject.setStoragePath(WizardPageUtil.buildStoragePath(rootElement,
				elementType));

		String elementParameters = templateAssetBean
				.getByPath("element/resdetails1").getData().getStringValue();
		uiObject.setElementParameters(elementParameters);
		String additionalElementParameters = templateAssetBean
				.getByPath("element/resdetails2").getData().getStringValue();
		uiObject.setAdditionalElementParameters(additionalElementParameters);
		List<String> cacheCriteria = templateAssetBean.getByPath("pagecriteria")
				.getData().getStringLists();
		uiObject.setCacheCriteria(StringUtils.join(cacheCriteria, ","));

		List<String> acls = templateAssetBean.getByPath("acl").getData()
				.getStringLists();
		uiObject.getAcls().addAll(acls);

		// unified rule
		Map<CacheRule.CachingSystem, String> cRules = uiObject.getCacheRules();
		boolean first = true, all = true;
		String rule = null;
		for (final CacheRule.CachingSystem each : CacheRule.CachingSystem
				.values()) {
			String cachingAttribute = each.attribute();
			String caching = templateAssetBean
					.getByPath("element/" + cachingAttribute).getData()
					.getStringValue();
			cRules.put(each, caching);
			if (all) {
				if (first) {
					first = false;
					rule = StringUtils.defaultString(caching);
				} else {
					all = rule.equals(caching);
				}
			}
		}
		uiObject.setCacheRule(all ? CacheRule.get(rule) : null);

		List<Struct> seParams = templateAssetBean.getByPath("element/siteentry")
				.getData().getStructLists();
		for (Struct each : seParams) {
			SiteEntry se = new SiteEntry();
			String siteName = null;
			for (Attribute param : each.getItems()) {
				if (param.getName().equalsIgnoreCase("pagename")) {
					String pageName = param.getData().getStringValue();
					String[] pageNameFragments = WizardPageUtil
							.getPageNameFragments(pageName);
					siteName = pageNameFragments[0];
				} else if (param.getName().equalsIgnoreCase("defaultarguments")) {
					List<PageletParameter> pageletParams = se
							.getPageletParameters();
					List<Struct> pParams = param.getData().getStructLists();
					for (Struct s : pParams) {
						String paramName = null;
						String paramValue = null;
						for (Attribute pp : s.getItems()) {
							String val = pp.getData().getStringValue();
							if (pp.getName().equalsIgnoreCase("name")) {
								paramName = val;
							} else if (pp.getName().equalsIgnoreCase("value")) {
								paramValue = val;
							}
						}
						pageletParams.add(PageletParameter.create(paramName,
								paramValue));
					}
				}
			}
			if (StringUtils.isNotBlank(siteName)) {
				uiObject.addSites(siteName, se);
			}
		}

		List<MapParameter> mapParams = uiObject.getMapParameters();
		mapParams.clear();
		List<Struct> mParams = templateAssetBean.getByPath("Mapping").getData()
				.getStructLists();
		for (Struct s : mParams) {
			MapParameter p = new MapParameter();
			for (Attribute param : s.getItems()) {
				String val = param.getData().getStringValue();
				if (param.getName().equalsIgnoreCase("key")) {
					p.setKey(val);
				} else if (param.getName().equalsIgnoreCase("value")) {
					p.setValue(val);
				} else if (param.getName().equalsIgnoreCase("type")) {
					p.setType(MapParameter.Type.fromParameter(val));
				} else if (param.getName().equalsIgnoreCase("siteid")) {
					p.setSite(MapParameter.Site.fromId(userSites, val));
				}
			}
			mapParams.add(p);
		}

	}

	/**
	 * Reads main.xml as a site catalog. It wraps the unmarshalled object in MySCBean directly,
	 * without the root-type dispatch that deserialize performs. Any failure, including a missing
	 * separator, is rethrown as UnexpectedException carrying the file name.
	 */
	public static MySCBean deserializeSC(IFile mainxml) {
		try (InputStream in = mainxml.getContents()) {
			byte[] buff = new byte[1024];
			ByteArrayOutputStream allBytes = new ByteArrayOutputStream();
			int count;
			// InputStream.read returns -1 at end of stream, which ends the loop; the whole file is
			// buffered before any parsing.
			while ((count = in.read(buff)) > 0) {
				allBytes.write(buff, 0, count);
			}
			String data = allBytes.toString("UTF-8");
			// If the separator is absent, indexOf gives -1 and substring throws. The catch below
			// turns that into UnexpectedException.
			String extraMeta = data.substring(data.indexOf(META_SEP));

			Unmarshaller unmarshaller = GlobalState.INSTANCE
					.createUnmarshaller();
			// The full text, metadata block included, is re-encoded as UTF-8 and handed to the
			// unmarshaller.
			MySCBean ab = new MySCBean(unmarshaller.unmarshal(new ByteArrayInputStream(data.getBytes("UTF-8"))));
			ab.setExtraMetadata(extraMeta);
			return ab;
		} catch (Exception e) {
			throw new UnexpectedException(mainxml.getName(), e);
		}
	}
	
	/**
	 * Serializes the bean and its extra metadata to main.xml.
	 * @param bean
	 * @param mainxml
	 */
	public static void serialize(Object bean, IFile mainxml) {
		// Writes straight to the file's local file-system location through java.io, replacing its
		// previous content.
		try (OutputStream out = new FileOutputStream(mainxml.getLocation()
				.toOSString())) {
			Marshaller marshaller = GlobalState.INSTANCE.createMarshaller();
			// Pretty-printed XML, so the file stays readable and the appended metadata starts on
			// its own line.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			String extraMeta = null;
			// The inner REST bean is what gets marshalled, not the wrapper; the wrapper supplies
			// only the metadata string appended afterwards.
			if (bean instanceof MyAssetBean) {
				AssetBean assetBean = ((MyAssetBean) bean).getInner();
				marshaller.marshal(assetBean, out);
				extraMeta = ((MyAssetBean)bean).getExtraMetadata();
			} else if (bean instanceof MySCBean) {
				SiteCatalogBean scBean = ((MySCBean) bean).getInner();
				marshaller.marshal(scBean, out);
				extraMeta = ((MySCBean) bean).getExtraMetadata();
			}
			
			// extra meta
			out.write((System.lineSeparator() + extraMeta).getBytes("UTF-8"));
		} catch (Exception e) {
			throw new UnexpectedException(mainxml.getName(), e);
		}
	}

	/**
	 * De-serializes main.xml data to {@link ResourceBean} ready for manipulation.
	 * @param mainxml
	 * @return
	 */
	public static ResourceBean<?> deserialize(IFile mainxml) {
		// Declared outside the try so the finally block can close whatever stream was opened.
		InputStream in = null;
		try {
			ResourceBean<?> deserialized = null;
			in = mainxml.getContents(true);
			byte[] buff = new byte[1024];
			ByteArrayOutputStream allBytes = new ByteArrayOutputStream();
			int count;
			while ((count = in.read(buff)) > 0) {
				allBytes.write(buff, 0, count);
			}
			String data = allBytes.toString("UTF-8");
			// Same separator rule as deserializeSC. Here a missing separator surfaces as the
			// StringIndexOutOfBoundsException itself, since only the three checked types below are
			// wrapped.
			String extraMeta = data.substring(data.indexOf(META_SEP));
			
			Object unmarshalled = GlobalState.INSTANCE.createUnmarshaller().unmarshal(
					new ByteArrayInputStream(data.getBytes("UTF-8")));
			// Dispatch on the root element's type: asset, site catalog or element catalog. Any
			// other root ends in InvalidResourceException carrying that class name.
			if (AssetBean.class.isInstance(unmarshalled)) {
				MyAssetBean ab = new MyAssetBean(unmarshalled);
				deserialized = ab;
			} else if (SiteCatalogBean.class.isInstance(unmarshalled)) {
				deserialized = new MySCBean(unmarshalled);
			} else if(ElementCatalogBean.class.isInstance(unmarshalled)) {
				deserialized = new MyECBean(unmarshalled);
			} else {
				throw new InvalidResourceException(unmarshalled.getClass().getName());
			}
			// Metadata is attached after wrapping so every ResourceBean kind carries the trailing
			// block for a later serialize.
			deserialized.setExtraMetadata(extraMeta);
			return deserialized;
		} catch (CoreException | JAXBException | IOException cause) {
			throw new UnexpectedException(cause);
		} finally {
			// An exception thrown while closing replaces any exception already leaving the try
			// block.
			if (in != null) {
				try {
					in.close();
				} catch (IOException cause) {
					throw new UnexpectedException(cause);
				}
			}
		}
	}

	/**
	 * Converts {@link AssetsBean} as {@link DeviceGroup}s
	 * 
	 * @param results
	 *            assets with <code>p13n_dgsuffix_rule</code> subtype
	 * @return
	 */
	public static DeviceGroups asDeviceGroups(AssetsBean results) {
		// A null result set yields an empty DeviceGroups rather than an error.
		DeviceGroups b = new DeviceGroups();
		if (results != null) {
			for (AssetInfo eachResult : results.getAssetinfos()) {
				DeviceGroup dg = new DeviceGroup();
				String name = "";
				String rule = "";
				// Only the name and devicegroupsuffix fields are read, each trimmed. A later field
				// with the same name overwrites the earlier value.
				for (FieldInfo eachField : eachResult.getFieldinfos()) {
					if ("name".equals(eachField.getFieldname())) {
						name = StringUtils.defaultString(eachField.getData().trim());
					}
					if ("devicegroupsuffix".equals(eachField.getFieldname())) {
						rule = StringUtils.defaultString(eachField
								.getData().trim());
					}
				}
				// Enforces that the suffix is blank exactly when the name is "Desktop". Any other
				// combination makes Eclipse Assert throw IllegalArgumentException with the name as
				// message.
				Assert.isLegal((StringUtils.isBlank(rule)
						&& "Desktop".equals(name)) || (StringUtils.isNotBlank(rule) && !"Desktop"
								.equals(name)), name);
				// An empty name falls back to the rule, so name "" with suffix "Mobile" is
				// displayed as "Mobile".
				dg.setDisplayName(StringUtils.defaultIfEmpty(name, rule));
				dg.setRule(rule);
				b.getDeviceGroups().add(dg);
			}
		}
		return b;
	}

	/**
	 * Converts {@link AssetsBean} to list of {@link ControllerElement}
	 * 
	 * @param results
	 * @return
	 */
	public static List<ControllerElement> asControllerElements(
			AssetsBean results) {
		// Assets whose field list is null are skipped. Every other asset yields one element, even
		// if none of its fields match.
		List<AssetInfo> resultAssets = results.getAssetinfos();
		List<ControllerElement> controllers = new ArrayList<>();
		for (AssetInfo each : resultAssets) {
			List<FieldInfo> fields = each.getFieldinfos();
			if (fields != null) {
				ControllerElement eachElement = new ControllerElement();
				for (FieldInfo eachField : fields) {
					String fieldName = eachField.getFieldname();
					// Field names are matched ignoring case, and fields other than id, name and
					// description are ignored.
					if ("id".equalsIgnoreCase(fieldName)) {
						eachElement.setId(eachField.getData());
					}
					if ("name".equalsIgnoreCase(eachField.getFieldname())) {
						eachElement.setName(eachField.getData());
					}
					if ("description".equalsIgnoreCase(eachField.getFieldname())) {
						eachElement.setDescription(eachField.getData());
					}
				}
				controllers.add(eachElement);
			}
		}
		return controllers;
	}

	/**
	 * Converts {@link AssetsBean} to list of {@link RootElement}
	 * 
	 * @param results
	 * @return
	 */
	public static List<RootElement> asRootElements(AssetsBean results) {
		// Same pattern as asControllerElements, but keeps only the id and rootelement fields,
		// matched ignoring case.
		List<AssetInfo> resultAssets = results.getAssetinfos();
		List<RootElement> elements = new ArrayList<>();
		for (AssetInfo each : resultAssets) {
			List<FieldInfo> fields = each.getFieldinfos();
			if (fields != null) {
				RootElement eachElement = new RootElement();
				for (FieldInfo eachField : fields) {
					String fieldName = eachField.getFieldname();
					if ("id".equalsIgnoreCase(fieldName)) {
						eachElement.setId(eachField.getData());
					}
					if ("rootelement".equalsIgnoreCase(eachField.getFieldname())) {
						eachElement.setElement(eachField.getData());
					}
				}
				elements.add(eachElement);
			}
		}
		return elements;
	}

}
