/*
 * Supplies ControllerProcessorImpl with the annotation processors run on every Groovy controller
 * before handleRequest. The required-parameter check comes first, so a missing parameter stops the
 * controller before anything is read; asset readers are injected before navigation readers, which
 * attach the readers held in the controller's fields. ControllerProcessorImpl loads this class by
 * name.
 */
package com.zalralix.xcelerate.common;

import COM.AldeNo.Interfaces.AnnProcessor;
import COM.AldeNo.Interfaces.AnnProcessorFactory;

import java.util.ArrayList;
import java.util.List;

public class AnnProcessorFactoryImpl implements AnnProcessorFactory
{
	public List<AnnProcessor> getProcessors() {
		List<AnnProcessor> processors = new ArrayList<AnnProcessor>();
		processors.add(new RequiredParamsAnnotationProcessor());
		processors.add(new InitRequestValuesMapAnnotationProcessor());
		processors.add(new InjectAssetProcessor());
		processors.add(new InjectAssetReaderProcessor());
		processors.add(new InjectNavProcessor());
		processors.add(new InjectNavigationReaderProcessor());
		processors.add(new InjectControllerProcessor());
		processors.add(new InjectControllerInvokerProcessor());
		processors.add(new InjectVisitorProcessor());
		return processors;
	}
}
