/*
 * One link of a singly linked list of strings, as the rule builder keeps its conditions, actions
 * and undo actions.
 */
package com.zalralix.rules.builder;

public class SingleElement
{
    private final String value;
    private SingleElement next = null;

    public SingleElement(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public SingleElement getNext()
    {
        return next;
    }

    public void setNext(SingleElement next)
    {
        this.next = next;
    }
}
