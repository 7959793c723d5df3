/*
 * The files a publishing target distributes: for each directory alias, the file specifications
 * under it.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * The distribution of a publishing target.
 */
public interface IDistribution {

    String[] getAliases();

    String[] getFileSpecs(String alias);
}
