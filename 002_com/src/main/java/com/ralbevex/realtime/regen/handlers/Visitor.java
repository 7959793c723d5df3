/*
 * Works on one object of a regeneration run, e.g. reads a result page.
 */
package com.ralbevex.realtime.regen.handlers;

import java.io.IOException;

public interface Visitor<T> {

	void visit(T t) throws IOException;
}
