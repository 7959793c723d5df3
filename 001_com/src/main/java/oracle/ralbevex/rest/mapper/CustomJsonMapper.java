/*
 * Jackson JSON mapper whose constructor stores the injected factory and then registers a module
 * that writes every java.util.Date through the factory's date serializer.
 */
package oracle.ralbevex.rest.mapper;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.util.Date;

import oracle.ralbevex.rest.factory.SerializerFactory;

/**
 * The Jackson serializer and deserializer for JSON format
 */
public class CustomJsonMapper extends ObjectMapper
{
    private final SerializerFactory _serializerFactory;

    public CustomJsonMapper(SerializerFactory serializerFactory)
    {
        // Assigned before _registerSerializers runs, because that method reads this field to build
        // the date serializer.
        _serializerFactory = serializerFactory;
        // Objects with no serializable properties become empty output instead of an exception.
        configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        _registerSerializers();
    }

    private void _registerSerializers()
    {
        SimpleModule sm = new SimpleModule("rest-serializer-deserializer-module", new Version(1,0,0,null,"oracle.ralbevex.rest", "sites-rest-api"));
        sm.addSerializer(Date.class, _serializerFactory.createCustomDateSerializer());
        registerModule(sm);
    }
}
