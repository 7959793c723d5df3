/*
 * Holds one asset type's definition together with row snapshots of its related system tables, and
 * writes them all into the target database. save first persists the descriptor. If SystemInfo has
 * no row for the type, it then installs the type by reflectively calling the static Install method
 * of the descriptor's logic class. After that it replaces rows in ElementCatalog, SystemSQL,
 * Category and WebReferencesPatterns, saves the associations, and rebuilds subtypes for every
 * site. The setters must fill whatever data is to be saved before save is called; null or empty
 * parts are skipped.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.realtime.util.Util;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.xcelerate.asset.AssetSubtypes;
import com.zalralix.xcelerate.interfaces.IAssetSubtypes;
import com.zalralix.xcelerate.interfaces.IAssetTypeDescriptor;
import com.zalralix.xcelerate.interfaces.IAssocNamed;
import com.zalralix.xcelerate.site.Publication;
import com.zalralix.xcelerate.util.XcelProperties;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Vector;

/**
 * A wrapper class which represents Assettype data in the database.
 *
 */
public class AssetTypeWrapper {

    /**
     * The AssetType.
     */
    private IAssetTypeDescriptor assettypeDescriptor;

    /**
     * The SystemInfo table in IList format.
     */
    private IList systemInfoIList;

    /**
     * The ElementCatalog table in IList format.
     */
    private IList elementCatalogIList;


    /**
     * The SystemSQL table in IList format.
     */
    private IList systemSQLIList;

    /**
     * Subtype names applied to every site by _saveSubtypes; null or empty means subtypes are left
     * untouched.
     */
    List<String> subtypes;


    /**
     * Category rows written by save; null or empty is skipped.
     */
    IList categoryIList;

    /**
     * Named associations saved one by one through Util.saveAssoc.
     */
    List<IAssocNamed> associations;


     /**
      * WebReferencesPatterns rows written by save; null or empty is skipped.
      */
     IList patternIList;

   /**
    * Kept only for callers through its getter and setter; save does not read it.
    */
   Collection<String> siteNames;

    /**
     * Any returned row counts as the asset type already existing, so Install is skipped.
     */
    private static String assettypeExistQuery = "select tblname from SystemInfo where tblname = ?";

    /**
     * Sets the descriptor and three table snapshots; the other parts stay null until set.
     */
    public AssetTypeWrapper(
            IAssetTypeDescriptor assettypeDescriptor,
            IList systemInfoIList,
            IList elementCatalogIList,
            IList systemSQLIList
     ) {
        super();
        this.assettypeDescriptor = assettypeDescriptor;
        this.systemInfoIList = systemInfoIList;
        this.elementCatalogIList = elementCatalogIList;
        this.systemSQLIList = systemSQLIList;
    }

    public AssetTypeWrapper() {
        super();
    }

    public Collection<String> getSiteNames()
    {
        return siteNames;
    }

    public void setSiteNames(Collection<String> snames)
    {
        siteNames = snames;
    }
    
    /**
     * Returns the assettypeDescriptor.
     * @return IAssetTypeDescriptor
     */
    public IAssetTypeDescriptor getAssettypeDescriptor() {
        return assettypeDescriptor;
    }

    /**
     * Sets the assettypeDescriptor.
     * @param assettypeDescriptor The assettypeDescriptor to set
     */
    public void setAssettypeDescriptor(IAssetTypeDescriptor assettypeDescriptor) {
        this.assettypeDescriptor = assettypeDescriptor;
    }

    /**
     * Returns the elementCatalogIList.
     * @return IList
     */
    public IList getElementCatalogIList() {
        return elementCatalogIList;
    }

    /**
     * Sets the elementCatalogIList.
     * @param elementCatalogIList The elementCatalogIList to set
     */
    public void setElementCatalogIList(IList elementCatalogIList) {
        this.elementCatalogIList = elementCatalogIList;
    }

 
    /**
     * Returns the systemSQLIList.
     * @return IList
     */
    public IList getSystemSQLIList() {
        return systemSQLIList;
    }

    /**
     * Sets the systemSQLIList.
     * @param systemSQLIList The systemSQLIList to set
     */
    public void setSystemSQLIList(IList systemSQLIList) {
        this.systemSQLIList = systemSQLIList;
    }

    /**
     * Returns the patternIList.
     * @return IList
     */
    public IList getPatternIList() {
        return patternIList;
    }

    /**
     * Sets the patternIList.
     * @param patternIList The patternIList to set
     */
    public void setPatternIList(IList patternIList) {
        this.patternIList = patternIList;
    }

    /**
     * Save the Assettype and all its associated table data.
     * @return boolean
     * @throws DataException
     */
    public boolean save(ICS ics) throws DataException
    {
        // Every failure, including the wrapped ones below, leaves as a DataException naming the
        // asset type.
        try {
            assettypeDescriptor.save(ics);
            String assettype = assettypeDescriptor.getAssetType();
            Util.pubLogger.debug("Begin to save assettype "+assettype);
            try {
                // Installs only when the type is absent, so saving an already known type just
                // refreshes its table rows.
                if(!_assettypeExist(ics, assettype)) {
                    String defdir = XcelProperties.getRequiredProperty(ics, "xcelerate.defaultbase") + "\\" + assettype;
                    // The acl is read from the current row of the SystemInfo snapshot, so that
                    // snapshot must be set and positioned on a row.
                    String acl = systemInfoIList.getValue("acl");
                    Class implementor = Class.forName(assettypeDescriptor.getLogic());
                    Class[] api = { ICS.class, Vector.class, String.class, String.class, Boolean.TYPE, String.class};
                    Method m = implementor.getMethod("Install", api);
                    Object[] args = {ics, new Vector<String>(), defdir, acl, false, assettype};
                    // Invoked with a null target, so Install must be static on the logic class;
                    // the empty Vector and false are passed as fixed arguments.
                    m.invoke(null, args);
                }
            }  catch (DataException e) {
                throw new DataException("Error saving assettype "+assettype, e);
            } catch (ClassNotFoundException e) {
                throw new DataException("Error saving assettype "+assettype, e);
            } catch (IllegalAccessException e) {
                throw new DataException("Error saving assettype "+assettype, e);
            } catch (InvocationTargetException e) {
                throw new DataException("Error saving assettype "+assettype, e);
            } catch (NoSuchMethodException e) {
                throw new DataException("Error saving assettype "+assettype, e);
            } catch (NoSuchFieldException e) {
                throw new DataException("Error saving assettype "+assettype, e);
            } 

            //update the ElementCatalog table
            _saveIList(ics, "ElementCatalog", elementCatalogIList);

            //SystemSQL
            _saveIList(ics, "SystemSQL", systemSQLIList);

            //associations
            _saveAssocs(ics, getAssociations());

            //subtypes
            _saveSubtypes(ics, assettype, getSubtypes());

            //Category
            _saveIList(ics, "Category", categoryIList);

            //WebReferencesPatterns
            _saveIList(ics, "WebReferencesPatterns", patternIList);

            return true;
        } catch (AssetException e) {
            throw new DataException("Error saving assettype "+assettypeDescriptor.getAssetType(), e);
        } catch (Exception e) {
            throw new DataException("Error saving assettype "+assettypeDescriptor.getAssetType(), e);
        }
    }

    private void _saveAssocs(ICS ics, List<IAssocNamed> asscos) throws Exception
    {
        if(null!=asscos)
        {
            for(IAssocNamed assco :asscos)
            {
                Util.saveAssoc(ics, assco);
            }
        }
    }

    /**
     * Replaces the type's subtypes: removes all existing entries for the type, then adds each name
     * for every site. Two sites and three names give six entries.
     */
    private void _saveSubtypes(ICS ics, String type, List<String> sbutpyes) throws Exception
    {
        if(null!=sbutpyes && !sbutpyes.isEmpty())
        {
            IList publist = Publication.List(ics, new FTValList(), null);
            // With no sites nothing is deleted, so existing subtypes stay in place.
            if (publist != null && publist.hasData()) {
                IAssetSubtypes as = new AssetSubtypes(ics);
                as.deleteAssetType(type);
                // Rows are visited from 1 onwards until moveToRow reports no further row.
                for (int i = 0; publist.moveToRow(3, i + 1); i++) {
                    Publication p = Publication.Load(ics, new Long(publist.getValue("id")), null, false);
                    // A site that fails to load is skipped while the others still get the
                    // subtypes.
                    if (p != null) {
                        for (String sbu :sbutpyes)
                        {
                            as.add(type, p.GetObjectId(), sbu);
                        }
                    }
                }
            }
        }
     
    }


    /**
     * Writes each row of the snapshot into the named table with a replacerow command, so existing
     * rows with the same key are overwritten instead of duplicated.
     */
    private void _saveIList(ICS ics, String tablename, IList list)
    {
        if(null!=list && list.hasData())
        {
            int i = 0;

        // Column names are read once and reused for every row.
        int numOfCols = list.numColumns();
        List<String> colNames = new ArrayList();
        for(int j = 0; j < numOfCols; j++)
            colNames.add(list.getColumnName(j));

            // Rows are 1-based; i is raised after each row so the next pass moves to the following
            // one.
            while(list.moveTo(i+1))
            {
                FTValList vals = new FTValList();
                for(String name :colNames)
                {
                    try
                    {
                        String value = list.getValue(name);
                        // A url column holds a file spec; its content goes under the column name
                        // and its file and folder parts under name_file and name_folder.
                        if(name.startsWith("url"))
                        {
                            String fileValue = list.getFileString(name);
                            vals.setValString(name, fileValue);
                            String filename = Utilities.fileFromSpec(value);
                            String foldername = Utilities.pathFromSpec(value);
                            vals.setValString(name+"_file", filename);
                            vals.setValString(name+"_folder", foldername);

                        }
                        else
                            vals.setValString(name, value);
                        
                    }
                    catch (NoSuchFieldException e)     {
                       Util.pubLogger.error(e, e);
                   }
                }
                i++;
                vals.setValString("tablename", tablename);
                vals.setValString("ftcmd", "replacerow");
                
                ics.CatalogManager(vals);
            }
        }
    }

    private boolean _assettypeExist(ICS ics, String assettype) throws DataException
    {
        boolean ret = true;

        PreparedStmt p = new PreparedStmt(assettypeExistQuery, Arrays.asList("AssetType"));
        p.setElement(0, "AssetType", "assettype");
        StatementParam stmtp = p.newParam();
        stmtp.setString(0, assettype);
        // A null result is treated the same as an empty one, meaning the type does not exist.
        IList list = ics.SQL(p, stmtp, true);
        if (null == list || !list.hasData())
        {
            ret = false;
        }

        return ret;
    }

    public IList getSystemInfoIList() {
        return systemInfoIList;
    }

    public void setSystemInfoIList(IList systemInfoIList) {
        this.systemInfoIList = systemInfoIList;
    }

    public List<IAssocNamed> getAssociations()
    {
        return associations;
    }

    public List<String> getSubtypes()
    {
        return subtypes;
    }

   
    public IList getCategoryIList() {
        return categoryIList;
    }

    public void setAssociations(List<IAssocNamed> a) {
        associations = a;
    }

    public void setSubtypes(List<String> t)
    {
        subtypes = t;
    }

    public void setCategoryIList(IList categoryIList) {
        this.categoryIList = categoryIList;
    }

}
