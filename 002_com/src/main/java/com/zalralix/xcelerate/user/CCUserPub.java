/*
 * The table of the sites each user has access to. User managers that keep roles elsewhere (a
 * directory) flush its cached results after they change a user's sites.
 */
package com.zalralix.xcelerate.user;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.util.BaseTable;

/**
 * The user-site table.
 */
public class CCUserPub extends BaseTable {

    public static final String TABLENAME = "CCUserPub";

    public CCUserPub(ICS ics) {
        super(ics, TABLENAME);
    }
}
