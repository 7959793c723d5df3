/*
 * Holds an XML document of filter elements and turns it into DeviceGroupFilter objects. Each
 * filter element carries a classname and a rank attribute, and its argument children carry name,
 * value, operator and datatype. A constructor parses the document once and keeps it together with
 * its root element. addFilter and addArgument append to that tree, the validate methods check
 * required attributes, toString writes the tree back out as indented XML, and getFilters loads
 * each classname reflectively. All of these use the stored document directly, so a constructor
 * must have parsed one successfully first; getSortedFilterNames works apart from that state on its
 * own XML string.
 */
package COM.AldeNo.Mobility.Device;

import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.Util.ftUtil;

import com.ralbevex.cs.core.mobility.Argument;
import com.ralbevex.cs.core.mobility.device.DeviceGroupFilter;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import oracle.fatwire.security.util.XMLParserSecurityUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * FilterEditor manages the device filters. It uses the DOM to navigate through
 * XML elements
 * 
 */

public class FilterEditor  {
	
	//default filter xml
	private String defaultXML = "<devicefilters/>";
	
	//xml document
	Document devicefilters = null;

    // -------------------------------------------------------------------
    // Root Element
    // -------------------------------------------------------------------
    private Element _eRoot = null;

    // -------------------------------------------------------------------
    // Newline Text Node
    // -------------------------------------------------------------------
    private Text _returnCharacterNode;
    
    // -------------------------------------------------------------------
    // Statics
    // -------------------------------------------------------------------
    private static final String _filter = "filter";
    /**
     * Attribute and element names written by addFilter and addArgument and matched, ignoring case,
     * by the validate methods and getFilters.
     */
    private static final String _className = "classname";    
    private static final String _rank = "rank";
    private static final String _argument = "argument";
    private static final String _name = "name";
    private static final String _value = "value";
    private static final String _opertor = "operator";
    private static final String _datatype = "datatype";
    
    /**
     * Names read only by getSortedFilterNames, which names each filter by its classname attribute.
     */
    private static final String filterTag ="filter";
    private static final String name_Attr ="classname";
    private static final String rank_Attr ="rank";
    
    public static final String LOG_NAME = "oracle.wcsites.device.mobility.FilterEditor";
	private static Log log = LogFactory.getLog(LOG_NAME);
    
	
    /**
     * Constructor
     * @param xmlString xml string
     */
    public FilterEditor(String xmlString) {
    	
    	// A null or blank string parses the default XML, an empty filter list.
    	if (Utilities.goodString(xmlString))
    		defaultXML = xmlString;
    	DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(false);
		docFactory.setValidating(true);
    	try 
		{ 			
			//Parser Security
			XMLParserSecurityUtil.secureParser(docFactory);

		       InputStream in = new ByteArrayInputStream(defaultXML.getBytes("UTF-8"));  
		     
				DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
				// parse the xml from the input stream
				devicefilters = docBuilder.parse(in);				
				_eRoot = devicefilters.getDocumentElement();
				_returnCharacterNode = devicefilters.createTextNode("\n");
		}
		catch( Exception exception ) {
			
			// Any parse or configuration failure is only logged, so a caller cannot tell from the
			// constructor whether the document was loaded.
			log.error(exception.getMessage(), exception);
		}
    }
    
	/**
	 * Parses the stream with the same settings as the string constructor; the stream is not closed
	 * here, so closing it stays with the caller.
	 */
	public FilterEditor(InputStream in ) {		
		DocumentBuilderFactory docFactory = DocumentBuilderFactory.newInstance();
		docFactory.setNamespaceAware(false);
		docFactory.setValidating(true);

		try
        {
        //Parser Security		        
		XMLParserSecurityUtil.secureParser(docFactory);
		      
		DocumentBuilder docBuilder = docFactory.newDocumentBuilder();
		// parse the file from the input stream
		devicefilters = docBuilder.parse(in);				
		_eRoot = devicefilters.getDocumentElement();
		_returnCharacterNode = devicefilters.createTextNode("\n");
		
		}
        catch( Exception exception ) {
        	
        	log.error(exception.getMessage(), exception);
        }
	}
	
	/**
	 * This method adds filter Element to the document
	 * @param className class name property
	 * @param rank rank property
	 * @param arguments List of {@link Argument} 
	 */
    public void addFilter(String className, String rank, List<Argument> arguments) {
        // A null className adds nothing and raises no error.
        if( className != null ) {
        		
        	try
        	{
        		// The rank must parse as an int; anything else, such as null, "2.5" or " 3" with a
        		// leading space, is stored as "0", while "3" is kept as given.
        		Integer.parseInt(rank);
        	}
        	catch(Exception ex)
        	{
        		rank = "0";
        	}
            Element filterNode = devicefilters.createElement(_filter);            
            filterNode.setAttribute(_className, className);
            filterNode.setAttribute(_rank, rank);
            filterNode.normalize();
            
            // The filter is attached to the root before its arguments, so it stays in the document
            // even when arguments is null or empty, for example as <filter classname="..."
            // rank="3"/>.
            _eRoot.appendChild(filterNode);
            _eRoot.normalize();
            
            if (arguments == null) return;
           
            // Arguments are appended in list order, and addArgument skips null entries.
            for (Argument arg : arguments) {
            	    
            	addArgument(filterNode, arg);
            }
            
        }
    }
    
   /**
    * This method adds argument Element to document
    * @param eCurrentElement parent element
    * @param argument argument object
    */
    private void addArgument(Element eCurrentElement, Argument argument) {
    	
    	
    	// A null argument is skipped silently; otherwise all four properties become attributes, so
    	// getFilters can rebuild the same Argument later.
    	if (argument != null) {
    			
    		Element argumentNode = devicefilters.createElement(_argument);
    		argumentNode.setAttribute(_name, argument.getName());
    		argumentNode.setAttribute(_value, argument.getValue());
    		argumentNode.setAttribute(_opertor, argument.getOperator());
    		argumentNode.setAttribute(_datatype, argument.getDatatype());
    		argumentNode.normalize();
        
	        eCurrentElement.appendChild(argumentNode);
	        eCurrentElement.normalize();            
    	}
    }
	

	
    /**
     * This method return xml string for the document
     */
    public String toString() {
        // Normalizes and serializes the whole document with indentation; on failure the error is
        // only logged, and whatever the writer holds, possibly an empty string, is returned.
        StringWriter sw = new StringWriter();     
        try {
               _eRoot.normalize();
               devicefilters.normalize();
                
               //configure transformer
               TransformerFactory transformerFactory = TransformerFactory.newInstance();
	           //Parser Security
	 		   XMLParserSecurityUtil.secureParser(transformerFactory);
               Transformer transformer = transformerFactory.newTransformer();
               transformer.setOutputProperty(OutputKeys.METHOD, "xml");
               transformer.setOutputProperty(OutputKeys.INDENT, "yes");

               //create string from xml tree
               transformer.transform(new DOMSource(devicefilters), new StreamResult(sw));
               
           } catch (Exception exception) {
        	   
        	   log.error(exception.getMessage(), exception);
           }
       return sw.toString();
       
    }
    
    /**
     * This method validates the document object for classname attribute of filter
     */    
    public boolean validateFilter()
    {      
    	// True only if every filter element has a classname attribute, with the attribute name
    	// matched ignoring case. A document with no filters gives true, and the scan stops at the
    	// first filter that fails.
    	boolean isCorrect = true;
    	
        NodeList filterNodeList = devicefilters.getElementsByTagName(_filter);
        
        for (int i = 0; i < filterNodeList.getLength(); i++)
        {
        	Node child = filterNodeList.item(i);
        	
        	if (child.getNodeType() == Node.ELEMENT_NODE)
        	{        	
	        	boolean isFilterOk = false;        	
	        	child.getNodeName();
	        	NamedNodeMap attributesList = child.getAttributes();
	        	
	        	for (int j=0; j < attributesList.getLength ();j++){
	        						
					if (_className.equalsIgnoreCase(attributesList.item(j).getNodeName()) && attributesList.item(j).getNodeValue() != null) {				 							
								isFilterOk = true;							
					}					
	        	}
	        	
	        	if (!isFilterOk) {
							
					isCorrect = false;
					break;
				}
        	}
        }        
    	return isCorrect;
    	
    }
    
    
    
    /** This method validates the document object for name and value attribute of argument    
     */    
    public boolean validateArgument()
    {      
    	// Same scheme as validateFilter but for argument elements, each of which needs both a name
    	// and a value attribute; an argument with only a name makes the result false.
    	boolean isCorrect = true;
              
        NodeList filterNodeList = devicefilters.getElementsByTagName(_argument);
        
        for (int i = 0; i < filterNodeList.getLength(); i++)
        {
        	Node child = filterNodeList.item(i);
        	
        	if (child.getNodeType() == Node.ELEMENT_NODE)
        	{        	
	        	boolean isname = false;
	        	boolean isvalue = false;
	        	child.getNodeName();
	        	NamedNodeMap attributesList = child.getAttributes();
	        	for (int j=0; j < attributesList.getLength ();j++){
					
					if (_name.equalsIgnoreCase(attributesList.item(j).getNodeName()) && attributesList.item(j).getNodeValue() != null) {
					 		
								isname = true;							
					}
					if (_value.equalsIgnoreCase(attributesList.item(j).getNodeName()) && attributesList.item(j).getNodeValue() != null) {
						 		
							isvalue = true;							
					}
	        	}
	        	if (!(isname && isvalue))
	        		{
	        		isCorrect = false;	        		
	        		break;
	        		}
        	}
        }
        
    	return isCorrect;
    	
    }


 	/*
 	 * This method return list DeviceGroupFilter from the document object
 	 */
    public  List<DeviceGroupFilter> getFilters(){
    	
    	// Builds one DeviceGroupFilter per filter element, in document order, dropping any whose
    	// classname is missing or whose class cannot be instantiated.
    	List<DeviceGroupFilter> filters = new ArrayList<DeviceGroupFilter>();
        NodeList filterNodeList = devicefilters.getElementsByTagName(_filter);

        for (int i = 0; i < filterNodeList.getLength(); i++){
        	Node filterNode = filterNodeList.item(i);        	
        	
        	String className = null;  
        	        	
        	// className stays null when the attribute is absent; constructFilter then returns null
        	// and this filter is left out of the result.
        	if (filterNode.getNodeType() == Node.ELEMENT_NODE){
        	
	        	boolean isFilterOk = false;        	
	        	filterNode.getNodeName();
	        	NamedNodeMap attributesList = filterNode.getAttributes();
	        	for (int j=0; j < attributesList.getLength ();j++){						 
					if (_className.equalsIgnoreCase(attributesList.item(j).getNodeName()) && attributesList.item(j).getNodeValue() != null) {				 		
								className = attributesList.item(j).getNodeValue();								
					}										
	        	}
        	
        	}
        	List<Argument> arguments = new ArrayList<Argument>();
        
        	// Every element child of the filter is read as an argument, whatever its tag name;
        	// text and whitespace children are passed over by the node-type check.
        	NodeList arumentNodeList = filterNode.getChildNodes();
              	
        	if (arumentNodeList != null) {
        		for (int k=0; k < arumentNodeList.getLength(); k++) {
        			
        			Node arumentNode = arumentNodeList.item(k);
		        	if (arumentNode.getNodeType() == Node.ELEMENT_NODE){						        	
				        	boolean isFilterOk = false;        	
				        	arumentNode.getNodeName();
				        	NamedNodeMap attributesList = arumentNode.getAttributes();				        	
				        	String name = null;
				        	String value = null;
				        	String opertor = null;
				        	String datatype = null;				        	
				        	// Attributes are matched ignoring case, and any of the four that is
				        	// absent stays null in the resulting Argument.
				        	for (int j=0; j < attributesList.getLength ();j++){						 
								if (_name.equalsIgnoreCase(attributesList.item(j).getNodeName()) && attributesList.item(j).getNodeValue() != null) {				 		
											name = attributesList.item(j).getNodeValue();								
								} else if (_value.equalsIgnoreCase(attributesList.item(j).getNodeName()) && attributesList.item(j).getNodeValue() != null) {				 		
											value = attributesList.item(j).getNodeValue();								
								} else if (_datatype.equalsIgnoreCase(attributesList.item(j).getNodeName()) && attributesList.item(j).getNodeValue() != null) {				 		
											datatype = attributesList.item(j).getNodeValue();								
								} else if (_opertor.equalsIgnoreCase(attributesList.item(j).getNodeName()) && attributesList.item(j).getNodeValue() != null) {				 		
											opertor = attributesList.item(j).getNodeValue();								
								}														
				        	}	
				        	Argument argument = new Argument(name,value,opertor,datatype);
				        	arguments.add(argument);
		        	}
        		 }
		        	
        		}
        	
        	DeviceGroupFilter filter = constructFilter(className,arguments); 
        	if (filter != null)
        		filters.add(filter);
        }
    return filters;
    
    
    }
 
    /**
     * This method constructs filter object for the arguments
     * @param filterClassname name of the filter
     * @param argument list of argument objects
     * @return {@link DeviceGroupFilter}
     */	
	private DeviceGroupFilter constructFilter(String filterClassname, List<Argument> argument){
     			
			// Returns null when no class name is given; a null argument list is replaced with an
			// empty one, so the List constructor never receives null.
			DeviceGroupFilter filter = null;
			//check for input parameter
			if (filterClassname == null)
				return null;
			
			if (argument == null) {				
				argument = new ArrayList<Argument>();
			}
			
			String classname = filterClassname;
			try {
				
				
			    //constructor deciding parameter types
				Class cls = Class.forName(classname);
				Constructor constructor = null;
				
				//get all constructors of the class
				Constructor[] ctorlist = cls.getDeclaredConstructors();				
				// Picks a declared constructor whose only parameter type is exactly
				// java.util.List, so one taking ArrayList or Collection does not count. If none
				// matches, the no-argument constructor is used and the arguments are not passed at
				// all.
				for (int i=0; i < ctorlist.length; i++) {
				      Constructor ct = ctorlist[i];				      				     
				      //find the declared constructor for List
				      Class[] pvec = ct.getParameterTypes();
				      for (int j=0; j < pvec.length; j++) {					        
					        if (pvec.length == 1 && "java.util.List".equalsIgnoreCase(pvec[j].getName()))
					        	constructor = ct;
				      }
				 }
                // construct a filter object
				
				if (constructor != null) {
					filter = (DeviceGroupFilter)constructor.newInstance(new Object[] {argument});	
				} else {
					
					filter = (DeviceGroupFilter)cls.newInstance();
				}
				
			} catch (Throwable e){
								
				// Any Throwable, such as an unknown class, a constructor that throws, or a class
				// that is not a DeviceGroupFilter, is logged and leaves the result null.
				log.error(e.getMessage(), e);				
					
			}		
				
        return filter;
     }
	
	/**
	 * unit test method: adds two filters to the XML given as the argument (or the default XML),
	 * prints the document and the filter names by rank
	 * @param args
	 */
	public static void main(String[] args) {
		
		FilterEditor editor = null;
	
		String xmlString = args.length > 0 ? args[0] : null;
		
		editor = new FilterEditor(xmlString);
		
		Argument arg = new Argument("istouch","y","=","string");
		editor.addFilter("com.ralbevex.mobility.service.test.SampleFilter", "1", Arrays.asList(arg));
		editor.addFilter("com.ralbevex.mobility.service.test.SampleFilter2","3", null);
		System.out.println(editor);
		System.out.println(editor.getSortedFilterNames(editor.toString()));
	}
	
	/**
	 * This method gets the Sorted filter names based on filter ranking
	 * @param filterXMLString
	 * @return
	 */
	public List getSortedFilterNames(String filterXMLString){
		// Returns null for input that ftUtil.emptyString rejects; otherwise it returns a list,
		// which is empty when parsing fails.
		List<String> sortedNames = null;
		
		if(ftUtil.emptyString(filterXMLString)){
			return sortedNames;
		}
		
		// TreeSet is used for sorting objects
		TreeSet<FilterBean> sortedFilterBeans = new TreeSet<FilterBean>();
		
		try {
			DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            //Parser Security			
			XMLParserSecurityUtil.secureParser(dbFactory);  
			
			dbFactory.setValidating(true);
			DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			InputStream	in = new ByteArrayInputStream(filterXMLString.getBytes("UTF-8"));
			Document doc = dBuilder.parse(in);

			doc.getDocumentElement().normalize();

			NodeList nList = doc.getElementsByTagName(filterTag);

			for (int i = 0; i < nList.getLength(); i++) {
				Node nNode = nList.item(i);
				if(nNode.getNodeType() == Node.ELEMENT_NODE){
					Element eElement = (Element) nNode;
	                // getAttribute returns an empty string for a missing name or rank, so a bean
	                // is always built. Because the TreeSet has no comparator, FilterBean's natural
	                // ordering decides both the order and whether a bean counts as a duplicate and
	                // is dropped.
	                sortedFilterBeans.add(new FilterBean(eElement.getAttribute(name_Attr),eElement.getAttribute(rank_Attr)));
				}
			}				
		} catch(Exception e){
			log.error(e.getMessage(), e);
		}
		// Names are copied out in the set's sorted order.
		sortedNames = new ArrayList<String>();
		FilterBean bean = null;
		Iterator<FilterBean> it = sortedFilterBeans.iterator();
		while (it.hasNext()){
			bean = (FilterBean)it.next();
			if(bean != null){
				sortedNames.add(bean.getFilterName());
			}
		}
		return sortedNames;
	}
	
}
