/*
 * Exposes visitor data operations to tag-style callers. Each call names one operation, and worker
 * dispatches on that operation's integer code to the matching IVisitorDataConnection method. The
 * static mMethods table maps lowercase operation names to those codes, and getMethodHash hands
 * that table to the base class. Parameters arrive as named strings in the FTValList; some are
 * required and others are optional with defaults. Results go back as ICS variables, registered
 * lists or objects stored by name, so an object made by one call, such as a constraint, criteria
 * or history value, can be picked up by name in a later call. A connection failure, signalled by
 * false, null or -1, becomes an exception whose message names the identifiers involved.
 */
package com.zalralix.visitor.seed;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.zalralix.visitor.interfaces.IAttributeValue;
import com.zalralix.visitor.interfaces.IAttributeValueConstraint;
import com.zalralix.visitor.interfaces.IHistoryAttributeCriteria;
import com.zalralix.visitor.interfaces.IHistoryAttributeFieldDef;
import com.zalralix.visitor.interfaces.IHistoryAttributeValue;
import com.zalralix.visitor.interfaces.IScalarAttributeDef;
import com.zalralix.visitor.interfaces.IVisitorDataConnection;
import com.zalralix.visitor.interfaces.VisitorDataFactory;

import java.math.BigDecimal;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All codes and the name table are static, so every instance shares one mapping. Each worker call
 * handles exactly one operation and keeps nothing between calls except what it stores in ics.
 */
public class VisitorDataManager extends BaseSeed
{
	// -- Installation and deinstallation methods
	static final int install		=	1;
	static final int deinstall	=	2;

	// -- Scalar attribute value methods
	static final int isscalardefined	=	3;
	static final int getscalarvalue		=	4;
	static final int setscalarvalue		=	5;
	static final int removescalarvalue	=	6;
	static final int getscalarvalues	=	7;

	// -- Access key methods
	static final int createaccesskey			=	8;
	static final int getaccesskey				=	9;
	static final int removeaccesskey			=	10;
	static final int getallaccesskeyobjects		=	11;

	// -- Access method methods
	static final int createaccessmethod			=	12;
	static final int getaccessmethod			=	13;
	static final int removeaccessmethod			=	14;
	static final int getallaccessmethodobjects	=	15;

	// -- Visitor methods
	static final int createvisitor		=	16;
	static final int getvisitor			=	17;
	static final int getalias			=	18;
	static final int setalias			=	19;
	static final int removealias		=	20;
	static final int isalias			=	21;
	static final int getallaliases		=	22;
	/**
	 * The numbering skips 23 and 24. Nothing relies on the codes being contiguous, only on each
	 * being unique.
	 */
	static final int removevisitor		=	25;
	static final int getallvisitorobjects	=	26;

	// -- Attribute category methods
	static final int createattributecategory						=	27;
	static final int getattributecategory 							=	28;
	static final int removeattributecategory						=	29;
	
	static final int getscalarattributecategorynames				=	30;
	static final int gethistoryattributecategorynames				=	31;
	static final int gethistoryattributefieldcategorynames			=	32;
	
    static final int getallattributecategoryobjects					=	33;
    
    // -- Scalar attribute definition methods
    static final int createscalarattributedef            			=	34;
    static final int getscalarattributecategory						=	35;
    static final int getscalarattributetype							=	36;
    static final int getscalarattributedef							=	37;
    static final int removescalarattributedef						=	38;
    
    static final int getallscalarattributedefobjects				=	39;
    
    // -- History attribute definition methods
    static final int createhistoryattributedef						=	40;
    static final int gethistoryattributecategory					=	41;
    static final int gethistoryattributedef							=	42;
    static final int removehistoryattributedef						=	43;
    
    static final int getallhistoryattributedefobjects				=	44;
    
    // -- History attribute field definition methods
    static final int isfielddefined									=	45;
    static final int setfielddefs									=	46;
    static final int removefielddefs								=	47;
    static final int getallfielddefs								=	48;
    
    static final int createhistoryattributefielddef					=	49;
    static final int gethistoryattributefieldcategory				=	50;
    static final int gethistoryattributefieldtype					=	51;
    static final int gethistoryattributefielddef					=	52;
    static final int removehistoryattributefielddef					=	53;
    
    static final int getallhistoryattributefielddefobjects			=	54;
    
    /**
     * Of these four creation codes, only the last three do work in worker. createattributevalue is
     * accepted and does nothing.
     */
    static final int createattributevalue							=	55;
    static final int createhistoryattributevalue					=	56;
    static final int createhistoryattributecriteria					=	57;
    static final int createattributevalueconstraint					=	58;
    
    // Connection and history attribute value methods
    static final int getaccesskeyname		=	59;
    /**
     * Most of these connection codes have empty cases in worker, so a call with them ends normally
     * with no output instead of reaching the default exception.
     */
    static final int commit					=	60;
    static final int rollback				=	61;
    static final int connect				=	62;
    static final int getcscontext			=	63;
    static final int close					=	64;
    static final int isclosed				=	65;
    static final int isreadonly				=	66;
    static final int iswriteonly			=	67;
    static final int isreadwrite			=	68;
    static final int isjdbc					=	69;
    static final int inserthistoryattribute	=	70;
    static final int gethistoryattributevalues	=	71;
    
    static final int getnewesthistoryattribute		=	72;
    static final int getoldesthistoryattribute		=	73;
    static final int getcountofhistoryattribute		=	74;
    static final int getsumfortimeperiodofhistoryattribute =	75;
    
    /**
     * readobject, writeobject and removeobject share one empty case in worker.
     */
    static final int readobject =	76;
    static final int writeobject=	77;
    
    static final int removeobject	=	78;
    
    // get the commerce id
    static final int getcommerceid	=	79;
    /**
     * getcommerceid and setcommerceid pass straight through to getAccessID and setAccessID on the
     * connection, keyed by the ACCESSKEY parameter.
     */
    static final int setcommerceid	=	80;
    
	/**
	 * Maps each lowercase operation name to its boxed code. Hashtable is synchronized and rejects
	 * null keys and values. The static block below fills it once, and this class afterwards only
	 * reads it, through getMethodHash.
	 */
	static Hashtable mMethods = new Hashtable();

    /**
     * Runs once when the class loads, so the table is complete before any worker call can run. A
     * name left out here can't select its code even though worker has a case for it, and a
     * repeated put for the same name would silently replace the earlier code.
     */
    static
	{
		// Keys are the exact lowercase strings callers send. Each value boxes the constant of the
		// same name, so the code found by name is the one the switch matches. For example,
		// "install" maps to 1, which selects the install case.
		mMethods.put( "install", new Integer( install ) );
		mMethods.put( "deinstall", new Integer( deinstall ) );

		mMethods.put( "isscalardefined", new Integer( isscalardefined ) );
		mMethods.put( "getscalarvalue", new Integer( getscalarvalue ) );
		mMethods.put( "setscalarvalue", new Integer( setscalarvalue ) );
		mMethods.put( "removescalarvalue", new Integer( removescalarvalue ) );
		mMethods.put( "getscalarvalues", new Integer( getscalarvalues ) );

		mMethods.put( "createaccesskey", new Integer( createaccesskey ) );
		mMethods.put( "getaccesskey", new Integer( getaccesskey ) );
		mMethods.put( "removeaccesskey", new Integer( removeaccesskey ) );
		mMethods.put( "getallaccesskeyobjects", new Integer( getallaccesskeyobjects ) );

		mMethods.put( "createaccessmethod", new Integer( createaccessmethod ) );
		mMethods.put( "getaccessmethod", new Integer( getaccessmethod ) );
		mMethods.put( "removeaccessmethod", new Integer( removeaccessmethod ) );
		mMethods.put( "getallaccessmethodobjects", new Integer( getallaccessmethodobjects ) );

		mMethods.put( "createvisitor", new Integer( createvisitor ) );
		mMethods.put( "getvisitor", new Integer( getvisitor ) );
		mMethods.put( "getalias", new Integer( getalias ) );
		mMethods.put( "setalias", new Integer( setalias ) );
		mMethods.put( "removealias", new Integer( removealias ) );
		mMethods.put( "isalias", new Integer( isalias ) );
		mMethods.put( "getallaliases", new Integer( getallaliases ) );
		mMethods.put( "removevisitor", new Integer( removevisitor ) );
		mMethods.put( "getallvisitorobjects", new Integer( getallvisitorobjects ) );

		mMethods.put( "createattributecategory", new Integer( createattributecategory ) );
		mMethods.put( "getattributecategory", new Integer( getattributecategory ) );
		mMethods.put( "removeattributecategory", new Integer( removeattributecategory ) );
		
		mMethods.put( "getscalarattributecategorynames", new Integer( getscalarattributecategorynames ) );
		mMethods.put( "gethistoryattributecategorynames", new Integer( gethistoryattributecategorynames ) );
		mMethods.put( "gethistoryattributefieldcategorynames", new Integer( gethistoryattributefieldcategorynames ) );
		
		mMethods.put( "getallattributecategoryobjects", new Integer( getallattributecategoryobjects ) );

		mMethods.put( "createscalarattributedef", new Integer( createscalarattributedef ) );
		mMethods.put( "getscalarattributecategory", new Integer( getscalarattributecategory ) );
		mMethods.put( "getscalarattributetype", new Integer( getscalarattributetype ) );
		mMethods.put( "getscalarattributedef", new Integer( getscalarattributedef ) );
		mMethods.put( "removescalarattributedef", new Integer( removescalarattributedef ) );
		
		mMethods.put( "getallscalarattributedefobjects", new Integer( getallscalarattributedefobjects ) );
		
		mMethods.put( "createhistoryattributedef", new Integer( createhistoryattributedef ) );
		mMethods.put( "gethistoryattributecategory", new Integer( gethistoryattributecategory ) );
		mMethods.put( "gethistoryattributedef", new Integer( gethistoryattributedef ) );
		mMethods.put( "removehistoryattributedef", new Integer( removehistoryattributedef ) );
		
		mMethods.put( "getallhistoryattributedefobjects", new Integer( getallhistoryattributedefobjects ) );

		mMethods.put( "isfielddefined", new Integer( isfielddefined ) );
		mMethods.put( "setfielddefs", new Integer( setfielddefs ) );
		mMethods.put( "removefielddefs", new Integer( removefielddefs ) );
		mMethods.put( "getallfielddefs", new Integer( getallfielddefs ) );
		
		mMethods.put( "createhistoryattributefielddef", new Integer( createhistoryattributefielddef ) );
		mMethods.put( "gethistoryattributefieldcategory", new Integer( gethistoryattributefieldcategory ) );
		mMethods.put( "gethistoryattributefieldtype", new Integer( gethistoryattributefieldtype ) );
		mMethods.put( "gethistoryattributefielddef", new Integer( gethistoryattributefielddef ) );
		mMethods.put( "removehistoryattributefielddef", new Integer( removehistoryattributefielddef ) );
		
		mMethods.put( "getallhistoryattributefielddefobjects", new Integer( getallhistoryattributefielddefobjects ) );
		
		mMethods.put( "createattributevalue", new Integer( createattributevalue ) );
		mMethods.put( "createhistoryattributevalue", new Integer( createhistoryattributevalue ) );
		mMethods.put( "createhistoryattributecriteria", new Integer( createhistoryattributecriteria ) );
		mMethods.put( "createattributevalueconstraint", new Integer( createattributevalueconstraint ) );

		mMethods.put( "getaccesskeyname", new Integer( getaccesskeyname ) );
		mMethods.put( "commit", new Integer( commit ) );
		mMethods.put( "rollback", new Integer( rollback ) );
		mMethods.put( "connect", new Integer( connect ) );
		mMethods.put( "getcscontext", new Integer( getcscontext ) );
		mMethods.put( "close", new Integer( close ) );
		mMethods.put( "isclosed", new Integer( isclosed ) );
		mMethods.put( "isreadonly", new Integer( isreadonly ) );
		mMethods.put( "iswriteonly", new Integer( iswriteonly ) );
		mMethods.put( "isreadwrite", new Integer( isreadwrite ) );
		mMethods.put( "isjdbc", new Integer( isjdbc ) );

		// The extra spaces inside these parentheses change nothing; the key and boxed value follow
		// the same pattern as every other entry.
		mMethods.put( "inserthistoryattribute", new Integer( inserthistoryattribute  ) );
		mMethods.put( "gethistoryattributevalues", new Integer( gethistoryattributevalues ) );
		mMethods.put( "getnewesthistoryattribute", new Integer( getnewesthistoryattribute  ) );
		mMethods.put( "getoldesthistoryattribute", new Integer( getoldesthistoryattribute ) );
		mMethods.put( "getcountofhistoryattribute", new Integer( getcountofhistoryattribute ) );
		mMethods.put( "getsumfortimeperiodofhistoryattribute", new Integer( getsumfortimeperiodofhistoryattribute ) );
		
		mMethods.put( "readobject", new Integer( readobject ) );
		mMethods.put( "writeobject", new Integer( writeobject ) );
		mMethods.put( "removeobject", new Integer( removeobject ) );
		
		// The two commerce id names are registered last. They select the cases near the end of
		// worker that deal with the connection's access id.
		mMethods.put( "getcommerceid", new Integer( getcommerceid ) );
		mMethods.put( "setcommerceid", new Integer( setcommerceid ) );
	}

	/**
	 * Gets a connection, then runs the single operation chosen by mMethod. Every case reads its
	 * own parameters from vIn, calls one or more connection methods, and either stores a result in
	 * ics or throws when the connection reports failure. vOut is never written, and the method
	 * always returns null once a case completes without throwing.
	 */
	@Override
	protected String worker( ICS ics, FTValList vIn, FTValList vOut ) throws Exception
	{
		// A connection is fetched on every call, before dispatch. Even the cases that do nothing
		// still request one.
		IVisitorDataConnection ivdm = VisitorDataFactory.getConnection( ics );
	
		// mMethod holds the code selected for this call. Any value without a case label falls
		// through to default and throws.
		switch( mMethod )
		{
			// -- Installation and deinstallation methods
			case install:
			{
				// Required parameters:
				//		ACL - Access list
				if ( !ivdm.install( getRequiredString( vIn, "ACL" ) ) )
				{
					// The connection reports install failure by returning false. Turning that into
					// an exception makes the call fail instead of finishing quietly. The ACL text
					// is passed to install unchanged.
					throw new Exception( "Install failed" );
				}
				break;
			}
			case deinstall:
			{
				// deinstall takes no parameters, and a false result is reported the same way as
				// for install.
				if ( !ivdm.deinstall() )
				{
					throw new Exception( "Deinstall failed" );
				}
				break;
			}
			

			// -- Scalar attribute value methods
			case isscalardefined:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set with the result
				//		ATTRIBUTE - Scalar attribute definition identifier
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				String varName = getRequiredString( vIn, "VARNAME" );
				// VISITOR is optional, and getVisitorID falls back to the current visitor from
				// VisitorDataFactory. String.valueOf turns the boolean from isScalarDefined into
				// "true" or "false" before getVariableValue, and a false answer is not treated as
				// an error.
				String visitorID = getVisitorID( ics, vIn );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				
				// Determine whether the attribute is defined and set it in the
				// variable
				ics.SetVar( varName, getVariableValue( String.valueOf( ivdm.isScalarDefined( visitorID, attrID ) ) ) );
				break;
			}
			case getscalarvalue:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set with the result
				//		ATTRIBUTE - Scalar attribute definition identifier
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				String varName = getRequiredString( vIn, "VARNAME" );
				String visitorID = getVisitorID( ics, vIn );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				
				// A null result means the visitor has no value for this attribute. In that case
				// null goes to getVariableValue rather than calling toString on it, which would
				// throw NullPointerException.
				IAttributeValue attrValue = ivdm.getScalarValue( visitorID, attrID );

				// Set the value in the variable
				ics.SetVar( varName, getVariableValue( attrValue != null ? attrValue.toString() : null ) );
				break;
			}
			case setscalarvalue:
			{
				// Required parameters:
				//		ATTRIBUTE - Scalar attribute definition identifier
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				//		VALUE - Attribute value (if a value is not supplied, a null
				//			value is set)
				String visitorID = getVisitorID( ics, vIn );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );

				// We need the attribute definition
				IScalarAttributeDef attrDef = ivdm.getScalarAttributeDef( attrID );
				// The definition supplies the value's type, which lets the raw VALUE text be
				// parsed by createAttributeValue. Without a definition there is no type, so the
				// call fails before the visitor's data is touched.
				if ( attrDef != null )
				{
					// Attempt to set the value using the attribute definition type
					String attrValue = vIn.getValString( "VALUE" );
					// goodString rejects both a missing and an empty VALUE, and either case sends
					// a null value to setScalarValue. Otherwise the text is parsed with the
					// definition's type; for example, VALUE "42" on an integer-typed definition
					// gives createAttributeValue(thatType, "42").
					IAttributeValue attrScalarValue = Utilities.goodString( attrValue ) ? ivdm.createAttributeValue( attrDef.getType(), attrValue ) : null;
					// setScalarValue reports failure with false, and the exception then names both
					// the attribute and the visitor.
					if ( !ivdm.setScalarValue( visitorID, attrID, attrScalarValue ) )
					{
						throw new Exception( "Could not set scalar attribute definition " + attrID + " for visitor " + visitorID );
					}
				}
				else
				{
					// Reached when getScalarAttributeDef returns null for ATTRIBUTE, so no value
					// can be built.
					throw new Exception( "Could not locate scalar attribute definition " + attrID + " while setting its value for visitor " + visitorID );
				}
				break;
			}
			case removescalarvalue:
			{
				// Required parameters:
				//		ATTRIBUTE - Scalar attribute definition identifier
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				String visitorID = getVisitorID( ics, vIn );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );

				// As with setting, a false result from the connection becomes an exception naming
				// the attribute and the visitor.
				if ( !ivdm.removeScalarValue( visitorID, attrID ) )
				{
					throw new Exception( "Could not remove scalar attribute definition " + attrID + " for visitor " + visitorID );
				}

				break;
			}
			case getscalarvalues:
			{
				// Required parameters:
				//		LISTVARNAME - Name of variable to set with the result
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				String listVarName = getRequiredString( vIn, "LISTVARNAME" );
				// All scalar values held for the visitor are registered under LISTVARNAME as one
				// list. Nothing is filtered or converted here.
				String visitorID = getVisitorID( ics, vIn );

				// get the scalar attribute values and register them
				// as a record list
				ics.RegisterList( listVarName, ivdm.getScalarValues( visitorID ) );
				break;
			}


			// -- Access key methods
			case createaccesskey:
			{
				// Required parameters:
				//		ACCESSKEY - Identifier
				//		ACCESSMETHOD - Access method identifier
				//
				// Optional parameters:
				//		DESCRIPTION - Description
				String accessKeyID = getRequiredString( vIn, "ACCESSKEY" );
				// DESCRIPTION may be absent, in which case null is passed to createAccessKey.
				// ACCESSKEY and ACCESSMETHOD are both required.
				String objectDesc = vIn.getValString( "DESCRIPTION" );
				String accessMethodID = getRequiredString( vIn, "ACCESSMETHOD" );

				// Create the access key
				if ( ivdm.createAccessKey( accessKeyID, objectDesc, accessMethodID ) == null )
				{
					// A null return from createAccessKey is the only failure signal checked. The
					// created object is not kept or stored in ics.
					throw new Exception( "Could not create access key " + accessKeyID );
				}
				break;
			}
			// getaccesskey, like the other single-object getters in this switch, is accepted but
			// does nothing, so no variable or object is set.
			case getaccesskey:
			{
				// Not supported by this seed
				break;
			}
			case removeaccesskey:
			{
				// Required parameters:
				//		ACCESSKEY - Identifier
				//
				// Optional parameters:
				String accessKeyID = getRequiredString( vIn, "ACCESSKEY" );

				// Remove the access key
				if ( !ivdm.removeAccessKey( accessKeyID ) )
				{
					// removeAccessKey reports failure with false, which becomes an exception
					// naming the key.
					throw new Exception( "Could not remove access key " + accessKeyID );
				}
				break;
			}
			// Registers every access key object under LISTVARNAME. Unlike the attribute definition
			// listings further down, no access key filter applies here.
			case getallaccesskeyobjects:
			{
				// Required parameters:
				//		LISTVARNAME - Name of variable to set with the result
				//
				// Optional parameters:
				String listVarName = getRequiredString( vIn, "LISTVARNAME" );

				// Register all access keys
				ics.RegisterList( listVarName, ivdm.getAllAccessKeyObjects() );
				break;
			}
			// getaccesskeyname sits with the access key group but, like getaccesskey, performs no
			// action.
			case getaccesskeyname:
			{
				// Not supported by this seed
				break;
			}
			

			// -- Access method methods
			case createaccessmethod:
			{
				// Required parameters:
				//		ACCESSMETHOD - Identifier
				//		CONNECTIONCLASS - Connection class name
				//
				// Optional parameters:
				//		DESCRIPTION - Description
				String accessMethodID = getRequiredString( vIn, "ACCESSMETHOD" );
				String objectDesc = vIn.getValString( "DESCRIPTION" );
				// CONNECTIONCLASS is required and passed to createAccessMethod as plain text. This
				// case never loads or checks that class itself.
				String connectionClass = getRequiredString( vIn, "CONNECTIONCLASS" );

				// Create the access method
				if ( ivdm.createAccessMethod( accessMethodID, objectDesc, connectionClass ) == null )
				{
					// A null return from createAccessMethod is the failure signal, and the created
					// method object is discarded.
					throw new Exception( "Could not create access method " + accessMethodID );
				}
				break;
			}
			case getaccessmethod:
			{
				// Not supported by this seed
				break;
			}
			// Only ACCESSMETHOD is read. A false result from removeAccessMethod becomes an
			// exception.
			case removeaccessmethod:
			{
				// Required parameters:
				//		ACCESSMETHOD - Identifier
				//
				// Optional parameters:
				String accessMethodID = getRequiredString( vIn, "ACCESSMETHOD" );

				// Remove the access method
				if ( !ivdm.removeAccessMethod( accessMethodID ) )
				{
					throw new Exception( "Could not remove access method " + accessMethodID );
				}
				break;
			}
			// Registers every access method object under LISTVARNAME, with no filtering.
			case getallaccessmethodobjects:
			{
				// Required parameters:
				//		LISTVARNAME - Name of variable to set with the result
				//
				// Optional parameters:
				String listVarName = getRequiredString( vIn, "LISTVARNAME" );

				// Register all access methods
				ics.RegisterList( listVarName, ivdm.getAllAccessMethodObjects() );
				break;
			}



			// -- Visitor methods
			case createvisitor:
			{
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				//		DESCRIPTION - Description
				String visitorID = getVisitorID( ics, vIn );
				// VISITOR is optional here too, so a call with no parameters creates a record for
				// the current visitor resolved by VisitorDataFactory. DESCRIPTION may be null.
				String objectDesc = vIn.getValString( "DESCRIPTION" );

				// Create the visitor
				if ( ivdm.createVisitor( visitorID, objectDesc ) == null )
				{
					// createVisitor signals failure with null, and the new visitor object is not
					// kept.
					throw new Exception( "Could not create visitor " + visitorID );
				}
				break;
			}
			case getvisitor:
			{
				// Not supported by this seed
				break;
			}
			case getalias:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set with the result
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				//		ID - Identifier. If a value is not supplied, the default
				//			value is _COMMERCEIDENTIFIER_.
				String varName = getRequiredString( vIn, "VARNAME" );
				String visitorID = getVisitorID( ics, vIn );
				// With no ID parameter, the alias is looked up under the commerce identifier. A
				// call with only VARNAME therefore reads the current visitor's alias for that
				// identifier.
				String identifierID = getAliasIdentifier( ics, vIn );
				String aliasID = ivdm.getAlias( visitorID, identifierID );

				// Whatever getAlias returns, including null, goes through getVariableValue. A
				// missing alias does not raise an exception in this case.
				ics.SetVar( varName, getVariableValue( aliasID ) );
				break;
			}
			case setalias:
			{
				// Required parameters:
				//		ALIAS - Identifier
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				//		ID - Identifier. If a value is not supplied, the default
				//			value is _COMMERCEIDENTIFIER_.
				String visitorID = getVisitorID( ics, vIn );
				String identifierID = getAliasIdentifier( ics, vIn );
				String aliasID = getRequiredString( vIn, "ALIAS" );

				// ALIAS is required. setAlias binds it to the visitor under the chosen identifier,
				// and false from the connection becomes an exception.
				if ( !ivdm.setAlias( visitorID, identifierID, aliasID ) )
				{
					throw new Exception( "Could not set alias " + aliasID + " for visitor " + visitorID );
				}
				break;
			}
			case removealias:
			{
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				//		ID - Identifier. If a value is not supplied, the default
				//			value is _COMMERCEIDENTIFIER_.
				String visitorID = getVisitorID( ics, vIn );
				String identifierID = getAliasIdentifier( ics, vIn );

				// Both the visitor and the identifier default as in getalias, so a call with no
				// parameters removes the current visitor's commerce-identifier alias.
				if ( !ivdm.removeAlias( visitorID, identifierID ) )
				{
					throw new Exception( "Could not remove alias of identifier " + identifierID + " for visitor " + visitorID );
				}
				break;
			}
			case isalias:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set with the result of the call
				//		ALIAS - Value of alias to verify
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				//		ID - Identifier. If a value is not supplied, the default
				//			value is _COMMERCEIDENTIFIER_.
				String varName = getRequiredString( vIn, "VARNAME" );
				String visitorID = getVisitorID( ics, vIn );
				String identifierID = getAliasIdentifier( ics, vIn );
				String aliasID = getRequiredString( vIn, "ALIAS" );

				// Only the result of isAlias is stored, as "true" or "false" text. A false answer
				// is not an error.
				ics.SetVar( varName, getVariableValue( String.valueOf( ivdm.isAlias( visitorID, identifierID, aliasID ) ) ) );
				break;
			}
			// getallaliases is accepted with no action, so LISTVARNAME is not read and no list is
			// registered.
			case getallaliases:
			{
				// Not supported by this seed
				break;
			}
			case removevisitor:
			{
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				String visitorID = getVisitorID( ics, vIn );

				// Remove the visitor
				if ( !ivdm.removeVisitor( visitorID ) )
				{
					// removeVisitor reports failure with false. The visitor id in the message may
					// be the one resolved from the factory rather than one passed in.
					throw new Exception( "Could not remove visitor " + visitorID );
				}
				break;
			}
			// Registers every visitor object under LISTVARNAME. No VISITOR parameter applies here.
			case getallvisitorobjects:
			{
				// Required parameters:
				//		LISTVARNAME - Name of variable to set with the result
				//
				// Optional parameters:
				String listVarName = getRequiredString( vIn, "LISTVARNAME" );

				// Register all visitors
				ics.RegisterList( listVarName, ivdm.getAllVisitorObjects() );
				break;
			}


			// -- Attribute category methods
			case createattributecategory:
			{
				// Required parameters:
				//		CATEGORY - Identifier
				//
				// Optional parameters:
				//		DESCRIPTION - Description
				String attrCategoryID = getRequiredString( vIn, "CATEGORY" );
				String objectDesc = vIn.getValString( "DESCRIPTION" );

				// The definition-creating cases below also call createAttributeCategory, with a
				// null description, whenever they receive a non-empty CATEGORY.
				if ( ivdm.createAttributeCategory( attrCategoryID, objectDesc ) == null )
				{
					throw new Exception( "Could not create attribute category " + attrCategoryID );
				}
				break;
			}
			case getattributecategory:
			{
				// Not supported by this seed
				break;
			}
			case removeattributecategory:
			{
				// Required parameters:
				//		CATEGORY - Identifier
				//
				// Optional parameters:
				String attrCategoryID = getRequiredString( vIn, "CATEGORY" );

				// Remove the attribute category
				if ( !ivdm.removeAttributeCategory( attrCategoryID ) )
				{
					// removeAttributeCategory reports failure with false, and the exception names
					// the category.
					throw new Exception( "Could not remove attribute category " + attrCategoryID );
				}
				break;
			}
			
			// The three category-name listings differ only in which connection method supplies the
			// list. Each registers its list under LISTVARNAME.
			case getscalarattributecategorynames:
            {
                // Required parameters:
                //      LISTVARNAME - Name of variable to place result in
                //
                // Optional parameters:
                String listVarName = getRequiredString( vIn, "LISTVARNAME" );

                ics.RegisterList( listVarName, ivdm.getScalarAttributeCategoryNames() );
                break;
            }
			case gethistoryattributecategorynames:
            {
                // Required parameters:
                //      LISTVARNAME - Name of variable to place result in
                //
                // Optional parameters:
                String listVarName = getRequiredString( vIn, "LISTVARNAME" );

                ics.RegisterList( listVarName, ivdm.getHistoryAttributeCategoryNames() );
                break;
            }
			case gethistoryattributefieldcategorynames:
            {
                // Required parameters:
                //      LISTVARNAME - Name of variable to place result in
                //
                // Optional parameters:
                String listVarName = getRequiredString( vIn, "LISTVARNAME" );

                ics.RegisterList( listVarName, ivdm.getHistoryAttributeFieldCategoryNames() );
                break;
            }
            
			// Registers the full category objects, not just their names, under LISTVARNAME.
			case getallattributecategoryobjects:
			{
				// Required parameters:
				//		LISTVARNAME - Name of variable to place result in
				//
				// Optional parameters:
				String listVarName = getRequiredString( vIn, "LISTVARNAME" );

				ics.RegisterList( listVarName, ivdm.getAllAttributeCategoryObjects() );
				break;
			}



			// -- Scalar attribute definition methods
			case createscalarattributedef:
			{
				// Required parameters:
				//		ATTRIBUTE - Identifier
				//		TYPE - Data type (integer, string, date, etc.)
				//
				// Optional parameters:
				//		DESCRIPTION - Description
				//		CATEGORY - Category the is defined for the attribute
				//		LENGTH - Maximum length for value
				//		ISREQUIRED - Required value flag
				//		DEFAULTVALUE - String representation of attribute default
				//			value for the specified type
				//		CONSTRAINTNAME - Constraint reference (use
				//			createattributevalueconstraint to create one)
				//		CONNECTIONALIAS - Connection alias of the attribute
				//		VALUESOURCE - String identified for the source
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				String objectDesc = vIn.getValString( "DESCRIPTION" );
				String attrCategoryID = vIn.getValString( "CATEGORY" );
				// TYPE is required, and getAttributeType turns it into the connection's numeric
				// type. That one number is used below both to parse DEFAULTVALUE and to define the
				// attribute.
				int attrType = getAttributeType( getRequiredString( vIn, "TYPE" ) );
				// LENGTH defaults to 0 and ISREQUIRED to false when absent. Both only reach the
				// connection on the branch without CONNECTIONALIAS.
				int attrLength = getOptionalInteger( vIn, "LENGTH", 0 );
				boolean attrIsRequired = getOptionalBoolean( vIn, "ISREQUIRED", false );
				String attrValue = vIn.getValString( "DEFAULTVALUE" );
				// A default value object is built only for a non-empty DEFAULTVALUE. It is parsed
				// with the TYPE given in this same call, and this happens before this case creates
				// any category or definition.
				IAttributeValue attrDefaultValue = Utilities.goodString( attrValue ) ?
					ivdm.createAttributeValue( attrType, attrValue ) : null;
				// CONSTRAINTNAME names an object stored earlier, such as one from
				// createattributevalueconstraint. The cast makes an object of any other type there
				// fail with ClassCastException.
				IAttributeValueConstraint attrValueConstraint = (IAttributeValueConstraint)getOptionalObject( ics, vIn, "CONSTRAINTNAME" );
				String attrConnectionAlias = vIn.getValString( "CONNECTIONALIAS" );
				String attrValueSource = vIn.getValString( "VALUESOURCE" );

				// NOTE: if creating the attribute definition fails after this,
				// the attribute category is left behind
				if ( Utilities.goodString( attrCategoryID ) )
				{
					// The category is created before the definition, so it exists when the
					// definition refers to it. It gets a null description, unlike a category made
					// through createattributecategory.
					if ( ivdm.createAttributeCategory( attrCategoryID, null ) == null )
					{
						throw new Exception( "Could not create attribute category " + attrCategoryID + " while creating scalar attribute definition " + attrID );
					}
				}

				// Create the attribute
				IScalarAttributeDef attrDef = null;
				// With a non-empty CONNECTIONALIAS the shorter overload is used, so LENGTH,
				// ISREQUIRED, DEFAULTVALUE, CONSTRAINTNAME and VALUESOURCE are read but not passed
				// on. For example, LENGTH 20 together with a CONNECTIONALIAS produces a call
				// without the 20.
				if ( Utilities.goodString( attrConnectionAlias ) )
				{
					attrDef = ivdm.createScalarAttributeDef( attrID, objectDesc, attrCategoryID, attrType, attrConnectionAlias );
				}
				else
				{
					attrDef = ivdm.createScalarAttributeDef( attrID, objectDesc, attrCategoryID, attrType, attrLength,
						attrIsRequired, attrDefaultValue, attrValueConstraint, attrValueSource );
				}
				// Both overloads report failure by returning null, and the created definition is
				// not stored in ics.
				if ( attrDef == null )
				{
					throw new Exception( "Could not create scalar attribute definition " + attrID );
				}
				break;
			}
			case getscalarattributecategory:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set with the category name
				//		ATTRIBUTE - Scalar attribute definition identifier
				//
				// Optional parameters:
				String varName = getRequiredString( vIn, "VARNAME" );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				ics.SetVar( varName, getVariableValue( ivdm.getScalarAttributeCategory( attrID ) ) );
				break;
			}
			case getscalarattributetype:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set with the type name
				//		ATTRIBUTE - Scalar attribute definition identifier
				//
				// Optional parameters:
				String varName = getRequiredString( vIn, "VARNAME" );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				// getScalarAttributeType uses -1 for a type it can't resolve.
				int attrType = ivdm.getScalarAttributeType( attrID );
				// Any other value is turned back into its type name by the int overload of
				// getAttributeType before being stored in VARNAME.
				if ( attrType != -1 )
				{
					ics.SetVar( varName, getVariableValue( getAttributeType( attrType ) ) );
				}
				else
				{
					throw new Exception( "Could not resolve type for scalar attribute definition " + attrID );
				}
				break;
			}
			case getscalarattributedef:
			{
				// Required parameters:
				//		OBJECTNAME - Variable to set IScalarAttributeDef object
				//		ATTRIBUTE - Scalar attribute definition identifier
				//
				// Optional parameters:
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				// The definition goes to setObject exactly as returned, with no null check in this
				// case.
				setObject( ics, vIn, ivdm.getScalarAttributeDef( attrID ) );
				break;
			}
			case removescalarattributedef:
			{
				// Required parameters:
				//		ATTRIBUTE - Identifier in scalar attribute definition table
				//
				// Optional parameters:
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );

				// Remove the attribute definition
				if ( !ivdm.removeScalarAttributeDef( attrID ) )
				{
					// A false result from removeScalarAttributeDef becomes an exception naming the
					// definition.
					throw new Exception( "Could not remove scalar attribute definition " + attrID );
				}
				break;
			}

			case getallscalarattributedefobjects:
			{
				// Required parameters:
				//		LISTVARNAME - Name of variable to place the scalar
				//			attribute definition objects in
				//
				// Optional parameters:
				//		ACCESSKEY - Name of access key to use to retrieve the
				//			objects. If an access key is not provided, "all" is used.
				String listVarName = getRequiredString( vIn, "LISTVARNAME" );
				String accessKeyID = vIn.getValString( "ACCESSKEY" );

				// Only a missing ACCESSKEY is replaced. For example, a call with just LISTVARNAME
				// ends up calling getAllScalarAttributeDefObjects("all").
				if ( accessKeyID == null )
				{
					accessKeyID = "all";
				}
				ics.RegisterList( listVarName, ivdm.getAllScalarAttributeDefObjects( accessKeyID ) );
				break;
			}

			
			// -- History attribute definition methods
			case createhistoryattributedef:
			{
				// Required parameters:
				//		ATTRIBUTE - Identifier
				//
				// Optional parameters:
				//		DESCRIPTION - Description
				//		CATEGORY - Category the is defined for the attribute
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				String objectDesc = vIn.getValString( "DESCRIPTION" );
				String attrCategoryID = vIn.getValString( "CATEGORY" );

				// NOTE: if creating the attribute definition fails after this,
				// the attribute category is left behind
				if ( Utilities.goodString( attrCategoryID ) )
				{
					// This is the same category step as for scalar definitions. The history
					// definition itself takes only the identifier, description and category, so no
					// type or default value is read.
					if ( ivdm.createAttributeCategory( attrCategoryID, null ) == null )
					{
						throw new Exception( "Could not create attribute category " + attrCategoryID + " while creating history attribute definition " + attrID );
					}
				}

				// Create the attribute
				if ( ivdm.createHistoryAttributeDef( attrID, objectDesc, attrCategoryID ) == null )
				{
					// createHistoryAttributeDef signals failure with null, and the new definition
					// is not kept.
					throw new Exception( "Could not create history attribute definition " + attrID );
				}
				break;
			}
			case gethistoryattributecategory:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set with the category name
				//		ATTRIBUTE - History attribute definition identifier
				//
				// Optional parameters:
				String varName = getRequiredString( vIn, "VARNAME" );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				// Whatever getHistoryAttributeCategory returns, including null, goes through
				// getVariableValue into VARNAME.
				ics.SetVar( varName, getVariableValue( ivdm.getHistoryAttributeCategory( attrID ) ) );
				break;
			}
			case gethistoryattributedef:
			{
				// Required parameters:
				//		OBJECTNAME - Variable to set IHistoryAttributeDef object
				//		ATTRIBUTE - History attribute definition identifier
				//
				// Optional parameters:
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				// Like getscalarattributedef, the fetched history definition goes to setObject
				// without a null check.
				setObject( ics, vIn, ivdm.getHistoryAttributeDef( attrID ) );
				break;
			}
			case removehistoryattributedef:
			{
				// Required parameters:
				//		ATTRIBUTE - Identifier in history attribute definition table
				//
				// Optional parameters:
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );

				// Remove the attribute definition
				if ( !ivdm.removeHistoryAttributeDef( attrID ) )
				{
					// removeHistoryAttributeDef reports failure with false, which becomes an
					// exception.
					throw new Exception( "Could not remove history attribute definition " + attrID );
				}
				break;
			}

			case getallhistoryattributedefobjects:
			{
				// Required parameters:
				//		LISTVARNAME - Name of variable to place the history
				//			attribute definition objects in
				//
				// Optional parameters:
				//		ACCESSKEY - Name of access key to use to retrieve the
				//			objects. If an access key is not provided, "all" is used.
				String listVarName = getRequiredString( vIn, "LISTVARNAME" );
				String accessKeyID = vIn.getValString( "ACCESSKEY" );

				if ( accessKeyID == null )
				{
					accessKeyID = "all";
				}
				// Same default as the scalar listing: a missing ACCESSKEY becomes "all" before the
				// list is registered.
				ics.RegisterList( listVarName, ivdm.getAllHistoryAttributeDefObjects( accessKeyID ) );
				break;
			}
			
			
			// -- History attribute field definition methods
			case isfielddefined:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set result
				//		ATTRIBUTE - Attribute identifier
				//		FIELD - Field identifier
				//
				// Optional parameters:
				String varName = getRequiredString( vIn, "VARNAME" );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				String fieldID = getRequiredString( vIn, "FIELD" );
				// The result is stored as "true" or "false". An undefined field is not an error.
				ics.SetVar( varName, getVariableValue( String.valueOf( ivdm.isFieldDefined( attrID, fieldID ) ) ) );
				break;
			}
			case setfielddefs:
			{
				// Required parameters:
				//		ATTRIBUTE - Attribute identifier
				//		FIELDSET - Set of field identifiers
				//
				// Optional parameters:
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				String fieldSet = getRequiredString( vIn, "FIELDSET" );
				// FIELDSET is split on commas, so "date,amount" yields the two names date and
				// amount.
				Vector names = Utilities.words( fieldSet, "," );
				// The && short-circuits, so with no names the connection is never called and the
				// case ends without error. Otherwise getNameIterator wraps the names for
				// setFieldDefs, and false becomes an exception.
				if ( names.size() > 0 && !ivdm.setFieldDefs( attrID, getNameIterator( ics, names ) ) )
				{
					throw new Exception( "Could not set fields for history attribute definition " + attrID );
				}
				break;
			}
			case removefielddefs:
			{
				// Required parameters:
				//		ATTRIBUTE - Attribute identifier
				//		FIELDSET - Set of field identifiers
				//
				// Optional parameters:
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				String fieldSet = getRequiredString( vIn, "FIELDSET" );
				Vector names = Utilities.words( fieldSet, "," );
				// Uses the same splitting and empty-set rule as setfielddefs, applied to
				// removeFieldDefs.
				if ( names.size() > 0 && !ivdm.removeFieldDefs( attrID, getNameIterator( ics, names ) ) )
				{
					throw new Exception( "Could not remove fields for history attribute definition " + attrID );
				}
				break;
			}
			case getallfielddefs:
			{
				// Required parameters:
				//		ATTRIBUTE - Attribute identifier
				//		LISTVARNAME - List to place data into
				//
				// Optional parameters:
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				String listVarName = getRequiredString( vIn, "LISTVARNAME" );
				// Both ATTRIBUTE and LISTVARNAME are required. The field definitions of that one
				// attribute are registered as a list.
				ics.RegisterList( listVarName, ivdm.getAllFieldDefs( attrID ) );
				break;
			}
			
			case createhistoryattributefielddef:
			{
				// Required parameters:
				//		FIELD - Identifier
				//		TYPE - Data type (integer, string, date, etc.)
				//
				// Optional parameters:
				//		DESCRIPTION - Description
				//		CATEGORY - Category the is defined for the attribute
				//		LENGTH - Maximum length for value
				//		ISREQUIRED - Required value flag
				//		DEFAULTVALUE - String representation of attribute default
				//			value for the specified type
				//		CONSTRAINTNAME - Constraint reference (use
				//			createattributevalueconstraint to create one)
				//		ISKEY - Flag indicating if this value is a key to locate
				//			a history attribute value, or it is strictly a value.
				//			The default is true.
				//		MUSICSONSTRAIN - Flag indicated if this field must encompass
				//			criteria for a history attribute value.
				//		CONNECTIONALIAS - Connection alias of the field
				String fieldID = getRequiredString( vIn, "FIELD" );
				String objectDesc = vIn.getValString( "DESCRIPTION" );
				String attrCategoryID = vIn.getValString( "CATEGORY" );
				// As for scalar definitions, TYPE becomes a numeric type that drives both
				// DEFAULTVALUE parsing and the field definition.
				int fieldType = getAttributeType( getRequiredString( vIn, "TYPE" ) );
				int fieldLength = getOptionalInteger( vIn, "LENGTH", 0 );
				boolean fieldIsRequired = getOptionalBoolean( vIn, "ISREQUIRED", false );
				String fieldValue = vIn.getValString( "DEFAULTVALUE" );
				// ISKEY defaults to true, unlike the other flags, so a field is treated as a key
				// unless the caller passes a false value.
				boolean fieldIsKey = getOptionalBoolean( vIn, "ISKEY", true );
				// The constraint flag is read from the parameter named by mustconstrain and
				// defaults to false.
				boolean fieldIsRequiredConstraint = getOptionalBoolean( vIn, mustconstrain, false );
				// A default value object is built only when DEFAULTVALUE is non-empty, using the
				// numeric type parsed above.
				IAttributeValue fieldDefaultValue = Utilities.goodString( fieldValue ) ?
					ivdm.createAttributeValue( fieldType, fieldValue ) : null;
				// As with scalar definitions, CONSTRAINTNAME must refer to a stored
				// IAttributeValueConstraint, or the cast throws.
				IAttributeValueConstraint fieldValueConstraint = (IAttributeValueConstraint)getOptionalObject( ics, vIn, "CONSTRAINTNAME" );
				String fieldConnectionAlias = vIn.getValString( "CONNECTIONALIAS" );

				// NOTE: if creating the field definition fails after this,
				// the attribute category is left behind
				if ( Utilities.goodString( attrCategoryID ) )
				{
					// The category step matches the other definition cases and runs before the
					// field is created.
					if ( ivdm.createAttributeCategory( attrCategoryID, null ) == null )
					{
						throw new Exception( "Could not create attribute category " + attrCategoryID + " while creating history attribute field definition " + fieldID );
					}
				}

				// Create the field definition
				IHistoryAttributeFieldDef fieldDef = null;
				// With a CONNECTIONALIAS the field keeps its type, constraint, key flag and
				// constraint flag, but LENGTH, ISREQUIRED and DEFAULTVALUE are dropped. Without
				// one, every value parsed above is passed.
				if ( Utilities.goodString( fieldConnectionAlias ) )
				{
					fieldDef = ivdm.createHistoryAttributeFieldDef( fieldID, objectDesc, attrCategoryID,
						fieldType, fieldValueConstraint, fieldIsKey, fieldIsRequiredConstraint, fieldConnectionAlias );
				}
				else
				{
					fieldDef = ivdm.createHistoryAttributeFieldDef( fieldID, objectDesc,
						attrCategoryID, fieldType,
						fieldLength, fieldIsRequired, fieldDefaultValue, fieldValueConstraint,
						fieldIsKey, fieldIsRequiredConstraint );
				}
				if ( fieldDef == null )
				{
					// Both overloads signal failure with null, and the field definition is not
					// stored in ics.
					throw new Exception( "Could not create history attribute field definition " + fieldID );
				}
				break;
			}
			case gethistoryattributefieldcategory:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set with the category name
				//		FIELD - History attribute field definition identifier
				//
				// Optional parameters:
				String varName = getRequiredString( vIn, "VARNAME" );
				String fieldID = getRequiredString( vIn, "FIELD" );
				ics.SetVar( varName, getVariableValue( ivdm.getHistoryAttributeFieldCategory( fieldID ) ) );
				break;
			}
			case gethistoryattributefieldtype:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set with the type name
				//		FIELD - History attribute field definition identifier
				//
				// Optional parameters:
				String varName = getRequiredString( vIn, "VARNAME" );
				String fieldID = getRequiredString( vIn, "FIELD" );
				// As for scalar attributes, -1 marks an unresolved type, and any other number is
				// converted back to its name.
				int fieldType = ivdm.getHistoryAttributeFieldType( fieldID );
				if ( fieldType != -1 )
				{
					ics.SetVar( varName, getVariableValue( getAttributeType( fieldType ) ) );
				}
				else
				{
					throw new Exception( "Could not resolve type for history attribute field definition " + fieldID );
				}
				break;
			}
			case gethistoryattributefielddef:
			{
				// Required parameters:
				//		OBJECTNAME - Variable to set IHistoryAttributeFieldDef object
				//		FIELD - History attribute field definition identifier
				//
				// Optional parameters:
				String fieldID = getRequiredString( vIn, "FIELD" );
				// The field definition is handed to setObject as returned, in the same way as the
				// other definition getters.
				setObject( ics, vIn, ivdm.getHistoryAttributeFieldDef( fieldID ) );
				break;
			}
			case removehistoryattributefielddef:
			{
				// Required parameters:
				//		FIELD - Identifier in history attribute field definition table
				//
				// Optional parameters:
				String fieldID = getRequiredString( vIn, "FIELD" );

				// Remove the field definition
				if ( !ivdm.removeHistoryAttributeFieldDef( fieldID ) )
				{
					// removeHistoryAttributeFieldDef reports failure with false, which becomes an
					// exception naming the field.
					throw new Exception( "Could not remove history attribute field definition " + fieldID );
				}
				break;
			}

			case getallhistoryattributefielddefobjects:
			{
				// Required parameters:
				//		LISTVARNAME - Name of variable to place the history
				//			attribute field definition objects in
				//
				// Optional parameters:
				//		ACCESSKEY - Name of access key to use to retrieve the
				//			objects. If an access key is not provided, "all" is used.
				String listVarName = getRequiredString( vIn, "LISTVARNAME" );
				String accessKeyID = vIn.getValString( "ACCESSKEY" );

				if ( accessKeyID == null )
				{
					accessKeyID = "all";
				}
				// Same ACCESSKEY default as the other definition listings.
				ics.RegisterList( listVarName, ivdm.getAllHistoryAttributeFieldDefObjects( accessKeyID ) );
				break;
			}

			// Accepted but empty. Attribute values are instead built from typed text inside
			// setscalarvalue and the definition-creating cases.
			case createattributevalue:
			{
				break;
			}
			case createhistoryattributevalue:
			{
				// Required parameters:
				//		ATTRIBUTE - Identifying the attribute definition of the value.
				//
				// Optional parameters:
				//		OBJECTNAME - Variable to set IHistoryAttributeValue object
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				
				// The new value object is stored through setObject so that a later
				// inserthistoryattribute call can read it back. A null result from the connection
				// raises an exception instead.
				IHistoryAttributeValue attrValue = ivdm.createHistoryAttributeValue( attrID );
				if ( attrValue != null )
				{
					setObject( ics, vIn, attrValue );
				}
				else
				{
					throw new Exception( "Could not create history attribute value for history attribute definition " + attrID );
				}
				break;
			}
			case createhistoryattributecriteria:
			{
				// Required parameters:
				//		ATTRIBUTE - Identifying the attribute definition of the value.
				//
				// Optional parameters:
				//		OBJECTNAME - Variable to set IHistoryAttributeCriteria object
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );

				// Criteria stored here can be passed by name as CRITERIANAME to the newest,
				// oldest, count and sum cases.
				IHistoryAttributeCriteria attrCriteria = ivdm.createHistoryAttributeCriteria( attrID );
				if ( attrCriteria != null )
				{
					setObject( ics, vIn, attrCriteria );
				}
				else
				{
					throw new Exception( "Could not create history attribute criteria for history attribute definition " + attrID );
				}
				break;
			}
			case createattributevalueconstraint:
			{
				// Required parameters:
				//		TYPE - Type of attribute constraint
				//
				// Optional parameters:
				//		ASSETTYPE - Asset type to use to retrieve a list of values
				//		ASSETATTRIBUTE - Asset type attribute to use to retrieve
				//			a list of values
				//		OBJECTNAME - Variable to set IAttributeValueConstraint object
				int conType = getConstraintType( getRequiredString( vIn, "TYPE" ) );
				// ASSETTYPE and ASSETATTRIBUTE are optional and go to the connection as null when
				// absent. The required TYPE text is converted by getConstraintType.
				String assetType = vIn.getValString( "ASSETTYPE" );
				String assetAttribute = vIn.getValString( "ASSETATTRIBUTE" );

				IAttributeValueConstraint attrValueConstraint = ivdm.createAttributeValueConstraint( conType, assetType, assetAttribute );
				// The constraint is stored through setObject as returned. It can then be named as
				// CONSTRAINTNAME when creating a scalar or field definition.
				setObject( ics, vIn, attrValueConstraint );
				break;
			}

			// -- History attribute value methods
			case inserthistoryattribute:
			{
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//			value will be resolved using the VisitorDataFactory
				//			if not supplied
				String visitorID = getVisitorID( ics, vIn );
				// The stored object must be an IHistoryAttributeValue, such as one from
				// createhistoryattributevalue. The cast fails with ClassCastException for any
				// other type.
				IHistoryAttributeValue attrValue = (IHistoryAttributeValue)getObject( ics, vIn );

				// insertHistoryAttribute reports failure with false, and the message names the
				// visitor only.
				if ( !ivdm.insertHistoryAttribute( visitorID, attrValue ) )
				{
					throw new Exception( "Could not insert history attribute value for visitor " + visitorID );
				}
				break;
			}
			// gethistoryattributevalues is accepted with no action. The newest, oldest, count and
			// sum cases are the history reads this switch carries out.
			case gethistoryattributevalues:
			{
				// Not supported by this seed
				break;
			}
			case getnewesthistoryattribute:
			{
				// Required parameters:
				//		ATTRIBUTE - History attribute definition identifier
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//		CRITERIANAME - History attribute criteria reference
				//		START - Start time (default 0)
				//		END - End time (default 0)
				String visitorID = getVisitorID( ics, vIn );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				// CRITERIANAME is optional and picks up a stored object such as one from
				// createhistoryattributecriteria. The cast requires IHistoryAttributeCriteria.
				IHistoryAttributeCriteria attrCriteria = (IHistoryAttributeCriteria)getOptionalObject( ics, vIn, "CRITERIANAME" );
				// START and END default to 0 when absent. Both are passed to the connection
				// unchanged, so what a 0 bound means is decided there.
				long startTime = getOptionalLong( vIn, "START", 0L );
				long endTime = getOptionalLong( vIn, "END", 0L );

				// The newest matching value is stored through setObject rather than as a variable.
				IHistoryAttributeValue attrValue = ivdm.getNewestHistoryAttribute( visitorID, attrID, attrCriteria, startTime, endTime );
				setObject( ics, vIn, attrValue );
				break;
			}
			case getoldesthistoryattribute:
			{
				// Required parameters:
				//		ATTRIBUTE - History attribute definition identifier
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//		CRITERIANAME - History attribute criteria reference
				//		START - Start time (default 0)
				//		END - End time (default 0)
				String visitorID = getVisitorID( ics, vIn );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				IHistoryAttributeCriteria attrCriteria = (IHistoryAttributeCriteria)getOptionalObject( ics, vIn, "CRITERIANAME" );
				long startTime = getOptionalLong( vIn, "START", 0L );
				long endTime = getOptionalLong( vIn, "END", 0L );

				// Uses the same inputs and defaults as getnewesthistoryattribute; only the
				// connection method differs.
				IHistoryAttributeValue attrValue = ivdm.getOldestHistoryAttribute( visitorID, attrID, attrCriteria, startTime, endTime );
				setObject( ics, vIn, attrValue );
				break;
			}
			case getcountofhistoryattribute:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set with the count
				//		ATTRIBUTE - History attribute definition identifier
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//		CRITERIANAME - History attribute criteria reference
				//		START - Start time (default 0)
				//		END - End time (default 0)
				String varName = getRequiredString( vIn, "VARNAME" );
				String visitorID = getVisitorID( ics, vIn );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				IHistoryAttributeCriteria attrCriteria = (IHistoryAttributeCriteria)getOptionalObject( ics, vIn, "CRITERIANAME" );
				long startTime = getOptionalLong( vIn, "START", 0L );
				long endTime = getOptionalLong( vIn, "END", 0L );

				// The int count is stored as decimal text, so a count of 3 becomes "3".
				ics.SetVar( varName, getVariableValue( Integer.toString( ivdm.getCountOfHistoryAttribute( visitorID, attrID,
					attrCriteria, startTime, endTime ) ) ) );
				break;
			}
			case getsumfortimeperiodofhistoryattribute:
			{
				// Required parameters:
				//		VARNAME - Name of variable to set with the sum
				//		ATTRIBUTE - History attribute definition identifier
				//		FIELD - Field to sum
				//
				// Optional parameters:
				//		VISITOR - Visitor identifier
				//		CRITERIANAME - History attribute criteria reference
				//		START - Start time (default 0)
				//		END - End time (default 0)
				String varName = getRequiredString( vIn, "VARNAME" );
				String visitorID = getVisitorID( ics, vIn );
				String attrID = getRequiredString( vIn, "ATTRIBUTE" );
				String fieldID = getRequiredString( vIn, "FIELD" );
				IHistoryAttributeCriteria attrCriteria = (IHistoryAttributeCriteria)getOptionalObject( ics, vIn, "CRITERIANAME" );
				long startTime = getOptionalLong( vIn, "START", 0L );
				long endTime = getOptionalLong( vIn, "END", 0L );

				// The sum of FIELD over the matching values comes back as a BigDecimal.
				BigDecimal sum = ivdm.getSumForTimePeriodOfHistoryAttribute( visitorID, attrID, fieldID,
					attrCriteria, startTime, endTime );
				// BigDecimal.toString keeps the scale, so a sum of 12.50 is stored as "12.50", not
				// "12.5".
				ics.SetVar( varName, getVariableValue( sum.toString() ) );
				break;
			}

			// -- Connection methods (not supported by this seed)
			case commit:
			{
				// The connection lifecycle codes have empty cases. The connection obtained at the
				// top of worker is not committed, rolled back or closed by them.
				break;
			}
			case rollback:
			{
				break;
			}
			case connect:
			{
				break;
			}
			case getcscontext:
			{
				break;
			}
			case close:
			{
				break;
			}
			case isclosed:
			{
				break;
			}
			case isreadonly:
			{
				break;
			}
			case iswriteonly:
			{
				break;
			}
			case isreadwrite:
			{
				break;
			}
			case isjdbc:
			{
				break;
			}

			// -- Implementation specific functionality
			
            case getcommerceid:
                {
                    // Required parameters:
                    //      VARNAME - Name of variable to set with the ID
                    //      ACCESSKEY - Access key to use
                    //
                    // Get the access id used by the database implementation
                    // during query resolution
                    String accessID = getRequiredString( vIn, "ACCESSKEY" );
                                        
                    // ACCESSKEY is read before VARNAME. getAccessID's result for that key is
                    // stored through getVariableValue.
                    ics.SetVar( getRequiredString( vIn, "VARNAME" ), getVariableValue( ivdm.getAccessID( accessID ) ) );
                    break;
                }
                
            case setcommerceid:
                {
                    // Required parameters:
                    //      ACCESSKEY - Name of access key to use
                    //
                    // Optional parameters:
                    //      ID - The commerce id to set
                    //
                    // Set the access id used by the database implementation
                    // during query resolution
                    String accessID = getRequiredString( vIn, "ACCESSKEY" );
                    
                    // note - id may be null
                    ivdm.setAccessID( accessID, vIn.getValString( "ID" ) );
                    break;
                }
            // The three object codes share one empty case, so a call with any of them ends
            // normally with no output.
            case readobject:
            case writeobject:
            case removeobject:
                // Not supported by this seed
                break;

			// Reached only for a code without a case label, such as 23 or 24.
			default:
				throw new Exception( "Invalid tag method!" );
		}

		// No output values
		return null;
	}

	/**
	 * Returns the shared static table itself, so any change made through the returned reference
	 * affects every instance.
	 */
	@Override
	protected Hashtable getMethodHash()
	{
		return mMethods;
	}

	//
	// Convenience methods used for implementation needs
	//

	static String getVisitorID( ICS ics, FTValList vIn )
	{
		// Only a missing VISITOR triggers the fallback to VisitorDataFactory.getCurrentVisitorID;
		// any supplied value is used as given. Every case that takes a visitor resolves it through
		// this method.
		String visitorID = vIn.getValString( "VISITOR" );
		if ( visitorID == null )
		{
			// Use the current visitor identifier
			visitorID = VisitorDataFactory.getCurrentVisitorID( ics );
		}
		return visitorID;
	}

	/**
	 * Returns ID from vIn, or COMMERCEALIAS_IDENTIFIER when ID is absent. All four alias cases use
	 * it, so they default the same way.
	 */
	static String getAliasIdentifier( ICS ics, FTValList vIn )
	{
		// Default to the commerce identifier
		String identifierID = vIn.getValString( "ID" );
		if ( identifierID == null )
		{
			identifierID = COMMERCEALIAS_IDENTIFIER;
		}
		return identifierID;
	}

	/**
	 * The default alias identifier used by getAliasIdentifier when a call has no ID parameter.
	 */
	private static final String COMMERCEALIAS_IDENTIFIER = "_COMMERCEIDENTIFIER_";

	/**
	 * The parameter key for the field definition's constraint flag, read only in
	 * createhistoryattributefielddef. Callers must send exactly this key.
	 */
	private static final String mustconstrain = "MUSICSONSTRAIN";
}
