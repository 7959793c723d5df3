/*
 * Builds an ordered list of assemblers from numbered configuration properties and routes URI work
 * to them. newInstance creates each configured class by reflection, hands it a copy of the shared
 * assembler properties, and always appends a satellite token assembler last. Assembly goes to the
 * assembler chosen by short name, or to the first one registered. Disassembly tries every
 * assembler in registration order until one returns a non-null Definition. Two parallel lists keep
 * each assembler and its short name at the same index.
 */
package com.ralbevex.cs.core.uri;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import oracle.javatools.annotations.Exported;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

	/**
	 * Holds the registered {@link Assembler} instances and uses them to
	 * assemble and disassemble URIs.
	 */
	@Exported
	public final class AssemblerEngine {
		/**
		 * Create an engine from a set of registration and assembler properties
		 * 
		 * @param registrationProps
		 * @param assemblerProps
		 * @return
		 */
		public static AssemblerEngine newInstance(Properties registrationProps,
				Properties assemblerProps) {
			// Indices are scanned from 1 upward and the scan stops at the first index with no
			// classname key, so with entries 1, 2 and 4 the fourth is never registered. A pair
			// registers only when both classname and shortform are non-empty; exactly one
			// non-empty value throws IllegalArgumentException, and two empty values are skipped
			// silently.
			log.debug("Creating new AssemblerEngine");
			AssemblerEngine engine = new AssemblerEngine(assemblerProps);
			int i = 1;
	
			while (registrationProps.get(getAssemblerClassnamePropName(i)) != null) {
				String nameProp = getAssemblerShortFormPropName(i);
				String classProp = getAssemblerClassnamePropName(i);
				String name = registrationProps.getProperty(nameProp);
				String clazz = registrationProps.getProperty(classProp);
				
				int iName = ((name == null) ? 0 : name.length());
				int iClass = ((clazz == null) ? 0 :clazz.length());
				
				if (iName > 0 && iClass > 0) {
					engine.registerAssembler(name, clazz);
				} else if(iName > 0 || iClass > 0) {
		                    if (iName <= 0 && iClass > 0) {
		                        throw new IllegalArgumentException("Assembler short "+
                                                                           "form property missing for property "+nameProp);
		                    }
		                    else if (iName > 0 && iClass <= 0) {
		                        throw new IllegalArgumentException("Assembler class "+
                                                                           "name property missing for property "+classProp);
		                    }
				}
				i++;
			}
			// This assembler is always registered last, so it becomes the default only when
			// nothing else was configured, and disassembly reaches it only after every configured
			// assembler has returned null.
			engine.registerAssembler(SatelliteTokenAssembler.SATELLITE_TOKEN,SatelliteTokenAssembler.class.getName());
			return engine;
		}
	
		/**
		 * Property name for an assembler's class name.
		 * 
		 * @param i
		 * @return
		 */
		public static String getAssemblerClassnamePropName(int i) {
			// For i = 2 this yields "uri.assembler.2.classname".
			return new StringBuilder("uri.assembler.").append(i).append(
					".classname").toString();
		}
	
		/**
		 * Property name for an assembler's short name.
		 * 
		 * @param i
		 * @return
		 */
		public static String getAssemblerShortFormPropName(int i) {
			// For i = 2 this yields "uri.assembler.2.shortform".
			return new StringBuilder("uri.assembler.").append(i).append(".shortform").toString();
		}
	
		/**
		 * Registers a new assembler with this engine. The classname is the
		 * classname of an object that implements the interface Assembler.
		 * The engine's assembler properties are passed to the new assembler.
		 * 
		 * @param name
		 *            The name of the assembler, used later in
		 *            {@link #assemble(Definition, String)}.
		 * @param classname
		 *            The classname of the assembler
		 */
		private void registerAssembler(String name, String classname) {
			Assembler assembler;
			try {
				// The class must be loadable and have an accessible no-argument constructor; every
				// reflective failure, including a class that does not implement Assembler, is
				// rethrown as IllegalArgumentException.
				Class c = Class.forName(classname);
				Object o = c.newInstance();
				assembler = (Assembler) o;
			} catch (ClassNotFoundException e) {
				throw new IllegalArgumentException("Assembler class not found:"
						+ classname);
			} catch (IllegalAccessException e) {
				throw new IllegalArgumentException("Access exception instantiating "
						+ "assembler class:" + classname + ": " + e);
			} catch (InstantiationException e) {
				throw new IllegalArgumentException("Failure instantiating assembler "
						+ "class:" + classname + ": " + e);
			} catch (ClassCastException e) {
				throw new IllegalArgumentException("Assembler " + classname
						+ " is not an instance of " + Assembler.class.getName());
			}
			// Each assembler receives the engine's own copy of the properties, made once in the
			// constructor.
			assembler.setProperties(assemblerProperties);
			if (log.isDebugEnabled()) {
				StringBuilder b = new StringBuilder("Registering assembler '");
				b.append(name).append("' with class ").append(classname);
				log.debug(b);
			}
			// Both lists are appended together so that an index in one always matches the other. A
			// duplicate short name is added as well, but assemble only ever finds the first entry
			// with that name.
			assemblers.add(assembler);
			nameLookup.add(name);
		}
	
		/**
		 * Assembles a URI using the assembler of the given name. If the assembler
		 * is not one that is registered, then an IllegalArgumentException is
		 * thrown. To use the default (first registered) assembler, pass in null
		 * as the assembler name parameter.
		 * 
		 * @param definition
		 *            the definition to assemble
		 * @param assembler
		 *            the name of a registered assembler. If 
                 * null, the default assembler will be used.
		 * @return the assembled URI
		 * @throws IllegalArgumentException
		 *             if the assembler does not exist.
		 */
		public URI assemble(Definition definition, String assembler)
				throws URISyntaxException {
			if (this.log.isTraceEnabled()) {
				StringBuilder bf = new StringBuilder("Getting URI using ");
				if (assembler == null)
					bf.append("default assembler.");
				else
					bf.append(assembler).append(" assembler.");
				this.log.trace(bf);
			}
	
			Assembler oAssembler;
			if (assembler == null) {
				// A null name selects index 0, which is the first assembler configured in the
				// properties, or the satellite token assembler when none were configured.
				oAssembler = (Assembler) this.assemblers.get(0);
			} else {
				int index = this.nameLookup.indexOf(assembler);
				if (index == -1)
					throw new IllegalArgumentException("Assembler '" + assembler
							+ "' not registered.");
				else
					oAssembler = (Assembler) this.assemblers.get(index);
			}
	
			URI result = oAssembler.assemble(definition);
			this.log.trace("Successfully constructed URI: " + result);
	
			return result;
		}
	
		public Definition disassemble(URI uri, Definition.ContainerType ct)
				throws URISyntaxException {
			Definition res = null;
			// The loop stops at the first non-null result, so registration order decides which
			// assembler wins when several recognize the URI; null is returned when none does.
			for (int i = 0; i < this.assemblers.size() && res == null; i++) {
				if (this.log.isTraceEnabled())
					this.log.trace("Attempting to disassemble URL using " + this.nameLookup.get(i));
				Assembler assembler = (Assembler) this.assemblers.get(i);
				res = assembler.disassemble(uri, ct);
			}
			if (this.log.isTraceEnabled() && res != null)
				this.log.trace("URI disassembled successfully");
			return res;
		}
	
		/**
		 * The log instance.
		 */
		private final static Log log = LogFactory.getLog(Assembler.LOG_NAME);
	
		/**
		 * The list of assemblers to be searched. each is added via
		 * registerAssembler
		 */
		private final List assemblers;
		/**
		 * Holds the short names, index-aligned with assemblers.
		 */
		private final List nameLookup;
		private final Properties assemblerProperties;
	
		private AssemblerEngine(Properties assemblerProps) {
			if (assemblerProps == null)
				throw new IllegalArgumentException("Assembler properties null or "
						+ "missing required values: " + assemblerProps);
			this.assemblers = new ArrayList();
			this.nameLookup = new ArrayList();
			// Because of this copy, later changes to the caller's Properties do not reach the
			// assemblers.
			this.assemblerProperties = new Properties();
			this.assemblerProperties.putAll(assemblerProps);
		}

}
