/*
 * A relationship asset instance.
 */
package com.zalralix.gator.interfaces;

public interface IRelationshipInstance
{

}
