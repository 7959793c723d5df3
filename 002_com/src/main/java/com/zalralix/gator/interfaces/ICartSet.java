/*
 * A user's set of named carts, kept in the database under the commerce id.
 */
package com.zalralix.gator.interfaces;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

public interface ICartSet
{
    void setCommerceID(String cid);

    void initialize() throws Exception;

    IList cartIDs();

    void addCart(String cartID, ICart cart) throws Exception;

    ICart getCart(String cartID) throws Exception;

    void deleteCart(String cartID) throws Exception;

    void deleteAll() throws Exception;

    void install(String aclList) throws Exception;

    void deinstall() throws Exception;

    void setICS(ICS ics) throws Exception;
}
