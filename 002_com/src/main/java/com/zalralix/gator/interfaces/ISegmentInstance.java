/*
 * A visitor segment asset.
 */
package com.zalralix.gator.interfaces;

public interface ISegmentInstance
{

}
