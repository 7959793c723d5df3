/*
 * A named set of buckets that takes added objects in round-robin order and processes a bucket once
 * it fills. Every queue is stored by name in the static smQueues table for lookup with find. The
 * first queue created with a positive timeout starts the single shared IdleThread, which handles
 * stale buckets. The bucket class is chosen by name at construction, so defaultQueue and fileQueue
 * differ only in the class name and args they pass.
 */
package com.zalralix.Queue;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

public class Queue
{
	/**
	 * Shared by all queues and read by IdleThread; a second queue with the same name replaces the
	 * first in the table.
	 */
	static Map smQueues = new Hashtable( 4, 4 );
	static IdleThread smThread = null;

	Bucket[] mBuckets;
	int mIndex = 0;
	int mSize;
	int mTime;
	String mName;
	boolean bDebug = false;

	public static Queue defaultQueue(
		String sName,
		int nBuckets,
		int nTime,
		int nElements )
		throws
		Exception
	{
		return new Queue( sName,
		                  nBuckets,
		                  nTime,
		                  "com.zalralix.Queue.Bucket",
		                  null ,
		                  nElements);
	}

	public static Queue fileQueue(
		String sName,
		int nBuckets,
		int nTime,
		HashMap args , int nElements , boolean bShared)
		throws
		Exception
	{
		// bShared picks SharedFileBucket, which appends to one named file under a lock, instead of
		// FileBucket, which writes a new file on each flush.
		if ( bShared )
			return new Queue( sName,
		                  nBuckets,
		                  nTime,
		                  "com.zalralix.Queue.SharedFileBucket",
		                  args ,
		                  nElements);
		else

		return new Queue( sName,
		                  nBuckets,
		                  nTime,
		                  "com.zalralix.Queue.FileBucket",
		                  args ,
		                  nElements );
	}

	public Queue(
		String sName,
		int nBuckets,
		int nTime,
		String sClass,
		Map args ,
		int nElements )
		throws
		Exception
	{
		String msg = "Queue error:";

		try
		{
			// The bucket class needs a public no-argument constructor and must extend Bucket.
			// Otherwise the catches below turn the failure into an Exception whose message ends in
			// a code; for example, an unknown class name gives Queue error:-900.
			Class c1 = Class.forName( sClass );
			mBuckets = new Bucket[ nBuckets ];

			Bucket b;

			for ( int i = 0; i < nBuckets; i++ )
			{
				mBuckets[ i ] = b = ( Bucket ) c1.newInstance();
				b.create( i , args, nTime, nElements);
			}

			mSize = nBuckets;
			mTime = nTime;
			mName = sName;

			// The queue is registered only after all its buckets are built, so a failed
			// constructor leaves nothing in smQueues.
			addNewQueue( this );

			return;
		}
		catch ( InstantiationException ie )
		{
			msg += Integer.toString( -902 );
		}
		catch ( IllegalAccessException ia )
		{
			msg += Integer.toString( -901 );
		}
		catch ( ClassNotFoundException cf )
		{
			msg += Integer.toString( -900 );
		}
		catch ( ClassCastException ce )
		{
			msg += Integer.toString( -904 );
		}
		catch ( NoClassDefFoundError err )
		{
			msg += Integer.toString( -900 );
		}
		catch ( Exception ex )
		{
			msg += Integer.toString( -100 );
		}
		catch ( Error error )
		{
			msg += Integer.toString( -4 );
		}

		throw new Exception( msg );
	}

	public synchronized void flush()
	{
		for ( int k = 0; k < mSize; k++ )
			mBuckets[ k ].process();
	}

	/**
	 * findFreeBucket stores o in the current bucket or the next one with room. If that fills the
	 * bucket, the index moves on and the caller's thread processes the full bucket here. The
	 * result is false when no bucket had room or when processing failed.
	 */
	public boolean add( Object o )
	{
		Bucket bucket = findFreeBucket( o );
		boolean bResult = false;

		if ( bucket != null )
		{
			bResult = true;

			if ( bucket.isFull() )
			{
				nextIndex( bucket.mID );

				synchronized ( bucket )
				{
					// The check is repeated inside the lock because IdleThread may have processed
					// the bucket in the meantime, which resets its count.
					if ( bucket.isFull() )
					{
						bResult = bucket.process();
						if ( bDebug )
							System.out.println( "Processed bucket " + bucket.mID + " returns:" + bResult );
					}
				}
			}
		}

		return bResult;
	}

	public void deleteQueue()
	{
		smQueues.remove( mName );
	}
	
	public static Queue find( String name )
	{
		return ( Queue ) smQueues.get( name );
	}
	
	public void setDebug( boolean bDebug )
	{
		this.bDebug = bDebug;

		for ( int i = 0; i < mSize; i++ )
			mBuckets[ i ].setDebug( bDebug );
	}
	
	public synchronized boolean pending()
	{
		for ( int i = 0; i < mSize; i++ )
		{
			if ( mBuckets[ i ].isPending() )
			{
				if ( bDebug )
					System.out.println( mName + " has pending buckets." );

				return true;
			}
		}

		return false;
	}

	/**********************************************************
	 * private methods
	 ********************************************************/

	private void addNewQueue( Queue q )
	{
		synchronized ( smQueues )
		{
			smQueues.put( q.mName, q );

			// Only one IdleThread exists per process; queues with no timeout never start it.
			if ( ( q.mTime > 0 ) && ( smThread == null ) )
			{
				smThread = new IdleThread();
				smThread.start();
			}
		}
	}

	/**
	 * Each bucket is tried at most once, starting at mIndex. For example, with 3 buckets all full
	 * it tries 3 times, then returns null.
	 */
	private synchronized Bucket findFreeBucket( Object o )
	{
		int attempts = 0;

		while ( true )
		{
			Bucket b = getBucket();

			if ( b.add( o ) == true )
				return b;

			nextIndex( b.mID );
			attempts++;

			if ( attempts >= mSize )
			{
				if ( bDebug )
				{
					System.out.println( "\n\n ************ NO FREE BUCKETS ********\n\n" );
					try { Thread.sleep( 3000 ); } catch ( Exception x ) {}
				}
				return null;
			}
		}
	}

	private synchronized Bucket getBucket()
	{
		return mBuckets[ mIndex ];
	}

	private synchronized void nextIndex( int index )
	{
		// The index moves only if it still points at the given bucket, so two callers reporting
		// the same full bucket advance it once. It wraps from mSize-1 back to 0.
		if ( mIndex == index )
		{
			mIndex++;
			if ( mIndex >= mSize )
				mIndex = 0;
		}
	}
}
