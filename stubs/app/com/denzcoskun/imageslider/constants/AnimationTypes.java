// Stand-in for the image-slider library (not served here): the slide animation the app names.
package com.denzcoskun.imageslider.constants;

public enum AnimationTypes {
    /**
     * The library's enum has many more animations.
     */
    BACKGROUND_TO_FOREGROUND
}
