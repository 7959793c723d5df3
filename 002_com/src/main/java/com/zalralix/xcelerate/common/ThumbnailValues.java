/*
 * The thumbnails of an owner, one per theme in the order added: each with the file name (path)
 * and the file's data.
 */
package com.zalralix.xcelerate.common;

import java.util.LinkedHashMap;
import java.util.Map;

import COM.AldeNo.Interfaces.FTVAL;

/**
 * Thumbnails by theme.
 */
public class ThumbnailValues {

    private final Map<String, String> fileNames = new LinkedHashMap<String, String>();
    private final Map<String, FTVAL> fileData = new LinkedHashMap<String, FTVAL>();

    /** Sets the thumbnail of the theme, replacing one it had. */
    public void addThumbnail(String theme, String fileName, FTVAL data) {
        fileNames.put(theme, fileName);
        fileData.put(theme, data);
    }

    public String[] getThemes() {
        return fileNames.keySet().toArray(new String[fileNames.size()]);
    }

    /** The file name of the theme's thumbnail, or null. */
    public String getFileName(String theme) {
        return fileNames.get(theme);
    }

    /** The file data of the theme's thumbnail, or null. */
    public FTVAL getFileData(String theme) {
        return fileData.get(theme);
    }
}
