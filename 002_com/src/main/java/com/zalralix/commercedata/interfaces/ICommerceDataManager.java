/*
 * Declares the commerce data manager, which reads the records matching a set of arguments and
 * creates, drops or prunes tables, each time given a schema name.
 */
package com.zalralix.commercedata.interfaces;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.basic.interfaces.AssetException;

/**
 * CommerceDataManagerFactory supplies a CommerceDataManager for this interface, so one instance
 * per ICS context serves every caller.
 */
public interface ICommerceDataManager {
    /**
     * Retorna todos los registros de la BBDD segun los argumentos indicados.
     *
     * @param args
     * @return IList con todos los registros de la BBDD segun los argumentos indicados
     * @throws AssetException
     */
    public IList getCommerceData(FTValList args) throws AssetException;

    /**
     * Crea la tabla de transacciones
     * @throws AssetException
     */
    void createTables(String schema) throws AssetException;

    /**
     * Borra la tabla de transacciones
     * @param schema
     * @throws AssetException
     */
    void deleteTables(String schema) throws AssetException;

    /**
     * Borra registros de la tabla de transacciones según las condiciones indicadas
     *
     * @param REBorrar
     * @throws AssetException
     */
    void deleteTableRows(String REBorrar, String schema) throws AssetException;
}
