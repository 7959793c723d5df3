/*
 * Lists index source names and maps each name to its IndexSourceMetadata through getConfiguration.
 */
package com.ralbevex.cs.core.search.source;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Returns an engine's index source configuration
 */
@Exported
public interface IndexSourceConfig {

    public List<String> getIndexSources();

    public IndexSourceMetadata getConfiguration(String name);
}
