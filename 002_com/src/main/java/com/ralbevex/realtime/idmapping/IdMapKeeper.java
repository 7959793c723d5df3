/*
 * Keeps per-request id-mapping state in the ICS object and variable pools. It holds three things:
 * a shared map from resource-id strings to uids (with the target-site collection under a reserved
 * key), one lazily created IdMappingFacilitator, and string flags that say whether mapping is on
 * and whether updated dates are preserved. addMappings fills the map from dependencies, and
 * getLocalIdFor later hands that same map to the facilitator's getLocalIdForRemoteId. Both of
 * these do nothing when useMappings is false.
 */
package com.ralbevex.realtime.idmapping;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Dependency;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.realtime.ResourceIdImpl;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class IdMapKeeper {
	private static final String IDMAP = "__IdMapStuff__";
	private static final String USEIDMAP = "__UseIdMapStuff__";
	private static final String IDMAPPER = "__IdMapperStuff__";
	private static final String SITES = "__IdMapSitesStuff__";
	private static final String PRESERVEUPDATEDDATE ="__PreserveUpdateddate_";
	private static final Log log = LogFactory.getLog("oracle.wcsites.csdt");

	public void setTargetSites(ICS ics, Collection<String> sites) {
		Map idmap = getIdMap(ics, true);
		// The sites go into the same map as the id entries, under the SITES key, so the map holds
		// both String and Collection values. The map is created here if it is missing.
		idmap.put(SITES, sites);
	}

	public Collection<String> getTargetSites(ICS ics) {
		Map idmap = getIdMap(ics, false);
		// Null means no map has been created yet in this request, because neither setTargetSites
		// nor addMappings has run.
		return null == idmap ? null : (Collection<String>) idmap.get(SITES);
	}

	public void setUseIdmappings(ICS ics, boolean b) {
		// Stored as "true" or "false". useMappings treats only "false", in any case, as off.
		ics.SetVar(USEIDMAP, String.valueOf(b));
	}

	public void addMappings(ICS ics, Collection<Dependency> deps) {
		if (!useMappings(ics))
			return;
		Map idmap = getIdMap(ics, true);
		for (Dependency dep : deps) {
			// Types starting with "@" are skipped. For the rest, the id is parsed as a long, so a
			// non-numeric id throws NumberFormatException.
			if (!dep.getResType().startsWith("@")) {
				ResourceId depRes = new ResourceIdImpl<AssetIdImpl>(
						new AssetIdImpl(dep.getResType(), Long.parseLong(dep
								.getID())), ResourceType.ASSET);
				String uid = dep.getUid();
				if (Utilities.goodString(uid)) {
					// The key is the ResourceId's string form. Dependencies without a good uid add
					// nothing, and a repeated resource overwrites the earlier uid.
					idmap.put(String.valueOf(depRes), uid);
				}
			}
		}
	}

	/**
	 * With create false, callers can detect that no mappings exist without storing an empty map.
	 */
	private Map getIdMap(ICS ics, boolean create) {
		Map idmap = (Map) ics.GetObj(IDMAP);
		if (null == idmap && create) {
			idmap = new HashMap();
			ics.SetObj(IDMAP, idmap);
		}
		return idmap;
	}


	/**
	 * Caches one facilitator per ICS so repeated lookups reuse it.
	 */
	private IdMappingFacilitator getIdMapper(ICS ics) {
		IdMappingFacilitator idmapper = (IdMappingFacilitator) ics
				.GetObj(IDMAPPER);
		if (null == idmapper) {
			idmapper = new IdMappingFacilitator();
			ics.SetObj(IDMAPPER, idmapper);
		}
		return idmapper;
	}

	public String getUidFor(ICS ics, ResourceId id) {
		IdMappingFacilitator idMapper = getIdMapper(ics);
		try {
			// Unlike getLocalIdFor, this does not check useMappings. Any failure is rethrown
			// unchecked with the id in the message.
			return idMapper.getUidFor(ics, id.getResourceId(), id.getType());
		} catch (Exception e) {
			throw new RuntimeException("Error looking up uid for " + id, e);
		}
	}

	public ResourceId getLocalIdFor(ICS ics, ResourceId id) {
		if (!useMappings(ics))
			return id;
		Map idmap = getIdMap(ics, false);
		// When no mappings were recorded, the id is returned unchanged.
		if (null != idmap) {
			IdMappingFacilitator idMapper = getIdMapper(ics);
			try {
				// The translated value is rewrapped with the original resource type. Unlike the
				// AssetId overload, the last argument passed is false.
				ResourceId newid = new ResourceIdImpl(idMapper
						.getLocalIdForRemoteId(Util.getContext(ics), id
								.getResourceId(), id.getType(), idmap, false),
						id.getType());
				log.debug("Mapped " + id + " to " + newid);
				id = newid;
			} catch (DataException e) {
				throw new RuntimeException(e);
			}
		}
		return id;
	}

	public AssetId getLocalIdFor(ICS ics, AssetId id) {
		if (!useMappings(ics))
			return id;
		Map idmap = getIdMap(ics, false);
		if (null != idmap) {
			IdMappingFacilitator idMapper = getIdMapper(ics);
			try {
				AssetId newid = (AssetId) idMapper
						.getLocalIdForRemoteId(Util.getContext(ics), id,
								ResourceType.ASSET, idmap, true);
				log.debug("Mapped " + id + " to " + newid);
				id = newid;
			} catch (DataException e) {
				throw new RuntimeException(e);
			}
		}
		return id;
	}

	public boolean useMappings(ICS ics) {
		// Either flag set to "false" disables mapping. An unset variable or property counts as
		// enabled.
		return !"false".equalsIgnoreCase(ics.GetVar(USEIDMAP))
				&& !"false".equalsIgnoreCase(XcelProperties.getProperty(ics,
						"xcelerate.useidmapping"));
	}

	public boolean isPreserveUpdateddate(ICS ics) {
		// Only "true", ignoring case, enables it, so an unset variable means false.
		return String.valueOf(Boolean.TRUE).equalsIgnoreCase(ics.GetVar(PRESERVEUPDATEDDATE));
	}
	public void setPreserveUpdateddate(ICS ics, boolean isit) {
		ics.SetVar(PRESERVEUPDATEDDATE,String.valueOf(Boolean.valueOf(isit)));
	}

}
