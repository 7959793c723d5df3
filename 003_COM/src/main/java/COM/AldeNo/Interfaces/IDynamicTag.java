/*
 * Declares a custom tag that receives the ICS context. startTag gets the tag name, its FTValList
 * arguments and body text, and endTag gets the same context without the body. Both return an int
 * code, with EVALUATE_COMPLETE as 0 and EVALUATE_BODY as 1.
 */
package COM.AldeNo.Interfaces;

import COM.AldeNo.XML.Template.Seed;

import oracle.javatools.annotations.Exported;

/**
 *<p>
 * The interface class that must be implemented to build our own custom
 * elements.
 */

@Exported
public interface IDynamicTag extends Seed {

    public static final int EVALUATE_COMPLETE = 0;
    public static final int EVALUATE_BODY = 1;

    public int endTag(ICS ics, String tag, FTValList args);

    public boolean isCaseSensitive();

    public boolean isReplaceRequired();

    public void setParent(IDynamicTag parent);

    public int startTag(ICS ics, String tag, FTValList args, String body);
}
