// Stand-in for Lottie's LottieAnimationView, which needs AndroidX appcompat (not served here).
// An ImageView with the two calls the main screen makes: playAnimation() starts the loading
// animation (a plain spin of its image), cancelAnimation() stops it. No Lottie file is read.
package com.airbnb.lottie;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

public class LottieAnimationView extends ImageView {
    public LottieAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void playAnimation() {
        RotateAnimation spin = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // The spin is fixed at one second, repeated endlessly; real Lottie takes its timing and
        // looping from the animation file and attributes.
        spin.setDuration(1000);
        spin.setRepeatCount(Animation.INFINITE);
        startAnimation(spin);
    }

    public void cancelAnimation() {
        clearAnimation();
    }
}
