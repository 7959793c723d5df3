/*
 * Jackson XML mapper whose constructor stores the injected factory and then registers a module
 * that writes every java.util.Date through the factory's date serializer.
 */
package oracle.ralbevex.rest.mapper;

import com.fasterxml.jackson.core.Version;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.module.SimpleModule;
import com.fasterxml.jackson.dataformat.xml.XmlMapper;

import java.util.Date;

import oracle.ralbevex.rest.factory.SerializerFactory;

/**
 * The Jackson serializer and deserializer for XML format
 */
public class CustomXmlMapper extends XmlMapper
{
    private final SerializerFactory _serializerFactory;

    public CustomXmlMapper(SerializerFactory serializerFactory)
    {
        // Assigned before _registerSerializers runs, because that method reads this field to build
        // the date serializer.
        _serializerFactory = serializerFactory;
        // Objects with no serializable properties become empty XML output instead of an exception.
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
