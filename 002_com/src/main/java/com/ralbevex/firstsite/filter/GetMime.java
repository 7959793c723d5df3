/*
 * Derives a MIME type for an asset from a file-valued input attribute and stores it as a derived
 * value on an output attribute, acting as a filter that the asset framework calls back into. Both
 * attribute names come from the administrator's filter arguments, keyed by the two argument-name
 * constants, and the two private lookup helpers turn them into attribute identifiers before use.
 * The framework learns the argument names from getLegalArguments and offers choices for them from
 * getArgumentLegalValues. It learns the derived attribute and its inputs from
 * describeDerivedAttributes and getDependencies, and runs filterAsset for each asset. The
 * replication methods translate and check the same two argument names when the attribute type is
 * copied to another site, and the class holds only static constants and a shared logger.
 */
package com.ralbevex.firstsite.filter;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.IList;

import com.zalralix.assetframework.interfaces.AssetTypeManagerFactory;
import com.zalralix.assetframework.interfaces.IAssetManager;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.basic.interfaces.IListBasic;
import com.zalralix.gator.interfaces.IFilter;
import com.zalralix.gator.interfaces.IFilterDependencies;
import com.zalralix.gator.interfaces.IFilterDescription;
import com.zalralix.gator.interfaces.IFilterEnvironment;
import com.zalralix.gator.interfaces.IFilterableAssetInstance;
import com.zalralix.xcelerate.interfaces.IReplicate;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Filter to extract mime type of a file stored in Gator FileData attribute
 * 
 */

public class GetMime implements IFilter {

	/**
	 * Shared empty result for getArgumentLegalValues when the attribute type has no assets, so
	 * that case yields an empty array rather than null.
	 */
	final private static String[] ZERO_LENGTH_STRING_ARRAY = {};

	/**
	 * Used both as the key into the filter-argument list and as the label getLegalArguments hands
	 * back, so changing it changes which stored argument values are found.
	 */
	private static final String ARG_INPUTATTR = "Input attribute name";
	private static final String ARG_OUTPUTATTR = "Output attribute name";
	/**
	 * One static logger serves every instance; getLog only returns it.
	 */
	private static final Log log = LogFactory.getLog("oracle.wcsites.firstsite.filter");

	/**
	 * The framework-supplied list is ignored; all configuration is read on each call from the
	 * filterArguments parameter instead.
	 */
	public GetMime(FTValList gatorArgs) {
	}

	/**
	 * Returns a URL that can be used to allow users editing the arguments to
	 * this filter in a forms like interface. Since the GetMime filter doesn't
	 * provide an interface for users to input information, <code>null</code> is
	 * returned.
	 * 
	 * @param filterEnvironment
	 *            environment object from which the filter can get information
	 *            about the asset type to which it has been added
	 * @param loginName
	 *            login name of the user currently accessing this management
	 *            interface
	 * @param filterIdentifier
	 *            the ID that can be used to access the filter.
	 * @param filterArguments
	 *            The arguments provided by administrators for the filter.
	 * @return this method returns <code>null</code>
	 */
	@Override
	public String getFilterEditURL(IFilterEnvironment filterEnvironment,
			String loginName, String filterIdentifier, FTValList filterArguments)
			throws AssetException {
		return null;
	}

	/**
	 * This is the heart of every filter. It is the method that gets invoked to
	 * perform the filter's functionality.
	 * 
	 * @param lProc
	 *            environment object from which the filter can get information
	 *            about the asset type to which it has been added
	 * @param filterIdentifier
	 *            This is the identifier that refers to this specific instance
	 *            of this filter.
	 * @param filterArguments
	 *            The arguments provided by administrators for the filter.
	 * @param asset
	 *            The asset that has to be filtered by this filter.
	 */
	@Override
	public void filterAsset(IFilterEnvironment lProc, String filterIdentifier,
			FTValList filterArguments, IFilterableAssetInstance asset)
			throws AssetException {
		// Both lookups give attribute identifiers, not the names the administrator chose; either
		// is null when its argument is unset.
		String attrInput = getInputAttrID(lProc, filterArguments);
		String attrOutput = getOutputAttrID(lProc, filterArguments);

		// Without an output attribute there is nowhere to store the result, so the MIME lookup is
		// skipped entirely.
		if (attrOutput != null) {
			IListBasic assetlist = asset.getAttribute(attrInput);

			// A null list means the asset carries no value for the input attribute; the filter
			// logs a warning and leaves the asset without a derived value rather than failing.
			if (assetlist == null) {
				getLog().warn("getMime Couldn't read attribute values!");
				return;
			}

			try {
				// FileType works from the value in the urlvalue column of the input attribute's
				// list; if that column is absent, getValue throws NoSuchFieldException, which is
				// caught below.
				FileType ft=new FileType(assetlist.getValue("urlvalue"));
				String mimetype=ft.getMimetype();
				getLog().debug("mimetype:"+mimetype);

				// Stores the MIME type under this filter instance's identifier and the output
				// attribute's identifier, the same pair declared in describeDerivedAttributes.
				asset.addDerivedDataValue(filterIdentifier, attrOutput, mimetype);
			} catch (NoSuchFieldException e) {
				// A missing column is logged and swallowed, so the asset goes on without the
				// derived value instead of the whole filter call failing.
				getLog().error(e.getMessage(),e);
			}			
		}

		IListBasic assetlist = asset.getAttribute(attrInput);

		if (assetlist == null) {
			getLog().warn("getMime Couldn't read attribute values!");
			return;
		}

	}

	/**
	 * This method describes the derived attributes that this filter adds to the
	 * asset's tree. Please be aware that the method does not add any new value
	 * to any node in the asset's tree. However, for each derived attribute, it
	 * specifies the attribute name, the attribute type, and whether the
	 * attribute is a simple or group-based attribute.
	 * 
	 * @param lProc
	 *            environment object from which the filter can get information
	 *            about the asset type to which it has been added
	 * @param filterIdentifier
	 *            This is the identifier that refers to this specific instance
	 *            of this filter.
	 * @param filterArguments
	 *            The arguments provided by administrators for the filter.
	 * @param attrTypeName
	 *            The type of the attribute/attribute group for which this is
	 *            being requested.
	 * @param groupTypeName
	 *            In case attrTypeName represents a group, then this represents
	 *            the group type's name, otherwise, null.
	 * @param description
	 *            An object through which information about the attributes
	 *            (simple or group) that this filter adds can be defined.
	 */
	@Override
	public void describeDerivedAttributes(IFilterEnvironment lProc,
			String filterIdentifier, FTValList filterArguments,
			String attrTypeName, String groupTypeName,
			IFilterDescription description) throws AssetException {
		// Uses the same output lookup as filterAsset, so the declared attribute and the stored
		// value share one identifier; with no output argument nothing is declared.
		String attrOutput = getOutputAttrID(lProc, filterArguments);
		if (attrOutput != null)
			description.addAttribute(filterIdentifier, attrOutput, false, true);
	}

	/**
	 * For every derived attribute added by a filter, every other attribute that
	 * it depends on also has to be noted (i.e. what other attributes have to be
	 * retrieved in order to calculate this derived attribute). This is so that
	 * when another attribute needs to be retrieved from the database or added
	 * to the tree, then this filter can be correctly applied to the attribute,
	 * otherwise, there may be problems if it is first retrieved and then has to
	 * be filtered by the filter.
	 * 
	 * @param lProc
	 *            environment object from which the filter can get information
	 *            about the asset type to which it has been added
	 * @param filterIdentifier
	 *            This is the identifier that refers to this specific instance
	 *            of this filter.
	 * @param filterArguments
	 *            The arguments provided by administrators for the filter.
	 * @param attrTypeName
	 *            The type of the attribute/attribute group for which this is
	 *            being requested.
	 * @param groupTypeName
	 *            In case attrTypeName represents a group, then this represents
	 *            the group type's name, otherwise, null.
	 * @param dependencies
	 *            An object that allows defining the dependency of this derived
	 *            attribute on other simple or group-attributes.
	 */
	@Override
	public void getDependencies(IFilterEnvironment lProc,
			String filterIdentifier, FTValList filterArguments,
			String attrTypeName, String groupTypeName,
			IFilterDependencies dependencies) throws AssetException {
		String attrInput = getInputAttrID(lProc, filterArguments);
		String attrOutput = getOutputAttrID(lProc, filterArguments);

		// Both attributes are registered as existence dependencies under the filter's attribute
		// type, so the framework knows this filter needs them; each is skipped when its argument
		// is unset.
		if (attrInput != null)
			dependencies.addExistsToDeps(lProc.getAttributeType(), attrInput);
		if (attrOutput != null)
			dependencies.addExistsToDeps(lProc.getAttributeType(), attrOutput);
	}

	/**
	 * Defines what the arguments of this filter would be. Each filter can take
	 * arguments which control the type of information that is added to the
	 * asset's tree. Moreover, in the case of an attribute-selector, the value
	 * of such an argument is actually the name of the attribute, while in case
	 * of an attribute-group-selector, the value of the argument is the name of
	 * the group.
	 * 
	 * @param lProc
	 *            environment object from which the filter can get information
	 *            about the asset type to which it has been added
	 * @param filterIdentifier
	 *            This is the identifier that refers to this specific instance
	 *            of this filter.
	 * @return the list of arguments for this filter
	 */
	@Override
	public FTValList getLegalArguments(IFilterEnvironment lProc,
			String filterIdentifier) throws AssetException {
		// Each argument name serves as both its key and its value; getArgumentLegalValues then
		// supplies the selectable values for each name.
		FTValList output = new FTValList();
		output.setValString(ARG_INPUTATTR, ARG_INPUTATTR);
		output.setValString(ARG_OUTPUTATTR, ARG_OUTPUTATTR);

		return output;
	}

	/**
	 * Returns the list of legal values for an individual argument. When
	 * selecting an argument, you can only set its value to be a valid value
	 * from this list. For an <code>attribute-selector</code> the value of a
	 * argument is actually the name of an attribute, while for
	 * <code>attribute-group-selector</code> the value is a group's name.
	 * 
	 * @param lProc
	 *            environment object from which the filter can get information
	 *            about the asset type to which it has been added
	 * @param filterIdentifier
	 *            This is the identifier that refers to this specific instance
	 *            of this filter.
	 * @param argumentName
	 *            the name of the argument previously returned by
	 *            <code>getLegalArguments</code> method.
	 * @return the list of legal values for the argument.
	 */
	@Override
	public String[] getArgumentLegalValues(IFilterEnvironment lProc,
			String filterIdentifier, String argumentName)
			throws AssetException {
		// Both arguments select an attribute, so they share one list of choices; any other
		// argument name yields null.
		if ((argumentName.equals(ARG_INPUTATTR))
				|| (argumentName.equals(ARG_OUTPUTATTR))) {
			// Finds the asset manager for the attribute type this filter is attached to and lists
			// all of that type's assets in sorted order.
			IAssetTypeManager mgr = AssetTypeManagerFactory.getATM(lProc
					.getICS());
			String attType = lProc.getAttributeType();

			IAssetManager attr = mgr.locateAssetManager(attType);
			IList list = attr.getAllAssetListSorted(null);

			if (!list.hasData()) {
				return ZERO_LENGTH_STRING_ARRAY;
			}

			// The array is sized from numRows and the loop fills one slot per row, so its length
			// matches the number of names read.
			String[] names = new String[list.numRows()];

			try {
				// Rows are numbered from 1 while the array starts at 0, so row i+1 goes into
				// names[i]; with three rows, rows 1, 2 and 3 fill names[0], names[1] and names[2],
				// and the loop stops when moveToRow reports no fourth row.
				for (int i = 0; list.moveToRow(3, i + 1); ++i) {
					names[i] = list.getValue("name");
				}
			} catch (NoSuchFieldException e) {
				// The error number is set on the ICS object before throwing, so callers that check
				// it see the failure as well as callers that catch the exception.
				lProc.getICS().SetErrno(-14000);
				throw new AssetException(e.getMessage());
			}
			return names;
		} else {
			return null;
		}
	}

	/**
	 * This method is used to replicate arguments to a specific filter instance.
	 * It assumes that the arguments have been validated and are all legal
	 * depending on the specified parameters given inside the IReplicate object.
	 * Anytime an asset is being replication, their fields are translated into
	 * matching fields inside the target SharedAsset/SharedSite.
	 * 
	 * @param lProc
	 *            Object containing information about type to which the filter
	 *            is being applied
	 * @param filterIdentifier
	 *            This is the identifier that refers to this specific instance
	 *            of this filter.
	 * @param filterArguments
	 *            New arguments for sub-asset filter.
	 * @param replicateObject
	 *            Object containing parameters for replication of the parent
	 *            asset.
	 */
	@Override
	public FTValList replicateArguments(IFilterEnvironment lProc,
			String filterIdentifier, FTValList filterArguments,
			IReplicate replicateObject) throws AssetException {
		// output refers to the same list object as filterArguments, so the caller's argument list
		// is changed in place and also returned.
		FTValList output = filterArguments;

		String attrtype = lProc.getAttributeType();
		String oldarg = filterArguments.getValString(ARG_INPUTATTR);
		String newarg = oldarg;
		if (oldarg != null) {
			// Maps the configured attribute name to its name in the target site; a null or empty
			// result keeps the old name. Example: if "Doc" maps to "Doc_2" the argument becomes
			// "Doc_2", and if it maps to "" it stays "Doc".
			newarg = replicateObject.getNewAssetNameForNewAssetType(oldarg,
					attrtype);
			if (newarg == null || newarg.length() == 0)
				newarg = oldarg;
		}
		output.setValString(ARG_INPUTATTR, newarg);

		// Same translation as for the input attribute, applied to the output attribute name, again
		// falling back to the old name when no mapping is returned.
		oldarg = filterArguments.getValString(ARG_OUTPUTATTR);
		newarg = oldarg;
		if (oldarg != null) {
			newarg = replicateObject.getNewAssetNameForNewAssetType(oldarg,
					attrtype);
			if (newarg == null || newarg.length() == 0)
				newarg = oldarg;
		}
		output.setValString(ARG_OUTPUTATTR, newarg);

		return output;
	}

	/**
	 * This method confirms that the arguments to a specific filter are legal.
	 * If one of the arguments are not, a explanatory error message should be
	 * placed into the asset returned by the <code>TransferObjectFactory</code>
	 * contained in the <code>IReplicate</code> object as interpretted by
	 * <code>ReplicationManager</code>.
	 * 
	 * @param lProc
	 *            Object containing information about type to which the filter
	 *            is being applied
	 * @param filterArguments
	 *            New arguments for sub-asset filter.
	 * @param replicateObject
	 *            Object containing parameters for replication of the parent
	 *            asset.
	 */
	@Override
	public void checkArguments(IFilterEnvironment lProc,
			String filterIdentifier, FTValList filterArguments,
			IReplicate replicateObject) throws AssetException {
		// Each configured attribute name is checked against the target shared asset for the
		// filter's attribute type; an unset argument is not checked at all.
		String attrtype = lProc.getAttributeType();
		String arg = filterArguments.getValString(ARG_INPUTATTR);

		if (arg != null)
			replicateObject.checkNewAssetNameInSharedAsset(lProc.getICS(), arg,
					attrtype);

		arg = filterArguments.getValString(ARG_OUTPUTATTR);

		if (arg != null)
			replicateObject.checkNewAssetNameInSharedAsset(lProc.getICS(), arg,
					attrtype);
	}

	/***
	 * This internal method is used to look up the identifier of the input
	 * attribute named in the filter arguments.
	 * @param lProc
	 *            environment object from which the filter can get information
	 *            about the asset type to which it has been added
	 * @param filterArguments
	 *            The arguments provided by administrators for the filter.
	 * @return the identifier of the input attribute, or <code>null</code> if
	 *         no input attribute name is set
	 * @throws AssetException
	 *             if the method fails to obtain the identifier of the input
	 *             attribute.
	 */
	private String getInputAttrID(IFilterEnvironment lProc,
			FTValList filterArguments) throws AssetException {
		// An unset argument yields null here, which is returned without a lookup so that callers
		// can skip their work for that attribute.
		String attrInput = filterArguments.getValString(ARG_INPUTATTR);

		if (attrInput == null) {
			return null;
		}
		// Converts the administrator-chosen attribute name into the identifier that getAttribute,
		// addDerivedDataValue and the dependency calls expect.
		return lProc.getAttributeIdentifier(attrInput);
	}

	/**
	 * Works like getInputAttrID but reads the output-attribute argument; returns null when that
	 * argument is unset, which turns off both the derived value and its declaration.
	 */
	private String getOutputAttrID(IFilterEnvironment lProc,
			FTValList filterArguments) throws AssetException {
		String attrOutput = filterArguments.getValString(ARG_OUTPUTATTR);

		if (attrOutput == null) {
			return null;
		}
		return lProc.getAttributeIdentifier(attrOutput);
	}

	/**
	 * Static accessor for the shared logger, used by filterAsset for its warnings, debug output
	 * and errors.
	 */
	private static Log getLog() {
		return log;
	}

}
