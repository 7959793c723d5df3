/*
 * Holds a table of string cells with per-column definitions (name, SQL schema text and type code)
 * and exports it as XML, or as HTML with hidden metadata comments. Cells live either in
 * column-major vectors filled by addCell or loadFromList, or are read on demand from an attached
 * IDBResult. Once setIDBResult is called, that result takes precedence in getCell and getRowCount.
 * Row operations read through getCell and write through addCell or setCell. Both exporters run the
 * same header loop and the same all-or-selected row loop, so their output follows getColumnCount
 * and getRowCount.
 */
package COM.AldeNo.Util;

import COM.AldeNo.CS.IList;
import COM.AldeNo.Common.ftDBTable;
import COM.AldeNo.Common.ftSysInfo;
import COM.AldeNo.Interfaces.IDBCol;
import COM.AldeNo.Interfaces.IDBResult;
import COM.AldeNo.Tree.TreeTable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public  class TableData {
  
  private final Log    log = LogFactory.getLog("oracle.wcsites");
  
  /**
   * Column-major storage: element c is a Vector holding column c's cells by row index, and either
   * level may contain null padding left by addCell.
   */
  private final Vector m_vColumns;
  /**
   * TDColumnDef entries indexed by column; the size of this list, not of m_vColumns, is what
   * getColumnCount reports.
   */
  private final List m_vHeaders;
  private String         m_sTableName;
  private String         m_sType = null;
  private String         m_sDatabaseType;
  private boolean        m_bTracked =false; /* is this a tracked table */
  /**
   * When set, getCell reads from this result instead of m_vColumns, and loadFromList skips copying
   * data.
   */
  private IDBResult      m_oIDBResult;
  /**
   * addHeader sets this once any header differs from its lower-case form; nothing in this class
   * resets it afterwards.
   */
  public  boolean        m_bMixedCaseColumnNames;

  public final static int COLTYPENUMBER  = 0;
  public final static int COLTYPETEXT    = 1;
  public final static int COLTYPEDATE    = 2;
  public final static int COLTYPEBINARY  = 3;
  public final static int COLTYPEUNKNOWN = 4;
  
  public final static int BASETMLVERSION = 3;
  public final static int HTMLTABLEVERSION = 3;
  protected final static String sVersion  = "version"; //table version attribute
  protected final static int iVersion = 1; //current table version
  protected final static String sDatabase  = "dbt"; //db type
  /**
   * These evaluate to lower-case attribute names for the XML schema elements.
   */
  protected final static String sCName = "COLNAME".toLowerCase();
  protected final static String sCType = "COLTYPE".toLowerCase();  
  
  public TableData() {
    m_vColumns = new Vector();
    m_vHeaders  = new ArrayList();
    m_sTableName = "";
    m_bMixedCaseColumnNames = false;
    m_sDatabaseType = "";
  }
 
  /**
   * Copies the header and column lists, but the TDColumnDef objects and the per-column Vectors are
   * shared with src, so setCell or setHeader on one copy shows in the other. The table type and
   * any attached IDBResult are not carried over.
   */
  public TableData(TableData src) {
    m_vHeaders = new ArrayList(src.m_vHeaders);
    setTableName(src.getTableName());
    m_bMixedCaseColumnNames = src.m_bMixedCaseColumnNames;
    m_sDatabaseType = src.m_sDatabaseType;
    m_vColumns = new Vector(src.m_vColumns);
    m_bTracked =src.m_bTracked;
  }

  /**
   * Row count drops to 0 unless an IDBResult is attached.
   */
  public void emptyTable(){
    //Keep headers...
    m_vColumns.clear();
  }
  
  /**
   * Finds the row index of a value in a specifed column.
   * @return int : -1 if not found or index of the first row containing the value (0-based).
   */
  public int findRow(String key, int column)
  {
  	for(int j = 0; j < getRowCount(); j++)
  	{
    	// getCell returns an empty string rather than null, so a missing cell matches only an
    	// empty key, and a null key never matches.
    	if(getCell(j, column).equals(key))
    	{
      	return(j);
    	}
  	}
  	return(-1);
  }
  
  
  /**
   * Appends row 'row' of td as a new last row; nothing changes if the column counts differ or row
   * is past td's last row.
   */
  public boolean addRow(TableData td, int row)
  {
  	return(rowUpdate(td, row, -1));
  }
  
   /**
    * Overwrites row 'to' with row 'from' of td; 'to' must already exist, because setCell never
    * grows a column.
    */
   public boolean replaceRow(TableData td, int from, int to)
  {
  	if (to >= getRowCount())
  	{
  	return(false);
    }
  	return(rowUpdate(td, from, to));
  }
  
  
  

  /**
   * Treats both forms of the non-breaking-space token as empty; any other value passes through
   * unchanged.
   */
  protected String getGoodString(String sData){
    String sRC;
    if (sData.equals("&nbsp:") || sData.equals("&nbsp"))
      sRC = "";
    else
      sRC = sData;
    return sRC; 
  }

  /**
   * Overwrites only an existing cell. Unlike addCell, it returns false without growing anything
   * for a null value, a missing column or a row beyond that column's length.
   */
  public boolean setCell(int nRow, int nCol, String val)
  {
    if (val == null)
      return false;
    if(nCol < m_vColumns.size()){
      Vector v = (Vector)m_vColumns.get(nCol);
      if(v != null)
        if(nRow < v.size()){
          v.setElementAt(val, nRow);
          return true;
        }
    }
    return false;
  }
  
  public void setIDBResult(IDBResult oIDBResult)
  { m_oIDBResult = oIDBResult; }
  
  /**
   * Returns null when the column is absent from the result, which getCell turns into an empty
   * cell; any failure, including the rejected type code 13, surfaces as NoSuchFieldException.
   */
  private Object load(String sColumn) throws NoSuchFieldException
  {
    IDBCol oIDBCol;
    Object result = null;
    if ((oIDBCol = m_oIDBResult.GetColInResultSet(sColumn)) != null) {
      try {
        // column type codes as reported by IDBCol
        switch(oIDBCol.GetColType()) {
          case 13:
            throw new Exception("Invalid type for column " + sColumn);
          case 65:
            if (oIDBCol.ColAllowsNull()) {
              result = "";
            } else {
              // Values of type code 65 are not read. A placeholder is built from the column name
              // and the zero-based row, e.g. column img at current row 3 gives img2.out.
              result = sColumn + Integer.toString(m_oIDBResult.GetCurrentRow() - 1) + ".out";
            }
            break;
          default :
            result = m_oIDBResult.GetColumnValueString(sColumn);
            // A null value becomes empty only for nullable columns; otherwise null is returned,
            // and getCell keeps its empty default anyway.
            if (result == null && oIDBCol.ColAllowsNull()) {
              result = "";
            }
            break;
        }
      }
      catch(Exception e) {
        throw new NoSuchFieldException(sColumn);
      }
    }
    return result;
  }

  public String getCell(int nRow, int nCol)
  {
    String sRC = "";  // empty String
    String sTemp;
    String colname;
    
    if(m_oIDBResult != null){
      // IDBResult rows are one-based, so table row n is result row n+1, and MoveTo is skipped when
      // the cursor is already there. If the move fails, the cell reads as empty.
      if ((nRow + 1 == m_oIDBResult.GetCurrentRow()) || (m_oIDBResult.MoveTo(nRow + 1))) {
        colname = getHeader(nCol);
        getType(nCol);

        try {
          if (ftUtil.goodString(colname)) {
            Object object = load(colname);
            if (object instanceof String) {
            	sRC = (String)object;
            }
          }
        }
        catch(Exception e) {
          log.error("Exception getting data for column " + colname, e);
          // A read error yields the marker ?? so that exports can continue.
          sRC = "??"; // oops
        }
      }
      
    }else  if(nCol < m_vColumns.size()){
      Vector v = (Vector)m_vColumns.get(nCol);
      if(v != null){
        if(nRow < v.size()){
          sTemp = (String)v.get(nRow);
          if (sTemp != null) {
            sRC = sTemp;
          }
        }
      }
    }
    return sRC;
  }

  public void addCell(int nRow, int nCol, String sData)
  {
      // Grows both levels as needed, padding with null. For example, addCell(5, 2, x) on an empty
      // table gives three columns with only the third non-null, holding six rows, yet getRowCount
      // still reports 0 because it measures column 0.
      if(nCol >= m_vColumns.size()){
        m_vColumns.setSize(nCol + 1);
      }
      Vector vRow = (Vector)m_vColumns.get(nCol);

      if(vRow == null){
        vRow = new Vector();
        m_vColumns.setElementAt(vRow, nCol);
      }
      if(nRow >= vRow.size()){
        vRow.setSize(nRow + 1);
      }
      // sData must be non-null, since getGoodString calls equals on it.
      vRow.setElementAt(getGoodString(sData), nRow);
  }

  /**
   * nCol may be at most the current header count, because ArrayList.add throws
   * IndexOutOfBoundsException for an index past the end; headers are therefore appended in column
   * order or replaced in place.
   */
  public void addHeader(int nCol, String sData, String sSchema, int nColType)
  {
    String sColumnName = getGoodString(sData);
    TDColumnDef t = new TDColumnDef(sColumnName, getGoodString(sSchema), nColType);
    if(nCol >= m_vHeaders.size()){
      m_vHeaders.add(nCol, t);
    }else{
      m_vHeaders.set(nCol, t);
    }
    
    // Check for mixed case column names
    if (!(sColumnName.equals(sColumnName.toLowerCase()))) {
      m_bMixedCaseColumnNames = true;
    }
  }


  /**
   * Out-of-range or null entries read as empty; getSchema and getType follow the same pattern,
   * with getType defaulting to COLTYPEUNKNOWN.
   */
  public String getHeader(int nCol)
  {
    String sRC = "";
    if(nCol < m_vHeaders.size())
    {
      TDColumnDef t = (TDColumnDef)m_vHeaders.get(nCol);
      if (t != null) {
        sRC = t.getName();
      }
    }
    return sRC;
  }

  public boolean setHeader(int nCol, String header)
  {
    if(nCol < m_vHeaders.size())
    {
      TDColumnDef t = (TDColumnDef)m_vHeaders.get(nCol);
      if (t != null) {
        t.setName(header);
        return true;
      }
    }
    return false;
  }
  
  public String getSchema(int nCol)
  {
    String sRC = "";
    if(nCol < m_vHeaders.size())
    {
      TDColumnDef t = (TDColumnDef)m_vHeaders.get(nCol);
      if(t != null){
        sRC = t.getSchema();
      }
    }
    return sRC;
  }

  public boolean setSchema(int nCol, String schema)
  {
    if(nCol < m_vHeaders.size())
    {
      TDColumnDef t = (TDColumnDef)m_vHeaders.get(nCol);
      if(t != null){
        t.setSchema(schema);
        return true;
      }
    }
    return false;
  }
  
  public int getType(int nCol)
  {
    int nType = COLTYPEUNKNOWN;
    if (nCol < m_vHeaders.size())
    {
      TDColumnDef t = (TDColumnDef)m_vHeaders.get(nCol);
      if (t != null) {
        nType = t.getType();
      }
    }
    return nType;
  }

  public boolean setType(int nCol, int type)
  {
    // Accepts only the four concrete types 0 to 3, so COLTYPEUNKNOWN cannot be set this way.
    if (type >= COLTYPENUMBER && type < COLTYPEUNKNOWN && nCol < m_vHeaders.size())
    {
      TDColumnDef t = (TDColumnDef)m_vHeaders.get(nCol);
      if(t != null){
        t.setType(type);
        return true;
      }
    }
    return false;
  }  
  
  public boolean fieldIsDateTime(int nCol)
  {
  	if (getType(nCol) == COLTYPEDATE)
  		return(true);
  	else
  		return(false);
  }
  

  
  public void setTableType(String sType) {
    // An unrecognised type name is ignored and the previous type, initially null, is kept.
    if (ftSysInfo.typeFromString(sType) != -1)
      m_sType = sType;
  }

  public void setTableName(String sName)
  {
    m_sTableName = (sName == null ? "" : sName);
  }
  /*is this a tracked table? */
  public final void setTracked(boolean bTracked)
  {
    m_bTracked =bTracked;
  }
  
  public String getTableTypeString()
  {
    return m_sType;
  }

  public void setDatabaseType(String sDBType)
  { m_sDatabaseType = sDBType; }

  public String getDatabaseType()
  { return m_sDatabaseType; }

  public String getTableName()
  {
    return m_sTableName;
  }
  
  public int getRowCount()
  {
    // An attached result counts only when it has data. Otherwise the length of column 0 is the row
    // count, so longer columns built by addCell are not reflected.
    int nRC = 0;
    if (m_oIDBResult != null && m_oIDBResult.HasData()) {
      nRC = m_oIDBResult.GetRowCount();
    }else if (m_vColumns.size() > 0) {
        Vector v = (Vector)m_vColumns.get(0);
        if (v != null) {
          nRC = v.size();
        }
      }
    return nRC;
  }

  public int getColumnCount()
  {
    return(m_vHeaders.size());
  }


  /**
   * SelectedRows null exports every row; any exception yields null.
   */
  public StringBuffer exportXML(int[] SelectedRows, String sDBType) {
    ByteArrayOutputStream os = new ByteArrayOutputStream(1024);

    try {
      _exportXML(SelectedRows, sDBType, os);
      return(new StringBuffer(os.toString()));
    } catch (Exception e) {
      return(null);
    }
  }
 
  /**
   * Appends a table element covering all rows to doc and writes the whole document to os when os
   * is non-null; null signals failure.
   */
  public DOMSoapNode exportXML(DOMSoapNode doc, String sDBType, OutputStream os) {
    try {
    	return(_exportXML(doc, null, sDBType, os));
    } catch (Exception e) {
      return(null);
    }
  }

  private DOMSoapNode _exportXML(int[] SelectedRows, String sDBType, OutputStream os) throws IOException {
    return(_exportXML(null, SelectedRows, sDBType, os));
  }

  private DOMSoapNode _exportXML(DOMSoapNode doc, int[] SelectedRows, String sDBType, OutputStream os) throws IOException {
    if(doc == null){
    	doc = new DOMSoapNode();
    }
    // A missing doc is created here, so the table element becomes a child of a document either
    // way.
    DOMSoapNode table = doc.createElement("table");
    
    table.setAttribute(sVersion,Integer.toString(iVersion));
    table.setAttribute("tablename", getTableName());

    String sTablType = getTableTypeString();

    if (ftUtil.goodString(sTablType))
      table.setAttribute("systable", sTablType);
    if (ftUtil.goodString(sDBType))
      table.setAttribute(sDatabase, sDBType);

    int i, j, isz;

    isz = getColumnCount();
    for(i=0;i < isz; i++){
      String Type = null;
      switch (getType(i)) {
        case COLTYPENUMBER :
          Type = "(integer)";
          break;
        case COLTYPETEXT :
          Type = "(text)";
          break;
        case COLTYPEDATE :
          Type = "(date/time)";
          break;
        case COLTYPEBINARY :
          Type = "(binary)";
          break;
        case COLTYPEUNKNOWN :
          Type = "Unknown argument:";
          break;
        default :
          Type = null;
          break;
      }

      String h = getHeader(i);
      
      DOMSoapNode elem = table.createElement("schema");
      
      elem.setAttribute(sCName, h);
      
      // coltype joins the schema text and a label, e.g. schema INTEGER on a COLTYPENUMBER column
      // gives INTEGER;(integer); a type outside 0 to 4 leaves just the schema.
      String s = getSchema(i);
      if (Type != null)
        s += ";" + Type;

      elem.setAttribute(sCType, s);
    }

    int sz, cz, k;

    boolean bAll = (SelectedRows == null);
    // SelectedRows lists row indexes in output order and may repeat or reorder rows; an index past
    // the last row exports empty cells.
    sz = (bAll ? getRowCount() : SelectedRows.length);
    for(i = 0; i < sz; i++){
      DOMSoapNode row = table.createElement("row");
      k = (bAll ? i : SelectedRows[i]);

      cz = getColumnCount();
      for(j = 0; j < cz; j++)
      {
        DOMSoapNode cell = row.createElement("cell");
        cell.createCDATASection(getCell(k, j));
      }
    }
    
    try {
      if (os != null)
      	doc.dumpOutput(os);
    } catch (Exception e) {
      // A write failure is reported as a null return rather than thrown.
      doc = null;
    }
    return doc;
  }
  
  public FStringBuffer exportHTML(int[] SelectedRows, String sDBType) {
    try {
      return(exportHTML(SelectedRows, sDBType, false));
    } catch(Exception e) {
      return null;
    }
  }
  
  /**
   * Closing the PrintWriter also closes os, so the caller's stream cannot be reused afterwards.
   */
  public void exportHTML(int[] SelectedRows, String sDBType, boolean bRowSummary, OutputStream os) throws IOException
  {
    PrintWriter oPrintWriter = new PrintWriter(os);
    
    exportHTML(SelectedRows, sDBType, bRowSummary, oPrintWriter);
    
    oPrintWriter.close();
  }
  
  /**
   * Wraps the table fragment in a full page; any exception yields null.
   */
  public FStringBuffer exportHTML(int[] SelectedRows, String sDBType, boolean bRowSummary) {
    StringWriter oStringWriter = new StringWriter();
    PrintWriter oPrintWriter = new PrintWriter(oStringWriter);
       
    try
    {
      oPrintWriter.print(ftHTML.startpage(ftHTML.gencomment()));      
      
      exportHTML(SelectedRows, sDBType, bRowSummary, oPrintWriter);
      
      //end page
      oPrintWriter.print(ftHTML.endpage());
      oPrintWriter.flush();
     
      return new FStringBuffer(oStringWriter.toString());
       
    }catch (Exception e) {
    	return null;
    }
  }
  
  public void exportHTML(int[] SelectedRows, String sDBType, boolean bRowSummary, PrintWriter oPrintWriter) throws IOException
  {
    //Generate a unique name based on the tablename
    String wrapperUniqueID = Long.toString(m_sTableName.hashCode() & 0xFFFF);

    //put the version flag in a hidden comment
    oPrintWriter.println();
    // The marker id keeps the low 16 bits of the table name's hash, so it lies between 0 and
    // 65535. Each cell below is enclosed in markers built from it, and the wrapper comment written
    // here records their prefix.
    oPrintWriter.print("<br>\n");    
    oPrintWriter.print("<!--ver:");
    oPrintWriter.print(HTMLTABLEVERSION);
    oPrintWriter.print(":-->");
    oPrintWriter.println();   
    //put the wrapper flag in a hidden comment
    oPrintWriter.print("<!--wrapper:");
    oPrintWriter.print("<ft");
    oPrintWriter.print(wrapperUniqueID);
    oPrintWriter.print(":-->");
    oPrintWriter.println();   
    //the begin delimiter tag
    String wrapperStart = "<ft" + wrapperUniqueID + "b/>";
    //the end delimiter tag
    String wrapperEnd = "<ft" + wrapperUniqueID + "e/>"; 
     
    //put the table name in a hidden comment
    oPrintWriter.println(ftHTML.comment(getTableName()));
    oPrintWriter.print(ftHTML.table(1, 0, 2));    
    oPrintWriter.print(ftHTML.caption(getTableName()));    
    oPrintWriter.println();
    // A null table type is written as fgn in the tt comment; Type is then reused for the column
    // labels.
    String Type = getTableTypeString();
    if (Type == null)
      Type = "fgn";
    oPrintWriter.print("<!--tt:");
    oPrintWriter.print(Type);
    oPrintWriter.print(":-->");
    oPrintWriter.println();
    //is this a tracked table?
    if (m_bTracked ) {
         // The track comment appears only for tracked tables, so its absence means untracked.
         oPrintWriter.print("<!--track:");
         oPrintWriter.print("true");
         oPrintWriter.print(":-->");
         oPrintWriter.println();
      }
    //what type of database
    oPrintWriter.print("<!--dbt:");
    // sDBType is printed as given, so a null value appears as the text null.
    oPrintWriter.print(sDBType);
    oPrintWriter.print(":-->");
    oPrintWriter.println();
    oPrintWriter.print("<tr>");

    int i;
    int j; 
    int isz = 0;

    isz = getColumnCount();
    for(i = 0; i < isz; i++)
    {
      switch (getType(i)) {
        case COLTYPENUMBER :
          Type = "(integer)";
          break;
        case COLTYPETEXT :
          Type = "(text)";
          break;
        case COLTYPEDATE :
          Type = "(date/time)";
          break;
        case COLTYPEBINARY :
          Type = "(binary)";
          break;
        case COLTYPEUNKNOWN :
          Type = "Unknown argument:";
          break;
        default :
          Type = null;
          break;
      }
      String h = getHeader(i);
      // Each header cell shows the name bold and underlined, followed by a hidden comment holding
      // schema;type built as in the XML export.
      h = ftHTML.underlinethis(ftHTML.boldthis(h));
      String s = getSchema(i);
      if (Type != null)
        s += ";" + Type;
      oPrintWriter.print("\t");
      oPrintWriter.print(ftHTML.header(h + ftHTML.comment(s)));
    }
    oPrintWriter.println("</tr>");

    int sz = 0;
    int cz = 0;
    int k = 0;

    boolean bAll = (SelectedRows == null);
    // Row selection works exactly as in the XML export.
    sz = (bAll ? getRowCount() : SelectedRows.length);

    for(i = 0; i < sz; i++)
    {
      k = (bAll ? i : SelectedRows[i]);
      oPrintWriter.println("<tr>");

      cz = getColumnCount();
      for(j = 0; j < cz; j++)
      {
        oPrintWriter.print("\t<td>");
        // Each value sits between the start and end markers inside its td.
        oPrintWriter.print(wrapperStart);
        oPrintWriter.print(getCell(k, j));
        oPrintWriter.print(wrapperEnd);        
        oPrintWriter.println("</td>");
      }

      oPrintWriter.println("</tr>");
    }

    oPrintWriter.print(ftHTML.endtable());
    if (bRowSummary)
    {
      oPrintWriter.print("<br>\n");
      // The summary prints the full row count, even when only selected rows were written.
      oPrintWriter.print(getRowCount());
      oPrintWriter.println();
    }
  }
  
  /**
   * bTable makes dbt the source of the name and the SQL schema text, though dbt is consulted for
   * type and tracking in either mode. Any exception is logged and the method returns false.
   */
  public boolean loadFromList(IList oIList, ftDBTable dbt, boolean bTable, boolean bHeadersOnly){
    try {
      setTableName(bTable ? dbt.getName() : oIList.getName());

      int nType;
      if ((nType = ftSysInfo.typeFromTable(dbt)) != -1)
        setTableType(ftSysInfo.stringFromState(nType));

      setTracked(dbt.isTracked());

      // Columns come from the list when not in table mode, or when a TreeTable is shown through a
      // list with more columns than the table defines.
      boolean bList = !bTable || (dbt instanceof TreeTable && oIList.numColumns() > dbt.getColumnCount());

      int fcount = (bList ? oIList.numColumns() : dbt.getColumnCount());

      boolean[] bValid = new boolean[fcount];
      int[] aiColType = new int[fcount];

      int fnum;

      for (fnum = 0; fnum < fcount; fnum++) {
        String sColumn = (bList ? oIList.getColumnName(fnum) : dbt.getColName(fnum));
        String sSchema = (bTable ? dbt.sqlFromCol(sColumn) : null);

        // In table mode, a column without SQL schema gets no header and is marked invalid so the
        // data loop skips it; in list mode every column becomes text with an empty schema.
        if (!ftUtil.goodString(sSchema)) {
          if (!bTable) {
            bValid[fnum] = true;
            aiColType[fnum] = COLTYPETEXT;
            addHeader(fnum, sColumn, "", COLTYPETEXT);
          } else {
            bValid[fnum] = false;
            aiColType[fnum] = COLTYPEUNKNOWN;
          }
        } else {
          bValid[fnum] = true;
          int nColType;
          // The type tests run in this order, so a column reporting several kinds takes the first
          // match.
          if (dbt.fieldIsDateTime(fnum)) {
            nColType = COLTYPEDATE;
          } else if (dbt.fieldIsText(fnum)) {
            nColType = COLTYPETEXT;
          } else if (dbt.fieldIsBinary(fnum)) {
            nColType = COLTYPEBINARY;
          } else if (dbt.fieldIsNumber(fnum)) {
            nColType = COLTYPENUMBER;
          } else {
            nColType = COLTYPEUNKNOWN;
          }
          aiColType[fnum] = nColType;
          addHeader(fnum, sColumn, sSchema, nColType);
        }
      }

      // Data is copied only when the list has rows, not only headers were requested and no
      // IDBResult is attached, since getCell would otherwise read that result instead.
      if (oIList.hasData() && !bHeadersOnly && m_oIDBResult == null) {

        int nRow = 0;
        int nColumn = 0;

        // move to the first row, then step to the next row on each pass
        oIList.moveToRow(0, 0);
        do {
          nColumn = 0;

          for (fnum = 0; fnum < fcount; fnum++) {
            if (bValid[fnum]) {
              String colname = (bList ? oIList.getColumnName(fnum) : dbt.getColName(fnum));

              String val;
              try {
                switch (aiColType[fnum]) {

                  case COLTYPEBINARY :
                    // Binary values are not fetched. Each gets a placeholder from the column name
                    // and zero-based row (photo in the first row gives photo0.out), or empty when
                    // nulls are allowed.
                    if (dbt.fieldNullsAllowed(fnum)) {
                      val = "";
                    } else {
                      val = colname + Integer.toString(nRow) + ".out";
                    }
                    break;
                  default :
                    val = oIList.getValue(colname);
                    break;
                }
              }catch (Exception e) {
                log.error("Exception getting data for column " + colname, e);
                // A failing value becomes ?? and loading goes on with the next column.
                val = "??"; //oops
              }

              // nColumn counts only valid columns, so cells are packed leftward past skipped ones.
              addCell(nRow, nColumn++, ftUtil.safeString(val));
            }
          }

          nRow++;
        } while (oIList.moveToRow(1, 0));

      }
      return true;
    }catch (Exception ue) {
      log.error("Exception in loading from list " + oIList.getName(), ue);
    }
    return false;
  }
    
  /**
   * A newrow of -1 means append at the current row count; otherwise row newrow is overwritten
   * through setCell, which leaves unchanged any cell it cannot set.
   */
  private boolean rowUpdate(TableData td, int row, int newrow)
  {
  	int sz = td.getColumnCount();
  	// Taken once before the loop because addCell on column 0 would raise getRowCount midway and
  	// spread the new row across two indexes.
  	int x  = getRowCount();
  	
  	if(td.getColumnCount() != getColumnCount() || row >= td.getRowCount())
  	{
    	return(false);
  	}
  	
  	for(int i = 0; i < sz; i++)
  	{
    	if(newrow == -1)
    	{
        addCell(x,         i, td.getCell(row, i));
    	}
    	else
    	{
        setCell(newrow, i, td.getCell(row, i));
    	}
  	}
  	return(true);
  }
  
  /**
   * Swaps cell by cell through setCell, so both rows must exist in every column; a cell that does
   * not exist is left unchanged.
   */
  public void swapRows(int nRow1, int nRow2)
  {
    int nColumnCount = getColumnCount();
    for(int nCol = 0; nCol < nColumnCount; nCol++)
    {
      String sTemp = getCell(nRow1, nCol);
      setCell(nRow1, nCol, getCell(nRow2, nCol));
      setCell(nRow2, nCol, sTemp);
    }
  }
}
