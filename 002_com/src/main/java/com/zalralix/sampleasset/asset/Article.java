/*
 * Defines the Article asset type, a bulk asset whose table gains the extra columns listed in
 * articleDef, with static entry points to create, install, load, inspect and bulk-save it. Create
 * seeds default values, Install adds any missing columns before the base install, and the id-based
 * Load tries the asset cache before reading. Inspect and getAttributeDefs both describe category
 * and source as enums filled from the Category and Source catalogs, and present description as a
 * 128-character headline. The urlbody field carries embedded links, so publishing dependencies,
 * replication, sharing and saves each scatter the asset under their own prefix and hand the
 * urlbody value to EmbeddedLink.
 */
package com.zalralix.sampleasset.asset;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.asset.AssetColDef;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.asset.AssetList;
import com.zalralix.xcelerate.asset.AssetType;
import com.zalralix.xcelerate.asset.AttributeDefImpl;
import com.zalralix.xcelerate.asset.BulkAsset;
import com.zalralix.xcelerate.interfaces.IAsset;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IReplicate;
import com.zalralix.xcelerate.publish.EmbeddedLink;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

//------------------------------------------------------------------------------
//class Article
//------------------------------------------------------------------------------
public class Article extends BulkAsset {

   /**
    * Fixed serialization id; changing it makes previously serialized Articles unreadable.
    */
   private static final long  serialVersionUID = -1725179013451437500L;
   //----------------------------------------------------------------------------
   //Fields not using DB support or special handing
   //----------------------------------------------------------------------------
    private static final   String SOURCE = "source";
    private static final   String TRANSMISSIONDATE = "transmissiondate";
    private static final   String CATEGORY = "category";
    private static final   String KEYWORD = "keyword";
   //----------------------------------------------------------------------------
   //fields using DB support
   //----------------------------------------------------------------------------
    private static final   String SUGGESTION= "suggestion";
    private static final   String SUBHEADLINE= "subheadline";
    private static final   String ABSTRACT= "abstract";
    private static final   String CREDITLINE= "creditline";
    private static final   String BYLINE= "byline";
    private static final   String COPYRIGHT= "copyright";
    private static final   String BODY= "body";
    /**
     * urlbody is the field whose value is scanned for embedded links by Scatter,
     * getPubDependencies, CopyFixAssetData, ShareFixAssetData and the save paths.
     */
    private static final   String URLBODY= "urlbody";
    private static final   String LINKTEXT= "linktext";
    private static final   String EDITORSNOTES= "editorsnotes";

    //----------------------------------------------------------------------------
    //Array determines the additional columns of the asset table
    //----------------------------------------------------------------------------
    private static final AssetColDef[] articleDef = new AssetColDef[] {
         //category in enum
          new AssetColDef ( CATEGORY, java.sql.Types.VARCHAR, 4, false, false, "Category" )
         //allow semicolon delimited keywords no enum selection
         ,new AssetColDef ( KEYWORD, java.sql.Types.VARCHAR, 128, false, false, "Keywords" )
         //source in enum
         ,new AssetColDef ( SOURCE, java.sql.Types.VARCHAR, 24, false, false, "Source" )
         ,new AssetColDef ( TRANSMISSIONDATE, java.sql.Types.DATE, -1, false, false, "Transmission Date" )

          //checkbox (char) yes/no to add to lead story list
          ,new AssetColDef ( SUGGESTION, java.sql.Types.CHAR, 1, false, false, "Suggestion" )

         ,new AssetColDef ( SUBHEADLINE, java.sql.Types.VARCHAR, 128, false, false, "Sub-headline" )
         ,new AssetColDef ( ABSTRACT, java.sql.Types.VARCHAR, 512, false, false, "Abstract" )
         ,new AssetColDef ( CREDITLINE, java.sql.Types.VARCHAR, 128, false, false, "Credit Line" )
         ,new AssetColDef ( BYLINE, java.sql.Types.VARCHAR, 128, false, false, "Byline" )
         ,new AssetColDef ( COPYRIGHT, java.sql.Types.VARCHAR, 64, false, false, "Copyright" )

         ,new AssetColDef ( BODY, java.sql.Types.VARCHAR, 2000, false, true, null )
         ,new AssetColDef ( URLBODY, java.sql.Types.VARCHAR, 64, false, false, "Body" )

         ,new AssetColDef ( LINKTEXT, java.sql.Types.VARCHAR, 64, false, false, "Link Text" )

         ,new AssetColDef ( EDITORSNOTES, java.sql.Types.VARCHAR, 255, false, false, "Editor's Notes" )
    };

   protected Article(ICS ics, AssetType assetType )
   {
      // Passes a null cid; both Load paths build an Article this way before Read fills it.
      this ( ics, assetType, null );
   }

   protected Article(ICS ics, AssetType assetType, Long cid )
   {
      super( ics, assetType, cid );
   }

   public static IAbstractBase Create(ICS ics, String assetType)
   {
       // Forwards with a null cid.
       return Create( ics, assetType, null );
   }

    public static IAbstractBase Create(ICS ics, String assetType, Long cid)
    {
        // An unknown asset type name yields null rather than an exception, so callers must check
        // the result.
        AssetType at = LookupAssetType(ics, assetType);
        if (at == null)
            return null;

      Article result = new Article( ics, at, cid );
      // Defaults for a new Article: category "a", source taken from the Article source property,
      // link text "Full Story", the current time as transmission date, and suggestion "y".
      result.Set(CATEGORY, "a");
      result.Set(SOURCE, XcelProperties.getProperty( ics, "xcelerate.Article.source"));
      result.Set(LINKTEXT, "Full Story");
      //default transmissionDate to current time
      String timestamp = Util.formatJdbcDate(new Date());
      // Formatted as a JDBC date string to suit the DATE type of the transmissiondate column.
      result.Set( TRANSMISSIONDATE, timestamp );
      result.Set (SUGGESTION, "y" );
      return result;
    }

   //-----------------------------------------------------------------------------------------
   //void Install - called at installation time
   //-----------------------------------------------------------------------------------------
   public static int Install(ICS ics, Vector tableDef, String assetDataTable, String assetstr,
      boolean bTrack, String assetType)
   {
      //----------------------------------------------------------------------------
      //Setup Column Definitions
      //----------------------------------------------------------------------------

      for ( int x = 0; x < articleDef.length;x++ )
      {
            // Only columns absent by name from tableDef are appended, so a column the caller
            // already defined keeps its definition and no name is added twice.
            ColumnDefinition def = Asset.findDefinition ( articleDef[x].getName(), tableDef );
            if ( null == def )
            {
               def = articleDef[x].makeColDef( ics );
               tableDef.addElement( def );
            }
      }

      // Runs after the loop so the base install sees the full column list; its status is passed
      // back unchanged.
      int status = Asset.Install(ics, tableDef, assetDataTable, assetstr,
         bTrack, assetType);
      return status;
   }

   //---------------------------------------------------------------------------------------------------
   //object Load
   //---------------------------------------------------------------------------------------------------
   public static IAbstractBase Load (ICS ics, Long objectid, Integer objectVersion, boolean lock,
                                       String assettype)
   {
		// Defaults to tracking type -1 and load option 2.
		return Load(ics, objectid, objectVersion, lock, assettype, new Integer(-1), 2);
   }

   //---------------------------------------------------------------------------------------------------
   //object Load
   //---------------------------------------------------------------------------------------------------
   public static IAbstractBase Load (ICS ics, Long objectid, Integer objectVersion, boolean lock,
                                       String assettype, Integer iTrackDepType)
   {
	   // Same default load option 2 with the caller's tracking type.
	   return Load(ics, objectid, objectVersion, lock, assettype, iTrackDepType, 2);
   }

   //---------------------------------------------------------------------------------------------------
   //object Load with load option
   //---------------------------------------------------------------------------------------------------
   public static IAbstractBase Load (ICS ics, Long objectid, Integer objectVersion, boolean lock,
                                       String assettype, Integer iTrackDepType, int loadoption)
   {
	    // The cache is checked first with an id built from type and object id; a hit skips reading
	    // entirely and only records dependencies in the else branch.
	    IAsset result = getFromCache(ics, new AssetIdImpl(assettype, objectid), loadoption, objectVersion);
	    if ( null == result )
	    {
	       // Tell the cache to use real file names for this asset, if caching available.
	       if ( isAssetCacheAvailable(ics, assettype) )
	       {
	            // The flag is set only around the read below and removed once it finishes.
	            ics.SetVar("forceUseRealFileName", "true");
	       }

	       AssetType at = LookupAssetType(ics, assettype);

	        if (at == null)
	            return null;

	 	    result = new Article (ics, at);
	     
	        // Read returns 0 on success and anything else makes Load return null; on success,
	        // cache handling runs only when the object id read back equals the requested objectid.
	        if (result.Read(ics, objectid, objectVersion, lock, iTrackDepType.intValue(), loadoption) != 0)
	            result = null;
	        else if (result.GetObjectId().equals(objectid))
	        {
	            int trackDepType = (iTrackDepType == null) ? -1 : iTrackDepType.intValue();
	                        
	            handleCachePostRead( ics, result, loadoption, objectVersion, trackDepType );
	        }
            
	        // Removed whether or not Read succeeded.
	        ics.RemoveVar("forceUseRealFileName");
	    }
	    else
	    {
            // A cached Article still records dependencies for the caller's tracking type, with -1
            // when none is given.
            int trackDepType = (iTrackDepType == null) ? -1 : iTrackDepType.intValue();
	    	result.trackCachedDependencies( ics, trackDepType );
        }

	    return result;
   }


   //---------------------------------------------------------------------------------------------------
   //object Load
   //---------------------------------------------------------------------------------------------------
   public static IAbstractBase Load (ICS ics, String lookupType, String lookupValue,
      String assettype)
   {
		// Defaults to tracking type -1, load option 2 and no site.
		return Load(ics, lookupType, lookupValue, assettype, new Integer(-1), 2, null);
   }

   //---------------------------------------------------------------------------------------------------
   //object Load
   //---------------------------------------------------------------------------------------------------
   public static IAbstractBase Load (ICS ics, String lookupType, String lookupValue,
          String assettype, Integer iTrackDepType, String site)
   {
      return Load(ics, lookupType, lookupValue, assettype, iTrackDepType, 2, site);
   }

   //---------------------------------------------------------------------------------------------------
   //object Load
   //---------------------------------------------------------------------------------------------------
   public static IAbstractBase Load (ICS ics, String lookupType, String lookupValue,
          String assettype, Integer iTrackDepType, int loadoption, String site)
   {

       // This path never consults the asset cache; each call builds a new Article and reads it
       // through lookup flags.
       AssetType at = LookupAssetType(ics, assettype);

       if (at == null)
           return null;

       Article result = new Article (ics, at);
       FTValList flags = new FTValList ();
       // The lookup is one field/value pair; for example lookupType "name" with lookupValue
       // "Intro" passes name=Intro to Read.
       flags.setValString (lookupType, lookupValue);
       
       if (site != null)
       {
           // site becomes a second flag only when given; with null no site flag is sent.
           flags .setValString ("site", site);
       }
       
       // A non-zero status from Read makes the result null.
       if (result.Read(ics, flags, iTrackDepType.intValue(), loadoption) != 0)
           result = null;

       return result;
   }

   //---------------------------------------------------------------------------------------------------
   //object Inspect
   //---------------------------------------------------------------------------------------------------
   public static FTValList Inspect (ICS ics, String assetType,
          String subtype, FTValList flags, Long cid)
   {

      // The caller's flags list is filled in place and returned; only a null flags gets a new
      // list.
      FTValList v = null;

      if (flags == null)
          v = new FTValList();
      else
          v = flags;

      IList catList = null;

      // A NoSuchFieldException from getUIForm or either lookup abandons the rest of this block
      // silently: if the category step throws, the source entry is never built either, and
      // inspection continues with the headline below.
      try
      {
          // add category list
          String oStr = getUIForm (ics, assetType, CATEGORY ,"Category");
          // Descriptor layout is the UI form prefix, then the enum clause; with catalog rows
          // a/News and b/Sports the tail reads enum["a"="News","b"="Sports"] followed by a space.
          oStr += "editable optional string enum[";

          // restrict lookup to this asset type
          FTValList cat = new FTValList ();
          // Only categories registered for this asset type are offered.
          cat.setValString ("assettype", assetType);
          catList = ContentCatalog.Lookup (ics, "Category",
             cat, null);

          if (catList  != null)
          {
             // The current row is written before the loop, and each moveToRow(1, 0) that returns
             // true adds one more comma-prefixed pair.
             oStr += "\"" + catList.getValue ("category") + "\"";
             oStr += "=\"" + catList.getValue ("description") + "\"";

             while (catList.moveToRow (1, 0))
             {
                oStr += ",\"" + catList.getValue ("category") + "\"";
                oStr += "=\"" + catList.getValue ("description") + "\"";
             }
             oStr += "] ";
             // The category entry is set only when the lookup returned a list, which is then
             // handed back through RegisterList with null, as the attribute helpers below do.
             v.setValString(CATEGORY , oStr);
             ics.RegisterList ( catList.getName(), null );
         }

         // add source list
         oStr = getUIForm (ics, assetType, SOURCE ,"Source");
         oStr += "editable optional string enum[";

         // create empty list for lookup purposes
         FTValList src = new FTValList ();
         catList = ContentCatalog.Lookup (ics, "Source",
             src, null);

         if (catList != null)
         {
             oStr += "\"" + catList.getValue ("source") + "\"";
             oStr += "=\"" + catList.getValue ("description") + "\"";

             while (catList.moveToRow (1, 0))
             {
                   oStr += ",\"" + catList.getValue ("source") + "\"";
                   oStr += "=\"" + catList.getValue ("description") + "\"";
             }

             oStr += "] ";

             v.setValString(SOURCE , oStr);
             ics.RegisterList ( catList.getName(), null );
         }
      }
      catch (NoSuchFieldException nsf)
      {
      }

      //description field is shown as Headline
       String oStr = getUIForm(ics, assetType, "description", "Headline" );
       // The 128 limit matches the size given in _getDescription.
       oStr += "editable required string length 128 ";
       v.setValString("description", oStr);


       // Column-driven descriptors for articleDef and the base asset entries are added after the
       // hand-built ones, into the same list v.
       inspectFields (ics, assetType, articleDef, v);

       Asset.Inspect(ics, assetType, subtype, v, cid);

       return v;
   }

   //-----------------------------------------------------------------------------------------
   //Scatter - called before displaying asset
   //-----------------------------------------------------------------------------------------
 public void Scatter( ICS ics, String prefix, boolean bExclude,
                         FTValList fields)
 {
   // Base fields are always scattered, even when the urlbody step below is skipped.
   super.Scatter(ics, prefix, bExclude, fields);


   String loadurlbody = XcelProperties.getProperty( ics, "xcelerate.Article.loadonscatter" );

   // A missing property, or any value other than "urlbody", ends Scatter after the base step.
   if ( loadurlbody == null || !loadurlbody.equals(URLBODY) )
           return;

   //data field urlbody
   if ( bExclude )
   {
     // With bExclude true, fields lists what to leave out, so a urlbody entry skips this step; a
     // null fields list never skips.
     if ( fields != null && fields.getVal(URLBODY) != null )
     {
        return;
     }
   }
   else
   {
     // With bExclude false, fields lists what to include: the step runs when fields is null or
     // names urlbody or LocalFields, and is skipped otherwise.
     if ( fields != null && fields.getVal("LocalFields") == null && fields.getVal(URLBODY) == null )
        return;
   }

   // Variable names carry the prefix, so prefix "art" gives art:urlbody and art:urlbody_file; a
   // null prefix uses plain urlbody.
   String urlbodyprefix = ( prefix != null ? new StringBuilder().append(prefix).append(":").append(URLBODY).toString() : URLBODY );

   String filename = null;
   // The _file variable is always set, to the stored urlbody_file value or to an empty string.
   if((filename = Get( URLBODY + "_file" )) != null)
   {
      ics.SetVar ( urlbodyprefix + "_file", filename );
   }
   else
      ics.SetVar ( urlbodyprefix + "_file", "" );

   FTVAL ftval = null;
   // If ICS holds no value under the prefixed name, the variable is set empty and Scatter stops;
   // otherwise the value's text is copied into it.
   if ( null ==(ftval = ics.GetCgi(urlbodyprefix) ) )
   {
      ics.SetVar( urlbodyprefix, "" );
      return;
   }
   //store the urlbody contents as a string variable
   ics.SetVar ( urlbodyprefix, ftval.toString() );
 }

   //-----------------------------------------------------------------------------------------
   //Register asset dependencies
   //-----------------------------------------------------------------------------------------
   public void getPubDependencies(ICS ics, AssetList dependencyList)
   {
	  //Give the base dependencies a chance
      super.getPubDependencies(ics, dependencyList);

      // Runs after the base dependencies are added; scattering under the getpubdeps prefix lets
      // the urlbody value be read back as getpubdeps:urlbody, and an absent value adds nothing.
      super.Scatter(ics, "getpubdeps");
      //get the urlbody and add to dependencyList
      FTVAL ftval = ics.GetCgi(  "getpubdeps:" + URLBODY );
      if ( null != ftval )
      {
         EmbeddedLink el = new EmbeddedLink( ics, ftval );
         // Each link found in the urlbody is added to dependencyList as a mirror dependency.
         el.GetMirrorDeps( dependencyList );
      }
   }

   //-----------------------------------------------------------------------------------------
   //Register asset dependencies (the getAll version)
   //-----------------------------------------------------------------------------------------
   public static void getPubDepsAll(ICS ics, String assetType, IAsset[] assets,
         AssetList aList, String memo )
   {
      // Both bulk variants delegate straight to Asset and add no urlbody scanning of their own,
      // unlike the single-asset getPubDependencies.
      Asset.getPubDepsAll( ics, assetType, assets, aList, memo );
   }

    public static void getPubDepsAll(ICS ics, String assetType_, String ids_,
          char delim, AssetList aList, String memo )
    {
       Asset.getPubDepsAll( ics, assetType_, ids_, delim, aList, memo );
    }

   //-----------------------------------------------------------------------------------------
   //Replicate
   //-----------------------------------------------------------------------------------------
   public void CopyFixAssetData (ICS ics, IAsset origAsset, IReplicate sobj)
      throws AssetException
   {
      //Call super first
      super.CopyFixAssetData ( ics, origAsset, sobj);

       // Base replication runs first; the urlbody is then scattered under the replicate prefix and
       // each embedded link is replicated through sobj, and with no urlbody value nothing more
       // happens.
       super.Scatter(ics, "replicate");
      //replicate the links embedded in the urlbody
      FTVAL ftval = ics.GetCgi(  "replicate:" + URLBODY );
      if ( null != ftval )
      {
         EmbeddedLink el = new EmbeddedLink( ics, ftval );
         el.Replicate ( sobj );
      }
   }

   //-----------------------------------------------------------------------------------------
   //createAssetTypeDescriptor
   //-----------------------------------------------------------------------------------------
   public static IAssetTypeDescriptor createAssetTypeDescriptor(ICS ics, String assettype)
   {
       // No Article-specific descriptor; the base Asset one is returned.
       return Asset.createAssetTypeDescriptor(ics, assettype);
   }

   //-----------------------------------------------------------------------------------------
   //SaveNoLocks
   //This implementation tracks down embedded asset links after a successful save
   //-----------------------------------------------------------------------------------------
   protected int SaveNoLocks(ICS ics, boolean bSaveAfterMirrorPublish, IAssetDataAccumulator ada )
   {
     // Embedded links are tracked only after a save returning 0; tracking failures are logged and
     // never change the returned save status.
     int iReturn =  super.SaveNoLocks( ics, bSaveAfterMirrorPublish, ada );
     if ( iReturn == 0 )
     {
       try
       {
          trackEmbeddedReferences(ics, ada );
       }
       catch( AssetException ax )
       {
          getLog().error("Article.SaveNoLocks error tracking embedded asset. " + ax, ax );
       }
     }
     return iReturn;
   }

   //-----------------------------------------------------------------------------------------
   private void trackEmbeddedReferences (ICS ics, IAssetDataAccumulator ada )
     throws AssetException
   {
       EmbeddedLink el = null;
       FTVAL ftv = null;
       // For status "VO" the asset is not scattered and an EmbeddedLink over an empty body is
       // used, so TrackEmbeddedLink still runs for this asset, just with no links.
       if ( !"VO".equals(Get("status")) )
       {
           super.Scatter(ics, "embeddedref");
           //get the urlbody to track its embedded links
           ftv = ics.GetCgi(  "embeddedref:" + URLBODY );
       }
       if ( null != ftv )
       {
          el = new EmbeddedLink( ics, ftv );
       }
       else
       {
          el = new EmbeddedLink( ics, "" );
       }
       // The asset's type and id string identify whose links are tracked, recorded into the
       // accumulator passed to the save.
       el.TrackEmbeddedLink(this.GetObjectType( ), this.GetObjectId().toString(), ada);
     }

   //-----------------------------------------------------------------------------------------
   //SaveAllNoLocks - track down embedded asset links
   //-----------------------------------------------------------------------------------------
   public static int SaveAllNoLocks(ICS ics, String assetType, IAsset [] bulkAssets,
         boolean saveAfterMirror, IAssetDataAccumulator accumulator)
   {
     // Tracking runs only when the bulk save returns 0, and every element must be an Article
     // because each is cast before tracking.
     int iReturn = BulkAsset.SaveAllNoLocks(ics, assetType, bulkAssets, saveAfterMirror, accumulator);
     if ( iReturn == 0 )
     {
       try
       {
           // An AssetException from one asset stops tracking for the remaining ones and is logged;
           // the bulk save status is still returned.
           for ( int x = 0;  x < bulkAssets.length;x++ )
           {
              ((Article)bulkAssets[x]).trackEmbeddedReferences(ics, accumulator);
           }
       }
       catch( AssetException ax )
       {
          getLog().error("Article.SaveNoLocks error tracking embedded asset. " + ax, ax );
       }
     }
     return iReturn;
   }

   //----------------------------------------------------------------------------------------
   public boolean ShareFixAssetData (ICS ics, IReplicate sobj)
           throws AssetException
   {
           //Call super first
           boolean changed = super.ShareFixAssetData ( ics, sobj);

           // The returned flag comes only from the base call; the urlbody link checks made under
           // the embeddedref prefix never change it.
           super.Scatter ( ics, "embeddedref" );
           //check the links embedded in the urlbody
           FTVAL ftval = ics.GetCgi(  "embeddedref:" + URLBODY );
           if ( null != ftval )
           {
                   EmbeddedLink el = new EmbeddedLink( ics, ftval );
                   el.CheckReferencesInSharedAsset ( sobj );
           }

           return changed;
   }

    @SuppressWarnings("unchecked")
    @Override
    public List<AttributeDef> getAttributeDefs(ICS ics) {
        // Starts empty, so a NoSuchFieldException anywhere in the block is logged and an empty
        // list is returned.
        List<AttributeDef> attributeList = new ArrayList<AttributeDef>();

        try {
        	
        	List<AttributeDef> parentAttributeList = super.getAttributeDefs(ics);
        	
        	// Column attributes from articleDef are merged with the hand-built category,
        	// description and source definitions; that merged list is cloned before being merged
        	// into the parent's list.
        	List<AttributeDef> assetColDefattributeList = assetColToAttributeDef(articleDef);
        	
        	// The type name used for the catalog filter and UI names comes from the assettype
        	// field of this asset's type record.
        	String assettype = getAssetType(ics).Get("assettype");
        	
        	List<AttributeDef> attributeListToBeAdded = new ArrayList<AttributeDef>();
        	attributeListToBeAdded.add( _getCategory(ics, assettype) );
        	attributeListToBeAdded.add( _getDescription(ics, assettype) );
        	attributeListToBeAdded.add( _getSource(ics, assettype) );
        	
        	List<AttributeDef> mergeattributeList = mergeAttributeList(assetColDefattributeList, attributeListToBeAdded);
        	
            
            attributeList = mergeAttributeList(parentAttributeList, cloneAttributeDefList(mergeattributeList));
        } catch (NoSuchFieldException ex) {
            getLog().error("Unexpected failure reading attribute definitions ", ex);
        }
        return attributeList;
    }
    
    /**
     * Builds the category attribute as a string enum mapping category code to description, using
     * Category catalog rows for this asset type, and marks it as metadata.
     */
    private AttributeDef _getCategory(ICS ics, String assettype) throws NoSuchFieldException {
        
    	FTValList catmFlags = new FTValList();
    	catmFlags.setValString("assettype", assettype);

    	/*get category choices*/
    	IList catList = ContentCatalog.Lookup(ics, "Category", catmFlags, null);

        Map<String, String> categoryenumValues = new HashMap<String, String>();

    	// An absent or empty list leaves the enum empty; rows are read numRows times, advancing
    	// with moveToRow(1, 0) after each, and a repeated code keeps the last description.
    	if(null != catList && catList.hasData())
    	{
    		// add options to the enum list
    		for(int x = 0; x < catList.numRows(); x++)
    		{

    		String category = catList.getValue("category");
    		String disp = catList.getValue("description");
    		categoryenumValues.put(category, disp);
    		catList.moveToRow(1, 0);
    		}
    	}
        
		// release list back to pool
		if (catList != null)
			ics.RegisterList(catList.getName(), null);

        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, categoryenumValues);
        String displayName = getUIName(ics, assettype, "category", "Category");
        
        AttributeDef attdef = new AttributeDefImpl("category", displayName, AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        
        AttributeDefProperties categoryProperties = new AttributeDefProperties();
        categoryProperties.setEnumData(enumData);
        attdef.setProperties(categoryProperties );
        
        return attdef;
    }
    
    /**
     * Same construction as _getCategory for the source attribute, except that the Source lookup
     * uses empty flags, so all sources appear regardless of asset type.
     */
    private AttributeDef _getSource(ICS ics, String assettype) throws NoSuchFieldException {
    	
    	FTValList sourceMflags = new FTValList();
    	/* get default source choices*/
    	IList sourceList = ContentCatalog.Lookup(ics, "Source", sourceMflags, null);

        Map<String, String> sourceenumValues = new HashMap<String, String>();

    	if(null != sourceList && sourceList.hasData())
    	{
    		// add options to the enum list
	    	for(int x = 0; x < sourceList.numRows(); x++)
	    	{
	    		String source = sourceList.getValue("source");
	    		String disp = sourceList.getValue("description");
	    		sourceenumValues.put(source, disp);
	    		sourceList.moveToRow(1, 0);
	    	}
    	}
        
		// release list back to pool
		if (sourceList != null)
			ics.RegisterList(sourceList.getName(), null);

        AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, sourceenumValues);
        String displayName = getUIName(ics, assettype, "source", "Source");
        
        AttributeDef attdef = new AttributeDefImpl("source", displayName, AttributeTypeEnum.STRING, false);
        attdef.setIsMetadataAttribute(true);
        
        AttributeDefProperties sourceProperties = new AttributeDefProperties();
        sourceProperties.setEnumData(enumData);
        attdef.setProperties(sourceProperties);
        
        return attdef;
    }
    
    /**
     * Headline attribute for the description field: size 128 matches Inspect's headline length,
     * and unlike category and source it needs no catalog lookup and throws nothing.
     */
    private AttributeDef _getDescription(ICS ics, String assettype) {
        
        String displayName = getUIName(ics, assettype, "description", "Headline");
        
        AttributeDefProperties descriptionProperties = new AttributeDefProperties();
        descriptionProperties.setSize(128);
        
        AttributeDef attdef = new AttributeDefImpl("description", displayName, AttributeTypeEnum.STRING, true);
        attdef.setIsMetadataAttribute(true);
        attdef.setProperties(descriptionProperties);
        
        return attdef;
    }

}
