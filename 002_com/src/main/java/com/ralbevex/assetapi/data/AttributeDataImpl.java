/*
 * Holds the value or values of one asset attribute and turns string input into typed Java values
 * based on the attribute type. Each instance keeps a single-value slot and a list of values. The
 * two constructors that take an AttributeDef use it directly. The asset type and subtype
 * constructors leave the definition to be looked up lazily by getAttributeDef. getData, setData,
 * addData, removeData and toString read the definition's value count to choose between single and
 * list handling, so a definition must be resolvable before they run. A number that cannot be
 * parsed is logged, and the raw input is kept.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.common.AssetAccessException;
import com.ralbevex.assetapi.def.AssetTypeDef;
import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.assetapi.util.AssetUtil;
import com.ralbevex.cs.core.db.Util;
import com.zalralix.xcelerate.asset.AssetIdImpl;

import java.util.ArrayList;
import java.util.List;

import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.LogFactory;

@Exported
public class AttributeDataImpl implements AttributeData{

	private String _attributeName;
	private String _assettype = null;
	private String _subtype = null; 

	private AttributeTypeEnum _dataType;

	/**
	 * Set by the single-value paths and by setDataAsList, which leaves it at the last converted
	 * element; the list constructors leave it null.
	 */
	private Object _data = null;
	/**
	 * Every constructor creates this list, so it is never null after construction, even when the
	 * value is empty.
	 */
	private List _listData = null;

	private AttributeDef _attributeDef = null;

	public void setAttributeDef(AttributeDef attributeDef) {
		this._attributeDef = attributeDef;
	}

	/**
	 * A null input, or an empty string for a numeric, asset or date type, converts to null and
	 * leaves the list empty.
	 */
	public AttributeDataImpl(AttributeDef def, String attributeName, AttributeTypeEnum type, Object data) {
		_attributeName = attributeName;
		_dataType = type;
		_data = _getTypedData(type, data);

		_attributeDef= def;
		_listData = new ArrayList();
		if(null != _data) _listData.add(_data);
	}

	/**
	 * Converted elements are added even when null, so an INT list of "" and "5" becomes [null, 5].
	 */
	public AttributeDataImpl(AttributeDef def, String attributeName, AttributeTypeEnum type, List data) {

		_attributeName = attributeName;
		_dataType = type;
		_listData = new ArrayList();

		if(data != null){
			for(Object d : (List<Object>) data) {
				_listData.add(_getTypedData(type,d));
			}
		}

		_attributeDef= def;
	}

	public AttributeDataImpl(String assettype, String subtype, String attributeName, AttributeTypeEnum type, Object data) {
		this._assettype = assettype;
		this._subtype = subtype;

		_attributeName = attributeName;
		_dataType = type;
		_data = _getTypedData(type, data);
		_listData = new ArrayList();
		if(null != _data) _listData.add(_data);
	}

	public AttributeDataImpl(String assettype, String subtype, String attributeName, AttributeTypeEnum type, List data) {
		this._assettype = assettype;
		this._subtype = subtype;

		_attributeName = attributeName;
		_dataType = type;
		_listData = new ArrayList();

		if(data != null)
			for(Object d : (List<Object>) data) {
				_listData.add(_getTypedData(type,d));
			}
	}

	/**
	 * Only String input is converted; any other object comes back unchanged whatever the type. An
	 * empty string becomes null for INT, LONG, FLOAT, MONEY, ASSET and DATE, but stays "" for
	 * other types. FLOAT and MONEY both become Double. On a NumberFormatException, for example
	 * "12x" for INT, the error is logged and the original string is returned.
	 */
	private Object _getTypedData(AttributeTypeEnum type, Object data) {
		if(null == data) return data;
		try {
			if(data instanceof String) {
				String temp = (String) data;

				if(type == AttributeTypeEnum.INT){
					return( temp.length()==0 ? null : new Integer(temp));
				}else if(type == AttributeTypeEnum.LONG) {
					return (temp.length()==0 ? null : new Long(temp));
				}
				else if(type == AttributeTypeEnum.FLOAT || type == AttributeTypeEnum.MONEY){
					return ( temp.length()==0 ? null : new Double(temp));
				}
				else if(type == AttributeTypeEnum.ASSET) {
					if(temp.length()==0)
						return null;

					// For example, "Media:123" becomes an asset id of type Media with id 123.
					// "a:b:c" or a string without a colon is returned as the raw string. "Media:x"
					// fails in Long.parseLong and lands in the catch block below.
					String[] typeId = temp.split(":");
					if(null == typeId || typeId.length != 2) 
						return data;
					return new AssetIdImpl(typeId[0], Long.parseLong(typeId[1]));
				} else if(type == AttributeTypeEnum.DATE) {
					if(temp.length() == 0) return null;
					return Util.parseJdbcDate(temp);
				}
				else {
					return data;
				}
			} else if(type == AttributeTypeEnum.WEBREFERENCE){

				return data;
			}else {
				return data;
			}
		} catch (NumberFormatException ex) {
			StringBuffer message = new StringBuffer();
			message.append("Unable to convert data to native Java format for attribute ").append(_attributeName).append(" of datatype ").append(this._dataType);

			message.append(" assettype is ").append(this._assettype).append(" subtype is ").append(this._subtype);
			message.append(" attributedef is ").append(this._attributeDef);
			// The type, subtype and definition in this message can print as null, depending on
			// which constructor was used and how far it had got.
			LogFactory.getLog("oracle.wcsites.assetapi").error(message, ex);
		}
		return data;
	}

	//-----------------------------------------------
	// Implement AttributeData interface
	//-----------------------------------------------
	public String getAttributeName() {
		return _attributeName;
	}

	public AttributeTypeEnum getType() {
		return _dataType;
	}

	public Object getData() {
		// Both SINGLE and SINGLEUNIQUE count as single-valued. Any other count returns the
		// internal list itself, not a copy.
		if (getAttributeDef().getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLE) || getAttributeDef().getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLEUNIQUE)) {
			return _data;
		} else {
			return getDataAsList();
		}
	}

	public AttributeDef getAttributeDef(){

		// The lookup runs only when no definition is held and an asset type is known, and the
		// result is cached in the field. If the lookup throws, the stack trace is printed, null is
		// returned, and the next call tries again.
		if(null == _attributeDef && null != _assettype) {
			ICS ics =  com.ralbevex.assetapi.util.Util.getICS();
			AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(ics);

			AssetTypeDef atd = null;
			try {
				atd = atdm.findByName(_assettype,_subtype);
				_attributeDef = _getDef(ics, atd);

			} catch (AssetAccessException e) {
				e.printStackTrace();
			}
		}
		return _attributeDef;
	}

	/**
	 * Among definitions whose name matches, the last one wins. The exception is a flex type, where
	 * the first non-metadata match stops the scan. If a flex type has no match at all, the
	 * definition is fetched through AssetUtil by asset type name and attribute name.
	 */
	private AttributeDef _getDef(ICS ics, AssetTypeDef atd) {
		AttributeDef def = null;
		List<AttributeDef> defs = atd.getAttributeDefs();

		boolean flex = atd.getProperties().getIsFlexAsset();;

		for (AttributeDef d : defs) {
			if (!d.getName().equals(_attributeName)) {
				continue;
			}
			else {
				def = d;
				if (flex && !d.isMetaDataAttribute()) {
					break;
				}
			}
		}

		//Check if it is a flex asset and attributename is not a flex metadata name
		if (flex && null == def) {
			def = AssetUtil.getFlexAttributeDef(ics, atd.getName(), _attributeName);
		}

		return def;
	}

	/**
	 * The caller receives the live list, so changes the caller makes to it alter this object's
	 * data.
	 */
	public List getDataAsList()
	{
		return _listData;
	}

	/**
	 * The order of the checks matters. A List for "Publist" or "fwtags" always goes to
	 * setDataAsList, before any definition lookup and whatever the value count. For other names, a
	 * List goes to the list path only when the attribute is multi-valued and the name is neither
	 * "Locale" nor "Dimension-parent".
	 */
	public void setData(Object data) {
		if(null != data && "Publist".equals(this._attributeName) && data instanceof List) {
			setDataAsList((List)data);
			return;
		}

		// to allow a POJO to have an List of Strings as tags
		if(null != data && "fwtags".equals(this._attributeName) && data instanceof List) {
			setDataAsList((List)data);
			return;
		}

		if (!getAttributeDef().getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLE) && 
				!getAttributeDef().getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLEUNIQUE)
				&& !"Locale".equals(_attributeName) 
				&& !"Dimension-parent".equals(_attributeName)
				&& null != data && data instanceof List) {

			setDataAsList((List) data);
			return;
		}

		// Single-value path: the list is rebuilt to hold just the converted value. The null check
		// tests the raw input, so "" on an INT attribute stores null in the slot and also one null
		// in the list.
		_data = _getTypedData(_dataType, data);
		_listData.clear();
		if(data != null) _listData.add(_data);
	}
	
	/**
	 * Every element is converted and added, nulls included. The single slot ends up holding the
	 * last converted element, or null when the input is null or empty.
	 */
	public void setDataAsList(List data) {
		_listData.clear();
		_data = null;
		if(data != null)
			for(Object d : (List<Object>) data) {
				_data = _getTypedData(_dataType, d);
				_listData.add(_data);
			}
	}

	/**
	 * For a single-valued attribute this replaces the current value. For a multi-valued one it
	 * appends, and a value that converts to null is silently skipped.
	 */
	public void addData(Object data) {
		if (getAttributeDef().getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLE) ||
				getAttributeDef().getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLEUNIQUE)) {
			_data = _getTypedData(_dataType, data);
			_listData.clear();
			if (null != _data) _listData.add(_data);
		} else {
			Object o = _getTypedData(_dataType, data);
			if (null != o) _listData.add(o);
		}
	}

	/**
	 * The argument is compared with the stored converted values using equals, so passing the
	 * string "5" does not remove a stored Integer 5. Only the first equal element is taken out of
	 * the list.
	 */
	public void removeData(Object data) {
		if ((getAttributeDef().getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLE) ||
				getAttributeDef().getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLEUNIQUE)) &&
				_data != null  && _data.equals(data)){
			_data = null;
		}
		_listData.remove(data);
	}

	/**
	 * When the value is single and empty, this falls back to Object's identity string. When
	 * multi-valued, it prints the list, which shows as [] when empty.
	 */
	public String toString() {
		if (getAttributeDef().getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLE) ||
				getAttributeDef().getProperties().getValueCount().equals(AttributeDefProperties.ValueCount.SINGLEUNIQUE)) 
			return null == _data ? super.toString() : _data.toString();
		return null == _listData ? super.toString() : _listData.toString();
	}

}//end class AttributeDataImpl
