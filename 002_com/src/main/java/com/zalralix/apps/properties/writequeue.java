/*
 * Registers the editor entries for the write queue on a tab called Queue: bucket count, rows per
 * file, minutes before a flush, a debug flag, the storage directory and the file extension.
 * Numeric defaults are kept as strings because addit takes text values.
 */
package com.zalralix.apps.properties;

import COM.AldeNo.Apps.Properties.Descriptions;

/**
 * PropEditor Descriptions tab for the queue properties.
 */

public class writequeue extends Descriptions {
    protected static final String PRODUCT_NAME="CommerceData";
    protected static final String GROUP_NAME="Queue";

    protected static final String Q_PROP="q";
    /**
     * These constants serve as both the default value and the number quoted in each help line, so
     * changing one updates both.
     */
    protected static final String qnumbuckets = "10";
    protected static final String qnumelements = "1";
    protected static final String qnumminutestillstale = "10";
    protected static final String qdebug = "true";
    protected static final String qstoragefilepath = "c:/AldeNo/queue/";
    protected static final String qfileextention = ".bkt";

    public void initTheVector(){

	// Each name is "q." plus a suffix, such as q.numrotatingfiles.
	addit(Q_PROP+".numrotatingfiles","The number of buckets in the queue.  The default is "+qnumbuckets+".\n",qnumbuckets,GROUP_NAME);
	addit(Q_PROP+".numrowsinfile","The number of elements in the queue.  The default is "+qnumelements+".\n",qnumelements,GROUP_NAME);
	addit(Q_PROP+".numminutestillstale","The number of minutes before the queue will be flushed.  The default is "+qnumminutestillstale+".\n",qnumminutestillstale,GROUP_NAME);
	addit(Q_PROP+".debug","The debug setting on the queue.  The default is "+qdebug+".\n",qdebug,GROUP_NAME);
	addit(Q_PROP+".storagefilepath","The path to the storage directory in which the queue puts files.  The default is "+qstoragefilepath+".\n",qstoragefilepath,GROUP_NAME);
	addit(Q_PROP+".fileextention","The file extention that the files created by the queue have.  The default is "+qfileextention+".\n",qfileextention,GROUP_NAME);
    }

}
