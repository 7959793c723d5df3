package com.zalralix.gatorbulk.objects;

import COM.AldeNo.Util.Utils;

import com.zalralix.gatorbulk.interfaces.IDataExtract;

import java.sql.BatchUpdateException;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

/**
 * This class is used by BulkLoader to process inserts, updates and deletes for an instance of IDataExtract.
 */

public class DataSliceProcessor implements Runnable
{
    public final static int IDS_PER_ASSET = 45;
    
    private BulkLoader bulkLoader = null;
    private IDataExtract ide = null;
    private DataSlice dataSlice = null;
    private Feedback feedback = null;
    private Connection csDbConnection = null;
    private int requestType = 0;
    private int commitFrequency = 10;
    private String date_string = null;

    private String idMapTable = null;
    private String approvalTargetsTable = null;

    private Hashtable revTrackInfo = new Hashtable();

    private long currentId = 0;
    private long upperLimit = 0;
    
    private long startingAssetPrimaryId = 0;
    /**
     * Primary Constructor
     * @param requestType The kind of request to process (1000 insert, 1020 update, 1010 void)
     * @param bulkLoader A pointer to the BulkLoader instance that instantiated this
     * @param dataSlice A pointer to the DataSlice on which to operate
     * @param csDbConnection JDBC Connection used for this slice
     * @param feedback The global feedback structure
     * @param beginPrimaryId First primary id to hand out to inserted assets
     */
    public DataSliceProcessor(int requestType, BulkLoader bulkLoader, DataSlice dataSlice, Connection csDbConnection,
            Feedback feedback, long beginPrimaryId)
    {
        this.bulkLoader = bulkLoader;
        this.ide = bulkLoader.getIDataExtract();
        this.dataSlice = dataSlice;
        this.feedback = feedback;
        this.csDbConnection = csDbConnection;
        this.requestType = requestType;
        this.commitFrequency = bulkLoader.getCommitFrequency();
        this.idMapTable = bulkLoader.getIdMapTableName();
        this.approvalTargetsTable = bulkLoader.getApprovalTargetsTableName();
        
        if ((requestType == 1000) || (requestType == 1020))
        {            
            long setSize = dataSlice.GetRowCount()*IDS_PER_ASSET; 
            currentId = Long.parseLong( bulkLoader.getUniqueIdSet(setSize) );
            upperLimit = currentId + setSize;
        }
        
        startingAssetPrimaryId = beginPrimaryId;
    } // end Constructor

    /**
     * Performs the work of this instance
     */
    public void run()
    {
        DataSliceRow dsr = null;
        String uniqueId = null;
        Statement stmt = null;
        int myNumber = bulkLoader.addThread();
        System.out.println("Begin Thread number:"+myNumber);

        // Fetch each row one at a time
        try
        {
            // Process the rows
            Date current_date = new Date(System.currentTimeMillis());
            date_string = bulkLoader.getDate(current_date);
            
            int size = dataSlice.GetRowCount();
            int commitBatchSize = (size > commitFrequency) ? commitFrequency : size;
            ArrayList idsInBatch  = new ArrayList(commitBatchSize);

            csDbConnection.setAutoCommit(false);
            ArrayList sqlList = new ArrayList();
            int i = 0;
            for(i=0; i<size; i++)
            {
                dsr = (DataSliceRow)dataSlice.GetRow(i);
                
                String input_id = dsr.GetAssetUniqueId();
                if(input_id != null )
                {
                    if (requestType == 1000)
                    {
                        doInserts (dsr, csDbConnection,sqlList,idsInBatch);
                    }
                    else if (requestType == 1020)
                    {
                        doUpdates(dsr, csDbConnection,sqlList,idsInBatch);
                    }
                    else if (requestType == 1010)
                    {
                        doVoids (dsr, csDbConnection,sqlList,idsInBatch);
                    }
                    else
                    {
                        throw new Exception("Illegal request type for IDataExtract");
                    }

                    if (idsInBatch.size() >0)
                    {
                        if (((i+1) % commitBatchSize) == 0 )
                        {
                            try 
                            {  // process transaction
                                int sz = sqlList.size();
                                stmt = csDbConnection.createStatement();
                                for(int n=0; n<sz; n++)
                                {
                                    stmt.addBatch((String)sqlList.get(n));
                                }
                                stmt.executeBatch();
                                csDbConnection.commit();
                            }   
                            catch (Exception ex1)
                            {
                                // rollback and give feedback
                                try
                                {
                                    csDbConnection.rollback();
                                }
                                catch (Exception  rollbackEx)
                                {
                                }

                                processException(ex1,idsInBatch);
                            }
                            finally
                            {
                                sqlList.clear();
                                stmt.clearBatch();
                                idsInBatch.clear();
                            }
                        }
                    }
                } // end if input_id != null
            }   //end for each row

            if (idsInBatch.size() >0)
            {
                // Clean up any un-processed rows. commit them.
                if (i == size)
                {
                    if ((i % commitBatchSize) != 0 )
                    {
                        try 
                        {
                            // process transaction
                            int sz = sqlList.size();
                            stmt = csDbConnection.createStatement();
                            for(int n=0; n<sz; n++)
                            {
                                stmt.addBatch((String)sqlList.get(n));
                            }
                            stmt.executeBatch();
                            csDbConnection.commit();
                        } 
                        catch (Exception ex2)
                        {
                            // rollback and give feedback
                            try
                            {   
                                csDbConnection.rollback();
                            }
                            catch (Exception rollbackEx)  
                            {
                            }
                            processException(ex2,idsInBatch);
                        }
                        finally
                        {
                            sqlList.clear();
                            stmt.clearBatch();
                            idsInBatch.clear();
                        }
                    }
                }
            }           

            System.out.println ("Import done in thread number:"+myNumber);
            try
            {
                System.out.println ("Giving processing feedback to input source  in thread:"+myNumber);
                ide.UpdateStatus(requestType,feedback);
            }
            catch (Exception idemsg)
            {
                System.out.println ("Exception in thread:"+myNumber + " of IDataExtract->UpdateFeedback method: "+idemsg.getMessage());
            }
        }
        catch(Exception e)
        {
            try
            {
                ide.UpdateStatus(requestType,feedback);
            }
            catch (Exception sub_e)
            {
            }
            System.out.println("Exception from IDataExtract->UpdateStatus:"+e.getMessage());
        }
        finally
        {
            System.out.println("End thread number:"+myNumber);
            bulkLoader.removeThread();

            try
            {
                if(stmt != null)
                {
                    stmt.close();
                }
            }
            catch (Exception e)
            {
            }
            finally
            {
                if (csDbConnection != null)
                {
                    bulkLoader.closeCSConnection(csDbConnection);
                }
            }
        }
    }  // end run

    private void processException(Exception e, ArrayList idsInBatch)
    {
        String errorMessage = null;

        if (e instanceof java.sql.BatchUpdateException)
        {
            BatchUpdateException bue = (BatchUpdateException)e;
            System.err.println("---BatchUpdateException----");
            System.err.println ("SQLState: " + bue.getSQLState ());
            System.err.println ("Message: " + bue.getMessage () );
            System.err.println ("Vendor error code:" + bue.getErrorCode() );
            errorMessage = e.getMessage() + "db error code:"+bue.getErrorCode();
        }
        else if (e instanceof java.sql.SQLException)
        {
            SQLException se = (SQLException)e;
            System.err.println("---SQLException----");
            System.err.println ("SQLState: " + se.getSQLState ());
            System.err.println ("Message: " + se.getMessage () );
            System.err.println ("Vendor error code:" + se.getErrorCode() );
            errorMessage = e.getMessage() + "db error code:"+se.getErrorCode();
        }
        else
        {
            System.err.println("General Exception during SQL processing");
            System.err.println (e.getMessage());
            errorMessage = e.getMessage();
        }
        
        // clean up The global  feed back structure
        int size = idsInBatch.size();
        for(int i=0; i<size; i++)
        {
            String inputId = (String)idsInBatch.get(i);
            int status = feedback.GetStatus(inputId);
            if(status == 0)  // mark as failed feedback
            {
                String assetId = feedback.GetCseeAssetId(inputId);
                String msg = feedback.GetErrorDescription(inputId);
                msg += errorMessage;
                FeedbackStatus fs = new FeedbackStatus(assetId,-1,msg);
                feedback.Add(inputId, fs);
            }
        }
    }
    
    public boolean ValidateInput()
    {
        return true;
    }
    
    public String quoted(String str)
    {
        if(str != null)
        {
            return "'"+str+"'";
        }
        else
        {
            return "''";    
        }
    }

    private String quotedText(String str)
    {
        return quoted(str == null ? null : replace(str,"'","''",true));
    }

    public void doInserts(DataSliceRow dsr, Connection conn, ArrayList sqlList, 
        ArrayList idsInBatch) throws Exception
    {
        // Get params that map directly to data extract fields
        String assetType = dsr.GetFlexAssetType();                         // FlexDefName
        String productTableName = assetType;
        String templName = dsr.GetDefinitionAssetName();                   // FlexTemplateName
        String createdBy = dsr.GetCreatedByUserName();                     // CreatedBy
        String renderTemplateName = dsr.GetRenderTemplateName();           // RenderTemplate;
        String name = dsr.GetAssetName();                                  // Name
        String assetDescription = dsr.GetAssetDescripiton();               // Description
        
        String flexAssetIdString = null;
        flexAssetIdString = Long.toString(startingAssetPrimaryId++);        // New Flex Asset Id
        String assetStatus = dsr.GetAssetStatus();                         // AssetStatus
        String path = dsr.GetAssetPath();
        String filename = dsr.GetAssetFilename();

        String productExtensionTableName = productTableName+"_Extension";
        String productAttributeTableName = productTableName+"_Mungo";
        String productAMapTableName = productTableName+"_AMap";
        String assetPublicationTableName = "AssetPublication";
        
        String tableGroups = bulkLoader.getGroupTableName(assetType);
        String productGroupRelationTableName = tableGroups + "_Group";
        String productGroupAttributeTableName = tableGroups + "_Mungo";
        String productGroupRootTableName = tableGroups + "_Root";
        String productGroupAMapTableName = tableGroups + "_AMap";

        String pubid = null;

        boolean doProceed = true;
        StringBuffer sError = new StringBuffer();

        HashMap insertedAttrList = new HashMap();
        String templId = null;
        String templIdColumn = null;
        if(bulkLoader.isGroup(assetType))
        {
            templIdColumn = "flexgrouptemplateid";
            templId = bulkLoader.getFlexGroupTemplateId(assetType,templName);
        }
        else
        {
            templIdColumn = "flextemplateid";
            templId = bulkLoader.getFlexTemplateId(assetType,templName);
        }
        
        String input_id = dsr.GetAssetUniqueId();
        if(input_id == null)
        {
            sError.append("No unique id found in input data, skip..");
            doProceed = false;
        }

        ArrayList groupList = dsr.GetParentGroups();
        if(doProceed && bulkLoader.doValidate())
        {
            
            if(groupList != null)
            {
                // verify each group exists
                if(!bulkLoader.doInspectGroups(assetType,groupList,sError))
                {
                    doProceed = false;
                }
            }
        }

        // find pub id (actually site id)
        if(doProceed)
        {
            pubid = bulkLoader.getPublicationId(dsr.GetSiteName());
            if(pubid == null)
            {
                doProceed = false;
                sError.append(" No Valid Site Name. ");
                
            }
        }

        if(!doProceed)
        {
            // give error up the chain and skip...
            String error = sError.toString();
            FeedbackStatus fs = new FeedbackStatus(1,error);
            if(input_id == null)  // get name and append unique id to it!
            {
                input_id = dsr.GetAssetName();
                if(input_id == null)
                {
                    input_id = "NoUniqueInputId-"+getUniqueId();
                }
            }
            feedback.Add(input_id, fs);
            return;
        }
     
        int pstatus = 0;  
        try
        {   
            //-----  Start build the Insert into productTableName           
            String sProducts = "INSERT INTO " + productTableName + " (createdby, name, " + templIdColumn
                    + ", id, template, status, createddate, updatedby, updateddate, description";
            
            if(path != null)
            {
                sProducts +=", path";
            }
            if(filename != null)
            {
                sProducts += ", filename";
            }

            sProducts +=") VALUES (" 
                + quoted(replace(createdBy,"'","''",true)) + ", "
                + quoted(name == null ? null : replace(name,"'","''",true)) + ", " 
                + ((templName == null) ? "NULL" : templId) + ", " 
                + flexAssetIdString + ", " 
                + quotedText(renderTemplateName) + ", "
                + quotedText(assetStatus) + ", " 
                + date_string + ", "
                + quoted(replace(createdBy,"'","''",true)) + ", " 
                + date_string + ", "
                + quoted(replace(assetDescription,"'","''",true));
            if(path != null)
            {
                sProducts +=", " + quoted(replace(path,"'","''",true));                    
            }
            if(filename != null)
            {
                sProducts += ", " + quoted(replace(filename,"'","''",true));                
            }

            sProducts +=")";
            sqlList.add(sProducts);
            //----- end build Query

            // track this row in the Feedback report;
            idsInBatch.add(input_id);

            // ----- start build query
            String dQueryExt = "INSERT INTO " + productExtensionTableName + " (id,ownerid) VALUES ("
                + getUniqueId() + "," + flexAssetIdString + ")";
            sqlList.add(dQueryExt);
            // ----- end build query

            //----- start build query
            String dQueryAssetPub = "INSERT INTO " + assetPublicationTableName + " (id, pubid, assetid, assettype) VALUES ("
                + quoted(getUniqueId()) + "," + pubid +","+ flexAssetIdString+ "," + quoted(productTableName) + ")";
            sqlList.add(dQueryAssetPub);
            //----- end build query

            //------ start get attributes data        
            Iterator e = dsr.GetAttributeNames();
            while (e.hasNext())                                      // get all attributes of this asset
            {                        
                String attributeName = (String)e.next();
                // get attribute data
                String attrID = bulkLoader.getAttributeId(assetType,attributeName);
                if(attrID == null)
                {
                    sError.append(" No attribute id found for attribute:"+attributeName+" asset type:"+assetType);
                    continue;
                }

                String colName = bulkLoader.getAttributeColumnName(assetType, attrID);
                String attrType = bulkLoader.getAttributeType(assetType,attrID);
                             
                ArrayList aList = dsr.GetAttributeValue(attributeName);
                int aListSize = 0;
                if(aList != null)
                {
                    aListSize = aList.size();
                }
                boolean wroteSomething = false;
                // ----- start build query
                for(int i=0; i<aListSize; i++)
                {
                      Object valueObj = aList.get(i);
                      if (valueObj != null)  {
                        String valueString = convertToDBFormat(attrID, valueObj, attributeName, attrType);                        

                        if(valueString != null)
                        {
                            // attr is legal write to db + update feedback
                            String dSql = "INSERT INTO " +productAttributeTableName+ " (id,cs_ownerid,cs_attrid,"+colName+") VALUES ("+getUniqueId()+","+flexAssetIdString+","+attrID+","+ valueString +")"; 
                            sqlList.add(dSql);
                            //----- start build query
                            String dQueryAttrDef = "INSERT INTO " +productAMapTableName+ " (id,ownerid,attributeid) VALUES ("+getUniqueId()+","+flexAssetIdString+","+attrID+")";  
                            sqlList.add(dQueryAttrDef);
                            //---- end build query
                            insertedAttrList.put(attrID,null);
                        } 
                        else
                        {
                            sError.append(" Illegal data for attribute:"+attributeName+" column name:"+colName+"  possibly due to datatype mismatch");
                        }
                }  // end if valueObj!=null
            } // for each attr
            } // while e.hasNext()

            // root it or add it to group(s)?
            if((groupList != null) && (!groupList.isEmpty()))
            {
                int size = groupList.size();
                for(int i=0; i<size; i++)
                {
                    String val = (String)groupList.get(i);
                    String groupID = bulkLoader.getGroupId(assetType,val);
                    if(groupID == null)
                    {
                        System.out.println("Illegal group specified: '"+val+"'\n");
                        sError.append(" Illegal group specified: '"+val+"'\n");                    
                    }
                    else
                    {
                        addImmediateParent(conn,sqlList,assetType,flexAssetIdString,groupID,insertedAttrList,sError);
                    }
                }
            }
            else
            {
                String dQueryGroupRoot = "INSERT INTO " + productGroupRootTableName+ " (id, rootid, roottype) VALUES (" + getUniqueId() + "," + flexAssetIdString + "," + quoted(productTableName) + ")";
                sqlList.add(dQueryGroupRoot);
            }

            // add entry in idimportermap table
            String addMapTableEntry = "insert into "+idMapTable +" (input_id,asset_id,asset_type,needs_approval,updated_date) VALUES ("+
                quotedText(dsr.GetAssetUniqueId()) + ","+
                quoted(flexAssetIdString)+ ","+
                quotedText(assetType)+","+
                quoted("T")+","+  
                date_string + ")";

            sqlList.add(addMapTableEntry);

            // add entries in approval targets table
            ArrayList atList = dsr.GetApprovalTargetNames();
            for(int i=0; i< atList.size(); i++)
            {   String target = (String) atList.get(i) ;
                if ( (  target != null ) && (target.compareTo("") != 0  ))
                {  String s="insert into "+approvalTargetsTable +" (asset_id,approval_target) VALUES ("+ 
                                                                     quoted(flexAssetIdString) + ","+ quotedText(target) +")";
                   sqlList.add(s);
                }
            }
            // ----- end build query

        } // end try
        catch(SQLException se)
        {
            // save statement error information to message string.
            pstatus = -1;  
            String err = "SQL AddBatch Error, sqlState:"+ se.getSQLState ()+ " Message: "+ se.getMessage () +" vendor error:" + se.getErrorCode();
            sError.append(err);
        }
        catch(Exception e)
        {
            pstatus = -1;  
            sError.append("General Exception:"+e.getMessage());           
        }

        FeedbackStatus fs = new FeedbackStatus(flexAssetIdString,pstatus,sError.toString());
        feedback.Add(input_id, fs);
     } // end Method
    
    // Links the asset to a parent group and that group's ancestors, and copies the parent's attributes as inherited values
    private void addImmediateParent(Connection conn, ArrayList sqlList, String assetType, String assetID, String parentAssetID, HashMap localAttrList,StringBuffer sError) throws Exception
    {
        String tableGroups = bulkLoader.getGroupTableName(assetType);
        String productTableName = assetType;
        String productAttributeTableName = productTableName+"_Mungo";
        String productAMapTableName = productTableName+"_AMap";
        String productGroupRelationTableName = tableGroups+"_Group";
        String productGroupAttributeTableName = tableGroups+"_Mungo";        
        String productGroupRootTableName = tableGroups+"_Root";
        String productGroupAMapTableName = tableGroups+"_AMap";

        try
        {
            ArrayList ancestors = CSDBManager.getArrayListFromQuery(conn,"parentid", "SELECT parentid FROM " + productGroupRelationTableName + " WHERE childid="+parentAssetID);
            int ancestors_size = 0;
            if(ancestors!=null)
            {
                ancestors_size = ancestors.size();
            }
            
            // insert non-primary rows for each ancestor into the group relation table
            boolean isPrimary = false;
            for(int i=0; i<ancestors_size; i++)
            {
                String pAssetID = (String)ancestors.get(i);
                String dQueryRelationSpat = "INSERT INTO " + productGroupRelationTableName
                    + " (id,parentid,childtype,childid,refcount,primarycount) VALUES ("
                    + getUniqueId() + "," + pAssetID + ","+ quoted(productTableName) 
                    + "," + assetID +",1," + (isPrimary ? "1":"0") + ")";
                sqlList.add(dQueryRelationSpat);
            }

            // insert primary row for the parent into the group relation table
            isPrimary = true;
            String dQueryRelation = "INSERT INTO " + productGroupRelationTableName
                + " (id,parentid,childtype,childid,refcount,primarycount) VALUES ("
                + getUniqueId() + "," + parentAssetID + ","+ quoted(productTableName)
                + "," + assetID +",1," + (isPrimary ? "1":"0") + ")";
            sqlList.add(dQueryRelation);

            // add inherited attributes
                        
            // get all the attributes for parent
            ArrayList attrs = CSDBManager.getArrayListFromQuery(conn, "attributeid", "SELECT attributeid FROM " + productGroupAMapTableName + " WHERE ownerid=" + parentAssetID);
            int attrSize=0;
            if(attrs!=null)
            {
                attrSize = attrs.size();
            }                                    

            for(int i=0; i<attrSize; i++)
            {
                String attrID = (String)attrs.get(i);

                // add inherited entry in PA_AttrMap
                String dQueryInheritedAttrDef = "INSERT INTO " + productAMapTableName
                    + " (id,ownerid,attributeid,inherited) VALUES (" 
                    + getUniqueId() + "," + assetID + "," + attrID + "," + parentAssetID + ")";
                sqlList.add(dQueryInheritedAttrDef);

                // copy parents inherited attribute entries
                String colName = bulkLoader.getAttributeColumnName(assetType,attrID);
                String attrName = bulkLoader.getAttributeName(assetType, attrID);
                String attrType = bulkLoader.getAttributeType(assetType, attrID);   
                String attrValueStyle = bulkLoader.getAttributeValueStyle(assetType, attrID);

                ArrayList attrvals = CSDBManager.getBiColArrayListFromQuery(conn,colName, "cs_ordinal","SELECT DISTINCT " 
                    + colName + ", cs_ordinal FROM " + productGroupAttributeTableName
                    + " WHERE cs_attrid=" + attrID + " AND cs_ownerid=" + parentAssetID + " AND cs_islegal is null");
                int attrvalsSize = 0;
                if(attrvals!=null)
                {
                    attrvalsSize = attrvals.size();
                }                                    
                    
                    
                String isLegal = "null";
                // local value overrides single value inherited attribute
                if(attrValueStyle.compareToIgnoreCase("S")==0)
                {
                    if(localAttrList.containsKey(attrID))
                    {
                        isLegal = quoted("F");
                    }  
                }
                
                // add parent attribute entries
                for(int j=0; j<attrvalsSize; j++)
                {
                    Object [] thisTuple = (Object[])attrvals.get(j);                   
                    String typedAttrValue = convertToDBFormat(attrID, thisTuple[0], attrName, attrType);
                    String ordinal = thisTuple[1].toString();
                                     
                    if(typedAttrValue != null)
                    {
                        // get and add all the rows with this attrid in PA. Set cs_ownerid = AssetId
                        String dQueryInheritedAttr = "INSERT INTO " + productAttributeTableName
                        + " (id,cs_ownerid,cs_assetgroupid,cs_attrid," + colName + ",cs_islegal,cs_ordinal) VALUES (" 
                        + getUniqueId() + "," + assetID + ","+ parentAssetID + "," + attrID + "," + typedAttrValue + "," + isLegal + "," + ordinal + ")"; 
                        sqlList.add(dQueryInheritedAttr);
                    }
                    else
                    {
                        sError.append("Illegal value for attribute:"+attrName + " column Name" + colName + " attribute type:"+attrType);
                    }
                }
            }
        }  // end try
        catch(Exception e)
        {
            System.out.println("Exception in addImmediateParent():"+e.getMessage());
        }
    } // end method addImmediateParent

/**
 * Converts value from the format retrieved from DataSlice to the column datatype.
 * @param attrID
 * @param value
 * @param attrname
 * @param type
 * @return String A DB Formatted String, properly encoded for Query Literal Input, or null if it cannot be converted
 */     
    private String convertToDBFormat( String attrID, Object value, String attrname, String type)
    {
        //check if the input for this attr is empty. then treat this as 'no value passed in.'     
       if (attrID == null) System.out.println("Error: Attribute "+attrname +"ID  is null"); 
       if(value == null) {
            
            System.out.println("Info: Attribute "+attrname +", value is null" );
            return null;  // means null it out
    
       }
       
        String warningString = "Warning: Cannot convert value for attribute " + attrname
            + " from (" + value.getClass().getName() + ") to  value (" + type + ")";

            String className = value.getClass().getName();  // e.g. java.util.Date 
            if(type.compareTo("text") == 0)
                return quoted(replace(value.toString(),"'","''",true));
            
            if(type.compareTo("date") == 0)
                {
                if ( (className.compareTo("java.sql.Timestamp")==0) || (className.compareTo("java.sql.Date")==0) ) 
                    return bulkLoader.getDate((java.util.Date)value);  // we have a value              
                else {
                         System.out.println(warningString);
                         return null;
                }
            }
            // no url support at present
            else if(type.compareTo("url") == 0)
                System.out.println("Warning: url attributes are not supported");
            else if(type.compareTo("string") == 0)
            {
                return quoted(replace(value.toString(),"'","''",true));
            }
            else if(type.compareTo("float") == 0)
            {
                if((value.getClass().getName().compareTo("java.lang.Float") == 0)
                    || (value.getClass().getName().compareTo("java.lang.Long") == 0)
                    || (value.getClass().getName().compareTo("java.lang.Double") == 0)
                    || (value.getClass().getName().compareTo("java.lang.Integer")==0) )
                {
                    return value.toString();
                }
                else
                {
                     System.out.println(warningString);
                     return null;
                }
            }
            else if (type.compareTo("money") == 0)
            {
                if ((value.getClass().getName().compareTo("java.lang.Float") == 0)
                    || (value.getClass().getName().compareTo("java.lang.Double") == 0)
                    || (value.getClass().getName().compareTo("java.lang.Long") == 0)
                    || (value.getClass().getName().compareTo("java.lang.Integer")==0) )
                {  
                    return value.toString();
                }
                else  {
                    System.out.println(warningString);
                    return null;
                }
            }
            else if(type.compareTo("int") == 0)
            { 
                if((value.getClass().getName().compareTo("java.lang.Integer")==0)
                    || (value.getClass().getName().compareTo("java.lang.Long") == 0))   
                {
                    return value.toString();
                }
                else
                {
                      System.out.println(warningString);
                     return null;        
                }
            }        
             
             
            else if(type.compareTo("asset") == 0)
            {
                if((value.getClass().getName().compareTo("java.lang.Integer")==0
                    || (value.getClass().getName().compareTo("java.lang.Long") == 0) 
                    || (value.getClass().getName().compareTo("java.lang.String")== 0)))
                {
                     if (value instanceof String)
                     {
                         try
                         {
                             return Long.toString(Long.parseLong(((String)value).trim()));
                         }
                         catch (NumberFormatException nfe)
                         {
                             System.out.println(warningString);
                             return null;
                         }
                     }
                     return value.toString();
                }
                else
                {
                    System.out.println(warningString);
                    return null;
                }
            }        
            
            else
                System.out.println("Error: Unknown attribute type "+type);                

        return null;    //  value not categorized        
    }

    /**
     * Replace a substring of a string
     * @param str String we are replacing the substring  within
     * @param o String of chars we wish to remove
     * @param n String of chars we wish to insert in o place
     * @param all Replace every occurrence instead of only the first
     */
    private static String replace(String str, String o, String n, boolean all)
    {
   if ((str == null) || (o == null) || (o.length() == 0) || (n == null))
   {
      throw new IllegalArgumentException("null or empty String");
   }
   StringBuffer result = null;
   int oldpos = 0;
   do
   {
      int pos      = str.indexOf(o, oldpos);
      if (pos < 0) break;
      if (result == null) result = new StringBuffer();
      result.append(str.substring(oldpos, pos));
      result.append(n);
      pos    += o.length();
      oldpos  = pos;
   }
   while (all);
   if (oldpos == 0) return str;
   result.append(str.substring(oldpos));
   return new String(result);
    } 
    
    /**
     * Perform a mass void for a set of assets
     * @param dsr A pointer to the DataSliceRow on which to operate
     * @param conn JDBC Connection
     * @param sqlList Contains the ArrayList of SQL to be performed SQL in the global transaction
     * @param idsInBatch  List that holds all input_id that will be failed or passed.
     *    When the batch is run, the corresponding entries
     *    in the global feedback structure are marked as failed if it fails.
     */         
    public void doVoids(DataSliceRow dsr, Connection conn, ArrayList sqlList, ArrayList idsInBatch) 
        throws Exception
    {
        // Get params that map directly to data extract fields
        boolean doProceed = true;
        StringBuffer sError = new StringBuffer();

        String asset_type = null;
        long asset_id = -1;
        
        String input_id = dsr.GetAssetUniqueId();
        if(input_id == null)
        {
            sError.append("No unique id found in input data, skip..");
            doProceed = false;
        }

        // get asset id,asset type from map table
        if(doProceed)
        {
            String [] info = getMapTableInfo(conn, input_id, sError);
            if(info == null)
            {
                doProceed = false;
            }
            else
            {
                asset_id = Long.parseLong(info[0]);
                asset_type = info[1];
            }
            
        }

        if(doProceed && bulkLoader.doValidate())
        {
           // dont import this group if it has children
            doProceed = isGroupWithChildren(asset_type,asset_id,conn,sError);
            
        }

        // don't void it if its asset type is currently revision-tracked
        if(doProceed && bulkLoader.doValidate())       
        {
             doProceed = isAssetTypeRevTrackedCurrently(asset_type,conn,sError);
        }
        
        if(!doProceed)
        {
            FeedbackStatus fs = new FeedbackStatus(1,sError.toString());
            feedback.Add(dsr.GetAssetUniqueId(), fs);
            return;
        }

        int pstatus = 0;  

        try
        {   // void the asset in primary table (i.e. set status = quoted("VO")
            String createdBy = dsr.GetCreatedByUserName();
            String primaryTableUpdateSql = "update " + asset_type +
                                           " set name=" + quoted(Long.toString(asset_id)) +
                                           ",status=" + quoted("VO")  +
                                           ", updateddate=" + date_string +
                                           ", updatedby=" + quoted(replace(createdBy,"'","''",true)) +
                                           " where id=" + Long.toString(asset_id) ;
            sqlList.add(primaryTableUpdateSql);
            // Remove any attribute data pertaining to the asset
            String mungoTableDeleteSql = "delete from " + asset_type+"_Mungo where cs_ownerid="+Long.toString(asset_id);
            sqlList.add(mungoTableDeleteSql);
            String amapTableDeleteSql =  "delete from " + asset_type+"_AMap where ownerid="+Long.toString(asset_id);
            sqlList.add(amapTableDeleteSql);
            
            // delete ruleset associated with the asset.
            String rulesetdefTableDeleteSql = "delete from RuleSetDef  where id in (select rulesetid from " + 
                asset_type+"_Extension where rulesetid is not null and ownerid="+Long.toString(asset_id)+")" ;
            sqlList.add(rulesetdefTableDeleteSql);

            // remove extension row
            String extensionTableDeleteSql = "delete from " + asset_type+"_Extension where ownerid="+Long.toString(asset_id);
            sqlList.add(extensionTableDeleteSql);
            // remove the group entries for the asset            
            String  tableGroups = bulkLoader.getGroupTableName(asset_type);
            
            String productGroupRootTableName = tableGroups+"_Root";
            String productGroupRelationTableName = tableGroups+"_Group";
            String groupRooTableDeleteSql =  " delete from " + productGroupRootTableName + " where rootid="+Long.toString(asset_id) 
                   + " and roottype=" + quoted(asset_type);
            sqlList.add(groupRooTableDeleteSql);

            String deleteGroupTableEntries = "delete from " + productGroupRelationTableName + " where  childid="+Long.toString(asset_id)
                    + " and childtype=" + quoted(asset_type);
            sqlList.add(deleteGroupTableEntries);
            
            // track this row in the Feedback report;
            idsInBatch.add(input_id);
           
            // mark it as voided in map table
            String approval_notify = "update "+idMapTable + 
                "  set approval_notify="+quoted("V")+ " , needs_approval="+ quoted("V") + ", updated_date="+ date_string
                + " where asset_id = "+ quoted(Long.toString(asset_id));
            sqlList.add(approval_notify);

        } // end try
        catch(Exception e)
        {
            pstatus = -1;  
            sError.append("General Exception:"+e.getMessage());
        }

        FeedbackStatus fs = new FeedbackStatus(Long.toString(asset_id),pstatus,sError.toString());
        feedback.Add(dsr.GetAssetUniqueId(), fs);
     } // end method doVoids
   
    /**
     * Perform a mass update for a set of assets
     * @param dsr A pointer to the DataSliceRow on with to operate
     * @param conn JDBCConnection
     * @param sqlList Contains the ArrayList of SQL to be performed SQL in the global transaction
     * @param idsInBatch  List that holds all input_id that will be failed or passed.
     *    When the batch is run, the corresponding entries
     *    in the global feedback structure are marked as failed if it fails.
     */         
    public void doUpdates(DataSliceRow dsr, Connection conn, ArrayList sqlList, ArrayList idsInBatch) 
        throws Exception
   {
        boolean doProceed = true;
        StringBuffer sError = new StringBuffer();
        HashMap insertedAttrList = new HashMap();

        String asset_type = null;
        long asset_id = -1;
        
        String input_id = dsr.GetAssetUniqueId();
        if(input_id == null)
        {
            sError.append("No unique id found in input data, skip..");
            doProceed = false;
        }

        // get asset id,asset type from map table
        if(doProceed)
        {
            String [] info = getMapTableInfo(conn, input_id, sError);
            if(info == null)
            {
                doProceed = false;
            }
            else
            {
                asset_id = Long.parseLong(info[0]);
                asset_type = info[1];
            }
            
        }


        // Get params that map directly to data extract fields
        String productTableName = asset_type;
        String tableGroups = bulkLoader.getGroupTableName(asset_type);
        String productGroupRelationTableName = tableGroups + "_Group";
        String productGroupRootTableName = tableGroups + "_Root";
        String productGroupTableName = tableGroups;

    
        String updatedBy = dsr.GetUpdatedByUserName();                        // UpdatedBy
        if (updatedBy == null) {
            updatedBy = dsr.GetCreatedByUserName();
        }
        String renderTemplateName = dsr.GetRenderTemplateName();           // RenderTemplate;
        String name = dsr.GetAssetName();                                  // Name
        String assetDescription = dsr.GetAssetDescripiton();               // Description        
        String updateStatus = dsr.GetAssetUpdateStatus();// UpdateStatus
        String path = dsr.GetAssetPath();
        String filename = dsr.GetAssetFilename();
        
        if(updateStatus == null)
        {
            updateStatus = dsr.GetAssetStatus();
        }
        
        // don't allow updates to group asset types having children.
        if(doProceed && bulkLoader.doValidate())
        {
            doProceed = isGroupWithChildren(asset_type,asset_id,conn,sError);
        }

        // don't update it if its asset type is currently revision-tracked
        if(doProceed && bulkLoader.doValidate())
        {
            doProceed = isAssetTypeRevTrackedCurrently(asset_type,conn,sError);
        }
        if(!doProceed)
        {
           // give error up the chain and skip...
           FeedbackStatus fs = new FeedbackStatus(1,sError.toString());
           feedback.Add(dsr.GetAssetUniqueId(), fs);
           return;
        }
     
        int pstatus = 0;  
        try
        {                      
            //-----  Start build the Update of productTableName
             String sProducts = "UPDATE " + productTableName +  " SET" +
                 " name=" + quoted(name == null ? null : replace(name,"'","''",true)) + "," +
                 " template=" + quotedText(renderTemplateName)  + "," +
                 " status=" + quotedText(updateStatus)  + "," +
                 " updatedby=" + quoted(replace(updatedBy,"'","''",true)) +"," + 
                 " updateddate=" + date_string  +"," + 
                 " description="+quoted(replace(assetDescription,"'","''",true));
             if(path != null)
             {
                sProducts +=", path="+quoted(replace(path,"'","''",true) );
             }
             if(filename != null)
             {
                sProducts += ", filename="+quoted(replace(filename,"'","''",true));
             }
             sProducts +=" where id = " + Long.toString(asset_id);
             sqlList.add(sProducts);

        } // end try
        catch(Exception e)
        {
            pstatus = -1;  
            sError.append("General Exception:"+e.getMessage());
        }

        // An update replaces all the attributes that the asset has. So we are doing a delete followed by an insert.
        Iterator e = dsr.GetAttributeNames();
        while (e.hasNext())
        {
            String attributeName = (String)e.next();
            // get attribute data
            String attrID = bulkLoader.getAttributeId(asset_type,attributeName);
            String colName = bulkLoader.getAttributeColumnName(asset_type,attrID);
            String attrType = bulkLoader.getAttributeType(asset_type,attrID);

            ArrayList al = dsr.GetAttributeValue(attributeName);
            if (al.get(0) == null)
            {
                // if the first element starts with a null we do a delete
                deleteAttribute(asset_type,asset_id,attrID,sqlList);
            }
            else
            {
                // otherwise, do a delete, followed by an insert for each entry.
                deleteAttribute(asset_type,asset_id,attrID,sqlList);

                for (int j=0;j<al.size();j++)
                {
                    addAttribute(asset_type,asset_id,attributeName,attrID,attrType,al.get(j),colName,sqlList,insertedAttrList,sError);
                }
            }
        }

        // detach the asset from the groups requested for delete
        ArrayList groupList = dsr.GetParentGroupsForDelete();
        if(!groupList.isEmpty())
        {
            for(int i=0; i<groupList.size(); i++)
            {
                String val = (String)groupList.get(i);
                String groupID = bulkLoader.getGroupId(asset_type,val);
                if(groupID == null)
                {
                    System.out.println("Illegal group specified: '"+val+"'\n");
                    sError.append(" Illegal group specified: '"+val+"'\n");                    
                }
                else
                {
                    deleteImmediateParent(sqlList, asset_type, Long.toString(asset_id),groupID,sError);
                }
            }
        }
        ArrayList addGroups = dsr.GetParentGroups();
        if(addGroups.isEmpty())
        {
            // Only insert a root row if the asset would otherwise be orphaned.
            // We need to do some processing to figure that out. 
            try
            {
                // generate a list of current primary parent groups
                String thisQuery = "SELECT DISTINCT " + productGroupTableName + ".name FROM " +
                    productGroupTableName+","+productGroupRelationTableName+ " WHERE "+
                    productGroupRelationTableName+".childid="+Long.toString(asset_id) +" AND "+
                    productGroupRelationTableName+".childtype=" + quoted(asset_type) + " AND "+
                    productGroupRelationTableName+".primarycount>0 AND " + productGroupTableName
                    + ".id=" + productGroupRelationTableName +".parentid" ;
                Hashtable currentAncestors = CSDBManager.getNewHashTableFromQuery(conn, "name", "name", thisQuery);

                // if every current parent is removed by the delete statements above, we'll insert a root
                if( currentAncestors!=null && !currentAncestors.isEmpty())
                {
                    if ( groupList != null && !groupList.isEmpty()  )
                    {
                        for(int p=0; p<groupList.size(); p++)
                        {
                            currentAncestors.remove( (String) groupList.get(p) );
                        }
                        // if another exists, we don't insert a root
                        if( currentAncestors.isEmpty())
                        {
                            String insertQuery = "INSERT INTO "+ productGroupRootTableName
                                + " (id, rootid, roottype) VALUES (" + getUniqueId() + "," 
                                + Long.toString(asset_id) + "," + quoted(asset_type) + ")";
                            sqlList.add(insertQuery);
                        }                
                    }
                }     
            }
            catch (Exception excp)
            {
                System.out.println("Exception in doUpdates() inserting root nodes:"+excp.getMessage());
            }
        }
        else
        {   // delete root 
            try
            {
                // check if already a root i.e. row leftover from import with parent(s)
                String thisQuery = "SELECT rootid FROM " + productGroupRootTableName + " WHERE rootid="+Long.toString(asset_id)
                                   + " and roottype="+quoted(asset_type) ;

                Hashtable isARoot = CSDBManager.getNewHashTableFromQuery(conn, "rootid", "rootid", thisQuery);
                if( isARoot ==null ||  isARoot.isEmpty())
                {
                    // if not a root nothing to do
                }
                else 
                {
                    // the asset gets parents now, so remove it from the root table
                    String deleteQuery = "delete from "+  productGroupRootTableName + " where rootid="+Long.toString(asset_id) 
                                  + " and roottype="+quoted(asset_type) ;
                    sqlList.add(deleteQuery);   
                }
               
            }
            catch (Exception excp)
            {
                System.out.println("Exception in doUpdates() deleting root nodes:"+excp.getMessage());
            }
        }


        int size = 0;
        if(!addGroups.isEmpty())
        {
            size = addGroups.size();
            for(int k=0; k<size; k++)
            {    
                String groupName = (String)addGroups.get(k);
                if(groupName !=  null) { addGroup(asset_type, asset_id, groupName,conn,sqlList,insertedAttrList,sError); }
            }
        }

        idsInBatch.add(input_id);
        
        // flag it for approval in map table
        String  approval_notify = "update "+idMapTable + 
            "  set approval_notify="+quoted("T")+ " , needs_approval="+ quoted("T") + ", updated_date="+ date_string
            + " where asset_id = "+ quoted(Long.toString(asset_id));
        sqlList.add(approval_notify); 
        
        FeedbackStatus fs = new FeedbackStatus(Long.toString(asset_id),pstatus,sError.toString());
        feedback.Add(dsr.GetAssetUniqueId(), fs);
    } // end method doUpdates

   
    /**
     * Attempt to get a Assettype and Asset id for an assets input_id
     * @param conn
     * @param input_id
     * @param sError
     */
    private String[] getMapTableInfo(Connection conn,String input_id,StringBuffer sError)
    {
        String [] info = null;
        String idInfoSql = "select asset_id,asset_type from "+ idMapTable + " where input_id =?";
        ResultSet rs = null;
        PreparedStatement stmt = null;
        try
        {
            stmt = conn.prepareStatement(idInfoSql);
            stmt.setString(1,input_id);
            rs = stmt.executeQuery();
           

            if(rs.next())
            {
                info = new String[2];
                info[0] = rs.getString(1);
                info[1] = rs.getString(2);
            }
            else
            {
                sError.append(" No csee data found for input id:"+input_id);
            }
        }
        catch(SQLException e) 
        {
            // all CMS root cause failures + all SQL Exception failures.
            CSDBManager.processSQLException(e);  
            sError.append(" SQL Exception " + e.getMessage()  + e.getErrorCode() ); 
        }
        finally
        {
            try 
            {
                if (rs != null)
                {
                    rs.close(); 
                }
                if (stmt != null) 
                {
                    stmt.close(); 
                }
            }  
            catch (Exception  ex1) 
            {
            }
        }
        return info;
    }

    /**
     * Don't import a group that has child assets
     * @param asset_type
     * @param asset_id
     */
    private boolean isGroupWithChildren(String asset_type, long asset_id,
                                                   Connection conn,StringBuffer sError)
    {
        boolean bProceed = true;
        if ( bulkLoader.isGroup(asset_type) )
        { 
            int num_children = -1;
            StringBuffer how_many_children =  new StringBuffer("");

            if (Utils.isValidString(asset_type))
                how_many_children =
                            how_many_children.append("select count(*) as children from " + asset_type 
                                                     + "_Group where  parentid=? and primarycount >0 ");  // import

            ResultSet rs = null;
            PreparedStatement stmt = null;
     
            try
            {
                stmt = conn.prepareStatement(how_many_children.toString());
                stmt.setLong(1, asset_id);
                rs = stmt.executeQuery();
                rs.next();

                num_children = rs.getInt("children");
             
                if  (num_children > 0 ) // asset has children
                  { bProceed = false;
                     sError.append("Cannot import this group, has some child assets. group:"+asset_type + "id="+asset_id);
                   }
            }
            catch(SQLException e) 
            {
                // all CMS root cause failures + all SQL Exception failures.
                CSDBManager.processSQLException(e);  
                sError.append(" SQL Exception " + e.getMessage()  + e.getErrorCode() ); 
                bProceed = false;
            }
            finally
            {
                try 
                {
                    if (rs != null) {rs.close(); }
                    if (stmt != null) { stmt.close(); }
                }  
                catch (Exception  ex1) {}
            }
         
        }

        return bProceed;
    }

    /**
     * Check if asset is currently approved for publish
     */
    private boolean isPublishApprovedCurrently(String asset_type, long asset_id, Connection conn,StringBuffer sError)
    {
        boolean bProceed = true;
        String approvalSql = "select count(*) as foo from ApprovedAssets where assetid=? and assettype=? and ((state="+
                                      quoted("A")+" or state="+quoted("H")+") or (tstate="+quoted("A")+" or tstate="+quoted("H")+"))";

        ResultSet rs = null;
        PreparedStatement stmt = null;
        try
        {
                int count = -1;
                stmt = conn.prepareStatement(approvalSql); // import
                stmt.setLong(1, asset_id);
                stmt.setString(2,asset_type);                
                rs = stmt.executeQuery();

                rs.next();
                count = rs.getInt("foo");
                if(count>0)
                {
                    bProceed = false;
                    sError.append("Cannot import this asset, asset is currently approved for publish for some target");
                }
        }
        catch(SQLException e) 
        {
            // all CMS root cause failures + all SQL Exception failures.
            CSDBManager.processSQLException(e);  
            sError.append(" SQL Exception " + e.getMessage()  + e.getErrorCode() ); 
            bProceed = false;
        }
        finally
        {
            try 
            {
                if (rs != null) {rs.close(); }
                if (stmt != null) { stmt.close(); }
            }  
            catch (Exception  ex1) {}
        }

        return bProceed;
    }


   private boolean isAssetTypeRevTrackedCurrently(String asset_type, Connection conn,StringBuffer sError)
   {
        if(revTrackInfo.containsKey(asset_type))
        {
            Boolean b = (Boolean) revTrackInfo.get(asset_type);
            return b.booleanValue();
        }
      
       // if assettype is still revision tracked then it has to have an entry in RTInfo table
        String revTrackSql = "select count(*) as foo from RTInfo where tblname=?";
        boolean bProceed = true;

        ResultSet rs = null;
        PreparedStatement stmt = null;
        try
        {
                int count = -1;
                stmt = conn.prepareStatement(revTrackSql);
                stmt.setString(1, asset_type);
                rs = stmt.executeQuery();

                rs.next();
                count = rs.getInt("foo");
                if(count>0)
                {
                    bProceed = false;
                    sError.append("Cannot import this asset, "+asset_type+" is currently being revision-tracked. ");
                }
        }
        catch(SQLException e) 
        {
            // all CMS root cause failures + all SQL Exception failures.
            CSDBManager.processSQLException(e);  
            sError.append(" SQL Exception " + e.getMessage()  + e.getErrorCode() ); 
            bProceed = false;
        }
        finally
        {
            try 
            {
                if (rs != null) {rs.close(); }
            }  
            catch (Exception  ex1) {}
        }
        revTrackInfo.put(asset_type,new Boolean(bProceed));
        return bProceed;
   }


    /**
     * Remove attribute from current asset
     * @param asset_type
     * @param asset_id
     * @param attrId 
     * @param sqlList 
     */
    private void deleteAttribute(String asset_type, long asset_id, 
                                String attrId, ArrayList sqlList)  throws SQLException
    {
        // get attribute data. 
        String productAttributeTableName = asset_type+"_Mungo";    
        String productAMapTableName = asset_type+"_AMap";    
        String delSqlOne = "delete from "+ productAttributeTableName + " where cs_ownerid="+Long.toString(asset_id)+
                           " and cs_attrid = " + attrId + " and cs_assetgroupid is null";
        String delSqlTwo = "delete from "+productAMapTableName+" where ownerid="+Long.toString(asset_id)+
                           " and attributeid = "+attrId+" and inherited is null";
        sqlList.add(delSqlOne);
        sqlList.add(delSqlTwo);

        // handle case when local singular value-styled attr is deleted.   
        String attrValueStyle = bulkLoader.getAttributeValueStyle(asset_type,attrId);
        if(attrValueStyle.compareToIgnoreCase("S")==0)
        {
            sqlList.add("UPDATE "+ productAttributeTableName+
                        " set cs_islegal=NULL where cs_ownerid = "
                        + Long.toString(asset_id)+" and cs_attrid = " + attrId +
                        " and cs_assetgroupid is not null");
        }
    }


    /**
     * Add new attribute to a previously inserted asset.
     * @param asset_type
     * @param asset_id
     * @param sqlList  global list of sql to be executed
     */
    private void addAttribute(String asset_type, long asset_id, String attributeName, String attrID, String attrType,
                              Object attrValue, String colName, ArrayList sqlList,HashMap insertedAttrList, StringBuffer sError)  throws SQLException
    {
         // get attribute data. 
         String productAttributeTableName = asset_type+"_Mungo";    
         String productAMapTableName = asset_type+"_AMap";
          
         String valueString = convertToDBFormat(attrID, attrValue, attributeName, attrType);                        

         // mirrors the attribute insert used in doInserts
         if(valueString != null)
         {
             // attr is legal write to db + update feedback
            String dSql = "INSERT INTO " +productAttributeTableName+ " (id,cs_ownerid,cs_attrid,"+colName+") VALUES ("+getUniqueId()+","+Long.toString(asset_id)+","+attrID+","+ valueString +")"; 
            sqlList.add(dSql);
            //----- start build query
            String dQueryAttrDef = "INSERT INTO " +productAMapTableName+ " (id,ownerid,attributeid) VALUES ("+getUniqueId()+","+Long.toString(asset_id)+","+attrID+")";  
            sqlList.add(dQueryAttrDef);
            //---- end build query            
            insertedAttrList.put(attrID,null);
            
            // a local value overrides inherited values of a single value attribute
            String attrValueStyle = bulkLoader.getAttributeValueStyle(asset_type,attrID);
            if(attrValueStyle.compareToIgnoreCase("S")==0)
            {
                sqlList.add("UPDATE "+ productAttributeTableName+
                            " set cs_islegal="+quoted("F")+" where cs_ownerid = "
                            + Long.toString(asset_id)+" and cs_attrid = " + attrID +
                            " and cs_assetgroupid is not null");
            }  
        } 
        else
        {
            sError.append("Illegal data for attribute:"+attributeName+"column name:"+colName+"  possibly due to datatype mismatch");
        }
    } // end addAttribute


    /**
     * Detach the asset from an immediate parent group.
     * Deletes rows from GroupRelation for both direct parent and ancestors,
     * and the AttributeMap and Attribute rows inherited from that parent
     * @param sqlList Used in Global Transaction
     * @param assetType
     * @param assetID
     * @param parentAssetID
     * @param sError
     */
    private void deleteImmediateParent(  ArrayList sqlList, String assetType, String assetID, String parentAssetID, StringBuffer sError) throws SQLException
    {
        String tableGroups = bulkLoader.getGroupTableName(assetType);
        String productTableName = assetType;
        String productAttributeTableName = productTableName+"_Mungo";
        String productAMapTableName = productTableName+"_AMap";
        String productGroupRelationTableName = tableGroups+"_Group";
        String productGroupAttributeTableName = tableGroups+"_Mungo";        
        String productGroupRootTableName = tableGroups+"_Root";
        String productGroupAMapTableName = tableGroups+"_AMap";

        // delete the parent & ancestors entries from the group relation table 
        String deleteGroupTableEntries =  "delete from "+ productGroupRelationTableName + " where  "+ productGroupRelationTableName+".childid="
            + assetID + " and "+ productGroupRelationTableName+".childtype=" +  quoted(assetType) + " and (("
            + productGroupRelationTableName+".parentid="+ parentAssetID+ ") or "
            
            // select ancestors from group relation table
            + productGroupRelationTableName+".parentid in (select B.parentid from " + productGroupRelationTableName + " B where B.childid="+parentAssetID+"))"; 
        sqlList.add(deleteGroupTableEntries);

        //delete the inherited from parent entry.  Also deletes all inherited entries related to that parent
        String deleteMapTableEntries =  "delete from "+ productAMapTableName + " where ownerid="+ assetID + " and inherited=" +  parentAssetID;
        sqlList.add(deleteMapTableEntries);

        // delete attribute values inherited from that parent.
        String deleteInheritedAttributes ="delete from "+productAttributeTableName +"  where cs_ownerid="+ assetID + " and cs_assetgroupid="+parentAssetID;
        sqlList.add(deleteInheritedAttributes);

    } //end deleteImmediateParent

    /**
     * Add an asset to a specific group.
     * Adds & copies rows in GroupRelation , AttributeMap, Attribute table 
     * for both direct parent and ancestors
     * @param sqlList Used in Global Transaction
     * @param assetType
     */
    private void addGroup(String assetType, long asset_id, String groupName,Connection conn,ArrayList sqlList,HashMap insertedAttrList, StringBuffer sError) throws Exception
    {
        String groupID = bulkLoader.getGroupId(assetType,groupName);
        if(groupID == null)
        {
            System.out.println("Illegal group specified: '"+groupName+"'\n");
            sError.append(" Illegal group specified: '"+groupName+"'\n");                    
        }
        else
        {
           addImmediateParent(conn,sqlList,assetType,Long.toString(asset_id),groupID,insertedAttrList,sError);                 
        }
    } // end addGroup

    /**
     * Get the next unique Id for this DataSlice, fetching a new set from the BulkLoader when the current one is used up
     */     
    private String getUniqueId()
    {
        if (currentId >= upperLimit)
        {
                long setSize =  dataSlice.GetRowCount()*IDS_PER_ASSET;
                currentId = Long.parseLong( bulkLoader.getUniqueIdSet(setSize) );
                upperLimit = currentId + setSize;

        }

        return String.valueOf(currentId++);
    }      
} // end class
