package com.ralbevex.mda;

import oracle.javatools.annotations.Exported;

/**
 * A named group of rules held in a {@link DimensionRuleContext}.
 */
@Exported
public interface DimensionRuleSet {
}
