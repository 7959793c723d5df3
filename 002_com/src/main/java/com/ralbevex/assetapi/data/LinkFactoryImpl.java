/*
 * Turns link descriptions into URLs for the ICS request it is built with. Each public method first
 * copies the caller's LinkInfo or BlobLinkInfo into a LinkInfoImpl or BlobLinkInfoImpl, so
 * defaults filled in here, such as the site or the assembler, change only the copy. Template links
 * go through GetTemplateURL.getPageURL. Page and blob links gather URL arguments into an FTValList
 * and hand it to URLService. The only shared state is the ICS, which also supplies request
 * variables such as site and deviceid.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.DeviceHelper;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.DependencyTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.jsp.render.GetTemplateURL;
import com.zalralix.xcelerate.publish.URLService;
import com.zalralix.xcelerate.util.BlobHelper;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkFactoryImpl implements LinkFactory {

	/**
	 * Request context used for every lookup, variable read and URL call; it is never replaced
	 * after construction.
	 */
	private final ICS ics;

	public LinkFactoryImpl(ICS ics) {
		this.ics = ics;

	}

	/**
	 * Builds a link that renders the asset through its template. A missing asset id is an error,
	 * but a missing or blank template yields null rather than an exception.
	 */
	public String makeLink(LinkInfo linkInfo) throws AssetAccessException {
		LegacyLinkInfo legacyAssetLinkInfo = new LinkInfoImpl(linkInfo);
		if (null == legacyAssetLinkInfo.getAssetId())
			throw new AssetAccessException("asset can not be null");

		if (!Utilities.goodString(legacyAssetLinkInfo
				.getTemplate()))
			return null;

		// When no site was given, the current request's site variable is used; forSite changes
		// only the local copy made above.
		if (!Utilities.goodString(legacyAssetLinkInfo
				.getSite()))
			legacyAssetLinkInfo.forSite(ics.GetVar("site"));

		// Parameters are encoded into one query string, or passed as "" when there are none. The
		// dependency falls back to EXISTS when none was logged, and the session flag becomes
		// "true" or "false". The final argument is true only when a device was set.
		return GetTemplateURL.getPageURL(ics, legacyAssetLinkInfo.getTid(), null,
				null,
				null == legacyAssetLinkInfo.getParameters() ? ""
						: ics.encode(null, legacyAssetLinkInfo.getParameters(),
								true), legacyAssetLinkInfo.getTType(),
				legacyAssetLinkInfo.getSite(), legacyAssetLinkInfo.getAssetId()
						.getType(), Long.toString(legacyAssetLinkInfo
						.getAssetId().getId()),
				legacyAssetLinkInfo.getTemplate(), null,
				null != legacyAssetLinkInfo.getDep() ? legacyAssetLinkInfo
						.getDep().value() : DependencyTypeEnum.EXISTS.value(),
				legacyAssetLinkInfo.getWrapper(), null, legacyAssetLinkInfo
						.getSession() ? "true" : "false", null, null, null,
				new HashMap(),legacyAssetLinkInfo.getContainerType(),legacyAssetLinkInfo.getSatelliteContext(),
				legacyAssetLinkInfo.getAssembler(),legacyAssetLinkInfo.getScheme(),legacyAssetLinkInfo.getAuthority(),
				legacyAssetLinkInfo.getFragment(),legacyAssetLinkInfo.getWebroot(),legacyAssetLinkInfo.getDevice(),null != legacyAssetLinkInfo.getDevice()

		);

	}

	/**
	 * Builds a link to a named page rather than a template; any asset is passed only as URL
	 * arguments.
	 */
	public String makeLink(String pagename, LinkInfo linkInfo)
			throws AssetAccessException {
		return _getPageUrl(pagename, linkInfo);
	}

	/**
	 * Collects each set value as a named URL argument in an FTValList and lets
	 * URLService.GetDynamicPageURL assemble the URL. pagename is the only required input. Every
	 * other argument is skipped when unset, except ADDSESSION and resolvetemplatefordevice, which
	 * are always written.
	 */
	private String _getPageUrl(String pagename, LinkInfo linkInfo)
			throws AssetAccessException {

		LegacyLinkInfo legacyAssetLinkInfo = new LinkInfoImpl(linkInfo);
		if (pagename == null)
			throw new AssetAccessException("pagename is required");

		// Arguments below are added only when set, so an asset id of 0 or less adds no cid and an
		// empty asset type adds no c.
		FTValList newValList = new FTValList();

		// required arg, pagename
		newValList.setValString("pagename", pagename);

		// cid
		if (legacyAssetLinkInfo.getAssetId() != null
				&& legacyAssetLinkInfo.getAssetId().getId() > 0)
			newValList.setValString("cid",
					Long.toString(legacyAssetLinkInfo.getAssetId().getId()));
		// The tid goes out as p only when the template type starts with "Variables."; with the
		// default type "Template" no p is added.
		if (legacyAssetLinkInfo.getTid() != null
				&& legacyAssetLinkInfo.getTType().startsWith("Variables."))
			newValList.setValString("p", legacyAssetLinkInfo.getTid());
		// ctype
		if (legacyAssetLinkInfo.getAssetId() != null
				&& legacyAssetLinkInfo.getAssetId().getType().length() > 0)
			newValList.setValString("c", legacyAssetLinkInfo.getAssetId()
					.getType());

		// optional params - add each arg to URL
		if (legacyAssetLinkInfo.getParameters() != null
				&& !legacyAssetLinkInfo.getParameters().isEmpty()) {
			// Keys come from the local copy and values from the caller's map; the copy was filled
			// from that map, so each key is found there.
			Set keys = legacyAssetLinkInfo.getParameters().keySet();
			for (Object k : keys) {
				String key = (String) k;
				newValList.setValString(key, (String) linkInfo.getParameters()
						.get(key));
			}
		}

		if (linkInfo.getDevice() != null) {
			newValList.setValString("d", linkInfo.getDevice());
		}

		// This is "true" when a device was given and "false" otherwise: a null device gives
		// Boolean.toString(false), which is "false", so the negated comparison yields false.
		newValList.setValString("resolvetemplatefordevice",
				String.valueOf(!"false".equalsIgnoreCase(Boolean.toString(null != linkInfo.getDevice()))));
		// The request's deviceid is forwarded only while previewing or editing in place.
		if (DeviceHelper.isPreviewOrInsite(ics)){
			if (ics.GetVar("deviceid") != null) {
				newValList.setValString("deviceid", ics.GetVar("deviceid"));
			}
		}

		// WRAPPERPAGE is specified
		if (legacyAssetLinkInfo.getWrapper() != null
				&& legacyAssetLinkInfo.getWrapper().length() > 0) {
			newValList.setValString("WRAPPERPAGE", legacyAssetLinkInfo.getWrapper());
		}

		if (legacyAssetLinkInfo.getFragment() != null) {
			newValList.setValString("fragment", legacyAssetLinkInfo.getFragment());
		}

		// A render mode of "live" is left out of the URL; any other mode is passed on.
		if (legacyAssetLinkInfo.getRendermode() != null
				&& !legacyAssetLinkInfo.getRendermode().equals("live")) {
			newValList.setValString("rendermode", legacyAssetLinkInfo.getRendermode());
		}

		// add session logic
		newValList.setValString("ADDSESSION", Boolean.toString(legacyAssetLinkInfo.getSession()));

		if (legacyAssetLinkInfo.getContainerType() != null) {
			newValList.setValString("CONTAINER", legacyAssetLinkInfo.getContainerType());
		}

		if (null != legacyAssetLinkInfo.getSatelliteContext()) {
			newValList.setValString("SATELLITE",legacyAssetLinkInfo.getSatelliteContext());
		}

		// insite and preview links always use the query assembler
		if ("insite".equals(legacyAssetLinkInfo.getRendermode()) || "preview".equals(legacyAssetLinkInfo.getRendermode())){
			// This override must come before the assembler argument is written below; otherwise a
			// caller-supplied assembler would be sent instead.
			legacyAssetLinkInfo.useAssembler("query");
		}

		if (legacyAssetLinkInfo.getAssembler() != null) {
			newValList.setValString("assembler", legacyAssetLinkInfo.getAssembler());
		}
		if (legacyAssetLinkInfo.getScheme() != null) {
			newValList.setValString("scheme", legacyAssetLinkInfo.getScheme());
		}
		if (legacyAssetLinkInfo.getAuthority() != null) {
			newValList.setValString("authority", legacyAssetLinkInfo.getAuthority());
		}
		if (linkInfo.getWebroot() != null) {
			newValList.setValString("WEBROOTNAME", linkInfo.getWebroot());
		}
		return URLService.GetDynamicPageURL(ics, newValList);
	}

	/**
	 * Builds a URL that serves binary content, or returns null when a flex asset's field cannot be
	 * resolved to a blob.
	 */
	public String makeBlobLink(BlobLinkInfo linkInfo)
			throws AssetAccessException {
		return _getBlobUrl(linkInfo);
	}


	/**
	 * Chooses the blob location in one of three ways. An explicit blob table, with its key, column
	 * and where clause, is used as given. Otherwise a flex asset's field is looked up through its
	 * attribute. Otherwise no location arguments are set. The arguments common to all three are
	 * then added, and URLService.GetDynamicBlobURL builds the URL from them and the parent ids.
	 */
	private String _getBlobUrl(BlobLinkInfo linkInfo) {
		LegacyBlobLinkInfo legacyBlobLinkInfo = new BlobLinkInfoImpl(linkInfo);
		// Parents are flattened by _toParentIdsString; the asset id and type are passed as
		// strings, or as null when no asset is given.
		List parentList = BlobHelper.getParentIds(_toParentIdsString(
				legacyBlobLinkInfo.getParent()), null != legacyBlobLinkInfo.getAsset() ?
				Long.toString(legacyBlobLinkInfo.getAsset().getId()) : null, null != legacyBlobLinkInfo.getAsset() ?
				legacyBlobLinkInfo.getAsset().getType() : null);

		FTValList newValList = new FTValList();

		if (null != legacyBlobLinkInfo.getBlobTable()) {
			newValList.setValString("blobtable", legacyBlobLinkInfo.getBlobTable());
			newValList.setValString("blobkey", legacyBlobLinkInfo.getBlobKey());
			newValList.setValString("blobcol", legacyBlobLinkInfo.getBlobColumnName());
			newValList.setValString("blobwhere", legacyBlobLinkInfo.getBlobWhere());
		} else {
			boolean isFlexAsset = false;

			try {
				// A failed lookup counts as not flex, so the blob gets only the common arguments.
				isFlexAsset = null != legacyBlobLinkInfo.getAsset() && AssetUtil.isFlexAsset(ics, legacyBlobLinkInfo.getAsset().getType());
			} catch (AssetAccessException e) {
				// treated as not a flex asset
			}

			if (isFlexAsset) {

				String attribTable = null;

				Map<String, String> properties = null;

				// Page assets use PageAttribute; other types ask AssetUtil for their attribute
				// type, and on failure attribTable stays null.
				if ("Page".equalsIgnoreCase(legacyBlobLinkInfo.getAsset().getType())) {
					attribTable = "PageAttribute";
				} else {
					try {
						attribTable = AssetUtil.getAttributeType(ics,
                                legacyBlobLinkInfo.getAsset().getType());
					} catch (AssetAccessException e) {
						// attribute table stays null
					}
				}

				properties = BlobHelper
						.getAttributeProperty(ics, legacyBlobLinkInfo.getFieldName(),
								attribTable);

				String attribType = properties.get("type");
				// The blob id is looked up by asset type, asset id and the cs_attrid of the
				// field's attribute.
				String blobWhere = BlobHelper.getBlobId(ics, legacyBlobLinkInfo
						.getAsset().getType(),
                        Long.toString(legacyBlobLinkInfo.getAsset().getId()),
						properties.get("cs_attrid"));
				String blobTable = null;
				String blobCol = null;
				String blobKey = null;

				// Attribute type "blob" reads from MungoBlobs.urldata. Type "url" reads from a
				// per-type table, e.g. type Product gives Product_Mungo.urlvalue. Any other type
				// clears blobWhere, so the error path below is taken.
				if (attribType != null && "blob".equalsIgnoreCase(attribType)) {
					blobTable = "MungoBlobs";
					blobCol = "urldata";
				} else if ("url".equalsIgnoreCase(attribType)) {
					blobTable = legacyBlobLinkInfo.getAsset().getType() + "_Mungo";
					blobCol = "urlvalue";
				} else {
					blobWhere = null;
				}
				// Sets an error code on the request and returns null instead of building a URL
				// without a blob location.
				if (blobWhere == null) {
					String sMessage = "Error: Render:SatelliteBlob: Wrong inputs in arguments, missing Blob FIELD; pagename:"
							+ ics.GetVar("pagename");
					ErrorCode.Set(ics, -10010, sMessage);
					return null;
				}

				newValList.setValString("blobtable", blobTable);
				newValList.setValString("blobkey", blobKey);
				newValList.setValString("blobcol", blobCol);
				newValList.setValString("blobwhere", blobWhere);

				// Optimized delivery adds the field name and the asset's c and cid, plus the
				// request's deviceid when present. It is skipped when the attribute type is
				// "Page".
				if (legacyBlobLinkInfo.getOptimize()) {
					if (!"Page".equalsIgnoreCase(properties.get("type"))) {
						newValList.setValString("blobopt", "true");
						newValList.setValString("blobattr", legacyBlobLinkInfo.getFieldName());
						newValList.setValString("mainblobname", legacyBlobLinkInfo.getFieldName());
						newValList.setValString("c", legacyBlobLinkInfo.getAsset().getType());
						newValList.setValString("cid", Long.toString(legacyBlobLinkInfo.getAsset().getId()));
						if (ics.GetVar("deviceid") != null) {
							newValList.setValString("deviceid", ics.GetVar("deviceid"));
						}
					}
				}
			}
		}


		if (linkInfo.getMIMEType() != null && linkInfo.getMIMEType().length() > 0) {
			newValList.setValString("blobheader", linkInfo.getMIMEType());
		}
		// blobnocache is written only when getBlobCache is true, and then its value is "false".
		if (legacyBlobLinkInfo.getBlobCache()) {
			newValList.setValString("blobnocache", Boolean.toString(!legacyBlobLinkInfo.getBlobCache()));
		}
		if (legacyBlobLinkInfo.getcsBlobid() != null && legacyBlobLinkInfo.getcsBlobid().length() > 0) {
			newValList.setValString("csblobid", legacyBlobLinkInfo.getcsBlobid());
		}
		// Every extra parameter is added, as the string from its toString, after the fixed
		// arguments.
		for (Iterator iterator = (Iterator) linkInfo.getParameters().entrySet().iterator(); iterator
				.hasNext();) {
			Map.Entry entry = (Map.Entry) iterator.next();

			String key = (String) entry.getKey();
			String value = entry.getValue().toString();
			newValList.setValString(key, value);
		}

		// add session logic: only a disabled session is passed on
		if (!legacyBlobLinkInfo.getSession()) {
			newValList.setValString("ADDSESSION", "false");
		}

		if (legacyBlobLinkInfo.getContainerType() != null) {
			newValList.setValString("CONTAINER", legacyBlobLinkInfo.getContainerType());
		}

		if (legacyBlobLinkInfo.getSatelliteContext() != null) {
			newValList.setValString("SATELLITE",  legacyBlobLinkInfo.getSatelliteContext());
		}

		if (legacyBlobLinkInfo.getAssembler() != null) {
			newValList.setValString("assembler", legacyBlobLinkInfo.getAssembler());
		}

		if (legacyBlobLinkInfo.getScheme() != null) {
			newValList.setValString("scheme", legacyBlobLinkInfo.getScheme());
		}
		if (legacyBlobLinkInfo.getAuthority() != null) {
			newValList.setValString("authority", legacyBlobLinkInfo.getAuthority());
		}
		if (legacyBlobLinkInfo.getFragment() != null) {
			newValList.setValString("fragment", legacyBlobLinkInfo.getFragment());
		}

		if (linkInfo.getWebroot() != null) {
			newValList.setValString("WEBROOTNAME", linkInfo.getWebroot());
		}


		return URLService.GetDynamicBlobURL(ics, parentList, newValList);
	}


	/**
	 * Flattens parent ids into "asset-<id>:<type>" entries joined by commas, e.g. id 5 of Product
	 * and id 7 of Page give "asset-5:Product,asset-7:Page". A null list gives null and an empty
	 * list gives an empty string.
	 */
	private String _toParentIdsString(List<AssetId> parent) {
		String ret = null;
		if (null != parent) {
			StringBuilder sb = new StringBuilder();
			// Marks that one entry has been written, so a comma is placed only between entries.
			boolean flags = false;
			for (AssetId assetId : parent) {
				if (flags)
					sb.append(",");
				else
					flags = true;
				sb.append("asset-").append(assetId.getId()).append(":").append(assetId.getType());
			}
			ret = sb.toString();
		}

		return ret;
	}

}
