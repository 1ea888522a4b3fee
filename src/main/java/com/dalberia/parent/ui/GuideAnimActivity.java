/*
 * Plays a one-time intro animation. bindViews hides or shrinks the views, and startAnimation fades
 * and scales them in with a single AnimatorSet. Only when the enter button is nearly opaque do its
 * click handler and the back key clear the "welcomebook" preference flag, return RESULT_OK and
 * finish. The button's alpha serves as the readiness gate, so no separate ready state is kept.
 */
package com.dalberia.parent.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.seldevan.base.util.AppPreferences;
import com.bellarix.UI.R;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class GuideAnimActivity extends Activity {

	private View darkBall, lightBall, lightText, bookText, bookView, enterButton;

	private boolean finished = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, so this call comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_guide_anim);

		bindViews();
		startAnimation();
	}

	@Override
	public void onBackPressed() {
	    // Back presses do nothing until the button's fade-in is almost complete, because super is
	    // never called.
	    if (ViewHelper.getAlpha(enterButton) > 0.9f) {
	        if (animatorSet != null)
                animatorSet.cancel();

	        AppPreferences.getInstance().clearFlag("welcomebook");
	        this.setResult(RESULT_OK, new Intent());
	        this.finish();
	    }
	}

    private void bindViews() {
		darkBall = findViewById(R.id.ball_dark);
		lightBall = findViewById(R.id.ball_light);
		lightText = findViewById(R.id.text_light);
		bookText = findViewById(R.id.text_book);
		bookView = findViewById(R.id.book);
		enterButton = findViewById(R.id.in);

		// These are start states that the animators later raise to full alpha or full scale.
		ViewHelper.setAlpha(lightBall, 0);
		ViewHelper.setAlpha(lightText, 0);
		ViewHelper.setAlpha(bookView, 0);
		ViewHelper.setAlpha(bookText, 0);
		ViewHelper.setAlpha(enterButton, 0);

		ViewHelper.setScaleX(darkBall, 0.5f);
		ViewHelper.setScaleY(darkBall, 0.5f);

		enterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			    if (ViewHelper.getAlpha(enterButton) > 0.9f) {
			        if (animatorSet != null)
			            animatorSet.cancel();

			        AppPreferences.getInstance().clearFlag("welcomebook");

			        // This guard stops a second click from setting the result and finishing again.
			        if (! finished) {
                		finished = true;
                		GuideAnimActivity.this.setResult(RESULT_OK, new Intent());
                		GuideAnimActivity.this.finish();
			        }
			    }
			}
		});
	}

	/**
	 * The set is built once and kept so that a back press or a click can cancel whatever is still
	 * running.
	 */
	AnimatorSet animatorSet = null;

	private void startAnimation() {
		if (animatorSet == null) {
			animatorSet = new AnimatorSet();

			ObjectAnimator anim1 = ObjectAnimator.ofFloat(darkBall, "scaleX", 1.0f).setDuration(1500);
			ObjectAnimator anim2 = ObjectAnimator.ofFloat(darkBall, "scaleY", 1.0f).setDuration(1500);
			ObjectAnimator anim3 = ObjectAnimator.ofFloat(darkBall, "alpha", 1.0f).setDuration(1500);

			ObjectAnimator anim4 = ObjectAnimator.ofFloat(lightBall, "alpha", 1.0f).setDuration(3000);

			ObjectAnimator anim5 = ObjectAnimator.ofFloat(lightText, "alpha", 1.0f).setDuration(5000);

			ObjectAnimator anim6 = ObjectAnimator.ofFloat(bookView, "alpha", 1.0f).setDuration(1500);

			ObjectAnimator anim7 = ObjectAnimator.ofFloat(lightText, "alpha", 0f);
			ObjectAnimator anim8 = ObjectAnimator.ofFloat(bookText, "alpha", 1.0f).setDuration(1500);
			ObjectAnimator anim9 = ObjectAnimator.ofFloat(enterButton, "alpha", 1.0f).setDuration(1500);

			// The chained calls give this timeline: the dark ball grows and brightens from 0 to
			// 1500 ms. The light ball and light text start at 1500 ms, and the text ends at 6500
			// ms. The book, book text and button then fade in until 8000 ms, while anim7 fades the
			// light text out over the default 300 ms.
			animatorSet.playTogether(anim1, anim2, anim3);
			animatorSet.playSequentially(anim3, anim4);
			animatorSet.playTogether(anim4, anim5);
			animatorSet.playSequentially(anim5, anim6);
			animatorSet.playTogether(anim6, anim7, anim8, anim9);
		}

		// If startAnimation runs again, it reuses the existing set.
		animatorSet.start();
	}
}
