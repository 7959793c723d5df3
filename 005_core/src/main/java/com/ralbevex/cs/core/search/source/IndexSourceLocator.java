/*
 * Looks up an IndexSource by its name.
 */
package com.ralbevex.cs.core.search.source;

import oracle.javatools.annotations.Exported;

@Exported
public interface IndexSourceLocator {

    public IndexSource locateIndexSource(String indexSourceName);

}
