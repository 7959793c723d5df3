/*
 * Default ResponseFactory service. Every method constructs and returns a new object with no
 * caching or shared state, so callers may fill results freely without affecting one another.
 * Constructor arguments are forwarded unchanged. It has no dependencies, so SerializerFactoryImpl
 * can inject it and the mapper factory reaches it through that serializer factory.
 */
package oracle.ralbevex.rest.factory.impl;

import oracle.ralbevex.rest.factory.ResponseFactory;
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

import org.jvnet.hk2.annotations.Service;

@Service
public class ResponseFactoryImpl implements ResponseFactory {

	@Override
	public AggregatedAssetMap createAggregateAssetMap() {
		return new AggregatedAssetMap();
	}

	@Override
	public AssetMap createAssetMap() {
		return new AssetMap();
	}

	@Override
	public ParentMap createParentMap() {
		return new ParentMap();
	}

	@Override
	public AssociationMap createAssociationMap() {
		return new AssociationMap();
	}

	@Override
	public AssociationsMap createAssociationsMap() {
		return new AssociationsMap();
	}

	@Override
	public DimensionMap createDimensionMap() {
		return new DimensionMap();
	}

	@Override
	public LinkDescriptionObject createLinkDescriptionObject(String href, String rel) {
		// No checks on href or rel here, so null values pass straight into the constructor.
		return new LinkDescriptionObject(href, rel);
	}

	@Override
	public CollectionResourceMap createCollectionResourceMap() {
		return new CollectionResourceMap();
	}

	@Override
	public DateBean createDateBean(String time) {
		// The time string is forwarded without parsing; any interpretation happens in DateBean.
		return new DateBean(time);
	}

	@Override
	public VersionInfoMap createVersionInfoMap(String url) {
		return new VersionInfoMap(url);
	}

	@Override
	public ResourceDescriptionMap createResourceDescriptionMap() {
		return new ResourceDescriptionMap();
	}

}
