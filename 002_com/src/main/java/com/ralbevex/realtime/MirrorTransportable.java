/*
 * A data store whose entries a transporter can send to a target in batches: getAll returns the
 * rows of the given keys' entries, ready to be posted.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.IList;

import com.ralbevex.cs.core.realtime.DSKeyInfo;

import java.util.List;

public interface MirrorTransportable {

	IList getAll(List<DSKeyInfo> keys) throws Exception;
}
