/*
 * Lists the aggregated resource kinds, each bound to a fixed lowercase name. Both getName and
 * toString return that name, so a constant prints as its name rather than its Java identifier.
 */
package oracle.ralbevex.rest.enums;

public enum AggregatedResourceName {
	AGGREGATED_ASSET("aggregatedasset"),
	AGGREGATED_SITE_NAVIGATION("aggregatedsitenavigation"),
	COLLECTION("collection"),
	RECOMMENDATION("recommendation"),
	ALL_VERSIONS_INFO("allversionsinfo"),
	VERSION_INFO("versioninfo"),
	VERSION_METADATA_CATALOG("version_metadata-catalog");
	
	private String _type;
	  
	private AggregatedResourceName(String type) {
		_type = type;
	}
	
	public String getName(){
		return _type;
	}
	
	@Override
    public String toString() {
        return getName();
	}
}
