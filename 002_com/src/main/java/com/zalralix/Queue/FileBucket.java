/*
 * When flushed, this bucket writes the string form of each held item to a new, uniquely named file
 * in a configured folder. It writes under a .tmp name and renames the file to the .bkt extension
 * after closing it, so a reader looking for .bkt files sees finished writes. Whatever the outcome,
 * the slots are replaced and the count is reset through Bucket.process.
 */
package com.zalralix.Queue;

import COM.AldeNo.Interfaces.Utilities;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import oracle.sites.nio.nioPath;

public class FileBucket extends Bucket
{
	public static final String sFolder = "folder";
	
	static final String sExt = ".bkt";
	
	String mFolder;

	public String ext()
	{
		return sExt;
	}

	public void create( int id, Map args, int timeout, int size )
	{
		super.create( id, args, timeout, size );
		// The folder comes from the args map under the key folder; create must run before process.
		mFolder = ( String ) args.get( sFolder );
	}

	/** writes to a .tmp file first, then renames it to the final extension **/

	public synchronized boolean process()
	{
		if ( !isPending() )
		{
			if ( bDebug )
				System.out.println( "FileBucket not pending in process!" );

			return false;
		}

		if ( bDebug )
			System.out.println( "\tFileBucket has " + mIndex + " items" );

		Utilities.ensureFolder( mFolder );

		String fname = Utilities.osSafeSpec( mFolder + "/" + Utilities.genID() );
		String finalName = fname + ext();
		fname = fname + ".tmp";

		Path path = null ;
		OutputStream fos = null;
		BufferedOutputStream bos = null;

		try
		{
			path = nioPath.get(fname);

			fos = Files.newOutputStream(path);

			bos = new BufferedOutputStream( fos );

			byte[] bits = null;

			// The loop covers every slot, not just mIndex of them. Empty slots are null, so
			// toString throws, the catch leaves bits null, and that slot is skipped.
			for ( int i = 0; i < mSize; i++ )
			{
				bits = null;

				try
				{
					bits = mElements[ i ].toString().getBytes();
				}
				catch ( Exception e )
				{}

				if ( bits != null )
					bos.write( bits, 0, bits.length );
			}

			return true;
		}
		catch ( Exception ex )
		{
			if ( bDebug )
				System.out.println( "FileBucket write exception:" + ex.getMessage() );

			return false;
		}
		finally
		{
			try
			{
				bos.flush();
			}
			catch ( Exception e )
			{}
			try
			{
				fos.close();
				// The stream is closed before the move, so the buffered bytes are written under
				// the .tmp name before the file appears with the final extension.
				Files.move(path, nioPath.get(finalName));
			}
			catch ( Exception e )
			{}

			// A fresh array drops the references to written items, so the next batch starts with
			// all slots null.
			mElements = new Object[ mSize ];
			super.process();
		}
	}
}
