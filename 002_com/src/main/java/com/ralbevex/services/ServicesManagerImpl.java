/*
 * Hands out UI service objects defined as beans in UIServices.xml and attaches this manager to
 * each one, giving the service a way back to the ICS stored through setICS. A single static bean
 * factory, loaded when the class is initialised, is shared by every manager instance. Each getter
 * looks up its bean by a fixed name with a type check, calls setManager(this) and returns it.
 * Authorization handlers are looked up by function name and are optional.
 */
package com.ralbevex.services;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.services.authorization.AuthorizationHandler;

import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * ServicesManager is a central access point to different RalbeVex services.
 * ServiceManager is a prerequisite for creation of any UI service. <br />
 * <h4>Usage</h4> <code>
 * ICS ics1; <br />
ServicesManager sm1 = new ServicesManagerImpl();<br />
sm1.setICS(ics1);<br />
AssetService as1 = sm1.getAssetService();	<br />
 </code>
 * 
 */
public final class ServicesManagerImpl implements ServicesManager {

    /**
     * These bean names must match bean ids in UIServices.xml; for a missing id, Spring's getBean
     * throws at lookup time.
     */
    private static final String AUTHORIZATION_SERVICE = "authorizationService";

    private static final String SITE_SERVICE = "siteService";

    private static final String ASSET_SERVICE = "assetService";

    private static final String SEARCH_SERVICE = "searchService";

    private static final String VERSIONING_SERVICE = "versioningService";

    private static final String APPROVAL_SERVICE = "approvalService";

    private static final String TREE_SERVICE = "treeService";

    private static final String TEMPLATE_SERVICE = "templateService";

    private static final String WORKFLOW_SERVICE = "workflowService";

    /**
     * Parsed once at class initialisation; if UIServices.xml is missing from the classpath or
     * invalid, loading the class fails.
     */
    final static BeanFactory beanFactory = new XmlBeanFactory(
            new ClassPathResource("UIServices.xml"));

    private ICS ics;

    /**
     * Initializes ServicesManager with ICS. ics attached to manager will be
     * used by all manager services. This allows ics session to spans across
     * multiple service calls.
     * 
     * @param ics
     *            , ContentServer context to be used by manager
     */
    @Deprecated
    public void setICS(final ICS ics) {
        // Stored as given, with no null check; getICS returns the same reference.
        this.ics = ics;
    }

    /**
     * @return ICS attached to this manager.
     */
    @Deprecated
    public ICS getICS() {
        return ics;
    }

    public AssetService getAssetService() {
        final AssetService assetService = getBean(ASSET_SERVICE,
                AssetService.class);
        // The service is bound to this manager before it is returned, so callers never receive one
        // without a manager.
        assetService.setManager(this);
        return assetService;
    }

    public SearchService getSearchService() {
        SearchService searchService = getBean(SEARCH_SERVICE,
                SearchService.class);
        searchService.setManager(this);
        return searchService;
    }

    public SiteService getSiteService() {
        final SiteService siteService = getBean(SITE_SERVICE,
                SiteService.class);
        siteService.setManager(this);
        return siteService;
    }

    public VersioningService getVersioningService() {
        final VersioningService versioningService = getBean(
                VERSIONING_SERVICE, VersioningService.class);
        versioningService.setManager(this);
        return versioningService;
    }

    public ApprovalService getApprovalService() {
        final ApprovalService approvalService = getBean(APPROVAL_SERVICE,
                ApprovalService.class);
        approvalService.setManager(this);
        return approvalService;
    }

    public AuthorizationService getAuthorizationService() {
        final AuthorizationService authorizationService = getBean(
                AUTHORIZATION_SERVICE, AuthorizationService.class);
        authorizationService.setManager(this);
        return authorizationService;
    }
    
    public TreeService getTreeService() {
        final TreeService treeService = getBean(TREE_SERVICE, TreeService.class);
        treeService.setManager(this);
        return treeService;
    }
    
    public TemplateService getTemplateService() {
        final TemplateService templateService = getBean(TEMPLATE_SERVICE, 
                TemplateService.class);
        templateService.setManager(this);
        return templateService;
    }
    
    public WorkflowService getWorkflowService() {
        final WorkflowService workflowService = getBean(WORKFLOW_SERVICE, 
                WorkflowService.class);
        workflowService.setManager(this);
        return workflowService;
    }

    @SuppressWarnings("unchecked")
    public <T> AuthorizationHandler<T> getAuthorizationHandler(Class<T> klass,
            String function) {

        // An unknown function name returns null instead of the exception getBean would throw.
        if (!beanFactory.containsBean(function)) {
            return null;
        }
        // The function name itself is the bean id; klass only fixes the handler's type parameter
        // and plays no part in the lookup.
        final AuthorizationHandler<T> auth = getBean(function,
                AuthorizationHandler.class);
        auth.setManager(this);
        return auth;

    }

    public AuthorizationHandler<Object> getAuthorizationHandler(String function) {
        // Untyped variant that delegates with Object as the type.
        return getAuthorizationHandler(Object.class, function);
    }

    @SuppressWarnings("unchecked")
    private <T> T getBean(String beanName, Class<T> klass) {
        // Spring checks the bean against klass and throws if it is not assignable, so the cast
        // holds for the object returned.
        return (T) beanFactory.getBean(beanName, klass);
    }
}
