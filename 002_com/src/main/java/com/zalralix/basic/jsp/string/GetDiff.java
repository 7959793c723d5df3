/*
 * Computes word-level differences with a Myers-based DiffCalculator and stores the result as an
 * ICS attribute named by varname. When either single value is set, one pair is compared; otherwise
 * the two lists are compared element by element. All inputs are cleared after each run, so a
 * reused tag instance starts empty.
 */
package com.zalralix.basic.jsp.string;

import COM.AldeNo.Interfaces.ICS;

import com.zalralix.framework.jsp.Base;
import com.oracle.sites.diff.Diff;
import com.oracle.sites.diff.DiffCalculator;
import com.oracle.sites.diff.MyersAlgorithm;

import java.util.ArrayList;
import java.util.List;

public class GetDiff extends Base {

	private String varname;

	private String value1;

	private String value2;

	private List<String> values1;

	private List<String> values2;

	private final DiffCalculator calc;

	public GetDiff() {
		this.calc = new DiffCalculator(new MyersAlgorithm());
	}

	@Override
	protected int doEndTag(final ICS ics, final boolean debug) throws Exception {
		// Clearing first means a stale result from an earlier run never survives under this name.
		ics.setAttribute(this.varname, null);
		// List mode only when neither single value was given; one set value is enough to pick
		// single mode.
		if (value1 == null && value2 == null) {
			final int size1 = values1 != null ? values1.size() : 0;
			final int size2 = values2 != null ? values2.size() : 0;
			// Pairs run to the longer list, and a missing side is passed as null: sizes 3 and 1
			// give three diff lists, the last two against null.
			final int max = Math.max(size1, size2);
			final List<List<Diff>> allDiffs = new ArrayList<List<Diff>>();
			for (int index = 0; index < max; index++) {
				String value1 = null;
				String value2 = null;
				if (index < size1) {
					value1 = values1.get(index);
				}
				if (index < size2) {
					value2 = values2.get(index);
				}
				final List<Diff> diffs = calc.getWordDiffs(value1, value2);
				allDiffs.add(diffs);
			}
			ics.setAttribute(this.varname, allDiffs);
		} else {
			List<Diff> diffs = null;
			diffs = calc.getWordDiffs(value1, value2);
			ics.setAttribute(this.varname, diffs);
		}
		// Reset so the next use of this tag instance can't pick the wrong mode from leftover
		// values.
		value1 = null;
		value2 = null;
		values1 = null;
		values2 = null;
		return super.doEndTag(ics, debug);
	}

	public void setValue1(final String value) {
		this.value1 = value;
	}

	public void setValue2(final String value) {
		this.value2 = value;
	}

	public void setList1(final List<String> value) {
		this.values1 = value;
	}

	public void setList2(final List<String> value) {
		this.values2 = value;
	}

	public void setVarname(final String varname) {
		this.varname = varname;
	}

}
