/*
 * Creates A/B test events and hands them to the listeners in one shared persistent registry. The
 * three-argument _fireEvent looks up the test's context asset and stamps an "eventdate" property.
 * It wraps both in an anonymous ABTestEvent and passes that to the one-argument _fireEvent, which
 * dispatches through a fresh SimpleDispatcher. Failures in lookup and dispatch are swallowed, so
 * firing an event never throws a checked exception to the caller.
 */
package com.ralbevex.abtest.event;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.ABTestAssetManager;
import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.data.AttributeData;
import com.ralbevex.cs.core.event.EventException;
import com.ralbevex.cs.core.event.SimpleDispatcher;
import com.ralbevex.system.Session;
import com.ralbevex.system.SessionFactory;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.util.ConverterUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Util methods for {@link ABTestEvent}'s
 */
public class ABTestEventUtil {

    public static final String EVENT_DATE = "eventdate";

    /**
     * Shared by every call; each dispatcher created in _fireEvent is pointed at this one instance.
     */
    private static final ABTestListenerRegistry abTestListenerRegistry = new ABTestListenerRegistry();

    private static final Log log = LogFactory.getLog("oracle.wcsites.event");

    public static void _fireEvent(final ABTestEvent event) {
        final SimpleDispatcher<ABTestEvent,ABTestListenerRegistry> dispatcher = new SimpleDispatcher<ABTestEvent,ABTestListenerRegistry>();
        dispatcher.setRegistry(abTestListenerRegistry);
        // An EventException from dispatch is caught and dropped, so the caller cannot tell whether
        // delivery succeeded.
        try {
            log.debug("Dispatching ABTest Event: " + event);
            dispatcher.dispatchEvent(event);
        }
        catch (final EventException e) {}
    }

    public static void _fireEvent(final ICS ics, 
            final Long testId, final String operation) {
        final ICS icsFinal = ics;
        final String operationFinal = operation;
        final Long finalTestId = testId;
        // Looked up once, before the event exists, so listeners all see the same value; it is null
        // when the test or its "context" attribute cannot be resolved.
        final AssetId contextAsset = getContextAssetId(ics, testId);
        final Map<String, String> properties = new HashMap<String,String>();
        // The date is taken at firing time and stored as text, because properties maps strings to
        // strings.
        properties.put(EVENT_DATE, ConverterUtils
                .convertToEndecaDate(new Date()));

        // The anonymous class reads the final copies captured above, and getProperties returns the
        // same mutable map on every call.
        final ABTestEvent event = new ABTestEvent() {

            public ICS getICS() {
                return icsFinal;
            }

            public Long getTestId() {
                return finalTestId;
            }

            public AssetId getContextAssetId() {
                return contextAsset;
            }

            public String getOperation() {
                return operationFinal;
            }

            public Map<String,String> getProperties() {
                return properties;
            }

            @Override
            public String toString() {
                // Gives, for example, "42/activate" in the debug log line.
                return finalTestId.toString() + "/" + operationFinal;
            }

        };

        _fireEvent(event);
    }

    /**
     * Gets the asset that the ab test is associated with
     * 
     * @param ics
     * @param testId
     * @return null if assets not found
     */
    public static AssetId getContextAssetId(final ICS ics, final Long testId) {
        AssetId contextAsset = null;
        try {
            final Session ses = SessionFactory.getSession();
            final ABTestAssetManager mgr = (ABTestAssetManager) ses
                    .getManager(ABTestAssetManager.class.getName());

            // Any exception on this path, such as NumberFormatException from a non-numeric id, is
            // caught below, and null is returned.
            final AssetData abTestData = mgr.getABTest(testId);
            final AttributeData attributeData = abTestData
                    .getAttributeData("context");
            if (attributeData != null) {
                final String context = attributeData.getData().toString();
                if (Utilities.goodString(context)) {
                    // the format is flex:14245
                    final String[] contextValues = context.split(":");
                    // "flex:14245" gives type "flex" and id 14245; text after a second ":" is
                    // ignored, and a value with no ":" leaves contextAsset null.
                    if (contextValues.length >= 2) {
                        final String contextAssetType = contextValues[0]; // flex
                        final String contextAssetId = contextValues[1]; // 14245
                        if (Utilities.goodString(contextAssetType)
                                && Utilities.goodString(contextAssetId)) {
                            contextAsset = new AssetIdImpl(contextAssetType, Long.parseLong(contextAssetId));
                        }
                    }
                }
            }
        }
        catch (final Exception e) {
        }

        return contextAsset;
    }

}
