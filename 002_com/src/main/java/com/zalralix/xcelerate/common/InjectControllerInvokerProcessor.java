/*
 * Sets a new ControllerInvokerImpl into each field of the controller class marked
 * InjectControllerInvoker, built from the ICS and the controller name and pagename given in the
 * annotation.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.Controller;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.ControllerInvoker;
import com.ralbevex.assetapi.data.ControllerInvokerImpl;
import com.ralbevex.assetapi.data.InjectControllerInvoker;

import java.lang.reflect.Field;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class InjectControllerInvokerProcessor implements AnnProcessor
{
	private static Log log = LogFactory.getLog("oracle.wcsites.xcelerate.asset");

	public InjectControllerInvokerProcessor(){
		
	}
	
	/* (non-Javadoc)
	 * @see COM.AldeNo.Interfaces.AnnProcessor#processAnnotation(COM.AldeNo.Interfaces.ICS, COM.AldeNo.Interfaces.Controller, java.util.Map)
	 */
	public void processAnnotation(ICS ics, Controller controller, Map params) {
		Class controllerClass = controller.getClass();

		// find declared fields for controller invoker that annotate with InjectControllerInvoker
		Field[] fields = controllerClass.getDeclaredFields();
		for(Field field: fields){
			InjectControllerInvoker annotation = field.getAnnotation(InjectControllerInvoker.class);
			if(null !=annotation){
				try {
					// Only fields typed ControllerInvoker or a supertype of it are set, and each
					// such field gets its own invoker.
					if(field.getType().isAssignableFrom(ControllerInvoker.class)){
						field.setAccessible(true);
						field.set(controller,new ControllerInvokerImpl(
								ics, annotation.controllerName(), annotation.pagename()));
					}else{
						throw new IllegalAccessException("Field for annotation of InjectControllerInvoker has to be typed of ControllerInvoker");
					}
				}catch (Exception e) {
					log.error(e);
				}
			}
		}
	}
		
}
