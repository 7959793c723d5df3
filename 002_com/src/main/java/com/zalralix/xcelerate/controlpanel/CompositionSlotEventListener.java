/*
 * Keeps the Template composition table in step with CompositionSlot_C assets whenever one is added
 * or updated. Each such event gets a fresh ICS logged in as the configured batch user, reads the
 * slot asset, parses its serialized arguments, and then deletes or rewrites the owner's
 * composition entry depending on the slot state. Argument XML goes through a locked-down XStream
 * whose converter accepts only entry elements with string keys and string or string-typed FTVAL
 * values. argsFromString then checks the count and lengths. Any failure is logged and rethrown as
 * a RuntimeException.
 */
package com.zalralix.xcelerate.controlpanel;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetData;
import com.ralbevex.assetapi.data.AssetDataManager;
import com.ralbevex.assetapi.data.AssetDataManagerImpl;
import com.ralbevex.assetapi.data.AssetId;
import com.zalralix.basic.event.AbstractAssetEventListener;
import com.zalralix.xcelerate.common.ArgumentList;
import com.zalralix.xcelerate.common.CompTable;
import com.zalralix.xcelerate.common.CompositionValues;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.util.XcelProperties;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.ConversionException;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.io.xml.StaxDriver;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.util.Collections;
import java.util.Enumeration;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class CompositionSlotEventListener extends AbstractAssetEventListener {
	private final static Log log = LogFactory.getLog("oracle.wcsites.xcelerate.template");
	
	/**
	 * These limits are checked by argsFromString after parsing, and breaking any one rejects the
	 * whole list rather than truncating it.
	 */
	private static final int MAX_SLOT_ARGUMENTS = 100;
	private static final int MAX_SLOT_ARGUMENT_NAME_LENGTH = 255;
	private static final int MAX_SLOT_ARGUMENT_VALUE_LENGTH = 8192;
	
	
	@Override
	public void assetAdded(AssetId id) {
		
		if (id.getType().equals("CompositionSlot_C")) {
			log.info(id.getType()+ ":" + id.getId() + " was added.");
			// A new logged-in ICS is made for every event, so nothing is shared between events.
			_slotAsset2compTable(_getICS(), id);
		}
	}

	@Override
	public void assetUpdated(AssetId id) {
	
		if (id.getType().equals("CompositionSlot_C")) {
			log.info(id.getType()+ ":" + id.getId() + " was updated.");
			_slotAsset2compTable(_getICS(), id);
		}

	}

	@Override
	public void assetDeleted(AssetId id) {

		// This only logs; composition rows are removed only when an added or updated slot carries
		// state "d".
		if (id.getType().equals("CompositionSlot_C")) {
			log.info(id.getType() + ":" + id.getId() + " was deleted.");
		}
	}

	/**
	 * Reads one slot asset and writes the owner's row in the Template composition table, keyed by
	 * slot name, site and context.
	 */
	private void _slotAsset2compTable(ICS ics, AssetId id) {
		
		try {
		
			CompTable ct = new CompTable(ics, "Template");
			CompositionValues cv = new CompositionValues();
			
			AssetDataManager adm = new AssetDataManagerImpl(ics);
	        
			// The read asks for a single id, so next() takes the only result; if nothing comes
			// back, next() throws and the catch below wraps it.
			AssetData ad  = adm.read(Collections.singletonList(id)).iterator().next();
			
			// Arguments are parsed before the state is looked at, so bad argument XML makes even a
			// delete fail.
			IArgumentList targs = CompositionSlotEventListener.argsFromString((String)ad.getAttributeData("arguments").getData());
	   		
	   		// The owner's numeric id becomes a string, for example 1234 becomes "1234".
	   		String ownerid = ((AssetId)ad.getAttributeData("ownerid").getData()).getId() + "";
	   		
	   		String state = (String) ad.getAttributeData("state").getData();
	   		
	   		String slotname = (String)ad.getAttributeData("slotname").getData();
	   		String site = (String)ad.getAttributeData("site").getData();
	   		String context = (String)ad.getAttributeData("context").getData();
	   		
	   		// Matching ignores case, so "D" also deletes; a null state takes the update branch.
	   		if("d".equalsIgnoreCase(state)) {
		   		// Only slot name, site and context are filled in, so the delete matches on those
		   		// three keys alone.
		   		cv.setCompositionEntry(slotname,site,context,
		   				null,                            
		   				null,       
		   				null,                                
		   				null,                    
		   				null);
	   
	   			ct.deleteBySiteContext(ownerid, cv);
	   		
	   		} else {
	   			
	   			// Only the first asset associated under "asset" is used; an empty list makes
	   			// get(0) throw, and the catch wraps that.
	   			AssetId relatedAsset = (AssetId)ad.getAssociatedAssets("asset").get(0);
	   			
	
	   		    cv.setCompositionEntry(slotname,site,context,
	   		    		relatedAsset.getType(),                             
	   		    		relatedAsset.getId() + "",       
	   		    		(String)ad.getAttributeData("template").getData(),                                
	   		    		(String)ad.getAttributeData("variant").getData(),                    
	   		    		targs);
	   		
	   		
	   			ct.update(ownerid, cv);
	   			
	   		}
	        
		} catch (Exception e) {
			log.error("Exception while updating Template_Composition data", e);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * Null, empty or whitespace-only input gives an empty list without parsing, so "" and "   "
	 * both yield no arguments.
	 */
	static IArgumentList argsFromString(String serArgs) {
		IArgumentList argList = new ArgumentList();
		if (serArgs == null || serArgs.trim().length() == 0) {
			return argList;
		}
		final Object deserialized;
		try {
			deserialized = newSlotArgumentXStream().fromXML(serArgs);
		} catch (ConversionException e) {
			throw new IllegalArgumentException("Invalid composition slot arguments XML", e);
		}
		// A top-level string element is allowed by the permissions and would come back as a
		// String, so it is rejected here.
		if (!(deserialized instanceof FTValList)) {
			throw new IllegalArgumentException(
				"Composition slot arguments must deserialize to FTValList");
		}
		final FTValList valList = (FTValList) deserialized;
		// The count is checked before iterating, so an oversized list fails before any entry is
		// copied.
		if (valList.count() > MAX_SLOT_ARGUMENTS) {
			throw new IllegalArgumentException(
				"Composition slot arguments exceed the maximum supported count");
		}
		for (Enumeration keys = valList.keys(); keys.hasMoreElements();) {
			final Object key = keys.nextElement();
			final Object value = valList.get(key);
			if (!(key instanceof String) || !(value instanceof String)) {
				throw new IllegalArgumentException(
					"Composition slot arguments must contain only string keys and values");
			}
			final String argName = (String) key;
			final String argValue = (String) value;
			// For example, a 256-character name or an 8193-character value rejects the whole list.
			if (argName.length() > MAX_SLOT_ARGUMENT_NAME_LENGTH ||
				argValue.length() > MAX_SLOT_ARGUMENT_VALUE_LENGTH) {
				throw new IllegalArgumentException(
					"Composition slot argument exceeds the maximum supported length");
			}
			argList.set(argName, argValue);
		}
		return argList;
	}

	private static XStream newSlotArgumentXStream() {
		final XStream xStream = new XStream(new StaxDriver());
		// NoTypePermission.NONE clears every earlier permission, so only null, primitives,
		// FTValList and String remain allowed. The very-high priority makes the custom converter
		// handle FTValList instead of the default reflection-based one.
		XStream.setupDefaultSecurity(xStream);
		xStream.addPermission(NoTypePermission.NONE);
		xStream.addPermission(NullPermission.NULL);
		xStream.addPermission(PrimitiveTypePermission.PRIMITIVES);
		xStream.allowTypes(new Class[] { FTValList.class, String.class });
		xStream.registerConverter(new SlotArgumentConverter(), XStream.PRIORITY_VERY_HIGH);
		return xStream;
	}

	/**
	 * Expects a root with entry children, each holding a string key followed by a string or FTVAL
	 * value.
	 */
	private static final class SlotArgumentConverter implements Converter {
		public boolean canConvert(final Class type) {
			return FTValList.class.equals(type);
		}

		@Override
		public void marshal(final Object source,
							final HierarchicalStreamWriter writer,
							final MarshallingContext context) {
			// Writing is refused because these arguments are only ever read from XML.
			throw new UnsupportedOperationException(
				"Composition slot arguments are read-only in this converter");
		}

		@Override
		public Object unmarshal(final HierarchicalStreamReader reader,
								final UnmarshallingContext context) {
			final FTValList arguments = new FTValList();
			while (reader.hasMoreChildren()) {
				reader.moveDown();
				if (!"entry".equals(reader.getNodeName())) {
					throw new IllegalArgumentException(
						"Unexpected composition slot argument node: " + reader.getNodeName());
				}
				readEntry(reader, arguments);
				reader.moveUp();
			}
			return arguments;
		}

		private void readEntry(final HierarchicalStreamReader reader, final FTValList arguments) {
			// An entry must have exactly two children, a key and then a value; fewer or more are
			// rejected.
			if (!reader.hasMoreChildren()) {
				throw new IllegalArgumentException(
					"Composition slot argument entry is missing a key");
			}
			reader.moveDown();
			final String key = readStringNode(reader);
			reader.moveUp();

			if (!reader.hasMoreChildren()) {
				throw new IllegalArgumentException(
					"Composition slot argument entry is missing a value");
			}
			reader.moveDown();
			final String value = readValueNode(reader);
			reader.moveUp();

			if (reader.hasMoreChildren()) {
				throw new IllegalArgumentException(
					"Composition slot argument entry has unexpected extra data");
			}
			arguments.setValString(key, value);
		}

		private String readValueNode(final HierarchicalStreamReader reader) {
			final String nodeName = reader.getNodeName();
			if ("string".equals(nodeName)) {
				return readStringNode(reader);
			}
			if ("COM.AldeNo.Interfaces.FTVAL".equals(nodeName) || "FTVAL".equals(nodeName)) {
				return readFtValString(reader);
			}
			throw new IllegalArgumentException(
				"Unsupported composition slot argument value node: " + nodeName);
		}

		/**
		 * The vt, data and bFile children may come in any order, and a repeated child overwrites
		 * the earlier one.
		 */
		private String readFtValString(final HierarchicalStreamReader reader) {
			Integer type = null;
			String value = null;
			boolean fileBacked = false;
			while (reader.hasMoreChildren()) {
				reader.moveDown();
				final String childName = reader.getNodeName();
				if ("vt".equals(childName)) {
					type = Integer.valueOf(reader.getValue());
				} else if ("data".equals(childName)) {
					if (reader.hasMoreChildren()) {
						throw new IllegalArgumentException(
							"Composition slot argument value must be a string");
					}
					value = reader.getValue();
				} else if ("bFile".equals(childName)) {
					// Boolean.valueOf treats anything but "true", in any case, as false.
					fileBacked = Boolean.valueOf(reader.getValue());
				} else {
					throw new IllegalArgumentException(
						"Unexpected FTVAL field in composition slot arguments: " + childName);
				}
				reader.moveUp();
			}

			// only in-memory values of the string type code 30 are accepted
			if (fileBacked || type == null || type.intValue() != 30) {
				throw new IllegalArgumentException(
					"Composition slot argument values must be strings");
			}
			return value;
		}

		private String readStringNode(final HierarchicalStreamReader reader) {
			if (!"string".equals(reader.getNodeName())) {
				throw new IllegalArgumentException(
					"Composition slot argument key must be a string");
			}
			if (reader.hasMoreChildren()) {
				throw new IllegalArgumentException(
					"Composition slot argument string has unexpected nested data");
			}
			return reader.getValue();
		}
	}
	
	/**
	 * Logs in through CatalogManager with the batch user credentials from the xcelerate
	 * properties; an errno of 0 means success. Any other value, or any exception, becomes a
	 * RuntimeException.
	 */
	private ICS _getICS() {
		
		ICS ics = null;
		
		try {
		
			ics = Factory.newCS();
			String batchuser = XcelProperties.getProperty(ics, "xcelerate.batchuser");
			String batchpass = XcelProperties.getProperty(ics, "xcelerate.batchpass");
		
			FTValList cmds = new FTValList();
			cmds.put("ftcmd", "login");
			cmds.put("username", batchuser);
			cmds.put("password", batchpass);
			ics.CatalogManager(cmds);
        
		    if (0 == ics.GetErrno()) {
		    	return ics;
		    } else {
		    	throw new Exception("login ics with username " + batchuser + "  failed with error code " + ics.GetErrno());
		    }
		} catch (Exception e) {
			log.error("Exception getting context", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Left empty because each event builds and logs in its own ICS.
	 */
	@Override
	public void init(ICS ics) {
		
	}

}
