/*
 * Export data store that writes into a temporary "__tmp" store and moves it to a permanent,
 * timestamped directory on commit. rollback deletes everything through removeAll.
 */
package com.ralbevex.realtime.packager;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.realtime.DataStoreException;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

public class TransactionalDataStore extends EMCDataStore {
	
	protected String permanentStoreid;
	
	public TransactionalDataStore(boolean useSubDirs) {
		useHashDirs(useSubDirs);
		storeJSPSeparately(false);
		Path datastore = nioPath.get(basedir);
		// The base directory becomes "<basedir><separator>CIP_datastore".
		setBaseDir(basedir+nioUtil.getSeparator(datastore)+"CIP_datastore");
	}
	
	public void commit() {
		Path f = nioPath.get(storedir);
		if (Files.exists(f)) {
			Path datastore = nioPath.get(basedir);
			// The millisecond prefix keeps repeated commits of one store id apart. A failed move
			// is only logged, and the temporary directory stays in place.
			Path f2 = nioPath.get(basedir+nioUtil.getSeparator(datastore)+System.currentTimeMillis()+"-"+permanentStoreid);
			try {
				Files.move(f,f2);
			} catch (IOException e) {
				log.error("Cannot rename "+f.toString()+" to "+f2.toString()+". Some exported data may be lost. "+e);
			}
		}
	}
	
	public void rollback() throws DataStoreException {
		removeAll();
	}

	@Override
	public void setStoreId(String id) {
		permanentStoreid=id;
		// The id is made OS-safe before "__tmp" is prefixed, so the temporary and permanent names
		// share the cleaned id.
		permanentStoreid = Utilities.osSafeSpec(permanentStoreid);
		
		// work in a temporary store until commit
		id= "__tmp"+permanentStoreid;
		
		super.setStoreId(id);
	}
	
	public void setBaseSubDir(String base) {
		Path datastore = nioPath.get(basedir);
		super.setBaseDir(basedir+nioUtil.getSeparator(datastore)+base);
	}

}
