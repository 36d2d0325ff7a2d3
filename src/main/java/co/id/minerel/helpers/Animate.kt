/*
 * Plays one-shot property animations on a view. Each method builds an ObjectAnimator,
 * ValueAnimator or AnimatorSet with fixed start and end values, sets its timing, and starts it at
 * once. Nothing is returned, so callers cannot cancel, await or chain the result. Because every
 * animator has an explicit start value, the view jumps to that value when the animation begins,
 * whatever its current state. No state is kept between calls, so two calls that animate the same
 * property on one view run at the same time.
 */
package co.id.minerel.helpers

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.BounceInterpolator
import android.widget.ImageView

class Animate{

    fun translate(img: ImageView) {
        // Moves the view down from its current layout position to 200 px below it over one second,
        // bouncing at the end.
        val animator = ObjectAnimator.ofFloat(img, View.TRANSLATION_Y, 0f, 200f)
        with(animator) {
            duration = 1000
            interpolator = BounceInterpolator()
            start()
        }
    }

    fun rotate(img: ImageView) {
        // Runs from -360 to 0 degrees, so the view makes one full turn and ends in its normal
        // orientation.
        val animator = ObjectAnimator.ofFloat(img, View.ROTATION, -360f, 0f)
            with(animator) {
                duration = 1000
                interpolator = AccelerateInterpolator()
                start()
            }
    }

    fun fade(img: ImageView) {
        // Alpha first drops to 0.2, then rises to fully opaque over 500 ms.
        val animator = ObjectAnimator.ofFloat(img, View.ALPHA, 0.2f, 1f)
            with(animator) {
                duration = 500
                start()
            }
    }

    fun fadeView(img: View) {
        val animator = ObjectAnimator.ofFloat(img, View.ALPHA, 0.2f, 1f)
            with(animator) {
                duration = 500
                start()
            }
    }

    fun fadeOut(img: ImageView) {
        // Ends at 0.1 rather than 0, so the view stays faintly visible and still takes touches.
        val animator = ObjectAnimator.ofFloat(img, View.ALPHA, 1f, 0.1f)
            with(animator) {
                duration = 500
                start()
            }
    }

    fun fadeViewout(img: View) {
        val animator = ObjectAnimator.ofFloat(img, View.ALPHA, 1f, 0.1f)
            with(animator) {
                duration = 500
                start()
            }
    }


    fun scale(img: ImageView) {
        val animSet = AnimatorSet()
        // Both axes grow from 20% to full size together, so the view keeps its aspect ratio during
        // the 1500 ms.
        val scaleX = ObjectAnimator.ofFloat(img, View.SCALE_X, 0.2f, 1f)
        val scaleY = ObjectAnimator.ofFloat(img, View.SCALE_Y, 0.2f, 1f)
        with(animSet) {
            playTogether(scaleX, scaleY)
            interpolator = AccelerateInterpolator()
            duration = 1500
            start()
        }
    }

    fun combin_anims(img: ImageView) {
        val animSet = AnimatorSet()
        val scaleX = ObjectAnimator.ofFloat(img, View.SCALE_X, 0.2f, 1f)
        val scaleY = ObjectAnimator.ofFloat(img, View.SCALE_Y, 0.2f, 1f)
        val fadeAnim = ObjectAnimator.ofFloat(img, View.ALPHA, 0.2f, 1f)

        with(animSet) {
            playTogether(scaleX, scaleY, fadeAnim)
            // A duration set on an AnimatorSet overrides its children's durations, so scale and
            // fade both run for 600 ms.
            duration = 600
        }

        val animSet2 = AnimatorSet()
        val translateAnim =
            ObjectAnimator.ofFloat(img, View.TRANSLATION_Y, 0f, 200f)
                .apply {
                    duration = 1000
                    interpolator = BounceInterpolator()
                }

        val rotateAnim = ObjectAnimator.ofFloat(img, View.ROTATION, -360f, 0f)
            .apply {
                duration = 1000
                interpolator = AccelerateInterpolator()
            }

        with(animSet2) {
            // This set has no duration of its own, so each child keeps its 1000 ms, and the pair
            // ends about 1.6 s after the whole sequence starts.
            playTogether(translateAnim, rotateAnim)
        }

        AnimatorSet().apply {
            // The scale-and-fade set must finish before the move-and-rotate set starts.
            play(animSet).before(animSet2)
            play(animSet2)
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator?) {

                }

                override fun onAnimationEnd(animation: Animator?) {

                }

                override fun onAnimationCancel(animation: Animator?) {

                }

                override fun onAnimationStart(animation: Animator?) {

                }

            })
            start()
        }
    }

    fun valueAnim(img: ImageView){
        // The view's translationX is written on every frame, from 200 px to 0 over one second, so
        // the view slides in from the right.
        ValueAnimator.ofFloat( 200f,0f).apply {
        duration = 1000
        addUpdateListener {
            img.translationX = it.animatedValue as Float
        }
    }.start()

    }

}
