/*
 * Checks, before a WCSController runs, that every name listed in the RequiredParams annotation on
 * its doWork(Map) method is present, and throws MissingParameterException naming all absent ones.
 * The annotation holds three comma-separated strings. Query names are checked against the
 * controller's query parameters and ICS variables, session names against its session variables,
 * and pagelet names against its template parameters. Missing names from all three groups are
 * gathered into one message, so a single exception reports every gap. Controllers of any other
 * type are only logged and pass through unchecked.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.Controller;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Interfaces.WCSController;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.assetapi.data.RequiredParams;

import java.lang.reflect.Method;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * RequiredParamsAnnotationProcessor is the AnnProcessor implementation use for
 * processing RequiredParams annotation in controller( for instance
 * WCSController)
 * 
 */
public class RequiredParamsAnnotationProcessor implements AnnProcessor {

    /**
     * One logger shared by every instance; it records a failed doWork lookup and controllers that
     * are not WCSController.
     */
    private static Log log = LogFactory.getLog("oracle.wcsites.xcelerate.asset");

    /**
     * It peforms checking if Controller, map parameter contains the parameter
     * required in RequiredParams annotation. If it does not, it throws an
     * exception
     * 
     * 
     * 
     * @param ics
     *            - ICS
     * 
     * @param controller
     *            - Controller
     * 
     * @param map
     *            - Map
     * 
     */
    @Override
    public void processAnnotation(ICS ics, Controller controller, Map map) {
        Method method = null;
        // Any of the three groups can set this flag; after all groups are scanned it decides
        // whether to throw.
        boolean missingParams = false;
        StringBuilder message = new StringBuilder();
        WCSController wcsController = null;
        if (controller instanceof WCSController) {
            wcsController = (WCSController) controller;
            try {
                // getMethod looks up public methods on the runtime class, including inherited
                // ones, so the annotation is read from whichever public doWork(Map) the class
                // resolves to.
                method = controller.getClass().getMethod("doWork", Map.class);
            } catch (NoSuchMethodException | SecurityException e) {
                log.error("Unable to process RequiredParams annotation for Controller " + controller.getClass());
                // When no reachable doWork exists, the lookup is logged and the request continues
                // unchecked instead of failing.
                return;
            }

            // Controllers without the annotation have nothing to check, and their map is left
            // untouched.
            if (!method.isAnnotationPresent(RequiredParams.class)) {
                return;
            }
            RequiredParams annotation = method.getAnnotation(RequiredParams.class);
            String queryParamsReq = annotation.query();
            if (ftUtil.goodString(queryParamsReq)) {
                StringBuilder params = new StringBuilder();
                // Names are split on commas exactly as written and are not trimmed, so "a, b"
                // looks for a key " b" with a leading space.
                String queryParamsArray[] = queryParamsReq.split(",");

                for (String queryParam : queryParamsArray) {
                    // A query name counts as present if it is a key of the controller's query
                    // parameters or an ICS variable with a non-empty value.
                    if (!wcsController.getQueryParams().containsKey(queryParam)
                            && !Utilities.goodString(ics.GetVar(queryParam))) {
                        missingParams = true;
                        // Each missing name is followed by ", ", so this group's part of the
                        // message reads, for example, " query parameters:id, c, ".
                        params.append(queryParam + ", ");
                    }
                }
                if (params.length() > 0) {
                    message.append(" query parameters:" + params);
                }
            }

            String sessionParamsReq = annotation.session();
            if (ftUtil.goodString(sessionParamsReq)) {
                StringBuilder params = new StringBuilder();
                String sessionParamsArray[] = sessionParamsReq.split(",");
                for (String sessionParam : sessionParamsArray) {
                    // Session names, and pagelet names below, have no ICS-variable fallback; only
                    // the controller's own map is consulted.
                    if (!wcsController.getSessionVariables().containsKey(sessionParam)) {
                        missingParams = true;
                        params.append(sessionParam + ", ");
                    }
                }
                if (params.length() > 0) {
                    message.append(" session parameters:" + params);
                }
            }

            String pageletParamsReq = annotation.pagelet();
            if (ftUtil.goodString(pageletParamsReq)) {
                StringBuilder params = new StringBuilder();
                String pageletParamsArray[] = pageletParamsReq.split(",");
                for (String pageletParam : pageletParamsArray) {
                    if (!wcsController.getTemplateParams().containsKey(pageletParam)) {
                        missingParams = true;
                        params.append(pageletParam + ", ");
                    }
                }
                if (params.length() > 0) {
                    message.append(" pagelet parameters:" + params);
                }
            }

            if (missingParams) {

                // The message joins every group that had gaps, for example "Missing  query
                // parameters:id,  session parameters:user,  when executing controller class X".
                throw new MissingParameterException("Missing " + message.toString()
                        + " when executing controller " + controller.getClass());
            }
            // This is reached only when every required name is present, and it empties the
            // caller's map before returning.
            map.clear();
            return;
        }
        log.info("We will only process WCSController in this RequiredParamsAnnotationProcessor");
    }
}
