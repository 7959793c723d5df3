/*
 * A Lucene index directory on a folder of the Sites file system: files are read and written
 * through plain NIO byte channels and locked with lock files, so the directory works on any file
 * system provider that nioPath resolves the folder to.
 */
package com.ralbevex.search.nio;

import java.io.IOException;

import oracle.sites.nio.nioPath;

import org.apache.lucene.store.SimpleFSDirectory;
import org.apache.lucene.store.SimpleFSLockFactory;

public class SitesSimpleNioDirectory extends SimpleFSDirectory {

    public SitesSimpleNioDirectory(String folder) throws IOException {
        super(nioPath.get(folder), SimpleFSLockFactory.INSTANCE);
    }
}
