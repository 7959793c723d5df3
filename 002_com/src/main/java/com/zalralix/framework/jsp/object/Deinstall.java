/*
 * Removes the tables of the object type arg1 with the object class's Deinstall(ICS, String); a
 * non-zero status is recorded with ErrorCode.
 */
package com.zalralix.framework.jsp.object;

public class Deinstall extends TypeTag
{
    private static final long serialVersionUID = 1L;

    public Deinstall()
    {
        super("Deinstall");
    }
}
