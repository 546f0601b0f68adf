/*
 * A bottom popup with three buttons for choosing a photo source. It slides its inner layout in and
 * out while it dims and restores the host activity's window, in the same way as the generic
 * animated popup. The layout and buttons are fixed, and the getters hand the buttons out so that
 * the caller attaches the click handlers. The fade here has a fixed depth of 0.7, and the handler
 * is bound to the main looper. Dismiss has only the ready flag, so every call starts a new
 * slide-out.
 */
package com.soldario.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.PopupWindow;

import com.soldario.app.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 用来选择照片，从相机或从相册选取照片
 */
public class PhotoPickPopup extends PopupWindow {
	private Context context;
	private View rootView;
	private Button takePhotoButton; 
	private Button pickPhotoButton; 
	private Button cancelButton;
	private View popLayout;
	private View anchorView;
	/**
	 * Shared by the show and dismiss fades; each fade cancels the previous timer before it creates
	 * a new one.
	 */
	private Timer fadeTimer;
	/**
	 * False from the start of a dismiss until its slide-out ends, which blocks showAtLocation in
	 * that time.
	 */
	private boolean ready = true;
	public PhotoPickPopup(Context context) {
		super(context);
	}

	/**
	 * Must run before show or dismiss; it sets the context, the inner layout and the three buttons
	 * that the getters return.
	 */
	public void init(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		rootView = inflater.inflate(R.layout.view_popwindow_down, null);
		popLayout = rootView.findViewById(R.id.pop_layout);

		this.setContentView(rootView);
		this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		// The popup is focusable, but unlike the generic popup it does not set outside-touchable;
		// closing by tap relies on the touch listener below.
		this.setFocusable(true);

		takePhotoButton = (Button) rootView.findViewById(R.id.btn_take_photo);
		pickPhotoButton = (Button) rootView.findViewById(R.id.btn_pick_photo);
		cancelButton = (Button) rootView.findViewById(R.id.btn_cancel);
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
		rootView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A touch-down above the inner layout's top edge, in content coordinates, closes
				// the popup; every touch is consumed.
				int top = popLayout.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (y < top) {
						PhotoPickPopup.this.dismiss();
					}
				}
				return true;
			}

		});
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		if (ready) {
			// An exception from showing the window is printed and swallowed, and the slide-in
			// animation is still started on the layout.
			try {
				super.showAtLocation(parent, gravity, x, y);
			} catch (Exception e) {
				e.printStackTrace();
			}

			AnimationSet animationSet = new AnimationSet(true);
			animationSet.addAnimation(AnimationUtils.loadAnimation(context,
					R.anim.set_in_down));

			animationSet.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (fadeTimer != null) {
						fadeTimer.cancel();
						fadeTimer = null;
					}
					fadeTimer = new Timer();
					TimerTask fadeTask = new TimerTask() {
						// The fade runs for about duration one-millisecond ticks, and each tick
						// posts one step to the main-looper handler.
						long duration = animation.getDuration();
						long count = 0;

						@Override
						public void run() {
							handler.post(new Runnable() {

								@Override
								public void run() {
									count++;
									// After duration steps the timer stops itself, but steps
									// already posted still run.
									if (count >= duration && fadeTimer != null) {
										fadeTimer.cancel();
										fadeTimer = null;
									}
									// Dims by at most 0.7. Duration 300 and count 300 give 1 - 0.7
									// = 0.3, and steps queued past the duration stay at 0.3.
									float rate = count * 0.7f;
									float alpha = 1.0f - rate / duration;
									if (alpha < 0.3f)
										alpha = 0.3f;
									setWindowAlpha(alpha);
								}
							});

						}

					};
					fadeTimer.schedule(fadeTask, 0, 1);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					if (fadeTimer != null) {
						fadeTimer.cancel();
						fadeTimer = null;
					}

				}
			});
			popLayout.startAnimation(animationSet);
		}
	}

	@Override
	public void dismiss() {
			// There is no guard against repeat calls, so each call restarts the slide-out and its
			// fade.
			ready = false;
			Animation out = AnimationUtils.loadAnimation(context,
					R.anim.set_out_down);

			out.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					if (fadeTimer != null) {
						fadeTimer.cancel();
						fadeTimer = null;
					}

					fadeTimer = new Timer();
					TimerTask fadeTask = new TimerTask() {
						// Example: if the show left the window at 0.3, duration 300 and count 150
						// give 0.3 + 150*0.7/300 = 0.65, and the value is capped at 1.
						long duration = animation.getDuration();
						long count = 0;
						WindowManager.LayoutParams lp = ((Activity) context)
								.getWindow().getAttributes();

						float startAlpha = lp.alpha;

						@Override
						public void run() {
							handler.post(new Runnable() {

								@Override
								public void run() {
									count++;
									if (count >= duration && fadeTimer != null) {
										fadeTimer.cancel();
										fadeTimer = null;
									}
									float rate = count * 0.7f;
									float add = startAlpha + rate / duration;
									float alpha = add;
									if (add > 1.0f)
										alpha = 1.0f;
									setWindowAlpha(alpha);
								}
							});

						}

					};
					fadeTimer.schedule(fadeTask, 0, 1);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Goes to PopupWindow's dismiss, not this override, so the window is really
					// removed once the slide-out ends.
					PhotoPickPopup.super.dismiss();

					if (fadeTimer != null) {
						fadeTimer.cancel();
						fadeTimer = null;
					}
					// The slide-out may end before the fade's ticks have run; the steps still
					// queued are dropped and the activity is shown undimmed.
					handler.removeCallbacksAndMessages(null);
					setWindowAlpha(1.0f);

					ready = true;
				}
			});

			popLayout.startAnimation(out);

	}

	/**
	 * Casts the context to Activity and sets the alpha on the activity's window, which dims
	 * everything behind the popup.
	 */
	public void setWindowAlpha(float alpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow()
				.getAttributes();
		lp.alpha = alpha;
		((Activity) context).getWindow().setAttributes(lp);
	}

	/**
	 * Bound to the main looper, so fade steps always change window attributes on the UI thread.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}

	};

	/**
	 * The caller attaches the click handling; the popup itself sets no listener on these buttons.
	 */
	public Button getTakePhotoButton() {
		return takePhotoButton;
	}

	public Button getPickPhotoButton() {
		return pickPhotoButton;
	}

	public Button getCancelButton() {
		return cancelButton;
	}
}
