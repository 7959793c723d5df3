/*
 * Turns on revision tracking for the object type arg1 with the object class's Track(ICS, String);
 * a non-zero status is recorded with ErrorCode.
 */
package com.zalralix.framework.jsp.object;

public class Track extends TypeTag
{
    private static final long serialVersionUID = 1L;

    public Track()
    {
        super("Track");
    }
}
