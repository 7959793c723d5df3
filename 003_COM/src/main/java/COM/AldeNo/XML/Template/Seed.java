/*
 * Contract for code that is executed with a list of input values and a list of output values and
 * returns a string.
 */
package COM.AldeNo.XML.Template;

import COM.AldeNo.Interfaces.FTValList;

import oracle.javatools.annotations.Exported;

/**
 * An object that is executed with a list of input values and a list of
 * output values.
 */

@Exported
public abstract interface Seed {

    public final static int returnString=1;

    public String Execute(FTValList inVals, FTValList outVals);

}
