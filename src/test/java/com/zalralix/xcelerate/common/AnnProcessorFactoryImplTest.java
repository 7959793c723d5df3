/*
 * Starts a web application server on the seed database once for the class, then compiles a Groovy
 * controller from source. For each test, run hands the controller a new ICS and an empty query
 * map, and passes it through every processor of AnnProcessorFactoryImpl. The first test then calls
 * handleRequest for the model; the second expects processing to throw. Processing must come after
 * setICS and setQueryParams and before handleRequest.
 */
package com.zalralix.xcelerate.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.ModelAndView;
import COM.AldeNo.Interfaces.WCSController;
import COM.AldeNo.Servlet.WebAppServer;
import groovy.lang.GroovyClassLoader;

/**
 * A Groovy controller runs as ControllerProcessorImpl runs it: the processors of the factory it
 * loads by name handle the controller's annotations, then handleRequest builds the model.
 */
public class AnnProcessorFactoryImplTest {
    /**
     * vars is filled by the annotation processing, and doWork builds the greeting from its who
     * entry.
     */
    private static final String CONTROLLER = "import com.ralbevex.assetapi.data.*\n"
            + "class Hello extends BaseController {\n"
            + "    @InitRequestValuesMap(type = RequestValuesType.VARIABLES)\n"
            + "    Map vars\n"
            + "    @RequiredParams(query = 'who')\n"
            + "    public void doWork(Map models) {\n"
            + "        models.put('greeting', 'Hello ' + vars.get('who'))\n"
            + "    }\n"
            + "}\n";

    private static WebAppServer server;

    @BeforeClass
    public static void start() throws Exception {
        // the web application starts the content server on the seed database
        server = WebAppServer.onSeedDatabase(json -> json);
    }

    @AfterClass
    public static void stop() throws Exception {
        // Checking for null keeps the close step from failing when start threw before the server
        // was assigned.
        if (server != null) {
            server.close();
        }
    }

    private static WCSController run(ICS ics) throws Exception {
        // A new GroovyClassLoader on each call is parented by the test's loader, so the
        // controller's base class and annotations resolve.
        Class<?> c = new GroovyClassLoader(AnnProcessorFactoryImplTest.class.getClassLoader()).parseClass(CONTROLLER);
        WCSController controller = (WCSController) c.getDeclaredConstructor().newInstance();
        controller.setICS(ics);
        controller.setQueryParams(new HashMap<>());
        // The factory is made by class name through reflection and used only through the factory
        // interface.
        Object factory = Class.forName("com.zalralix.xcelerate.common.AnnProcessorFactoryImpl").getDeclaredConstructor()
                .newInstance();
        for (AnnProcessor p : ((COM.AldeNo.Interfaces.AnnProcessorFactory) factory).getProcessors()) {
            p.processAnnotation(ics, controller, new HashMap<>());
        }
        return controller;
    }

    @Test
    public void groovyControllerRunsWithItsAnnotationsProcessed() throws Exception {
        ICS ics = Factory.newCS();
        ics.SetVar("who", "world");
        // With who set to "world", the model's greeting is "Hello world".
        ModelAndView mv = run(ics).handleRequest();
        Map model = mv.getModel();
        assertEquals("Hello world", model.get("greeting"));
    }

    @Test
    public void missingRequiredParameterStopsTheController() throws Exception {
        // Without who, a processor throws MissingParameterException out of run, so fail is reached
        // only if nothing is thrown.
        try {
            run(Factory.newCS());
            fail("the required parameter who is missing");
        } catch (MissingParameterException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("who"));
        }
    }
}
