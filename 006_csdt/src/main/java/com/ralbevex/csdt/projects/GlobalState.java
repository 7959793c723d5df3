/*
 * Holds process-wide singletons in one enum instance: the plugin object, its identifier and
 * description, the shared ProjectManager, a scheduling rule created by SimpleSemaphore, and a JAXB
 * context for the asset, site catalog and element catalog beans. The plugin must be stored with
 * set before get is called, and reset clears it again. The job family is the plugin id string.
 */
package com.ralbevex.csdt.projects;

import com.ralbevex.csdt.DeveloperTools;
import com.ralbevex.csdt.exceptions.UnexpectedException;
import com.ralbevex.csdt.jobs.rules.SimpleSemaphore;
import com.ralbevex.rest.beans.AssetBean;
import com.ralbevex.rest.beans.ElementCatalogBean;
import com.ralbevex.rest.beans.SiteCatalogBean;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

/**
 * A way to manage all singleton state
 */
public enum GlobalState {
	INSTANCE;

	private DeveloperTools plugin;
	private final String
	    ID = "com.oracle.sites.developertools.plugins",
	    DESCRIPTION = "Developer Tools";
	private final ProjectManager projectManager = ProjectManager.INSTANCE;
	private final JAXBContext serdesContext;
	private final ISchedulingRule schedulingRule;

	GlobalState() {
		JAXBContext newInstance = null;
		try {
			// The JAXB context is built once when the enum initializes; a JAXBException becomes
			// UnexpectedException and aborts that initialization.
			newInstance = JAXBContext.newInstance(new Class[] {
				AssetBean.class, SiteCatalogBean.class, ElementCatalogBean.class
			}, null);
		} catch (JAXBException cause) {
			throw new UnexpectedException(cause);
		}
		this.serdesContext = newInstance;
		this.schedulingRule = SimpleSemaphore.create();
	}

	public String id() {
		return ID;
	}

	public String description() {
		return DESCRIPTION;
	}

	public DeveloperTools get() {
		// Asserts that set has already stored a plugin, so calls after reset fail.
		Assert.isNotNull(plugin);
		return plugin;
	}

	public void set(DeveloperTools plugin) {
		Assert.isNotNull(plugin);
		this.plugin = plugin;
	}
	
	public void reset() {
		this.plugin = null;
	}

	public ProjectManager getProjectManager() {
		return this.projectManager;
	}

	public ISchedulingRule getSchedulingRule() {
		return this.schedulingRule;
	}

	public Object getJobFamily() {
		return id();
	}
	
	/**
	 * A new unmarshaller or marshaller is created on each call because JAXB contexts may be shared
	 * across threads but marshallers and unmarshallers may not.
	 */
	public Unmarshaller createUnmarshaller() {
		try {
			return this.serdesContext.createUnmarshaller();
		} catch (JAXBException cause) {
			throw new UnexpectedException(cause);
		}
	}

	public Marshaller createMarshaller() {
		try {
			return this.serdesContext.createMarshaller();
		} catch (JAXBException cause) {
			throw new UnexpectedException(cause);
		}
	}
}
