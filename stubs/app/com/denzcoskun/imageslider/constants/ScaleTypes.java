// Stand-in for the image-slider library (not served here): the scale types the app names.
package com.denzcoskun.imageslider.constants;

public enum ScaleTypes {
    /**
     * The library also has CENTER_INSIDE.
     */
    FIT, CENTER_CROP
}
