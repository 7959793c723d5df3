/*
 * Converts SitesCartBean to and from JSON with one shared Jackson ObjectMapper configured at class
 * load. Both methods log errors and return null instead of throwing, so callers must treat null as
 * failure.
 */
package com.zalralix.visitor.cart;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Class containing utility methods 
 *
 */
public class SitesCartUtil {

    private static ObjectMapper objectMapper = new ObjectMapper();

    static {
        // Applies NON_NULL to both property values and the content of maps and collections, so
        // null fields and null entries are left out of the JSON.
        JsonInclude.Value construct = JsonInclude.Value.construct(JsonInclude.Include.NON_NULL,JsonInclude.Include.NON_NULL);
        objectMapper.setDefaultPropertyInclusion(construct);
    }

    private static final Log log = LogFactory.getLog("oracle.wcsites.visitor.cart");

    /**
     * Serialize the cart object to JSON String
     * @param cart the cart to serialize
     * @return the JSON string, or null if serialization failed
     */
    public static String toJson(SitesCartBean cart) {
        String strCart = null;
        try {
            strCart = objectMapper.writeValueAsString(cart);
        }catch(Exception e) {
            log.error(" Error serializing the custom cart to JSON" , e);
        }
        return strCart;
    }

    /**
     * Deserialize the JSON String into cart
     * @param cartstr the JSON string
     * @return the cart, or null if deserialization failed
     */
    public static SitesCartBean fromJson(String cartstr) {
        SitesCartBean cart = null;
        try {
            // By default the mapper fails on unknown JSON properties, so such input also ends up
            // as null here.
            cart = objectMapper.readValue(cartstr, SitesCartBean.class);
        }
        catch(Exception e){
            log.error(" Error deserializing the custom cart from JSON", e);
        }
        return cart;
    }
}
