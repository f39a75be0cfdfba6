/*
 * Animates a view in and out by scaling and fading together over 200 ms, and switches its
 * visibility so it draws only while shown. show and hide each cancel the view's running animation
 * first. Each then acts only if the current visibility calls for it, so repeated calls change
 * nothing.
 */
package com.branoro.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.support.v4.view.animation.FastOutLinearInInterpolator;
import android.support.v4.view.animation.LinearOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

public class AnimUtil {
	
	private static final Interpolator SHOW_INTERPOLATOR = new LinearOutSlowInInterpolator();
	
	private static final Interpolator HIDE_INTERPOLATOR = new FastOutLinearInInterpolator();
	
	private static final int ANIM_DURATION = 200;
	
	public static void show(final View view){
		// Cancelling first stops a running hide or show, so the two never drive the same
		// properties at once.
		view.animate().cancel();
		if (view.getVisibility() != View.VISIBLE) {
			// Starts from transparent and zero scale, since a view that was never animated is
			// still at full size and alpha.
			view.setAlpha(0);
			view.setScaleY(0);
			view.setScaleX(0);
			view.animate()
					.scaleX(1)
					.scaleY(1)
					.alpha(1)
					.setDuration(ANIM_DURATION)
					.setInterpolator(SHOW_INTERPOLATOR)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							// A view that is not VISIBLE does not draw, so it is made visible as
							// the animation begins.
							view.setVisibility(View.VISIBLE);
						}
					});
		}
	}
	
	public static void hide(final View view){
		view.animate().cancel();
		if (view.getVisibility() == View.VISIBLE) {
			view.animate()
					.scaleX(0)
					.scaleY(0)
					.alpha(0)
					.setDuration(ANIM_DURATION)
					.setInterpolator(HIDE_INTERPOLATOR)
					.setListener(new AnimatorListenerAdapter() {
						@Override
						public void onAnimationEnd(Animator animation) {
							// GONE at the end releases the view's layout space. The view is left
							// at zero scale and alpha, so bring it back with show rather than with
							// setVisibility alone.
							view.setVisibility(View.GONE);
						}
					});
		}
	}
}
