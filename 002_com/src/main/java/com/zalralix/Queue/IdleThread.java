/*
 * A background loop that scans every registered queue every 30 seconds and processes any bucket
 * whose deadline has passed, so partly filled buckets still get written. It locks each bucket
 * while checking, the same lock Queue.add takes before processing.
 */
package com.zalralix.Queue;

import java.util.Iterator;
import java.util.Map;

class IdleThread
	extends Thread
{

	public IdleThread()
	{}

	public void run()
	{

		while ( true )
		{
			// Any exception, such as one from iterating the shared table while it changes, is
			// dropped and the loop goes on.
			try
			{
				sleep( 30000 );
				Iterator it = Queue.smQueues.entrySet().iterator();

				while ( it.hasNext() )
				{
					Map.Entry e = ( Map.Entry ) it.next();
					Queue q = ( Queue ) e.getValue();

					if ( q.pending() )
					{
						System.out.println( "\t" + q.mName + " has pending items" );

						for ( int k = 0; k < q.mSize; k++ )
						{
							Bucket b = q.mBuckets[ k ];

							synchronized ( b )
							{
								if ( b.isStale() )
								{
									System.out.println( "\t" + q.mName + " has stale bucket." );

									b.process();
								}
							}
						}
					}
				}
			}

			catch ( Exception ex )
			{}
		}
	}
}
