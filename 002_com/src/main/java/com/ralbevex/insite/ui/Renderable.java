/*
 * Something a tag can render into the current page: it says whether its inputs allow rendering
 * and then renders itself through the ICS; getAssetId names the asset it renders, if any.
 */
package com.ralbevex.insite.ui;

import COM.AldeNo.Interfaces.ICS;

import com.ralbevex.assetapi.data.AssetId;

import com.ralbevex.insite.exceptions.RenderingException;

public interface Renderable {

    boolean isRenderable();

    void render(ICS ics) throws RenderingException;

    AssetId getAssetId();
}
