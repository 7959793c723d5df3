/*
 * Turns off revision tracking for the object type arg1 with the object class's
 * Untrack(ICS, String); a non-zero status is recorded with ErrorCode.
 */
package com.zalralix.framework.jsp.object;

public class Untrack extends TypeTag
{
    private static final long serialVersionUID = 1L;

    public Untrack()
    {
        super("Untrack");
    }
}
