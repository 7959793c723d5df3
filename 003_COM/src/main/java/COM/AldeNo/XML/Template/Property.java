/*
 * Base for property tags that read one named attribute and resolve its variables at run time.
 * newProp builds the subclass for type 47 or 48 and returns null for any other type. Subclasses
 * pass the attribute name to the constructor and call prepExecute to get the resolved value.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Common.ContentServer;
import COM.AldeNo.Util.BoolStatus;

import com.ms.xml.om.Element;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements routines needed by inheritors of the Property abstraction, and
 * serves as a factory to return the proper derived class based on a tag type.
 *
 */
public class Property extends xmlTag {
     Log genericLog = LogFactory.getLog("oracle.wcsites");

     String mParam;

     /** Returns a newly created object of the type referenced by type. */
     public final static xmlTag newProp(Element e, int type) {
	  switch (type) {
	       case 47 :
		    return new loadProp(e);
	       case 48 :
		    return new restoreProp(e);
	       default :
		    return null;
	  }
     }

     // Rather than repeat the attribute query in all derived classes, the
     // name of the attribute to read is a constructor param.
     //
     Property(Element e, String name) {
	  super(e);
	  mParam = getAtt(name);
     }

     /**
      * Does general processing, executes this, and prepares result to be
      * operated on by other tags.
      *
      */
     protected String prepExecute(ContentServer app, XMLEval owner) throws FTUserStop, FTRuntimeError {
	  sexecute(app, owner);

	  BoolStatus bs = new BoolStatus(true);
	  // Replacement runs on every execution, so the value follows the current request's variables.
	  String sParam = app.doStandardReplace(mParam, bs);

	  return sParam;
     }

}
