/*
 * Manages the WCS_Controller asset type: it defines the type's table columns, reads, saves, voids
 * and deletes controller assets, and keeps a matching element catalog entry in step with each
 * asset row. Saving derives the root element from the package declaration in the Groovy source
 * plus the asset name, writes the row through the parent manager, and replaces the catalog entry.
 * It then registers a post-commit callback that compiles the controller through the
 * ControllerProcessor. Compile and remove outcomes are published through ICS objects and variables
 * under the CONTROLLER_ERROR key family. setupReferences must run first, because reads, deletes
 * and saves all rely on the catalog table and lock manager it creates.
 */
package com.zalralix.xcelerate.asset;

import COM.AldeNo.Common.ControllerException;
import COM.AldeNo.Common.ControllerProcessorImpl;
import COM.AldeNo.Interfaces.ControllerProcessor;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.assetapi.def.AttributeDef;
import com.ralbevex.assetapi.def.AttributeDefProperties;
import com.ralbevex.assetapi.def.AttributeTypeEnum;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionCallback;
import com.ralbevex.cs.core.db.TransactionEvent;
import com.zalralix.assetframework.complexasset.AssetManager;
import com.zalralix.assetframework.complexasset.ComplexAsset;
import com.zalralix.assetframework.interfaces.IAssetTypeManager;
import com.zalralix.basic.interfaces.AssetException;
import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.ColumnConstraint;
import com.zalralix.framework.objects.ColumnDefinition;
import com.zalralix.framework.objects.ContentCatalog;
import com.zalralix.xcelerate.common.CompositionValues;
import com.zalralix.xcelerate.common.ElementCatalogTable;
import com.zalralix.xcelerate.common.MapValues;
import com.zalralix.xcelerate.interfaces.IAssetDataAccumulator;
import com.zalralix.xcelerate.interfaces.IAssetTypeProperties;
import com.zalralix.xcelerate.interfaces.IElementCatalogEntry;
import com.zalralix.xcelerate.interfaces.ILockManager;
import com.zalralix.xcelerate.interfaces.LockManagerFactory;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ControllerAssetManager extends AssetManager
{

	public static final String NAME = "name";
	private static final String ROOTELEMENT = "rootelement";
	private static final String CATEGORY = "category";
	private static final String GROOVY_TYPE = ".groovy";
	/**
	 * Evaluates to this class's full name, a dot, then the ControllerException class name;
	 * CURRENT_CONTROLLER and CURRENT_CONTROLLER_SUCCESS append suffixes to it, so all three ICS
	 * keys share one prefix.
	 */
	public static final String CONTROLLER_ERROR = ControllerAssetManager.class.getName() + "." + ControllerException.class.getName();

	public static final String CURRENT_CONTROLLER = CONTROLLER_ERROR + ".currentController";
	public static final String CURRENT_CONTROLLER_SUCCESS = CURRENT_CONTROLLER + ".success";
	private static final Log log = LogFactory.getLog("oracle.wcsites.controller");

	/**
	 * Order matters to install: index 0 (name) and index 1 (rootelement) get their own
	 * constraints, and every entry from index 2 on, here only category, gets the cc_Null
	 * constraint.
	 */
	private static final AssetColDef[] ControllerAssetDef = {new AssetColDef(NAME, Types.VARCHAR, 255, true, false),
															 new AssetColDef(ROOTELEMENT, Types.VARCHAR, 255, true, false),
															 new AssetColDef(CATEGORY, Types.VARCHAR, 4, false, false, "Category")};
	/**
	 * Both fields stay null until setupReferences runs, so calling read, delete or save before it
	 * fails.
	 */
	private ILockManager lockManager = null;
	private ElementCatalogTable elementCatalogTable = null;
	/**
	 * One processor per manager instance, shared by the voiding path and by every post-commit
	 * compile callback this manager registers.
	 */
	private ControllerProcessor<?> controllerProcessor = new ControllerProcessorImpl();

	/**
	 * Group 1 captures the package name after the keyword "package", such as com.example, with
	 * optional surrounding whitespace.
	 */
	private static final String REGEX_PACKAGE_PARSER = "\\s*package\\s*([a-zA-Z_$][\\w$]*(?:.[a-zA-Z_$][\\w$]*)*)\\s*"; //$NON-NLS-1$

	@Override
	public void setupReferences(ICS ics, IAssetTypeManager atm, String subtype) throws AssetException
	{
		// The subtype argument is ignored; the parent is always set up with the WCS_Controller
		// type.
		super.setupReferences(ics, atm, "WCS_Controller");
		elementCatalogTable = new ElementCatalogTable(ics);
		lockManager = LockManagerFactory.make(ics);
	}

	public ComplexAsset create()
	{
		return create(null);
	}

	/**
	 * The asset is bound to this manager's ICS handle and primary table; a null id comes from the
	 * no-argument create.
	 */
	public ComplexAsset create(Long id)
	{

		ControllerAsset asset = new ControllerAsset(csHandle, assetPrimaryTableName, id);
		return asset;
	}

	public void install(Vector schema, String uploaddir, String baseAcl, boolean errorTrack) throws AssetException
	{
		Vector cc_Unique_NotNull = new Vector(2);
		cc_Unique_NotNull.addElement(new ColumnConstraint(csHandle, 3));

		Vector cc_Null = new Vector(2);
		cc_Null.addElement(new ColumnConstraint(csHandle, 1));

		Vector cc_NotNull = new Vector(2);
		cc_NotNull.addElement(new ColumnConstraint(csHandle, 2));

		// name gets cc_Unique_NotNull and rootelement gets cc_NotNull; the custom columns are
		// added to the schema before the parent install sees it.
		ColumnDefinition coldef = ControllerAssetDef[0].makeColDef(csHandle, cc_Unique_NotNull);
		schema.addElement(coldef);

		coldef = ControllerAssetDef[1].makeColDef(csHandle, cc_NotNull);
		schema.addElement(coldef);

		for (int i = 2; i < ControllerAssetDef.length; ++i)
		{
			coldef = ControllerAssetDef[i].makeColDef(csHandle, cc_Null);
			schema.addElement(coldef);
		}

		super.install(schema, uploaddir, baseAcl, errorTrack);
	}

	public void deinstall() throws AssetException
	{
		AssetException exception = null;
		int errno = 0;

		super.deinstall();

		if (exception != null)
		{
			csHandle.SetErrno(errno);
			throw exception;
		}
	}

	public void delete(ComplexAsset asset) throws AssetException
	{
		final String assetID = asset.getAssetID();
		// An asset never stored has no id, so there is no lock to take, no catalog entry and no
		// row to remove.
		if (assetID == null)
		{ //asset not in db, nothing to do
			return;
		}
		final String lockKey = makeLockKey(assetID);
		// The write lock, keyed by asset id, covers both the catalog removal and the row delete
		// and is released in finally even when either step throws.
		lockManager.enterWriteLock(lockKey);
		try
		{
			// The catalog entry is removed before the row; the cast assumes the asset came from
			// this manager's create.
			elementCatalogTable.deleteEntry(((ControllerAsset) asset).getElementEntry());
			super.delete(asset);
		}
		finally
		{
			lockManager.leaveWriteLock(lockKey);
		}
	}

	/**
	 * @Description: Reads the asset and any local data
	 */
	public void read(ComplexAsset asset, String assetID, int deptype, int loadoption) throws AssetException
	{
		final String lockKey = makeLockKey(assetID);
		// The read lock spans the parent read and readlocaldata, so the attached catalog entry is
		// read under the same lock as the row.
		lockManager.enterReadLock(lockKey);
		try
		{
			super.read(asset, assetID, deptype, loadoption);
			readlocaldata((ControllerAsset) asset);
		}
		finally
		{
			lockManager.leaveReadLock(lockKey);
		}
	}

	public void read(ComplexAsset asset, FTValList ftl, int deptype, int loadoption) throws AssetException
	{
		// The id is only known after the parent reads the value list, so this overload locks just
		// the readlocaldata step.
		super.read(asset, ftl, deptype, loadoption);
		String assetId = asset.getAssetID();

		final String lockKey = makeLockKey(assetId);
		lockManager.enterReadLock(lockKey);
		try
		{
			readlocaldata((ControllerAsset) asset);
		}
		finally
		{
			lockManager.leaveReadLock(lockKey);
		}

	}

	/**
	 * @Description: Reads any local data not in the form stored in the asset table.
	 */
	private void readlocaldata(ControllerAsset c) throws AssetException
	{
		// A new object has no stored rootelement, so no catalog lookup is attempted.
		if (c.newObject())
		{
			return;
		}
		c.getAssetID();
		// The stored rootelement value is the key used to fetch the catalog entry attached to the
		// asset.
		String rootelement = c.get(ROOTELEMENT);
		c.setElementEntry(elementCatalogTable.getEntry(rootelement));
	}

	/**
	 * Returns the asset's name column, which listAssetReferers uses as the controller name, or
	 * null when the read throws AssetException.
	 */
	public String getElementName(String assetId)
	{
		String name = null;
		ComplexAsset c;
		try
		{
			c = create();
			read(c, assetId, 2);
			name = c.Get("name");
		}
		catch (AssetException e)
		{
		}

		return name;
	}

	/**
	 * Loads a WCS_Controller asset whose name column equals elementName and returns its id, or
	 * null when none matches; saveNoLocks uses this to reject duplicate names on create.
	 */
	public static String GetAssetId(ICS ics, String elementName)
	{
		String assetId = null;
		IAbstractBase entry = Asset.Load(ics, NAME, elementName, "WCS_Controller");
		if (entry != null)
		{
			assetId = entry.Get("id");
		}

		return assetId;
	}

	/**
	 * @see com.zalralix.assetframework.complexasset.AssetManager#saveNoLocks(com.zalralix.assetframework.complexasset.ComplexAsset,
	 *      boolean, IAssetDataAccumulator)
	 */
	@Override
	public void saveNoLocks(ComplexAsset asset, boolean bForceUpdate, IAssetDataAccumulator accum) throws AssetException
	{
		String assetID = asset.getAssetID();
		ControllerAsset savedAsset, controller = (ControllerAsset) asset;

		// Loads the stored state before any change; it is null when nothing is stored and serves
		// as the old entry on update and as the undo source.
		savedAsset = (ControllerAsset) load(assetID, 1);
// check if it's voiding
		if (controller.isVoided())
		{
			// Voiding saves the row, drops the catalog entry and unloads the controller by its
			// stored name. A ControllerException is published through ICS, while any other
			// exception is only logged and the success flag is left unchanged.
			super.saveNoLocks(controller, bForceUpdate, accum);
			elementCatalogTable.deleteEntry(controller.getElementEntry());

			try
			{
				controllerProcessor.remove(savedAsset.getName());
				csHandle.SetObj(CURRENT_CONTROLLER_SUCCESS, Boolean.TRUE);
			}
			catch (ControllerException cause)
			{
				csHandle.SetObj(CONTROLLER_ERROR, cause);
				csHandle.SetVar(CURRENT_CONTROLLER, savedAsset.getName());
				csHandle.SetObj(CURRENT_CONTROLLER_SUCCESS, Boolean.FALSE);
			}
			catch (Exception e)
			{
				log.error("Failed to remove " + savedAsset.getName() + " from class loader memory.", e);
			}

			return;
		}

		// The asset counts as a create when it is new or has no stored counterpart.
		boolean isCreate = controller.newObject() || savedAsset == null;

// derive the root element from the package and the asset name, then the storage path
		String rootElement = buildRootElement(controller);
		// Example: source beginning "package com.example" with asset name Hello gives rootelement
		// WCS_Controller/com/example/Hello and url WCS_Controller/com/example/Hello.groovy;
		// without a package declaration they are Hello and Hello.groovy.
		controller.set(ROOTELEMENT, rootElement);
		controller.getElementEntry().setElementname(rootElement);
		final String storagePath = buildStoragePath(rootElement);
		controller.getElementEntry().setUrlSpec(storagePath);
		// the entry keeps the asset's description, which the asset reads back from it
		controller.getElementEntry().setDescription(controller.get(Asset.DESCRIPTION));

		if (isCreate)
		{
			// Name uniqueness is checked only on create; errno is set before throwing so callers
			// can read it.
			if (null != GetAssetId(csHandle, asset.getName()))
			{
				csHandle.SetErrno(-12075);
				throw new AssetException("Controller name has to be unique, Controller " + asset.getName() + " already exists in Sites");
			}

			try
			{
				final IElementCatalogEntry entry = elementCatalogTable.getEntry(controller.getElementEntry().getElementname(), true);
				// An existing catalog entry with the derived root element blocks creation unless
				// the asset is flagged to reuse existing catalog entries or bForceUpdate is true.
				if (entry != null && controller.useExistingElementCatalog() == false && bForceUpdate == false)
				{
					throw new AssetException("Element '" + entry.getElementname() + "'" + " with same rootelement already exists.");
				}

				super.saveNoLocks(controller, bForceUpdate, accum);
				// Deleting before setting replaces any entry with the same name that the check
				// above let through.
				elementCatalogTable.deleteEntry(controller.getElementEntry());
				elementCatalogTable.setEntry(controller.getElementEntry());

				final String errorMessage = "Failed to compile the controllers after adding "
						+ asset.getName();
				// Compilation waits until commit, and addCompilationCallback requires a current
				// transaction block.
				addCompilationCallback(asset.getName(), errorMessage);
			}
			catch (AssetException e)
			{
				// The manual undo runs only when no transaction block is active; inside a block
				// the exception is rethrown unchanged. The errno is saved and restored around the
				// undo because the undo calls could overwrite it.
				TransactionBlock block = TransactionBlockFct.getCurrentBlock();
				if (null == block)
				{
					int errno = csHandle.GetErrno();
					abortNewAsset(controller);
					csHandle.SetErrno(errno);
				}
				throw e;
			}


		}
		else
		{
			try
			{
				super.saveNoLocks(controller, bForceUpdate, accum);
				// The old entry is removed under the stored root element, so a change of package
				// or name leaves no entry under the previous path.
				elementCatalogTable.deleteEntry(savedAsset.getElementEntry());
				elementCatalogTable.setEntry(controller.getElementEntry());

				final String errorMessage = "Failed to compile the controllers after updating "
						+ asset.getName();
				addCompilationCallback(asset.getName(), errorMessage);
			}
			catch (AssetException e)
			{
				TransactionBlock block = TransactionBlockFct.getCurrentBlock();
				if (null == block)
				{
					int errno = csHandle.GetErrno();
					// Restores the stored catalog entry and re-saves the stored row when no
					// transaction block is active.
					abortUpdatingAsset(savedAsset, bForceUpdate, accum);
					csHandle.SetErrno(errno);
				}
				throw e;
			}
		}
	}

	/**
	 * Registers a post-commit callback that compiles the controller.
	 *
	 * @param name controller to compile
	 */
	private void addCompilationCallback(final String name, final String errorMessage)
	{
		// The block is fetched now and must exist. The callback reads the name back from the
		// block's GLOBAL parameter, while its error reporting uses the captured name argument.
		final TransactionBlock block = TransactionBlockFct.getCurrentBlock();
		block.setParam("WCS_Controller_NAME", name, TransactionBlock.Scope.GLOBAL);
		block.registerCallback(TransactionEvent.POST_COMMIT, new TransactionCallback()
		{
			public void execute() throws Exception
			{
				final TransactionBlock b = TransactionBlockFct.getCurrentBlock();
				final String controllerName = (String)b.getParam("WCS_Controller_NAME", TransactionBlock.Scope.GLOBAL);
				try
				{
					// A success or failure is recorded in ICS either way. A ControllerException is
					// only published, while any other exception is also logged with the message
					// passed in.
					controllerProcessor.compile(controllerName);
					csHandle.SetObj(CURRENT_CONTROLLER_SUCCESS, Boolean.TRUE);
				} catch(ControllerException e)
				{
					csHandle.SetObj(CONTROLLER_ERROR, e);
					csHandle.SetVar(CURRENT_CONTROLLER, name);
					csHandle.SetObj(CURRENT_CONTROLLER_SUCCESS, Boolean.FALSE);
				}
				catch (Exception e)
				{
					log.error(errorMessage, e);
					csHandle.SetObj(CONTROLLER_ERROR, e);
					csHandle.SetVar(CURRENT_CONTROLLER, name);
					csHandle.SetObj(CURRENT_CONTROLLER_SUCCESS, Boolean.FALSE);
				}
			}
		});
	}

	/**
	 * The pattern is compiled once and shared by every buildRootElement call.
	 */
	private static final Pattern PATTERN_PACKAGE_PARSER = Pattern.compile(REGEX_PACKAGE_PARSER); //$NON-NLS-1$

	private static final String TOKEN_STORAGE_PATH_SEPARATOR = "/"; //$NON-NLS-1$

	private String buildRootElement(ControllerAsset controller)
	{
		// The Groovy source text held in the element entry is what gets scanned for a package
		// declaration.
		final String elementLogic = controller.getElementEntry().getUrlFileData();
		final Matcher packageNameMatcher = PATTERN_PACKAGE_PARSER.matcher(elementLogic);
		// find takes the first match anywhere in the source, not only at its start.
		boolean foundPackageName = packageNameMatcher.find();
		if (foundPackageName)
		{
			final StringBuilder rootElementBuilder = new StringBuilder("WCS_Controller");

			rootElementBuilder.append(TOKEN_STORAGE_PATH_SEPARATOR);

			// for package "com.example", building "com/example/"
			rootElementBuilder.append(packageNameMatcher.group(1)).append(TOKEN_STORAGE_PATH_SEPARATOR);

			// append the controller name
			rootElementBuilder.append(controller.getName());

			// Every dot is replaced, including dots in the asset name, so a name a.b yields
			// .../a/b.
			return rootElementBuilder.toString().replaceAll("\\.",
					TOKEN_STORAGE_PATH_SEPARATOR);
		}
		else
		{
			// Without a package declaration the root element is the bare name, with no
			// WCS_Controller prefix.
			return controller.getName();
		}
	}

	private String buildStoragePath(String rootElement)
	{
		return rootElement + GROOVY_TYPE;
	}


	/**
	 * Rolls an update back by restoring the stored catalog entry and re-saving the stored row.
	 * Each step has its own try so a failure in the first does not skip the second, and both
	 * failures are swallowed so the original exception is what the caller sees.
	 */
	private void abortUpdatingAsset(final ControllerAsset savedAsset, boolean bForceUpdate, IAssetDataAccumulator accum)
	{

		try
		{
			elementCatalogTable.setEntry(savedAsset.getElementEntry());
		}
		catch (AssetException e)
		{
			// TODO log failure to abort transaction
		}

		try
		{
			super.saveNoLocks(savedAsset, bForceUpdate, accum);
		}
		catch (AssetException e)
		{
				// TODO log failure to abort transaction
		}
	}

	/**
	 * Undoes a failed create by removing its catalog entry and then its row, each step attempted
	 * independently.
	 */
	private void abortNewAsset(final ControllerAsset asset)
	{

		try
		{
			elementCatalogTable.deleteEntry(asset.getElementEntry());
		}
		catch (AssetException e)
		{
			// TODO log failure to abort transaction
		}
		try
		{
			super.delete(asset);
		}
		catch (AssetException e)
		{
			// TODO log failure to abort transaction
		}
	}


	/**
	 * Describes the editable fields of this asset type.
	 */
	public FTValList inspect(String subtype, FTValList fieldlist, String pub) throws AssetException
	{
		// A null field list is replaced so callers may pass none.
		if (fieldlist == null)
		{
			fieldlist = new FTValList();
		}

		CompositionValues.inspect(csHandle, subtype, fieldlist, pub);
		MapValues.inspect(csHandle, subtype, fieldlist, pub);

		//Get category list
		try
		{
			// Builds a descriptor such as the UI form prefix followed by editable optional string
			// enum["A"="Alpha","B"="Beta"] , with one code=description pair per lookup row.
			String values = Asset.getUIForm(csHandle, getAssetTypeName(), CATEGORY, "Category");
			values = values + "editable optional string enum[";

			FTValList criteria = new FTValList();
			criteria.setValString("assettype", getAssetTypeName());
			IList categoryCodes = ContentCatalog.Lookup(csHandle, "Category", criteria, null);

			if (categoryCodes != null && categoryCodes.hasData())
			{
				values = values + "\"" + categoryCodes.getValue("category") + "\"";
				values = values + "=\"" + categoryCodes.getValue("description") + "\"";

				// The first pair has no leading comma; each later row adds one, and the loop ends
				// when moveToRow reports no further row.
				while (categoryCodes.moveToRow(1, 0))
				{
					values = values + ",\"" + categoryCodes.getValue("category") + "\"";
					values = values + "=\"" + categoryCodes.getValue("description") + "\"";
				}

				//finish off
				values = values + "] ";

				// The category descriptor is set only when the lookup returned rows.
				fieldlist.setValString("category", values);
			}

			// The lookup list is registered under its name with a null value whether or not it had
			// rows.
			if (categoryCodes != null)
				csHandle.RegisterList(categoryCodes.getName(), null);
		}
		catch (NoSuchFieldException ex)
		{ //can't get category
		}


		// The fixed descriptors are written before the parent's inspect is applied to the same
		// list.
		fieldlist.setValString("rootelement", "editable required string 255");
		fieldlist.setValString("elementname", "editable required string 255");
		fieldlist.setValString("description", "editable optional string 255");
		fieldlist.setValString("resdetails1", "editable optional string 255");
		fieldlist.setValString("resdetails2", "editable optional string 255");

		fieldlist.setValString("url", "editable required file");

		fieldlist = super.inspect(subtype, fieldlist, pub);

		return fieldlist;
	}

	public IAssetTypeProperties getAssetTypeProperties() throws AssetException
	{
		IAssetTypeProperties props = new AssetTypeProperties();
		props.setCanAddSubtypes(false);
		props.setIsCoreAssetType(true);
		props.setRenderUsingTemplate(false);
		// Name uniqueness here matches the GetAssetId check that saveNoLocks performs on create.
		props.setNameMustBeUnique(true);
		// hide preview
		props.setCanPreview(false);
		return props;
	}

	public void getAssetDependencies(AssetList assets, /* In */ComplexAsset asset) throws AssetException
	{
		super.getAssetDependencies(assets, asset);
	}

	public void removeAssetDependency(String assetType, String assetID) throws AssetException
	{
	}

	public void listAssetReferers(String assetType, String assetId, FTValList additionalInfo) throws AssetException
	{
		super.listAssetReferers(assetType, assetId, additionalInfo);

		// Adds templates and site entries that refer to this controller by name, keyed by their
		// numeric id as a string with the asset type as the value.
		String controllerName = getElementName(assetId);
		List<AssetId> referingTemplates = TemplateManager.getReferedControllers(csHandle, controllerName);
		for (AssetId id : referingTemplates)
		{
			additionalInfo.put(Long.toString(id.getId()), id.getType());
		}

		List<AssetId> referingSiteEntry = SiteEntryManager.getReferedControllers(csHandle, controllerName);
		for (AssetId id : referingSiteEntry)
		{
			additionalInfo.put(Long.toString(id.getId()), id.getType());
		}
	}

	public String getRootelementName(String assetId) throws AssetException
	{
		String rootelement = null;
		// only numeric ids go into the query
		long id;
		// A non-numeric id returns null before any query, so only a parsed long is concatenated
		// into the SQL.
		try
		{
			id = Long.parseLong(assetId);
		}
		catch (NumberFormatException ex)
		{
			return rootelement;
		}
		String qry = "SELECT " + ROOTELEMENT + " FROM " + assetPrimaryTableName + " WHERE id=" + id;
		IList list = QuerySQL(qry);

		try
		{
			// The result stays null when no row matches or the column cannot be read.
			if (list != null && list.hasData())
			{
				rootelement = list.getValue(ROOTELEMENT);
			}
		}
		catch (NoSuchFieldException ex)
		{
		}

		return rootelement;
	}

	/**
	 * Example: ids "12" and "34" build the list 12,34. Any non-numeric id throws before anything
	 * is deleted, and an empty map returns at once.
	 */
	public void deleteassetsNoLocks(Map eids) throws AssetException
	{
		StringBuffer assets = new StringBuffer();
		int num = eids.size();
		String[] cselementids = new String[num];
		if (num > 0)
		{
			boolean needscomma = false;

			Set keys = eids.keySet();
			Iterator it = keys.iterator();
			int i = 0;
			while (it.hasNext())
			{
				if (needscomma)
				{
					assets.append(",");
				}
				needscomma = true;

				String key = (String) it.next();
				String assetid = (String) eids.get(key);
				// only numeric ids go into the query
				try
				{
					assets.append(Long.parseLong(assetid));
				}
				catch (NumberFormatException ex)
				{
					throw new AssetException("ControllerAssetManager.deleteassetsNoLocks invalid asset id " + assetid);
				}

				cselementids[i] = assetid;
				++i;
			}
		}
		else
		{
			return;
		}

		final String ids = assets.toString();
		// Voided rows are excluded because the voiding path in saveNoLocks already deleted their
		// catalog entries.
		final String query = "Select " + ROOTELEMENT + " from " + assetPrimaryTableName + " where " + "id" + " in (" + ids + ") and " + "status" + "<>" + quoteSQLString("VO");
		final IList rootelements = QuerySQL(query);
		try
		{
			if (rootelements != null && rootelements.hasData())
			{
				// The array is sized by the row count and filled row by row; all catalog entries
				// are removed in one call before the parent deletes the rows.
				final String[] roots = new String[rootelements.numRows()];
				for (int i = 0; rootelements.moveToRow(3, i + 1); ++i)
				{
					roots[i] = rootelements.getValue(ROOTELEMENT);
				}
				elementCatalogTable.deleteEntries(roots);
			}

			super.deleteassetsNoLocks(eids);
		}
		catch (NoSuchFieldException ex)
		{
			throw new AssetException("ControllerAssetManager.deleteassetsNoLocks exception "+ ex);
		}

	}

	public void share(ComplexAsset asset, String pubid) throws AssetException
	{
		final ControllerAsset controllerAsset = (ControllerAsset) asset;

		super.share(asset, pubid);
	}

	/**
	 * Copies the parent's dependents and appends SiteEntry last; for example {"Template"} becomes
	 * {"Template","SiteEntry"}.
	 */
	public String[] getAssetTypeDependents() throws AssetException
	{
		String[] starting = super.getAssetTypeDependents();
		String[] allDependents = new String[starting.length + 1];

		int i;
		for (i = 0; i < starting.length; ++i)
		{
			allDependents[i] = starting[i];
		}
// add SiteEntry as dependent
		allDependents[i] = "SiteEntry";
		return allDependents;
	}

	protected List<AttributeDef> getAttributesDefinitions(String subType)
	{
		List<AttributeDef> attributeList = new ArrayList<AttributeDef>();
		// Category is fetched first, so a NoSuchFieldException from its lookup skips every later
		// add and leaves the list empty before it is cloned.
		try
		{
			attributeList.add(_getCategory(csHandle));
			attributeList.add(_getRootelement(csHandle));
			attributeList.add(_getDescription(csHandle));
			attributeList.add(_getElementname(csHandle));
			attributeList.add(_getResdetails1(csHandle));
			attributeList.add(_getResdetails2(csHandle));
			attributeList.add(_getUrl(csHandle));
		}
		catch (NoSuchFieldException e)
		{ //can't get category
			log.error("Unexpected failure reading attribute definitions ", e);
		}
		return cloneAttributeDefList(attributeList);
	}

	// retrieve category attribute
	private AttributeDef _getCategory(ICS ics) throws NoSuchFieldException
	{
		// Builds a map from category code to description over the asset type's category rows; the
		// loop runs at most numRows times.
		FTValList criteria = new FTValList();
		criteria.setValString("assettype", getAssetTypeName());
		IList categoryCodes = ContentCatalog.Lookup(ics, "Category", criteria, null);

		Map<String, String> categoryenumValues = new HashMap<String, String>();
		if (null != categoryCodes && categoryCodes.hasData())
		{
			int x = 0;
			while (x < categoryCodes.numRows())
			{
				String category = categoryCodes.getValue("category");
				String disp = categoryCodes.getValue("description");
				categoryenumValues.put(category, disp);
				x++;
				categoryCodes.moveToRow(1, 0);
			}
		}
		if (categoryCodes != null)
			ics.RegisterList(categoryCodes.getName(), null);

		AttributeDefProperties.EnumData enumData = new AttributeDefProperties.EnumData(null, categoryenumValues);
		String displayName = Asset.getUIName(ics, getAssetTypeName(), CATEGORY, "Category");
		// Category is optional and metadata; its allowed values are the enum of codes mapped to
		// descriptions.
		AttributeDef attdef = new AttributeDefImpl(CATEGORY, displayName, AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		AttributeDefProperties categoryProperties = new AttributeDefProperties();
		categoryProperties.setEnumData(enumData);
		attdef.setProperties(categoryProperties);

		return attdef;
	}

	// retrieve rootelement attribute
	static AttributeDef _getRootelement(ICS ics)
	{
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(255);
		props.setEditable(true);

		// rootelement is required, editable, limited to 255 characters and has an empty display
		// name.
		AttributeDef attdef = new AttributeDefImpl(ROOTELEMENT, "", AttributeTypeEnum.STRING, true);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);

		return attdef;
	}

	// retrieve elementname attribute
	static AttributeDef _getElementname(ICS ics)
	{
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(255);
		props.setEditable(true);

		// elementname is required, while description and both resdetails fields below are
		// optional; all of them are editable and limited to 255 characters.
		AttributeDef attdef = new AttributeDefImpl("elementname", "", AttributeTypeEnum.STRING, true);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	// retrieve description attribute
	static AttributeDef _getDescription(ICS ics)
	{
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(255);
		props.setEditable(true);

		AttributeDef attdef = new AttributeDefImpl("description", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	// retrieve resdetails1 attribute
	static AttributeDef _getResdetails1(ICS ics)
	{
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(255);
		props.setEditable(true);

		AttributeDef attdef = new AttributeDefImpl("resdetails1", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	// retrieve resdetails2 attribute
	static AttributeDef _getResdetails2(ICS ics)
	{
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(255);
		props.setEditable(true);

		AttributeDef attdef = new AttributeDefImpl("resdetails2", "", AttributeTypeEnum.STRING, false);
		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}

	// retrieve url attribute
	static AttributeDef _getUrl(ICS ics)
	{
		AttributeDefProperties props = new AttributeDefProperties();
		props.setSize(255);

		// url is the only URL-typed attribute, it is required, and unlike the others it is not
		// marked editable.
		AttributeDef attdef = new AttributeDefImpl("url", "", AttributeTypeEnum.URL, true);

		attdef.setIsMetadataAttribute(true);
		attdef.setProperties(props);
		return attdef;
	}
}
