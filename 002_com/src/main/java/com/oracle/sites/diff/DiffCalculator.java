/*
 * Turns two texts into an ordered list of Diff entries, then renders that list or replays it.
 * getWordDiffs takes raw entries from the injected DiffAlgorithm and fuses neighbors that share an
 * operation. It then turns short equalities squeezed between edits into delete-insert pairs, and
 * diff_cleanupMerge regroups the edits that lie between equalities and shifts single edits
 * sideways. Both cleanup methods change the given list in place through list iterators, so the
 * list must be modifiable. The toHtml overloads and apply walk such a list in order.
 */
package com.oracle.sites.diff;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

public class DiffCalculator {
    /**
     * Source of the raw entries for getWordDiffs and getRawDiffs; assigned once in the
     * constructor.
     */
    private final DiffAlgorithm algorithm;

    public DiffCalculator(final DiffAlgorithm algorithm) {
        this.algorithm = algorithm;
    }

    public List<Diff> getWordDiffs(final String text1, final String text2) {
        final List<Diff> rawDiffs = this.algorithm.getDiffs(text1, text2);
        // After this step no two neighbors share an operation, so the semantic pass sees one block
        // per run.
        final List<Diff> consolidated = this.merge(rawDiffs);
        // Changes consolidated in place; since merge built a LinkedList, the inserts and removals
        // done through its iterator are cheap.
        this.diff_cleanupSemantic(consolidated);
        return consolidated;
    }

    /**
     * Collapses each run of consecutive entries with the same operation into one entry and keeps
     * their order, e.g. [NONE "a", NONE "b", INSERT "c"] becomes [NONE "ab", INSERT "c"]; an empty
     * input gives an empty list.
     */
    private List<Diff> merge(final List<Diff> diffs) {
        final List<Diff> consolidated = new LinkedList<>();
        Diff.Operation current = null;
        final Deque<Diff> accumulated = new ArrayDeque<>();
        for (final Diff diff : diffs) {
            // Taking the operation from the first entry makes that entry start the first run
            // instead of flushing an empty one.
            if (current == null) {
                current = diff.getOperation();
            }
            if (diff.getOperation() != current) {
                // accumulated always holds at least one entry here, because every run begins by
                // adding the entry that started it.
                consolidated.add(this.simpleMerge(accumulated));

                accumulated.clear();

                current = diff.getOperation();

                accumulated.add(diff);

            } else {
                accumulated.add(diff);
            }
        }
        // Flushes the last run, which the loop itself never closes; this is skipped only for empty
        // input.
        if (!accumulated.isEmpty()) {
            consolidated.add(this.simpleMerge(accumulated));
        }
        return consolidated;

    }

    /**
     * Joins the texts in iteration order under the operation of the first entry; an empty group
     * yields NONE with empty text.
     */
    private Diff simpleMerge(final Collection<Diff> diffs) {
        Diff diff = null;
        if (!diffs.isEmpty()) {
            Diff.Operation op = null;
            final StringBuilder builder = new StringBuilder();
            for (final Diff current : diffs) {
                builder.append(current.getText());
                if (op == null) {
                    op = current.getOperation();
                }
            }
            diff = new Diff(op, builder.toString());
        } else {
            diff = new Diff(Diff.Operation.NONE, "");
        }
        return diff;
    }

    /**
     * Emits equal text unchanged, wraps inserts in a blue-background span and deletions in a red
     * struck-through span, so the output shows both versions interleaved in list order.
     */
    public String toHtml(final List<Diff> diffs) {
        final StringBuilder result = new StringBuilder();
        for (final Diff diff : diffs) {
            switch (diff.getOperation()) {
                case NONE:
                    result.append(diff.getText());
                    break;
                case INSERT:
                    result.append("<span style=\"background-color:blue\">");
                    result.append(diff.getText());
                    result.append("</span>");
                    break;
                case DELETE:
                    result.append("<span style=\"background-color:red;text-decoration:line-through\">");
                    result.append(diff.getText());
                    result.append("</span>");
                    break;
            }

        }
        return result.toString();
    }

    /**
     * Walks the list like the single-argument toHtml, but formats each edit with String.format,
     * passing the text first and a running number second, so templates can use %1$s and %2$d.
     */
    public String toHtml(final List<Diff> diffs, final String templateInsert, final String templateDelete) {
        final StringBuilder result = new StringBuilder();
        int count = 0;
        for (final Diff diff : diffs) {
            switch (diff.getOperation()) {
                case NONE:
                    result.append(diff.getText());
                    break;
                case INSERT:
                    // One counter, starting at 1, is shared by inserts and deletes: for NONE,
                    // INSERT, DELETE, INSERT the edits get 1, 2 and 3.
                    count++;
                    result.append(String.format(templateInsert, diff.getText(), count));
                    break;
                case DELETE:
                    count++;
                    result.append(String.format(templateDelete, diff.getText(), count));
                    break;
            }

        }
        return result.toString();
    }

    /**
     * Replays the edits onto source, with counter holding the current offset in the partly edited
     * buffer; the offsets line up only if the NONE and DELETE texts, in order, match source.
     * Example: "abc" with NONE "a", DELETE "b", INSERT "x", NONE "c" moves counter to 1, gives
     * "ac", then "axc" with counter 2, then counter 3, and returns "axc".
     */
    public String apply(final List<Diff> diffs, final String source) {
        final StringBuffer buf = new StringBuffer(source);
        int counter = 0;
        for (final Diff diff : diffs) {
            switch (diff.getOperation()) {
                case NONE:
                    counter += diff.getText().length();
                    break;
                case INSERT:
                    buf.insert(counter, diff.getText());
                    counter += diff.getText().length();
                    break;
                case DELETE:
                    // counter stays put after a deletion, because the following text slides into
                    // the removed range.
                    buf.delete(counter, counter + diff.getText().length());
                    break;
            }

        }
        return buf.toString();
    }

    /**
     * Returns the algorithm's output untouched, without the run merging and cleanups that
     * getWordDiffs applies.
     */
    public List<Diff> getRawDiffs(final String text1, final String text2) {
        return this.algorithm.getDiffs(text1, text2);
    }

    /**
     * Replaces an equality with a delete plus an insert when its length is no greater than the
     * number of edited characters both before it and after it. Example: DELETE "abc", NONE "x",
     * INSERT "def" counts 3 before and 3 after a one-character equality, so "x" becomes DELETE
     * "x", INSERT "x", and diff_cleanupMerge then yields DELETE "abcx", INSERT "xdef".
     */
    private void diff_cleanupSemantic(final List<Diff> diffs) {
        // Returning early keeps the unconditional next() below from running on an empty list.
        if ((diffs == null) || diffs.isEmpty()) {
            return;
        }
        boolean changes = false;
        final Stack<Diff> equalities = new Stack<>(); // Stack of equalities.
        String lastEquality = null;
        final ListIterator<Diff> diffIterator = diffs.listIterator();
        // Number of characters that changed prior to the equality.
        int nbCharactersChangedBeforeEquality = 0;
        // Number of characters that changed after the equality.
        int nbCharactersChangedAfterEquality = 0;
        Diff currentDiff = diffIterator.next();
        while (currentDiff != null) {
            if (currentDiff.getOperation() == Diff.Operation.NONE) {
                // Equality found.
                equalities.push(currentDiff);
                // The edits counted since the previous equality now lie before this one, so that
                // count moves into the before counter.
                nbCharactersChangedBeforeEquality = nbCharactersChangedAfterEquality;
                nbCharactersChangedAfterEquality = 0;
                lastEquality = currentDiff.getText();
            } else {
                // an insertion or deletion
                nbCharactersChangedAfterEquality += currentDiff.getText().length();
                // lastEquality is null until the first equality and again after each replacement,
                // so edits with no equality before them are never measured.
                if (lastEquality != null
                        && ((lastEquality.length() <= nbCharactersChangedBeforeEquality) && (lastEquality.length() <= nbCharactersChangedAfterEquality))) {
                    // Walk back to offending equality.
                    while (currentDiff != equalities.lastElement()) {
                        // Compares by identity, stepping back until the iterator returns the
                        // equality on top of the stack, which leaves the cursor just before it.
                        currentDiff = diffIterator.previous();
                    }
                    // Replace equality with a delete and insert.
                    diffIterator.next(); // No change to currentDiff.
                    // next() has just returned that equality again, so set overwrites it and add
                    // places the INSERT right after it.
                    diffIterator.set(new Diff(Diff.Operation.DELETE, lastEquality));
                    diffIterator.add(new Diff(Diff.Operation.INSERT, lastEquality));
                    equalities.pop(); // Throw away the equality we
                    // just deleted.
                    if (!equalities.empty()) {
                        // Throw away the previous equality
                        // (it needs to be reevaluated).
                        equalities.pop();
                    }
                    if (equalities.empty()) {
                        // There are no previous diff equalities
                        // to still be popped back to.
                        while (diffIterator.hasPrevious()) {
                            // Rewinds fully, so the next() at the end of this pass restarts the
                            // scan at the first entry.
                            diffIterator.previous();
                        }
                    } else {
                        // There is a diff equality that we can reevaluate
                        // the indexes.
                        currentDiff = equalities.lastElement();
                        // Stops when previous() returns the kept equality, so the next() at the
                        // end of this pass reads it again and pushes it with fresh counters.
                        while (currentDiff != diffIterator.previous()) {
                            // Intentionally empty loop.
                        }
                    }
                    nbCharactersChangedBeforeEquality = nbCharactersChangedAfterEquality = 0;
                    lastEquality = null;
                    changes = true;
                }
            }
            currentDiff = diffIterator.hasNext() ? diffIterator.next() : null;
        }
        if (changes) {
            // The replacements leave deletes and inserts side by side, and they are regrouped only
            // here.
            this.diff_cleanupMerge(diffs);
        }
        return;
    }

    /**
     * Reorder and merge like edit sections. Merge equalities. Any edit section
     * can move as long as it doesn't cross an equality.
     *
     * @param diffs
     *            List of Diff objects.
     */
    public void diff_cleanupMerge(final List<Diff> diffs) {
        // The empty trailing equality makes the NONE branch flush edits at the end of the list.
        diffs.add(new Diff(Diff.Operation.NONE, "")); // Add a dummy entry at the end.
        ListIterator<Diff> pointer = diffs.listIterator();
        // Counts and joined texts of the edits seen since the last equality; all four are reset at
        // every equality.
        int count_delete = 0;
        int count_insert = 0;
        String text_delete = "";
        String text_insert = "";
        Diff thisDiff = pointer.next();
        // Refers to the last equality handled, letting an equality that directly follows it be
        // folded into it.
        Diff prevEqual = null;
        int commonlength;
        while (thisDiff != null) {
            switch (thisDiff.getOperation()) {
                case INSERT:
                    count_insert++;
                    text_insert += thisDiff.getText();
                    prevEqual = null;
                    break;
                case DELETE:
                    count_delete++;
                    text_delete += thisDiff.getText();
                    prevEqual = null;
                    break;
                case NONE:
                    if (count_delete == 0 && count_insert == 0) {
                        if (prevEqual != null) {
                            // Merge this equality with the previous one.
                            String text = prevEqual.getText();
                            text += thisDiff.getText();
                            prevEqual.setText(text);
                            pointer.remove();
                            // After remove, previous() returns prevEqual and next() steps past it
                            // again, so thisDiff becomes the merged equality.
                            thisDiff = pointer.previous();
                            pointer.next();
                        }
                    } else {
                        // Delete the offending records.
                        pointer.previous(); // Reverse direction.
                        // The cursor sits just before the current equality, so each
                        // previous-then-remove pair deletes one pending edit, whatever the order
                        // of inserts and deletes.
                        while (count_delete-- > 0) {
                            pointer.previous();
                            pointer.remove();
                        }
                        while (count_insert-- > 0) {
                            pointer.previous();
                            pointer.remove();
                        }
                        if ((count_delete != 0) && (count_insert != 0)) {
                            // Factor out any common prefixies.
                            commonlength = this.getCommonPrefixLength(text_insert, text_delete);
                            if (commonlength != 0) {
                                // The shared prefix joins the preceding equality, or a new leading
                                // equality at the start of the list. Example: NONE "x", DELETE
                                // "abc", INSERT "abd" share 2 characters, giving NONE "xab" with
                                // "c" left to delete and "d" to insert.
                                if (pointer.hasPrevious()) {
                                    thisDiff = pointer.previous();
                                    assert thisDiff.getOperation() == Diff.Operation.NONE : "Previous diff should have been an equality.";
                                    String text = thisDiff.getText();
                                    text += text_insert.substring(0, commonlength);
                                    thisDiff.setText(text);
                                    // Steps forward so the cursor is again just before the current
                                    // equality.
                                    pointer.next();
                                } else {
                                    pointer.add(new Diff(Diff.Operation.NONE, text_insert.substring(0, commonlength)));
                                }
                                text_insert = text_insert.substring(commonlength);
                                text_delete = text_delete.substring(commonlength);
                            }
                            // Factor out any common suffixies.
                            commonlength = this.getCommonSuffixLength(text_insert, text_delete);
                            if (commonlength != 0) {
                                // next() returns the equality that ended the block, possibly the
                                // dummy, which gets the shared suffix in front; e.g. DELETE "ac",
                                // INSERT "bc", NONE "y" leaves DELETE "a", INSERT "b", NONE "cy".
                                thisDiff = pointer.next();
                                thisDiff.setText(text_insert
                                        .substring(text_insert.length() - commonlength) + thisDiff.getText());
                                text_insert = text_insert
                                        .substring(0, text_insert.length() - commonlength);
                                text_delete = text_delete
                                        .substring(0, text_delete.length() - commonlength);
                                // Steps back so the adds below land before that equality.
                                pointer.previous();
                            }
                        }
                        // Insert the merged records.
                        if (text_delete.length() != 0) {
                            // add inserts before the cursor in call order, so a block comes out as
                            // one DELETE then one INSERT; an edit reduced to empty text is
                            // dropped.
                            pointer.add(new Diff(Diff.Operation.DELETE, text_delete));
                        }
                        if (text_insert.length() != 0) {
                            pointer.add(new Diff(Diff.Operation.INSERT, text_insert));
                        }
                        // Step forward to the equality.
                        thisDiff = pointer.hasNext() ? pointer.next() : null;
                    }
                    count_insert = 0;
                    count_delete = 0;
                    text_delete = "";
                    text_insert = "";
                    prevEqual = thisDiff;
                    break;
            }
            thisDiff = pointer.hasNext() ? pointer.next() : null;
        }
        // The dummy stays when a common suffix was moved into it, since it then holds real text.
        if (diffs.get(diffs.size() - 1).getText().length() == 0) {
            diffs.remove(diffs.size() - 1); // Remove the dummy entry at the end.
        }
        // Second pass: look for single edits surrounded on both sides by
        // equalities
        // which can be shifted sideways to eliminate an equality.
        // e.g: A<ins>BA</ins>C -> <ins>AB</ins>AC
        boolean changes = false;
        // Create a new iterator at the start.
        // (As opposed to walking the current one back.)
        pointer = diffs.listIterator();
        // These three names form a sliding window of neighbors; the loop ends once no third entry
        // is left.
        Diff prevDiff = pointer.hasNext() ? pointer.next() : null;
        thisDiff = pointer.hasNext() ? pointer.next() : null;
        Diff nextDiff = pointer.hasNext() ? pointer.next() : null;
        // Intentionally ignore the first and last element (don't need
        // checking).
        while (nextDiff != null) {
            if ((prevDiff.getOperation() == Diff.Operation.NONE)
                    && (nextDiff.getOperation() == Diff.Operation.NONE)) {
                // This is a single edit surrounded by equalities.
                if (thisDiff.getText().endsWith(prevDiff.getText())) {
                    // Shift the edit over the previous equality.
                    thisDiff.setText(prevDiff.getText()
                            + thisDiff.getText().substring(
                            0,
                            thisDiff.getText().length()
                                    - prevDiff.getText().length()));
                    // The edit's trailing copy of the previous equality moves to its front, and
                    // that copy is prepended to the next equality before the previous one is
                    // deleted.
                    nextDiff.setText(prevDiff.getText() + nextDiff.getText());
                    // Three previous() calls put the cursor before prevDiff so that remove()
                    // deletes it; two next() calls then resume after the old nextDiff, which
                    // becomes thisDiff.
                    pointer.previous(); // Walk past nextDiff.
                    pointer.previous(); // Walk past thisDiff.
                    pointer.previous(); // Walk past prevDiff.
                    pointer.remove(); // Delete prevDiff.
                    pointer.next(); // Walk past thisDiff.
                    thisDiff = pointer.next(); // Walk past nextDiff.
                    nextDiff = pointer.hasNext() ? pointer.next() : null;
                    changes = true;
                } else if (thisDiff.getText().startsWith(nextDiff.getText())) {
                    // Shift the edit over the next equality.
                    String text = prevDiff.getText();
                    // Mirror case: NONE "A", INSERT "CB", NONE "C" becomes NONE "AC", INSERT "BC",
                    // and the combined text stays "ACBC".
                    text += nextDiff.getText();
                    prevDiff.setText(text);
                    thisDiff.setText(thisDiff.getText().substring(
                            nextDiff.getText().length())
                            + nextDiff.getText());
                    // remove() deletes nextDiff because next() returned it last.
                    pointer.remove(); // Delete nextDiff.
                    nextDiff = pointer.hasNext() ? pointer.next() : null;
                    changes = true;
                }
            }
            // Moves the window on by one entry; after a shift it continues with the entries after
            // the change.
            prevDiff = thisDiff;
            thisDiff = nextDiff;
            nextDiff = pointer.hasNext() ? pointer.next() : null;
        }
        // If shifts were made, the diff needs reordering and another shift sweep.
        if (changes) {
            this.diff_cleanupMerge(diffs);
        }
    }

    /**
     * Determine the common prefix of two strings
     *
     * @param text1
     *            First string.
     * @param text2
     *            Second string.
     * @return The number of characters common to the start of each string.
     */
    public int getCommonPrefixLength(final String text1, final String text2) {
        // Returns 0 at once for null or empty input or for a differing first character.
        if ((text1 == null) || (text2 == null) || (text1.length() == 0) || (text2.length() == 0)
                || (text1.charAt(0) != text2.charAt(0))) {
            return 0;
        }
        // Binary search.
        int pointermin = 0;
        // Each pass tests whether the block from pointermin to pointermid matches, since the
        // characters before pointermin have already matched. Example: for "abc" and "abd", block
        // 0..2 fails so the upper bound stays 2 and mid becomes 1; block 0..1 matches so min
        // becomes 2, the loop ends, and 2 is returned.
        int pointermax = Math.min(text1.length(), text2.length()) - 1;
        int pointermid = pointermax;
        while (pointermin < pointermax) {
            final boolean match = text1.regionMatches(pointermin, text2, pointermin, (pointermid - pointermin) + 1);
            if (match) {
                pointermin = pointermid + 1;
            } else {
                pointermax = pointermid;
            }
            pointermid = ((pointermax - pointermin) / 2) + pointermin;
        }
        return pointermid;
    }

    /**
     * Determine the common suffix of two strings
     *
     * @param text1
     *            First string.
     * @param text2
     *            Second string.
     * @return The number of characters common to the end of each string.
     */
    public int getCommonSuffixLength(String text1, String text2) {
        // Quick check for common null cases.
        if ((text1 == null) || (text2 == null) || (text1.length() == 0) || (text2.length() == 0)
                || (text1.charAt(text1.length() - 1) != text2.charAt(text2.length() - 1))) {
            return 0;
        }
        // Binary search.
        final int len1 = text1.length();
        final int len2 = text2.length();
        final int n = Math.min(len1, len2);
        // Cutting both strings to their last n characters makes each index refer to the same
        // distance from the end.
        text1 = text1.substring(len1 - n);
        text2 = text2.substring(len2 - n);
        int pmin = 0;
        // Each pass tests the tail from pmid to pmax, lowering pmax below a matching tail or
        // raising pmin on a mismatch, and rounds pmid up. Example: for "abcd" and "xycd", tail
        // 0..3 fails and pmid becomes 2; tail 2..3 matches, so pmax and pmid become 1, and 4 - 2 =
        // 2 is returned.
        int pmax = n - 1;
        int pmid = pmin;
        while (pmid < pmax) {
            final boolean match = text1.regionMatches(pmid, text2, pmid, (pmax - pmid) + 1);
            if (match) {
                pmax = pmid - 1;
            } else {
                pmin = pmid;
            }
            pmid = ((int) Math.ceil((pmax - pmin) / 2.0)) + pmin;
        }
        // Counts the characters after index pmid within the aligned tails.
        return n - (pmid + 1);
    }
}
