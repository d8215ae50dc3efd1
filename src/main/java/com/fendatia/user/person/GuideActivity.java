/*
 * Shows a fixed run of guide images in a ViewFlipper with one dot per image, changing page on
 * horizontal swipes. onCreate builds the pages and the dots in the same loop, so flipper child i
 * and dot i always match. showPage is the single place that moves the flipper, recolours the dots
 * and decides whether the start button shows. The start button opens MainActivity and closes the
 * guide.
 */
package com.fendatia.user.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.fendatia.user.MainActivity;
import com.fendatia.user.R;

/**
 * Guide pages shown one after another (swipe left or right) with a dot per page. The start button
 * shows on the last page only when the "showButton" extra is true.
 */
public class GuideActivity extends Activity implements View.OnClickListener, View.OnTouchListener {

	/**
	 * Order here is page order; adding an entry adds both a page and a dot.
	 */
	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3,
			R.drawable.guide_4, R.drawable.guide_5 };

	private ViewFlipper flipper;
	private LinearLayout pointGroup;
	private View startBtn;
	private boolean showButton;
	private float downX;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		showButton = getIntent().getBooleanExtra("showButton", false);
		flipper = (ViewFlipper) findViewById(R.id.vp_guide);
		pointGroup = (LinearLayout) findViewById(R.id.ll_point_group);
		startBtn = findViewById(R.id.guide_start);
		// 8 dp in pixels, truncated: at density 2.0 each dot is 16 px, with 8 px margins on each
		// side.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int res : PAGES) {
			ImageView page = new ImageView(this);
			page.setScaleType(ImageView.ScaleType.FIT_XY);
			page.setImageResource(res);
			flipper.addView(page);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			pointGroup.addView(new View(this), lp);
		}
		flipper.setOnTouchListener(this);
		startBtn.setOnClickListener(this);
		showPage(0);
	}

	private void showPage(int index) {
		// Out-of-range indexes are ignored, so swiping past the first or last page does nothing
		// rather than wrapping.
		if (index < 0 || index >= PAGES.length) {
			return;
		}
		flipper.setDisplayedChild(index);
		for (int i = 0; i < PAGES.length; i++) {
			pointGroup.getChildAt(i).setBackgroundResource(
					i == index ? R.drawable.shape_point_red : R.drawable.shape_point_gray);
		}
		startBtn.setVisibility(showButton && index == PAGES.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downX = e.getX();
		} else if (e.getAction() == MotionEvent.ACTION_UP) {
			float dx = e.getX() - downX;
			// A swipe must travel more than 30 dp. At density 3.0 that is 90 px, so a release 120
			// px left of the press moves to the next page and a 60 px move is ignored.
			float min = 30 * getResources().getDisplayMetrics().density;
			if (dx < -min) {
				showPage(flipper.getDisplayedChild() + 1);
			} else if (dx > min) {
				showPage(flipper.getDisplayedChild() - 1);
			}
		}
		// Consuming every event, ACTION_DOWN included, keeps ACTION_UP coming to this listener.
		return true;
	}

	@Override
	public void onClick(View v) {
		// finish() drops the guide, so back from MainActivity does not show it again.
		startActivity(new Intent(this, MainActivity.class));
		finish();
	}
}
