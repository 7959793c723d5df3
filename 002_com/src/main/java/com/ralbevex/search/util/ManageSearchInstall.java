/*
 * Reads install-time flags from the input list and applies them to the search subsystem in a fixed
 * order. First the search index event is turned on or off. Then every asset type may be paused.
 * Then every asset type may be enabled and reindexed, after which selected types get their own
 * index settings. The ICS handle must be injected through SetAppLogic or SetICS before Execute
 * runs, since every step goes through it. Flags come from vIn, but the per-type names and
 * descriptors come from ICS variables, and Execute always returns null without touching vOut.
 */
package com.ralbevex.search.util;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.XML.Template.Seed2;

import com.ralbevex.search.source.AssetIndexSourceConfigImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;
import com.ralbevex.search.source.AssetTypeAssetIndexSourceMetadataImpl;
import com.ralbevex.search.source.AssetTypeIndexStatusObjectImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

//ENABLESEARCH=[true or false]
//PAUSEALL=[true or false]
//ENABLEALL=[true or false] If this variable is true then all asset types are first enabled
//ENABLEASSETTYPETOTAL    = total number of asset types to enable
//ENABLEASSETTYPE0, ENABLEASSETTYPE1, ..... = asset type names, read from ics variables
//DESCRIPTOR0, DESCRIPTOR1, .....           = field descriptors for those asset types, read from ics variables

public class ManageSearchInstall implements Seed2
{
   /**
    * These are keys looked up in vIn, except ENABLEASSETTYPE and DESCRIPTOR. Those two are
    * prefixes joined with an index to name ICS variables, e.g. ENABLEASSETTYPE0 and DESCRIPTOR0.
    */
   protected static final String ENABLESEARCH    = "ENABLESEARCH";
   protected static final String PAUSEALL        = "PAUSEALL";
   protected static final String ENABLEALL       = "ENABLEALL";
   protected static final String CLASSID         = "ManageSearchInstall";
   protected static final String ENABLEASSETTYPE = "ENABLEASSETTYPE";
   protected static final String DESCRIPTOR      = "DESCRIPTOR";
   protected static final String ASSETTYPETOTAL  = "ENABLEASSETTYPETOTAL";
   /**
    * Shared by every step of Execute; it stays null until one of the two setters runs.
    */
   ICS                           ics;

   public void SetAppLogic(IPS app)
   {
      ics = app.GetICSObject();
   }

   public void SetICS(ICS ics)
   {
      this.ics = ics;
   }

   public String Execute(FTValList vIn, FTValList vOut)
   {
      final Log log = LogFactory.getLog("oracle.wcsites.install");
      String searhString ;
      if (vIn == null)
         return null;

      // Boolean.valueOf is true only for a case-insensitive "true", so any other value disables
      // the event, while a missing key leaves the event as it is.
      searhString = vIn.getValString(ENABLESEARCH );
      //Enable the search
      if (searhString != null)
      {
         if (Boolean.valueOf(searhString))
         {
            ics.EnableEvent("SearchIndexEvent");
            log.debug(CLASSID +" Enabling the search");
         }
         else
         {
            //Disable the search
            ics.DisableEvent("SearchIndexEvent");
            log.debug(CLASSID +" Disabling the search");
         }
      }

      String pauseString = vIn.getValString(PAUSEALL);
      // Pausing runs before enabling, so when PAUSEALL and ENABLEALL are both true every type is
      // first disabled and then re-enabled and reindexed.
      if (pauseString != null && Boolean.valueOf(pauseString))
      { //if the user sets Pause all	
         //first disable all the assettypes
         AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);
         AssetIndexSourceMetadata am = (AssetIndexSourceMetadata) config.getConfiguration("Global");
         AssetIndexSourceConfigHandler handler = new AssetIndexSourceConfigHandler(ics);
         handler.disableAll(am);
         log.debug(CLASSID +" Pausing the search");
      }
      
      String enableAll = vIn.getValString(ENABLEALL);
      if (enableAll != null && Boolean.valueOf(enableAll))
      {
         //get all the asset types 
         List<String> assetAssetTypes = AssetQueueIndexSourceUtil.getAllAssetTypeNamesForGlobal_Q(ics);
         int count = 0;
         int size = assetAssetTypes.size(); 
         StringBuilder sb = new StringBuilder();
         if (assetAssetTypes != null)
         { //put them in semicolon separated, so that we can use them in AssetIndexSourceConfigHandler handler
            for(String assettype : assetAssetTypes)
            {
              // The element at position size - 1 gets no trailing semicolon, so [Article, Page]
              // becomes "Article;Page".
              if (count == size - 1)
              {
                 sb.append(assettype);
              }
              else
              {
                 sb.append(assettype).append(";");
              }              
               count++;
            }
      
            AssetIndexSourceConfigImpl config = new AssetIndexSourceConfigImpl(ics);
            // The global configuration drives the bulk enable and the global reindex; am is later
            // replaced inside the loop by per-type metadata.
            AssetIndexSourceMetadata am = (AssetIndexSourceMetadata) config.getConfiguration("Global");
            AssetIndexSourceConfigHandler handler = new AssetIndexSourceConfigHandler(ics);
            handler.handle(am, sb.toString(), "Enable");
            log.debug(CLASSID +" Enabling all the asset types for search");
            AssetIndexSourceConfigHandler typesHandler = new AssetIndexSourceConfigHandler(ics);
            typesHandler.reindexAllAssetTypesForGlobal(am, assetAssetTypes);
            
            // Each index i from 0 to total - 1 reads ENABLEASSETTYPEi and DESCRIPTORi from ICS
            // variables. A non-numeric total makes Integer.parseInt throw NumberFormatException
            // out of Execute.
            String total = vIn.getValString(ASSETTYPETOTAL); // total number of asset types
            if (Utilities.goodString(total))
            {
               int tNum = Integer.parseInt(total);
               for(int i=0 ;i<tNum;i++)
               {
                  String type = ics.GetVar(ENABLEASSETTYPE + i);//ENABLEASSETTYPE + i
                  // Blank names and names absent from the global asset type list are skipped
                  // without logging.
                  if (Utilities.goodString(type) && assetAssetTypes.contains(type))
                  {
                     log.debug(CLASSID +" Enabling " + type+ " asset type index for search");
                     handler =  new AssetIndexSourceConfigHandler(ics);
                     handler.manageAssetTypeIndex(type, "Enable");
                     Map<String, String> props = new HashMap<String, String>();
                     props.put("FullTextIndex", "false");
                     // Each selected type gets fresh metadata built from fixed values ("id",
                     // "lucene", "DefaultSearchField", a single sortable "name",
                     // FullTextIndex=false) plus one ENABLED status entry.
                     AssetIndexSourceMetadata.AssetTypeIndexStatusObject o1 = new AssetTypeIndexStatusObjectImpl(type, null, AssetIndexSourceMetadata.AssetTypeIndexStatusEnum.ENABLED , null);
                     // Falls back to "_ALL_" when DESCRIPTORi is blank or unset; for example, an
                     // empty DESCRIPTOR2 gives "_ALL_" for the third listed type.
                     String descriptors = Utilities.goodString(ics.GetVar(DESCRIPTOR + i))?ics.GetVar(DESCRIPTOR + i):"_ALL_";
                     am = new AssetTypeAssetIndexSourceMetadataImpl(
                           type,
                           "id",
                           "lucene" ,
                           "DefaultSearchField",
                           Arrays.asList(new String[] {"name"}), 
                           descriptors ,
                           props , 
                           Arrays.asList(new AssetIndexSourceMetadata.AssetTypeIndexStatusObject[] {o1})
                           );
                     
                     typesHandler = new AssetIndexSourceConfigHandler(ics);
                     // Reindexes only this type with its own metadata, after the global reindex
                     // above has already run.
                     typesHandler.reindexForAssetType(am, type);
                  }
               }
            }
         }
         
      }

      return null;
   }

}
