/*
 * Keeps each user's list of tag names in a two-column table, and combines it with the TagTable
 * given to the constructor to report counts and cascade deletes. User ids are rewritten by
 * getUserName before rows are stored or matched, so every read and write must go through it once
 * to reach the same rows. saveTags reads the current list through getTags and inserts only names
 * not yet saved. deleteTags removes the user's row, then every TagTable row carrying that name.
 */
package com.ralbevex.phoenix.tagging;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.assetapi.data.TagNode;
import com.zalralix.basic.common.BaseTable;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.gator.util.Properties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents the content server table which contains the logged in person's tags
 *
 *
 */
public class TagTreeTable extends BaseTable {
	public static final String TAGTREETABLENAME = "FW_TagTreeTab";
  
	private static final String TAGNAME = "name";
	private static final String USERID = "userid";

  /**
   * Shared with callers; used for per-tag asset counts and for removing tag rows when a user
   * deletes a tag.
   */
  private TagTable tagTable;

  public TagTreeTable(ICS ics, TagTable tagTable) {
    super(ics, TAGTREETABLENAME);
    this.tagTable = tagTable;
  }

  public void install(String aclList) throws AssetException {
    FTValList args = new FTValList();
    args.setValString("ftcmd", "createtable");
    args.setValString("aclList", aclList);
    args.setValString("systable", "obj");
    args.setValString("tablename", getTableName());

    String varchar = Properties.getProperty(getICS(), "cc.varchar");

    args.setValString("colname0", TAGNAME);
    args.setValString("colvalue0", varchar + "(128) NOT NULL");

    args.setValString("colname1", USERID);
    args.setValString("colvalue1", varchar + "(255) NOT NULL");

   callCatalogManager(args);
   executeSQL("CREATE INDEX " + getIndexName() + " ON " + getTableName() + " (" +
           USERID + ")");

  }

  public void deinstall() throws AssetException {
    FTValList args = new FTValList();
    args.setValString("ftcmd", "deletetable");
    args.setValString("tablename", getTableName());    
    callCatalogManager(args);
  }

  /**
   * This method gets list of tags for the user and get their count.
   *
   * @param userid
   * @return List<TagNode>
   */
  public List<TagNode> getTags(String userid) {
	  // Normalized here, so callers pass the raw user id.
	  userid = getUserName(userid);

	  List<com.ralbevex.assetapi.data.TagNode> tags = new ArrayList<com.ralbevex.assetapi.data.TagNode>();
	  try{
		  String query = "SELECT " + TAGNAME + " FROM " + getTableName() + " WHERE " + USERID + "=" + quoteSQLString(userid);
		  IList rows = querySQL(query, false);
		  if (rows != null && rows.hasData()) {
			  List<String> tagList = new ArrayList<String>();
			  for (int i=1; i<=rows.numRows() ; i++) {
				  rows.moveTo(i);
				  try {
					  tagList.add(rows.getValue(TAGNAME));
				  } catch (NoSuchFieldException e) {
					  throw new RuntimeException(e);
				  }
			  }
	         // Counts come from TagTable; a saved name that no asset carries comes back with a
	         // count of 0. The result is empty when the user has no saved tags.
	         tags.addAll(tagTable.getSystemTagTree(tagList));
		  }
	  }catch(AssetException e){
		  throw new RuntimeException(e);
	  }
	  return tags;
  }

  /**
   * This method saves list of user tags.
   *
   * @param userid
   * @param tags
   */
  public void saveTags(String userid, String[] tags) throws AssetException {
    // A bad user id or a null or empty tag array makes the call a no-op.
    if (!Utilities.goodString(userid) || null==tags || tags.length==0)
      return;

    // Called with the raw id because getTags applies getUserName itself. Normalizing first would
    // rewrite the id twice; for example, "42" would become "userid=42,ou=People" and then go
    // through the cn-to-sn replacement.
    List<TagNode> savedTagList = getTags(userid);
    List<String> savedTags = new ArrayList<String>();

    for (TagNode tagNode : savedTagList) {
      savedTags.add(tagNode.getTagName());
    }

    // The set removes duplicate input names; HashSet gives no defined order for the rows inserted.
    Set<String> tagSet = new HashSet<String>();
    Collections.addAll(tagSet, tags);
    List<String> checkList = new ArrayList<String> (tagSet);

    Iterator<String>itr = checkList.iterator();

    // Drops names the user already has, so only new names are inserted.
    while(itr.hasNext()) {
      String s = itr.next();
      if(savedTags.contains(s))
        itr.remove();
    }
    userid = getUserName(userid);

    if(checkList.size()>0) {
      FTValList args = new FTValList();
      args.setValString("ftcmd", "addrows");
      args.setValString("tablename", getTableName());
      // addrows takes numbered pairs: userid0/name0, userid1/name1, and so on.
      for (int i=0; i<checkList.size() ; i++) {
        args.setValString(USERID + i, userid);
        args.setValString(TAGNAME + i, checkList.get(i).toString());
      }
      callCatalogManager(args);
    }
  }
  

  /**
   * This method deletes a tag for the user
   *
   * @param userId
   * @param tagName
   */
  public void deleteTags(String userId, String tagName) throws AssetException {
    // A bad user id or a null or empty tag name makes the call a no-op.
    if (!Utilities.goodString(userId) || tagName==null || tagName.length()==0)
      return;
    userId =  getUserName(userId); 
    String sql = "DELETE FROM " + getTableName() + " WHERE " + USERID + "=" + quoteSQLString(userId) + " AND "
                  + TAGNAME + "=" + quoteSQLString(tagName);
    executeSQL(sql);
    // Also deletes every TagTable row with this name, for all assets and owners, not just this
    // user's.
    tagTable.deleteTag(tagName);
  }

  /**
   * Numeric ids are expanded, for example "42" becomes "userid=42,ou=People". Other names have
   * their first "cn", matched case-insensitively, replaced with "sn", so "CN=bob" becomes
   * "sn=bob". A null name throws NullPointerException at replaceFirst.
   */
  public String getUserName(String userName) {
	  KeyValueStoreProvider.getStore().getValue("jndi.connectAsUser").toString();
	  
	  if (StringUtils.isNumeric(userName)) {
		  userName = "userid=" + userName + ",ou=People";
	  } else {
		  userName = userName.replaceFirst("(?i)cn", "sn");
	  }
	  
	  return userName;
  }
}
