/*
 * Computes message authentication codes with a store's keys.
 */
package com.zalralix.commerceengine;

public interface IMACService
{
    String generateMAC(String value, IStore store) throws CommerceEngineException;

    String generatePayloadMAC(String value, IStore store) throws CommerceEngineException;
}
