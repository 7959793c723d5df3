/*
 * Holds one revision of an element: its id, source text, argument map and revision number. The
 * constructor sets them once, and SitePreviewManagerImpl reads them when deploying JSP data,
 * streaming the source or copying the arguments.
 */
package oracle.wcsites.preview;

import java.util.Map;

public class Element {
    private String elementId;
    String fileData;
    Map<String, String> arguments;
    int revision;

    public Element(String elementId, String fileData, Map<String, String> arguments, int revision) {
        this.elementId = elementId;
        this.fileData = fileData;
        this.arguments = arguments;
        this.revision = revision;
    }

    public int getRevision() {
        return revision;
    }

    public String getElementId() {
        return elementId;
    }

    public String getFileData() {
        return fileData;
    }

    public Map<String, String> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return "Element [elementId=" + elementId + "]";
    }
}
