/*
 * Holds one version's descriptive fields as entries of this String-keyed HashMap, each under a
 * fixed key constant. Setters put a value and return the same map so calls can chain from the
 * constructor, and getters read the key back and cast it.
 */
package oracle.ralbevex.rest.v1.maps;

import java.util.HashMap;
import java.util.List;

public class VersionInfoMap extends HashMap<String, Object> {

    /**
     * These key strings are the entry names in the map, so changing one changes what every reader
     * of the map sees.
     */
    private static final String VERSION = "version";
    private static final String PREDECESSOR = "predecessor";
    private static final String SUCCESSOR = "successor";
    private static final String LIFE_CYCLE = "lifecycle";
    private static final String IS_LATEST = "isLatest";
    private static final String TERMINATION_DATE = "terminationDate";
    private static final String CATALOG = "catalog";

	/**
	 * The version entry exists from construction, and other keys stay absent until their setters
	 * run.
	 */
	public VersionInfoMap(String version) {
		setVersion(version);
	}

	public VersionInfoMap setVersion(String version) {
		put(VERSION, version);
		return this;
	}

	public String getVersion() {
		return (String) get(VERSION);
	}

	public VersionInfoMap setPredecessor(String predecessor) {
		put(PREDECESSOR, predecessor);
		return this;
	}

	public String getPredecessor() {
		return (String) get(PREDECESSOR);
	}

	public VersionInfoMap setSuccessor(String successor) {
		put(SUCCESSOR, successor);
		return this;
	}

	public String getSuccessor() {
		return (String) get(SUCCESSOR);
	}

	public VersionInfoMap setLifeCycle(String lifecycle) {
		put(LIFE_CYCLE, lifecycle);
		return this;
	}

	public String getLifeCycle() {
		return (String) get(LIFE_CYCLE);
	}

	public VersionInfoMap setIsLatest(boolean isLatest) {
		put(IS_LATEST, Boolean.valueOf(isLatest));
		return this;
	}

	/**
	 * Call setIsLatest first, because an absent key yields null and unboxing null throws
	 * NullPointerException.
	 */
	public boolean getIsLatest() {
		return ((Boolean) get(IS_LATEST)).booleanValue();
	}

	public VersionInfoMap setTerminationDate(String terminationDate) {
		put(TERMINATION_DATE, terminationDate);
		return this;
	}

	public String getTerminationDate() {
		return (String) get(TERMINATION_DATE);
	}

	public VersionInfoMap setCatalog(List<String> catalog) {
		put(CATALOG, catalog);
		return this;
	}

	/**
	 * The unchecked cast returns the stored list itself, and a non-list put under this key fails
	 * with ClassCastException at the caller.
	 */
	public List<String> getCatalog() {
		return (List<String>) get(CATALOG);
	}
}
