/*
 * Plays per-weather-type animations on a set of up to five stacked icon layers.
 * startWeatherInfoAnimation maps a weather type code to one animation per layer, matches them to
 * the ImageView array by index, and starts each one on a view that exists and is not GONE. Two
 * slots can instead hold marker animations that switch the view to a blink chain. In that chain,
 * applyBlinker starts a short fade, DisplayNextView posts a SwapViews when the fade ends, and
 * SwapViews restarts applyBlinker with the fade reversed until its count runs out.
 * setWeatherInfoIcon sets the layers' visibility, and the animation pass skips any view it leaves
 * GONE.
 */
package com.melrolia.weather.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.melrolia.weather.R;

/**
 * Holds no fields of its own; each blink chain keeps its state in its own listener and runnable
 * objects, so chains on different views run independently of each other.
 */
public class WeatherAnimation {

    /**
     * Runs one hop of a blink chain on the view's UI queue: it reverses the fade direction and, if
     * steps remain, starts the next step through applyBlinker.
     */
    private final class SwapViews implements Runnable {
        /**
         * Steps left in the chain, counting the one that just ended; each hop passes it on one
         * lower.
         */
        private int mPosition;
        /**
         * Alpha range of the step that just ended; run swaps the pair so the next step fades the
         * other way, e.g. 0 to 1 becomes 1 to 0, then 0 to 1 again.
         */
        private float Start;
        private float End;
        private ImageView mLayout;

        public SwapViews(float start, float end, int position, ImageView mCon) {
            mPosition = position;
            Start = start;
            End = end;
            mLayout = mCon;
        }

        public void run() {
            // Swapping the fields in place is enough because each SwapViews is posted once; the
            // next step gets a fresh listener built from the swapped values.
            float tmp = Start;
            Start = End;
            End = tmp;
            // mPosition still counts the step that just finished, so a chain started with 9 runs
            // exactly 9 steps and stops when the count is 1. A step ended by clearing the view,
            // or one whose view has since started another animation, ends the chain.
            Animation current = mLayout.getAnimation();
            if (mPosition > 1 && current != null && current.hasEnded()) {
                mPosition--;
                applyBlinker(Start, End, 0, mPosition, mLayout);
            }
        }
    }

    /**
     * Listener attached to every blink step; it carries that step's alpha range and remaining
     * count so the end of one step can schedule the next.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        /**
         * Fixed for the life of one step; the decremented count reaches the next step through
         * SwapViews and a new listener.
         */
        private final int mPosition;
        private float Start;
        private float End;
        private ImageView mLayout;

        private DisplayNextView(float start, float end, ImageView mCon, int Repeat) {
            mPosition = Repeat;
            Start = start;
            End = end;
            mLayout = mCon;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Posting queues the next step on the view's UI thread to run after this end callback
            // returns, instead of replacing the view's animation from inside the callback that
            // reports its end.
            mLayout.post(new SwapViews(Start, End, mPosition, mLayout));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /**
     * Takes the layer views and a weather type code. A code with no case, including a negative
     * one, loads nothing, so the loop only clears each view's running animation.
     */
    public void startWeatherInfoAnimation(Context context, ImageView iconView[], int WeatherType) {
        // Any exception while loading or starting, such as a missing animation resource, is
        // swallowed by the empty catch at the end, leaving layers already started running and
        // later layers untouched.
        try {
            Animation Layer1Ani = null;
            Animation Layer2Ani = null;
            Animation Layer3Ani = null;
            Animation Layer4Ani = null;
            Animation Layer5Ani = null;

            RotateAnimation RotaAni = new RotateAnimation(-15f, 0f, 112f, 91f);
            RotaAni.setDuration(700);
            RotaAni.setStartOffset(500);
            RotaAni.setFillAfter(true);
            RotaAni.setInterpolator(new LinearInterpolator());

            // These two are never played themselves: they only mark a slot, compared by identity
            // in the loop, as a 9-step or a 7-step blink chain.
            AlphaAnimation AlphaAni1 = new AlphaAnimation(1.0f, 0.5f);
            AlphaAnimation AlphaAni2 = new AlphaAnimation(1.0f, 0.0f);

            // Types 0, 2 and 22 load the same four layers, with 2 adding a blink on the fifth.
            // Types 14 and 15 match each other, 6 and 17 both leave the second layer empty, and 23
            // to 26 share one animation on the first layer.
            switch (WeatherType) {
                case 0:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0307_25_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0007_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0004_25_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0307_0_100);
                    break;
                case 1:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0307_25_100_snow);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0007_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0004_25_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0307_0_100);
                    break;
                case 2:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0307_25_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0007_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0004_25_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0307_0_100);
                    Layer5Ani = AlphaAni2;
                    break;
                case 3:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0008_25_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.left_fade_in_0008_25_100);
                    break;
                case 4:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.left_fade_in_0012_0_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0412_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0012_0_100);
                    break;
                case 5:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0307_0_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0307_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0004_25_100);
                    break;
                case 6:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.left_fade_in_0012_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0012_0_100);
                    break;
                case 7:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.scale_fade_0008_0_100_95_100);
                    break;
                case 8:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0008_0_100);
                    break;
                case 9:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0208_0_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0003_0309_0_50_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0510_25_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0307_25_100_snow);
                    break;
                case 10:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0008_25_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0003_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.left_fade_in_0008_25_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0008_0_100);
                    break;
                case 11:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0008_25_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0003_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.left_fade_in_0008_25_100);
                    break;
                case 12:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0008_25_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0003_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.left_fade_in_0008_25_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0008_0_100);
                    break;
                case 13:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0307_25_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0307_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0004_25_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0208_0_100);
                    break;
                case 14:
                    Layer1Ani = AlphaAni1;
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.fade_06065_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0308_0813_25_70_70_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0610_1013_25_70_70_100);
                    Layer5Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0004_25_100);
                    break;
                case 15:
                    Layer1Ani = AlphaAni1;
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.fade_06065_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0308_0813_25_70_70_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0610_1013_25_70_70_100);
                    Layer5Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0004_25_100);
                    break;
                case 16:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0307_0_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0307_25_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0307_0_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0004_25_100);
                    break;
                case 17:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.left_fade_in_0012_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0012_0_100);
                    break;
                case 18:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0310_0_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0310_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0310_0_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0004_25_100);
                    break;
                case 19:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0311_0_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0311_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0711_25_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0004_25_100);
                    Layer5Ani = AlphaAni2;
                    break;
                case 20:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.left_fade_in_0312_0_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0312_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0007_0_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0007_0_100);
                    Layer5Ani = AnimationUtils.loadAnimation(context, R.anim.fade_rotation);
                    break;
                case 21:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.left_fade_in_0007_0_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0007_0_100);
                    Layer3Ani = AlphaAni2;
                    break;
                case 22:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.up_fade_in_0307_25_100);
                    Layer2Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0007_0_100);
                    Layer3Ani = AnimationUtils.loadAnimation(context, R.anim.right_fade_in_0004_25_100);
                    Layer4Ani = AnimationUtils.loadAnimation(context, R.anim.fade_0307_0_100);
                    break;
                case 23:
                case 24:
                case 25:
                case 26:
                    Layer1Ani = AnimationUtils.loadAnimation(context, R.anim.scale_fade_0008_0_100_95_100);
                    break;
                default:
                    break;
            }

            // Slot i drives iconView[i]. A null slot leaves that view with its animation cleared
            // and its visibility unchanged.
            Animation[] layerAnimation = {
                    Layer1Ani, Layer2Ani, Layer3Ani, Layer4Ani, Layer5Ani
            };

            // Clearing comes before any new start so that animations or blink chains from a
            // previous call stop even on layers the new type does not use.
            for (int i = 0; i < iconView.length; i++) {
                if (iconView[i] != null)
                    iconView[i].clearAnimation();
                // Worked timing for the markers: the 9-step chain waits 700 ms and then runs nine
                // 60 ms fades, 0 to 1, 1 to 0 and so on, about 1240 ms before post delays. The
                // 7-step chain waits 800 ms and takes about 1220 ms. Both counts are odd, so the
                // last step fades 0 to 1.
                if ((layerAnimation[i] != null) && (iconView[i] != null)
                        && (iconView[i].getVisibility() != View.GONE)) {
                    // An INVISIBLE view is shown so its animation can be seen; GONE views never
                    // reach this point and stay hidden.
                    if (iconView[i].getVisibility() == View.INVISIBLE)
                        iconView[i].setVisibility(View.VISIBLE);
                    // the two alpha markers are played as repeated blinks instead of directly
                    if (layerAnimation[i] == AlphaAni1)
                        applyBlinker(0, 1, 700, 9, iconView[i]);
                    else if (layerAnimation[i] == AlphaAni2)
                        applyBlinker(0, 1, 800, 7, iconView[i]);
                    else
                        iconView[i].startAnimation(layerAnimation[i]);
                 }
            }
        } catch (Exception e) {
       }
    }

    /**
     * Starts one 60 ms fade step on the view and hands RepeatTimes to its listener. Only the first
     * step waits StartOffset, because SwapViews passes 0 for every later step.
     */
    private void applyBlinker(float start, float end, int StartOffset, int RepeatTimes,
            ImageView mCon) {
        AlphaAnimation AlphaAni = new AlphaAnimation(start, end);
        AlphaAni.setDuration(60);
        // Fill-after holds the end alpha between steps. After the last step it keeps the view at
        // that step's end value, which is 1 for the odd counts used above.
        AlphaAni.setFillAfter(true);
        AlphaAni.setStartOffset(StartOffset);
        // A factor of 0.65 makes the curve t to the power 1.3, so halfway through the 60 ms the
        // fade has covered about 41 percent of its range.
        AlphaAni.setInterpolator(new AccelerateInterpolator(0.65f));
	 // A fresh listener for each step carries this step's range and count forward to SwapViews.
	 AlphaAni.setAnimationListener(new DisplayNextView(start, end, mCon, RepeatTimes));		
        mCon.startAnimation(AlphaAni);
    }

    /**
     * Each element of iconView is dereferenced here without a null check, so the array must hold
     * no nulls when passed to this method.
     */
    public void setWeatherInfoIcon(Context context, ImageView[] iconView, Bitmap bitmap,
            boolean nightFlag) {
        int iconId = -1;

        for (int i = 0; i < iconView.length; i++) {

            if (iconId != -1) {
                // Every layer shown here receives the same bitmap.
                iconView[i].setVisibility(View.VISIBLE);
                iconView[i].setImageBitmap(bitmap);
            } else {
                // Setting a layer GONE also drops it from the next startWeatherInfoAnimation pass,
                // which skips GONE views.
                iconView[i].setVisibility(View.GONE);
            }
        }
    }
}
