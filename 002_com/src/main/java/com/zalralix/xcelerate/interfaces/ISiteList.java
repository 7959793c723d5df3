/*
 * A list of site ids; a null list stands for all sites.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A list of sites.
 */
public interface ISiteList {

    void addSite(long pubid);

    Long[] getAllSites();
}
