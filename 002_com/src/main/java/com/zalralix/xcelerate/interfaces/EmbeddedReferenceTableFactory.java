/*
 * Gives callers the table of embedded references, so that they depend on
 * IEmbeddedReferenceTable only.
 */
package com.zalralix.xcelerate.interfaces;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.xcelerate.publish.EmbeddedReferenceTable;

/**
 * Makes embedded reference tables.
 */
public class EmbeddedReferenceTableFactory {

    private EmbeddedReferenceTableFactory() {
    }

    public static IEmbeddedReferenceTable make(ICS ics) {
        return new EmbeddedReferenceTable(ics);
    }
}
