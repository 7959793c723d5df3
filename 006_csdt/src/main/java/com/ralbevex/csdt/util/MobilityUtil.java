/*
 * Parses element or template names into base name, device-group rule, version and type fragments,
 * rebuilds names from those fragments, and finds the device groups an element has no variant for
 * yet. elementNameFragments splits a name with a shared regex, and validateDeviceGroup then folds
 * any rule that no known DeviceGroup carries back into the base name. getOtherDeviceGroups uses
 * the parsed rule to exclude the element's own group. filterRelatedSiblings then keeps only the
 * groups whose transformed lineage has no related node in the tree. Each call returns a new list
 * or string, and nothing is kept between calls.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.service.DeviceGroup;
import com.ralbevex.csdt.views.treeview.MobilitySupported;
import com.ralbevex.csdt.views.treeview.Node;
import com.google.common.collect.ImmutableList;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public final class MobilityUtil {
    public static final String DELIMITER_DEVICEGROUP = "_";
    public static final String DELIMITER_VERSION = ",";
    public static final String DELIMITER_ELEMENTTYPE = ".";

    /**
     * Orders groups by display name, ignoring case by lower-casing both names; a null display name
     * on either side throws a NullPointerException.
     */
    public static final Comparator<DeviceGroup> DEVICE_GROUP_COMPARATOR = new Comparator<DeviceGroup>() {
        @Override
        public int compare(DeviceGroup arg1, DeviceGroup arg2) {
            String s1 = arg1.getDisplayName().toLowerCase();
            String s2 = arg2.getDisplayName().toLowerCase();
            return s1.compareTo(s2);
        }
    };

    /**
     * True only for a non-null, non-empty collection, so an empty result from
     * getDisjointDeviceGroupRules hides whatever this guards.
     */
    public static boolean showIf(Collection<DeviceGroup> disjointDeviceGroups) {
        return disjointDeviceGroups != null && disjointDeviceGroups.size() > 0;
    }

    /**
     * Starts from every group whose rule differs from the selected element's rule, then drops
     * those that already have a counterpart node, leaving the groups that can still receive a
     * variant.
     */
    public static List<DeviceGroup> getDisjointDeviceGroupRules(MobilitySupported<?> tree, Node<DataStoreEntry> selectedNode, Collection<DeviceGroup> all) {
        return filterRelatedSiblings(tree, getOtherDeviceGroups(selectedNode, all), selectedNode);
    }

    private static List<DeviceGroup> filterRelatedSiblings(MobilitySupported<?> tree, List<DeviceGroup> deviceGroups, Node<DataStoreEntry> selectedNode) {
        ImmutableList.Builder<DeviceGroup> filtered = ImmutableList.builder();
        for (DeviceGroup eachDeviceGroup : deviceGroups) {
            // The view strategy maps the selected node's path to where the same element would sit
            // for this group; findRelated returning null means no such node exists yet, so the
            // group is kept.
            List<Node<DataStoreEntry>> lineage = tree.getViewStrategy().transformLineage(selectedNode.getLineage(), eachDeviceGroup);
            Node<DataStoreEntry> found = selectedNode.findRelated(lineage);
            if (found == null) {
                filtered.add(eachDeviceGroup);
            }
        }

        // The result is an ImmutableList, so callers cannot add to it.
        return filtered.build();
    }

    public static List<DeviceGroup> getOtherDeviceGroups(Node<DataStoreEntry> selectedNode, Collection<DeviceGroup> all) {
        // Only the last path segment, the element's own name, is parsed.
        String elementName = DataStoreUtil.elementPath(selectedNode.getData().getMetaData()).lastSegment();
        String[] elementNameFragments = elementNameFragments(elementName, all);
        // A null rule fragment becomes empty, so groups whose rule is null or empty count as the
        // current group and are left out.
        final String ruleName = StringUtils.defaultString(elementNameFragments[1]).trim();
        return all.stream().filter(item -> !StringUtils.defaultString(item.getRule()).equals(ruleName)).collect(Collectors.toList());
    }

    public static String buildTemplateNameForDeviceGroup(String sourceElementName, String targetRuleName, Collection<DeviceGroup> all) {
        String[] elementNameFragments = elementNameFragments(sourceElementName, all);
        String baseElementName = elementNameFragments[0];
        // Index 3 holds the type, so any version at index 2 is not carried into the new name.
        String extensionFragment = elementNameFragments[3];
        return buildTemplateNameForDeviceGroup(baseElementName, extensionFragment, targetRuleName);
    }

    public static String buildTemplateNameForDeviceGroup(String baseElementName, String extensionFragment, String targetRuleName) {
        // Example: base Page, extension jsp and rule Tablet give Page_Tablet.jsp; a blank rule
        // adds no delimiter and gives Page.jsp.
        return baseElementName + (StringUtils.isBlank(targetRuleName) ? targetRuleName.trim() : DELIMITER_DEVICEGROUP + targetRuleName.trim())
                + (StringUtils.isBlank(extensionFragment) ? "" : DELIMITER_ELEMENTTYPE + extensionFragment);
    }

    public static String joinElementNameFragments(String[] fragments) {
        // Empty version and type add nothing, and {Page, Mobile, 1, jsp} joins to
        // Page_Mobile,1.jsp.
        return joinElementNameAndDeviceGroup(fragments) + ("".equals(fragments[2]) ? "" : DELIMITER_VERSION + fragments[2])
                + ("".equals(fragments[3]) ? "" : DELIMITER_ELEMENTTYPE + fragments[3]);
    }

    private static String joinElementNameAndDeviceGroup(String[] fragments) {
        // A Desktop or empty rule leaves the base name bare, so Page with rule Desktop and type
        // jsp joins to Page.jsp.
        return fragments[0] + (("Desktop".equals(fragments[1]) || "".equals(fragments[1])) ? "" : DELIMITER_DEVICEGROUP + fragments[1]);
    }

    public static String[] elementNameFragments(String templateName, Collection<DeviceGroup> all) {
        Matcher m = Constants.REGEX_ELEMENT_NAME_PARSER.matcher(templateName);
        // A name the regex does not match gives four empty fragments rather than null, so callers
        // can always index all four slots.
        if (!m.find()) {
            // [BaseElementName, DeviceGroup, Version, Type]
            return new String[] { "", "", "", "" };
        }
        String g1 = m.group(1);
        String g2 = m.group(2);
        String g3 = m.group(3);
        String g4 = m.group(4);
        // Which of groups 1 to 3 matched decides the slot each value lands in. For instance, when
        // only group 4 matched it becomes the base name, and when only groups 1 and 4 matched
        // group 4 becomes the rule.
        if (g1 == null) {
            if (g2 == null) {
                if (g3 == null) {
                    return validateDeviceGroup(new String[] { g4, "", "", "" }, all);
                }
                return validateDeviceGroup(new String[] { g3, "", "", g4 }, all);
            }
            if (g3 == null) {
                return new String[] { g2, "", g4, "" };
            }
            return validateDeviceGroup(new String[] { g2, "", g3, g4 }, all);
        }
        if (g2 == null) {
            if (g3 == null) {
                return validateDeviceGroup(new String[] { g1, g4, "", "" }, all);
            }
            return validateDeviceGroup(new String[] { g1, g3, "", g4 }, all);
        }
        if (g3 == null) {
            return validateDeviceGroup(new String[] { g1, g2, g4, "" }, all);
        }
        return validateDeviceGroup(new String[] { g1, g2, g3, g4 }, all);
    }

    private static String[] validateDeviceGroup(String[] fragments, Collection<DeviceGroup> all) {
        final String ruleName = fragments[1];
        if (ruleName == null) {
            return fragments;
        }

        // The rule counts only if some group's rule equals it exactly. Otherwise it is folded into
        // the base name, so Page with an unknown rule Foo becomes base Page_Foo with an empty
        // rule.
        final boolean isDeviceGroup = all.stream().anyMatch(item -> StringUtils.defaultString(item.getRule()).equals(ruleName));
        if (isDeviceGroup) {
            return fragments;
        }

        // The same array is changed in place and returned.
        fragments[0] = joinElementNameAndDeviceGroup(fragments);
        fragments[1] = "";
        return fragments;
    }
}
