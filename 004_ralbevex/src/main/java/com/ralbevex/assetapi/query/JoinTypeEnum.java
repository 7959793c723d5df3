/*
 * The two ways Condition.getJoinType can join a condition's left and right sides.
 */
package com.ralbevex.assetapi.query;

import oracle.javatools.annotations.Exported;

@Exported
public enum JoinTypeEnum {
    AND,
    OR
}
