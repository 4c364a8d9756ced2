/*
 * Pages through guide texts held in two string arrays, one page per title, and then routes the
 * user on. The start button appears only on the last page, and the skip button leads to the same
 * place. leadOn picks the destination from three intent flags read in onCreate: coming from About
 * just closes, a successful auto-login leads to the add-car screen or the main screen, and
 * anything else leads to login.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The guide pages shown on the first open of a version (from SplashActivity) or from About.
 * At the end it goes where the splash would have gone: back to About, to MainActivity or
 * CarManAddCarActivity after a successful auto-login, or to LoginActivity.
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener {

	private Context mContext;
	private boolean isFromAbout;
	private boolean isAutoLoginSuccess;
	private boolean isNoObject;
	private String[] mTitles;
	/**
	 * Indexed by the same position as mTitles, so it must be at least as long; the page count
	 * comes from mTitles alone.
	 */
	private String[] mTexts;
	private ViewPager mPager;
	private Button btn_start;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		mContext = this;
		Intent from = getIntent();
		isFromAbout = from.getBooleanExtra("isFromAbout", false);
		isAutoLoginSuccess = from.getBooleanExtra("isAutoLoginSuccess", false);
		isNoObject = from.getBooleanExtra("isNoObject", false);
		mTitles = getResources().getStringArray(R.array.guide_page_titles);
		mTexts = getResources().getStringArray(R.array.guide_page_texts);
		initViews();
	}

	private void initViews() {
		setupActionBar();
		btn_start = (Button) findViewById(R.id.guide_btn_start);
		btn_start.setOnClickListener(this);
		mPager = (ViewPager) findViewById(R.id.guide_pager);
		mPager.setAdapter(new GuidePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showButtonFor(position);
			}
		});
		// Needed because onPageSelected does not fire for the page shown at start.
		showButtonFor(0);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText(R.string.guide_title);
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText(R.string.guide_skip);
		// Only the About entry has a screen to return to; INVISIBLE keeps the button's space in
		// the layout.
		if (!isFromAbout) {
			v.findViewById(R.id.ab_menu_left_btn).setVisibility(View.INVISIBLE);
		}
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/** The start button shows on the last page only. */
	private void showButtonFor(int position) {
		// With 4 titles the button shows only at position 3; with no titles the target is -1, so
		// it never shows.
		btn_start.setVisibility(position == mTitles.length - 1 ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
		case R.id.guide_btn_start:
			leadOn();
			break;
		default:
			break;
		}
	}

	private void leadOn() {
		if (isFromAbout) {
			finish();
			return;
		}
		Intent intent = new Intent();
		if (isAutoLoginSuccess) {
			if (isNoObject) {
				intent.setClass(mContext, CarManAddCarActivity.class);
				// Marks the add-car screen as reached right after login.
				intent.putExtra("isFromLogin", true);
			} else {
				intent.setClass(mContext, MainActivity.class);
				// Clears the task so that back from the main screen does not return to the guide
				// or to anything launched before it.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			}
		} else {
			intent.setClass(mContext, LoginActivity.class);
		}
		startActivity(intent);
		// The guide always closes itself so it is not left in the back stack; the transition is
		// set right after the switch.
		finish();
		overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mTitles.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key, as returned by instantiateItem.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = LayoutInflater.from(mContext).inflate(R.layout.item_guide_page, container, false);
			((TextView) page.findViewById(R.id.guide_page_title)).setText(mTitles[position]);
			((TextView) page.findViewById(R.id.guide_page_text)).setText(mTexts[position]);
			((TextView) page.findViewById(R.id.guide_page_index)).setText((position + 1) + "/" + mTitles.length);
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
