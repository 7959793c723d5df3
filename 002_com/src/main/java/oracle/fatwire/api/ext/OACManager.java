/*
 * Copies the analytics reports listed by an external service into WCS_AnalyticsReport assets.
 * fetchOACContent delegates to syncAnalyticCloud, which reflectively calls a static
 * getItems(String) and parses each returned JSON string into a Project with Jackson. For each
 * project it looks up an existing asset by reportpath through getId and getID. It updates a match
 * or inserts a new asset, and assigns every written asset to ALL_SITES_PUBID. Failures are logged
 * rather than thrown, so callers of fetchOACContent never see an exception from the sync.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.MutableAssetData;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * Class to manage WCS_OAC functionality
 *
 */
public class OACManager {
	
	/**
	 * syncAnalyticCloud repeats this literal instead of using the constant, so a rename must
	 * change both places.
	 */
	public static final String ASSETTYPE = "WCS_AnalyticsReport";

	
	private static final Log LOGGER =
	        LogFactory.getLog("oracle.sites.cs.oac");
	
	/**
	 * Written as the single Publist entry of every synced asset, whether it is new or updated.
	 */
	public static final String ALL_SITES_PUBID = "0";

	public static final String PUB_LIST = "Publist";
	
	/**
	 * 
	 * @param cs	The ICS
	 * @param assetType	The asset type 
	 * @param path	The path of the analytics asset
	 * @return	The AssetId
	 */
	public AssetId getId(ICS cs, String assetType,String path){
		AssetId id = null;
		String internalId = getID(cs, assetType, path);
		if(internalId != null) id=new AssetIdImpl(assetType, Long.valueOf(internalId));
		return id;
	}

   	private String getID(ICS cs, String assettype, String externalID) {
		// The asset type becomes the table name by concatenation, so it must be a valid table
		// name; only the reportpath value is bound as a parameter.
		String externalIDSQL="SELECT id from "+assettype+" where reportpath = ?";
		PreparedStmt stmt = new PreparedStmt(externalIDSQL, Arrays.asList(assettype));
		// Declares parameter 0 as the reportpath column of that table, so that setString(0, ...)
		// below binds against that column.
		stmt.setElement(0, assettype,"reportpath");
		StatementParam param = stmt.newParam();
		param.setString(0, externalID);
		IList ret = cs.SQL(stmt,param, true);
		if (null != ret && ret.hasData()) {
			// IList rows are 1-based, so moveTo(1) selects the first row; if several assets share
			// a reportpath, only the first one returned is used.
			ret.moveTo(1);
			try {
				String id= ret.getValue("id");
				return id;
			} catch (NoSuchFieldException e) {
				LOGGER.error( e );
				return null;
			}
		}
		return null;
	}
	
	/**POJO to hold analytics data fetched from OAC**/
	public static class Project implements Serializable {

		private String type;
		private String name;
		private String displayName;
		private String path;
		private String space;
		private String signature;
		private boolean fullObject;
		private String description;
		private String owner;
		/**
		 * A Long, so a missing lastModifiedTime stays null, while the primitive fullObject and
		 * favorite default to false.
		 */
		private Long lastModifiedTime;
		private boolean favorite;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getDisplayName() {
			return displayName;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getPath() {
			return path;
		}

		public void setPath(String path) {
			this.path = path;
		}

		public String getSpace() {
			return space;
		}

		public void setSpace(String space) {
			this.space = space;
		}

		public String getSignature() {
			return signature;
		}

		public void setSignature(String signature) {
			this.signature = signature;
		}

		public boolean isFullObject() {
			return fullObject;
		}

		public void setFullObject(boolean fullObject) {
			this.fullObject = fullObject;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getOwner() {
			return owner;
		}

		public void setOwner(String owner) {
			this.owner = owner;
		}

		public Long getLastModifiedTime() {
			return lastModifiedTime;
		}

		public void setLastModifiedTime(Long lastModifiedTime) {
			this.lastModifiedTime = lastModifiedTime;
		}

		public boolean isFavorite() {
			return favorite;
		}

		public void setFavorite(boolean favorite) {
			this.favorite = favorite;
		}

		@Override
		public String toString() {
			return "Project [type=" + type + ", name=" + name + ", displayName="
					+ displayName + ", path=" + path + ", space=" + space
					+ ", signature=" + signature + ", fullObject=" + fullObject
					+ ", description=" + description + ", owner=" + owner
					+ ", lastModifiedTime=" + lastModifiedTime + ", favorite="
					+ favorite + "]";
		}
		
		
	}
	
	/**
	 * Entry point for OAC, starts the sync of the analytics projects
	 * @param ics
	 * @param sessionId
	 * @param accountBean
	 */
	public void fetchOACContent(ICS ics,String sessionId,AccountBean accountBean){
		syncAnalyticCloud(ics, sessionId, accountBean);
	}

	/**
	 * Private method to call the OAC APIs using AnalyticsManager, fetch the items
	 * and create or update the matching analytics report assets
	 * @param ics
	 * @param sessionId
	 * @param accountBean
	 */
	@SuppressWarnings("unchecked")
	private void syncAnalyticCloud(ICS ics,String sessionId,AccountBean accountBean){
		try {
			// The class is loaded by name at run time. If it is absent, or getItems is missing,
			// the outer catch logs the error and nothing is synced. invoke(null, ...) requires
			// getItems to be static.
			Class<?> c = Class.forName("oracle.sites.oac.AnalyticsManager");
			Class<?>[] api = new Class[] { String.class };
			Method m = c.getMethod("getItems", api);
			Object retObject = m.invoke(null, sessionId);
			// Unchecked cast: the result is assumed to be a list of JSON strings, and any other
			// type fails here or in the loop, ending the whole sync through the outer catch.
			List<String> retList = (List<String>) retObject;
			List<Project> pList = new ArrayList<Project>();
			for (String s : retList) {
				ObjectMapper mapper = new ObjectMapper();
				// A bad item is logged and skipped so that the remaining items are still synced.
				try {
					Project project = mapper.readValue(s, Project.class);
					pList.add(project);
				} catch (Exception e) {
					LOGGER.error("Error during the sync of oac projects", e);
				}
			}
			Session ses = SessionFactory.getSession(ics);
			AssetDataManager assetDataManager = (AssetDataManager) ses
					.getManager(AssetDataManager.class.getName());	
			for(Project p1:pList){
			MutableAssetData assetData=null;
			// reportpath is the matching key: re-running the sync updates the same assets instead
			// of inserting duplicates, as long as each report keeps its path.
			AssetId assetId = getId(ics, "WCS_AnalyticsReport", p1.getPath());
			if(assetId == null){
				assetData =
				        assetDataManager.newAssetData("WCS_AnalyticsReport", "");
				assetData.getAttributeData("name").setData(p1.getName());
				assetData.getAttributeData("displayname").setData(p1.getDisplayName());
				assetData.getAttributeData("description").setData(p1.getDescription()); 
				assetData.getAttributeData("reportpath").setData(p1.getPath());
				assetData.getAttributeData("reporttype").setData(p1.getType());
				// Resets the site list to all sites on every run, so a site assignment changed
				// elsewhere is overwritten on the next sync.
				assetData.getAttributeData(PUB_LIST).setData(Arrays.asList(ALL_SITES_PUBID));
				assetDataManager.insert(Arrays.<AssetData>asList(assetData));
			}else{
				// Only one id is requested, so the first element read back is the asset to
				// overwrite.
				assetData = (MutableAssetData) assetDataManager
						.readForUpdate(Arrays.asList(assetId)).iterator().next();
				assetData.getAttributeData("name").setData(p1.getName());
				assetData.getAttributeData("displayname").setData(p1.getDisplayName());
				assetData.getAttributeData("description").setData(p1.getDescription());
				assetData.getAttributeData("reportpath").setData(p1.getPath());
				assetData.getAttributeData("reporttype").setData(p1.getType());
				assetData.getAttributeData(PUB_LIST).setData(Arrays.asList(ALL_SITES_PUBID));
							
				assetDataManager.update(Arrays.<AssetData>asList(assetData));
			}
			}
		} catch (Exception ex) {
			LOGGER.error("Error during the sync of oac projects",
					ex);
		}
	}

}
