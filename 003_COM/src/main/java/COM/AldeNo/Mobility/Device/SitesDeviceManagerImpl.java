/*
 * Maps incoming user agents to SitesDevice entries read from a device repository XML file. The
 * inner DeviceEditor parses the file lazily on the first lookup and fills a per-instance map keyed
 * by locale-normalized user agent, plus a sorted array of device names. Every public method
 * reaches this data through DeviceEditor.getDevice; the listing methods call it with an empty
 * agent only to force the load. Stored agents and incoming agents both pass through
 * getUserAgentWithoutLocale, so lookups match whatever locale tag a browser sends.
 */
package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.cs.core.mobility.CSDeviceProperties;
import com.ralbevex.cs.core.mobility.device.Device;
import com.ralbevex.cs.core.mobility.device.DeviceCapabilities;
import com.ralbevex.cs.core.mobility.device.DeviceGroup;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.namespace.QName;
import javax.xml.stream.XMLEventReader;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.events.XMLEvent;

import oracle.fatwire.security.util.XMLParserSecurityUtil;
import oracle.sites.nio.nioPath;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Loads Sites device repositories, and populates cache.
 * 
 */
public class SitesDeviceManagerImpl implements SitesDeviceManager {

	private static Log log = LogFactory.getLog("oracle.wcsites.device.mobility");

	/**
	 * Matches a locale such as en-us, or a two-letter code set off as "; en)" or "; en; ". Each
	 * whole match is replaced with xx-xx, so "Android 2.2; en-us; Nexus" becomes "Android 2.2;
	 * xx-xx; Nexus".
	 */
	private static Pattern xxPattern = Pattern.compile("[a-z]{2}-[a-zA-z]{2}|; [a-z]{2}\\)|; [a-z]{2}; ");
	
	// physical path to device repository
	private String deviceRespositoryPath = null;

	// map user Agent versus sites device
	private Map<String,SitesDevice> userAgentsMap = null;
	
	/**
	 * Static, so a load in any instance waits on a load in every other instance, even though each
	 * instance fills its own map.
	 */
	private static final Object lockString = new Object();
    
	// array that contains all the sites device names
	private String[] deviceNamesArr = null;
	
	
	/**
	 * Constructor
	 * 
	 * @param devicePath
	 * @throws SitesDeviceManagerException
	 */
	public SitesDeviceManagerImpl(String devicePath)
			throws SitesDeviceManagerException {
		
		init(devicePath);
	}

	/**
	 * This method intitializes the member variable of this class
	 * 
	 * @param devicePath
	 */
	private void init(String devicePath) throws SitesDeviceManagerException {
		// store device path
		deviceRespositoryPath = devicePath;
		
		// The map starts empty, and that emptiness is what tells DeviceEditor.getDevice the
		// repository still has to be read.
		userAgentsMap = new HashMap<String,SitesDevice>();		
		
	}	

	
	public DeviceCapabilities getDeviceCapabilities(String userAgent) {
		
		SitesDevice device = null;
		
		DeviceEditor editor = new DeviceEditor();
		// Null when the agent is unknown or the repository could not be read.
		device = editor.getDevice(deviceRespositoryPath, userAgent);
	
		return device != null?device.getDeviceCapabilities():null;
	}


	public Device getDevice(String userAgent, DeviceGroup deviceGroup) {
		SitesDevice device = null;		
		
		DeviceEditor editor = new DeviceEditor();
		device = editor.getDevice(deviceRespositoryPath, userAgent);
		
		if( device != null ) {
			
			// The group is set on the cached SitesDevice itself, the same object that later
			// lookups of this user agent return.
			device.setDeviceGroup(deviceGroup);
		}
		
		return device;
	}
	
	

	/**
	 *  This method returns names of all sites devices supported by this SitesDeviceManagerImpl
	 * @return names of all sites devices supported by this SitesDeviceManagerImpl
	 */
	public String[] getAllDeviceNames() {
		
		//check if device name array is not created yet
		if( deviceNamesArr == null ) {

			DeviceEditor editor = new DeviceEditor();
			// An empty agent matches nothing, but the call loads the file if the map is still
			// empty, which also sets deviceNamesArr; the array stays null if that load fails.
			editor.getDevice(deviceRespositoryPath, "");

		}
		return deviceNamesArr;
	}
	
	/**
	 * 
	 * This class reads the device repository file and caches the sites devices by user agent.
	 *
	 */
	public class DeviceEditor 
	{	
		/**
		 * This method loads the device repository on first use and looks up the sites device
		 * @param inputFilePath path of the device repository file
		 * @param userAgent user agent of the device
		 * @return sites device from the file
		 */
		public SitesDevice getDevice(String inputFilePath, String userAgent) 
		{
			
			// The agent must be normalized the same way the stored agents were, or lookups would
			// miss.
			userAgent = getUserAgentWithoutLocale(userAgent);
			SitesDevice siteDevice = userAgentsMap.get(userAgent);
			
			TreeSet<String> deviceNames = null;
			
			// Loading is tried only while the map is empty; once it holds any device, unknown
			// agents get null without the file being read again. The check is repeated inside the
			// lock because another thread may have finished loading while this one waited.
			if ((null == siteDevice) && userAgentsMap.size() ==0) {
				synchronized(lockString) {						
						siteDevice = userAgentsMap.get(userAgent);
					if ((null == (siteDevice)) && userAgentsMap.size() ==0) {
						InputStream is = null;
						try {
							XMLInputFactory xif = XMLInputFactory.newInstance();
							//Parser Security
							XMLParserSecurityUtil.secureParser(xif);  
							
							is = Files.newInputStream(nioPath.get(inputFilePath));
							
							if (deviceNames == null) {
								deviceNames = new TreeSet<String>(Utilities.getCaseInSensitiveStringComparator());
							}
							XMLEventReader reader = xif.createXMLEventReader(is);
							String ENTRY = "entry";
							String USER_AGENT = "useragent";
							String USER_AGENTS = "useragents";
							String ATTRIBUTE = "attribute";
							String deviceName = null;

							QName name = new QName("name");
							QName value = new QName("value");
							Set<String> agents = null;
							Map<String, String> properties = null;
							
							while (reader.hasNext()) {
								XMLEvent event = reader.nextEvent();
								if ((event.isStartElement())) {
									QName entryName = event.asStartElement().getName();
									String eventStr =entryName.getLocalPart();

									// Any start element whose local name contains "entry" begins a
									// new device: its name attribute becomes the device name and
									// model_name, and fresh property and agent collections are
									// started, so attribute and useragent elements must come after
									// it.
									if (entryName.getLocalPart().contains(ENTRY)) {
										deviceName = event.asStartElement().getAttributeByName(name).getValue();
										deviceNames.add(deviceName);
										properties = new HashMap<String, String>();
										agents = new HashSet<String>();
										properties.put("model_name", deviceName);
									} else if (eventStr.contains(USER_AGENT) && !eventStr.contains(USER_AGENTS)) {

										
											// This branch takes a single useragent element but not
											// its useragents container; the value is normalized
											// like incoming agents so the map keys line up.
											agents.add(getUserAgentWithoutLocale(event.asStartElement().getAttributeByName(value).getValue()));
										
									} else if (eventStr.contains(ATTRIBUTE)) {
										String attributeName = event.asStartElement().getAttributeByName(name).getValue();
										String stdName = CSDeviceProperties.getStdPropertyName(attributeName);
										String attributeValue = event.asStartElement().getAttributeByName(value).getValue();
										// The touch attribute becomes a word: "true" in any case
										// gives "touchscreen", and every other value gives
										// "nontouch". Other attributes keep their value under the
										// standard name from CSDeviceProperties.
										if ("touch".equalsIgnoreCase(attributeName)) {
											if ("true".equalsIgnoreCase(attributeValue))
												attributeValue = "touchscreen";
											else
												attributeValue = "nontouch";
										}
										properties.put(stdName, attributeValue);
									}
								} else if (event.isEndElement()) {
									QName entryName = event.asEndElement().getName();
									String eventStr =entryName.getLocalPart();
									if (eventStr.equalsIgnoreCase(ENTRY)) {
										// At the end of an entry, each of its agents maps to its
										// own SitesDevice, all sharing one properties map; an
										// agent listed again under a later entry replaces the
										// earlier device.
										for (String ua : agents) {
											userAgentsMap.put(ua, new SitesDevice(deviceName, ua, properties));
										}
									}

								}
							}
						
						// Set only after the whole file has been read; the names are ordered and
						// de-duplicated by the comparator from Utilities.
						deviceNamesArr = deviceNames.toArray(new String[deviceNames.size()]);
						
						} catch (Exception e) {
							// Entries completed before a failure stay in the map, while the names
							// array is left unset.
							log.error(" Error loading the sites default devices", e);
						} finally {
							// The stream is closed whether or not reading succeeded, and a failure
							// while closing is ignored.
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
								}
							}
						}
					}
				}
				siteDevice = userAgentsMap.get(userAgent);
			}
			return siteDevice;
		}	
	
	// replaces locale markers in the user agent with "xx-xx"
	private String getUserAgentWithoutLocale(String incomingUserAgent) {
		
		String _ret = null;

		// A null agent gives null, and an agent with no locale match comes back unchanged.
		if (incomingUserAgent != null) {
			Matcher tagmatch = xxPattern.matcher(incomingUserAgent);
			
			if (tagmatch.find()) {
				_ret = tagmatch.replaceAll("xx-xx");
			} else {
				_ret = incomingUserAgent;
			}
		}
		return _ret;

	}
	
	}

	@Override
	public String[] getAllUserAgents() {
		// Returns the normalized agents rather than the raw ones from the file, or null when
		// nothing could be loaded.
		if (userAgentsMap == null  || userAgentsMap.isEmpty()) {
			DeviceEditor editor = new DeviceEditor();
			editor.getDevice(deviceRespositoryPath, "");
		}
		return userAgentsMap != null && !userAgentsMap.isEmpty()?userAgentsMap.keySet().toArray(new String[userAgentsMap.keySet().size()]):null; 		
	}	
	
		
}
