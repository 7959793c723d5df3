/*
 * Stand-in for the device library, which no public registry serves: a plain device manager over a
 * WURFL device repository: a zip holding the repository XML, or the root
 * XML file with its patch files. The repository is read when the manager is made, so a file that
 * cannot be read makes the constructor throw. Each device element gives an id, a user agent, the
 * device it falls back to and capability elements; a patch device with a known id adds to or
 * replaces that device's capabilities, and a new one is added. A device has its own capabilities
 * over those of its fall-back chain. A user agent is matched exactly, else to the device with the
 * longest user agent that begins the incoming one.
 */
package com.ralbevex.mobility.device;

import COM.AldeNo.Mobility.Device.SitesDevice;
import COM.AldeNo.Mobility.Device.SitesDeviceManager;
import COM.AldeNo.Mobility.Device.SitesDeviceManagerException;

import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.Attribute;
import javax.xml.stream.events.StartElement;
import javax.xml.stream.events.XMLEvent;

import oracle.fatwire.security.util.XMLParserSecurityUtil;
import oracle.sites.nio.nioPath;

public class SitesWURFLManager implements SitesDeviceManager {

	private static final QName ID = new QName("id");
	private static final QName USER_AGENT = new QName("user_agent");
	private static final QName FALL_BACK = new QName("fall_back");
	private static final QName NAME = new QName("name");
	private static final QName VALUE = new QName("value");

	/** Device id to its entry, in repository order. */
	private final Map<String, Entry> devices = new LinkedHashMap<String, Entry>();

	/** User agent to device id. */
	private final Map<String, String> userAgents = new HashMap<String, String>();

	public SitesWURFLManager(String repositoryPath) throws SitesDeviceManagerException {
		this(repositoryPath, new String[0]);
	}

	public SitesWURFLManager(String repositoryPath, String[] patchPaths) throws SitesDeviceManagerException {
		_read(repositoryPath);
		if (patchPaths != null) {
			for (String patch : patchPaths) {
				_read(patch);
			}
		}
		if (devices.isEmpty()) {
			throw new SitesDeviceManagerException("No device found in the WURFL repository " + repositoryPath);
		}
	}

	public DeviceCapabilities getDeviceCapabilities(String userAgent) {
		SitesDevice device = _find(userAgent);
		return device == null ? null : device.getDeviceCapabilities();
	}

	public Device getDevice(String userAgent, DeviceGroup deviceGroup) {
		SitesDevice device = _find(userAgent);
		if (device != null) {
			device.setDeviceGroup(deviceGroup);
		}
		return device;
	}

	public String[] getAllDeviceNames() {
		TreeSet<String> names = new TreeSet<String>(String.CASE_INSENSITIVE_ORDER);
		for (String id : devices.keySet()) {
			String model = _capabilities(id).get("model_name");
			names.add(model == null || model.length() == 0 ? id : model);
		}
		return names.toArray(new String[names.size()]);
	}

	public String[] getAllUserAgents() {
		return userAgents.keySet().toArray(new String[userAgents.size()]);
	}

	/** The device of the user agent: exact match, else the longest known agent it starts with. */
	private SitesDevice _find(String userAgent) {
		if (userAgent == null) {
			return null;
		}
		String match = userAgents.containsKey(userAgent) ? userAgent : null;
		if (match == null) {
			for (String ua : userAgents.keySet()) {
				if (ua.length() > 0 && userAgent.startsWith(ua) && (match == null || ua.length() > match.length())) {
					match = ua;
				}
			}
		}
		if (match == null) {
			return null;
		}
		String id = userAgents.get(match);
		// the agent itself is a capability too: device group filters test it (user_agent)
		Map<String, String> capabilities = _capabilities(id);
		capabilities.put(USER_AGENT.getLocalPart(), userAgent);
		return new SitesDevice(id, userAgent, capabilities);
	}

	/** The capabilities of the device over those of its fall-back chain. */
	private Map<String, String> _capabilities(String id) {
		Map<String, String> ret = new HashMap<String, String>();
		List<Entry> chain = new ArrayList<Entry>();
		for (Entry e = devices.get(id); e != null && !chain.contains(e); e = devices.get(e.fallBack)) {
			chain.add(e);
		}
		for (int i = chain.size() - 1; i >= 0; i--) {
			ret.putAll(chain.get(i).capabilities);
		}
		return ret;
	}

	private void _read(String path) throws SitesDeviceManagerException {
		try (InputStream in = Files.newInputStream(nioPath.get(path))) {
			if (path.toLowerCase().endsWith(".zip")) {
				ZipInputStream zip = new ZipInputStream(in);
				for (ZipEntry ze = zip.getNextEntry(); ze != null; ze = zip.getNextEntry()) {
					if (!ze.isDirectory() && ze.getName().toLowerCase().endsWith(".xml")) {
						_parse(zip);
						return;
					}
				}
				throw new SitesDeviceManagerException("No XML file in the WURFL repository " + path);
			}
			_parse(in);
		} catch (SitesDeviceManagerException e) {
			throw e;
		} catch (Exception e) {
			throw new SitesDeviceManagerException("Cannot read the WURFL repository " + path, e);
		}
	}

	private void _parse(InputStream in) throws Exception {
		XMLInputFactory xif = XMLInputFactory.newInstance();
		XMLParserSecurityUtil.secureParser(xif);
		XMLEventReader reader = xif.createXMLEventReader(in);
		Entry current = null;
		while (reader.hasNext()) {
			XMLEvent event = reader.nextEvent();
			if (event.isStartElement()) {
				StartElement se = event.asStartElement();
				String name = se.getName().getLocalPart();
				if ("device".equals(name)) {
					String id = _attr(se, ID);
					current = devices.get(id);
					if (current == null) {
						current = new Entry();
						devices.put(id, current);
					}
					String ua = _attr(se, USER_AGENT);
					if (ua != null) {
						userAgents.put(ua, id);
					}
					String fallBack = _attr(se, FALL_BACK);
					if (fallBack != null) {
						current.fallBack = fallBack;
					}
				} else if ("capability".equals(name) && current != null) {
					current.capabilities.put(_attr(se, NAME), _attr(se, VALUE));
				}
			} else if (event.isEndElement() && "device".equals(event.asEndElement().getName().getLocalPart())) {
				current = null;
			}
		}
	}

	private static String _attr(StartElement se, QName name) {
		Attribute a = se.getAttributeByName(name);
		return a == null ? null : a.getValue();
	}

	/** One device element: its fall-back device and own capabilities. */
	private static final class Entry {
		String fallBack;
		final Map<String, String> capabilities = new HashMap<String, String>();
	}
}
