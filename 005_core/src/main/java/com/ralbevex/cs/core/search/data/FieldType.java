/*
 * Lists the kinds of data a search index field can hold; getName returns the same text as the
 * constant's own name.
 */
package com.ralbevex.cs.core.search.data;

import oracle.javatools.annotations.Exported;

@Exported
public enum FieldType {
	TEXT ("TEXT"),
	LARGE_TEXT ("LARGE_TEXT"),
	NUMERIC ("NUMERIC"),
	DATETIME ("DATETIME"),
	FILE_REF("FILE_REF"),
	INPUT_STREAM("INPUT_STREAM");
	
	private String _type;
	
	private FieldType(String type){
		_type = type;
	}
	
	public String getName(){
		return _type;
	}
}
