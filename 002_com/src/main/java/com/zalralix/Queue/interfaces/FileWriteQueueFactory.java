/*
 * Supplies one shared Queue built from ini settings. getQueue looks the queue up by a fixed name
 * and builds it from required Properties values only when none exists. It then stores the new
 * queue in the ICS object table under the same name.
 */
package com.zalralix.Queue.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.Queue.Queue;
import com.zalralix.Queue.util.Properties;

import java.util.HashMap;

/**
 * The FileWriteQueueFactory is a factory that returns a
 * com.zalralix.Queue.Queue.  It creates a Queue and puts it into
 * the ICS context as an object.
 */
public class FileWriteQueueFactory {

	/**
	 * <b>Q_NAME</b> The name of the Queue instance VariableName
	 */
	private static final String Q_NAME = "_FILEWRITEQUEUE_";

	/**
	 * <b>bShared</b> Whether the Queue is shared or not.
	 */
	private static boolean bShared = false;

	/**
	 * private constructor
	 */
	private FileWriteQueueFactory() {
	}

	/**
	 * GetQueue will do just that.  It will attempt to find an existing
	 * Queue instance { _FILEWRITEQUEUE_}
	 * and if it is not found, it will create it with the parameters 
	 * provided in the short-hand <em>Properties</em> class:
	 *
	 * <ul>
	 * <li><em>q.storagefilepath</em> storage folder of the queue
	 * <li><em>q.numrotatingfiles</em> number of buckets
	 * <li><em>q.numminutestillstale</em> minutes until a bucket is stale
	 * <li><em>q.numrowsinfile</em> number of elements per bucket
	 * <li><em>q.debug</em> debug on/off
	 * </ul>
	 * 
	 * @param ics the ics object
	 * @return the Queue instance
	 * @throws Exception when one of the parameters are undefined in the ini
	 */
	public static Queue getQueue(ICS ics) throws Exception {
		Object x = Queue.find(Q_NAME);
		// A missing queue, or a non-Queue object under the name, leads to a new queue being built.
		if(x==null || !(x instanceof Queue)) {
		    HashMap bargs = new HashMap();
		    bargs.put("folder",Properties.getRequiredProperty(ics, Properties.storageFilePath));
			// Each numeric setting passes through Integer.parseInt, so a non-numeric value throws
			// NumberFormatException. A missing value throws from getRequiredProperty before any
			// queue is built.
			Queue q = Queue.fileQueue(Q_NAME,
						  Integer.parseInt(Properties.getRequiredProperty(ics, Properties.numBuckets)),
						  Integer.parseInt(Properties.getRequiredProperty(ics, Properties.numMinutesTillStale)),
						  bargs,
						  Integer.parseInt(Properties.getRequiredProperty(ics, Properties.numElements)),
						  bShared);
 			// new Boolean(String) is true only for the text true, in any case, so any other
 			// q.debug value turns debug off.
 			q.setDebug(new Boolean(Properties.getRequiredProperty(ics, Properties.qDebug)));
			x = (Object) q;
			// The existence check above uses Queue.find, not this ICS entry.
			ics.SetObj(Q_NAME, x);
		}
		return (Queue) x;
	}
	
}
