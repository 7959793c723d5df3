/*
 * Resolves API managers by interface name for one ICS and keeps each one it builds for reuse.
 * getManager compares the requested name with the fully-qualified name of each supported
 * interface. It then hands off to a lazy getter that creates the implementation on first use over
 * the same ICS, and later calls on the same session return that instance. Dimension managers come
 * from the DimensionSupportManagerFactory for the ICS, while a new ServicesManager is built on
 * every request. This class returns null for an unrecognised name and leaves it to subclasses to
 * decide what that means.
 */
package com.ralbevex.system;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.abtest.ABTestAssetManagerImpl;
import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetDataPreviewManager;
import com.ralbevex.assetapi.data.AssetDataPreviewManagerImpl;
import com.ralbevex.assetapi.data.ContentQueryManager;
import com.ralbevex.assetapi.data.ContentQueryManagerImpl;
import com.ralbevex.assetapi.data.EngageManager;
import com.ralbevex.assetapi.data.RevisionTrackingManager;
import com.ralbevex.assetapi.data.RevisionTrackingManagerImpl;
import com.ralbevex.assetapi.data.TagManager;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.site.RoleManager;
import com.ralbevex.assetapi.site.RoleManagerImpl;
import com.ralbevex.assetapi.site.SiteManager;
import com.ralbevex.assetapi.site.SiteManagerImpl;
import com.ralbevex.assetapi.site.UserManager;
import com.ralbevex.assetapi.site.UserManagerImpl;
import com.ralbevex.engage2.EngageManagerImpl;
import com.ralbevex.mda.DimensionManager;
import com.ralbevex.mda.DimensionableAssetManager;
import com.ralbevex.phoenix.tagging.TagManagerImpl;
import com.ralbevex.services.ServicesManager;
import com.ralbevex.services.ServicesManagerImpl;
import com.zalralix.xcelerate.common.DimensionSupportManagerFactory;

/**
 * Abstract Session implementation that has a reference to an ICS. To implement
 * a session create a class that extends this and then calls getManager with the
 * manager name you wish to access
 *
 */
abstract class AbstractICSSession  implements Session {
    private final ICS _ics;

    /**
     * The ICS is fixed for the life of the session and shared by every manager it creates.
     */
    AbstractICSSession(ICS ics) {
        _ics = ics;
    }

    final DimensionSupportManagerFactory getDSMF() {
        return DimensionSupportManagerFactory.getInstance(_ics);
    }

    final ICS getICS() {
        return _ics;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ralbevex.system.Session#getManager(java.lang.String)
     */
    public Object getManager(final String name) {
        // A null name is treated as a caller error, unlike an unknown name, which falls through to
        // null.
        if (null == name) {
            throw new IllegalArgumentException("Manager name not specified");
        }
        // Names are matched exactly against Class.getName(); for example,
        // com.ralbevex.assetapi.data.AssetDataManager selects the asset data manager, while the
        // simple name AssetDataManager matches nothing.
        if (AssetTypeDefManager.class.getName().equals(name)) {
            return _getAssetTypeDefManager();
        }
        if (AssetDataManager.class.getName().equals(name)) {
            return _getAssetDataManager();
        }
        if (AssetDataPreviewManager.class.getName().equals(name)) {
            return _getAssetDataPreviewManager();
        }
        if (RevisionTrackingManager.class.getName().equals(name)) {
            return _getRevisionTrackingManager();
        }
        // These two aren't cached here; each request goes back to the factory for this ICS.
        if (DimensionManager.class.getName().equals(name)) {
            return getDSMF().getDimensionManager();
        }
        if (DimensionableAssetManager.class.getName().equals(name)) {
            return getDSMF().getDimensionableAssetManager();
        }
        if (SiteManager.class.getName().equals(name)) {
            return _getSiteManager();
        }

        if (RoleManager.class.getName().equals(name)) {
            return _getRoleManager();
        }
        if (UserManager.class.getName().equals(name)) {
            return _getUserManager();
        }
        if (EngageManager.class.getName().equals(name)) {
            return _getEngageManager();
        }
        if (TagManager.class.getName().equals(name)) {
            return _getTagManager();
        }
        if (ABTestAssetManager.class.getName().equals(name)) {
            return _getABTestManager();
        }

        if (ServicesManager.class.getName().equals(name)) {
            // Not cached: each request gets a new ServicesManagerImpl bound to this session's ICS.
            ServicesManagerImpl serviceManager = new ServicesManagerImpl();
            serviceManager.setICS(_ics);
            return serviceManager;
        }

        if (ContentQueryManager.class.getName().equals(name)) {
            return _getContentQueryManager();
        }

        // Reached for any name that matched none of the checks above.
        return null;
    }

    /**
     * Null until first requested, and stays null if construction fails.
     */
    private UserManager _userManager = null;

    private UserManager _getUserManager() {
        if (null == _userManager) {
            try {
                // A SiteAccessException is swallowed and the field stays null, so this call
                // returns null and the next call tries again.
                _userManager = new UserManagerImpl(_ics);
            } catch (final SiteAccessException e) {
            }
        }

        return _userManager;
    }

    private RoleManager _roleManager = null;

    private RoleManager _getRoleManager() {
        if (null == _roleManager) {
            _roleManager = new RoleManagerImpl(_ics);
        }

        return _roleManager;
    }

    private SiteManager _siteManager = null;

    private SiteManager _getSiteManager() {
        if (null == _siteManager) {
            try {
                // Same as the user manager: a failure leaves the field null, and construction is
                // tried again on the next request.
                _siteManager = new SiteManagerImpl(_ics);
            } catch (final SiteAccessException e) {
            }
        }

        return _siteManager;
    }

    /**
     * Cached per session; the typed getters below share these fields with getManager, so both
     * paths return the same instance.
     */
    private AssetTypeDefManager _assetTypeDefManager = null;

    private AssetTypeDefManager _getAssetTypeDefManager() {
        if (_assetTypeDefManager == null) {
            _assetTypeDefManager = new AssetTypeDefManagerImpl(_ics);
        }
        return _assetTypeDefManager;
    }

    private AssetDataManager _assetDataManager = null;

    private AssetDataManager _getAssetDataManager() {
        if (_assetDataManager == null) {
            _assetDataManager = new AssetDataManagerImpl(_ics);
        }
        return _assetDataManager;
    }

    private AssetDataPreviewManager _assetDataPreviewManager = null;

    private AssetDataPreviewManager _getAssetDataPreviewManager() {
        if (_assetDataPreviewManager == null) {
            _assetDataPreviewManager = new AssetDataPreviewManagerImpl(_ics);
        }
        return _assetDataPreviewManager;
    }

    private RevisionTrackingManager _revisionTrackingManager = null;

    private RevisionTrackingManager _getRevisionTrackingManager() {
        if (_revisionTrackingManager == null) {
            _revisionTrackingManager = new RevisionTrackingManagerImpl(_ics);
        }
        return _revisionTrackingManager;
    }

    private EngageManager _engageManager = null;

    private EngageManager _getEngageManager() {
        if (_engageManager == null) {
            _engageManager = new EngageManagerImpl(_ics);
        }
        return _engageManager;
    }

    private TagManager _tagManager = null;

    private TagManager _getTagManager() {
        if (_tagManager == null) {
            _tagManager = new TagManagerImpl(_ics);
        }
        return _tagManager;
    }

    private ContentQueryManager _contentQueryManager = null;

    private ContentQueryManager _getContentQueryManager() {
        if (null == _contentQueryManager) {
            _contentQueryManager = new ContentQueryManagerImpl(_ics);
        }
        return _contentQueryManager;
    }

    private ABTestAssetManager _abTestManager = null;

    /**
     * Declared to return Object although the field holds an ABTestAssetManager; getManager is its
     * only caller.
     */
    private Object _getABTestManager() {
        if (_abTestManager == null) {
            _abTestManager = new ABTestAssetManagerImpl(_ics);
        }
        return _abTestManager;
    }

    /**
     * Typed shortcuts that bypass the name lookup but reuse the same cached instances.
     */
    public AssetTypeDefManager getAssetDefManager() {
        return _getAssetTypeDefManager();
    }

    public AssetDataManager getAssetDataManager() {
        return _getAssetDataManager();
    }

    public RevisionTrackingManager getRevisionTrackingManager() {
        return _getRevisionTrackingManager();
    }

    public EngageManager getEnageManager() {
        return _getEngageManager();
    }

    public TagManager getTagManager() {
        return _getTagManager();
    }

}
