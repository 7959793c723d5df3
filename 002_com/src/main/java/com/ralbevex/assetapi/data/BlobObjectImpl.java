/*
 * Wraps a blob's bytes together with an optional file location, a BlobAddress and a list of web
 * references. Bytes are held strongly or behind a WeakReference, chosen by keepBytes.
 * getBinaryStream prefers the file on disk and falls back to the held bytes. When the weak copy
 * has been collected, _getBinaryData reloads the bytes with a SQL query built from the
 * BlobAddress.
 */
package com.ralbevex.assetapi.data;

import COM.AldeNo.CS.Factory;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.FileSystemException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import oracle.javatools.annotations.Exported;
import oracle.sites.nio.nioPath;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@Exported
public class BlobObjectImpl implements BlobObject {

	private String _filename = null;

	private String _folder = null;

	private List<WebReference> _webReferences = new ArrayList<WebReference>();

	private WeakReference<byte[]> _bytes;

	private byte[] _realBytes;

	private boolean keepBytes = false;

	private BlobAddress _blobAddress;

	private String _docBase;

	protected static final Log _logger = LogFactory.getLog("oracle.wcsites.assetapi");

	public BlobObjectImpl(final String filename, final String folder, final byte[] bytes) {
		this(filename, folder, bytes, null);
	}

	public BlobObjectImpl(final String filename, final String folder, final byte[] bytes, final BlobAddress blobAddress) {
		// Bytes are held weakly only when a usable filename is given and the file folder/filename
		// already exists, since that file can then serve reads. Otherwise the bytes are the only
		// copy and are held strongly.
		if (Utilities.goodString(filename)) {
			_filename = filename;
			_folder = folder;
			final Path f = nioPath.get(Utilities.fileName(_folder, _filename));
			if (!Files.exists(f)) {
				keepBytes = true;
			}
		} else {
			keepBytes = true;
		}
		_folder = folder;
		if (keepBytes) {
			_realBytes = bytes;
		} else {
			_bytes = new WeakReference<byte[]>(bytes);
		}
		_blobAddress = blobAddress;
	}
	
	public BlobObjectImpl(final String filename, final String folder, final byte[] bytes, final BlobAddress blobAddress, final boolean keepBytes) {
		if (Utilities.goodString(filename)) {
			_filename = filename;
		}
		// Unlike the four-argument form, the caller picks the storage mode, and the file is not
		// checked for existence.
		this.keepBytes = keepBytes;
		_folder = folder;
		if (keepBytes) {
			_realBytes = bytes;
		} else {
			_bytes = new WeakReference<byte[]>(bytes);
		}
		_blobAddress = blobAddress;
	}

	public BlobObjectImpl(final String filename, final String folder, final List<WebReference> webReferences, 
		final byte[] bytes) {
		this(filename, folder, webReferences, bytes, null);
	}
	
	public BlobObjectImpl(final String filename, final String folder, final List<WebReference> webReferences, 
		final byte[] bytes, final BlobAddress blobAddress) {
		
		this(filename, folder, bytes, blobAddress);
		// Replaces the empty default list after delegation, so a null argument leaves
		// getWebReferences returning null.
		_webReferences = webReferences;
	}
	
	public BlobObjectImpl(final String filename, final String folder, final List<WebReference> webReferences, 
			final byte[] bytes, final BlobAddress blobAddress, final boolean keepBytes) {

			this(filename, folder, bytes, blobAddress, keepBytes);
			_webReferences = webReferences;
	}

	@Override
	public String getFilename() {
		return _filename;
	}

	@Override
	public String getFoldername() {
		return _folder;
	}

	@Override
	public InputStream getBinaryStream() {
		// Stays null when neither the file nor the bytes yield data, so callers must check before
		// reading. The returned stream is left for the caller to close.
		InputStream ret = null;

		try {
			if (Utilities.goodString(_filename)) {
				// in preference try to read the file
				final Path f = nioPath.get(Utilities.fileName(_folder, _filename));
				ret = new BufferedInputStream(Files.newInputStream(f));
			} else {
				try {
					final byte[] buf = _getBinaryData();
					if (null != buf) {
						ret = new BufferedInputStream(new ByteArrayInputStream(buf));
					}
				} catch (final Exception e1) {
					_logger.warn("Could not create stream from binary data, " + e1);
				}
			}
		} catch (FileNotFoundException | FileSystemException e) {
			// A missing or unreadable file, which Files.newInputStream reports as a
			// FileSystemException such as NoSuchFileException, falls back to the held bytes. Any
			// other failure is only logged, and null is returned.
			try {
				final byte[] buf = _getBinaryData();
				if (null != buf) {
					ret = new BufferedInputStream(new ByteArrayInputStream(buf));
				}
			} catch (final Exception e1) {
				_logger.warn("Could not create stream from binary data, " + e1);
			}
		} catch (final Exception e) {
			_logger.warn("Could not create stream from binary data, " + e);
		}
		return ret;
	}

	private byte[] _getBinaryData() throws Exception {
		if (keepBytes) {
			return _realBytes;
		} else {
			// In weak mode a cleared reference triggers a reload from the database. This path
			// needs a non-null _blobAddress.
			byte[] ret = _bytes.get();
			if (null != ret) {
				return ret;
			}

			ICS ics = Factory.newCS();

			StringBuilder sql = new StringBuilder();
			sql.append("select ").append(_blobAddress.getColumnName())
					.append(" as urldata ").append(" from ");
			sql.append(_blobAddress.getTableName()).append(" where ")
					.append(_blobAddress.getIdentifierColumnName());
			// For column bin, table T, identifier column id and identifier 42, the text is "select
			// bin as urldata  from T where id=42". The identifier is appended as is, without
			// quotes.
			sql.append("=").append(_blobAddress.getIdentifier());

			IList r = ics.SQL(_blobAddress.getTableName(),
					sql.toString(), null, -1, true, new StringBuffer());
			ret = r.getFileData("urldata");
			_bytes = new WeakReference<byte[]>(ret);
			return ret;
		}
	}

	/**
	 * Retrieves the blob address assigned for this record
	 */
	public BlobAddress getBlobAddress() {
		return _blobAddress;
	}

	/**
	 * Modifies the current binary data, but only in memory. The actual data
	 * backing this object will not be modified.
	 */
	@Override
	public void setBinaryData(final byte[] bytes) {
		// Follows the current mode. In weak mode the new array can be collected, and a later read
		// then returns the stored blob instead.
		if (keepBytes) {
			_realBytes = bytes;
		} else {
			_bytes = new WeakReference<byte[]>(bytes);
		}
	}

	/**
	 * Sets the filename assigned to this BLOB object
	 */
	@Override
	public void setFilename(final String filename) {
		// A filename that Utilities.goodString rejects turns keepBytes on, and no method here
		// turns it off again.
		if (!Utilities.goodString(filename)) {
			keepBytes = true;
		}
		_filename = filename;
	}

	/**
	 * Sets the foldername assigned to this BLOB object
	 */
	@Override
	public void setFoldername(final String foldername) {
		_folder = foldername;
	}

	@Override
	public String toString() {
		if (StringUtils.isNotEmpty(_filename)) {
			if (StringUtils.isNotEmpty(_folder)) {
				return getFoldername() + "/" + getFilename();
			}
			return getFilename();
		}
		return "";
	}

	public List<WebReference> getWebReferences() {
		return _webReferences;
	}

	public void setWebReferences(List<WebReference> webReferences) {
		_webReferences = webReferences;
	}
}
