/*
 * Capabilities of the device a device image shows: touch screen, Ajax support, rotation, tablet
 * form and Flash support.
 */
package com.ralbevex.mobility.beans.deviceimage;

/**
 * Five independent yes/no capabilities, fixed when the object is made and never changed
 * afterwards. None of them depends on another.
 */
public class DeviceImageCapabilities {

    private final boolean touchscreen;

    private final boolean ajaxSupport;

    private final boolean dualOrientation;

    private final boolean tablet;

    private final boolean flashSupport;

    /**
     * All five parameters are booleans given by position (touchscreen, ajaxSupport,
     * dualOrientation, tablet, flashSupport), so passing two in the wrong order compiles silently
     * and swaps those capabilities.
     */
    public DeviceImageCapabilities(final boolean touchscreen, final boolean ajaxSupport, final boolean dualOrientation, final boolean tablet, final boolean flashSupport) {
        this.touchscreen = touchscreen;
        this.ajaxSupport = ajaxSupport;
        this.dualOrientation = dualOrientation;
        this.tablet = tablet;
        this.flashSupport = flashSupport;
    }

    public boolean isTouchscreen() {
        return touchscreen;
    }

    public boolean isAjaxSupport() {
        return ajaxSupport;
    }

    public boolean isDualOrientation() {
        return dualOrientation;
    }

    public boolean isTablet() {
        return tablet;
    }

    public boolean isFlashSupport() {
        return flashSupport;
    }
}
