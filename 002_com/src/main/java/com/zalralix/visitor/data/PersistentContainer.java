/*
 * An immutable-by-API record of a persistent container's name and its vector of property
 * descriptors. Its only public constructor rejects a null name or a null property list.
 */
package com.zalralix.visitor.data;

import com.zalralix.visitor.interfaces.IPersistentContainer;

import java.io.Serializable;
import java.util.Vector;

/**
 * <code>PersistentContainer</code> holds information about the
 * persistent properties of a model object.  This information includes
 * the name of the container and the list of its persistent properties.
 */

public class PersistentContainer extends NewAbstractObject implements IPersistentContainer, Serializable
{
	private static final long serialVersionUID = 6868966418593370864L;
	private String name_	= null;
	private Vector properties_ = null;

	/**
	 * The no-argument constructor is private, so outside code must supply both values.
	 */
	private PersistentContainer() { }

	/**
	 * The name is checked before the properties, so with both null the message names the name. The
	 * Vector is stored and returned by reference, not copied.
	 */
	public PersistentContainer(
			String name,
			Vector properties
			) 
		{
		if( name != null )
			if( properties != null )
				{
				name_	= name;
				properties_	= properties;
				}
			else
				throw new IllegalArgumentException( "Properties argument not specified" );
		else
			throw new IllegalArgumentException( "Name argument not specified" );
		}
		
		public String getName() 
			{
			return name_;
			}
			
		public Vector getProperties()
			{
			return properties_;
			}
	}
