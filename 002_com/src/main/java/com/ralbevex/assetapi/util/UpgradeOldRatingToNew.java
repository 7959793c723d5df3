/*
 * Moves rating data out of the old rulesets kept in each flex asset type's _Extension table and
 * into AssetRatingManager's rating table. Execute goes through every asset type and installs the
 * rating table when SystemInfo does not list it. It then reads ownerid and rulesetid for every
 * extension row and runs one ConvertRulesetTx per row in its own transaction block. Each
 * conversion decodes the ruleset encoding into in and out ratings per segment, plus a default, and
 * then clears the extension row. Exceptions are caught per asset type and overall, and the ICS
 * error state is cleared.
 */
package com.ralbevex.assetapi.util;

import COM.AldeNo.Interfaces.FTValList;
import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.IList;
import COM.AldeNo.Interfaces.IPS;
import COM.AldeNo.Interfaces.Utilities;
import COM.AldeNo.XML.Template.Seed2;

import com.ralbevex.assetapi.def.AssetTypeDefManager;
import com.ralbevex.assetapi.def.AssetTypeDefManagerImpl;
import com.ralbevex.cs.core.db.PreparedStmt;
import com.ralbevex.cs.core.db.StatementParam;
import com.ralbevex.cs.core.db.TransactionAbortException;
import com.ralbevex.cs.core.db.TransactionBlock;
import com.ralbevex.cs.core.db.TransactionBlockFct;
import com.ralbevex.cs.core.db.TransactionUnit;
import com.zalralix.gator.common.Extension;
import com.zalralix.gator.nvobject.NVObject;
import com.zalralix.visitor.interfaces.IRuleSetDef;
import com.zalralix.visitor.interfaces.RuleSetDefFactory;
import com.zalralix.visitor.interfaces.RulesetData;
import com.zalralix.visitor.rule.RuleManager;
import com.zalralix.xcelerate.asset.Asset;
import com.zalralix.xcelerate.common.AssetRatingManager;

import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class UpgradeOldRatingToNew implements Seed2 {
	/**
	 * Set by SetAppLogic, which must run before Execute because every step uses it.
	 */
	ICS ics = null;
	Log log = LogFactory.getLog("oracle.wcsites.install");

	/*
	 * (non-Javadoc)
	 * 
	 * @see COM.AldeNo.XML.Template.Seed2#Execute(COM.AldeNo.Interfaces
	 * .FTValList, COM.AldeNo.Interfaces.FTValList)
	 */
	public String Execute(FTValList vIn, FTValList vOut) {
		try {
			AssetTypeDefManager atdm = new AssetTypeDefManagerImpl(ics);
			List<String> assetTypes = atdm.getAssetTypes();
			for (String assettype : assetTypes) {
				// Only flex asset types have ratings to migrate; all other types are skipped.
				if (AssetUtil.isFlexAsset(ics, assettype)) {
					AssetRatingManager arm = new AssetRatingManager(ics,
							assettype);
					// Installs the rating table only when SystemInfo has no entry for it, so that
					// the rating writes below have a target.
					if (!isTableExist(ics, arm.getTableName())) {
						arm.install("Browser,SiteGod,xceleditor,xceladmin");
						log.info("AssetRatingManager.install");
					}
					try {
						String sql = "select ownerid, rulesetid from "
								+ assettype + "_Extension";
						IList extRS = ics.SQL(assettype + "_Extension", sql,
								null, -1, false, new StringBuffer());
						// Rows are 1-based, hence i + 1. The loop ends when moveToRow returns
						// false, and each step moves the shared cursor that the next
						// ConvertRulesetTx reads.
						for (int i = 0; extRS.moveToRow(3, i + 1); i++) {
							TransactionBlock block = TransactionBlockFct
									.newTransactionBlock();

							// The unit keeps a reference to extRS and reads the current row only
							// when it executes, so each block must run before the cursor moves on.
							block.add(new ConvertRulesetTx(ics, arm,
									new RuleManager(ics), extRS, assettype));
							block.execute();

						}
						// Clears the ICS error state left by the SQL call or by the conversions,
						// so it does not carry over to the next asset type.
						ics.ClearErrno();
					} catch (Exception e) {
						// An exception here drops the remaining rows of this asset type only; the
						// outer loop goes on with the next type.
						ics.ClearErrno();

					}

				}
			}
		} catch (Exception e) {
			ics.ClearErrno();
			log.error(" Error migrating the ratings..", e);

		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see COM.AldeNo.Interfaces.IFTObject#SetAppLogic(COM.AldeNo.
	 * Interfaces.IPS)
	 */
	public void SetAppLogic(IPS app) {
		ics = app.GetICSObject();
	}

	/**
	 * Checks whether a table is registered in SystemInfo.
	 * 
	 * @param ics
	 *            the current ICS
	 * @param tableName
	 *            the table to look up
	 * @return true if SystemInfo has a row for the table
	 */
	boolean isTableExist(ICS ics, String tableName) {
		boolean ret = false;
		String existsQry = "SELECT * from SystemInfo where tblname='"
				+ tableName + "'";
		PreparedStmt stmt = new PreparedStmt(existsQry,
				Collections.singletonList("SystemInfo"));
		StatementParam param = stmt.newParam();
		// Either a null result or one with no rows counts as the table not being registered.
		IList result = ics.SQL(stmt, param, false);
		if (null != result && result.hasData()) {
			ret = true;
		}
		return ret;

	}

	/**
	 * Converts the extension row currently under the extRS cursor for one asset type. Any
	 * exception is rethrown as TransactionAbortException, so the surrounding block sees the unit
	 * as aborted.
	 */
	class ConvertRulesetTx implements TransactionUnit {
		ICS ics;
		AssetRatingManager arm;
		RuleManager rm;
		IList extRS;
		String assettype;

		public ConvertRulesetTx(ICS ics, AssetRatingManager arm,
				RuleManager rm, IList extRS, String assettype) {
			this.ics = ics;
			this.arm = arm;
			this.rm = rm;
			this.extRS = extRS;
			this.assettype = assettype;

		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.ralbevex.cs.core.db.TransactionUnit#execute()
		 */
		public void execute() throws TransactionAbortException {

			try {
				// Rows with no ruleset id are skipped entirely, and their extension row is left in
				// place.
				if (Utilities.goodString(extRS.getValue("rulesetid"))) {
					RulesetData rData = rm.getRulesetData(extRS
							.getValue("rulesetid"));
					IRuleSetDef rsd = RuleSetDefFactory.make();
					rsd.fromXML(rData.getRulesetXML(), ics);

					// The encoding is read as name-value pairs using the keys NUMSEGS, SEGKEYn,
					// RATINGn, NOTRATINGn and DEFAULTRATING.
					NVObject mainEncoding = new NVObject();
					mainEncoding.setFromString(rsd.getEncoding());
					log.info("Encoding for " + assettype + ":"
							+ extRS.getValue("ownerid") + "-"
							+ mainEncoding.getAsString());

					// A missing or non-numeric NUMSEGS throws here and aborts the whole row. With
					// NUMSEGS 2, indexes 0 and 1 are read, for example SEGKEY0, RATING0 and
					// NOTRATING0.
					int numSegs = Integer.parseInt(mainEncoding
							.getValue("NUMSEGS"));
					for (int s1 = 0; s1 < numSegs; s1++) {
						String segKey = mainEncoding.getValue("SEGKEY" + s1);
						// Any failure for one segment skips only that segment: an unmapped key, an
						// id with no colon or an unknown segment asset.
						try {
							// The ruleset map turns the segment key into a reference, and the text
							// after its first colon is used as the Segments asset id; for example
							// a reference x:7 looks up id 7.
							String segmentId = rData.getRulesetMap().getValue(
									segKey);
							FTValList where = new FTValList();
							where.setValString("id", segmentId.split(":")[1]);
							IList list = Asset.List(ics, where, null, "Segments");
							// The segment asset's name becomes the key under which its ratings are
							// stored.
							String segName = list.getValue("name");
							String inRating = mainEncoding.getValue("RATING"
									+ s1);
							String outRating = mainEncoding.getValue("NOTRATING"
									+ s1);
							arm.setRatingValues(
									assettype,
									Long.parseLong(extRS.getValue("ownerid")),
									segName, inRating, outRating);
							log.info("Added inRating:" + inRating
									+ " and outRating:" + outRating + " for "
									+ segName);
						} catch (Throwable e) {
							// skip segments that cannot be resolved
						}
					}

					// The default rating is stored under the fixed name DEFAULTRATING and has no
					// out rating.
					String defRating = mainEncoding.getValue("DEFAULTRATING");
					if (Utilities.goodString(defRating)) {
						arm.setRatingValues(assettype,
								Long.parseLong(extRS.getValue("ownerid")),
								"DEFAULTRATING", defRating, null);
						log.info("Added defaultRating:" + defRating);
					}
					// clear the old ruleset from the extension table
					Extension extension = new Extension(ics, assettype);
					// The old row is cleared only after the ratings were written, because any
					// earlier failure aborts the unit before this point.
					if (Utilities.goodString(extRS.getValue("ownerid"))) {
						extension.clearRow(extRS.getValue("ownerid"));
					}
					log.info("clean " + extension.getTableName());

				}
			} catch (Exception e) {
				throw new TransactionAbortException(e);
			}

		}

	}

}
