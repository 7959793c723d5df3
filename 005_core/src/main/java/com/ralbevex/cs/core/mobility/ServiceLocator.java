/*
 * The mobility services (DeviceService and friends) come from the same Services.xml bean
 * factory as every other service; this name is kept for callers that spell it out.
 */
package com.ralbevex.cs.core.mobility;

public class ServiceLocator extends oracle.wcsites.preview.ServiceLocator {
}
