/*
 * Helpers for the project's file-system data store and the metadata file that sits beside each
 * element. Paths pair up through a suffix: getMetadataPath appends a "main.xml" extension, and
 * elementPath strips two extensions to go back. updateHashCodeFor relies on that pairing to
 * rewrite the @hashval line of a metadata file. Server responses are parsed with patterns from
 * Constants into Resource and DataStoreEntry values. The data store location comes from the
 * project's DATASTORE property, split into a base directory and a name for FSDataStore.
 */
package com.ralbevex.csdt.util;

import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.projects.Configuration;
import com.ralbevex.csdt.projects.GlobalState;
import com.ralbevex.csdt.valueobject.ProjectId;
import com.ralbevex.csdt.valueobject.entry.DataStoreEntry;
import com.ralbevex.csdt.valueobject.entry.Resource;
import com.ralbevex.csdt.valueobject.enumeration.ElementType;
import com.ralbevex.realtime.packager.FSDataStore;
import com.google.common.collect.ImmutableList;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.filesystem.IFileSystem;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

public class DataStoreUtil {

    private DataStoreUtil() {}

    /**
     * Returns false only for a null path or for one equal to the data store root, since those give
     * an empty relative path; any other path yields true, including one outside the root.
     */
    public static boolean exists(ProjectId project, IPath element) {
        if (element == null)
            return false;
        IPath relativePath = element.makeRelativeTo(Paths.DATASTORE.path(project));
        return (!relativePath.isEmpty());
    }

    /**
     * Reverses getMetadataPath by dropping two extensions: "a/Foo.jsp.main.xml" loses "xml" and
     * then "main", giving "a/Foo.jsp".
     */
    public static IPath elementPath(final IPath metadataPath) {
        return metadataPath.removeFileExtension().removeFileExtension();
    }

    /**
     * Converts an absolute local path to its workspace file through the location URI, and takes
     * the first workspace file mapped to it.
     */
    public static IFile toIFile(IPath filePath) {
        URI uri = EFS.getLocalFileSystem().getStore(filePath).toURI();
        return ProjectUtil.getWorkspaceRoot().findFilesForLocationURI(uri)[0];
    }

    /**
     * Keeps keys whose name contains any type that does not start with "@". Results are grouped in
     * the order of the type set, and a key matching two types is added twice. An empty or all-"@"
     * type set gives an empty list.
     */
    public static List<DSKeyInfo> filterKeys(Set<String> types, List<DSKeyInfo> keys) {
        ImmutableList.Builder<DSKeyInfo> filtered = ImmutableList.builder();
        for (String type : types) {
            if (!type.startsWith("@")) {
                for (DSKeyInfo key : keys) {
                    if (key.getName().contains(type)) {
                        filtered.add(key);
                    }
                }
            }
        }
        return filtered.build();
    }

    public static void updateHashCodeFor(IFile file) throws IOException, CoreException {

        boolean isResourceMetadata = isMetadata(file);

        if (!isResourceMetadata) {

            IFile metadata = getMetadata(file);

            IFileSystem fileSystem = EFS.getLocalFileSystem();
            IPath metadataPath = metadata.getFullPath();
            IFileStore store = fileSystem.getStore(metadataPath);

            boolean exists = store.fetchInfo().exists();

            if (exists) {
                File localFile = store.toLocalFile(EFS.NONE, new NullProgressMonitor());
                int newhash = getHashCodeForFileContents(localFile);
                replaceLines(localFile, "@hashval=", ("@hashval=" + newhash));
            }
        }
    }

    private static boolean isMetadata(IFile file) {
        IPath filePath = file.getFullPath();
        String lastSegment = filePath.lastSegment();

        return lastSegment.endsWith("main.xml");
    }

    public static IFile getMetadata(final IFile resource) {
        final IPath resourcePath = resource.getLocation();
        final IPath metadataPath = getMetadataPath(resourcePath);

        // Identity comparison is enough here because getMetadataPath hands back the same instance
        // when the path already names a metadata file.
        if (metadataPath == resourcePath) {
            return resource;
        } else {
            return ProjectUtil.getWorkspaceRoot().getFile(metadataPath);
        }
    }

    public static IPath getMetadataPath(final IPath resourcePath) {
        String lastSegment = resourcePath.lastSegment();

        // Example: "x/Foo.jsp" becomes "x/Foo.jsp.main.xml", while "x/Foo.jsp.main.xml" is
        // returned unchanged.
        if (lastSegment.endsWith("main.xml")) {
            return resourcePath;
        } else {
            final IPath metadataPath = resourcePath
                .addFileExtension("main.xml");

            return metadataPath;
        }
    }

    private static int getHashCodeForFileContents(File file) throws IOException {
        // The value is String.hashCode of the whole text, read with the platform default charset.
        return readFully(file).hashCode();
    }

    /**
     * Joins the map into {@code "key:value1,value2;key2:..."}, using {@code "*"} for blank value lists.
     *
     * @param resourceMap
     * @return
     */
    public static String toResourceString(Map<String, ? extends Collection<String>> resourceMap) {
        // Example: {Page=[1, 2], CSElement=[]} gives "Page:1,2;CSElement:*". Groups follow the
        // map's iteration order, and an empty map gives an empty string.
        ImmutableList.Builder<String> resourceGroups = ImmutableList.builder();
        for (Map.Entry<String, ? extends Collection<String>> each : resourceMap.entrySet()) {
            String eachResourceGroup = each.getKey()
                + ':'
                + StringUtils.defaultIfBlank(StringUtils.join(each.getValue(), ","),
                    "*");
            resourceGroups.add(eachResourceGroup);
        }

        String resourceString = StringUtils.join(resourceGroups.build(), ";");

        return resourceString;
    }

    /**
     * Uses only the first match, taking the type from group 1 and the id from group 2; returns
     * null when nothing matches.
     */
    public static Resource parseAssetFromResponse(String response) {
        Matcher m = Constants.REGEX_ASSETID_EXTRACTOR.matcher(response);

        if (!m.find()) {
            return null;
        } else {
            return Resource.create().setType(m.group(1)).setId(m.group(2));
        }
    }

    public static List<DataStoreEntry> parseDSEntries(String response) {
        ImmutableList.Builder<DataStoreEntry> builder = ImmutableList.builder();

        // Each whole match is one raw entry handed to parseDSEntry; no match gives an empty list.
        Matcher m = Constants.REGEX_PARSE_DS_ENTRIES.matcher(response);

        while (m.find()) {
            builder.add(parseDSEntry(m.group()));
        }

        return builder.build();
    }

    /**
     * Fields are pulled by successive find calls on one matcher, so their order is fixed: type,
     * id, name, element, description, modified date, sites, metadata path. Moving a field in the
     * raw entry would shift every later value.
     */
    private static DataStoreEntry parseDSEntry(String rawEntry) {
        Matcher m = Constants.REGEX_PARSE_DS_ENTRY.matcher(rawEntry);

        m.find();
        String type = m.group();

        m.find();
        String id = m.group();

        m.find();
        String name = m.group();

        m.find();
        String element = m.group();

        m.find();
        String description = m.group();

        m.find();
        String modifiedDate = m.group();

        m.find();
        String delimitedSites = m.group();

        m.find();
        String elementMetadataPath = m.group();

        // Blank site text gives no sites. Otherwise the sites are split on commas and sorted, so
        // "b,a" is stored as [a, b].
        String[] sites = StringUtils.isNotBlank(delimitedSites) ? delimitedSites.split(",")
                                                                : new String[0];

        Arrays.sort(sites);

        // Only paths containing "%252F" get one round of UTF-8 URL decoding; if decoding fails,
        // the error is printed and the raw path is kept.
        if (elementMetadataPath.contains("%252F")) {
            try {
                elementMetadataPath = URLDecoder.decode(elementMetadataPath, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        final IPath path = fromElementPath(elementMetadataPath);

        return DataStoreEntry.create().setType(type).setElementType(ElementType.from(type))
            .setId(id).setName(name).setDescription(description).setModifiedDate(modifiedDate)
            .setSites(sites).setElement(element).setMetaData(path);
    }

    /**
     * The text is parsed as a URL and resolved through FileLocator, and the resolved URL's path
     * becomes the IPath. A malformed or unresolvable URL surfaces as UnexpectedException.
     */
    private static IPath fromElementPath(final String elementMetadataPath) {
        try {
            return new Path(FileLocator.resolve(new URL(elementMetadataPath)).getPath());
        } catch (IOException cause) {
            throw new UnexpectedException(cause);
        }
    }

    public static FSDataStore getDatastore(ProjectId project) {

        String dataStoreBaseDir = getDataStoreBaseDir(project);

        String dataStoreName = getDataStoreName(project);

        // Both the base directory and the name come from the project's DATASTORE property.
        return FSDataStore.getInstance(null, dataStoreBaseDir, dataStoreName);

    }

    /**
     * Drops the last two segments of the DATASTORE property: "/work/envs/ds1" gives "/work" in OS
     * form, while getDataStoreName gives "ds1". Neither method uses the middle segment.
     */
    public static String getDataStoreBaseDir(ProjectId project) {
        IPath fullDataStorePath = Path.fromPortableString(GlobalState.INSTANCE.getProjectManager()
            .getProperty(project, Configuration.DATASTORE));
        IPath pathTilldataStoreId = fullDataStorePath.removeLastSegments(1);

        return pathTilldataStoreId.removeLastSegments(1).toOSString();
    }

    public static String getDataStoreName(ProjectId project) {
        IPath fullDataStorePath = Path.fromPortableString(GlobalState.INSTANCE.getProjectManager()
            .getProperty(project, Configuration.DATASTORE));

        return fullDataStorePath.lastSegment();
    }

    /**
     * Replaces each whole line starting with match, not just the prefix. The input is read and
     * closed before the output is opened, because opening FileOutputStream truncates the file.
     * Lines are written back with the platform line separator.
     */
    private static void replaceLines(final File file, final String match, final String replacement)
        throws IOException {

        final InputStream in = new FileInputStream(file);
        final List<String> newLines = new ArrayList<>();

        try {
            for (Object o : IOUtils.readLines(in)) {
                String line = String.valueOf(o);
                if (line.startsWith(match)) {
                    newLines.add(replacement);
                } else {
                    newLines.add(line);
                }
            }
        } finally {
            IOUtils.closeQuietly(in);
        }

        final OutputStream out = new FileOutputStream(file);

        try {
            IOUtils.writeLines(newLines, System.lineSeparator(), out);
        } finally {
            IOUtils.closeQuietly(out);
        }
    }

    private static String readFully(File file) throws IOException {
        StringWriter writer = new StringWriter();
        InputStream in = new FileInputStream(file);

        try {
            IOUtils.copy(in, writer);
        } finally {
            IOUtils.closeQuietly(in);
        }

        return writer.toString();
    }

}
