package com.ralbevex.mda;

import oracle.javatools.annotations.Exported;

/**
 * A rule held in a {@link DimensionRuleContext}.
 */
@Exported
public interface DimensionRule {
}
