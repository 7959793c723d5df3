/*
 * Turns a Definition into a URI in its own way (e.g. the vanity URL of a web reference) before
 * the assemblers are asked; null lets the assemblers build it.
 */
package com.ralbevex.cs.core.webreference;

import java.net.URI;
import java.net.URISyntaxException;

import com.ralbevex.cs.core.uri.Definition;

public interface DefinitionResolver {
	URI resolve(Definition definition) throws URISyntaxException;
}
