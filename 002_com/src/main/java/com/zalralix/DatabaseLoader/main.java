/*
 * Command-line entry point that reads the -f and -d options, builds the loader (which logs in) and
 * runs writeFiles.
 */
package com.zalralix.DatabaseLoader;

public class main
{
	public static void main(String[] args)
	{
	    System.out.println("\n"); 
		boolean debug = true;
		String iniFile = "d:\\AldeNo\\databaseloader.ini";
		for (int i=0;i < args.length;i++){
			String s = args[i];
			// Each option's value follows its flag directly, as in -f/path/db.ini, and -d turns
			// debug on only for "true" in any letter case.
			if (s.startsWith("-f"))iniFile = s.substring(2);
			else if (s.startsWith("-d"))debug = "true".equalsIgnoreCase(s.substring(2));
			else if (s.startsWith("-h")){
				System.out.println("Usage: java com.zalralix.DatabaseLoader.main");
			    System.out.println("\t -f<ini file name with path>");
			    System.out.println("\t -d<true/false (debug on/off)>");
			    System.exit(0);
			}
		}
		System.out.println("\n Running with "+iniFile+" as the .ini file");
		DatabaseLoader dbLoader = new DatabaseLoader(debug, iniFile);
		dbLoader.writeFiles();
	}
}
