/*
 * Produces synthetic index rows, one per asset name, from a shared table of sample field values
 * and the field rules of an AssetIndexSourceMetadata. Each call to next() walks the metadata's
 * field descriptors. A field with a sample value gets that value, with the row counter appended
 * unless the field is DATETIME. A field with no sample value gets just the counter. Fields listed
 * as sortable get a second copy under the key plus SORTFIELD. Every value is also appended to one
 * stream, which is stored last under the metadata's default search field.
 */
package com.ralbevex.search.test;

import com.ralbevex.cs.core.db.Util;
import com.ralbevex.cs.core.io.AppendableInputStream;
import com.ralbevex.cs.core.search.data.FieldDescriptor;
import com.ralbevex.cs.core.search.data.FieldType;
import com.ralbevex.cs.core.search.data.IndexRow;
import com.ralbevex.search.data.FieldDescriptorImpl;
import com.ralbevex.search.data.IndexDataImpl;
import com.ralbevex.search.data.IndexRowImpl;
import com.ralbevex.search.source.AssetIndexSourceMetadata;
import com.google.common.collect.Iterables;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Iterates in the order of the rows Iterable; remove() is not overridden here.
 */
public class IndexSourceIteratorTestImpl implements Iterator<IndexRow> {

    private Iterator<String>                   _entryIterator;
    private AssetIndexSourceMetadata           _metaData;
    /**
     * Suffix for the extra sortable copy of a field, so "name" also yields "name_sortfield_".
     */
    public static final String                 SORTFIELD = "_sortfield_";
    /**
     * Static, so all instances share one table, filled once by the static block when the class
     * loads; the three date values therefore all hold that single load time.
     */
    private static Map<String, Object>         nameValue = new HashMap<String, Object>();
    /**
     * Per-instance row counter starting at 0, so the first row is numbered 1; it is the only value
     * that differs between rows.
     */
    private AtomicLong                         count     = new AtomicLong(0);
    private int                                size      = 0;
    protected static final Log                 log       = LogFactory
                                                                 .getLog("oracle.wcsites.systemtools.systeminfo");

    static {
        _init();
    }

    public IndexSourceIteratorTestImpl(Iterable<String> rows,
            AssetIndexSourceMetadata meta) {
        _entryIterator = rows.iterator();
        _metaData = meta;
        // Counts the rows once up front, only for the debug message; the asset names themselves
        // are used only in that message.
        size = Iterables.size(rows);
    }

    private static void _init() {
        nameValue
                .put(
                        "description",
                        "It could be any hour of the day or night, but as they say, a global CEO is accessible 24x7. That description fits Natarajan Chandrasekaran+ (53) and that's despite the fact that he is a CEO who collects miles in the words of a peer");
        nameValue.put("name", "Article");
        Date dt = new Date();
        nameValue.put("startdate", Util.formatJdbcDate(dt));
        nameValue.put("enddate", Util.formatJdbcDate(dt));
        nameValue.put("updateddate", Util.formatJdbcDate(dt));
        nameValue.put("createdby", "testuser");

    }

    public boolean hasNext() {
        return _entryIterator.hasNext();
    }

    public IndexRow next() {
        // The counter advances before the element is read, so for the third row it is 3 in every
        // value built below.
        long counter = count.addAndGet(1);
        String asset = _entryIterator.next();
        if (log.isDebugEnabled()) {
            log.debug("Processing asset - " + asset
                    + " - Total assets - " + size
                    + " - Processing asset # " + counter);
        }
        IndexRowImpl ret = new IndexRowImpl();
        // A null sortable list is treated as empty, so contains() below can be called without a
        // null check.
        List<String> sortableFields = null == _metaData.getSortableFields() ? Collections
                .<String> emptyList()
                : _metaData.getSortableFields();
        AppendableInputStream defaultField = new AppendableInputStream();
        // Both branches build the same entries and differ only in where the keys come from: all
        // descriptor keys here, getFieldNames() in the else branch with each descriptor looked up
        // by name.
        if (_metaData.indexAllFields()) {
            Map<String, FieldDescriptor> allFields = _metaData
                    .getFieldDescriptors(null);
            Set<String> keys = allFields.keySet();
            for (String key : keys) {
                FieldDescriptor fd = allFields.get(key);
                Object object = nameValue.get(key);
                // Non-date sample values get a space and the counter appended, so on row 3 "name"
                // becomes "Article 3". The cast relies on every sample value in the table being a
                // String.
                if (null != object && fd.getType() != FieldType.DATETIME) {
                    String value = (String) object + " " + counter;
                    ret.addIndexData(new IndexDataImpl(key, value, fd));
                    if (sortableFields.contains(key)) {
                        // The sortable copy keeps the original type and boost but uses its own
                        // false/true flags instead of those of fd.
                        FieldDescriptor fieldDescriptor = new FieldDescriptorImpl(
                                fd.getType(), false, true, fd.getBoost());
                        ret.addIndexData(new IndexDataImpl(key + SORTFIELD,
                                value, fieldDescriptor));
                    }
                    defaultField.append(value);
                } else if (null != object && fd.getType() == FieldType.DATETIME) {
                    String value = (String) object;
                    ret.addIndexData(new IndexDataImpl(key, value, fd));
                    if (sortableFields.contains(key)) {
                        FieldDescriptor fieldDescriptor = new FieldDescriptorImpl(
                                fd.getType(), false, true, fd.getBoost());
                        ret.addIndexData(new IndexDataImpl(key + SORTFIELD,
                                value, fieldDescriptor));
                    }
                    defaultField.append(value);
                } else {
                    ret.addIndexData(new IndexDataImpl(key, String
                            .valueOf(counter), fd));
                    if (sortableFields.contains(key)) {
                        FieldDescriptor fieldDescriptor = new FieldDescriptorImpl(
                                fd.getType(), false, true, fd.getBoost());
                        ret.addIndexData(new IndexDataImpl(key + SORTFIELD,
                                String.valueOf(counter), fieldDescriptor));
                    }
                    defaultField.append(String.valueOf(counter));
                }
                // A space follows every value, so on row 3 the stream holds, for example, "Article
                // 3 " followed by the next field's value and a space.
                defaultField.append(" ");
            }
        } else {
            Map<String, FieldDescriptor> allFields = _metaData
                    .getFieldDescriptors(null);
            Set<String> names = _metaData.getFieldNames();
            for (String key : names) {
                FieldDescriptor fd = allFields.get(key);
                Object object = nameValue.get(key);
                if (null != object && fd.getType() != FieldType.DATETIME) {
                    String value = (String) object + " " + counter;
                    ret.addIndexData(new IndexDataImpl(key, value, fd));
                    if (sortableFields.contains(key)) {
                        FieldDescriptor fieldDescriptor = new FieldDescriptorImpl(
                                fd.getType(), false, true, fd.getBoost());
                        ret.addIndexData(new IndexDataImpl(key + SORTFIELD,
                                value, fieldDescriptor));
                    }
                    defaultField.append(value);
                } else if (null != object && fd.getType() == FieldType.DATETIME) {
                    String value = (String) object;
                    ret.addIndexData(new IndexDataImpl(key, value, fd));
                    if (sortableFields.contains(key)) {
                        FieldDescriptor fieldDescriptor = new FieldDescriptorImpl(
                                fd.getType(), false, true, fd.getBoost());
                        ret.addIndexData(new IndexDataImpl(key + SORTFIELD,
                                value, fieldDescriptor));
                    }
                    defaultField.append(value);
                } else {
                    ret.addIndexData(new IndexDataImpl(key, String
                            .valueOf(counter), fd));
                    if (sortableFields.contains(key)) {
                        FieldDescriptor fieldDescriptor = new FieldDescriptorImpl(
                                fd.getType(), false, true, fd.getBoost());
                        ret.addIndexData(new IndexDataImpl(key + SORTFIELD,
                                String.valueOf(counter), fieldDescriptor));
                    }
                    defaultField.append(String.valueOf(counter));
                }
                defaultField.append(" ");
            }
        }
        // The combined text goes in as an INPUT_STREAM field with boost 100. It is added after the
        // loop so that it carries every field's value.
        FieldDescriptor fdLargeText = new FieldDescriptorImpl(
                FieldType.INPUT_STREAM, true, true, 100);
        ret.addIndexData(new IndexDataImpl(_metaData.getDefaultSearchField(),
                defaultField, fdLargeText));
        return ret;
    }
}
