// Stand-in for the image-slider library (not served here): a small working slider that shows the
// slides' images with Glide, one after another every 3 seconds, fading the next one in.
package com.denzcoskun.imageslider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.denzcoskun.imageslider.constants.AnimationTypes;
import com.denzcoskun.imageslider.constants.ScaleTypes;
import com.denzcoskun.imageslider.models.SlideModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One Glide-loaded ImageView: setImageList cancels the main-looper Runnable, shows slide 0 and,
 * for two or more slides, reposts the Runnable, which wraps the index. The library's swipe paging
 * and dot indicators are absent here.
 */
public class ImageSlider extends FrameLayout {
    private static final long PERIOD_MS = 3000;
    private final ImageView imageView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<SlideModel> slides = new ArrayList<>();
    private AnimationTypes animation;
    private int current;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            show((current + 1) % slides.size());
            handler.postDelayed(this, PERIOD_MS);
        }
    };

    public ImageSlider(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setSlideAnimation(AnimationTypes animation) {
        this.animation = animation;
    }

    public void setImageList(List<SlideModel> list, ScaleTypes scaleType) {
        handler.removeCallbacks(next);
        slides.clear();
        slides.addAll(list);
        imageView.setScaleType(scaleType == ScaleTypes.CENTER_CROP ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_XY);
        if (slides.isEmpty()) {
            return;
        }
        show(0);
        if (slides.size() > 1) {
            handler.postDelayed(next, PERIOD_MS);
        }
    }

    private void show(int index) {
        current = index;
        if (animation == AnimationTypes.BACKGROUND_TO_FOREGROUND) {
            imageView.setAlpha(0f);
            imageView.animate().alpha(1f).setDuration(400).start();
        }
        Glide.with(getContext()).load(slides.get(index).getImageUrl()).into(imageView);
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
