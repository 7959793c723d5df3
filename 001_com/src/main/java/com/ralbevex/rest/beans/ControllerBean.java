/*
 * Empty exported class with no state; its constructor just calls Object's.
 */
package com.ralbevex.rest.beans;

import oracle.javatools.annotations.Exported;

@Exported
public class ControllerBean {


    public ControllerBean() {
        super();
    }


}
