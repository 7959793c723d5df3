/*
 * An item of the start menu: what it creates, its arguments and the roles that may use it.
 */
package com.zalralix.xcelerate.interfaces;

/**
 * A start menu item.
 */
public interface IStartMenuItem {

    String getName();

    IArgumentList getArguments();

    IRoleList getLegalRoles();
}
