/*
 * Gathers one no-argument factory method per bean class in this package. The registry annotation
 * lets JAXB discover the package's classes through this type when a context is built from the
 * package or from this class. Every method constructs and returns a new instance, keeps no state
 * and shares nothing between calls, so one factory can be reused or a new one made each time.
 * Methods for nested types are named after the outer and inner class together.
 */
package com.ralbevex.rest.beans;

import javax.xml.bind.annotation.XmlRegistry;

import oracle.javatools.annotations.Exported;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.ralbevex.rest.beans package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
@Exported
public class ObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package: com.ralbevex.rest.beans
	 * 
	 */
	public ObjectFactory() {
	}

	/**
	 * Create an instance of {@link AssetTypeBean }
	 * 
	 */
	public AssetTypeBean createAssetTypeBean() {
		// Every method below follows this shape: a new object per call, with no arguments and no
		// caching. Two calls never return the same instance, and changing one result never affects
		// another.
		return new AssetTypeBean();
	}

	/**
	 * Create an instance of {@link UserSite }
	 * 
	 */
	public UserSite createUserSite() {
		return new UserSite();
	}

	/**
	 * Create an instance of {@link Struct }
	 * 
	 */
	public Struct createStruct() {
		// Struct is also the element type of the package's List bean, so items for List.getItems
		// can come from here.
		return new Struct();
	}

	/**
	 * Create an instance of {@link Webreference }
	 * 
	 */
	public Webreference createWebreference() {
		return new Webreference();
	}

	/**
	 * Create an instance of {@link GroupsBean }
	 * 
	 */
	public GroupsBean createGroupsBean() {
		return new GroupsBean();
	}

	/**
	 * Create an instance of {@link EnabledTypesBean }
	 * 
	 */
	public EnabledTypesBean createEnabledTypesBean() {
		return new EnabledTypesBean();
	}

	/**
	 * Create an instance of {@link AssetBean }
	 * 
	 */
	public AssetBean createAssetBean() {
		return new AssetBean();
	}

	/**
	 * Create an instance of {@link SiteBean }
	 * 
	 */
	public SiteBean createSiteBean() {
		return new SiteBean();
	}

	/**
	 * Create an instance of {@link AclsBean }
	 * 
	 */
	public AclsBean createAclsBean() {
		return new AclsBean();
	}

	/**
	 * Create an instance of {@link Attribute }
	 * 
	 */
	public Attribute createAttribute() {
		return new Attribute();
	}

	/**
	 * Create an instance of {@link View }
	 * 
	 */
	public View createView() {
		return new View();
	}

	/**
	 * Create an instance of {@link KeyValuePair }
	 * 
	 */
	public KeyValuePair createKeyValuePair() {
		// Single pairs built here can be added to the live list returned by
		// KeyValuePairs.getKeyValuePairs.
		return new KeyValuePair();
	}

	/**
	 * Create an instance of {@link WemSiteBean }
	 * 
	 */
	public WemSiteBean createWemSiteBean() {
		return new WemSiteBean();
	}

	/**
	 * Create an instance of {@link IndexStatus }
	 * 
	 */
	public IndexStatus createIndexStatus() {
		// A new status starts with asset type, subtype and state all null. The schema requires
		// asset type and state, so both must be set before marshalling for schema-valid output.
		return new IndexStatus();
	}

	/**
	 * Create an instance of {@link IndexProperty }
	 * 
	 */
	public IndexProperty createIndexProperty() {
		return new IndexProperty();
	}

	/**
	 * Create an instance of {@link CsObject }
	 * 
	 */
	public CsObject createCsObject() {
		return new CsObject();
	}

	/**
	 * Create an instance of {@link AssetInfo }
	 * 
	 */
	public AssetInfo createAssetInfo() {
		return new AssetInfo();
	}

	/**
	 * Create an instance of {@link BaseSiteBean }
	 * 
	 */
	public BaseSiteBean createBaseSiteBean() {
		return new BaseSiteBean();
	}

	/**
	 * Create an instance of {@link AssociationsBean }
	 * 
	 */
	public AssociationsBean createAssociationsBean() {
		return new AssociationsBean();
	}

	/**
	 * Create an instance of {@link SecurityConfig }
	 * 
	 */
	public SecurityConfig createSecurityConfig() {
		return new SecurityConfig();
	}

	/**
	 * Create an instance of {@link UserAttributeDefBean }
	 * 
	 */
	public UserAttributeDefBean createUserAttributeDefBean() {
		return new UserAttributeDefBean();
	}

	/**
	 * Create an instance of {@link ApplicationsBean }
	 * 
	 */
	public ApplicationsBean createApplicationsBean() {
		return new ApplicationsBean();
	}

	/**
	 * Create an instance of {@link Application }
	 * 
	 */
	public Application createApplication() {
		return new Application();
	}

	/**
	 * Create an instance of {@link UserAttributeBean }
	 * 
	 */
	public UserAttributeBean createUserAttributeBean() {
		return new UserAttributeBean();
	}

	/**
	 * Create an instance of {@link KeyValuePairs }
	 * 
	 */
	public KeyValuePairs createKeyValuePairs() {
		// KeyValuePairs declares no root element. An instance from here is placed by adding it to
		// ListKeyValuePairs.getKeyValuePairs, its container in this package.
		return new KeyValuePairs();
	}

	/**
	 * Create an instance of {@link UserGroups }
	 * 
	 */
	public UserGroups createUserGroups() {
		return new UserGroups();
	}

	/**
	 * Create an instance of {@link AssociationBean.AssociatedAsset }
	 * 
	 */
	public AssociationBean.AssociatedAsset createAssociationBeanAssociatedAsset() {
		// Method names for nested types join the outer and inner class names, here AssociationBean
		// and AssociatedAsset, so each name stays unique within the registry.
		return new AssociationBean.AssociatedAsset();
	}

	/**
	 * Create an instance of {@link IndexFieldDescriptor }
	 * 
	 */
	public IndexFieldDescriptor createIndexFieldDescriptor() {
		// A new descriptor has a null name and type, both flags false and a boost of 0.
		return new IndexFieldDescriptor();
	}

	/**
	 * Create an instance of {@link AssetsBean }
	 * 
	 */
	public AssetsBean createAssetsBean() {
		return new AssetsBean();
	}

	/**
	 * Create an instance of {@link CounterBean }
	 * 
	 */
	public CounterBean createCounterBean() {
		return new CounterBean();
	}

	/**
	 * Create an instance of {@link Role }
	 * 
	 */
	public Role createRole() {
		return new Role();
	}

	/**
	 * Create an instance of {@link DetailUser }
	 * 
	 */
	public DetailUser createDetailUser() {
		return new DetailUser();
	}

	/**
	 * Create an instance of {@link ListKeyValuePairs }
	 * 
	 */
	public ListKeyValuePairs createListKeyValuePairs() {
		// The returned root starts with no groups; its list appears on the first getKeyValuePairs
		// call.
		return new ListKeyValuePairs();
	}

	/**
	 * Create an instance of {@link NavigationBean }
	 * 
	 */
	public NavigationBean createNavigationBean() {
		// Starts with a null navigation, so a tree must be attached with setNavigation before it
		// shows in the output.
		return new NavigationBean();
	}

	/**
	 * Create an instance of {@link AssociationDefBean }
	 * 
	 */
	public AssociationDefBean createAssociationDefBean() {
		return new AssociationDefBean();
	}

	/**
	 * Create an instance of {@link SitesBean }
	 * 
	 */
	public SitesBean createSitesBean() {
		return new SitesBean();
	}

	/**
	 * Create an instance of {@link DocsBean }
	 * 
	 */
	public DocsBean createDocsBean() {
		// Unlike the other methods, this one has a side effect: every call prints a fixed line to
		// standard output before constructing the bean.
		System.out.println("ObjectFactory.createDocsBean ");
		return new DocsBean();
	}

	/**
	 * Create an instance of {@link DeviceBean }
	 * 
	 */
	public DeviceBean createDeviceBean() {
		return new DeviceBean();
	}

	/**
	 * Create an instance of {@link AssociationBean }
	 * 
	 */
	public AssociationBean createAssociationBean() {
		return new AssociationBean();
	}

	/**
	 * Create an instance of {@link List }
	 * 
	 */
	public List createList() {
		// Returns this package's List bean, a holder of Struct items, not a java.util.List. The
		// simple name resolves to the package class because nothing here imports the collection
		// interface.
		return new List();
	}

	/**
	 * Create an instance of {@link FieldInfo }
	 * 
	 */
	public FieldInfo createFieldInfo() {
		return new FieldInfo();
	}

	/**
	 * Create an instance of {@link DimensionValue }
	 * 
	 */
	public DimensionValue createDimensionValue() {
		return new DimensionValue();
	}

	/**
	 * Create an instance of {@link UserDefBean }
	 * 
	 */
	public UserDefBean createUserDefBean() {
		return new UserDefBean();
	}

	/**
	 * Create an instance of {@link NavigationNode }
	 * 
	 */
	public NavigationNode createNavigationNode() {
		// Built with a null href and nodeobject; either may stay unset, since neither element is
		// required.
		return new NavigationNode();
	}

	/**
	 * Create an instance of {@link SiteUsersBean }
	 * 
	 */
	public SiteUsersBean createSiteUsersBean() {
		return new SiteUsersBean();
	}

	/**
	 * Create an instance of {@link IndexConfigBean }
	 * 
	 */
	public IndexConfigBean createIndexConfigBean() {
		// All four strings start null and indexAllFields starts false. The four lists stay null
		// until their getters first run.
		return new IndexConfigBean();
	}

	/**
	 * Create an instance of {@link ApplicationBean }
	 * 
	 */
	public ApplicationBean createApplicationBean() {
		return new ApplicationBean();
	}

	/**
	 * Create an instance of {@link AttributeDefBean }
	 * 
	 */
	public AttributeDefBean createAttributeDefBean() {
		return new AttributeDefBean();
	}

	/**
	 * Create an instance of {@link UserBean }
	 * 
	 */
	public UserBean createUserBean() {
		return new UserBean();
	}

	/**
	 * Create an instance of {@link Association }
	 * 
	 */
	public Association createAssociation() {
		return new Association();
	}

	/**
	 * Create an instance of {@link ErrorBean }
	 * 
	 */
	public ErrorBean createErrorBean() {
		return new ErrorBean();
	}

	/**
	 * Create an instance of {@link Associations }
	 * 
	 */
	public Associations createAssociations() {
		return new Associations();
	}

	/**
	 * Create an instance of {@link NavigationNodePath }
	 * 
	 */
	public NavigationNodePath createNavigationNodePath() {
		// Its node list is created on the first getNodes call and filled through it in path order.
		return new NavigationNodePath();
	}

	/**
	 * Create an instance of {@link SiteUser }
	 * 
	 */
	public SiteUser createSiteUser() {
		return new SiteUser();
	}

	/**
	 * Create an instance of {@link SiteUserBean }
	 * 
	 */
	public SiteUserBean createSiteUserBean() {
		return new SiteUserBean();
	}

	/**
	 * Create an instance of {@link DeviceCapabilitiesBean }
	 * 
	 */
	public DeviceCapabilitiesBean createDeviceCapabilitiesBean() {
		return new DeviceCapabilitiesBean();
	}

	/**
	 * Create an instance of {@link ApplicationRoles }
	 * 
	 */
	public ApplicationRoles createApplicationRoles() {
		return new ApplicationRoles();
	}

	/**
	 * Create an instance of {@link UserLocale }
	 * 
	 */
	public UserLocale createUserLocale() {
		return new UserLocale();
	}

	/**
	 * Create an instance of {@link EnabledType }
	 * 
	 */
	public EnabledType createEnabledType() {
		return new EnabledType();
	}

	/**
	 * Create an instance of {@link IndexConfigsBean.IndexConfig }
	 * 
	 */
	public IndexConfigsBean.IndexConfig createIndexConfigsBeanIndexConfig() {
		// IndexConfig is a static nested class, so it can be built without an IndexConfigsBean. It
		// joins one only when added to getIndexConfigs.
		return new IndexConfigsBean.IndexConfig();
	}

	/**
	 * Create an instance of {@link RoleDependencies }
	 * 
	 */
	public RoleDependencies createRoleDependencies() {
		return new RoleDependencies();
	}

	/**
	 * Create an instance of {@link WemRoleDependenciesBean }
	 * 
	 */
	public WemRoleDependenciesBean createWemRoleDependenciesBean() {
		return new WemRoleDependenciesBean();
	}

	/**
	 * Create an instance of {@link AssetTypesBean }
	 * 
	 */
	public AssetTypesBean createAssetTypesBean() {
		return new AssetTypesBean();
	}

	/**
	 * Create an instance of {@link SecurityConfigBean }
	 * 
	 */
	public SecurityConfigBean createSecurityConfigBean() {
		return new SecurityConfigBean();
	}

	/**
	 * Create an instance of {@link IndexConfigsBean }
	 * 
	 */
	public IndexConfigsBean createIndexConfigsBean() {
		// Starts with no entries. Callers fill it through getIndexConfigs with objects such as
		// those from createIndexConfigsBeanIndexConfig.
		return new IndexConfigsBean();
	}

	/**
	 * Create an instance of {@link Type }
	 * 
	 */
	public Type createType() {
		return new Type();
	}

	/**
	 * Create an instance of {@link Site }
	 * 
	 */
	public Site createSite() {
		return new Site();
	}

	/**
	 * Create an instance of {@link Doc }
	 * 
	 */
	public Doc createDoc() {
		return new Doc();
	}

	/**
	 * Create an instance of {@link Parent }
	 * 
	 */
	public Parent createParent() {
		return new Parent();
	}

	/**
	 * Create an instance of {@link DeviceGroupBean }
	 * 
	 */
	public DeviceGroupBean createDeviceGroupBean() {
		return new DeviceGroupBean();
	}

	/**
	 * Create an instance of {@link RolesBean }
	 * 
	 */
	public RolesBean createRolesBean() {
		return new RolesBean();
	}

	/**
	 * Create an instance of {@link Attribute.Data }
	 * 
	 */
	public Attribute.Data createAttributeData() {
		// Follows the same naming rule for nested types: Attribute plus Data.
		return new Attribute.Data();
	}

	/**
	 * Create an instance of {@link GroupBean }
	 * 
	 */
	public GroupBean createGroupBean() {
		return new GroupBean();
	}

	/**
	 * Create an instance of {@link User }
	 * 
	 */
	public User createUser() {
		return new User();
	}

	/**
	 * Create an instance of {@link NavigationNodeChildren }
	 * 
	 */
	public NavigationNodeChildren createNavigationNodeChildren() {
		// Starts with no children. A Navigation links to this object through setPlacedChildren or
		// setUnPlacedChildren, and entries go into its live getchildren list.
		return new NavigationNodeChildren();
	}

	/**
	 * Create an instance of {@link RoleBean }
	 * 
	 */
	public RoleBean createRoleBean() {
		return new RoleBean();
	}

	/**
	 * Create an instance of {@link WemUsersBean }
	 * 
	 */
	public WemUsersBean createWemUsersBean() {
		return new WemUsersBean();
	}

	/**
	 * Create an instance of {@link UserGroupsBean }
	 * 
	 */
	public UserGroupsBean createUserGroupsBean() {
		return new UserGroupsBean();
	}

	/**
	 * Create an instance of {@link SiteRoles }
	 * 
	 */
	public SiteRoles createSiteRoles() {
		return new SiteRoles();
	}

	/**
	 * Create an instance of {@link UsersBean }
	 * 
	 */
	public UsersBean createUsersBean() {
		return new UsersBean();
	}

	/**
	 * Create an instance of {@link TimezoneBean }
	 * 
	 */
	public TimezoneBean createTimezoneBean() {
		return new TimezoneBean();
	}

	/**
	 * Create an instance of {@link UserLocalesBean }
	 * 
	 */
	public UserLocalesBean createUserLocalesBean() {
		return new UserLocalesBean();
	}

	/**
	 * Create an instance of {@link ResponseBean }
	 * 
	 */
	public ResponseBean createResponseBean() {
		return new ResponseBean();
	}

	/**
	 * Create an instance of {@link Navigation }
	 * 
	 */
	public Navigation createNavigation() {
		// A new Navigation has every field null, including the id, which keeps the id element out
		// of the output until it is set.
		return new Navigation();
	}

	/**
	 * Create an instance of {@link Blob }
	 * 
	 */
	public Blob createBlob() {
		return new Blob();
	}

	/**
	 * Create an instance of {@link Group }
	 * 
	 */
	public Group createGroup() {
		return new Group();
	}

	/**
	 * Create an instance of {@link UserPreferenceBean }
	 * 
	 */
	public UserPreferenceBean createUserPreferenceBean() {
		return new UserPreferenceBean();
	}

	/**
	 * Create an instance of {@link UserPreferencesBeans }
	 * 
	 */
	public UserPreferencesBeans createUserPreferencesBeans() {
		return new UserPreferencesBeans();
	}

	/**
	 * Create an instance of {@link ABTestsBean }
	 * 
	 */
	public ABTestsBean createABTestsBean() {
		return new ABTestsBean();
	}

	/**
	 * Create an instance of {@link CapabilityBean }
	 * 
	 */
	public CapabilityBean createCapabilityBean() {
		return new CapabilityBean();
	}

	/**
	 * Create an instance of {@link ABTestBean }
	 * 
	 */
	public ABTestBean createABTestBean() {
		return new ABTestBean();
	}

	/**
	 * Create an instance of {@link ABTest }
	 * 
	 */
	public ABTest createABTest() {
		return new ABTest();
	}

}
