/*
 * Keeps a commerce user's named carts as rows in a table reached through CartSetTable, with data_
 * caching that user's rows. setICS and setCommerceID must run before initialize, which loads the
 * rows, and every write then reloads data_ so the cache matches the table. Carts are stored as
 * Java-serialized, GZIP-compressed blobs. Reading one back checks its size and limits which
 * classes may be built before returning it as an ICart.
 */
package com.zalralix.catalog.cartset;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.gator.interfaces.ICart;
import com.zalralix.gator.interfaces.ICartSet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class CartSet implements ICartSet {
	/**
	 * 10 * 1024 * 1024 = 10485760 bytes, compared against the compressed blob before any
	 * decompression.
	 */
	private static final long MAX_CART_BLOB_SIZE = 10L * 1024L * 1024L;
	private static final int MAX_EXPORTABLE_CLASSNAME_LEN = 256;

	/**
	 * None of this state is kept in a serialized form; it is rebuilt by setICS, setCommerceID and
	 * initialize.
	 */
	transient ICS ics_ = null;

	transient String cid_ = null;

	transient CartSetTable cst_ = null;

	transient IList data_ = null;	

	public CartSet() {
	}

	public CartSet(ICS ics, String cid) throws Exception {

		this();
		setICS(ics);
		setCommerceID(cid);
		initialize();
	}

	@Override
	public void setICS(ICS ics) throws Exception {

		ics_ = ics;
		cst_ = new CartSetTable(ics_);
	}

	@Override
	public void setCommerceID(String cid) {

		cid_ = cid;
	}

	@Override
	public void install(String aclList) throws Exception {

		cst_.install(aclList);
	}

	@Override
	public void deinstall() throws Exception {

		cst_.deinstall();
	}

	@Override
	public void initialize() throws Exception {

		// With no commerce ID there is no way to select rows, so the error code is set when an ICS
		// is present and the call fails.
		if (cid_ == null) {
			if (ics_ != null) {
				ics_.SetErrno(-13154);
			}
			throw new Exception("can't initialize without commerceid");
		}

		data_ = cst_.readRows(cid_);
	}

	@Override
	public IList cartIDs() {

		try {
			// Exposes the cartid column of the cached rows under the column name value; any
			// failure while building the list yields null.
			return new CartSetIDIList(data_, "cartid", "value");
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void addCart(String cartID, ICart cart) throws Exception {

		byte[] blob;

		if (cart == null) {
			throw new Exception("Can't store null cart!");
		}

		if (cartID == null) {
			throw new Exception("Can't store cart without name!");
		}

		blob = ObjectToByteArray(cart);

		// findData leaves data_ on the matching row, which is why data_.getValue("id") right after
		// it reads that cart's row key; an existing cart ID is overwritten, and a new one adds a
		// row.
		if (findData("cartid", cartID)) {
			cst_.updateRow(data_.getValue("id"), blob);
		} else {
			cst_.addRow(cid_, cartID, blob);
		}

		// Reload so that later findData calls see the new or changed row.
		data_ = cst_.readRows(cid_);
	}

	@Override
	public ICart getCart(String cartID) throws Exception {

		if (findData("cartid", cartID)) {
			try {
				// Relies on findData having left the cursor on the matching row.
				byte[] blob = data_.getFileData("urlcartblob");
				ICart cart = (ICart) ByteArrayToObject(blob);
				return cart;
			} catch (Exception ex) {
				ics_.SetErrno(-13155);
				throw ex;
			}
		}

		// An unknown cart ID returns null instead of throwing.
		return null;
	}

	@Override
	public void deleteAll() throws Exception {

		// Removes every cached row for this user in one call, then reloads the cache from the
		// table.
		cst_.deleteRows(data_);
		data_ = cst_.readRows(cid_);
	}

	@Override
	public void deleteCart(String cartID) throws Exception {

		String key;
		if (findData("cartid", cartID)) {
			key = data_.getValue("id");
			cst_.deleteRow(key);
			data_ = cst_.readRows(cid_);
		}
	}

	/**
	 * Scans rows from 1 upward, comparing val to column col with equals, and stops at the first
	 * match with data_ positioned on it; null arguments, no cache or no rows give false.
	 */
	protected boolean findData(String col, String val) throws Exception {
		if (col == null || val == null || data_ == null || !data_.hasData()) {
			return false;
		}
		for (int i = 1; data_.moveTo(i++);) {
			if (val.equals(data_.getValue(col))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Closing the object stream also closes the GZIP stream, which writes the GZIP trailer, so
	 * baos is read only after close to get a complete blob.
	 */
	protected byte[] ObjectToByteArray(Object obj) throws Exception {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		GZIPOutputStream gzos = new GZIPOutputStream(baos);
		ObjectOutputStream oos = new ObjectOutputStream(gzos);
		oos.writeObject(obj);
		oos.flush();
		oos.close();
		oos = null;
		gzos = null;
		return baos.toByteArray();
	}

	protected Object ByteArrayToObject(byte[] byteArray) throws Exception {

		if (byteArray == null || byteArray.length == 0) {
			throw new IOException("Empty cart blob");
		}
		if (byteArray.length > MAX_CART_BLOB_SIZE) {
			throw new IOException("Cart blob exceeds maximum allowed size");
		}
		Object newOne = null;
		// Only classes from the allowed packages may be deserialized; proxies are refused.
		try (ByteArrayInputStream bais = new ByteArrayInputStream(byteArray);
			 GZIPInputStream gzis = new GZIPInputStream(bais);
			 ObjectInputStream ois = new ObjectInputStream(gzis) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
					// The default lookup resolves the class first, and the resolved class is then
					// checked against the allowed list.
					Class<?> resolvedClass = super.resolveClass(desc);
					if (!isAllowedSerializedClass(resolvedClass)) {
						throw new InvalidClassException("Rejected deserialization class", desc.getName());
					}
					return resolvedClass;
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
					throw new InvalidClassException("Proxy classes are not allowed during cart deserialization");
				}
			 }) {
			newOne = ois.readObject();
		}
		// Even when every class is allowed, the result is refused unless the root object is an
		// ICart.
		if (!(newOne instanceof ICart)) {
			throw new InvalidObjectException("Deserialized object is not an ICart");
		}
		return newOne;
	}

	private static boolean isAllowedSerializedClass(Class<?> serialClass) {
		// Arrays are judged by their element type: String[][] reduces to String, which passes
		// under java.lang., and int[] reduces to int, which passes as a primitive.
		while (serialClass.isArray()) {
			serialClass = serialClass.getComponentType();
		}
		if (serialClass.isPrimitive()) {
			return true;
		}
		String className = serialClass.getName();
		return className != null
				&& className.length() <= MAX_EXPORTABLE_CLASSNAME_LEN
				&& (className.startsWith("java.lang.")
				|| className.startsWith("java.math.")
				|| className.startsWith("java.util.")
				|| className.startsWith("com.zalralix.catalog.")
				|| className.startsWith("com.zalralix.gator.")
				|| className.startsWith("com.zalralix.basic."));
	}
}
