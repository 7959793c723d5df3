/*
 * Runs as a Seed job that upgrades template data in place. Execute opens an append-mode upgrade
 * log and reads the upgradefrom variable. For 3.6 it runs seven database passes in a fixed order,
 * while 4.0 gets only the element resdetails pass. Every pass shares the ICS handle cs and the
 * writer out that Execute assigns, so no helper may run before Execute. Each pass saves the
 * incoming errno, clears it before each SQL or CatalogManager call so a new failure shows,
 * restores the saved value on success and sets -100 on an exception.
 */
package com.zalralix.xcelerate.util;

import COM.AldeNo.Interfaces.FTVAL;
import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.XML.Template.Seed;

import com.zalralix.framework.interfaces.IAbstractBase;
import com.zalralix.framework.objects.AbstractContent;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

import oracle.sites.nio.nioPath;

public class Fix361Templates implements Seed {
	/**
	 * ICS handle taken from the _ICS entry of the input list in Execute; every helper runs its SQL
	 * and catalog calls through it.
	 */
	private ICS cs = null;
	/**
	 * Length limit used by AddTemplateIdToElementCatalog: a candidate resdetails value plus two
	 * characters must not exceed it.
	 */
	private int MAX_RESDETAILS = 85;
	/**
	 * Log writer opened in append mode by Execute and closed at the end of a completed run;
	 * helpers write warnings and rename records to it.
	 */
	PrintWriter out = null;
	/**
	 * Lists each (subtype, name) pair held by more than one template row; FixTemplateName renames
	 * every template in such a group.
	 */
	private static final String collisionGroup = "select subtype,name from template  where subtype is not null group by subtype,name having  count(*) > 1";
	/**
	 * Prefix of the per-collision query in processCollision: subtype goes after this, name after
	 * t2, and a closing quote follows, giving one row per template and publication pair.
	 * FixRootElementName declares local t1 and t2 that shadow these two fields.
	 */
	private static final String t1 = "select template.id, pubid, publication.name as sitename from template,assetpublication,publication  where template.id = assetpublication.assetid and assetpublication.pubid = publication.id and template.subtype  = '";
	private static final String t2 = "' and template.name = '";
	private static final String pubQueryStr = "select count(*) as x from assetpublication where assetid = ";

	public Fix361Templates() {
		System.out.println("Fix361Templates created.");
	}

	public String Execute(FTValList vIn, FTValList vOut) {
		StringBuffer outString = new StringBuffer("");
		String logFile = null;
		Path f = null;
		FTVAL obj = vIn.getVal("_ICS");
		// The _ICS entry must carry the ICS object; every later step, including error reporting,
		// depends on cs being set here.
		cs = (ICS) obj.GetObj();
		logFile = cs.GetVar("upgrade-log");
		try {
			if (logFile == null) {
				// With no upgrade-log variable the log goes to ominstallinfo/upgradelog_ plus an
				// MMddyy_HHmmss timestamp, passed through Utilities.osSafeSpec, resolved against
				// user.home and normalized to an absolute path.
				DateFormat myformat = new SimpleDateFormat("MMddyy_HHmmss");
				// Default upgrade log file under $HOME/ominstallinfo/
				logFile = "ominstallinfo/upgradelog_" + myformat.format(new Date());
				logFile = Utilities.osSafeSpec(logFile);
				Path homedir = nioPath.get(System.getProperty("user.home"));
				f = nioPath.get(homedir.toString(), logFile);
				logFile = f.toAbsolutePath().normalize().toString();

			} else {
				// An explicit log path is created if absent, then opened for appending, so reruns
				// add to the same file.
				f = nioPath.get(logFile);
				if (!Files.exists(f)) {
					Files.createFile(f);
				}
			}
			// Open log file in append mode
			out = new PrintWriter(new FileWriter(logFile, true));

		} catch (IOException ioe) {
			// Any failure resolving, creating or opening the log ends the run before any database
			// change, with errno -100 and an explanatory result variable.
			cs.SetVar("result", "IO Exception writing to upgrade log file");
			cs.SetErrno(-100);
			return "";
		}
		// upgradefrom selects the set of passes; a missing or empty value stops the run before the
		// preamble is written.
		String upgradeFrom = cs.GetVar("upgradefrom");
		if (upgradeFrom == null || upgradeFrom.equals("")) {
			cs.SetVar("result", "Variable.upgradefrom is missing/empty");
			return "";
		}

		// Write Preamble to Log File
		WritePreamble(out, upgradeFrom);
		out.println("Start: Template Upgrade");
		// The 3.6 passes depend on their order. Shared root elements are split first so each
		// template owns one element before renaming. Names are made unique before
		// FixRootElementName, whose query skips templates sharing name and subtype. tid is
		// appended to resargs2 before SwapResArgs moves it into resargs1. The unique index on
		// (name, subtype) is attempted only after duplicates are renamed.
		if (upgradeFrom.equals("3.6")) {
			// First fix duplicate elements
			outString.append(FixDuplicateElements(vIn, vOut));

			// Now fix template names with identical asset type
			outString.append(FixTemplateName(vIn, vOut));

			// Fix rootelement name to follow 4.0 notation of type/name
			outString.append(FixRootElementName(vIn, vOut));

			// Add tid to sitecatalog resargs params
			outString.append(AddTemplateIdToSiteCatalog(vIn, vOut));

			// Add tid to any element resdetails params
			outString.append(AddTemplateIdToElementCatalog(vIn, vOut));

			// Swap sitecatalog resargs1, resargs2
			outString.append(SwapResArgs(vIn, vOut));

			// Add unique constraint on table template on (name,subtype)
			outString.append(AddUniqueIndex(vIn, vOut));

		} else if (upgradeFrom.equals("4.0")) {
			// From 4.0 only tid needs to be added to resdetails of
			// elementcatalog
			outString.append(AddTemplateIdToElementCatalog(vIn, vOut));
		} else {
			// Unsupported version to upgrade from
			out.println("Unsupported  version to upgrade from : " + upgradeFrom
					+ " , no templates upgraded  ");
		}

		// Otherwise the errno left by the failing pass, normally -100, stays set for the caller
		// alongside the messages in the result variable.
		if (outString.toString().equals("") || cs.GetErrno() == -101) {
			// No errors reported, or errors were already logged to the file
			cs.ClearErrno();
		}

		cs.SetVar("result", outString.toString());
		// The combined fatal messages are written to the log as well as to the result variable
		// before the closing marker.
		out.println(outString.toString());
		out.println("End: Template Upgrade");
		out.close();
		return "";
	}

	/**
	 * Writes the explanatory header. The steps listed for 3.6 mirror the pass order in Execute,
	 * while any other version gets the single resdetails step. Both end with the administrator
	 * checklist, framed by rows of 80 '#' characters.
	 */
	private void WritePreamble(PrintWriter out, String upgradeFrom) {
		out.println("Upgrading templates from Version " + upgradeFrom);
		out.println("");
		for (int i = 0; i < 80; i++)
			out.print('#');
		out.println("");
		if (upgradeFrom.equals("3.6")) {
			out
					.println("Upgrade does the following things when upgrading from "
							+ upgradeFrom);
			out
					.println("1. Finds all templates that share the same rootelement and makes copies of ");
			out
					.println(" the  elements so that after upgrade, every template has its own rootelement ");
			out.println("");
			out
					.println("2. Finds all templates that have the same name and subtype(asset type it is");
			out
					.println(" rendering) and renames them to be unique by adding a serial number 0-n to the name");
			out
					.println(" Also updates the database so that all the assets that use these templates ");
			out
					.println(" to have the new template name.  Updates sitecatalog pagenames associated with ");
			out
					.println(" these templates to reflect the template name change");
			out
					.println(" Example: If there are two templates named Full, for Article asset type in ");
			out
					.println(" two sites BF, GE, the new template names will be Full0, Full1, the site ");
			out
					.println(" catalog pagenames will become BF/Article/Full0 and GE/Article/Full1 ");
			out
					.println(" For the cases when the upgrade cannot unambiguously determine which template ");
			out
					.println(" belongs to which site, the administrator has to manually fix the database ");
			out
					.println(" so that template_name+assettype is unique and update the asset table's template column.");
			out.println("");
			out
					.println("3. Changes all template rootelement names to follow the CSEE4.0 convention ");
			out.println(" i.e., <asset-type>/<template_name>.  ");
			out.println("");
			out
					.println("4. Adds a standard variable 'tid' to template's sitecatalog page parameters (resargs) ");
			out.println("");
			out
					.println("5. Adds a standard variable 'tid' to template's element parameters (resdetails) ");
			out.println("");
			out
					.println("6. Swaps template's sitecatalog page resargs1,resargs2 values ");
			out.println("");
			out
					.println("7. Adds a unique index on template table on (name,subtype)");
			out.println("");
		} else {
			out
					.println("Upgrade does the following things when upgrading from "
							+ upgradeFrom);
			out.println("");
			out
					.println("1. Adds a standard variable 'tid' to template's element parameters (resdetails) ");
			out.println("");
		}
		out.println("");
		for (int i = 0; i < 80; i++)
			out.print('#');
		out.println("");
		out
				.println("** IMPORTANT **: CSEE administrator should do the following things after upgrade run");
		out
				.println("1. Examine all rootelement names changes, as logged in this file.  If there are ");
		out
				.println("any invocations of these elements using <CALLELEMENT> or <RENDER.CALLELEMENT> ");
		out
				.println("in any part of CSEE elements, change those references to use the new names.");
		out
				.println("2. Examine all sitecatalog page names changed, as logged in this file.  Update ");
		out
				.println("all references to these pagenames,  as found in any part of your CSEE code base, ");
		out.println("to use new pagenames ");
		out
				.println("3. If upgrade stops with an error for any reason, look for the error messages, fix any database ");
		out
				.println("related issues and then rerun the upgrade .");
		out
				.println("4. Please contact Example Software technical support if you need help regarding this upgrade ");
		out.println("");
		for (int i = 0; i < 80; i++)
			out.print('#');
		out.println("");
	}

	/**
	 * Tries to create a unique index on template (name, subtype). Failure is only written through
	 * cs.LogMsg, never to the returned text, so the upgrade result is unaffected.
	 */
	private String AddUniqueIndex(FTValList vIn, FTValList vOut) {
		String indexString = "CREATE UNIQUE INDEX I_TEMPLATE ON template  (name,subtype)";
		int sqlErrorNo = 0;
		StringBuffer sqlError = new StringBuffer();
		int oldError = cs.GetErrno();
		try {
			IList x = cs.SQL("template", indexString, null, -1, false, sqlError);
			// A null list with errno 0 or -502 counts as success here; any other errno is logged
			// with the SQL error text.
			if ((x == null)
					&& (((sqlErrorNo = cs.GetErrno()) != 0) && (sqlErrorNo != -502)))
				cs
						.LogMsg("Warning: couldn't create unique index on Template table: "
								+ sqlErrorNo + ":" + sqlError);
		} catch (Exception e) {
			cs
					.LogMsg("Warning: couldn't create unique index on Template table: Exception: "
							+ e.getMessage());
		} finally {
			// The saved errno is restored whether the statement worked, failed or threw, so this
			// pass never changes the run's errno.
			cs.SetErrno(oldError);
		}
		return "";
	}

	/**
	 * For every root element shared by several templates, gives each template its own copy of the
	 * ElementCatalog row and repoints the template at it. Example: element Article/Full used by
	 * templates 101 and 102 yields elements Article/Full-101 and Article/Full-102, with url_file
	 * Full.jsp copied as Full-101.jsp and Full-102.jsp.
	 */
	private String FixDuplicateElements(FTValList vIn, FTValList vOut) {
		StringBuffer result = new StringBuffer("");
		int oldError = cs.GetErrno();
		try {
			String ElemQuery = " select rootelement from template  group by rootelement having count(*) > 1";
			String TemplateQuery = " select id from template where  rootelement = ";
			String updtSiteCatalog1 = "update SiteCatalog set rootelement = '";
			String updtSiteCatalog2 = "' where rootelement = '";
			StringBuffer sErr = new StringBuffer();
			// Cleared so that a failing query can be detected
			cs.ClearErrno();
			int errNo = 0;
			IList elemList = cs.SQL("template", ElemQuery, null, -1, false,
					sErr);
			// Only a failed grouping query is fatal to this pass; problems with single elements or
			// templates below are logged and skipped.
			if ((elemList == null) && ((errNo = cs.GetErrno()) != 0)) {
				result.append("Error doing Cheetah template upgrade"
						+ " for FixDuplicateElements " + sErr);
				result.append(" the SQL is: " + ElemQuery);
				return result.toString();
			}
			if (!elemList.hasData()) {
				// no dup elements
				elemList.flush();
				// Empty lists are flushed and their name registered to null before returning, the
				// same release done at the end of every pass.
				cs.RegisterList(elemList.getName(), null);
				return result.toString();
			}
			String elemColName = null;
			elemColName = elemList.getColumnName(0);
			// numRows is read once and the loop moves the cursor itself, so each iteration reads
			// the current row's value.
			int noElements = elemList.numRows();
			for (int i = 0; i < noElements; i++) {
				// Now get a list of templates that have same dup rootelement
				String eName = elemList.getValue(elemColName);

				// The source element row is loaded once per shared name; its description,
				// resdetails, url and url_folder are copied into every per-template duplicate.
				IAbstractBase elemHandle = AbstractContent.Load(cs,
						"elementname", eName, "ElementCatalog");
				if (elemHandle == null) {
					out
							.println("WARNING: Couldn't find element: "
									+ eName
									+ ", skipping associated templates that share this rootelement"
									+ ": FixDuplicateElements ");
				} else {
					// sqlText doubles single quotes, so element names containing an apostrophe
					// still form a valid literal.
					String tQuery = TemplateQuery + "'" + sqlText(eName) + "'";
					cs.ClearErrno();
					IList templateList = cs.SQL("template", tQuery, null, -1,
							false, sErr);
					if ((templateList == null) && ((errNo = cs.GetErrno()) != 0)) {
						out.println("Warning: doing Cheetah template upgrade: "
								+ sErr);
						out.println("the SQL is: " + tQuery);
						out.println("Continuing..");
					} else if (!templateList.hasData()) {
						out
								.println("Warning: no data found for this query during template upgrade: FixDuplicateElements()"
										+ tQuery);
						out.println(" continuing...");
					} else {
						String idName = templateList.getColumnName(0);
						int noTemplates = templateList.numRows();
						for (int j = 0; j < noTemplates; j++) {
							String assetId = templateList.getValue(idName);
							// Create a duplicate element with templateId appended to
							// elementname
							FTValList newElem = new FTValList();
							newElem.setValString("ftcmd", "addrow");
							newElem.setValString("tablename", "ElementCatalog");
							// The suffix is the template id, so each copy is distinct per template
							// and traceable to it.
							String newName = eName + "-" + assetId;
							newElem.setValString("elementname", newName);
							newElem.setValString("description", elemHandle
									.Get("description"));

							newElem.setValString("resdetails1", elemHandle
									.Get("resdetails1"));
							newElem.setValString("resdetails2", elemHandle
									.Get("resdetails2"));

							newElem.setValString("url", elemHandle.Get("url"));
							String origFile = elemHandle.Get("url_file");
							// Just append template id to the file name before the .ext
							String newFile = GetNameWithoutExtension(origFile) + "-"
									+ assetId + "." + GetExtension(origFile);
							// GetExtension lowercases the extension, so Full.JSP for template 101
							// becomes Full-101.jsp.
							newElem.setValString("url_file", newFile);
							newElem.setValString("url_folder", elemHandle
									.Get("url_folder"));

							// Create an element catalog entry
							cs.ClearErrno();
							// The new element must exist before the template points at it; on
							// failure the template keeps the shared element and is skipped.
							if (!cs.CatalogManager(newElem)) {
								int err = cs.GetErrno();
								String str = "Error saving new element catalog entry during template upgrade:"
										+ "FixDuplicateElements "
										+ " error no:"
										+ err
										+ " ..Skipping current template,assetid="
										+ assetId + "\n";
								out.println(str);
							} else {
								// Now modify the rootelement for this template
								FTValList updtTemplate = new FTValList();
								updtTemplate.setValString("ftcmd", "updaterow");
								updtTemplate.setValString("tablename", "template");
								updtTemplate.setValString("id", assetId);
								updtTemplate.setValString("rootelement", newName);
								cs.ClearErrno();
								// If repointing the template fails, the just-added element is
								// deleted by its primary key elementname so no orphan copy is
								// left; a failing delete is only logged.
								if (!cs.CatalogManager(updtTemplate)) {
									int err = cs.GetErrno();
									out
											.println("Error doing Cheetah template upgrade, FixDuplicateElements, errNo: "
													+ err);
									out.println(" when updating template id:" + assetId
											+ " rootelement: " + eName);

									// Delete newly created element
									newElem.removeAll();
									newElem.setValString("ftcmd", "deleterow");
									newElem.setValString("tablename", "ElementCatalog");
									newElem.setValString("primarykey", "elementname");
									newElem.setValString("elementname", newName);
									cs.ClearErrno();
									if (!cs.CatalogManager(newElem)) {
										err = cs.GetErrno();
										String str = "Error deleting element: "
												+ newName
												+ " on rollback following error updating template id"
												+ assetId;
										out.println(str);
									}
									out.println("Skipping template..");
								} else {
									// Point site catalog entries to the new element
									cs.ClearErrno();
									// SiteCatalog rows still naming the shared element are
									// switched to the copy; errno -502 is not treated as a failure
									// here.
									String updtSql = updtSiteCatalog1 + sqlText(newName)
											+ updtSiteCatalog2 + sqlText(eName) + "'";
									IList dummyList = cs.SQL("SiteCatalog", updtSql, null, -1,
											false, sErr);
									if ((errNo = cs.GetErrno()) != 0 && errNo != -502) {
										String str = "Warning: doing Cheeta template upgrade: FixDuplicateElements: "
												+ sErr;
										str += "  the SQL is: " + updtSql;
										str += " continuing..";
										out.println(str);
									} else if (dummyList != null) {
										dummyList.flush();
										cs.RegisterList(dummyList.getName(), null);
									}
								}
							}
							// Advances the template list to its next row; the same call on
							// elemList steps the outer loop.
							templateList.moveToRow(1, 0);
						}
						// Flush templateList
						templateList.flush();
						cs.RegisterList(templateList.getName(), null);
					}
				}
				elemList.moveToRow(1, 0);
			}
			// Flush elemList
			elemList.flush();
			cs.RegisterList(elemList.getName(), null);
			// Errno is restored only after the whole pass finishes; an exception anywhere leaves
			// -100 and a message in the result.
			cs.SetErrno(oldError);
		} catch (Exception e) {
			cs.SetErrno(-100);
			String str = "Error: exception fixing duplicate elements, during Upgrade Templates: "
					+ e.getMessage();
			result.append(str);
		}
		return result.toString();
	}

	/**
	 * Renames each template's root element to subtype/name, so Article and Full give Article/Full.
	 * It changes ElementCatalog first, then SiteCatalog, then the template row. The query excludes
	 * templates whose root element is null or already equals that value, and templates whose name
	 * and subtype are shared with another template.
	 */
	private String FixRootElementName(FTValList vIn, FTValList vOut) {
		StringBuffer result = new StringBuffer("");
		IList tList = null;
		int oldError = cs.GetErrno();
		int noElements = 0;
		try {
			String p1 = "select id,name,subtype,rootelement from template M"
					+ "  where  rootelement is not null and rootelement != subtype";
			String p2 = null; // database specific string concatenation
			String p3 = "name  and not exists (select id from template C "
					+ "where C.id != M.id and  C.name = M.name and C.subtype = M.subtype) ";

			// String concatenation syntax differs by database: Oracle uses ||, DB2 uses CONCAT and
			// anything else uses +, so the condition compares rootelement with subtype, '/' and
			// name joined.
			String dbtype = cs.GetProperty("cs.dbtype");
			if (dbtype.equals("Oracle")) {
				p2 = "||'/'||";
			} else if (dbtype.equals("DB2")) {
				p2 = " CONCAT '/' CONCAT ";
			} else {
				p2 = "+'/'+";
			}

			// On Oracle the assembled condition reads rootelement != subtype||'/'||name, followed
			// by the not-exists test against other templates.
			String TemplateQuery = p1 + p2 + p3;

			StringBuffer sErr = new StringBuffer();
			// Cleared so that a failing query can be detected
			cs.ClearErrno();
			int errNo = 0;
			tList = cs.SQL("template", TemplateQuery, null, -1, false, sErr);
			if ((tList == null) && ((errNo = cs.GetErrno()) != 0)) {
				result
						.append("Error doing Cheetah template upgrade, FixRootElementName: "
								+ sErr);
				result.append(" the SQL Query is: " + TemplateQuery);
				return result.toString();
			}
			// Are there no rootelements to change?
			if (!tList.hasData()) {
				tList.flush();
				cs.RegisterList(tList.getName(), null);
				return result.toString();
			}
			noElements = tList.numRows();

			// These local s, e and t prefixes build the three update statements; t1 and t2 here
			// shadow the class-level query fragments.
			String s1 = "update SiteCatalog set rootelement = ";
			String s2 = " where rootelement = ";
			String e1 = "update ElementCatalog set elementname = ";
			String e2 = " where elementname= ";
			String t1 = "update template set rootelement = ";
			String t2 = " where id= ";

			if (noElements > 0) {
				out
						.println(" ** Begin: Fixing rootelement names to CSEE 4.0 notation  **");
			}
			for (int i = 0; i < noElements; i++) {
				String tId = tList.getValue("id");
				String tName = tList.getValue("name");
				String tSubtype = tList.getValue("subtype");
				String tRootelement = tList.getValue("rootelement");

				// first try renaming element catalog entry
				String eSql = e1;
				eSql += "'" + sqlText(tSubtype + "/" + tName) + "'";
				eSql += e2;
				eSql += "'" + sqlText(tRootelement) + "'";

				cs.ClearErrno();
				IList dummyList = cs.SQL("ElementCatalog", eSql, null, -1,
						false, sErr);
				// A failing element rename skips both later updates for this template; the loop
				// still advances to the next row.
				if ((errNo = cs.GetErrno()) != 0 && errNo != -502) {
					String str = "Warning: doing Cheeta template upgrade, FixRootElementName: "
							+ sErr;
					str += "  the SQL is: " + eSql;
					str += "  continuing..";
					out.println(str);
				} else {
					if (dummyList != null) {
						dummyList.flush();
						cs.RegisterList(dummyList.getName(), null);
					}
					// rename entry in site catalog
					String updtSql = s1;
					updtSql += "'" + sqlText(tSubtype + "/" + tName) + "'";
					updtSql += s2;
					updtSql += "'" + sqlText(tRootelement) + "'";
					cs.ClearErrno();
					dummyList = cs.SQL("SiteCatalog", updtSql, null, -1, false, sErr);
					if ((errNo = cs.GetErrno()) != 0 && errNo != -502) {
						String str = "Warning: doing Cheeta template upgrade, FixRootElementName: "
								+ sErr;
						str += "  the SQL is: " + updtSql;
						str += " continuing..";
						out.println(str);
					} else {
						if (dummyList != null) {
							dummyList.flush();
							cs.RegisterList(dummyList.getName(), null);
						}
						// Now modify template
						updtSql = t1;
						updtSql += "'" + sqlText(tSubtype + "/" + tName) + "'";
						updtSql += t2;
						updtSql += tId;
						dummyList = cs.SQL("template", updtSql, null, -1, false, sErr);
						if ((errNo = cs.GetErrno()) != 0 && errNo != -502) {
							String str = "Warning: doing Cheeta template upgrade,FixRootElementName: "
									+ sErr;
							str += "  the SQL is: " + updtSql;
							out.println(str);
						}
						// The rename is logged even when the template update warned, so the log
						// lists every attempted change for the administrator.
						String str = " Rootelement for Template id: " + tId
								+ " Template name: " + tName + " is renamed from "
								+ tRootelement + " to " + tSubtype + "/" + tName;
						out.println(str);
						if (dummyList != null) {
							dummyList.flush();
							cs.RegisterList(dummyList.getName(), null);
						}
					}
				}

				tList.moveToRow(1, 0);
			}
			cs.SetErrno(oldError);
		} catch (Exception e) {
			cs.SetErrno(-100);
			result
					.append("Error: exception in method FixRootElementName, Upgrade Templates: "
							+ e.getMessage());
		} finally {
			// The finally block releases tList on every exit path, including the early returns
			// above.
			if (tList != null) {
				tList.flush();
				cs.RegisterList(tList.getName(), null);
			}
		}
		if (noElements > 0) {
			out
					.println(" ** End: Fixing rootelement names to CSEE 4.0 notation  **");
		}
		return result.toString();

	}

	/**
	 * Walks each colliding (subtype, name) group and hands it to processCollision; the first
	 * non-null error string from a group ends the pass and becomes its result.
	 */
	private String FixTemplateName(FTValList vIn, FTValList vOut) {
		StringBuffer result = new StringBuffer("");
		int oldError = cs.GetErrno();
		try {
			StringBuffer sErr = new StringBuffer();
			cs.ClearErrno();
			int errNo = 0;
			IList collisionList = cs.SQL("template", collisionGroup, null, -1,
					false, sErr);
			// A failed collision query is both returned and logged, unlike per-group query
			// failures, which only warn.
			if (collisionList == null) {
				String str = "Error doing Cheetah template upgrade,FixTemplateName: "
						+ sErr + " the SQL Query is: " + collisionGroup;
				result.append(str);
				out.println(str);
				return result.toString();
			}
			if (!collisionList.hasData()) {
				// no duplicate templates
				collisionList.flush();
				cs.RegisterList(collisionList.getName(), null);
				return result.toString();
			}
			int noElements = collisionList.numRows();
			if (noElements > 0) {
				out
						.println(" ** Begin: Duplicate Template Names being renamed  **");
			}
			for (int i = 0; i < noElements; i++) {
				String tName = collisionList.getValue("name");
				String tSubtype = collisionList.getValue("subtype");
				// A returned string means renameTemplate could not read the assets for this group;
				// remaining groups are not processed and errno is not restored.
				String errorString = processCollision(tName, tSubtype);
				if (errorString != null) {
					result.append(errorString);
					return result.toString();
				}
				collisionList.moveToRow(1, 0);
			}
			if (noElements > 0) {
				out
						.println(" ** End: Duplicate Template Names being renamed  **");
			}
			collisionList.flush();
			cs.RegisterList(collisionList.getName(), null);
			cs.SetErrno(oldError);
		} catch (Exception e) {
			String str = " Exception fixing duplicate template names, during Template upgrade, FixTemplateName: "
					+ e.getMessage();
			cs.SetErrno(-100);
			result.append(str);
		}
		return result.toString();
	}

	/**
	 * Lists every template in the group with the publication and site it belongs to, ordered by
	 * template id, and renames each with its row index as suffix. The join with assetpublication
	 * gives one row per template and publication pair. A failed or empty query returns null, so
	 * FixTemplateName continues with the next group.
	 */
	private String processCollision(String tName, String tSubtype)
			throws Exception {
		int errNo = 0;
		StringBuffer sErr = new StringBuffer();
		String tSql = t1 + sqlText(tSubtype) + t2 + sqlText(tName) + "' order by template.id";

		cs.ClearErrno();
		IList tList = cs.SQL("template", tSql, null, -1, false, sErr);
		if (tList == null) {
			String str = "Warning: doing Cheeta template upgrade,FixTemplateName: "
					+ sErr + "  the SQL is: " + tSql + " continuing..";
			out.println(str);
			return null;
		}

		if (!tList.hasData()) {
			// no duplicate templates
			tList.flush();
			cs.RegisterList(tList.getName(), null);
			return null;
		}
		int noTemplates = tList.numRows();
		for (int j = 0; j < noTemplates; j++) {
			String tId = tList.getValue("id");
			String tPubId = tList.getValue("pubid");
			String siteName = tList.getValue("sitename");
			// Row index j, starting at 0, picks the suffix; a non-null result aborts the group and
			// propagates up.
			String rval = renameTemplate(tId, tName, tSubtype, tPubId,
					siteName, j);
			if (rval != null) {
				return rval;
			}
			tList.moveToRow(1, 0);
		}
		// Flush tlist list
		tList.flush();
		cs.RegisterList(tList.getName(), null);
		return null;
	}

	/**
	 * Renames one template to a unique name, moves matching assets of its subtype to the new name
	 * and renames its SiteCatalog page. Example: template Full for Article in site BF at index 0
	 * becomes Full-0, and page BF/Article/Full becomes BF/Article/Full-0.
	 */
	private String renameTemplate(String tId, String tName, String tSubtype,
			String tPubId, String siteName, int j) throws Exception {
		int errNo = 0;
		StringBuffer sErr = new StringBuffer();
		// Rename the template
		String newName = tName + "-" + j;
		// Names longer than 32 characters are cut to the first 30 characters of the old name plus
		// the index, with no hyphen; a 35-character name at index 1 gives a 31-character name.
		if (newName.length() > 32) {
			newName = tName.substring(0, 30) + j;
		}
		// tSubtype is used as the asset table name. The query finds every asset of that type whose
		// template column holds the old name, one row per publication the asset belongs to.
		String clientAssetSql = "select " + tSubtype
				+ ".id,name,assetpublication.pubid from " + tSubtype
				+ ",assetpublication where template = '" + sqlText(tName) + "' and "
				+ tSubtype + ".id=assetpublication.assetid";
		String pubQuery = null;
		cs.ClearErrno();
		IList aList = cs.SQL(tSubtype, clientAssetSql, null, -1, false, sErr);
		// Failing to read the assets is the only error returned, and it stops the whole
		// FixTemplateName pass.
		if (aList == null) {
			String str = "Error: doing Cheeta template upgrade,FixTemplateName: "
					+ sErr + "  the SQL is: " + clientAssetSql;
			out.println(str);
			return str;
		}
		Hashtable assetHash = new Hashtable();
		// Collect the publications of each asset using this template name.
		// Assets that belong to more than one publication are reported as a
		// conflict that may require manual upgrade.
		for (int k = 0; aList.moveToRow(3, k + 1); k++) {
			String assetId = aList.getValue("id");
			String assetName = aList.getValue("name");
			String assetPub = aList.getValue("pubid");
			// Rows are grouped by asset id; HashElement keeps the asset name and the distinct
			// publication ids seen for it.
			HashElement el = (HashElement) assetHash.get(assetId);
			if (el == null) {
				el = new HashElement(assetName);
				assetHash.put(assetId, el);
			}
			el.addPub(assetPub);
		}
		aList.flush();
		cs.RegisterList(aList.getName(), null);
		Enumeration enoom = assetHash.keys();
		int z1 = 0;
		StringBuffer updateList = new StringBuffer();
		while (enoom.hasMoreElements()) {
			String assetId = (String) enoom.nextElement();
			HashElement el = (HashElement) assetHash.get(assetId);
			int count = el.getPubCount();
			String assetName = el.getName();
			// An asset in more than one publication cannot be matched to a single template, so it
			// is logged as a conflict and left on the old name.
			if (count > 1) {
				String str = "WARNING: CONFLICT: this duplicate template need to updated  manually"
						+ "for table "
						+ tSubtype
						+ "Id: "
						+ assetId
						+ "Name: " + assetName + ", Template: " + tName;
				out.println(str);
			} else {
				// An asset in exactly one publication moves to the new name only if that
				// publication is the one this template row belongs to; assets of other sites are
				// handled when their own template row is processed.
				if (el.hasPub(tPubId)) {
					// Batch asset ids into one update statement, at most
					// 100 ids at a time
					if (z1 == 100) {
						updateAssets(tSubtype, newName, updateList.toString());
						z1 = 0;
						updateList = new StringBuffer();
					}
					if (z1 > 0) {
						updateList.append(",");
					}
					updateList.append(assetId);
					out.println("Template is renamed for asset of type: "
							+ tSubtype + " Id: " + assetId
							+ " Old Template Name: " + tName
							+ " New Template Name: " + newName + "\n");
					z1++;
				}
			}
		}
		if (z1 > 0) {
			updateAssets(tSubtype, newName, updateList.toString());
		}
		// Update template name in template table
		FTValList renList = new FTValList();
		renList.setValString("ftcmd", "updaterow");
		renList.setValString("tablename", "template");
		renList.setValString("id", tId);
		renList.setValString("name", newName);
		cs.ClearErrno();
		// The rename counts as failed either when CatalogManager returns false or when it succeeds
		// but leaves a negative errno; both cases are only logged.
		if (!cs.CatalogManager(renList)) {
			String str = "Warning: doing Cheetah template upgrade,FixTemplateName: Error "
					+ cs.GetErrno();
			out.println(str);
		} else if (cs.GetErrno() < 0) {
			String str = "Warning: doing Cheetah template upgrade,FixTemplateName: Error "
					+ cs.GetErrno();
			out.println(str);
		}
		out.println("Template " + tName + " for AssetType: " + tSubtype
				+ " is renamed as " + newName + "\n");
		// Now update sitecatalog page name if any.
		cs.ClearErrno();
		// Page names follow site/subtype/name, so only the page built from this template's site
		// and old name is renamed.
		String oldPageName = siteName + "/" + tSubtype + "/" + tName;
		String newPageName = siteName + "/" + tSubtype + "/" + newName;
		String updtSql = "update SiteCatalog set pagename='" + sqlText(newPageName)
				+ "' where pagename='" + sqlText(oldPageName) + "'";
		IList dummyList = cs.SQL("SiteCatalog", updtSql, null, -1, false, sErr);
		// A null result with an errno other than -502 is logged as a warning; any other outcome is
		// logged as a page rename, even if no row matched.
		if (((dummyList == null) && ((errNo = cs.GetErrno()) != -502))) {
			String str = "Warning: updating sitecatalog pages after renaming duplicate templates,"
					+ " FixTemplateName: "
					+ sErr
					+ " the SQL Query is: "
					+ updtSql + "Continuing..";
			out.println(str);
		} else {
			out.println("Sitecatalog page entry renamed.  Old: " + oldPageName
					+ "  New: " + newPageName);
		}

		if (dummyList != null) {
			dummyList.flush();
			cs.RegisterList(dummyList.getName(), null);
		}

		return null;
	}

	/**
	 * Sets the template column of the listed asset ids in table tSubtype to newName in one
	 * statement. assetList is the comma-separated id list built by renameTemplate, and failures
	 * are only logged.
	 */
	private void updateAssets(String tSubtype, String newName, String assetList) {
		StringBuffer sErr = new StringBuffer();
		String query = "update " + tSubtype + " set template='" + sqlText(newName)
				+ "' where id in (" + assetList + ")";
		cs.ClearErrno();
		IList dummyList = cs.SQL(tSubtype, query, null, -1, false, sErr);
		int errNo;
		if (((dummyList == null) && ((errNo = cs.GetErrno()) != -502))) {
			String str = "Warning: doing Cheetah template upgrade,FixTemplateName: Error "
					+ cs.GetErrno();
			out.println(str);
		}

		if (dummyList != null) {
			dummyList.flush();
			cs.RegisterList(dummyList.getName(), null);
		}

	}

	/**
	 * Appends &tid=<template id> to resargs2 of every SiteCatalog page whose root element belongs
	 * to a template and whose non-null resargs fields lack tid=. Pages with both fields null are
	 * not selected. Example: resargs2 c=Article on a page of template 99 becomes c=Article&tid=99.
	 */
	private String AddTemplateIdToSiteCatalog(FTValList vIn, FTValList vOut) {
		StringBuffer result = new StringBuffer("");

		StringBuffer sErr = new StringBuffer("");
		IList aList = null;
		int error = 0;

		int oldError = cs.GetErrno();
		try {
			String tIdQuery = "select pagename,resargs2,id from SiteCatalog s,template t "
					+ "where s.rootelement=t.rootelement and "
					+
					// if resargs1 and resargs2 exist, none should contain tid
					"( ((s.resargs1 is not null and s.resargs1 not like '%tid=%')"
					+ " and  (s.resargs2 is not null and s.resargs2 not like '%tid=%'))"
					+
					// if resargs1 is null but resargs2 exists, resargs2 should
					// not contain tid
					" or  (s.resargs1 is null and s.resargs2 is not null"
					+ " and s.resargs2 not like '%tid=%')"
					+
					// if resargs2 is null but resargs1 exists, resargs1 should
					// not contain tid
					" or  (s.resargs2 is null and s.resargs1 is not null"
					+ " and s.resargs1 not like '%tid=%') )";

			String updateSql1 = "update SiteCatalog set " + "resargs2 = ";
			String updateSql2 = " where pagename = ";

			// Repeating the not-like guard in the update leaves alone any page already carrying
			// tid in resargs2, so a rerun does not append it twice.
			String updateSql3 = " and  resargs2 not like '%tid=%'";

			cs.ClearErrno();
			aList = cs.SQL("SiteCatalog", tIdQuery, null, -1, false, sErr);

			if (aList == null) {
				String str = "Error: " + Integer.toString(cs.GetErrno())
						+ " doing Cheeta template upgrade,"
						+ " AddTemplateIdToSiteCatalog: " + sErr
						+ "  the SQL is: " + tIdQuery;
				result.append(str);
				out.println(str);
				return result.toString();
			}
			// Have all sitecatalog records been updated already?
			if (!aList.hasData()) {
				aList.flush();
				cs.RegisterList(aList.getName(), null);
				return result.toString();
			}
			int numRows = aList.numRows();
			for (int nr = 0; nr < numRows; nr++) {
				// id is the template id from the join, and it becomes the tid value.
				String assetId = aList.getValue("id");
				String pageName = aList.getValue("pagename");
				pageName = "'" + sqlText(pageName) + "'";

				String resArgs2 = aList.getValue("resargs2");
				// The whole new value, not only the page name, goes through sqlText before being
				// quoted.
				resArgs2 = "'" + sqlText(resArgs2 + "&tid=" + assetId) + "'";

				String updateSql = updateSql1 + resArgs2 + updateSql2
						+ pageName + updateSql3;
				cs.ClearErrno();
				IList dummyList = cs.SQL("SiteCatalog", updateSql, null, -1,
						false, sErr);
				if (dummyList == null && ((error = cs.GetErrno()) != -502)) {
					String str = "Error " + Integer.toString(error)
							+ " doing Cheetah template upgrade,"
							+ " AddTemplateIdToSiteCatalog: " + sErr
							+ " the SQL statement is: " + updateSql
							+ "Continuing..";
					out.println(str);
				} else if (dummyList != null) {
					dummyList.flush();
					cs.RegisterList(dummyList.getName(), null);
				}
				aList.moveToRow(1, 0);
			}
			cs.SetErrno(oldError);
		} catch (Exception e) {
			String str = " Exception adding tid to sitecatalog pages, during Template upgrade,"
					+ "AddTemplateIdToSiteCatalog: " + e.getMessage();
			cs.SetErrno(-100);
			result.append(str);
		} finally {
			if (aList != null) {
				aList.flush();
				cs.RegisterList(aList.getName(), null);
			}
		}
		return result.toString();
	}

	/**
	 * Appends &tid=<template id> to the root element of each template. It writes resdetails1 when
	 * that fits MAX_RESDETAILS and falls back to resdetails2 otherwise. Unlike the SiteCatalog
	 * pass, elements with both fields null are selected too.
	 */
	private String AddTemplateIdToElementCatalog(FTValList vIn, FTValList vOut) {
		StringBuffer result = new StringBuffer("");
		StringBuffer sErr = new StringBuffer("");
		IList aList = null;
		int oldError = cs.GetErrno();
		int error = 0;
		try {
			String tIdQuery = "select elementname,resdetails1,resdetails2,id from ElementCatalog ec,template t  "
					+ "where ec.elementname=t.rootelement "
					+ "and "
					+
					// if resdetails1 and resdetails2 exist, none should contain
					// tid
					"( (resdetails1 is null and resdetails2 is null) or  "
					+ "( (resdetails1 is not null and resdetails1 not like '%tid=%')  and "
					+ "(resdetails2 is not null and resdetails2 not like '%tid=%') ) "
					+
					// if resdetails1 is null but resdetails2 exists, resdetails2
					// should not contain tid
					"or (resdetails1 is  null and resdetails2 is not null and resdetails2 not like '%tid=%')  "
					+
					// if resdetails2 is null but resdetails1 exists, resdetails1
					// should not contain tid
					"or (resdetails2 is null and resdetails1 is not null and resdetails1 not like '%tid=%') )";

			String updateSql = null;
			String updateSql1 = "update ElementCatalog  ";
			String updateSql2 = " set resdetails1 = ";
			String updateSql3 = " set resdetails2 = ";
			String updateSql4 = " where elementname = ";

			// Each update repeats the not-like guard on the field it writes, so a rerun cannot add
			// tid twice.
			String updateSql5 = " and  resdetails1 not like '%tid=%' ";
			String updateSql6 = " and  resdetails2 not like '%tid=%' ";

			cs.ClearErrno();
			aList = cs
					.SQL("ElementCatalog", tIdQuery, null, -1, false, sErr);

			if (aList == null) {
				String str = "Error: "
						+ Integer.toString(cs.GetErrno())
						+ " doing Cheeta template upgrade,"
						+ "AddTemplateIdToElementCatalog: "
						+ sErr
						+ "  the SQL is: " + tIdQuery;
				result.append(str);
				out.println(str);
				return result.toString();
			}
			// Have all elementcatalog records been updated already?
			if (!aList.hasData()) {
				aList.flush();
				cs.RegisterList(aList.getName(), null);
				return result.toString();
			}
			int numRows = aList.numRows();
			for (int nr = 0; nr < numRows; nr++) {
				String assetId = aList.getValue("id");
				String elementName = aList.getValue("elementname");
				elementName = "'" + sqlText(elementName) + "'";

				String resDetails1 = aList.getValue("resdetails1");
				resDetails1 = resDetails1 + "&tid=" + assetId;

				String resDetails2 = aList.getValue("resdetails2");
				resDetails2 = resDetails2 + "&tid=" + assetId;

				// Room check: the new value plus two must not exceed 85. Example: resdetails1 a=1
				// with id 123 becomes a=1&tid=123, 11 characters, so 13 fits; a 90-character
				// result would try resdetails2 instead.
				if (resDetails1.length() + 2 <= MAX_RESDETAILS) {
					updateSql = updateSql1 + updateSql2 + "'" + sqlText(resDetails1) + "'"
							+ updateSql4 + elementName + updateSql5;
				} else if (resDetails2.length() + 2 <= MAX_RESDETAILS) {
					updateSql = updateSql1 + updateSql3 + "'" + sqlText(resDetails2) + "'"
							+ updateSql4 + elementName + updateSql6;
				} else {
					// When neither field has room the element is logged and skipped. The cursor
					// must still be advanced before continue, or the next iteration would reread
					// the same row.
					out
							.println("Warning: element "
									+ elementName
									+ " has not been updated with template_id"
									+ ",AddTemplateIdToElementCatalog "
									+ assetId + " due to lack of space in resdetails ");
					aList.moveToRow(1, 0);
					continue;
				}
				cs.ClearErrno();
				IList dummyList = cs.SQL("ElementCatalog", updateSql, null, -1,
						false, sErr);
				if (dummyList == null && ((error = cs.GetErrno()) != -502)) {
					String str = "Error "
							+ Integer.toString(error)
							+ " doing "
							+ " template upgrade,"
							+ "AddTemplateIdToElementCatalog: "
							+ sErr
							+ " the SQL statement is: " + updateSql
							+ "Continuing..";
					out.println(str);
				} else if (dummyList != null) {
					dummyList.flush();
					cs.RegisterList(dummyList.getName(), null);
				}
				aList.moveToRow(1, 0);
			}
			cs.SetErrno(oldError);
		} catch (Exception e) {
			String str = " Exception adding template_id to element resdetails, during Template upgrade: "
					+ e.getMessage();
			cs.SetErrno(-100);
			result.append(str);
		} finally {
			if (aList != null) {
				aList.flush();
				cs.RegisterList(aList.getName(), null);
			}
		}
		return result.toString();
	}

	/**
	 * Swaps resargs1 and resargs2 on every SiteCatalog page of a template whose resargs2 contains
	 * tid=, so the value appended by AddTemplateIdToSiteCatalog ends up in resargs1. It must run
	 * after that pass, and both columns are swapped in one statement.
	 */
	private String SwapResArgs(FTValList vIn, FTValList vOut) {
		StringBuffer result = new StringBuffer("");
		StringBuffer sErr = new StringBuffer("");
		int error = 0;
		String tIdQuery = "select pagename from SiteCatalog s,template t "
				+ "where s.resargs2  like '%tid=%' and s.rootelement=t.rootelement";
		IList aList = null;

		int oldError = cs.GetErrno();
		try {
			String updateSql1 = "update SiteCatalog set "
					+ "resargs1 = resargs2,  resargs2=resargs1 ";
			String updateSql2 = " where pagename = ";

			// The update repeats the tid= condition on resargs2, so a page whose resargs2 no
			// longer holds tid is not swapped back.
			String updateSql3 = " and  resargs2  like '%tid=%'";

			cs.ClearErrno();
			aList = cs.SQL("SiteCatalog", tIdQuery, null, -1, false, sErr);

			if (aList == null) {
				String str = "Error: " + Integer.toString(cs.GetErrno())
						+ " doing  template upgrade," + "SwapResArgs: " + sErr
						+ "  the SQL is: " + tIdQuery;
				result.append(str);
				out.println(str);
				return result.toString();
			}
			// Have all sitecatalog records been swapped already?
			if (!aList.hasData()) {
				aList.flush();
				cs.RegisterList(aList.getName(), null);
				return result.toString();
			}
			int numRows = aList.numRows();
			for (int nr = 0; nr < numRows; nr++) {
				String pageName = aList.getValue("pagename");
				pageName = "'" + sqlText(pageName) + "'";

				String updateSql = updateSql1 + updateSql2 + pageName
						+ updateSql3;
				cs.ClearErrno();
				IList dummyList = cs.SQL("SiteCatalog", updateSql, null, -1,
						false, sErr);
				if (dummyList == null && ((error = cs.GetErrno()) != -502)) {
					String str = "Error " + Integer.toString(error)
							+ " doing template upgrade,"
							+ "SwapResArgs: " + sErr
							+ " the SQL statement is: " + updateSql
							+ "Continuing..";
					out.println(str);
				} else if (dummyList != null) {
					dummyList.flush();
					cs.RegisterList(dummyList.getName(), null);
				}
				aList.moveToRow(1, 0);
			}
			cs.SetErrno(oldError);
		} catch (Exception e) {
			String str = " Exception swapping sitecatalog page resargs,  during Template upgrade: "
					+ e.getMessage();
			cs.SetErrno(-100);
			result.append(str);
		} finally {
			if (aList != null) {
				aList.flush();
			}
		}
		return result.toString();
	}

	// Text for use inside a single-quoted SQL string literal
	private static String sqlText(String value) {
		// String.valueOf turns null into the text null, and each single quote becomes two, so
		// Joe's page is written as Joe''s page.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Returns the text before the last dot: Full.jsp gives Full and a.b.jsp gives a.b. A name with
	 * no dot is returned whole, while null input or a last dot at position 0 gives null.
	 */
	public String GetNameWithoutExtension(String filename) {
		if (filename != null) {
			int i = filename.lastIndexOf('.');
			if (i == -1) {
				return filename;
			}
			if (i > 0) {
				return filename.substring(0, i);
			} else {
				return null;
			}
		} else {
			return null;
		}
	}

	// Get file name extension
	public String GetExtension(String filename) {
		// Returns the lowercased text after the last dot, so Full.JSP gives jsp. Null comes back
		// for null input, no dot, a dot at position 0 such as .jsp, or a trailing dot.
		if (filename != null) {
			int i = filename.lastIndexOf('.');
			if (i > 0 && i < filename.length() - 1) {
				return filename.substring(i + 1).toLowerCase();
			}
		}
		return null;
	}

	/**
	 * Per-asset record used by renameTemplate: the asset name plus the set of publication ids it
	 * was found in.
	 */
	public class HashElement {
		private String name;

		private Hashtable pubs;

		public HashElement(String name) {
			pubs = new Hashtable();
			this.name = name;
		}

		public String getName() {
			return name;
		}

		public void addPub(String pubid) {
			// Each pubid is stored as both key and value, so duplicates collapse and getPubCount
			// counts distinct publications; rows for pubs 1, 1 and 2 give 2.
			pubs.put(pubid, pubid);
		}

		public int getPubCount() {
			return pubs.size();
		}

		public boolean hasPub(String pubid) {
			// Hashtable.contains tests values, which here equal the keys, so this is a membership
			// test on pubid.
			return pubs.contains(pubid);
		}
	}
}
