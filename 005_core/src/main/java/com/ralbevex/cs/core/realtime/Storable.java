/*
 * A block of bytes a Serializer writes and a Deserializer reads, with its type, format and
 * properties; DataStores keep lists of them by key.
 */
package com.ralbevex.cs.core.realtime;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

public interface Storable {
	InputStream getInputStream();

	OutputStream getOutputStream();

	/** @return the number of bytes held */
	int size();

	String getType();

	void setType(String type);

	String getFormat();

	void setFormat(String format);

	Map<String, Object> getProperties();
}
