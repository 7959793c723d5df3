/*
 * A fixed-size slot array that collects objects until it is full, tracks an optional deadline, and
 * lets a caller empty it through process. The methods add, isFull, isPending, isStale and process
 * all synchronize on the bucket. Subclasses override process to write out the items it holds.
 */
package com.zalralix.Queue;

import java.util.Date;
import java.util.Map;

public class Bucket
{
	int mID = 0;
	int mSize = 0;
	Object[] mElements;
	int mTimeout = 0;
	int mIndex = 0;
	Date mTime = null;
	Date mNow;
	Date mRightNow;

	boolean bDebug = false;

	public void create( int id, Map args , int timeout, int size)
	{
		mID = id;
		mSize = size;
		mElements = new Object[size];
		mTimeout = timeout;
	}
	
	public synchronized boolean add( Object o )
	{
		if ( isFull() )
			return false;
		
		// timeout is in minutes
		if ( ( mIndex == 0 ) && ( mTimeout > 0 ) )
		{
			// On the very first add, mTime is set to the current time with no timeout added, so
			// that first batch is already due. Later batches get a deadline measured from their
			// first item.
			if ( mTime == null )
			{
				mTime = new Date();
				mNow = new Date();
				mRightNow = new Date();
			}
			else
			{
				long time = System.currentTimeMillis();
				mRightNow.setTime( time );
				// The deadline is now plus mTimeout minutes. For example, mTimeout 5 gives a
				// deadline 300000 ms after the first add into an emptied bucket.
				mTime.setTime( mRightNow.getTime() + ( ( mTimeout * 60L ) * 1000L ) );
			}
		}
		
		mElements[ mIndex ] = o;
		mIndex++;
		return true;
	}
	
	public synchronized boolean isFull()
	{
		// mIndex is the count of items held; add refuses when full, so it never passes mSize.
		return mIndex >= mSize;
	}

	public synchronized boolean isPending()
	{
		return mIndex > 0;
	}
	
	public synchronized boolean isStale()
	{
		if ( mIndex > 0 )
		{
			if ( mTime != null )
			{
				long time = System.currentTimeMillis();
				mRightNow.setTime( time );
				mNow.setTime( mRightNow.getTime() );
				// Stale means the bucket holds items and is past its deadline. With no timeout,
				// mTime stays null and the bucket is never stale.
				return mNow.after( mTime );
			}
		}
		return false;
	}
	
	public synchronized boolean process()
	{
		// This only resets the count; old element references stay in the array until they are
		// overwritten.
		mIndex = 0;
		return true;
	}
	
	protected void setDebug( boolean bFlag )
	{
		bDebug = bFlag;
	}
}
