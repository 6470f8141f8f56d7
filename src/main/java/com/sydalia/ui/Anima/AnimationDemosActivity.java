/*
 * Demo screen that plays one of the AnimationHelper effects on a single WebView when a button is
 * clicked. The activity is the click listener for the button fields, and onClick maps the clicked
 * button to one helper call. Entry effects make the view visible first, and exit effects end by
 * hiding it, so pairs such as fade out then fade in can be replayed on the same view.
 */
package com.sydalia.ui.Anima;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

public class AnimationDemosActivity extends Activity implements View.OnClickListener {
    private AnimationHelper animations;

    // GUI references
    private Button slideInButton;
    private Button slideOutButton;
    private Button rotateInButton;

    private Button rotateOutButton;
    private Button spinZoomButton;
    private Button fadeInButton;
    private Button fadeOutButton;
    private Button slideFadeInButton;
    private Button slideFadeOutButton;
    private Button zoomInButton;
    private Button zoomOutButton;
    private Button zoomRotateOutButton;
    private WebView webView;

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
    }

    @Override
    public void onClick(View v) {
        // Every branch animates this same WebView; the 2000 ms passed to the slide and zoom-rotate
        // calls matches the fixed length the other demo effects use internally.
        View view = (View) webView;

        // Buttons are matched by reference, so a click from any view not held in these fields
        // falls through every branch and does nothing.
        if (v == fadeInButton) {
            animations.fadeIn(view);
        } else if (v == fadeOutButton) {
            animations.fadeOut(view);
        } else if (v == slideInButton) {
            animations.slideInFromRight(view, 2000);
        } else if (v == slideOutButton) {
            animations.slideOutToLeft(view, 2000);
        } else if (v == zoomInButton) {
            animations.zoomIn(view);
        } else if (v == zoomOutButton) {
            animations.zoomOut(view);
        } else if (v == rotateInButton) {
            animations.rotateIn(view);
        } else if (v == rotateOutButton) {
            animations.rotateOut(view);
        } else if (v == spinZoomButton) {
            animations.zoomRotateIn(view);
        } else if (v == zoomRotateOutButton) {
            animations.zoomRotateOut(view, 2000);
        } else if (v == slideFadeInButton) {
            animations.slideFadeIn(view);
        } else if (v == slideFadeOutButton) {
            animations.slideFadeOut(view);
        }
    }
}
