package com.ixtavik.audiorepairengine.icons;

/**
 * Anchors the resources of this package: the window icons icon16.png to icon128.png and
 * info.properties.
 */
public final class Icons {

    private Icons() {
    }
}
