/*
 * A file bucket that appends every flushed item to one shared file instead of creating a new file
 * per flush. It first takes a file lock, retrying a configured number of times with a sleep
 * between tries. Afterwards it always releases a held lock and clears the slots, even when writing
 * fails.
 */
package com.zalralix.Queue;

import COM.AldeNo.Interfaces.Utilities;

import java.util.Map;

public class SharedFileBucket extends FileBucket
{
	// -file says what file to use
	public static final String sFile = "file";

	// -wait says how long to wait for lock (ms)
	public static final String sWait = "wait";

	// -retry says how often to retry with wait in between;
	public static final String sRetry = "retry";
	
	public SharedFileBucket()
	{}
	
	String mFile;
	int nSleep;
	int nRetry;
	
	public void create(
		int id,
		Map args ,
		int timeout ,
		int size )
	{
		super.create( id, args, timeout , size );
		
		// Besides folder, args must hold file, wait and retry; wait and retry must parse as
		// integers or parseInt throws NumberFormatException.
		mFile = Utilities.osSafeSpec( mFolder + '/' + ( String ) args.get( sFile ) );
		nSleep = Integer.parseInt( ( String ) args.get( sWait ) );
		nRetry = Integer.parseInt( ( String ) args.get( sRetry ) );
	}

	public synchronized boolean process()
	{
		if ( !isPending() )
		{
			if ( bDebug )
				System.out.println( "SharedFileBucket not pending in process!" );

			return false;
		}
		
		if ( bDebug )
			System.out.println( "\tSharedFileBucket has " + mIndex + " items" );
		
		Utilities.ensureFolder( mFolder );
		
		boolean bLocked = LockFile( mFile );
		
		try
		{
			if ( !bLocked )
				throw new Exception( "Lock failed for " + mFile );
			
			byte[] bits = null;
			
			// Empty slots throw on toString and are skipped. A failed append ends the loop, and
			// the items after it are dropped when the slots are cleared below.
			for ( int i = 0; i < mSize; i++ )
			{
				bits = null;
				
				try
				{
					bits = mElements[ i ].toString().getBytes();
				}
				catch ( Exception e )
				{}
				
				if ( ( bits != null ) && !Utilities.appendFile( mFile, bits, bits.length ) )
					throw new Exception( "Unable to append to file " + mFile );
			}
			
			return true;
		}
		catch ( Exception ex )
		{
			if ( bDebug )
				System.out.println( "SharedFileBucket write exception:" + ex.getMessage() );
			
			return false;
		}
		finally
		{
			if ( bLocked )
				Utilities.unlockFile( mFile );
			
			// clear written items so a partly filled bucket does not repeat old ones
			mElements = new Object[ mSize ];
			mIndex = 0;
		}
		
	}

	private boolean LockFile( String name )
	{
		boolean bLocked = false;
		
		try
		{
			// The lock is tried at most nRetry times. For example, retry 3 and wait 500 gives up
			// after three failed tries and 1500 ms of sleep; with retry 0 the lock is never tried
			// and process returns false.
			for
			( int i = 0; ( ( i < nRetry) && ( !(bLocked = Utilities.lockFile( name ) ) ) ); i++ )
			{
				System.out.println( "Sleeping on lock "+ Thread.currentThread().toString() );
				Thread.sleep( nSleep );
			}
			
		}
		catch (Exception e)
		{}
		
		return bLocked;
	}

}
