/*
 * Holds the one AnonymousDataManager handed out as the active manager; it returns whatever
 * setAnonymousDataManager last stored, and null before any call.
 */
package com.ralbevex.anonymousdata.service;

import COM.AldeNo.AnonymousData.AnonymousDataManager;
import COM.AldeNo.AnonymousData.AnonymousDataManagerService;

public class AnonymousDataManagerServiceImpl implements AnonymousDataManagerService {
	private AnonymousDataManager anonymousDataManager = null;
	
	public AnonymousDataManagerServiceImpl() {
		super();
	}

	@Override
	public AnonymousDataManager getActiveAnonymousDataManager() {
		return anonymousDataManager;
	}

	public void setAnonymousDataManager(AnonymousDataManager anonymousDataManager) {
		this.anonymousDataManager = anonymousDataManager;
	}
}
