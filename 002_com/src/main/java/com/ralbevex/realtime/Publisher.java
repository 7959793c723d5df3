/*
 * Starts a real-time publish to a target (the variable pubtgt, a PubTarget id), for its approved
 * assets (only those of assetids, "type:id" joined by ';', when given). It creates the publishing
 * session (PubSession, tied to the target by PubContext), or takes the session PUBSESSIONID of
 * target TARGETID that the batch client of PublishClientDispatcher posts, and, from AdvPub.xml, the gatherer, the
 * serializer, the data store and the transporter; a PubsessionMonitor watches them and the
 * destination's workers over the message bus. The gatherer groups the approved assets, each
 * resource is serialized into the data store with a manifest per group and a main manifest (the
 * keys the unpacker waits for), the transporter mirrors the store to the destination and has its
 * remote call element run the Importer there. The workers run as xcelerate.batchuser, as the
 * monitor does. The session ends D, or F when a step fails or a worker reports failure.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.ResourceGroup;
import com.ralbevex.cs.core.realtime.ResourceGroupCollection;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Serializer;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.cs.core.realtime.TransporterReply;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.cs.core.realtime.messaging.MonitoredJob;
import com.ralbevex.realtime.messaging.PubsessionMonitor;
import com.ralbevex.realtime.util.RTFactory;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.publish.PubSession;
import com.zalralix.xcelerate.publish.PubSessionManager;
import com.zalralix.xcelerate.publish.PubTarget;
import com.zalralix.xcelerate.util.XcelProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.xml.XmlBeanFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * The start of a real-time publish.
 */
public final class Publisher {

	/** Bean ids in AdvPub.xml. */
	public static final String GATHERER = "gatherer";
	public static final String SERIALIZER = "serializer";
	public static final String TRANSPORTER = "transporter";

	/** The remote method of the destination's import, run by its remote call element. */
	public static final String IMPORT = "Importer";

	private static final Log log = LogFactory.getLog("oracle.wcsites.xcelerate.publish");

	private static final BeanFactory ac = new XmlBeanFactory(new ClassPathResource("AdvPub.xml"));

	private Publisher() {
	}

	/**
	 * Publishes to the target pubtgt and returns the id of the session, which has ended by then.
	 */
	public static String execute(ICS ics) throws Exception {
		// the batch client's request (PublishClientDispatcher) names the target and its session
		String target = ics.GetVar("pubtgt") != null ? ics.GetVar("pubtgt") : ics.GetVar("TARGETID");
		if (target == null || !target.matches("\\d+") || PubTarget.Load(ics, target) == null) {
			if (ics.GetVar("PUBSESSIONID") != null) {
				new PubSessionManager(ics).failSession(ics.GetVar("PUBSESSIONID")); // the client's session ends F
			}
			throw new IllegalArgumentException("No publishing target " + target);
		}
		PubSessionManager sessions = new PubSessionManager(ics);
		String id = ics.GetVar("PUBSESSIONID");
		if (id == null) {
			id = sessions.createSession("Publish", ics.GetSSVar("username"), target);
		}
		sessions.changeSessionStatus(id, "R");
		ics.SetVar("PUBSESSIONID", id);
		Context context = Util.getContext(XcelProperties.getProperty(ics, "xcelerate.batchuser"),
				XcelProperties.getProperty(ics, "xcelerate.batchpass"), ics);
		DataGathererImpl gatherer = (DataGathererImpl) ac.getBean(GATHERER);
		AbstractTransporter transporter = (AbstractTransporter) ac.getBean(TRANSPORTER);
		gatherer.setContext(context);
		transporter.setContext(context);
		DataStore<Storable> ds = new RTFactory().getDataStore(ac, id, context);
		PubsessionMonitor monitor = new PubsessionMonitor(transporter);
		monitor.setPubSession(PubSession.Load(ics, id));
		// the user and site named in the note of the assets the destination saved
		Map<String, String> properties = new HashMap<String, String>();
		properties.put("username", ics.GetSSVar("username"));
		properties.put("sitename", ics.GetVar("sitename"));
		monitor.setProperties(properties);
		monitor.addMonitoredJob(gatherer);
		monitor.addMonitoredJob(transporter);
		monitor.start();
		boolean done = false;
		try {
			ResourceGroupCollection groups = gatherer.execute(Long.valueOf(target), ics.GetVar("assetids"));
			_pack(groups, ds, context);
			transporter.setDataStore(ds);
			transporter.execute();
			Map<String, String> params = new HashMap<String, String>();
			params.put("PUBSESSIONID", id);
			_remote(transporter, params);
			params.put("LISTJOBS", "true");
			final List<String> jobs = Arrays.asList(_remote(transporter, params).trim().split(";"));
			monitor.waitFor(new MonitoredJob() {
				public Messenger getMessenger() {
					return null;
				}

				public List<String> getJobNames() {
					return jobs;
				}
			});
			done = true;
		} catch (Exception e) {
			log.error("Publishing session " + id + " failed", e);
			sessions.logMessage(id, "Publish failed: " + e, "Publisher", "ERROR");
			monitor.setFailed(true);
		} finally {
			try {
				monitor.stop();
			} catch (RuntimeException e) {
				log.error("Publishing session " + id + " did not stop cleanly", e);
				done = false;
			}
			ds.removeAll();
			if (done && !monitor.isFailed()) {
				sessions.endSession(id);
			} else {
				sessions.failSession(id);
			}
		}
		return id;
	}

	/**
	 * Serializes every resource of the groups into the store, then a manifest per group listing
	 * its resources and the main manifest listing the groups, with the (empty) parameters.
	 */
	private static void _pack(ResourceGroupCollection groups, DataStore<Storable> ds, Context context)
			throws DataException {
		Serializer ser = (Serializer) ac.getBean(SERIALIZER);
		ser.setContext(context);
		int total = 0;
		for (ResourceGroup group : groups.getGroups()) {
			total += group.size();
		}
		List<ResourceId> manifests = new ArrayList<ResourceId>();
		for (ResourceGroup group : groups.getGroups()) {
			for (ResourceId res : group.getResources()) {
				ds.put(ds.getKey(res), ser.execute(new ResourceDataImpl<Object>(res.getResourceId(), res.getType(), null)));
			}
			manifests.add(_put(ds, ser, group.getGroupId(), new ManifestInfo(group.getGroupId(), group.getResources(), total)));
		}
		_put(ds, ser, RealTimeConstants.PARAMS, new HashMap<Object, Object>());
		_put(ds, ser, RealTimeConstants.MANIFESTKEY, new ManifestInfo(RealTimeConstants.MANIFESTKEY, manifests, total));
	}

	private static ResourceId _put(DataStore<Storable> ds, Serializer ser, String key, Object data)
			throws DataException {
		ResourceType type = RealTimeConstants.PARAMS.equals(key) ? ResourceType.PARAMS : ResourceType.MANIFEST;
		ResourceDataImpl<String> res = new ResourceDataImpl<String>(key, type, data);
		ds.put(ds.getKey(res), ser.execute(res));
		return new ResourceIdImpl<String>(key, type);
	}

	/** The destination's answer to the remote import call with the parameters. */
	private static String _remote(AbstractTransporter transporter, Map<String, String> params) throws DataException {
		StringBuilder answer = new StringBuilder();
		for (TransporterReply reply : transporter.remoteExecute(IMPORT, params)) {
			if (reply.getErrno() != 0) {
				throw new DataException("Remote call to " + reply.getTarget() + " failed: " + reply.getResponse());
			}
			answer.append(reply.getResponse() == null ? "" : reply.getResponse());
		}
		return answer.toString();
	}
}
