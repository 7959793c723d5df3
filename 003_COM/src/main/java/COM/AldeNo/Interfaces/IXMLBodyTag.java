/*
 * Declares a body tag with the same start and end callbacks and return codes as IDynamicTag. Its
 * parent is set through setIXMLBodyTagParent, and it redeclares Seed's Execute with two FTValList
 * arguments.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.XML.Template.Seed;

import oracle.javatools.annotations.Exported;

/**
 *<p>
 * The interface class that must be implemented to build our own custom
 * elements.
 *
 */

@Exported
public interface IXMLBodyTag extends Seed {

	public static final int EVALUATE_COMPLETE = 0;
	public static final int EVALUATE_BODY     = 1;



	public int endTag(ICS ics, String elementName,  FTValList args);

	public int startTag(ICS ics, String elementName,  FTValList args, String outString);

	public boolean isReplaceRequired();

	public boolean isCaseSensitive();


	public void setIXMLBodyTagParent(IXMLBodyTag tag);

	@Override
	public String Execute(FTValList ftVarList, FTValList ftLocalVarList);

}
