/*
 * Base and factory for search tags. The constructor keeps the raw SEARCHENGINE and CHARACTERSET
 * attributes. Subclasses call preExecute, which runs sexecute, resolves the engine name (falling
 * back to the cs.searchengine property), loads it through SearchFactory and applies the character
 * set. On any failure it sets mB false after reportError has set the request error and logged the
 * message. SearchTypeTag maps tag types to the concrete search and index tag classes.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Search.SearchFactory;
import COM.AldeNo.Util.BoolStatus;
import COM.AldeNo.Util.ftUtil;

import com.ms.xml.om.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SearchTag extends xmlTag {
     // log
     private final Log genericLog = LogFactory.getLog("oracle.wcsites");

     protected String m_sEngine;
     protected String m_sCharSet;
     protected int m_nCharSet = -1;

     SearchTag(Element e) {
          super(e);
          m_sEngine = getAtt("SEARCHENGINE");
          name = "Search " + m_sEngine;
          m_sCharSet = getAtt("CHARACTERSET");
     }

     protected engineInstance preExecute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {

          BoolStatus bs = new BoolStatus(true);
          sexecute(app, owner);

          engineInstance ei = new engineInstance();

          ei.m_sEngine = app.doStandardReplace(m_sEngine, bs);
          // An engine name that is empty after replacement uses the configured default.
          if (ftUtil.emptyString(ei.m_sEngine))
               ei.m_sEngine = app.getProperty("cs.searchengine");
          ei.m_eng = SearchFactory.getSearchEngine(app, ei.m_sEngine);

          if (ei.m_eng == null) {
               // A null engine is reported with the fixed code -806.
               reportError(app, owner, "Search engine name is missing or invalid.", -806);
               ei.mB = false;
               return ei;
          } else {
               // checkLoadOk and setCharSet signal success with 1; any other value is passed on as
               // the request error code together with the engine's last error text.
               int nRC = ei.m_eng.checkLoadOk();
               if (nRC != 1) {
                    reportError(app, owner, ei.m_eng.getLastError(), nRC);
                    ei.mB = false;
                    return ei;
               } else {
                    String sCharSet = app.doStandardReplace(m_sCharSet, bs);
                    nRC = ei.m_eng.setCharSet(sCharSet);
                    if (nRC != 1) {
                         reportError(app, owner, ei.m_eng.getLastError(), nRC);
                         ei.mB = false;
                         return ei;
                    }
               }
          }

          // On success mB keeps the value engineInstance starts with; only the failure branches
          // set it here.
          return ei;
     }

     protected void reportError(ContentServer app, XMLEval owner, String sError, int nErrorCode) throws FTUserStop, FTRuntimeError {
          app.setError(nErrorCode);
          genericLog.debug(sError);
          // The message also goes to the page output, but only when this tag's log is at debug.
          if (log.isDebugEnabled()) {
               writeStream(owner, sError);
          }
     }

     /** Returns the appropriate search tag object given the type */
     public final static xmlTag SearchTypeTag(int type, Element e) {
          xmlTag t = null;

          switch (type) {
               case 31 :
                    t = new SearchToTag(e);
                    break;
               case 32 :
                    t = new IndexCreateTag(e);
                    break;
               case 33 :
                    t = new IndexAddTag(e);
                    break;
               case 34 :
                    t = new IndexRemoveTag(e);
                    break;
               case 35 :
                    t = new IndexDestroyTag(e);
                    break;
               case 52 :
                    t = new IndexReplaceTag(e);
                    break;
               case 80 :
                    t = new IndexExsistsTag(e);
                    break;
               case 81 :
                    t = new SearchDateToNativeTag(e);
                    break;
               // Unknown types leave t null, so callers must handle a null result.
               default :
                    ;
          }
          return t;
     }

}
