/*
 * HK2 contract for creating the map and bean objects the REST layer fills in to build responses.
 * Injected callers such as SerializerFactoryImpl obtain them through it instead of constructing
 * them directly. In ResponseFactoryImpl every call returns a new instance.
 */
package oracle.ralbevex.rest.factory;

import oracle.ralbevex.rest.standard.beans.CollectionResourceMap;
import oracle.ralbevex.rest.standard.beans.DateBean;
import oracle.ralbevex.rest.standard.beans.LinkDescriptionObject;
import oracle.ralbevex.rest.v1.maps.AggregatedAssetMap;
import oracle.ralbevex.rest.v1.maps.AssetMap;
import oracle.ralbevex.rest.v1.maps.AssociationMap;
import oracle.ralbevex.rest.v1.maps.AssociationsMap;
import oracle.ralbevex.rest.v1.maps.DimensionMap;
import oracle.ralbevex.rest.v1.maps.ParentMap;
import oracle.ralbevex.rest.v1.maps.ResourceDescriptionMap;
import oracle.ralbevex.rest.v1.maps.VersionInfoMap;

import org.jvnet.hk2.annotations.Contract;

@Contract
public interface ResponseFactory {
	public AggregatedAssetMap createAggregateAssetMap();

	public AssetMap createAssetMap();

	public ParentMap createParentMap();

	public AssociationMap createAssociationMap();

	public AssociationsMap createAssociationsMap();

	public DimensionMap createDimensionMap();

	/**
	 * href and rel go to the LinkDescriptionObject constructor unchanged.
	 */
	public LinkDescriptionObject createLinkDescriptionObject(String href, String rel);

	public CollectionResourceMap createCollectionResourceMap();

	/**
	 * The time string is passed as given into the DateBean; nothing here parses or checks its
	 * format.
	 */
	public DateBean createDateBean(String time);

	/**
	 * The url is handed unchanged to the VersionInfoMap constructor.
	 */
	public VersionInfoMap createVersionInfoMap(String url);

	public ResourceDescriptionMap createResourceDescriptionMap();
}
