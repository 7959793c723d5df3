/*
 * Load-tests a file-backed Queue. main reads dash-prefixed options and creates the queue under a
 * fixed name. It then starts the requested number of filler threads, which each look the queue up
 * by that name, and joins them. Finally it polls until no items are pending, flushing if the wait
 * runs out, and exits.
 */
package com.zalralix.Queue.Test;

import COM.AldeNo.Util.FBuild;

import com.zalralix.Queue.Queue;

import java.util.HashMap;

// A test program to start a number of threads filling the queue object as fast as possible
public class main {
	public static void main(String[] args) {
		FBuild.main(null);
		System.out.println("\n");	

		int	count=20;
		int	bucketMinutes =1;
		int	threads =100;
		int	buckets=10;
		boolean	debug = true;
		boolean	forceFlush = false;
		String		shareFile = null;
		boolean		bShared = false;
		// Options are matched by prefix in this order, and the rest of the argument is the value,
		// so -t50 sets threads to 50. Unknown options are ignored, and a non-numeric value makes
		// parseInt throw before the try block.
		for(int	i=0;i<args.length;i++) {
			String	arg = args[i];
			if(arg.startsWith("-m")) {
				bucketMinutes = Integer.parseInt(arg.substring(2));
			} else 
			if(arg.startsWith("-t")) {
				threads = Integer.parseInt(arg.substring(2));
			} else 
			if(arg.startsWith("-n")) {
				shareFile = arg.substring(2);
			} else 
			if(arg.startsWith("-e")) {
				count = Integer.parseInt(arg.substring(2));
			} else 
				if(arg.startsWith("-b")) {
					buckets = Integer.parseInt(arg.substring(2));
				} else 
				if(arg.startsWith("-d")) {
					debug= "true".equalsIgnoreCase(arg.substring(2));
				} else 
				if(arg.startsWith("-f")) {
					forceFlush= "true".equalsIgnoreCase(arg.substring(2));
				} else 
					if(arg.startsWith("-h")) {
						System.out.println("Usage: java com.zalralix.Queue.test.main");
						System.out.println("\t -tN (test writting threads)");
						System.out.println("\t -bN (buckets per queue)");
						System.out.println("\t -eN (elements per bucket)");
						System.out.println("\t -mN (minutes till stale)");
						System.out.println("\t -dF (true/false debug on/off)");
						System.out.println("\t -fF (true/false force flush after 10sec wait)");
						System.out.println("\t -nF (file name for shared output)");
						System.exit(0);
					} 
		}
		System.out.println("Running with "+threads+" thread(s) filling "+buckets+" bucket(s) with "+count+" object(s) per bucket.");
		// A -n option switches from a folder of log files to a shared file, and bShared carries
		// that choice into the queue arguments and Queue.fileQueue.
		if(shareFile == null)
			System.out.println("Creating folder of log files.");
		else {
			System.out.println("Appending to common file "+shareFile);
			bShared=true;
		}
		System.out.println("Stale timeout is "+bucketMinutes+" minute(s).");

		try {
			Thread.sleep(2000);
			
			String queueName= "testqueue";
			HashMap bargs = new HashMap();
			bargs.put("folder","c:/temp/queuetest");
			// Only a shared run passes the output file and the wait and retry values; otherwise
			// bargs holds just the folder.
			if(bShared) {
				bargs.put("file",shareFile);
				bargs.put("wait",Integer.toString(100));
				bargs.put("retry",Integer.toString(100));
			}
			
			// The queue must exist under queueName before any thread starts, because each filler
			// gets it through Queue.find by name rather than receiving q.
			Queue	q = Queue.fileQueue(queueName,buckets,bucketMinutes,bargs,count,bShared);
			q.setDebug(debug);
			
			int	minutesToSleep = (count+count/2 + 9);


			filler		[]t = new filler[threads];
			for(int i=0;i<t.length;i++) {
				t[i] = new filler(i,queueName,count);
				t[i].start();
			}
			System.out.println("All threads started.");
			// Joining every writer first ensures all adds have been issued before pending() is
			// polled.
			for(int i=0;i<t.length;i++) {
				if(t[i].isAlive())
					t[i].join();
			}
			// Polls every 10 seconds while items are pending. With -ftrue the loop stops after 10
			// polls, about 100 seconds, and flush then pushes out whatever remains.
			int	waits = 999999;
			if(forceFlush)
				waits = 10;
			for(int	i=0;i<waits && q.pending();i++) {
				System.out.println("Waiting on pending items...");
				Thread.sleep(10000);
			}
			if(q.pending()) {
				System.out.println("Tired of waiting...");
				q.flush();
			}
			// Prints true when nothing is left pending after the wait or the flush.
			System.out.println("DONE! "+!q.pending());
			System.exit(0);
		} catch (Exception e) {
			System.out.println("Exception! "+e.getMessage());
			System.exit(0);
		}
	}
}
