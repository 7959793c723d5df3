/*
 * Declares the operations UserPreferenceResource delegates to for reading, adding, updating and
 * deleting preferences; all four return UserPreferencesBeans wrapped in a RESTResponse.
 */
package com.ralbevex.rest.service;

import com.ralbevex.rest.RESTResponse;
import com.ralbevex.rest.RuntimeContext;
import com.ralbevex.rest.ServiceException;
import com.ralbevex.rest.beans.UserPreferenceBean;
import com.ralbevex.rest.beans.UserPreferencesBeans;

public interface UserPreferenceService {
    /**
     * The resource passes site and preference name straight from optional query parameters, so
     * either can be null.
     */
    public RESTResponse<UserPreferencesBeans> getPreferences(RuntimeContext context, String username, String siteName, String preferenceName) throws ServiceException;

    /**
     * The resource treats a null return from add, update or delete as having no response to send.
     */
    public RESTResponse<UserPreferencesBeans> addPreferences(RuntimeContext context, UserPreferenceBean userPreferenceBean) throws ServiceException;

    public RESTResponse<UserPreferencesBeans> updatePreferences(RuntimeContext context, UserPreferenceBean userPreferenceBean) throws ServiceException;

    public RESTResponse<UserPreferencesBeans> deletePreferences(RuntimeContext context, String username, String siteName, String preferenceName) throws ServiceException;

}
