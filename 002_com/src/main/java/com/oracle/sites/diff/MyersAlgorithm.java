/*
 * Word-level difference by Myers' O(ND) algorithm: both texts are split into runs of word
 * characters, runs of white space and single other characters, the shortest edit script between
 * the two token lists is found, and each token becomes one Diff entry. A null text counts as
 * empty.
 */
package com.oracle.sites.diff;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyersAlgorithm implements DiffAlgorithm {

    private static final Pattern TOKEN = Pattern.compile("\\w+|\\s+|[^\\w\\s]");

    @Override
    public List<Diff> getDiffs(final String text1, final String text2) {
        final List<String> a = tokenize(text1);
        final List<String> b = tokenize(text2);
        final int n = a.size();
        final int m = b.size();
        final int max = n + m;
        final int offset = max + 1;
        // v[k + offset] is the furthest x reached on diagonal k; one copy is kept per step d so
        // the path can be traced back.
        final List<int[]> trace = new ArrayList<>();
        int[] v = new int[2 * max + 3];
        int found = -1;
        for (int d = 0; d <= max && found < 0; d++) {
            trace.add(v.clone());
            for (int k = -d; k <= d; k += 2) {
                int x;
                if (k == -d || (k != d && v[k - 1 + offset] < v[k + 1 + offset])) {
                    x = v[k + 1 + offset];
                } else {
                    x = v[k - 1 + offset] + 1;
                }
                int y = x - k;
                while (x < n && y < m && a.get(x).equals(b.get(y))) {
                    x++;
                    y++;
                }
                v[k + offset] = x;
                if (x >= n && y >= m) {
                    found = d;
                    break;
                }
            }
        }
        final List<Diff> diffs = new ArrayList<>();
        int x = n;
        int y = m;
        for (int d = found; d > 0; d--) {
            final int[] prev = trace.get(d);
            final int k = x - y;
            final int prevK;
            if (k == -d || (k != d && prev[k - 1 + offset] < prev[k + 1 + offset])) {
                prevK = k + 1;
            } else {
                prevK = k - 1;
            }
            final int prevX = prev[prevK + offset];
            final int prevY = prevX - prevK;
            while (x > prevX && y > prevY) {
                diffs.add(new Diff(Diff.Operation.NONE, a.get(--x)));
                y--;
            }
            if (x == prevX) {
                diffs.add(new Diff(Diff.Operation.INSERT, b.get(--y)));
            } else {
                diffs.add(new Diff(Diff.Operation.DELETE, a.get(--x)));
            }
        }
        while (x > 0 && y > 0) {
            diffs.add(new Diff(Diff.Operation.NONE, a.get(--x)));
            y--;
        }
        Collections.reverse(diffs);
        return diffs;
    }

    private static List<String> tokenize(final String text) {
        if (text == null || text.isEmpty()) {
            return Arrays.asList();
        }
        final List<String> tokens = new ArrayList<>();
        final Matcher matcher = TOKEN.matcher(text);
        while (matcher.find()) {
            tokens.add(matcher.group());
        }
        return tokens;
    }
}
