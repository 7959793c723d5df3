/*
 * The root element of a site entry or template: the CSElement's id and its element name.
 */
package com.ralbevex.csdt.valueobject.service;

public class RootElement {

    private String id;

    private String element;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getElement() {
        return element;
    }

    public void setElement(String element) {
        this.element = element;
    }
}
