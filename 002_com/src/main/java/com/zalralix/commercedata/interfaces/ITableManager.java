/*
 * Declares a table manager that installs and removes its tables, deletes rows by a criterion, and
 * reads rows between two dates, a single row, one value from a row, or a property.
 * TableManagerFactory supplies one TableManager per ICS context.
 */
package com.zalralix.commercedata.interfaces;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * The table manager. The interface.
 * 
 */
public interface ITableManager {

	/**
	 * Install the tables that needed. If they are already installed, no-op.
	 * 
	 * @throws AssetException
	 */
	public void install() throws AssetException;

	/**
	 * Remove the tables that needed. If they aren't installed, no-op.
	 * 
	 * @throws AssetException
	 */
	public void deinstall() throws AssetException;

	/**
	 * TableManagerFactory shares one instance per context, so whatever this sets applies to every
	 * caller in that context that gets the manager from the factory.
	 */
	public void setTableName(String name);

	public String getTableName();

	/**
	 * Borra registros de la tabla de transacciones segun el criterio indicado
	 * 
	 * @param criterio
	 * @throws AssetException
	 */
	public void deleteTableRows(String criterio) throws AssetException;

	/**
	 * Retorna registros de la tabla de transacciones con fecha entre Fecha1 y
	 * Fecha2
	 * 
	 * @param args
	 * @return
	 * @throws AssetException
	 */
	public IList getRowsBetweenDates(FTValList args) throws AssetException;

	/**
	 *
	 * @param args
	 * @param columnName
	 * @param key
	 * @return
	 * @throws AssetException
	 */
	public String getValueInRow(FTValList args, String columnName, String key) throws AssetException;

	/**
	 *
	 * @param args
	 * @param theID
	 * @return
	 * @throws AssetException
	 */
	public IList getRow(FTValList args, String theID) throws AssetException;

	/**
	 * Lee propiedad incluida en la tabla Properties
	 *
	 * @param property
	 * @throws AssetException
	 */
	public String getProperty(final String property) throws AssetException;
}
