/*
 * Seed template element that writes the framework build version string into the output list, under
 * the variable name the caller passes in its OUTPUT argument.
 */
package com.zalralix.sampleasset.util;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Util.FBuild;
import COM.AldeNo.XML.Template.Seed;

public class SampleAssetBuildDate
	implements Seed
{
	protected static final String outputParam = "OUTPUT";
	public String Execute(FTValList inValues, FTValList outValues)
	{
		if ( inValues == null )
			return null;

		String output = inValues.getValString( outputParam );

		//-----------------------------------------------------------
		// Use the sites framework class to build a version identifier
		// representing the time this was built.
		// This is passed in ICS as OUTPUT
		//-----------------------------------------------------------

		String buildDate = FBuild.getVersion( null );

		// The value of OUTPUT is used as the key, not as the result.
		outValues.setValString( output, buildDate );

		return null;
	}
}
