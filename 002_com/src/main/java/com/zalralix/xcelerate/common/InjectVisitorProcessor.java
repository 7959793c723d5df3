package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.Controller;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.InjectVisitor;

import java.util.Map;

import oracle.fatwire.integrations.svs.VisitorServiceHelper;

/**
 * Simple AnnProcessor that injects a visitor profile into the controller's variables
 * 
 * <p>Usage:
 *  <pre style="border:1px solid #909;background:#eee;padding:0.2em;">
 *  @InjectVisitor(
 *  	profile="Cookie", 
 *  	name="visitor"
 *  )
 *  public class MyController{
 *  	...
 *  }</pre>
 *  
 *  The profile parameter indicates the visitor profile to be injected. The name parameter indicates the variable name under which the profile is stored.
 * 
 */

public class InjectVisitorProcessor implements AnnProcessor{

	@Override
	public void processAnnotation(ICS ics, Controller controller, Map objvars) {
		Class<Controller> cls = (Class<Controller>) controller.getClass();
		if ( !cls.isAnnotationPresent( InjectVisitor.class ) )
			return;
		
		InjectVisitor tv = cls.getAnnotation( InjectVisitor.class );
		objvars.clear();
		objvars.put(tv.name(), VisitorServiceHelper.create().getProfile(ics, tv.profile()));
	}

}
