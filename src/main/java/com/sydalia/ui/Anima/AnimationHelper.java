/*
 * Builds Android view animations that show or hide a view: fades, slides, zooms, rotations and
 * combinations of them. Each public method constructs an Animation or an AnimationSet and hands it
 * to one of two starters, and both starters set the duration and clear the start offset through
 * applyDuration. The entry effects are all static and go through startAnimationOnView, which makes
 * the view VISIBLE before starting. The exit effects are all instance methods and go through
 * startAnimationWithListener, which attaches a HideOnEndListener that sets the view GONE when the
 * animation ends. Durations are fixed at 500, 700 or 2000 ms unless the caller passes one.
 */
package com.sydalia.ui.Anima;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public final class AnimationHelper {
    /**
     * Constants for two positioning modes and eight directions numbered 0 to 7, with -1 for none;
     * because they are instance fields, they can only be read through a helper instance.
     */
    public final int relativeToSelf = 1;
    public final int relativeToParent = 2;
    public final int directionNone = -1;
    public final int directionLeft = 0;
    public final int directionRight = 1;
    public final int directionUp = 2;
    public final int directionDown = 3;
    public final int directionUpLeft = 4;
    public final int directionUpRight = 5;
    public final int directionDownLeft = 6;
    public final int directionDownRight = 7;

    /**
     * Clearing the start offset makes the animation begin as soon as it is started. On an
     * AnimationSet the duration is pushed down to the children, so the combined parts run in
     * parallel over the same span.
     */
    private static void applyDuration(Animation anim, long duration) {
        anim.setDuration(duration);
        anim.setStartOffset(0);
    }

    /**
     * Hides its target once an exit animation ends; start and repeat events are ignored. None of
     * these animations sets fillAfter, so without this listener the view would snap back to its
     * normal look when the animation finishes.
     */
    private final class HideOnEndListener implements Animation.AnimationListener {
        private View target;

        public HideOnEndListener(View v) {
            target = v;
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            target.setVisibility(View.GONE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    }

    /** 设为可见后播放动画 */
    private static void startAnimationOnView(View view, Animation anim, long duration) {
        applyDuration(anim, duration);
        // Visibility is set before starting so that an entry effect also works on a view that an
        // earlier exit left GONE.
        view.setVisibility(View.VISIBLE);
        view.startAnimation(anim);
    }

    /** 直接播放动画，结束后隐藏 */
    private void startAnimationWithListener(View view, Animation anim, long duration) {
        applyDuration(anim, duration);
        // Visibility is not touched at the start, so the view stays shown while it animates out
        // and is hidden only by the listener at the end.
        anim.setAnimationListener(new HideOnEndListener(view));
        view.startAnimation(anim);
    }

    public static void fadeIn(View view) {
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        startAnimationOnView(view, anim, 2000);
    }

    public final void fadeOut(View view) {
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        startAnimationWithListener(view, anim, 2000);
    }

    public static void slideInFromRight(View view, long duration) {
        // A start value of 1.0 of the parent's width places the view one full parent width to the
        // right, and it moves to its laid-out position at 0. For example, in a 1080-pixel-wide
        // parent it starts 1080 pixels to the right.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        startAnimationOnView(view, anim, duration);
    }

    public static void slideInFromLeft(View view) {
        // A start value of -1.0 begins the view one parent width to the left of its place, and it
        // arrives over a fixed 500 ms.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        startAnimationOnView(view, anim, 500);
    }

    public final void slideOutToLeft(View view, long duration) {
        // Moves from its place to one parent width to the left, after which the listener hides it.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        startAnimationWithListener(view, anim, duration);
    }

    public final void slideOutToRight(View view) {
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        startAnimationWithListener(view, anim, 500);
    }

    public static void slideInFromBottom(View view) {
        // Y starts 1.0 parent height below the view's place and ends at 0, so the view rises into
        // place over 700 ms.
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        startAnimationOnView(view, anim, 700);
    }

    public final void slideOutToBottom(View view) {
        Animation anim = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 1.0f);
        startAnimationWithListener(view, anim, 700);
    }

    public static void zoomIn(View view) {
        // Scale grows from 0 to full size around a pivot at half the parent's width and height,
        // measured from the view's own top-left corner. That pivot falls on the view's centre only
        // when the view spans the parent.
        Animation anim = new ScaleAnimation(
                0.0f, 1.0f,
                0.0f, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        startAnimationOnView(view, anim, 2000);
    }

    public final void zoomOut(View view) {
        Animation anim = new ScaleAnimation(
                1.0f, 0.0f,
                1.0f, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.5f,
                Animation.RELATIVE_TO_PARENT, 0.5f);
        startAnimationWithListener(view, anim, 2000);
    }

    public static void rotateIn(View view) {
        // A pivot at 0 of the view's own width and 1.0 of its height is its bottom-left corner, so
        // the view swings from -90 degrees to upright around that corner.
        Animation anim = new RotateAnimation(
                -90f, 0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        startAnimationOnView(view, anim, 2000);
    }

    public final void rotateOut(View view) {
        // Turns 90 degrees clockwise around the same bottom-left corner, and is then hidden.
        Animation anim = new RotateAnimation(
                0f, 90f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 1.0f);
        startAnimationWithListener(view, anim, 2000);
    }

    public static void zoomRotateIn(View view) {
        Animation zoom = new ScaleAnimation(
                0.0f, 1.0f,
                0.0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        Animation spin = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // Passing false lets each child keep its own interpolator. Both the scale and the rotation
        // pivot on the view's centre (0.5 of its own size), so the view grows from nothing while
        // making one full 360-degree turn.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(zoom);
        animation.addAnimation(spin);

        startAnimationOnView(view, animation, 2000);
    }

    public final void zoomRotateOut(View view, long duration) {
        Animation zoom = new ScaleAnimation(
                1.0f, 0.0f,
                1.0f, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        Animation spin = new RotateAnimation(
                0f, 360f,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);

        // The same pair with the scale reversed: the view shrinks to nothing while turning a full
        // 360 degrees, over the duration the caller passes.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(zoom);
        animation.addAnimation(spin);

        startAnimationWithListener(view, animation, duration);
    }

    public static void slideFadeIn(View view) {
        Animation move = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        Animation fade = new AlphaAnimation(0.0f, 1.0f);

        // Combines the slide in from the right with an alpha ramp from 0 to 1, so the view moves
        // and appears together over 2000 ms.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(move);
        animation.addAnimation(fade);

        startAnimationOnView(view, animation, 2000);
    }

    public final void slideFadeOut(View view) {
        Animation move = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        Animation fade = new AlphaAnimation(1.0f, 0.0f);

        // Mirror of slideFadeIn: the view slides left by one parent width while fading out, then
        // the listener hides it.
        AnimationSet animation = new AnimationSet(false);
        animation.addAnimation(move);
        animation.addAnimation(fade);

        startAnimationWithListener(view, animation, 2000);
    }
}
