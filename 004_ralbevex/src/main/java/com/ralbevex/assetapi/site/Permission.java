/*
 * Defines the SAFE function and asset function vocabularies as enums that carry string names, plus
 * three permission operations built on them. The SAFE check takes a user id, while the SAFE setter
 * and the asset-type check take a role, so callers pass different principals to each.
 */
package com.ralbevex.assetapi.site;

import com.ralbevex.assetapi.common.SiteAccessException;
import com.ralbevex.assetapi.data.AssetId;

import oracle.javatools.annotations.Exported;

/**
 * Abstracts read operations for Permissions
 * 
 */
@Exported
public interface Permission {
	/**
	 * The CS SAFE Asset SubTypes.
	 */
	@Exported
	public enum AssetSafeFunctionEnum {
		/**
		 * Names are the lowercase constant names except SETEXPORTDATA, which keeps mixed case, and
		 * PASTESITENAV, which is spelled out in full.
		 */
		INSPECT("inspect"),
		AUTHORIZE("authorize"),
		BUILD("build"),
		CHECKOUT("checkout"),
		COPY("copy"),
		DELETE("delete"),
		EDIT("edit"),
		PLACEPAGE("placepage"),
		ROLLBACK("rollback"),
		SHARE("share"),
		SHOWVERSION("showversion"),
		SHOWPARTICIPANTS("showparticipants"),
		SHOWSTATUS("showstatus"),
		ABSTAINFROMVOTING("abstainfromvoting"),
		REMOVEFROMGROUP("removefromgroup"),
		DELEGATE("delegate"),
		APPROVE("approve"),
		PREVIEW("preview"),
		REMOVEFROMWORKFLOW("removefromworkflow"),
		SETEXPORTDATA("setExportData"),
		SETPARTICIPANTS("setparticipants"),
		SETSTEPDEADLINE("setstepdeadline"),
		SETPROCESSDEADLINE("setprocessdeadline"),
		SETNESTEDWORKFLOW("setnestedworkflow"),
		TRANSLATE("translate"),
		MAKEROOT("makeroot"),
		PASTESITENAV("pastesitenavigation");

		private String name;

		private AssetSafeFunctionEnum(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/**
		 * Returns the string name, not the constant name, so both fromString and string
		 * concatenation see values such as "placepage".
		 */
		@Override
		public String toString() {
			return name;
		}

		/**
		 * Scans values() in order with a case-sensitive equals. "setExportData" gives
		 * SETEXPORTDATA, but "setexportdata" gives null, and so does a null argument.
		 */
		public static AssetSafeFunctionEnum fromString(String value) {
			AssetSafeFunctionEnum[] values = values();
			for (AssetSafeFunctionEnum v : values) {
				if (v.toString().equals(value)) {
					return v;
				}
			}
			return null;
		}
	}

	/**
	 * The CS Assets Function Subtypes.
	 */
	@Exported
	public enum AssetFunctionEnum {
		NEW("new"),
		SEARCH("search");

		private AssetFunctionEnum(String name) {
			this.name = name;
		}

		private String name;

		public String getName() {
			return name;
		}

		public String toString() {
			return getName();
		}
	}

	public boolean isSAFEPermissionGranted(String userId, AssetId assetId,
			String stateId, AssetSafeFunctionEnum asset)
			throws SiteAccessException;

	public void setSAFEPermission(String role, AssetId assetId, String stateId,
			AssetSafeFunctionEnum safeFunction, boolean allow);

	public boolean isAssetPermissionGranted(String role, String site,
			String subtype, String assetType, AssetFunctionEnum type)
			throws SiteAccessException;
}
