/*
 * Holds a site's descriptive fields and the role lists of its users. Most members are plain
 * accessors. The user role map is the exception: it is filled on the first getUsers or
 * getUserRoles call, which asks a SiteManagerImpl to load the roles into this object. That load
 * uses the ICS from the ICSProvider when one was set through setICSProvider, and Util.getICS()
 * otherwise, so callers that need a specific context set the provider before reading users.
 */
package com.ralbevex.assetapi.site;

import COM.AldeNo.CS.ICSProvider;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.util.Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SiteImpl implements Site {
    private String name;

    private String description;

    private Long id;

    private List<String> assettypes;

    private List<String> users;

    /**
     * Null until first needed; maps each user name to that user's roles.
     */
    private Map<String, List<String>> userRolesMap = null;

    private String pubroot;

    private String csPreview;

    private String csPrefix;

    private AssetId csPreviewAsset;

    private ICSProvider icsProvider;

    private String webroot;

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String desc) {
        this.description = desc;
    }

    public Long getId() {
        return this.id;
    }

    public void setId(Long siteid) {
        this.id = siteid;
    }

    /**
     * Returns the internal list itself, so changes the caller makes to it are seen here.
     */
    public List<String> getAssetTypes() {
        if (null == this.assettypes) {
            this.assettypes = new ArrayList<String>();
        }
        return this.assettypes;
    }

    /**
     * Copies the given entries into the internal list, replacing its old contents; later changes
     * to the argument do not show up here.
     */
    public void setAssetTypes(List<String> assettypes) {
        if (null == this.assettypes) {
            this.assettypes = new ArrayList<String>();
        } else {
            this.assettypes.clear();
        }
        this.assettypes.addAll(assettypes);
    }

    public List<String> getUsers() {
        ICS ics = Util.getICS();
        // The map is created before loading, so a failed load leaves it empty but non-null, and
        // later calls do not try the load again.
        if (this.userRolesMap == null) {
            this.userRolesMap = new HashMap<String, List<String>>();
            try {
                if (this.icsProvider != null) {
                    ics = this.icsProvider.getContext();
                }
                SiteManager sm = new SiteManagerImpl(ics);
                sm.loadUserRoles(this);
            } catch (SiteAccessException e) {
                // do nothing
            }
        }
        // Returns a new list of the user names, so callers cannot change the map through it.
        return new ArrayList<String>(this.userRolesMap.keySet());
    }

    public List<String> getUserRoles(String user) {
        ICS ics = Util.getICS();
        if (this.userRolesMap == null) {
            this.userRolesMap = new HashMap<String, List<String>>();
            try {
                if (this.icsProvider != null) {
                    ics = this.icsProvider.getContext();
                }
                SiteManager sm = new SiteManagerImpl(ics);
                sm.loadUserRoles(this);
            } catch (SiteAccessException e) {
                // do nothing
            }
        }
        // Returns null for a user with no roles entry.
        return this.userRolesMap.get(user);
    }

    public void setUserRoles(String user, List<String> userRoles) {
        if (this.userRolesMap == null) {
            this.userRolesMap = new HashMap<String, List<String>>();
        }
        // A null role list removes the user rather than storing null.
        if (null == userRoles) {
            this.userRolesMap.remove(user);
        } else {
            this.userRolesMap.put(user, userRoles);
        }
    }

    public String getPubroot() {
        return this.pubroot;
    }

    public void setPubroot(String pubroot) {
        this.pubroot = pubroot;
    }

    public String getCSPreview() {
        return this.csPreview;
    }

    public void setCSPreview(String cspreview) {
        this.csPreview = cspreview;
    }

    public String getCSPrefix() {
        return this.csPrefix;
    }

    public void setCSPrefix(String csprefix) {
        this.csPrefix = csprefix;
    }

    public AssetId getCSPreviewAsset() {
        return this.csPreviewAsset;
    }

    public void setCSPreviewAsset(AssetId assetid) {
        this.csPreviewAsset = assetid;
    }

    public void setICSProvider(ICSProvider provider) {
        this.icsProvider = provider;
    }

    public ICSProvider getICSProvider() {
        return this.icsProvider;
    }

    /**
     * @return the webroot
     */
	public String getWebroot() {
		return this.webroot;
	}

	/**
	 * @param webroot the webroot to set
	 */
	public void setWebroot(String webroot) {
		this.webroot = webroot;
	}

}
