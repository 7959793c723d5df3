/*
 * Manages segment assets and the rule sets they are encoded in.
 */
package com.zalralix.gator.interfaces;

public interface ISegmentManager
{

}
