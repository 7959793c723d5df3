/*
 * The values collected for one tag name of a posted XML document, in document order.
 */
package COM.AldeNo.XML.Post;

import java.util.Vector;

class SavedElement
{
    final String name;
    final Vector value;

    SavedElement(String name, Vector value)
    {
        this.name = name;
        this.value = value;
    }
}
