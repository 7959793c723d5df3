/*
 * A scalar visitor datum asset: its type and constraint values.
 */
package com.zalralix.gator.interfaces;

public interface IScalarDatumInstance
{

}
