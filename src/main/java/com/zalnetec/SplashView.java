/*
 * Shows a full-window splash image on top of the activity's decor view and drives it with a 100 ms
 * timer posted through UserSdkHelper. The drawable launch_screens is read as a container of
 * frames, and the frame shown advances with elapsed time by setting the drawable level. The splash
 * closes once the minimum time has passed and onGameReady has been called, or once the time limit
 * is reached. It then fades out over 100 ms, removes itself and calls the listener once. All state
 * is static, so only one splash is tracked at a time.
 */
package com.zalnetec;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.DrawableContainer;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.zalnetec.userSdk.UserSdkHelper;

public class SplashView extends ImageView
{
	private static SplashView splashView;
	private static int curTime = 0;
	/**
	 * Both times are in milliseconds and are recomputed in show from the frame count.
	 */
	private static int miniTime = 2000;
	private static int timeLimit = 10000;
	private static boolean gameReady = false;
	private static SplashFinishListener splashFinishListener;

	public interface SplashFinishListener
	{
		void onFinish();
	}

	public SplashView(Context context)
	{
		super(context);
	}

	public static void onGameReady()
	{
		gameReady = true;
	}

	public static void showSplashView(Activity activity, SplashFinishListener listener)
	{
		splashFinishListener = listener;
		ViewGroup viewGroup = (ViewGroup) (activity.getWindow().getDecorView());
		show(viewGroup, activity);
	}

	private static void show(ViewGroup viewParent, Context context)
	{
		splashView = new SplashView(context);

		Resources resources = context.getResources();
		int resId = resources.getIdentifier("launch_screens", "drawable", context.getPackageName());
		splashView.setBackgroundResource(resId);
		// The tag holds the frame index currently shown, starting at 1 to match the level set
		// next.
		splashView.setTag(1);
		splashView.getBackground().setLevel(1);

		int total = 1;
		try
		{
			// If the background is not a DrawableContainer the cast throws, and total stays 1.
			DrawableContainer.DrawableContainerState state = (DrawableContainer.DrawableContainerState) splashView.getBackground().getConstantState();
			total = state.getChildCount();
		}
		catch (Throwable tr)
		{
			tr.printStackTrace();
		}

		viewParent.addView(splashView);

		// Each frame gets 2000 ms. Example: 3 frames gives miniTime 6000 and a timeLimit of 10000;
		// 6 frames gives 12000 for both.
		if (total > 1)
		{
			miniTime = total * 2000;
			timeLimit = miniTime > timeLimit ? miniTime : timeLimit;
		}
		else
		{
			miniTime = 2000;
			timeLimit = 10000;
		}

		// curTime is reset for a fresh show, but gameReady is not, so a readiness signal from
		// earlier still counts.
		curTime = 0;
		tick(total);
	}

	public static void tick(final int total)
	{
		long interval = 100;
		UserSdkHelper.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				if (splashView == null)
					return;

				curTime += 100;
				int index = (int)splashView.getTag();

				boolean isFinish = curTime >= miniTime && gameReady;
				if ( isFinish || curTime >= timeLimit )
				{
					closeSplash();
				}
				else
				{
					// Frame length is miniTime / total. Example: total 3 and miniTime 6000 give
					// 2000 ms per frame, so curTime 2000 gives step 2 and 4000 gives step 3. Later
					// steps exceed total and are ignored.
					int step = 1 + curTime / (miniTime / total);
					if (step != index && step <= total)
					{
						splashView.setTag(step);
						splashView.getBackground().setLevel(step);
					}
					// Each tick posts the next one. The chain ends only when the splash closes or
					// splashView is null.
					SplashView.tick(total);
				}
			}
		}, interval);
	}

	private static void closeSplash()
	{
		if (splashView != null)
		{
			ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
			animator.setInterpolator(new LinearInterpolator());
			animator.setDuration(100);
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener()
			{
				@Override
				public void onAnimationUpdate(ValueAnimator animation)
				{
					// Alpha falls as 1 - value. The update with value 1.0 removes the view and
					// fires the listener.
					float value = (float)animation.getAnimatedValue();

					if (splashView == null)
					{
						animation.cancel();
					}
					else if (value < 1.0f)
					{
						splashView.setAlpha(1.0f - value);
					}
					else
					{
						animation.cancel();
						splashView.setAlpha(0.0f);
						if (splashView != null)
						{
							splashView.removeFromParent();
							splashView = null;
						}

						if (splashFinishListener != null)
						{
							splashFinishListener.onFinish();
							splashFinishListener = null;
						}
					}
				}
			});
			animator.start();
		}
		else if (splashFinishListener != null)
		{
			splashFinishListener.onFinish();
			splashFinishListener = null;
		}
	}

	private void removeFromParent()
	{
		// splashView is the same instance as this, since only show creates one.
		splashView.setImageDrawable(null);
		ViewGroup viewParent = (ViewGroup) this.getParent();
		viewParent.removeView(this);
	}
}
