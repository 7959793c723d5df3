/*
 * Writes a Date as a JSON object rather than a bare value. The date is formatted to text with
 * SimpleDateFormatter, wrapped in a DateBean from the injected ResponseFactory, and tagged with a
 * time zone name, and the generator then serializes the whole bean.
 */
package oracle.ralbevex.rest.serializer;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonSerializer;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.ralbevex.rest.resources.SimpleDateFormatter;

import java.io.IOException;
import java.util.Date;
import java.util.TimeZone;

import oracle.ralbevex.rest.factory.ResponseFactory;
import oracle.ralbevex.rest.standard.beans.DateBean;

public class CustomDateSerializer extends JsonSerializer<Date> {

    private final ResponseFactory _responseFactory;

    public CustomDateSerializer(ResponseFactory responseFactory) {
        _responseFactory = responseFactory;
    }

    @Override
    public void serialize(Date value, JsonGenerator jsonGenerator, SerializerProvider provider) throws IOException {
        DateBean dateBean = _responseFactory.createDateBean(SimpleDateFormatter.getFormatter().format(value));
        // The zone name is the JVM default at write time, since a java.util.Date holds no zone of
        // its own.
        dateBean.setTimezone(TimeZone.getDefault().getDisplayName());
        jsonGenerator.writeObject(dateBean);
    }
}
