/*
 * Static helpers for the wizard pages: reading and clearing the project's active site setting,
 * building SWT widgets with grid layout data, and deriving page names, root elements, storage
 * paths and map-parameter strings from user input. The active site is shared state kept in the
 * project manager's configuration, so isSiteSelected and resetLastSelectedSite act on the same
 * property other code reads. The path builders return "" for blank input instead of failing, and
 * the variant builders swap only the rule fragment of the last path segment via MobilityUtil.
 * UICheckpoint lets a page run its own checks and then refresh its completion state.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.enumeration.ElementFileType;
import com.ralbevex.csdt.valueobject.enumeration.ResourceType;
import com.ralbevex.csdt.valueobject.service.DeviceGroup;
import com.ralbevex.csdt.valueobject.service.MapParameter;

import java.io.File;
import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Stateless; every member is static.
 */
public class WizardPageUtil {
    
    /**
     * Checks that an active site is set and that it is one of the given user site names.
     */
    public static boolean isSiteSelected(ProjectId project, String[] userSiteNames) {
        // Both conditions must hold: a non-blank active site and membership in the array;
        // commons-lang's contains returns false for a null array.
        return isSiteSelected(project) && ArrayUtils.contains(userSiteNames, GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.ACTIVE_SITE));
    }
    
    public static boolean isSiteSelected(ProjectId project) {
        // A blank or unset active site counts as no selection.
        return StringUtils.isNotBlank(GlobalState.INSTANCE.getProjectManager().getProperty(project, Configuration.ACTIVE_SITE));
    }
    
    /**
     * After removal, both isSiteSelected overloads return false until a site is stored again.
     */
    public static void resetLastSelectedSite(ProjectId project) {
        GlobalState.INSTANCE.getProjectManager().removeProperty(project, Configuration.ACTIVE_SITE);
    }
    
    public static boolean validPackage(String packageName) {
        // Pattern.matches requires the whole string to match: "a.b.c" passes, while "a..b", ".a"
        // and "a." fail. Digits and underscores count as word characters, so "1a.b_2" passes.
        return Pattern.matches("\\b\\w+(?:\\.\\w+)*\\b", packageName);
    }
    
    /**
     * Subclasses supply the checks in fallthrough; validate fixes the order so the checks always
     * run before completion is refreshed.
     */
    public static abstract class UICheckpoint {
        
        public final void validate(WizardPage page) {
            fallthrough();
            // Re-applying isPageComplete() through setPageComplete lets JFace update the wizard
            // buttons when this is the current page, reflecting whatever fallthrough changed.
            page.setPageComplete(page.isPageComplete());
        }
        
        protected abstract void fallthrough();
    }
    
    
    /**
     * The label spans horizontalSpan grid columns and fills its cell horizontally.
     */
    public static Label createLabel(Composite parent, String text, int horizontalSpan) {
        Label label = new Label(parent, SWT.LEFT);
        label.setText(text);
        GridData data = new GridData();
        data.horizontalSpan = horizontalSpan;
        data.horizontalAlignment = GridData.FILL;
        label.setLayoutData(data);
        return label;
        
    }
    
    public static Combo createCombo(Composite composite) {
        // Read-only, so the user can only pick listed items, not type a value.
        Combo combo = new Combo(composite, SWT.BORDER | SWT.READ_ONLY);
        combo.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        return combo;
    }
    
    public static Text createText(Composite composite) {
        Text txt = new Text(composite, SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        txt.setLayoutData(gd);
        return txt;
    }
    
    /**
     * The 20-pixel height hint is only a starting size; FILL_BOTH lets the field grow in both
     * directions.
     */
    public static Text createMultiText(Composite composite, int span) {
        Text txt = new Text(composite, SWT.WRAP | SWT.V_SCROLL | SWT.BORDER);
        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.heightHint = 20;
        gd.horizontalSpan = span;
        txt.setLayoutData(gd);
        return txt;
    }
    
    public static Group createGroup(Composite composite, String text, int span, int cols) {
        Group group = new Group(composite, SWT.NULL);
        group.setText(text);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = span;
        group.setLayoutData(gridData);
        GridLayout layout = new GridLayout();
        layout.numColumns = cols;
        group.setLayout(layout);
        return group;
    }
    
    /**
     * Differs from createGroup only in centring the group horizontally in its cell.
     */
    public static Group createCenteredGroup(Composite composite, String text, int span, int cols) {
        Group group = new Group(composite, SWT.NULL);
        group.setText(text);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = span;
        gridData.horizontalAlignment = SWT.CENTER;
        group.setLayoutData(gridData);
        GridLayout layout = new GridLayout();
        layout.numColumns = cols;
        group.setLayout(layout);
        return group;
    }
    
    public static void createLine(Composite parent, int ncol) {
        Label line = new Label(parent, 259);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.horizontalSpan = ncol;
        line.setLayoutData(gridData);
    }
    
    /**
     * Fixed height hint in pixels, multi-selection, vertical scrolling.
     */
    public static org.eclipse.swt.widgets.List createList(Composite parent, int height) {
        List list = new List(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
        GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
        gridData.heightHint = height;
        list.setLayoutData(gridData);
        return list;
    }
    
    /**
     * The width hint is only the border width, so the width comes from FILL_BOTH; the height hint
     * is five item rows.
     */
    public static org.eclipse.swt.widgets.List createList(Composite parent) {
        List list = new List(parent, SWT.MULTI | SWT.READ_ONLY | SWT.BORDER | SWT.V_SCROLL);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = list.getBorderWidth();
        gridData.heightHint = list.getItemHeight() * 5;
        list.setLayoutData(gridData);
        return list;
    }
    
    public static Button createRadio(Composite parent) {
        Button cmdRadio = new Button(parent, SWT.RADIO);
        GridData data = new GridData();
        data.horizontalAlignment = GridData.FILL;
        cmdRadio.setLayoutData(data);
        return cmdRadio;
    }
    
    public static Table createTable(Composite parent) {
        Table tblMulti = new Table(parent,
                SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.MULTI);
        return tblMulti;
    }
    
    /**
     * A negative index appends the row at the end; otherwise it is inserted at that position,
     * which must be within the table's current item count.
     */
    public static TableItem createTableItem(Table parent, String[] items, int index) {
        TableItem item;
        if (index >= 0) {
            item = new TableItem(parent, SWT.NONE, index);
        } else {
            item = new TableItem(parent, SWT.NONE);
        }
        
        item.setText(items);
        return item;
    }
    
    /**
     * Returns null when the page-name pattern finds no match, so callers must check before
     * indexing; on a match groups 1 to 3 become the array.
     */
    public static String[] getPageNameFragments(String pageName) {
        Matcher m = Constants.REGEX_PAGE_NAME_PARSER.matcher(pageName);
        if (m.find()) {
            String[] fragments = new String[3];
            fragments[0] = m.group(1);
            fragments[1] = m.group(2);
            fragments[2] = m.group(3);
            return fragments;
        }
        
        return null;
    }
    
    public static String buildMapParameterString(ProjectId project, MapParameter p) {
        StringBuilder sb = new StringBuilder();
        if (p != null) {
            sb.append(p.getKey()).append("#").append(p.getValue()).append("#").append(p.getType().parameter()).append("#")
                    .append(p.getSite().getId());
        }
        return sb.toString();
    }
    
    /**
     * A blank name gives ""; a null site name becomes empty, so site null and name "n" give "/n",
     * and "s1" with "n" gives "s1/n".
     */
    public static String buildPagenameForSiteEntry(String siteName, String name) {
        if (StringUtils.isBlank(name)) {
            return "";
        }
        
        StringBuilder sb = new StringBuilder();
        sb.append(StringUtils.defaultString(siteName)).append("/").append(name);
        return sb.toString();
    }
    
    /**
     * The same key under two site names yields distinct keys, e.g. "k#s1" and "k#s2".
     */
    public static String buildMapParamUniqueKey(String key, String siteName) {
        return key + "#" + siteName;
    }
    
    /**
     * A separator is added only when missing: "s1" with "Detail" and with "/Detail" both give
     * "s1/Detail".
     */
    public static String buildPagenameFromRootElement(String siteName, String rootElementName) {
        StringBuilder sb = new StringBuilder();
        sb.append(siteName);
        if (StringUtils.isBlank(rootElementName)) {
            return "";
        }
        if (!rootElementName.startsWith("/")) {
            sb.append("/");
        }
        sb.append(rootElementName);
        return sb.toString();
    }
    
    /**
     * Same rule as buildRootElement: asset type "Article" and template "Detail" give
     * "Article/Detail", a blank type gives "/Detail", and a blank template gives "".
     */
    public static String buildControllerRootElement(String templateName, String assetType) {
        String assetTypeName = isTypeless(assetType) ? "" : assetType;
        return StringUtils.isBlank(templateName) ? "" : assetTypeName + "/" + templateName;
    }
    
    public static String buildRootElement(String templateName, String assetType) {
        String assetTypeName = isTypeless(assetType) ? "" : assetType;
        return StringUtils.isBlank(templateName) ? "" : assetTypeName + "/" + templateName;
    }
    
    
    /**
     * Only the last segment changes: the parent path is kept, the segment is split by device
     * groups, fragment 1 is replaced with the target rule and the fragments are rejoined. For
     * "/Article/Detail" the result is "/Article/" followed by the rejoined name.
     */
    public static String buildTargetTemplateRootElement(String sourceRootElement, String targetRuleName, Collection<DeviceGroup> all) {
        IPath sourcePath = new Path(sourceRootElement);
        String lastFragment = sourcePath.lastSegment();
        String[] fragmentParts = MobilityUtil.elementNameFragments(lastFragment, all);
        fragmentParts[1] = targetRuleName;
        String targetFragment = MobilityUtil.joinElementNameFragments(fragmentParts);
        IPath targetPath = sourcePath.removeLastSegments(1);
        targetPath = targetPath.append(targetFragment);
        return targetPath.toString();
    }
    
    /**
     * Typeless form; the null asset type makes the result "/" plus the template name, or "" for a
     * blank name.
     */
    public static String buildRootElement(String templateName) {
        return buildRootElement(templateName, null);
    }
    
    /**
     * The extension is removed before splitting so it does not end up in the name fragments, then
     * added back after the rule swap; the folder part of the path is kept.
     */
    public static String buildStoragePath(String sourceStoragePath, String targetRuleName, Collection<DeviceGroup> all) {
        IPath sourcePath = new Path(sourceStoragePath);
        String extension = sourcePath.getFileExtension();
        sourcePath = sourcePath.removeFileExtension();
        String lastFragment = sourcePath.lastSegment();
        String[] fragmentParts = MobilityUtil.elementNameFragments(lastFragment, all);
        fragmentParts[1] = targetRuleName;
        String targetFragment = MobilityUtil.joinElementNameFragments(fragmentParts);
        IPath targetPath = sourcePath.removeLastSegments(1);
        targetPath = targetPath.append(targetFragment);
        targetPath = targetPath.addFileExtension(extension);
        return targetPath.toString();
    }
    
    /**
     * Blank root element or null type gives ""; otherwise one leading slash is dropped and the
     * type's extension appended, so "/Article/Detail" becomes "Article/Detail.<extension>" before
     * separators are converted.
     */
    public static String buildStoragePath(String rootElementName, ElementFileType elementType) {
        if (StringUtils.isBlank(rootElementName)) {
            return "";
        }
        if (elementType == null) {
            return "";
        }
        String elementName = rootElementName;
        if (rootElementName.startsWith("/")) {
            elementName = elementName.substring(1);
        }
        
        String storagePath = elementName + "." + elementType.extension();
        return sanitize(storagePath);
    }
    
    /**
     * Package dots become folders under the controller resource folder: package "a.b" and name "C"
     * give that folder name + "/a/b/C." + the Groovy extension, then OS separators. A blank
     * package or name gives "".
     */
    public static String buildControllerStoragePath(String controllerPackage, String controllerName) {
        if (StringUtils.isBlank(controllerPackage)) {
            return "";
        }
        if (StringUtils.isBlank(controllerName)) {
            return "";
        }
        
        String packageAsPath = controllerPackage.replaceAll("\\.", "/");
        String elementName = ResourceType.CONTROLLER.getName() + "/" + packageAsPath + "/" + controllerName;
        String storagePath = elementName + "." + ElementFileType.GROOVY_CT.extension();
        return sanitize(storagePath);
    }
    
    /**
     * Blank or null asset types count as typeless; the root-element builders then leave the type
     * prefix empty.
     */
    public static boolean isTypeless(String assetType) {
        return StringUtils.isBlank(assetType);
    }
    
    /**
     * Replaces every run of two or more forward slashes, optionally separated by whitespace, with a single forward slash and then replaces all forward slashes
     * with the file separator of the operating system.
     *
     * @param raw
     *            path
     * @return sanitized path
     */
    @Deprecated
    private static String sanitize(String raw) {
        // Collapses runs such as "a//b" or "a/ /b" into "a/b"; a single slash is unchanged.
        raw = raw.replaceAll("/\\s*/+", "/");
        // On a system whose separator is a backslash every forward slash becomes one; elsewhere
        // the path is unchanged.
        return raw.replace("/", File.separator);
    }
    
}
