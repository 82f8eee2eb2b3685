/*
 * Shows the title and string options passed as the "extra_title" and "extra_params" extras, with
 * one button per option in a panel that slides up from the bottom. Tapping an option sets
 * RESULT_OK with "option_id" (one-based) and "option_title"; cancel closes without setting a
 * result. finish is overridden so it only starts the slide-down animation with an
 * OptionDialogAnimListener attached, and finishDirectly calls the real Activity.finish.
 */
package com.veldelin.xiaohua;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class OptionDialog extends Activity implements View.OnClickListener {
	private String[] options;
	private View rootView;
	private TextView titleView;
	private String title;
	private LinearLayout optionContainer;
	private Animation showAnimation;
	private Animation hideAnimation;

	/**
	 * Button ids are index + 1, so three options get ids 1, 2 and 3, and onClick maps an id back
	 * with options[id - 1]; id 0 is never used.
	 */
	private List createOptionButtons(String[] options) {
		List btns = new ArrayList();
		for (int index = 0; index < options.length; index++) {
			Button button = new Button(this);
			button.setId(index + 1);
			LinearLayout.LayoutParams bp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			bp.topMargin = getResources().getDimensionPixelSize(
					R.dimen.review_option_margin);
			button.setLayoutParams(bp);
			button.setBackgroundResource(R.drawable.title_back_skin);
			button.setText(options[index]);
			button.setTextColor(getResources().getColor(
					R.color.review_option_title_color));
			button.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources()
					.getDimension(R.dimen.review_option_font_size));
			button.setOnClickListener(this);
			btns.add(button);
		}
		return btns;
	}

	/**
	 * The show animation moves the view from one full own height below its place up to its place
	 * in 300 ms; the hide animation reverses it.
	 */
	private void initAnimations() {
		showAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		showAnimation.setDuration(300);
		hideAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, 1.0f);
		hideAnimation.setDuration(300);
	}

	/** 退出动画结束后真正关闭界面 */
	void finishDirectly() {
		super.finish();
	}

	/**
	 * clearAnimation stops a show animation that is still running. hideAnimation is set in
	 * onCreate before any path can reach this method.
	 */
	public void finish() {
		hideAnimation.setAnimationListener(new OptionDialogAnimListener(this));
		rootView.clearAnimation();
		rootView.startAnimation(hideAnimation);
	}

	public void onClick(View view) {
		int id = view.getId();
		switch (id) {
		case R.id.btn_cancel: {
			finish();
		}
			break;
		default: {
			// The range check means a click whose id did not come from createOptionButtons closes
			// the dialog with no result.
			if (id > 0 && id <= options.length) {
				Intent data = new Intent();
				data.putExtra("option_id", id);
				data.putExtra("option_title", options[id - 1]);
				setResult(RESULT_OK, data);
			}

			finish();
		}
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rootView = getLayoutInflater().inflate(R.layout.dialog_options, null);
		initAnimations();
		setContentView(rootView);

		optionContainer = (LinearLayout) findViewById(R.id.option_container);
		titleView = (TextView) findViewById(R.id.title);

		title = getIntent().getStringExtra("extra_title");
		options = getIntent().getStringArrayExtra("extra_params");
		if (options != null) {
			titleView.setText(title);
			for (Button btn : (List<Button>) createOptionButtons(options)) {
				optionContainer.addView(btn);
			}

			findViewById(R.id.btn_cancel).setOnClickListener(this);

			rootView.clearAnimation();
			rootView.startAnimation(showAnimation);
		} else {
			Log.e("OptionDialog", "Need titles extra to create this dialog");
			finish();
		}
	}
}
