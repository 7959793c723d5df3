/*
 * Declares the fixed set of settings that an account of this configuration type carries. Each
 * setting has a storage key constant, a display-text constant and a Property built from the two.
 * The static block gathers those Property objects into one shared list, which getProperties hands
 * to callers such as IntegrationAccountHelper. That helper copies each definition and fills in
 * values from the stored JSON or, for the PASSWORD-typed entry, from the key store. Site selection
 * and custom properties are both turned off, and validate accepts every input.
 */
package oracle.fatwire.api.ext;

import COM.AldeNo.Interfaces.ICS;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.fatwire.api.ext.exception.ExternalIntegrationException;

public class EloquaConfig extends Config {
    
    /**
     * Keys come in pairs: the plain constant is the storage key a value is looked up by in the
     * stored JSON, and the matching _DISPLAYTEXT constant becomes the Property description.
     */
    public static final String WCSITES_ELOQUA_INTEGRATION_LOGINURL = "eloqua.loginurl";
    public static final String WCSITES_ELOQUA_INTEGRATION_LOGINURL_DISPLAYTEXT = "Login URL";
    
    public static final String WCSITES_ELOQUA_INTEGRATION_COMPANYNAME = "eloqua.companyname";
    public static final String WCSITES_ELOQUA_INTEGRATION_COMPANYNAME_DISPLAYTEXT = "Company Name";

    public static final String WCSITES_ELOQUA_INTEGRATION_USER = "eloqua.username";
    public static final String WCSITES_ELOQUA_INTEGRATION_USER_DISPLAYTEXT = "User Name";

    public static final String WCSITES_ELOQUA_INTEGRATION_PASSWORD = "eloqua.password";
    public static final String WCSITES_ELOQUA_INTEGRATION_PASSWORD_DISPLAYTEXT = "Password";

    public static final String WCSITES_ELOQUA_INTEGRATION_BASEURL = "eloqua.baseurl";
    public static final String WCSITES_ELOQUA_INTEGRATION_BASEURL_DISPLAYTEXT = "Base URL";

    public static final String WCSITES_ELOQUA_INTEGRATION_APIPREFIX = "eloqua.apiprefix";
    public static final String WCSITES_ELOQUA_INTEGRATION_APIPREFIX_DISPLAYTEXT = "API Prefix";

    public static final String WCSITES_ELOQUA_INTEGRATION_PROXYHOST = "eloqua.proxyhost";
    public static final String WCSITES_ELOQUA_INTEGRATION_PROXYHOST_DISPLAYTEXT = "Proxy Host";

    public static final String WCSITES_ELOQUA_INTEGRATION_PROXYPORT = "eloqua.proxyport";
    public static final String WCSITES_ELOQUA_INTEGRATION_PROXYPORT_DISPLAYTEXT = "Proxy Port";

    /**
     * The client secret and the remaining keys use the eloquacloudapp and eloquanotification
     * prefixes instead of eloqua. The prefix is part of the storage key, so changing it means
     * values already stored under the old key are no longer found.
     */
    public static final String WCSITES_ELOQUA_INTEGRATION_CLIENTSECRET = "eloquacloudapp.clientsecret";
    public static final String WCSITES_ELOQUA_INTEGRATION_CLIENTSECRET_DISPLAYTEXT = "Client Secret";

    public static final String WCSITES_ELOQUA_INTEGRATION_ASSETTYPE_FRIENDLYNAME = "eloquacloudapp.assettype.friendlyname";
    public static final String WCSITES_ELOQUA_INTEGRATION_ASSETTYPE_FRIENDLYNAME_DISPLAYTEXT = "Asset Type Friendly Name";

    public static final String WCSITES_ELOQUA_INTEGRATION_ASSETTYPE = "eloquacloudapp.assettype";
    public static final String WCSITES_ELOQUA_INTEGRATION_ASSETTYPE_DISPLAYTEXT = "Asset Types";

    public static final String WCSITES_ELOQUA_INTEGRATION_TEMPLATES = "eloquacloudapp.templates";
    public static final String WCSITES_ELOQUA_INTEGRATION_TEMPLATES_DISPLAYTEXT = "Templates";
    
    public static final String WCSITES_ELOQUA_INTEGRATION_TEMPLATEFIELDS = "eloquacloudapp.templatefields";
    public static final String WCSITES_ELOQUA_INTEGRATION_TEMPLATEFIELDS_DISPLAYTEXT = "Template Fields";
  
    public static final String WCSITES_ELOQUA_INTEGRATION_ATTRNAME = "eloquacloudapp.attributename";
    public static final String WCSITES_ELOQUA_INTEGRATION_ATTRNAME_DISPLAYTEXT = "Attribute Names";

    /**
     * The notification email keys are declared apart from their display texts below, but each key
     * still pairs with the _DISPLAYTEXT constant of the same stem.
     */
    public static final String WCSITES_ELOQUA_INTEGRATION_EMAIL_ADDRESS = "eloquanotification.email.address";
    public static final String WCSITES_ELOQUA_INTEGRATION_EMAIL_REPLYTO = "eloquanotification.email.replyto";
    public static final String WCSITES_ELOQUA_INTEGRATION_EMAIL_CONTENT_TYPE = "eloquanotification.email.contenttype";
    public static final String WCSITES_ELOQUA_INTEGRATION_EMAIL_SUBJECT = "eloquanotification.email.subject";
    public static final String WCSITES_ELOQUA_INTEGRATION_EMAIL_BODY = "eloquanotification.email.body";

    public static final String WCSITES_ELOQUA_INTEGRATION_EMAIL_ADDRESS_DISPLAYTEXT = "Email Address";
    public static final String WCSITES_ELOQUA_INTEGRATION_EMAIL_REPLYTO_DISPLAYTEXT = "Email Reply To";
    public static final String WCSITES_ELOQUA_INTEGRATION_EMAIL_CONTENT_TYPE_DISPLAYTEXT = "Email Content Type";
    public static final String WCSITES_ELOQUA_INTEGRATION_EMAIL_SUBJECT_DISPLAYTEXT = "Email Subject";
    public static final String WCSITES_ELOQUA_INTEGRATION_EMAIL_BODY_DISPLAYTEXT = "Email Body";

    /**
     * The boolean builder argument is the required flag, as IntegrationAccountHelper passes
     * isRequired() in that position when it rebuilds a property. The six connection settings from
     * here through the API prefix are required; everything after them is optional.
     */
    static Property eloquaLoginURL = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_LOGINURL, true).setDescription(WCSITES_ELOQUA_INTEGRATION_LOGINURL_DISPLAYTEXT).setType(Property.PropertyTypeEnum.URL)
            .build();

    static Property eloquaCompanyName = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_COMPANYNAME, true).setDescription(WCSITES_ELOQUA_INTEGRATION_COMPANYNAME_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();

    static Property eloquaUserName = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_USER, true).setDescription(WCSITES_ELOQUA_INTEGRATION_USER_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();

    /**
     * This is the only PASSWORD-typed setting in the class, so its value is fetched from the key
     * store by account id and key rather than read from the stored JSON. The STRING-typed client
     * secret below is read from the JSON like the other settings.
     */
    static Property eloquaPassword = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_PASSWORD, true).setDescription(WCSITES_ELOQUA_INTEGRATION_PASSWORD_DISPLAYTEXT).setType(Property.PropertyTypeEnum.PASSWORD)
            .build();

    static Property eloquaBaseURL = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_BASEURL, true).setDescription(WCSITES_ELOQUA_INTEGRATION_BASEURL_DISPLAYTEXT).setType(Property.PropertyTypeEnum.URL)
            .build();

    static Property eloquaAPIPrefix = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_APIPREFIX, true).setDescription(WCSITES_ELOQUA_INTEGRATION_APIPREFIX_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();

    /**
     * Both proxy settings are optional, and the port is declared as STRING, not NUMBER.
     */
    static Property eloquaProxyHost = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_PROXYHOST, false).setDescription(WCSITES_ELOQUA_INTEGRATION_PROXYHOST_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();

    static Property eloquaProxyPort = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_PROXYPORT, false).setDescription(WCSITES_ELOQUA_INTEGRATION_PROXYPORT_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();

    static Property eloquaClientSecret = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_CLIENTSECRET, false).setDescription(WCSITES_ELOQUA_INTEGRATION_CLIENTSECRET_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();

    static Property eloquaAssetTypeFriendlyName = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_ASSETTYPE_FRIENDLYNAME, false).setDescription(WCSITES_ELOQUA_INTEGRATION_ASSETTYPE_FRIENDLYNAME_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();
    
    /**
     * These four definitions are the only multi-valued ones in this class, so an account may hold
     * several asset types, templates, template fields and attribute names.
     */
    static Property eloquaAssetType = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_ASSETTYPE, false).setDescription(WCSITES_ELOQUA_INTEGRATION_ASSETTYPE_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING).setMultiValued(true)
            .build();

    static Property eloquaTemplates = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_TEMPLATES, false).setDescription(WCSITES_ELOQUA_INTEGRATION_TEMPLATES_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING).setMultiValued(true)
            .build();

    static Property eloquaTemplateFields = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_TEMPLATEFIELDS, false).setDescription(WCSITES_ELOQUA_INTEGRATION_TEMPLATEFIELDS_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING).setMultiValued(true)
            .build();

    static Property eloquaAttrName = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_ATTRNAME, false).setDescription(WCSITES_ELOQUA_INTEGRATION_ATTRNAME_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING).setMultiValued(true)
            .build();

    /**
     * The five notification email settings are optional single-valued strings, the content type
     * and body included.
     */
    static Property eloquaEmailAddress = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_EMAIL_ADDRESS, false).setDescription(WCSITES_ELOQUA_INTEGRATION_EMAIL_ADDRESS_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();

    static Property eloquaEmailReplyTo = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_EMAIL_REPLYTO, false).setDescription(WCSITES_ELOQUA_INTEGRATION_EMAIL_REPLYTO_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();

    static Property eloquaEmailContentType = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_EMAIL_CONTENT_TYPE, false).setDescription(WCSITES_ELOQUA_INTEGRATION_EMAIL_CONTENT_TYPE_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();

    static Property eloquaEmailSubject = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_EMAIL_SUBJECT, false).setDescription(WCSITES_ELOQUA_INTEGRATION_EMAIL_SUBJECT_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();

    static Property eloquaEmailBody = new Property.PropertyBuilder(WCSITES_ELOQUA_INTEGRATION_EMAIL_BODY, false).setDescription(WCSITES_ELOQUA_INTEGRATION_EMAIL_BODY_DISPLAYTEXT).setType(Property.PropertyTypeEnum.STRING)
            .build();

    /**
     * The list is static and shared: getProperties returns the list itself, so every instance and
     * caller sees the same one. Adding to or removing from it changes the definitions for all
     * accounts of this type.
     */
    static List<Property> properties = new ArrayList<Property>();
    
    static {

        // Static fields initialise in textual order, so all the Property fields above are already
        // built when this block runs; moving the block above them would add nulls. The add order,
        // with company name first and login URL fourth, sets the list order and differs from the
        // declaration order.
        properties.add(eloquaCompanyName); 
        properties.add(eloquaUserName);
        properties.add(eloquaPassword);
        properties.add(eloquaLoginURL);
        properties.add(eloquaBaseURL);
        properties.add(eloquaAPIPrefix);
        properties.add(eloquaProxyHost);
        properties.add(eloquaProxyPort);
        properties.add(eloquaClientSecret);
        properties.add(eloquaAssetTypeFriendlyName);
        properties.add(eloquaAssetType);
        properties.add(eloquaTemplates);
        properties.add(eloquaTemplateFields);
        properties.add(eloquaAttrName);
        properties.add(eloquaEmailAddress);
        properties.add(eloquaEmailReplyTo);
        properties.add(eloquaEmailContentType);
        properties.add(eloquaEmailSubject);
        properties.add(eloquaEmailBody);
    }
    
    /**
     * Returns the shared static list without copying, which is why IntegrationAccountHelper builds
     * a new Property from each entry before setting a value.
     */
    @Override
    public List<Property> getProperties() {
        return properties;
    }

    /* 
     * This says whether site has to be selected in account creation for this configuration type.
     */
    @Override
    public boolean enableSiteSelection() {
        return Boolean.FALSE;
    }

    /*
     * This configuration does not allow adding custom properties. 
     */
    @Override
    public boolean allowCustomProperties() {
        return Boolean.FALSE;
    }

    /**
     * Accepts every configuration: all arguments are ignored and true is returned, so no check on
     * required settings, URLs or the proxy port happens here.
     */
    @Override
    public boolean validate(ICS ics, String configName, String sites, Map<String, Property> propertyMap,
            Map<String, String> customProperties) throws ExternalIntegrationException {
        return Boolean.TRUE;
    }

}
