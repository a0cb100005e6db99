/*
 * All guide pages are built once in initPages before the adapter is set, since the adapter's count
 * and items read the page list. The pager adds and removes these same views as the user swipes.
 * Either click target opens login and finishes this activity, so Back does not return to the
 * guide.
 */
package com.fenvoza.hsk.app.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvoza.hsk.app.R;
import com.fenvoza.hsk.app.ui.activity.v2.LoginActivityV2;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次启动的引导页。最后一页点击“开始”按钮或页面进入登录。
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	/**
	 * Pages follow the order of this array, and the last image becomes the page with the start
	 * button.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide1, R.drawable.guide2,
			R.drawable.guide3, R.drawable.guide4 };

	private ViewPager mViewPager;
	private List<View> mPages = new ArrayList<View>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guide);
		mViewPager = (ViewPager) findViewById(R.id.ag_viewpager);
		initPages();
		mViewPager.setAdapter(new GuidePagerAdapter());
	}

	private void initPages() {
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(GUIDE_IMAGES[i]);
			mPages.add(image);
		}
		// 最后一页：整页和开始按钮都进入登录
		View lastImage = mPages.remove(mPages.size() - 1);
		// The last plain image is taken out and wrapped with the button in a FrameLayout. Four
		// images therefore still give four pages, the fourth being the frame.
		FrameLayout last = new FrameLayout(this);
		last.addView(lastImage);
		ImageView start = new ImageView(this);
		start.setImageResource(R.drawable.start);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		// LayoutParams margins are in pixels, so 80 is not scaled by density.
		params.bottomMargin = 80;
		last.addView(start, params);
		start.setOnClickListener(this);
		last.setOnClickListener(this);
		mPages.add(last);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, LoginActivityV2.class));
		finish();
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The prebuilt view is returned as the page key, and isViewFromObject matches it by
			// identity.
			container.addView(mPages.get(position));
			return mPages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removing the view on destroy lets it be added again later, since a view can have
			// only one parent.
			container.removeView((View) object);
		}
	}
}
