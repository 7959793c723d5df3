/*
 * Regenerates cached pages by crawling. Rows in FW_RegenCriteria seed one shared queue. For each
 * configured regen server, a fixed pool of UrlProcessor workers polls that queue, asks the server
 * to regenerate each page, and adds links and dependency markers found in the response back onto
 * it. A synchronized set shared by all workers records every query string already queued, so it is
 * not added again. beforeRegen blocks until every pool has drained, then applies the page-cache
 * invalidations recorded since the crawl began.
 */
package com.ralbevex.realtime.regen;

import COM.AldeNo.Cache.EHCacheInvalidationMemory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Properties.KeyValueStore;
import COM.AldeNo.Properties.KeyValueStoreProvider;

import com.ralbevex.cache.InvalidationData;
import com.ralbevex.cache.PageCache;
import com.ralbevex.cache.ehcache.PageCacheProvider;
import com.ralbevex.cs.core.http.Get;
import com.ralbevex.cs.core.http.HostConfig;
import com.ralbevex.cs.core.http.HttpAccess;
import com.ralbevex.cs.core.http.RequestState;
import com.ralbevex.cs.core.http.Response;
import com.ralbevex.cs.core.realtime.messaging.Messenger;
import com.ralbevex.realtime.PageCacheUpdaterImpl;
import com.ralbevex.realtime.regen.handlers.BodyHandler;
import com.ralbevex.realtime.regen.handlers.Visitor;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ParallelRegeneratorEh extends PageCacheUpdaterImpl {

	protected List<String> regenServers;

	/**
	 * This is the size of each server's own pool, so two servers at the default give six workers.
	 */
	protected int numThreadsPerServer = 3;
	protected FlushConfigTable configTable;

	protected static final Log log = LogFactory.getLog("realtime.regenerator");

	public ParallelRegeneratorEh() {
		this.configTable = new FlushConfigTable();
		KeyValueStore kvStore = KeyValueStoreProvider.getStore();
		// The servers are read once, here; setRegenServers does not change them.
		regenServers = kvStore.getAllValues("regen.servers");
	}

	@Override
	protected void beforeRegen(ICS ics, Collection<String> pages) {

		getMessenger().setLastAction("Commencing realtime generation " + this.getClass());
		List<QueryString> dpids = configTable.getRegenQrys(ics);
		long regenStartTime = System.currentTimeMillis();
		// This returns only after every worker pool has terminated, so the invalidation pass below
		// covers everything recorded during the crawl.
		_doRegenerate(ics, dpids);

		EHCacheInvalidationMemory invalidationMemory = new EHCacheInvalidationMemory(ics);
		PageCache accessor = PageCacheProvider.getCache();
		Iterable<InvalidationData> invals = invalidationMemory.getInvalidationsSince(regenStartTime);
		for (InvalidationData inval : invals) {
			accessor.invalidateDependencies(inval);
		}
	}

	private void _doRegenerate(ICS ics, Collection<QueryString> pages) {

		List<HttpAccess> httpAccesses = new ArrayList<HttpAccess>();
		List<ExecutorService> executors = new ArrayList<ExecutorService>();
		try {

			if (!regenServers.isEmpty()) {
				// A single queue serves all servers, and poll removes an item, so each page is
				// requested from one server only.
				ConcurrentLinkedQueue<QueryString> theQueue = new ConcurrentLinkedQueue<QueryString>(pages);

				// remember where weve been
				Set<QueryString> spentSet = Collections.synchronizedSet(new HashSet<QueryString>());

				for (String regenServer : regenServers) {
					// ensure query string is embedded in url
					regenServer = regenServer + "?";

					// access to a server
					URI uri = new URI(regenServer);
					// The trailing "?" lets _buildUrlToGet append "pagename=..." directly; a base
					// X becomes "X?pagename=...".
					HostConfig hostConfig = new HostConfig(uri);

					HttpAccess innerAccess = new HttpAccess(hostConfig);
					RequestState reqState = new RequestState();
					innerAccess.setState(reqState);
					// Each server gets one HttpAccess with its own RequestState, wrapped for
					// thread safety because all of that server's workers share it.
					HttpAccess access = HttpAccess.getThreadSafeWrapper(innerAccess);

					httpAccesses.add(access);

					// thread pool for the target server
					ExecutorService executor = Executors.newFixedThreadPool(numThreadsPerServer, new ThreadFactory() {
						private final ThreadFactory tf = Executors.defaultThreadFactory();
						public Thread newThread(Runnable r) {
							Thread ret = tf.newThread(r);
							ret.setDaemon(true); // don't keep JVM alive for this
												 // thread
							ret.setName(ret.getName() + "-Publish-ParallelRegenerator");
							return ret;
						}
					});
					executors.add(executor);

					// run them
					for (int i = 0; i < numThreadsPerServer; i++) {
						// Each UrlProcessor constructor copies the queue's current contents into
						// spentSet, so the seeds count as seen before any worker runs; adding them
						// again is harmless for a set.
						executor.submit(new UrlProcessor(regenServer, theQueue, spentSet, access, getMessenger()));
					}
				}
			}
			else {
				log.info("No regen targets specified for realtime.ehcacheeration. Using standard regen.");
			}

		}
		catch (Exception e) {
			// A setup failure, such as a malformed URI, stops further servers from being added,
			// but pools already started still finish in the finally block.
			log.warn("Error running realtime.ehcacheeration. Defaulting to standard regeneration instead.", e);
		}
		finally {
			for (ExecutorService executor : executors) {
				executor.shutdown();
				try {
					// An interrupt ends the wait on this pool only and moves on to the next; the
					// interrupt flag is not restored.
					executor.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
				}
				catch (InterruptedException ignore) {
					/* ignore */
				}
			}
			for (HttpAccess access : httpAccesses) {
				// Connections are closed only after all pools have finished, because workers use
				// them until the queue is empty.
				access.close();
			}
		}
	}

	/**
	 * Class UrlProcessor Thread to process a URL from a source queue. Process
	 * involves issuing a call to url, checking response for depends & links and
	 * putting the newly discovered dependencies & links back on the source
	 * queue. Note: Since this class anticipates heavy concurrent access on the
	 * qrySet, it must be a thread-safe collection.
	 * 
	 */
	static class UrlProcessor implements Runnable {
		private static final String EH_REGEN_URL = "OpenMarket/Xcelerate/PrologActions/Publish/AdvPub/PageRegen";
		private static final String EH_REGEN_PARAM = "toregen";
		private String urlbase;
		private ConcurrentLinkedQueue<QueryString> queue;
		private HttpAccess access;
		private Messenger messenger;
		private Set<QueryString> qrySet;

		UrlProcessor(String urlbase, ConcurrentLinkedQueue<QueryString> queue, Set<QueryString> qrySet, HttpAccess access, Messenger messenger) throws Exception {
			this.messenger = messenger;
			this.urlbase = urlbase;
			this.queue = queue;
			this.access = access;
			this.qrySet = qrySet;
			for (QueryString tmp : queue.toArray(new QueryString[] {}))
				qrySet.add(tmp);
		}

		public void run() {
			QueryString qrystring;
			// A worker stops the first time it finds the queue empty; items added later are taken
			// only by workers still running.
			while ((qrystring = queue.poll()) != null) {

				// ensure ss param on every url
				_checkSSFlag(qrystring);

				String urlToGet = _buildUrlToGet(urlbase, qrystring);

				try {
					Get get = new Get();
					get.setUrl(urlToGet);
					get.setHeader("user-agent", "FW_Cache_Regenerator");
					Response res = access.execute(get);

					// dispatch handler for the response
					_processResponse(res, qrystring);

					messenger.setLastAction("Called " + urlToGet + " Status: " + res.getStatusCode());
				}
				catch (Throwable e) {
					log.warn("Exception handling url " + urlToGet, e);
					messenger.setLastAction("ERROR calling " + urlToGet + e.getMessage());
					// go to next in queue.
				}
			}
		}

		private String _buildUrlToGet(String base, QueryString qrystr) {
			StringBuilder sb = new StringBuilder(base);
			sb.append("pagename=" + EH_REGEN_URL);
			// The whole page query string is encoded into the single toregen parameter; "a=1&b=2"
			// becomes "a%3D1%26b%3D2".
			sb.append("&" + EH_REGEN_PARAM + "=" + URLEncoder.encode(qrystr.toString()));
			return sb.toString();
		}

		private void _checkSSFlag(QueryString qrystr) {
			// This changes the query string object itself, adding ft_ss=true when no ft_ss
			// parameter exists; an existing value is left as it is.
			if (qrystr.getParameters().containsKey("ft_ss")) {
			} else {
				qrystr.addParameter("ft_ss", "true");
			}
		}

		private void _processResponse(Response response, QueryString qrystring) throws IOException {
			// parse the page for links & depends
			Visitor<ResultPage> handler = new BodyHandler(new SSUriHelper(qrystring.toString()));

			ResultPage resultPage = new ResultPage(qrystring);
			resultPage.setBody(response.getResponseBodyAsString());
			resultPage.setResponseCode(response.getStatusCode());
			// BodyHandler fills the page's links and markers from the response body, resolving
			// them with a helper built from this page's query string.
			handler.visit(resultPage);

			if (log.isDebugEnabled()) {
				log.debug("[ Thread " + Thread.currentThread().getId() + " ] called " + qrystring);
			}

			// Process links
			if (qrystring.getCurrentDepth() > 0) {
				for (QueryString tmp : resultPage.getLinks()) {
					tmp.setCurrentDepth(qrystring.getCurrentDepth() - 1);
					if (!qrySet.contains(tmp)) {
						queue.add(tmp);
						qrySet.add(tmp);
					}
				}
			}

			// Process dependencies
			for (QueryString tmp : resultPage.getMarkers()) {
				// Dependency markers keep the parent's depth, so they are queued at any depth and
				// can still follow links when that depth is above zero.
				tmp.setCurrentDepth(qrystring.getCurrentDepth());
				if (!qrySet.contains(tmp)) {
					queue.add(tmp);
					qrySet.add(tmp);
				}

			}
		}
	}

	public void setRegenServers(List<String> pServers) {
		// ignored; the servers come from the KeyValueStore (see constructor)
	}

	/**
	 * This takes effect at the next regeneration, because pools are sized when _doRegenerate runs.
	 */
	public void setNumThreadsPerServer(int num) {
		this.numThreadsPerServer = num;
	}

	/**
	 * A class which installs/uninstalls and lists the RegeneratorCriteria
	 * options.
	 * 
	 * 
	 */
	static class FlushConfigTable {
		protected static final String _TABLENAME = "FW_RegenCriteria", _QRY_FIELD = "cs_qrystring", _DEPTH_FIELD = "cs_depth";
		/**
		 * Only a positive lookup is cached; while this is false, isTableExist asks the catalog on
		 * every call.
		 */
		private boolean tableFound;

		protected static final String REGENOPTIONSQUERY = "select * from " + _TABLENAME;

		/*
		 * Returns all RegenCriteria row's properties
		 */
		public List<QueryString> getRegenQrys(ICS ics) {
			return _runQuery(ics, REGENOPTIONSQUERY);
		}

		/*
		 * Executes a select query on the database. @param qry the query @return
		 * a List
		 */
		private List<QueryString> _runQuery(ICS ics, String qry) {

			// Because the table is ensured before every read, the first query on a fresh system
			// creates it with a null ACL list.
			_ensureTable(ics);
			List<QueryString> list = new ArrayList<QueryString>();
			StringBuffer errstr = new StringBuffer();
			final SSUriHelper helper = new SSUriHelper(null);

			try {
				IList ilist = ics.SQL(_TABLENAME, qry, null, -1, true, errstr);
				if (null != ilist) {
					// IList rows are numbered from 1, hence the inclusive bounds.
					for (int i = 1; i <= ilist.numRows(); i++) {

						// Depth stays 0 when the column is empty or not an integer, so that row
						// regenerates its own page and follows no links.
						int depth = 0;
						ilist.moveTo(i);
						String qrystr = ilist.getValue(_QRY_FIELD);

						if (Utilities.goodString(qrystr)) {

							String depthstr = ilist.getValue(_DEPTH_FIELD);
							if (Utilities.goodString(depthstr)) {
								try {
									depth = Integer.parseInt(depthstr);
								}
								catch (NumberFormatException e) {
									log.warn(qrystr + " parse failed for depth: " + depthstr + " Default to " + depth);
								}
							}

							// "url?" is prepended so the helper parses the stored value as a
							// link's query string. Rows it cannot parse are logged and skipped.
							QueryString qryobj = helper.linkToMap("url?" + qrystr);

							if (qryobj.isOK()) {
								qryobj.setCurrentDepth(depth);
								list.add(qryobj);
							}
							else {
								log.warn("Cannot parse query string " + qrystr + ". This item will NOT be regenerated.");
							}
						}
					}
				}
				return list;
			}
			catch (Exception e) {
				// Any failure, including one from table creation, is rethrown unchecked;
				// beforeRegen calls this outside any try, so the error propagates to its caller.
				throw new RuntimeException(e);
			}
		}

		/*
		 * Installs the table if it does not exist yet.
		 * @throws Exception if there is an error installing
		 */
		public void install(ICS ics, String aclList) throws Exception {

			if (!isTableExist(ics)) {
				FTValList lst = new FTValList();
				lst.setValString("ftcmd", "createtable");
				lst.setValString("aclList", aclList);
				lst.setValString("tablename", _TABLENAME);
				lst.setValString("uploadDir", "/");
				lst.setValString("systable", "obj");

				KeyValueStore kvStore = KeyValueStoreProvider.getStore();
				// Column types come from the key-value store. If cc.varchar is VARCHAR and
				// cc.maxvarcharsize is 255, the query column is "VARCHAR(255) NOT NULL".
				String varcharValue = kvStore.getValue("cc.varchar").toString();
				String intValue = kvStore.getValue("cc.integer").toString();
				String maxVarchar = kvStore.getValue("cc.maxvarcharsize").toString();

				lst.setValString("colname0", _QRY_FIELD);
				lst.setValString("colvalue0", varcharValue + "(" + maxVarchar + ") NOT NULL");

				lst.setValString("colname1", _DEPTH_FIELD);
				lst.setValString("colvalue1", intValue);

				// The createtable command runs only when the table is missing, so repeated calls
				// do nothing.
				ics.CatalogManager(lst);
			}
		}

		/*
		 * Deinstalls the table.
		 * @throws Exception if there is an error deinstalling
		 */
		public void deinstall(ICS ics) throws Exception {

			FTValList list = new FTValList();
			list.setValString("ftcmd", "deletetable");
			list.setValString("tablename", _TABLENAME);
			// tableFound is not reset here, so this instance's isTableExist still reports true
			// afterwards.
			ics.CatalogManager(list);
		}

		protected boolean isTableExist(ICS ics) {

			if (!tableFound && ics.GetCatalogType(_TABLENAME) != -1) {
				tableFound = true;
			}
			return tableFound;
		}

		private void _ensureTable(ICS ics) {

			try {
				install(ics, null);
			}
			catch (Exception e) {
				throw new RuntimeException(e);
			}
		}

	}

}
