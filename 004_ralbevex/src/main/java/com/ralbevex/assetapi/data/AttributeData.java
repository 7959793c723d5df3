package com.ralbevex.assetapi.data;

import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeTypeEnum;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * The data of an attribute of an asset object as represented by the asset definition.
 * <p>
 * The following are mimetypes of the resultant data of their corresponding {@link com.ralbevex.assetapi.def.AttributeDef}.
 * Depending on the AttributeTypeEnum associated with the AttributeDef the corresponding java Object for the type of mimetype is listed below.
 * </p>
 *
 * <table>
 * <tr><th> mimetype of {@link com.ralbevex.assetapi.def.AttributeDef}</th><th> java data stored in the AttributeData's data object</th><th> value for blob</th></tr>
 *
 * <tr><td> blob</td><td>{@link BlobObject}</td><td> blob data</td></tr>
 *
 * <tr><td> text</td><td>   {@link BlobObject} </td><td> text</td></tr>
 *
 * <tr><td> string</td><td>   {@link String}   </td><td> null</td></tr>
 *
 * <tr><td> int</td><td>{@link Integer}  </td><td> null</td></tr>
 *
 * <tr><td> long</td><td> {@link Long}  </td><td> null</td></tr>
 *
 * <tr><td> double</td><td>  {@link Double}</td><td>  null</td></tr>
 *
 * <tr><td> float</td><td> {@link Float} </td><td> null</td></tr>
 *
 * <tr><td> boolean</td><td>{@link Boolean} </td><td> null</td></tr>
 *
 * <tr><td> date</td><td> {@link java.util.Date} </td><td> null</td></tr>
 *
 * <tr><td> datetime</td><td> {@link java.util.Date}</td><td>  null</td></tr>
 *
 * <tr><td> money </td><td> {@link Number} </td><td> null</td></tr>
 * </table>
 * <p>
 * The getData API on the AttributeData will return an object, which can then be based on the mimetype can be cast to the corresponding datatype.
 * e.g., If the mimetype is {@code blob} then it can be cast into a {@link BlobObject} which has the fields of the blob data object.
 * <p>
 * If the attribute is a multi-valued attribute
 * </p>
 */
@Exported
public interface AttributeData {

    /**
     * Retrieve the attribute name of the current {@code AttributeData} instance.
     *
     * @return attribute name
     */
    String getAttributeName();

    /**
     * Retrieve the type of this {@code AttributeData} instance.
     *
     * @return AttributeTypeEnum corresponding to the said AttributeData
     */
    AttributeTypeEnum getType();


    /**
     * Retrieve the data of the {@code AttributeData} instance.
     *
     * Check the following:-
     *
     * * If this is a one element attribute, getData returns that one element.
     *
     * * If there is more than one element then it returns a list of all elements.
     *
     * @return AttributeData's data
     */
    Object getData();

    /**
     * Retrieve the {@code AttributeDef} instance
     *
     * @return AttributeDef
     */
    AttributeDef getAttributeDef();

    /**
     * Retrieve the attribute data of for this {@code AttributeData}
     *
     * Always returns a list.  If there is only one element
     * then it returns a list of 1 otherwise a list of many.
     *
     * @return
     */
    List getDataAsList();

    /**
     * Set the {@code AttributeData} value of a single object for an attribute
     *
     * @param value
     */
    void setData(Object value);

    /**
     * Sets the {@code AttributeData} value of a list - for multi-valued attribute
     * Throws {@link UnsupportedOperationException} if
     *  * The list passed is read-only
     *   * If the attribute is multi-value, then a list needs to be passed in
     *   * If the list is of incorrect type
     *     * If a list is passed and the attribute is not multi-value
     * @param values
     */
    void setDataAsList(List values);

    /**
     * Appends the {@code AttributeData} with the value passed in.
     * Throws {@link UnsupportedOperationException} if
     *   * If the attribute is not a list attribute and there already exists a value
     *   * If the value type doesnt match that of the passed in value type
     * @param value
     */
    void addData(Object value);

    /**
     * Removes the {@code AttributeData} with the passed in value.
     * Throws {@link UnsupportedOperationException} if
     *   * If the attribute is not a list or the attribute already has one element
     *   * If the value type is incorrect
     * @param value
     */
    void removeData(Object value);
}
