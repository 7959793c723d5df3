/*
 * Command-line entry point that reads an ini file path and a debug flag from its arguments, then
 * builds a DatabaseLoader with them and calls writeFiles once.
 */
package com.zalralix.DatabaseLoader.Test;

import com.zalralix.DatabaseLoader.DatabaseLoader;

public class main
{
	
	public static void main( String args[] )
	{
		System.out.println( "\n" );
		
  		String sFile = "c:\\nas21\\apps\\databaseloader.ini";
		boolean bDebug = true;
		
		// Each option carries its value with no space, e.g. -ffoo.ini sets sFile to foo.ini.
		// Unknown arguments are ignored, and a later option overrides an earlier one.
		for ( int i = 0; i < args.length; i++ )
		{
			String s = args[ i ];
			
			if ( s.startsWith( "-f" ) )
				sFile = s.substring( 2 );
			else if ( s.startsWith( "-d" ) )
			{
				String sDebug = s.substring( 2 );
				// Any value other than true (case ignored) turns debug off, so -dyes gives false.
				bDebug = "true".equalsIgnoreCase( sDebug );
			}
			else if ( s.startsWith( "-h" ) )
			{
	 			System.out.println( "Usage: java com.zalralix.DatabaseLoader.Test.main" );
				System.out.println( "\t -fF (ini file name with path)" );
				System.out.println( "\t -dF (true/false debug on/off)" );
 				System.exit( 0 );
			}
		}
		
		System.out.println( "\n Running with " + sFile + " as the .ini file" );
 		
		DatabaseLoader dbLoader = new DatabaseLoader( bDebug, sFile );
		dbLoader.writeFiles();
	}
	
}
