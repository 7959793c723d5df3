/*
 * Holds the attribute definitions that UserManager.getUserDef returns for users.
 */
package com.ralbevex.assetapi.site;

import java.util.List;

import oracle.javatools.annotations.Exported;

/**
 * Lists UserAttributeDef
 */
@Exported
public interface UserDef {
	List<UserAttributeDef> getUserAttributeDefs();
}
