/*
 * Central access point to the UI services. A manager is bound to one ICS, and every service it
 * hands out is bound to the manager, so a session spans the service calls made through it.
 */
package com.ralbevex.services;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.services.authorization.AuthorizationHandler;

public interface ServicesManager {

    /**
     * @param ics ContentServer context used by every service of this manager
     */
    public void setICS(ICS ics);

    /**
     * @return the ICS attached to this manager
     */
    public ICS getICS();

    public AssetService getAssetService();

    public SearchService getSearchService();

    public SiteService getSiteService();

    public VersioningService getVersioningService();

    public ApprovalService getApprovalService();

    public AuthorizationService getAuthorizationService();

    public TreeService getTreeService();

    public TemplateService getTemplateService();

    public WorkflowService getWorkflowService();

    /**
     * @return the handler registered for the function, or null when there is none
     */
    public <T> AuthorizationHandler<T> getAuthorizationHandler(Class<T> klass, String function);

    public AuthorizationHandler<Object> getAuthorizationHandler(String function);
}
