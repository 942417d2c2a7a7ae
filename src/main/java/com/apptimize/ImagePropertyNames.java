package com.apptimize;

import java.util.HashSet;

// Names of the view properties whose values are images (the bindings of DrawableHooks and ImageLoaderHooks).
class ImagePropertyNames extends HashSet<String> {
    ImagePropertyNames() {
        add("background");
        add("image");
    }
}
