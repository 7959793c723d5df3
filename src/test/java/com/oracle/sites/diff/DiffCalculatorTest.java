/*
 * Compares "the quick brown fox" with "the slow brown fox jumps" word by word using the Myers
 * algorithm. Applying the raw diffs to the old text must give the new one, and the HTML marks
 * deleted words on red with a strike-through and inserted words on blue.
 */
package com.oracle.sites.diff;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class DiffCalculatorTest {
    @Test
    public void wordDiffsReplayTheEditAndRenderAsHtml() {
        DiffCalculator calc = new DiffCalculator(new MyersAlgorithm());
        String before = "the quick brown fox";
        String after = "the slow brown fox jumps";

        List<Diff> diffs = calc.getWordDiffs(before, after);

        assertEquals(after, calc.apply(calc.getRawDiffs(before, after), before));
        assertEquals("the <span style=\"background-color:red;text-decoration:line-through\">quick</span>"
                + "<span style=\"background-color:blue\">slow</span> brown fox"
                + "<span style=\"background-color:blue\"> jumps</span>", calc.toHtml(diffs));
    }
}
