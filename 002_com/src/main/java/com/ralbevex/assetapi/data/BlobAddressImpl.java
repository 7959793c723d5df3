/*
 * Holds the location of a blob: the table, the column that stores the blob, and the identifier
 * column with the value that selects the row. The constructor takes the identifier column and
 * value before the blob column, unlike the field order. There are no setters.
 */
package com.ralbevex.assetapi.data;

import oracle.javatools.annotations.Exported;

@Exported
public class BlobAddressImpl implements BlobObject.BlobAddress {

	private String tableName;
	private String columnName;
	private Object identifier;
	private String identifierColumnName;
	
	
	public BlobAddressImpl(String tableName, String identifierColumnName, Object identifier, String columnName){
		this.tableName = tableName;
		this.columnName = columnName;
		this.identifier = identifier;
		this.identifierColumnName = identifierColumnName;
	}
	
	@Override
	public String getTableName() {
		return this.tableName;
	}

	@Override
	public String getColumnName() {
		return this.columnName;
	}

	@Override
	public Object getIdentifier() {
		return this.identifier;
	}

	@Override
	public String getIdentifierColumnName() {
		return this.identifierColumnName;
	}

}
