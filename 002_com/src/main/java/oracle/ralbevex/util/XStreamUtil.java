/*
 * Builds XStream instances whose deserialization is limited to allowlisted types, and hardens
 * instances that callers supply. `getInstance` denies every type, then allows nulls, primitives
 * and a fixed set of JDK value and collection classes. The public helpers add package wildcards
 * plus `FTValList` on top of that. Two high-priority converters rebuild `Collections` empty and
 * synchronized-map instances without reflecting into their private JDK classes. All helpers change
 * the instance they receive and return it, so calls can be chained.
 */
package oracle.ralbevex.util;

import COM.AldeNo.Interfaces.FTValList;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;
import com.thoughtworks.xstream.security.NoTypePermission;
import com.thoughtworks.xstream.security.NullPermission;
import com.thoughtworks.xstream.security.PrimitiveTypePermission;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Secure XStream factory and shared allowlists.
 */
public class XStreamUtil {

    /**
     * Implementation classes inside `Collections` are not public, so each one is captured from a
     * live instance and then used in the allowlist and in converter checks.
     */
    private static final Class EMPTY_LIST_CLASS = Collections.emptyList().getClass();
    private static final Class EMPTY_SET_CLASS = Collections.emptySet().getClass();
    private static final Class EMPTY_MAP_CLASS = Collections.emptyMap().getClass();
    private static final Class SYNCHRONIZED_MAP_CLASS = Collections.synchronizedMap(new HashMap()).getClass();

    /**
     * Each `**` wildcard admits the named package and all of its subpackages; shared by
     * `applyCombinedAllowlist`.
     */
    private static final String[] COMBINED_WILDCARD_ALLOWLIST = {
            "com.ralbevex.services.beans.search.**",
            "com.ralbevex.cs.core.realtime.**",
            "com.ralbevex.engage.recommendation.impl.**",
            "com.zalralix.xcelerate.commands.**",
            "com.ralbevex.realtime.packager.**",
            "com.ralbevex.realtime.messaging.**",
            "com.zalralix.xcelerate.asset.**",
            "com.ralbevex.realtime.**",
            "com.ralbevex.cs.core.db.**"
    };

    /**
     * A narrower set of packages used only by `newRealtimeMessagingXStream`.
     */
    private static final String[] REALTIME_MESSAGING_WILDCARD_ALLOWLIST = {
            "com.ralbevex.realtime.**",
            "com.ralbevex.realtime.messaging.**",
            "com.ralbevex.cs.core.db.**",
            "com.ralbevex.cs.core.realtime.**",
            "com.zalralix.xcelerate.asset.**"
    };

    /**
     * The widest package set, used only by `applyRealtimeSerializerAllowlist`.
     */
    private static final String[] REALTIME_SERIALIZER_WILDCARD_ALLOWLIST = {
            "com.ralbevex.cs.core.db.**",
            "com.ralbevex.cs.core.realtime.**",
            "com.ralbevex.realtime.**",
            "com.ralbevex.realtime.messaging.**",
            "COM.AldeNo.Interfaces.**",
            "com.zalralix.assetframework.common.**",
            "com.zalralix.assetframework.complexasset.**",
            "com.zalralix.basic.common.**",
            "com.zalralix.framework.objects.**",
            "com.zalralix.gator.common.**",
            "com.zalralix.gator.flexassets.**",
            "com.zalralix.gator.flexfilters.**",
            "com.zalralix.gator.flexgroups.**",
            "com.zalralix.gator.flexgrouptemplates.**",
            "com.zalralix.gator.flextemplates.**",
            "com.zalralix.gator.page.**",
            "com.zalralix.xcelerate.asset.**",
            "com.zalralix.xcelerate.association.**",
            "com.zalralix.xcelerate.common.**",
            "com.zalralix.xcelerate.site.**",
            "com.zalralix.xcelerate.startmenu.**",
            "com.zalralix.xcelerate.treetab.**",
            "com.zalralix.xcelerate.util.**",
            "com.zalralix.xcelerate.workflow.**"
    };

    /**
     * Exact classes added by every public helper next to the wildcard lists.
     */
    private static final Class[] COMBINED_CLASS_ALLOWLIST = {
            FTValList.class
    };

    /**
     * Interfaces, concrete collections and the private `Collections` implementation classes are
     * listed. A field declared as `Map` can then hold any of these classes, and every one of them
     * can still be deserialized.
     */
    private static final Class[] SAFE_JDK_CLASS_ALLOWLIST = {
            String.class,
            String[].class,
            Boolean.class,
            Byte.class,
            byte[].class,
            Character.class,
            Short.class,
            Integer.class,
            Long.class,
            Float.class,
            Double.class,
            BigDecimal.class,
            BigInteger.class,
            Date.class,
            Collection.class,
            List.class,
            Set.class,
            Map.class,
            ArrayList.class,
            LinkedList.class,
            HashSet.class,
            Hashtable.class,
            LinkedHashSet.class,
            TreeSet.class,
            HashMap.class,
            LinkedHashMap.class,
            TreeMap.class,
            EMPTY_LIST_CLASS,
            EMPTY_SET_CLASS,
            EMPTY_MAP_CLASS,
            Arrays.asList("").getClass(),
            Collections.singletonList("").getClass(),
            Collections.singleton("").getClass(),
            Collections.singletonMap("", "").getClass(),
            SYNCHRONIZED_MAP_CLASS
    };

    /**
     * Only static factories are exposed, so the class is never instantiated.
     */
    private XStreamUtil() {
    }

    /**
     * @return a new XStream instance with base security and the safe JDK allowlist applied. Users must apply custom allow lists to unmarshal custom objects
     */
    public static XStream getInstance() {
        XStream xstream = new XStream();
        // Base security runs first, so that its deny-all permission comes before the JDK allowlist
        // instead of overriding it.
        return applySafeJdkAllowlist(applyBaseSecurity(xstream));
    }

    public static XStream applyCombinedAllowlist(XStream xstream) {
        // A null instance is passed back as null instead of raising an exception.
        if (xstream == null) {
            return null;
        }
        // Adds the JDK allowlist, its converters and the combined wildcards to the caller's
        // existing configuration.
        applySafeJdkAllowlist(xstream).allowTypesByWildcard(COMBINED_WILDCARD_ALLOWLIST);
        xstream.allowTypes(COMBINED_CLASS_ALLOWLIST);
        return xstream;
    }

    public static XStream newRealtimeMessagingXStream() {
        // Starts from the fully secured default instance and widens it only by the messaging
        // wildcards and `FTValList`.
        XStream xstream = getInstance();
        xstream.allowTypesByWildcard(REALTIME_MESSAGING_WILDCARD_ALLOWLIST);
        xstream.allowTypes(COMBINED_CLASS_ALLOWLIST);
        return xstream;
    }

    public static XStream applyRealtimeSerializerAllowlist(XStream xstream) {
        if (xstream == null) {
            return null;
        }
        // Same order as `getInstance`: deny all, then allow JDK types, then add this method's
        // package wildcards.
        applySafeJdkAllowlist(applyBaseSecurity(xstream)).allowTypesByWildcard(REALTIME_SERIALIZER_WILDCARD_ALLOWLIST);
        xstream.allowTypes(COMBINED_CLASS_ALLOWLIST);
        // the query results (and their values) that asset types and table rows carry, and the web
        // references that an asset takes along
        xstream.allowTypes(new String[] { "COM.AldeNo.Common.FSet", "COM.AldeNo.Common.CS$ResultList",
                "COM.AldeNo.Util.GridHash", "java.sql.Timestamp", "com.ralbevex.cs.core.webreference.WebReferencesBean" });
        return xstream;
    }

    private static XStream applyBaseSecurity(XStream xstream) {
        // After the XStream defaults are set, NONE denies every type. Only nulls, primitives and
        // types allowed later can be unmarshalled.
        XStream.setupDefaultSecurity(xstream);
        xstream.addPermission(NoTypePermission.NONE);
        xstream.addPermission(NullPermission.NULL);
        xstream.addPermission(PrimitiveTypePermission.PRIMITIVES);
        return xstream;
    }

    private static XStream applySafeJdkAllowlist(XStream xstream) {
        xstream.allowTypes(SAFE_JDK_CLASS_ALLOWLIST);
        // Very high priority makes these converters win over the general reflection converters for
        // the private `Collections` classes they match.
        xstream.registerConverter(new EmptyJdkCollectionConverter(), XStream.PRIORITY_VERY_HIGH);
        xstream.registerConverter(new SynchronizedMapConverter(), XStream.PRIORITY_VERY_HIGH);
        return xstream;
    }

    /**
     * Handles the immutable empty list, set and map singletons. They are written as an element
     * with no children and read back as the shared empty instance.
     */
    private static final class EmptyJdkCollectionConverter implements Converter {

        public boolean canConvert(Class type) {
            return EMPTY_LIST_CLASS.equals(type)
                    || EMPTY_SET_CLASS.equals(type)
                    || EMPTY_MAP_CLASS.equals(type);
        }

        /**
         * Nothing is written, because an empty collection carries no state; `unmarshal` rebuilds
         * it from the type alone.
         */
        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
        }

        /**
         * The element's required type selects the result. For example, a node typed as the
         * empty-set class returns `Collections.emptySet()`.
         */
        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            Class type = context.getRequiredType();
            if (EMPTY_LIST_CLASS.equals(type)) {
                return Collections.emptyList();
            }
            if (EMPTY_SET_CLASS.equals(type)) {
                return Collections.emptySet();
            }
            // Only the three classes accepted by `canConvert` reach this point, so the map type is
            // the remaining case.
            return Collections.emptyMap();
        }
    }

    /**
     * Writes a synchronized map as a plain `HashMap` inside an `m` child node and wraps it again
     * when reading.
     */
    private static final class SynchronizedMapConverter implements Converter {

        public boolean canConvert(Class type) {
            return SYNCHRONIZED_MAP_CLASS.equals(type);
        }

        public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
            // Copying into a new `HashMap` writes only the entries, not the wrapper's internal
            // fields such as its lock.
            writer.startNode("m");
            context.convertAnother(new HashMap((Map) source));
            writer.endNode();
        }

        public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
            // The search goes through every descendant for `m` nodes, so a map nested below extra
            // wrapper elements is still found.
            Map map = readNestedMap(reader, context);
            if (map == null) {
                // If no `m` node yields a map, the result is an empty synchronized map instead of
                // null.
                map = new HashMap();
            }
            // The new wrapper holds its own lock object, since the original lock was never
            // written.
            return Collections.synchronizedMap(map);
        }

        private Map readNestedMap(HierarchicalStreamReader reader, UnmarshallingContext context) {
            // Stays null when no child holds a map. If several do, the last one read in document
            // order wins.
            Map map = null;
            while (reader.hasMoreChildren()) {
                reader.moveDown();

                if ("m".equals(reader.getNodeName())) {
                    // Decodes the child as a `Map` through the instance's normal converters, so
                    // the same type permissions apply to its entries.
                    Object value = context.convertAnother(null, Map.class);
                    if (value instanceof Map) {
                        map = (Map) value;
                    }
                } else {
                    // Any other node is searched recursively, and a map found deeper replaces what
                    // was found earlier.
                    Map nested = readNestedMap(reader, context);
                    if (nested != null) {
                        map = nested;
                    }
                }

                // Each `moveDown` is paired with a `moveUp`, so the reader ends at the level where
                // the loop started.
                reader.moveUp();
            }
            return map;
        }
    }

}
