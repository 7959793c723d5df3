/*
 * Moves the serialized resources of a publish session from the local data store to the remote
 * system, in chunks, and runs commands there.
 */
package com.ralbevex.cs.core.realtime;

import java.util.List;
import java.util.Map;

import com.zalralix.xcelerate.interfaces.IPubSession;

public interface DataTransporter {
	void setPubsession(IPubSession session);

	void setDataStore(DataStore<? extends Storable> ds);

	DataStore getDataStore();

	int getMaxBytesPerChunk();

	void setMaxBytesPerChunk(int maxBytesPerChunk);

	void execute() throws DataException;

	/** Runs the command with the parameters on the remote system. */
	List<TransporterReply> remoteExecute(String command, Map<String, String> params);

	/** @return true when the remote system answers; sbOut receives the details */
	boolean ping(StringBuilder sbOut);
}
