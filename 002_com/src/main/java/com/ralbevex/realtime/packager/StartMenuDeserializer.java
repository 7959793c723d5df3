/*
 * Deserializes a start menu item through a wrapped SimpleDeserializerImpl, then rewrites its
 * Dimension argument so the listed ids point at local assets. Context handling and copy go
 * straight to the delegate. execute casts the delegate's result to IStartMenuItem, so any other
 * data type throws ClassCastException, and it remaps ids in place on that same object.
 */
package com.ralbevex.realtime.packager;

import COM.AldeNo.Interfaces.ICS;
import COM.AldeNo.Interfaces.Utilities;

import com.ralbevex.assetapi.data.AssetId;
import com.ralbevex.cs.core.realtime.Context;
import com.ralbevex.cs.core.realtime.DataException;
import com.ralbevex.cs.core.realtime.Deserializer;
import com.ralbevex.cs.core.realtime.ResourceData;
import com.ralbevex.cs.core.realtime.Storable;
import com.ralbevex.realtime.SimpleDeserializerImpl;
import com.ralbevex.realtime.idmapping.IdMapKeeper;
import com.ralbevex.realtime.util.Util;
import com.zalralix.xcelerate.asset.AssetIdImpl;
import com.zalralix.xcelerate.interfaces.IArgument;
import com.zalralix.xcelerate.interfaces.IArgumentList;
import com.zalralix.xcelerate.interfaces.IStartMenuItem;

import java.util.List;

public class StartMenuDeserializer implements Deserializer {

    /**
     * The context set here is also what populateStartMenuItemData reads to get the ICS for the id
     * lookup.
     */
    private Deserializer delegate=  new SimpleDeserializerImpl();
    
	public void setContext(Context ctx) {
		delegate.setContext(ctx);
		
	}

	public Context getContext() {
		return delegate.getContext();
	}

	public ResourceData execute(List<? extends Storable> sts)
			throws DataException {

	    ResourceData data = delegate.execute(sts); 
	    
	    //check this is start menu item
	    IStartMenuItem startMenu = IStartMenuItem.class.cast(data.getData());
	    
	    populateStartMenuItemData(startMenu);
		
	    return data;
	}



	private void populateStartMenuItemData(IStartMenuItem startMenuItem)
			throws DataException {
		
		assert startMenuItem != null;
		
		IdMapKeeper map = new IdMapKeeper();
		ICS ics = Util.getICS(getContext());
		
		populateDimensionAsset(ics,map, startMenuItem);
	}

	private void populateDimensionAsset(ICS ics, IdMapKeeper map, IStartMenuItem startMenuItem) {
		IArgumentList argumentList = startMenuItem.getArguments();

		if (argumentList != null) {
			final String dimensionAssetType = "Dimension";
			IArgument argument = argumentList.get(dimensionAssetType);

			if (argument != null) {
				String dimensionValues = argument.getValue();
				// The whole comma-separated value is read before the argument is deleted, so if no
				// entry maps to a numeric id the Dimension argument is left out entirely.
				argumentList.delete(dimensionAssetType);

				final String seperator = ",";
				final String[] dimensionValueList = dimensionValues.split(seperator);

				for (String dimensionValue : dimensionValueList) {
					// Blank pieces, such as the gap between two adjacent commas, are skipped, and
					// the others are trimmed so " 12" parses as 12.
					if (Utilities.goodString(dimensionValue)) {
						dimensionValue = dimensionValue.trim();

						try {
							Long remoteId = Long.valueOf(dimensionValue);
							AssetId originalId = new AssetIdImpl(dimensionAssetType, remoteId );

							AssetId destinationAssetId = map.getLocalIdFor(ics, originalId );

							// Each mapped local id is written back under the same Dimension name,
							// once per numeric entry; "12,34" gives two set calls.
							argumentList.set(dimensionAssetType, String.valueOf(destinationAssetId.getId()));
						} catch (NumberFormatException ignore) {
							// non-numeric values are skipped
						}
					}
				}
			}
		}
	}

    /**
     * The delegate's copy is returned unwrapped, so the Dimension remapping done in execute is not
     * added to it here.
     */
    public Deserializer copy() {
        return delegate.copy();
    }
    
}
