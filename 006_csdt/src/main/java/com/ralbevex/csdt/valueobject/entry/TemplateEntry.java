/*
 * Marks a data store entry as a template; it adds no fields or behavior of its own.
 */
package com.ralbevex.csdt.valueobject.entry;

public class TemplateEntry extends DataStoreEntry {

}
