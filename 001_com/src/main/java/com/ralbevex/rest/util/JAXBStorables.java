/*
 * What the JAXB serializers of this package share: the JAXB context of the REST beans the
 * developer-tools datastore holds (asset, site catalog, element catalog and role beans), writing a
 * bean as the main storable and a file as a blob storable, and reading them back. The main
 * storable is read up to the metadata block FSDataStore appends to it. Element files are kept
 * under /ELEMENTS (JSP files under /ELEMENTS/JSP), where the plug-in finds them, and the main
 * storable of an element sits beside its file.
 */
package com.ralbevex.rest.util;

import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.ResourceType;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.StorableImpl;
import com.ralbevex.realtime.packager.FSDataStore;
import com.ralbevex.realtime.util.RealTimeConstants;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.ElementCatalogBean;
import com.ralbevex.rest.beans.RoleBean;
import com.ralbevex.rest.beans.SiteCatalogBean;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.io.IOUtils;

final class JAXBStorables {

	static final String MAIN = ".main.xml";

	private static JAXBContext context;

	private JAXBStorables() {
	}

	static synchronized JAXBContext context() throws JAXBException {
		if (context == null) {
			context = JAXBContext.newInstance(AssetBean.class, SiteCatalogBean.class, ElementCatalogBean.class,
					RoleBean.class);
		}
		return context;
	}

	/**
	 * The bean as formatted UTF-8 XML in a storable of the resource type; storableType ends with
	 * .main.xml.
	 */
	static Storable main(ResourceType type, Object bean, String storableType) throws DataException {
		Storable s = _new(type, storableType);
		OutputStream out = s.getOutputStream();
		try {
			Marshaller m = context().createMarshaller();
			m.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			m.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
			m.marshal(bean, out);
		} catch (JAXBException e) {
			throw new DataException("Cannot write " + bean.getClass().getSimpleName(), e);
		} finally {
			IOUtils.closeQuietly(out);
		}
		return s;
	}

	/** A file of the resource, stored under the given path. */
	static Storable blob(ResourceType type, String storableType, byte[] data) throws DataException {
		Storable s = _new(type, storableType);
		OutputStream out = s.getOutputStream();
		try {
			out.write(data == null ? new byte[0] : data);
		} catch (IOException e) {
			throw new DataException(e);
		} finally {
			IOUtils.closeQuietly(out);
		}
		return s;
	}

	/** An empty UTF-8 storable of the resource type and _storable_type. */
	private static Storable _new(ResourceType type, String storableType) {
		Storable s = new StorableImpl();
		s.setType(type.toString());
		s.setFormat("UTF-8");
		s.getProperties().put(RealTimeConstants.STORABLE_TYPE, storableType);
		return s;
	}

	/** The storable whose _storable_type ends with .main.xml, or null. */
	static Storable findMain(List<? extends Storable> sts) {
		for (Storable s : sts) {
			Object t = s.getProperties().get(RealTimeConstants.STORABLE_TYPE);
			if (t instanceof String && ((String) t).endsWith(MAIN)) {
				return s;
			}
		}
		return null;
	}

	/** The storable of that _storable_type, or null. */
	static Storable find(List<? extends Storable> sts, String storableType) {
		for (Storable s : sts) {
			if (storableType.equals(s.getProperties().get(RealTimeConstants.STORABLE_TYPE))) {
				return s;
			}
		}
		return null;
	}

	/** The bean of the main storable, read up to the datastore's metadata block. */
	static Object read(Storable main) throws DataException {
		String xml = new String(bytes(main), StandardCharsets.UTF_8);
		int meta = xml.indexOf(FSDataStore.BEGINEXTRASTUFF);
		if (meta > -1) {
			xml = xml.substring(0, meta);
		}
		try {
			return context().createUnmarshaller().unmarshal(
					new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		} catch (JAXBException e) {
			throw new DataException("Cannot read " + main.getProperties().get(RealTimeConstants.STORABLE_TYPE), e);
		}
	}

	static byte[] bytes(Storable s) throws DataException {
		InputStream in = s.getInputStream();
		try {
			return IOUtils.toByteArray(in);
		} catch (IOException e) {
			throw new DataException(e);
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	/** Where the element file of that url spec is kept, e.g. "/ELEMENTS/JSP/Article/Detail.jsp". */
	static String elementPath(String urlSpec) {
		String f = urlSpec.startsWith("/") ? urlSpec.substring(1) : urlSpec;
		return (f.toLowerCase().endsWith(".jsp") ? "/ELEMENTS/JSP/" : "/ELEMENTS/") + f;
	}

	/** The value the plug-in compares to tell whether an element file changed. */
	static String hash(byte[] data) {
		return String.valueOf(new String(data, StandardCharsets.UTF_8).hashCode());
	}
}
