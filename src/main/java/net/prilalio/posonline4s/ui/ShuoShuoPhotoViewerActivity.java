package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.prilalio.posonline4s.widget.PhotoView;

public class ShuoShuoPhotoViewerActivity extends BaseActivity implements
		View.OnClickListener {
	private ViewPager vPager;
	private Context mContext;
	private ArrayList<String> imgPaths;
	private TextView tv_title;
	/**
	 * Same order and length as imgPaths, so page position i shows imgPaths.get(i).
	 */
	private ArrayList<Uri> imgPathURIs;
	private TextView tv_confirm;
	private int alreadySelectedImgCount;
	/**
	 * Start page from the intent; curPage then follows the shown page and is what the toggle
	 * writes to.
	 */
	private int curPos;
	private boolean isFromAlbum = false;
	/**
	 * Filled only at confirm, with the indexes of images the user unmarked.
	 */
	private ArrayList<Integer> needRemovePos;
	private ArrayList<Boolean> isSelected;
	private ImageView select_btn;
	private int curPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuoshuo_photo_preview);
		initData(savedInstanceState);
		initViews();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		Intent fromIntent = getIntent();
		alreadySelectedImgCount = fromIntent.getIntExtra(
				"alreadySelectedImgCount", 0);
		imgPaths = fromIntent.getStringArrayListExtra("imgPaths");
		imgPathURIs = new ArrayList<Uri>();
		if (imgPaths == null) {
			imgPaths = new ArrayList<String>();
		} else {
			for (String imgPath : imgPaths) {
				imgPath = "file://" + imgPath;
				imgPathURIs.add(Uri.parse(imgPath));
			}
		}

		curPage = (curPos = fromIntent.getIntExtra("curPos", 0));

		isFromAlbum = fromIntent.getBooleanExtra("isFromAlbum", false);
		// There is one flag per path, indexed like the pager pages, and all start as kept
		// unless saved flags are restored.
		isSelected = new ArrayList<Boolean>();
		needRemovePos = new ArrayList<Integer>();
		boolean[] savedFlags = (savedInstanceState == null) ? null
				: savedInstanceState.getBooleanArray("isSelected");
		for (int i = 0; i < imgPaths.size(); i++) {
			// A saved array shorter than the path list leaves the extra images marked kept.
			isSelected.add(savedFlags == null || i >= savedFlags.length || savedFlags[i]);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The Boolean list is copied into a primitive array because that is the type the Bundle
		// stores.
		boolean[] flags = new boolean[isSelected.size()];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = isSelected.get(i);
		}
		outState.putBooleanArray("isSelected", flags);
	}

	private void initViews() {
		setupActionBar();
		tv_confirm = (TextView) findViewById(R.id.tv_shuoshuo_photo_viewer_confirm);
		vPager = (ViewPager) findViewById(R.id.vPager);
		vPager.setAdapter(new SamplePagerAdapter(imgPathURIs));
		// The page listener is attached only after this call, so onPageSelected does not fire for
		// the first page; the title and toggle are therefore set by hand here and below.
		vPager.setCurrentItem(curPos);
		// Title is the 1-based position over the total, e.g. start position 2 of 4 images shows
		// "3/4".
		tv_title.setText((imgPaths == null) ? "1/" + imgPaths.size() : (curPos + 1) + "/" + imgPaths.size());
		tv_confirm.setOnClickListener(this);

		vPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				tv_title.setText((pos + 1) + "/" + imgPaths.size());
				curPage = pos;
				select_btn.setSelected(isSelected.get(pos));
			}

			@Override
			public void onPageScrolled(int curPos, float percent, int pixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// A start position outside the flag list shows the toggle as selected.
		select_btn.setSelected(curPos < 0 || curPos >= isSelected.size() || isSelected.get(curPos));
		select_btn.setOnClickListener(this);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.actionbar_shuoshuo_imageviewer_layout,
				null);
		tv_title = (TextView) v.findViewById(R.id.ab_title);
		select_btn = (ImageView) v.findViewById(R.id.ab_menu_right_btn);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onBackPressed() {
		if (isFromAlbum == false) {
			finish();
		} else {
			int cnt = 0;
			for (boolean isselected : isSelected) {
				if (isselected)
					cnt++;
			}
			finish();
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_left_btn:
			if (isFromAlbum == false) {
				finish();
			} else {
				int cnt = 0;
				for (boolean isselected : isSelected) {
					if (isselected)
						cnt++;
				}
				finish();
			}
			break;
		case R.id.ab_menu_right_btn:
			// Flips both the button state and the stored flag of the page now on screen.
			if (select_btn.isSelected()) {
				select_btn.setSelected(false);
				isSelected.set(curPage, false);
			} else {
				select_btn.setSelected(true);
				isSelected.set(curPage, true);
			}
			break;
		case R.id.tv_shuoshuo_photo_viewer_confirm:
			Intent backIntent = new Intent(mContext, ShuoShuoActivity.class);
			// From the album flow, the kept paths go to a new ShuoShuoActivity, together
			// with their count.
			if(isFromAlbum) {
				int cnt = 0;
				ArrayList<String> keptPaths = new ArrayList<String>();
				// Keeps paths whose flag is true: flags [true, false, true] send paths 0 and 2
				// with a count of 2.
				for (int index = 0; index < imgPaths.size(); index++) {
					if (isSelected.get(index)) {
						cnt++;
						keptPaths.add(imgPaths.get(index));
					}
				}
				alreadySelectedImgCount = cnt;
				backIntent.putExtra("alreadySelectedImgCount", cnt);
				backIntent.putStringArrayListExtra("imgPathList", keptPaths);
				backIntent.putExtra("isFromAlbum", isFromAlbum);
				startActivity(backIntent);
			} else {
				// Each unmarked index is recorded: flags [true, false, false] give needRemovePos
				// [1, 2] and a count of 1, while with every image kept the result carries no
				// extras.
				boolean isNeedUpdate = false;
				for (int index = 0; index < imgPaths.size(); index++) {
					if (!isSelected.get(index)) {
						needRemovePos.add(index);
						isNeedUpdate = true;
					}
				}
				if(isNeedUpdate) {
					backIntent.putIntegerArrayListExtra("needRemovePos",
							needRemovePos);
					int cnt = 0;
					for (boolean isselected : isSelected) {
						if (isselected) cnt++;
					}
					alreadySelectedImgCount = cnt;
					backIntent.putExtra("alreadySelectedImgCount", cnt);
				}
				setResult(RESULT_OK, backIntent);
			}
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Pager adapter that creates one PhotoView per page from the shared Uri list and removes it
	 * when the pager drops the page. The view itself is the page key, so isViewFromObject is an
	 * identity check.
	 */
	static class SamplePagerAdapter extends PagerAdapter {
		private ArrayList<Uri> imgPathURIs;

		SamplePagerAdapter(ArrayList<Uri> imgPathURIs) {
			this.imgPathURIs = imgPathURIs;
		}

		@Override
		public int getCount() {
			return imgPathURIs.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			photoView.setImageURI(imgPathURIs.get(position));

			// Now just add PhotoView to ViewPager and return it
			container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT);

			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// 友盟页面统计
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 友盟页面统计
		MobclickAgent.onResume(this);
	}
}
