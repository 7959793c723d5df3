/*
 * A security group: its name and description.
 */
package COM.AldeNo.Access;

import com.ralbevex.cs.core.security.Group;

class GroupImpl implements Group {

	private final String name;
	private final String description;

	GroupImpl(String name, String description) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * A GroupImpl counts as equal to any Group, of whatever class, that has the same name;
	 * descriptions are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		return o instanceof Group && name.equals(((Group) o).getName());
	}

	/**
	 * Hashes the name alone, consistent with equals, so groups differing only in description
	 * collide as set members or map keys.
	 */
	@Override
	public int hashCode() {
		return name.hashCode();
	}

	@Override
	public String toString() {
		return name;
	}
}
