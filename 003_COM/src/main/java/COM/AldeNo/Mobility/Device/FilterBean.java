/*
 * A device-group filter by name and rank, ordered by rank (as a number where it is one) and then
 * by name.
 */
package COM.AldeNo.Mobility.Device;

public class FilterBean implements Comparable<FilterBean> {

	private final String filterName;
	private final String rank;

	public FilterBean(String filterName, String rank) {
		this.filterName = filterName;
		this.rank = rank;
	}

	public String getFilterName() {
		return filterName;
	}

	public String getRank() {
		return rank;
	}

	@Override
	public int compareTo(FilterBean o) {
		int d;
		try {
			d = Integer.compare(Integer.parseInt(rank.trim()), Integer.parseInt(o.rank.trim()));
		} catch (NumberFormatException e) {
			d = rank.compareTo(o.rank);
		}
		return d != 0 ? d : filterName.compareTo(o.filterName);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof FilterBean && compareTo((FilterBean) o) == 0;
	}

	@Override
	public int hashCode() {
		return filterName.hashCode();
	}
}
