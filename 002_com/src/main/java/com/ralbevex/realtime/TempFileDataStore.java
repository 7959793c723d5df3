/*
 * Keeps Storable lists in memory by string key and writes each list's content to numbered .xml
 * files under a store directory. Setting the directory, through the constructor or
 * setStoreDirectory, creates it when absent or otherwise rebuilds the in-memory maps from the .xml
 * files already there, so a directory must be set before put is called. put writes files and
 * replaces a map entry, get and keys read only the maps, and remove deletes one recorded file per
 * key.
 */
package com.ralbevex.realtime;

import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DSKeyInfo;
import com.ralbevex.cs.core.realtime.DataStore;
import com.ralbevex.cs.core.realtime.DataStoreException;
import com.ralbevex.cs.core.realtime.ResourceId;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.sites.nio.nioPath;
import oracle.sites.nio.nioUtil;

/**
 * Simple data store that writes files into a store directory
 *
 *
 */
public class TempFileDataStore implements DataStore<Storable> {
	private String storedir;
	/**
	 * In-memory index read by get, keys and remove; entries rebuilt from disk hold one
	 * FileStorableImpl each.
	 */
	private Map<String, List<Storable>> storables = new HashMap<String, List<Storable>>();
	/**
	 * Name of the last file written or found for each key; it is the only file remove deletes.
	 */
	private Map<String, String> storageFiles = new HashMap<String, String>();

	/**
	 * Constructor
	 */
	public TempFileDataStore() {
	}

	/**
	 * alternate constructor to set store dir
	 */
	public TempFileDataStore(String dir) {
		this.storedir = dir;
		_init();
	}

	public void setStoreDirectory(String dir) {
		this.storedir = dir;
		_init();
	}

	public String getStoreDirectory() {
		return this.storedir;
	}

	/**
	 * Creates a missing directory tree and leaves the maps as they are, or scans an existing one;
	 * a creation failure is rethrown unchecked.
	 */
	private void _init() {
		Path directory = nioPath.get(storedir);

		if (!Files.exists(directory)) {
			try {
				Files.createDirectories(directory);
			} catch (IOException e) {
				e.printStackTrace();
				throw new RuntimeException("Unable to create directory: " + e);
			}
		} else { // repopulate from the dir
			_populate(storedir);
		}
	}

	/**
	 * Walks the tree depth first and registers every regular file whose name ends in .xml in any
	 * letter case; any other entry is scanned as a directory in turn, and a non-directory argument
	 * throws.
	 */
	private void _populate(String dir) {
		Path directory = nioPath.get(dir);

		if (Files.isDirectory(directory)) {
			try {
				final DirectoryStream<Path> stream = Files.newDirectoryStream(directory);
				for (Path f : stream) {
					if (Files.isRegularFile(f)) {
						if (f.getFileName().toString().toUpperCase().endsWith(".XML")) {
							final String name = f.getFileName().toString();
							// The key is the name up to its last underscore, so "a_b_0.xml" gives
							// "a_b", and a file that put wrote for key "a:b" comes back under
							// "a_b". A name without an underscore makes substring throw.
							final String key = name.substring(0, name.lastIndexOf("_"));
							storageFiles.put(key, 
									Utilities.fileName(
											f.toAbsolutePath().toUri().toString(), 
											f.getFileName().toString()));
							//TODO: need complete implementation since per key, there could be multiple storables
							FileStorableImpl storable = new FileStorableImpl(Utilities.fileName(dir, name));
							// The first resource type name that prefixes the file name sets the
							// type; a name matching none leaves the type null.
							if (name.startsWith(ResourceType.ASSET_TYPE.toString())) {
								storable.setType(ResourceType.ASSET_TYPE.toString());
							} else if (name.startsWith(ResourceType.ASSET.toString())) {
								storable.setType(ResourceType.ASSET.toString());
							} else if (name.startsWith(ResourceType.MANIFEST.toString())) {
								storable.setType(ResourceType.MANIFEST.toString());
							} else if (name.startsWith(ResourceType.TABLE_ROW.toString())) {
								storable.setType(ResourceType.TABLE_ROW.toString());
							}
							// A later file with the same key replaces the earlier entry, so
							// "k_0.xml" and "k_1.xml" leave only whichever the stream lists last
							// under "k".
							storables.put(key, Collections.singletonList((Storable) storable));
						}
					} else {
						_populate(f.toAbsolutePath().toUri().toString());
					}
				}
				stream.close();
			} catch (IOException ioe) {
				throw new RuntimeException("file " + dir + " encountered I/O error: " + ioe);
			}
		} else {
			throw new RuntimeException("file " + dir + " is not a directory as expected");
		}
	}

	@Override
	public List<Storable> get(String key) {
		return storables.get(key);
	}

	@Override
	public List<Storable> put(String key, List<Storable> storableList) throws DataStoreException {
		// Picks one of ten bucket subdirectories; Java's remainder keeps the sign of the hash, so
		// a hash of -23 gives -3, which is shifted to 7.
		int hascode = key.hashCode() % 10;
		if (hascode < 0)
			hascode += 10;
		final Path sp = nioPath.get(storedir);
		String subdir = key;
		// A key with an underscore after its first character goes under
		// "<prefix><separator><bucket>", so "X_Y_1" with bucket 4 uses "X/4" on a slash-separated
		// file system; any other key is used whole as the subdirectory name.
		if (key.indexOf("_") > 0) {
			subdir = key.substring(0, key.indexOf("_")) + nioUtil.getSeparator(sp) + hascode;
		}
		final Path dir = nioPath.get(storedir, subdir);

		if (!Files.exists(dir)) {
			try {
				Files.createDirectories(dir);
			} catch (IOException e) {
				e.printStackTrace();
				throw new DataStoreException("Failed to create directories " + dir.toString() + " " + e);
			}
		}

		// store it
		for (int x = 0; null != storableList && (x < storableList.size()); x++) {
			final Path f = nioPath.get(
					dir.toAbsolutePath().toUri().toString(),
					key.replaceAll(":", "_") + "_" + x + ".xml");
			OutputStream fos = null;
			InputStream is = null;
			try {
				fos = Files.newOutputStream(f);
				is = storableList.get(x).getInputStream();
				int data;
				while (-1 != (data = is.read())) {
					fos.write(data);
				}
			} catch (IOException e) {
				@SuppressWarnings("unused")
				DataStoreException se = new DataStoreException(e);
			} finally {
				try {
					if (null != fos)
						fos.close();
					if (null != is)
						is.close();
				} catch (IOException e) {
					@SuppressWarnings("unused")
					DataStoreException se = new DataStoreException(e);
				}
			}
			this.storageFiles.put(key, Utilities.fileName(f.toAbsolutePath().toUri().toString(), f.getFileName().toString()));
		}
		// Returns the previous list or null, and stores the new list even when it is null.
		List<Storable> ret = storables.remove(key); // return last
		// value when doing
		// addition
		storables.put(key, storableList);
		return ret;
	}

	/**
	 * Only the file recorded for the key is deleted, so the lower-index files of a multi-element
	 * list remain on disk; a failed delete is ignored and the key still leaves both maps.
	 */
	public List<Storable> remove(String key) throws DataStoreException {
		String filename = this.storageFiles.remove(key);
		Path toDelete = nioPath.get(filename);
		try {
			Files.deleteIfExists(toDelete);
		} catch (IOException e) {
			// ignore
		}
		return this.storables.remove(key);
	}

	@Override
	public List<DSKeyInfo> keys() throws DataStoreException {

		List<DSKeyInfo> list = new ArrayList<DSKeyInfo>();

		for (final String key : storables.keySet()) {
			list.add(new DSKeyInfo() {

				@Override
				public long getSize() {
					return -1;
				}

				@Override
				public String getName() {
					return key;
				}

				@Override
				public String getNaturalName() {
					return null;
				}

				@Override
				public Date getModifedDate() {
					return null;
				}

				@Override
				public String getDescription() {
					return null;
				}

				@Override
				public String getSites() {
					return null;
				}

				@Override
				public String getElementFile() {
					return null;
				}

				@Override
				public String getMainFile() {
					return null;
				}

				@Override
				public String getStatusCode() {
					return null;
				}

				@Override
				public Date getEntryUpdatedDate() {
					return null;
				}

			});
		}
		return list;
	}

	@Override
	public void removeAll() throws DataStoreException {
		// Iterates the separate list built by keys(), since remove changes the storables map and
		// iterating its key set directly would throw ConcurrentModificationException.
		for (DSKeyInfo key : keys()) {
			remove(key.getName());
		}
	}

	@Override
	public void setContext(Context context) {
	}

	@Override
	public Context getContext() {
		return null;
	}

	@Override
	public String getKey(ResourceId resourceId) {
		// Gives "<type>_<asset type>_<id>" for assets and "<type>_<resource id>" otherwise, which
		// is the form put splits at its first underscore.
		String key = resourceId.getType().toString();
		if (ResourceType.ASSET.equals(resourceId.getType())) {
			AssetId id = (AssetId) resourceId.getResourceId();
			key += "_" + id.getType() + "_" + id.getId();
		} else {
			key += "_" + resourceId.getResourceId().toString();
		}
		return key;
	}

	@Override
	public DataStore copy() {
		// The copy points at the same directory but fills its own maps by rescanning it, so later
		// puts in one store do not show in the other's maps.
		TempFileDataStore ret = new TempFileDataStore(this.storedir);
		ret._init();
		return ret;
	}

	/**
	 * implementation that gets data from a file
	 *
	 *
	 */
	public static class FileStorableImpl implements Storable {
		private String type;
		private String encoding;
		private String file;
		private Map<String, Object> props = new HashMap<String, Object>();

		public FileStorableImpl(String file) {
			this.file = file;
		}

		@Override
		public InputStream getInputStream() {
			// Each call opens a new stream that the caller must close; if the file cannot be
			// opened, the error is printed and null is returned.
			InputStream ret = null;
			try {
				ret = Files.newInputStream(nioPath.get(file));
			} catch (IOException e) {
				System.err.println(e);
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public String getType() {
			return this.type;
		}

		@Override
		public void setType(String t) {
			this.type = t;
		}

		@Override
		public Map<String, Object> getProperties() {
			return this.props;
		}

		@Override
		public String getFormat() {
			return this.encoding;
		}

		@Override
		public void setFormat(String enc) {
			this.encoding = enc;
		}

		@Override
		public OutputStream getOutputStream() {
			OutputStream ret = null;
			try {
				ret = Files.newOutputStream(nioPath.get(file));
			} catch (IOException e) {
				System.err.println(e);
				e.printStackTrace();
			}
			return ret;
		}

		@Override
		public int size() {
			return 0;
		}
	}
}
