/*
 * Applies the publishing filter either to a whole asset list or to one asset, and publishes the
 * outcome as a page list or as a 'true'/'false' variable. A LIST attribute selects list mode and
 * takes precedence over ID; otherwise ID selects single-asset mode. Each missing or invalid input
 * logs a message with the page name, sets error code -10004 and ends the tag without output. The
 * filtering itself is delegated to Render.filterAssets or Render.filterAsset; the setters fill the
 * fields before doEndTag, and release resets them.
 */
package com.zalralix.xcelerate.jsp.render;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.framework.jsp.Base;
import com.zalralix.framework.util.ErrorCode;
import com.zalralix.xcelerate.publish.Render;

/**
 * Filter batch asset operation for a list or a single asset.  
 * 
 */
public class Filter extends Base {
	/**
	 * List mode uses listName, listVarName, listIDCol and listTypeCol; single-asset mode uses
	 * varname, id and type.
	 */
	private String varname = null;
	private String listVarName = null;
	private String listName = null;
	private String listIDCol = null;
	private String listTypeCol = null;
	private String id = null;
	private String type = null;

	/** Release all the object's memory */
	public void release() {
		// Clears all attributes so a reused handler starts empty; a leftover LIST value would
		// otherwise force list mode on the next use.
		super.release();
		varname = null;
		listVarName = null;
		listName = null;
		listIDCol = null;
		listTypeCol = null;
		id= null;
		type = null;
	}

	/**
	 * @tag.name Filter
	 * @tag.tag OpenMarket:Filter
	 * @tag.description Filter a list or a single asset.  For an output list,
	 *                  the inputs are 'LIST', 'LISTVARNAME', 'LISTIDCOL', and
	 *                  'LISTTYPECOL'. 'LIST' is a reference to the input list
	 *                  and 'LISTVARNAME' is the name of the variable to receive
	 *                  the filtered list; 'LISTIDCOL' is the column containing
	 *                  the IDs of the asset and 'LISTTYPECOL' is the column
	 *                  containing the assets' types.  For a single output value,
	 *                  the inputs are 'VARNAME', 'ID', and 'TYPE'.  'VARNAME' is
	 *                  the name of the variable to receive the Boolean output;
	 *                  'ID' is the id of the asset and 'TYPE' is the asset's type.
	 * @tag.parameter  name="LIST" description="name of list to filter"
	 * @tag.parameter  name="LISTIDCOL" description="id column in the list"
	 * @tag.parameter  name="LISTTYPECOL" description="assetype column in the list"
	 * @tag.parameter  name="LISTVARNAME" description="variable name that receives an output list"
	 * @tag.parameter  name="VARNAME" description="variable name that receives an output Boolean"
	 * @tag.parameter  name="ID" description="id of the asset to be filtered"
	 * @tag.parameter  name="TYPE" description="asset type of the asset to be filtered"
	 * @tag.required   Optional
	 * 
	 */
	protected int doEndTag(ICS ics, boolean bDebug) throws Exception {
		// At least one of LIST or ID is needed to choose a mode.
		if (listName == null && id == null) {
			String sMessage = "Error: RenderDispatcher.Filter: missing argument 'LIST' or 'ID' pagename:"
				     + ics.GetVar("pagename");
			ics.LogMsg(sMessage);
			ErrorCode.Set(ics, -10004, sMessage);
			return super.doEndTag(ics, bDebug);
		}
		if (listName != null) {
			// LIST names a list already registered on the page; a name with no registered list is
			// treated as an error, not as an empty result.
			IList inputList = ics.GetList(listName);
			if (inputList == null) {
				String sMessage = "Error: RenderDispatcher.Filter: invalid list '"
						+ listName + "' pagename:" + ics.GetVar("pagename");
				ics.LogMsg(sMessage);
				ErrorCode.Set(ics, -10004, sMessage);
				return super.doEndTag(ics, bDebug);
			}
			if (listVarName == null) {
				String sMessage = "Error: RenderDispatcher.Filter: missing argument 'LISTVARNAME' pagename:"
						+ ics.GetVar("pagename");
				ics.LogMsg(sMessage);
				ErrorCode.Set(ics, -10004, sMessage);
				return super.doEndTag(ics, bDebug);
			}
			if (listIDCol == null) {
				String sMessage = "Error: RenderDispatcher.Filter: missing argument 'LISTIDCOL' pagename:"
						+ ics.GetVar("pagename");
				ics.LogMsg(sMessage);
				ErrorCode.Set(ics, -10004, sMessage);
				return super.doEndTag(ics, bDebug);
			}

			// listTypeCol is not checked and is passed on as given, possibly null. When the filter
			// returns null, nothing is registered, and any list already under LISTVARNAME stays as
			// it was.
			IList rval = Render.filterAssets(ics, inputList, listTypeCol, listIDCol);
			if (rval != null)
				ics.RegisterList(listVarName, rval);
		} else {
			// Only VARNAME is checked in this mode; TYPE is passed on as given.
			if (varname == null) {
				String sMessage = "Error: RenderDispatcher.Filter: missing argument 'VARNAME' pagename:"
					     + ics.GetVar("pagename");
				ics.LogMsg(sMessage);
				ErrorCode.Set(ics, -10004, sMessage);
				return super.doEndTag(ics, bDebug);
			}
			// ID must parse as a long; a non-numeric value throws NumberFormatException out of
			// doEndTag instead of setting an error code.
			Boolean rval = Render.filterAsset(ics, type, new Long(id));
			// A null result leaves VARNAME unset; otherwise the Boolean is written as the string
			// 'true' or 'false'.
			if (rval != null) {
				ics.SetVar(varname, rval.booleanValue()?"true":"false");
			}
		}

		return super.doEndTag(ics, bDebug);
	}

	public void setList(String listName) {
		this.listName = listName;
	}

	public void setListvarname(String listVarName) {
		this.listVarName = listVarName;
	}

	public void setListidcol(String listIDCol) {
		this.listIDCol = listIDCol;
	}

	public void setListtypecol(String listTypeCol) {
		this.listTypeCol = listTypeCol;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setVarname(String varName) {
		this.varname = varName;
	}
}
