/*
 * Starts view animations from the app's animation resources and reports their end through an
 * AnimationCallback. Each public method first makes the target view VISIBLE, then loads or builds
 * one Animation, or a LayoutAnimationController for a ViewGroup. It wraps the caller's callback in
 * a private ViewAnimationlistener and starts the animation. That listener decides what happens at
 * the end: it optionally clears the view's animation, optionally sets the view GONE, then calls
 * onAnimationDone with the view. Shrink, fling out, hyperspace out, fade out, slide out and layout
 * fling out pass the hide flag, so the view disappears once the animation finishes.
 */
package com.obrara.mhm.animation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

import com.obrara.mhm.R;

/**
 * Keeps no state between calls; every call builds its own animation and its own listener.
 */
public class ViewAnimationUtil
{

	private static final String TAG = ViewAnimationUtil.class.getSimpleName();

	/**
	 * Direction codes for the scanDir parameter of the directional methods; scanDir must be one of
	 * these five values, because those methods load a resource only when a branch matches.
	 */
	public final static int ANIMATION_DIR_TOP    = 0;
	public final static int ANIMATION_DIR_BOTTOM = 1;
	public final static int ANIMATION_DIR_LEFT   = 2;
	public final static int ANIMATION_DIR_RIGHT  = 3;
	public final static int ANIMATION_DIR_CENTER  = 4;


	/**
	 * 커지는 에니메이션
	 * @param ctx
	 * @param view
	 * @param scanDir
	 */
	public static void growAnimation(Context ctx, View view, AnimationCallback listener, int scanDir)
	{
		// Shown before the animation starts so a GONE or INVISIBLE view can grow into place; the
		// listener gets hide false, so the view stays visible afterwards.
		view.setVisibility(View.VISIBLE);

		Animation ani = null;
		if(scanDir == ANIMATION_DIR_TOP)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_top_ani);
		}
		else if(scanDir == ANIMATION_DIR_BOTTOM)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_bottom_ani);
		}
		else if(scanDir == ANIMATION_DIR_LEFT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_left_ani);
		}
		else if(scanDir == ANIMATION_DIR_RIGHT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_right_ani);
		}
		else if(scanDir == ANIMATION_DIR_CENTER)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.grow_from_center_ani);
		}

		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}


	/**
	 * 작아지며 사라지는 에니메이션
	 * @param ctx
	 * @param view
	 * @param listener
	 * @param scanDir
	 */
	public static void shrinkAnimation(Context ctx, View view, AnimationCallback listener, int scanDir)
	{
		// Visibility is forced on so the shrink can be seen even if the view was hidden; the hide
		// flag below makes the listener set it GONE when the shrink ends.
		view.setVisibility(View.VISIBLE);

		Animation ani = null;
		if(scanDir == ANIMATION_DIR_TOP)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.shrink_to_top_ani);
		}
		else if(scanDir == ANIMATION_DIR_BOTTOM)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.shrink_to_bottom_ani);
		}
		else if(scanDir == ANIMATION_DIR_LEFT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.shrink_to_left_ani);
		}
		else if(scanDir == ANIMATION_DIR_RIGHT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.shrink_to_right_ani);
		}
		else if(scanDir == ANIMATION_DIR_CENTER)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.shrink_to_center_ani);
		}

		ani.setAnimationListener(new ViewAnimationlistener(view, listener, true));
		view.startAnimation(ani);
	}


	/**
	 * 가속도가 적용된 에니메이션
	 * @param ctx
	 * @param view
	 * @param scanDir
	 */
	public static void flingInAnimation(Context ctx, View view, AnimationCallback listener, int scanDir)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = null;
		if(scanDir == ANIMATION_DIR_TOP)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_in_from_top_ani);
		}
		else if(scanDir == ANIMATION_DIR_BOTTOM)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_in_from_bottom_ani);
		}
		else if(scanDir == ANIMATION_DIR_LEFT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_in_from_left_ani);
		}
		else if(scanDir == ANIMATION_DIR_RIGHT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_in_from_right_ani);
		}
		else if(scanDir == ANIMATION_DIR_CENTER)
		{
			// The centre direction has no fling-in resource; the method returns with the view
			// already made visible, starts no animation and never calls the listener.
			return;
		}

		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}


	/**
	 * 가속도가 적용된 에니메이션
	 * @param ctx
	 * @param view
	 * @param scanDir
	 */
	public static void flingOutAnimation(Context ctx, View view, AnimationCallback listener, int scanDir)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = null;
		if(scanDir == ANIMATION_DIR_TOP)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_out_to_top_ani);
		}
		else if(scanDir == ANIMATION_DIR_BOTTOM)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_out_to_bottom_ani);
		}
		else if(scanDir == ANIMATION_DIR_LEFT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_out_to_left_ani);
		}
		else if(scanDir == ANIMATION_DIR_RIGHT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.fling_out_to_right_ani);
		}
		else if(scanDir == ANIMATION_DIR_CENTER)
		{
			// With no centre fling-out resource the view is hidden at once instead, and the
			// callback is not called, so callers waiting on onAnimationDone get no notice for this
			// direction.
			view.setVisibility(View.GONE);
			return;
		}

		ani.setAnimationListener(new ViewAnimationlistener(view, listener, true));
		view.startAnimation(ani);
	}


	/**
	 * Same flow as fadeInAnimation but with the hyperspace_in resource; the view stays visible
	 * when it ends.
	 */
	public static void hyperspaceInAnimation(Context ctx, View view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.hyperspace_in);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}


	/**
	 * Counterpart of hyperspaceInAnimation whose listener sets the view GONE after hyperspace_out
	 * finishes.
	 */
	public static void hyperspaceOutAnimation(Context ctx, View view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.hyperspace_out);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, true));
		view.startAnimation(ani);
	}


	/**
	 * 사라졌다 나타나는 에니메이션(fade-in)
	 * @param ctx
	 * @param view
	 * @param listener
	 */
	public static void fadeInAnimation(Context ctx, View view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.fade_in_ani);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}


	/**
	 * Same flow as fadeInAnimation with the fade_in_ani2 resource, so only what that resource
	 * defines differs.
	 */
	public static void fadeInAnimation2(Context ctx, View view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.fade_in_ani2);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}


	/**
	 * 사라 지는 에니메이션(fade-out)
	 * @param ctx
	 * @param view
	 * @param listener
	 */
	public static void fadeOutAnimation(Context ctx, View view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.fade_out_ani);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, true));
		view.startAnimation(ani);
	}


	/**
	 * 좌우로 흔들리는 에니메이션
	 * @param ctx
	 * @param view
	 * @param listener
	 */
	public static void shakeAnimation(Context ctx, View view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.shake);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}


	/**
	 * Runs the wave_scale resource on a visible view and leaves it visible afterwards.
	 */
	public static void waveScaleAnimation(Context ctx, View view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.wave_scale);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}


	/**
	 * Rotates the view in 3D from start to target degrees about its centre; removeAfterComplete is
	 * passed straight through as the listener's hide flag.
	 */
	public static void rotate3DAnimation(Context ctx, View view, float start, float target, boolean removeAfterComplete, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		// The pivot comes from the current size, so the view should already be laid out; before
		// layout both values are 0.
		final float centerX = view.getWidth() / 2.0f;
		final float centerY = view.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		final Rotate3DAnimation rotation = new Rotate3DAnimation(start, target, centerX, centerY, 0f, true);
		// 300 ms per full 180 degrees, e.g. 0 to 90 gives 150 ms.
		int duration = (int) (Math.abs(start - target) / 180.0f * 300);
		// Math.abs makes the direction irrelevant to timing: 90 back to 0 also gives 150 ms, 0 to
		// 360 gives 600 ms, and equal angles give 0 ms.
		rotation.setDuration(duration);
		// Fill-after keeps the final angle applied while the animation is attached, but the
		// three-argument listener clears the animation at the end, which removes that
		// transformation.
		rotation.setFillAfter(true);
		// The rotation starts slowly and speeds up toward the target angle.
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new ViewAnimationlistener(view, listener, removeAfterComplete));
		view.startAnimation(rotation);
	}

	/**
	 * Slide In에니메이션 
	 * @param ctx
	 * @param view
	 * @param listener
	 * @param scanDir
	 */
	public static void slideInAnimation(Context ctx, View view, AnimationCallback listener, int scanDir)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = null;
		if(scanDir == ANIMATION_DIR_TOP)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_from_top_ani);
		}
		else if(scanDir == ANIMATION_DIR_BOTTOM)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_from_bottom_ani);
		}
		else if(scanDir == ANIMATION_DIR_LEFT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_from_left_ani);
		}
		else if(scanDir == ANIMATION_DIR_RIGHT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_in_from_right_ani);
		}
		else if(scanDir == ANIMATION_DIR_CENTER)
		{
			// As with fling-in, the centre direction returns with the view visible, no animation
			// started and no callback.
			return;
		}

		// clearAni false leaves the animation attached after it ends, so any fill-after end state
		// the resource defines stays applied instead of snapping back.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false, false));
		view.startAnimation(ani);
	}


	/**
	 * Slide Out에니메이션 
	 * @param ctx
	 * @param view
	 * @param listener
	 * @param scanDir
	 */
	public static void slideOutAnimation(Context ctx, View view, AnimationCallback listener, int scanDir)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = null;
		if(scanDir == ANIMATION_DIR_TOP)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_to_top_ani);
		}
		else if(scanDir == ANIMATION_DIR_BOTTOM)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_to_bottom_ani);
		}
		else if(scanDir == ANIMATION_DIR_LEFT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_to_left_ani);
		}
		else if(scanDir == ANIMATION_DIR_RIGHT)
		{
			ani = AnimationUtils.loadAnimation(ctx, R.anim.slide_out_to_right_ani);
		}
		else if(scanDir == ANIMATION_DIR_CENTER)
		{
			// The centre direction hides the view immediately and skips the callback.
			view.setVisibility(View.GONE);
			return;
		}

		// The view is set GONE at the end without its animation being cleared first.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, true, false));
		view.startAnimation(ani);
	}

	/**
	 * Scale 확대 에니메이션
	 * @param ctx
	 * @param view
	 * @param listener
	 */
	public static void focusInScaleAnimation(Context ctx, View view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.focus_in_scale_ani);
		// Enabling fill and fill-after, together with clearAni false in the listener, leaves the
		// view drawn at the scaled end state rather than back at its normal size.
		ani.setFillEnabled(true);
		ani.setFillAfter(true);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false, false));
		view.startAnimation(ani);
	}


	/**
	 * Scale 축소 에니메이션
	 * @param ctx
	 * @param view
	 * @param listener
	 */
	public static void focusOutScaleAnimation(Context ctx, View view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.focus_out_scale_ani);
		// The default listener clears the animation at the end, so the view returns to its
		// untransformed drawing and stays visible.
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}



	/**
	 * Animates the children of a ViewGroup through a layout animation; the listener is attached to
	 * the group, so clearing, hiding and the callback apply to the group itself, not to each
	 * child.
	 */
	public static void layoutFlingInAnimation(Context ctx, ViewGroup view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(ctx, R.anim.layout_fling_in_ani);
		view.setLayoutAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.setLayoutAnimation(controller);
		controller.start();
	}


	public static void layoutFlingOutAnimation(Context ctx, ViewGroup view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(ctx, R.anim.layout_fling_out_ani);
		// With hide true the whole group becomes GONE once the layout animation ends.
		view.setLayoutAnimationListener(new ViewAnimationlistener(view, listener, true));
		view.setLayoutAnimation(controller);
		controller.start();
	}


	/**
	 * @param ctx
	 * @param view
	 * @param listener
	 */
	public static void springAnimation(Context ctx, View view, AnimationCallback listener)
	{
		view.setVisibility(View.VISIBLE);

		// Runs the spring_ani resource and leaves the view visible afterwards.
		Animation ani = AnimationUtils.loadAnimation(ctx, R.anim.spring_ani);
		ani.setAnimationListener(new ViewAnimationlistener(view, listener, false));
		view.startAnimation(ani);
	}



	/**
	 * Bridges Android's AnimationListener to AnimationCallback; one instance is created per
	 * started animation and holds the view plus the end-of-animation choices.
	 */
	private final static class ViewAnimationlistener implements Animation.AnimationListener
	{
		private View mView;
		private AnimationCallback mListener;
		private boolean mHideAfterComplete = false;
		private boolean mClearAni = true;

		/**
		 * This form always clears the animation at the end; every method uses it except slide in,
		 * slide out and focus-in scale.
		 */
		public ViewAnimationlistener(View view, AnimationCallback listener, boolean hide)
		{
			mView = view;
			mListener = listener;
			mHideAfterComplete = hide;
			mClearAni = true;
		}


		/**
		 * clearAni false is used by the slide methods and focus-in scale so the animation's end
		 * state is kept on the view.
		 */
		public ViewAnimationlistener(View view, AnimationCallback listener, boolean hide, boolean clearAni)
		{
			mView = view;
			mListener = listener;
			mHideAfterComplete = hide;
			mClearAni = clearAni;
		}


		/**
		 * Nothing is needed at start, because the calling method has already made the view
		 * visible.
		 */
		@Override
		public void onAnimationStart(Animation animation)
		{}


		/**
		 * Order matters: clearing first drops the animation's transformation before the view is
		 * hidden, and the callback comes last so the caller sees the final visibility; a null
		 * callback is allowed and skipped.
		 */
		@Override
		public void onAnimationEnd(Animation animation)
		{
			if(mClearAni)
			{
				mView.clearAnimation();
			}

			if(mHideAfterComplete)
			{
				mView.setVisibility(View.GONE);
			}

			if(mListener != null)
			{
				mListener.onAnimationDone(mView);
			}
		}


		/**
		 * Repeats need no handling; only the end triggers clearing, hiding and the callback.
		 */
		@Override
		public void onAnimationRepeat(Animation animation)
		{}
	}

}
