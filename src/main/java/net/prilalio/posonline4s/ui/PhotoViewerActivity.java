/*
 * Shows photos full screen in a ViewPager, one page per URL from the "imgURLs" extra, opening at
 * "curPos". Each page loads its image through Universal Image Loader with the shared options, and
 * a progress bar shows while the load is running. The action bar title shows the current position
 * out of the total and follows page changes.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

/**
 * Shows road-book / shuoshuo photos full screen, one page per URL, starting at "curPos".
 */
public class PhotoViewerActivity extends BaseActivity implements View.OnClickListener {

	private String[] imgURLs;
	private int curPos;
	private TextView tv_title;
	private ViewPager vPager;

	/**
	 * Shared by every page: placeholder images for an empty URI and for a failed load, memory and
	 * disk caching, EXIF orientation applied, and RGB_565 at 2 bytes per pixel instead of 4 for
	 * ARGB_8888.
	 */
	private DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.ic_empty)
			.showImageOnFail(R.drawable.ic_error)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.build();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_viewer);
		imgURLs = getIntent().getStringArrayExtra("imgURLs");
		// A missing extra becomes an empty array, so the pager shows no pages instead of failing.
		if (imgURLs == null) {
			imgURLs = new String[0];
		}
		curPos = getIntent().getIntExtra("curPos", 0);
		// An out-of-range start is reset, so curPos 5 with 3 URLs opens at 0.
		if (curPos < 0 || curPos >= imgURLs.length) {
			curPos = 0;
		}
		setupActionBar();
		vPager = (ViewPager) findViewById(R.id.photo_viewer_pager);
		vPager.setAdapter(new PhotoPagerAdapter());
		// The start page is set before the listener is attached, so the title is set directly here
		// rather than through onPageSelected.
		vPager.setCurrentItem(curPos);
		showTitle(curPos);
		vPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				curPos = position;
				showTitle(position);
			}
		});
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		tv_title = (TextView) v.findViewById(R.id.ab_title);
		v.findViewById(R.id.ab_menu_right_btn).setVisibility(View.GONE);
		actionBar.setCustomView(v, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT));
	}

	private void showTitle(int position) {
		// With no photos the title is left unset rather than showing a position such as 1 of 0.
		if (imgURLs.length > 0) {
			tv_title.setText(getString(R.string.photo_viewer_title, position + 1, imgURLs.length));
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ab_menu_left_btn) {
			finish();
		}
	}

	private class PhotoPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imgURLs.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View page = getLayoutInflater().inflate(R.layout.item_photo_viewer_page, container, false);
			ImageView imageView = (ImageView) page.findViewById(R.id.photo_viewer_image);
			final ProgressBar progressBar = (ProgressBar) page.findViewById(R.id.photo_viewer_progress);
			// The URL is trimmed before loading, so padding in the extra does not reach the
			// loader.
			ImageLoader.getInstance().displayImage(imgURLs[position].trim(), imageView, options,
					new SimpleImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							progressBar.setVisibility(View.VISIBLE);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
							// The bar is hidden on failure too; the options' failure image takes
							// its place.
							progressBar.setVisibility(View.GONE);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
							progressBar.setVisibility(View.GONE);
						}
					});
			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page view is its own key, as returned by instantiateItem.
			return view == object;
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
