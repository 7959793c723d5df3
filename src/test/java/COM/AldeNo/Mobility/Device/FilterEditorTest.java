/*
 * The filter editor as its main runs it: filters added to the default XML, named by their
 * classname in rank order.
 */
package COM.AldeNo.Mobility.Device;

import static org.junit.Assert.assertEquals;

import com.ralbevex.cs.core.mobility.Argument;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class FilterEditorTest {

    @Test
    public void addsFiltersToTheDefaultXmlAndNamesThemByRank() {
        FilterEditor editor = new FilterEditor((String) null);
        editor.addFilter("com.example.Touch", "3", Collections.singletonList(new Argument("istouch", "y", "=", "string")));
        editor.addFilter("com.example.Tablet", "1", null);
        assertEquals(Arrays.asList("com.example.Tablet", "com.example.Touch"),
                editor.getSortedFilterNames(editor.toString()));
    }
}
