/*
 * Keeps an XML document of device group definitions in memory as a DOM tree, parsed once from a
 * string in the constructor. addDeviceGroup appends a new devicegroup element to the root.
 * getDeviceGroups reads every devicegroup element back into CSDeviceGroup objects, turning the raw
 * filter strings into DeviceGroupFilter objects through FilterHelper. toString writes the whole
 * tree back out as indented XML. All three work on the same _devicegroups and _eRoot fields, so
 * they only work if the constructor parsed its input; if parsing failed, both fields stay null and
 * every later call dereferences null.
 */
package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Mobility.FilterHelper;

import com.ralbevex.cs.core.mobility.device.DeviceGroup;
import com.ralbevex.cs.core.mobility.device.DeviceGroupFilter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.fatwire.security.util.XMLParserSecurityUtil;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class DeviceGroupsEditor
{
    /**
     * Used when the constructor gets a null or blank string, so the editor starts with an empty
     * root element and no groups.
     */
    private static String defaultNode = "<devicegroups/>";

    /**
     * The names below are the element names used both to write and to read a group; reading
     * compares them case-insensitively, so "Name" and "NAME" also match.
     */
    private static String devicegroup = "devicegroup";

    private static String name = "name";

    private static String description = "description";

    private static String suffix = "suffix";

    private static String category = "category";

    private static String priority = "priority";

    /**
     * Only getDeviceGroups looks for this element; addDeviceGroup never writes it.
     */
    private static String publications = "publications";

    private static String domain = "domain";

    private static String devicenamefilter = "devicenamefilter";

    private static String useragent = "useragent";

    private static String defaultcapability = "defaultcapability";

    private static String screensizefilter = "screensizefilter";

    private static String customfilter = "customfilter";

    /**
     * Owns every node that addDeviceGroup creates; it stays null if parsing in the constructor
     * failed.
     */
    private Document _devicegroups = null;

    /**
     * New devicegroup elements are appended directly under this element.
     */
    private Element _eRoot = null;

    public DeviceGroupsEditor(String xmlString)
    {
        if (!Utilities.goodString(xmlString))
        {
            xmlString = defaultNode;
        }
        DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
        docFactory.setNamespaceAware(false);
        // Validation is switched on before the security settings are applied and the builder is
        // created.
        docFactory.setValidating(true);
        try
        {
        	
    		// The hardening settings must be on the factory before newDocumentBuilder is called,
    		// because a builder takes its settings from the factory when it is created.
    		XMLParserSecurityUtil.secureParser(docFactory);
            // The string is turned into UTF-8 bytes so the parser reads a byte stream of known
            // encoding.
            InputStream in = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
            _devicegroups = docBuilder.parse(in);
            _eRoot = _devicegroups.getDocumentElement();
        }
        catch (Exception exception)
        {
            // Any failure is only printed, so construction still succeeds and the document fields
            // stay null.
            exception.printStackTrace();
        }

    }

    /**
     * Builds one devicegroup element with children in a fixed order: name, suffix, domain,
     * priority, then the five filter elements. Optional values that are null become empty text, so
     * each child always has a text node. nameValue and suffixValue are passed to createTextNode
     * unchanged.
     */
    public void addDeviceGroup(String nameValue, String suffixValue,

    String domainName, String priorityValue,

    String devicenameFilter, String useragentstr, String capabilities, String screensize, String customFilter)
    {
        // create and add"devicegroup" node

        Element devicegroupNode = _devicegroups.createElement(devicegroup);

        // create and add"name" node

        Element devicegroupName = _devicegroups.createElement(name);

        devicegroupName.appendChild(_devicegroups.createTextNode(nameValue));

        devicegroupNode.appendChild(devicegroupName);

        // create and add"suffix" node

        Element devicegroupSuffix = _devicegroups.createElement(suffix);

        devicegroupSuffix.appendChild(_devicegroups.createTextNode(suffixValue));

        devicegroupNode.appendChild(devicegroupSuffix);

        // domain node

        Element domainNodeName = _devicegroups.createElement(domain);

        // A null domain becomes "" rather than an absent element; when read back, hasChildNodes is
        // true and the value comes back as "" instead of null.
        domainNodeName.appendChild(_devicegroups.createTextNode(domainName != null ? domainName : ""));

        devicegroupNode.appendChild(domainNodeName);
        // create and add"priority" node

        Element pName = _devicegroups.createElement(priority);

        // The priority is stored as given. getDeviceGroups later parses it and uses 0 if the text
        // is not a number.
        pName.appendChild(_devicegroups.createTextNode(priorityValue != null ? priorityValue : ""));

        devicegroupNode.appendChild(pName);

        // filter element
        Element devicegroupDeviceName = _devicegroups.createElement(devicenamefilter);
     // create "devicenamefilter" node
        
        devicegroupDeviceName.appendChild(_devicegroups.createTextNode(devicenameFilter != null ? devicenameFilter : ""));
        Element devicegroupUserAgent = _devicegroups.createElement(useragent);
     // create "useragent" node
             
        devicegroupUserAgent.appendChild(_devicegroups.createTextNode(useragentstr != null ? useragentstr : ""));
        Element devicegroupCapabilities = _devicegroups.createElement(defaultcapability);
        // create "capability" node
        devicegroupCapabilities.appendChild(_devicegroups.createTextNode(capabilities != null ? capabilities : ""));

        Element devicegroupScreenSizeFilter = _devicegroups.createElement(screensizefilter);

        // create "screensize" node
        devicegroupScreenSizeFilter.appendChild(_devicegroups.createTextNode(screensize != null ? screensize : ""));

        Element devicegroupCustomFilter = _devicegroups.createElement(customfilter);
        // create "customFilter" node
        devicegroupCustomFilter.appendChild(_devicegroups.createTextNode(customFilter != null ? customFilter : ""));

        // The five filter elements are built above but attached only here, so their order in the
        // output follows these append calls, not the order in which they were created.
        devicegroupNode.appendChild(devicegroupDeviceName);
        devicegroupNode.appendChild(devicegroupUserAgent);
        devicegroupNode.appendChild(devicegroupCapabilities);
        devicegroupNode.appendChild(devicegroupScreenSizeFilter);
        devicegroupNode.appendChild(devicegroupCustomFilter);
        // The group becomes visible to getDeviceGroups and toString as soon as it is appended.
        _eRoot.appendChild(devicegroupNode);

        // Merges adjacent text nodes under the root so that getFirstChild returns a whole value
        // when the tree is read again.
        _eRoot.normalize();

    }

    /**
     * Joins the enabled sites with commas and no trailing comma. For example, ["a","b"] gives
     * "a,b", and a single ["a"] gives "a". A null or empty list gives null, not "".
     */
    private String getPublicationString(final DeviceGroup group)
    {

        List<String> publist = group.getSitesEnabledFor();
        if (publist == null || publist.isEmpty())
        {
            return null;
        }
        StringBuilder builder = new StringBuilder();

        for (int k = 0; k < publist.size(); k++)
        {
            builder.append(publist.get(k));
            if (k != publist.size() - 1)
            {
                builder.append(",");
            }
        }
        return builder.toString();
    }

    /**
     * getElementsByTagName searches the whole document, so devicegroup elements at any depth are
     * returned, in document order. Each child element is matched by name case-insensitively, and
     * only its first child node's text is taken. A value split into several child nodes is
     * therefore read only up to the first break.
     */
    public List<DeviceGroup> getDeviceGroups()
    {
        List<DeviceGroup> grouplist = new ArrayList<DeviceGroup>();
        NodeList nodes = _devicegroups.getElementsByTagName(devicegroup);

        for (int i = 0; i < nodes.getLength(); i++)
        {
            Node node = nodes.item(i);
            CSDeviceGroup group = null;
            if (node.getNodeType() == Node.ELEMENT_NODE)
            {
                NodeList childNodes = node.getChildNodes();
                String nameValue = null;
                String suffixValue = null;
                String domainValue = null;
                String pubValue = null;
                String useragentValue = null;
                String devicenameValue = null;
                String screenSizeValue = null;
                String capabilityValue = null;
                String customFilterValue = null;
                // A group without a priority element, or with non-numeric text, keeps priority 0.
                int priortyValue = 0;

                for (int j = 0; j < childNodes.getLength(); j++)
                {
                    Node child = childNodes.item(j);

                    if (name.equalsIgnoreCase(child.getNodeName()))
                    {
                        if (child.hasChildNodes())
                        {
                            nameValue = child.getFirstChild().getTextContent();
                        }
                    }
                    else if (suffix.equalsIgnoreCase(child.getNodeName()))
                    {
                        if (child.hasChildNodes())
                        {
                            suffixValue = child.getFirstChild().getTextContent();
                        }
                    }
                    else if (publications.equalsIgnoreCase(child.getNodeName()))
                    {
                        if (child.hasChildNodes())
                        {
                            pubValue = child.getFirstChild().getTextContent();
                        }
                    }
                    else if (domain.equalsIgnoreCase(child.getNodeName()))
                    {
                        if (child.hasChildNodes())
                        {
                            domainValue = child.getFirstChild().getTextContent();
                        }
                    }
                    else if (devicenamefilter.equalsIgnoreCase(child.getNodeName()))
                    {
                        if (child.hasChildNodes())
                        {
                            devicenameValue = child.getFirstChild().getTextContent();
                        }
                    }
                    else if (useragent.equalsIgnoreCase(child.getNodeName()))
                    {
                        if (child.hasChildNodes())
                        {
                            useragentValue = child.getFirstChild().getTextContent();
                        }
                    }
                    else if (defaultcapability.equalsIgnoreCase(child.getNodeName()))
                    {
                        if (child.hasChildNodes())
                        {
                            capabilityValue = child.getFirstChild().getTextContent();
                        }
                    }
                    else if (screensizefilter.equalsIgnoreCase(child.getNodeName()))
                    {
                        if (child.hasChildNodes())
                        {
                            screenSizeValue = child.getFirstChild().getTextContent();
                        }
                    }
                    else if (customfilter.equalsIgnoreCase(child.getNodeName()))
                    {
                        if (child.hasChildNodes())
                        {
                            customFilterValue = child.getFirstChild().getTextContent();
                        }
                    }
                    else if (priority.equalsIgnoreCase(child.getNodeName()))
                    {
                        if (child.hasChildNodes())
                        {
                            String pValue = child.getFirstChild().getTextContent();
                            try
                            {
                                // "10" gives 10, while text such as "high" throws here and is
                                // ignored, leaving 0.
                                priortyValue = Integer.parseInt(pValue);
                            }
                            catch (NumberFormatException e)
                            {
                                
                            }
                        }
                    }
                }
                // Each raw string, which is null if its element was absent, is handed to
                // FilterHelper to build the matching filter.
                DeviceGroupFilter capFilter = FilterHelper.getDefaultFiltersFromCapabilities(capabilityValue);
                DeviceGroupFilter userAgentFilter = FilterHelper.getDefaultFiltersFromUseragent(useragentValue);
                DeviceGroupFilter devicenamelistFilter = FilterHelper.getDefaultFiltersFromDeviceNameList(devicenameValue);
                DeviceGroupFilter screendimensionsFilter = FilterHelper.getDefaultFiltersFromScreendimensions(screenSizeValue);
                List<DeviceGroupFilter> customfiltersFilter = FilterHelper.getCustomfilters(customFilterValue);
                // The default filters are added in the order user agent, capability, screen size.
                // The device name filter and the custom filters are kept apart and set separately
                // below.
                List<DeviceGroupFilter> defaultFilters = new ArrayList<DeviceGroupFilter>();
                defaultFilters.add(userAgentFilter);
                defaultFilters.add(capFilter);
                defaultFilters.add(screendimensionsFilter);

                // Only name and suffix go to the constructor; the filters, priority and sites are
                // added afterwards through the group's getters and setters.
                group = new CSDeviceGroup(nameValue, suffixValue);
               
                group.getDefaultFilters().addAll(defaultFilters);
                group.getCustomFilters().addAll(customfiltersFilter);
                group.setDeviceNameFilter(devicenamelistFilter);
                group.setPriorty(priortyValue);
                if (pubValue != null)
                {
                    // Sites are split on semicolons, so "s1;s2" adds two entries. With no
                    // publications element, the group's site list is left as the constructor made
                    // it.
                    List<String> pubs = Arrays.asList(pubValue.split(";"));
                    group.getSitesEnabledFor().addAll(pubs);
                }

                grouplist.add(group);

            }

        }

        return grouplist;
    }

    @Override
    public String toString()
    {

        StringWriter sw = new StringWriter();
        try
        {
            // Normalizing first merges adjacent text nodes, so the serialized output matches what
            // getDeviceGroups would read.
            _eRoot.normalize();
            _devicegroups.normalize();
            TransformerFactory transformerFactory = TransformerFactory.newInstance();
            // The same security helper used for parsing is applied to the transformer factory
            // before any transformer is created.
            XMLParserSecurityUtil.secureParser(transformerFactory);
            Transformer transformer = transformerFactory.newTransformer();
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(_devicegroups), new StreamResult(sw));
        }
        catch (Exception exception)
        {
            // On failure the exception is only printed, and the method returns whatever had been
            // written so far, which may be an empty string.
            exception.printStackTrace();
        }

        return sw.toString();

    }

}
