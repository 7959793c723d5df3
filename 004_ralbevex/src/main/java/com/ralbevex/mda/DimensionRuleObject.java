package com.ralbevex.mda;

import oracle.javatools.annotations.Exported;

/**
 * An object that the rules of a {@link DimensionRuleContext} work on.
 */
@Exported
public interface DimensionRuleObject {
}
