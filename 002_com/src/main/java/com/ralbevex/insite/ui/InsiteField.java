/*
 * One field of an asset as the in-context editing tags show it: the asset and field it belongs to,
 * its position in a list, its value (text, or a pagelet to render), an optional body shown instead
 * of a text value, and the editor that edits it with the editor's parameters. Outside edit mode
 * stream only shows the content. In edit mode it stores the widget arguments in the ICS attribute
 * "cs" and wraps the content between the editor's "begin" and "end" elements under
 * UI/Insite/Widgets/<editor>/, the way insite:list wraps its items between "beginlist" and
 * "endlist".
 */
package com.ralbevex.insite.ui;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.insite.exceptions.InsiteException;

import java.util.LinkedHashMap;
import java.util.Map;

public class InsiteField {

	/**
	 * The editors the tags pick themselves: ASSET for a template rendered in place of an asset
	 * field, SLOT for a page-building slot, TEXT for any other field given no editor.
	 */
	public enum Renderer {
		ASSET("asset"), SLOT("slot"), TEXT("text");

		private final String name;

		private Renderer(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	public static final String ELEMENT_BASE_FOLDER = "UI/Insite/Widgets/";

	public static final String ATTRIBUTE_CS = "cs";

	private final AssetId assetId;

	private final String fieldName;

	private Object value;

	private String body;

	private int index = 1;

	private boolean enclosed;

	private String editor;

	private String editorParams;

	private Map<String, String> editorParamMap;

	private FTValList inputArgs;

	/**
	 * @param assetId the asset owning the field, null for a slot not bound to an asset
	 */
	public InsiteField(AssetId assetId, String fieldName) {
		this.assetId = assetId;
		this.fieldName = fieldName;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Whether the field encloses rendered content (a template) rather than a text value.
	 */
	public void setEnclosed(boolean enclosed) {
		this.enclosed = enclosed;
	}

	/**
	 * The arguments the pagelet is finally rendered with; their c and cid tell the editor which
	 * asset the field shows.
	 */
	public void setInputArgs(FTValList inputArgs) {
		this.inputArgs = inputArgs;
	}

	/**
	 * @param params the editor's parameters as the tag's params attribute gives them
	 */
	public void setEditor(String editor, String params) {
		this.editor = editor;
		this.editorParams = params;
		this.editorParamMap = null;
	}

	public void setEditor(String editor, Map<String, String> params) {
		this.editor = editor;
		this.editorParamMap = params;
		this.editorParams = null;
	}

	/**
	 * The editor's name; the text editor when none was given.
	 */
	public String getEditor() {
		return editor == null || editor.length() == 0 ? Renderer.TEXT.getName() : editor;
	}

	/**
	 * A new map of the arguments the editor's elements read: the owning asset and field, the index,
	 * the editor and its parameters, the text value and whether the field encloses rendered
	 * content.
	 */
	public Map<String, String> getWidgetArgs() {
		Map<String, String> args = new LinkedHashMap<String, String>();
		if (assetId != null) {
			args.put("parentId", String.valueOf(assetId.getId()));
			args.put("parentType", assetId.getType());
		}
		args.put("parentField", fieldName);
		args.put("index", String.valueOf(index));
		args.put("editor", getEditor());
		args.put("enclosed", String.valueOf(enclosed));
		if (editorParamMap != null) {
			args.putAll(editorParamMap);
		} else if (editorParams != null) {
			args.put("params", editorParams);
		}
		if (inputArgs != null) {
			String c = inputArgs.getValString("c");
			String cid = inputArgs.getValString("cid");
			if (c != null) {
				args.put("assetType", c);
			}
			if (cid != null) {
				args.put("assetId", cid);
			}
		}
		if (value instanceof String) {
			args.put("value", (String) value);
		}
		return args;
	}

	/**
	 * Streams the field for editing.
	 */
	public void stream(ICS ics) throws InsiteException {
		stream(ics, true);
	}

	public void stream(ICS ics, boolean editMode) throws InsiteException {
		if (!editMode) {
			_streamContent(ics);
			return;
		}
		ics.setAttribute(ATTRIBUTE_CS, getWidgetArgs());
		_callElement(ics, "begin");
		_streamContent(ics);
		_callElement(ics, "end");
	}

	private void _callElement(ICS ics, String part) throws InsiteException {
		String element = ELEMENT_BASE_FOLDER + getEditor() + "/" + part;
		if (!ics.IsElement(element)) {
			throw new InsiteException("Specified editor does not exist: " + element);
		}
		ics.CallElement(element, null);
	}

	/**
	 * A pagelet is rendered when its inputs allow it; a text value is shown, or the body instead
	 * when there is one.
	 */
	private void _streamContent(ICS ics) throws InsiteException {
		if (value instanceof Renderable) {
			Renderable pagelet = (Renderable) value;
			if (pagelet.isRenderable()) {
				pagelet.render(ics);
			}
		} else if (body != null && body.length() > 0) {
			ics.StreamText(body);
		} else if (value != null) {
			ics.StreamText(value.toString());
		}
	}
}
