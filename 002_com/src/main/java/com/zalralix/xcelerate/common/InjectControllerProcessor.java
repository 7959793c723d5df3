/*
 * Fills controller fields marked with InjectController, one at a time, with the controller that a
 * new ControllerProcessorImpl returns for the annotation's pagename and controllerName. Only
 * fields declared on the controller's own class are scanned, not inherited ones, and a failure on
 * one field is logged without stopping the rest.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Common.ControllerProcessorImpl;
import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.Controller;
import COM.AldeNo.Interfaces.ControllerProcessor;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.InjectController;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InjectControllerProcessor implements AnnProcessor {
	
	private static Log log = LogFactory.getLog( "oracle.wcsites.xcelerate.asset" );

	@Override
	public void processAnnotation(ICS ics, Controller controller, Map objvars) {
		Class<Controller> cls = (Class<Controller>) controller.getClass();
		Field[] fields = cls.getDeclaredFields();

		for ( Field field : fields ) {
			InjectController c = field.getAnnotation( InjectController.class );
			if ( null != c ) {
				try {
					// The field's type must be Controller or a supertype of it, such as Object; a
					// field typed as a subclass of Controller is rejected.
					if (!field.getType().isAssignableFrom( Controller.class )) 
						throw new IllegalAccessException("Field for annotation of InjectController has to be typed of Controller");
					
					ControllerProcessor controllerProcessor = new ControllerProcessorImpl();
					field.setAccessible( true );
					field.set( controller, controllerProcessor.getController( ics, c.pagename(), c.controllerName(), null ) );
				} catch (Exception e) {
					// Any exception, including the type-check failure above, is only logged, so
					// the field keeps its previous value and the loop moves on to the next field.
					log.error( e );
				}
			}
		}
	}
}
