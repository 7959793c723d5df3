/*
 * Told of every resource a Serializer or Deserializer handles, with the serializer's shared
 * parameter map.
 */
package com.ralbevex.cs.core.realtime;

import java.util.Map;

public interface SerializationCallback {
	void onSerializerExecute(Context context, Map<Object, Object> params, ResourceData res) throws DataException;

	void onDeserializerExecute(Context context, Map<Object, Object> params, ResourceData res) throws DataException;
}
