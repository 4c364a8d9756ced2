/*
 * Shows a grid of photos for the user to pick from. The grid uses either the path list passed in
 * the intent or, when none is given, up to 100 of the most recently modified JPEG/PNG images read
 * from MediaStore on a background thread. The scan thread fills mImgPathList, which the
 * ChildAdapter already holds, then posts SCAN_OK so the main-thread Handler dismisses the progress
 * dialog and refreshes the grid. Confirm caps the checked paths at four, adding earlier picks in
 * modify mode. It then returns them as a result or starts ShuoShuoActivity with them, while
 * preview hands them to ShuoShuoPhotoViewerActivity.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.prilalio.posonline4s.widget.ChildAdapter;

public class ShuoShuoPhotoSelectActivity extends BaseActivity implements
		View.OnClickListener {
	private Context mContext;
	private GridView mGridView;
	private ArrayList<String> mImgPathList;
	/**
	 * Message code the scan thread sends once the cursor has been read.
	 */
	private static final int SCAN_OK = 1;
	private static final int REQUEST_PIC_VIEWER = 6;

	private ChildAdapter adapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Built while the activity is constructed, so it runs on the main thread; dismissing the
	 * dialog and notifying the adapter must happen there, not on the scan thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_OK:
				// 关闭进度条
				mProgressDialog.dismiss();
				adapter.notifyDataSetChanged();
				break;
			}
		}
	};
	private TextView tv_confirm;
	/**
	 * Count of images chosen before this screen; in modify mode it is added to the new picks when
	 * checking the four-image limit.
	 */
	private int alreadySelectedImgCount;
	/**
	 * Paths chosen earlier: they are pre-checked in the adapter, and in modify mode the new picks
	 * are appended to this list.
	 */
	private ArrayList<String> alreadSelectdImgPathList;
	private TextView tv_preview;
	/**
	 * When true, confirm starts a new ShuoShuoActivity instead of returning a result to the
	 * caller.
	 */
	private boolean isFromPriview;
	private String albumTitle;
	private TextView tv_alblum_title;
	private boolean isFromModify;
	private boolean isChanged = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuoshuo_photo_select);
		initData(savedInstanceState);
		initViews();
	}

	/**
	 * On recreation only the image list is read from the bundle; the other intent extras keep
	 * their field defaults (null, 0, false).
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		if (savedInstanceState != null) {
			mImgPathList = savedInstanceState.getStringArrayList("imgPathList");
		} else {
			Intent fromIntent = getIntent();
			mImgPathList = fromIntent.getStringArrayListExtra("imgPathList");
			albumTitle = fromIntent.getStringExtra("albumTitle");
			alreadySelectedImgCount = fromIntent.getIntExtra(
					"alreadySelectedImgCount", 0);
			alreadSelectdImgPathList = fromIntent
					.getStringArrayListExtra("alreadSelectdImgPathList");
			isFromPriview = fromIntent.getBooleanExtra("isFromPriview", false);
			isFromModify = fromIntent.getBooleanExtra("isFromModify", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();
		tv_confirm = (TextView) findViewById(R.id.tv_shuoshuo_pic_select_confirm);
		tv_preview = (TextView) findViewById(R.id.tv_preview);
		mGridView = (GridView) findViewById(R.id.child_grid);
		// With no list given, an empty list is created and handed to the adapter before scanning
		// starts, so the rows the scan thread adds appear once notifyDataSetChanged runs.
		if (mImgPathList == null) {
			mImgPathList = new ArrayList<String>();
			adapter = new ChildAdapter(mContext, mImgPathList, mGridView, true);
			mGridView.setAdapter(adapter);
			if (alreadSelectdImgPathList != null) {
				adapter.setCheckedImgPathList(alreadSelectdImgPathList);
			}
			getRecentImages();
		} else {
			adapter = new ChildAdapter(mContext, mImgPathList, mGridView, true);
			mGridView.setAdapter(adapter);
		}
		if (alreadSelectdImgPathList != null) {
			adapter.setCheckedImgPathList(alreadSelectdImgPathList);
		}
		tv_confirm.setOnClickListener(this);
		tv_preview.setOnClickListener(this);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);

		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = mInflater.inflate(R.layout.actionbar_photo_select_layout,
				null);

		tv_alblum_title = ((TextView) v.findViewById(R.id.ab_title));
		// Without a title extra the header shows the default "recent photos" label.
		if (albumTitle == null) {
			tv_alblum_title.setText("最近照片");
		} else {
			tv_alblum_title.setText(albumTitle);
		}

		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * 利用ContentProvider在子线程中扫描手机中最近的jpg和png图片
	 */
	private void getRecentImages() {
		// Without mounted external storage a toast is shown and no dialog or scan starts, so the
		// grid stays empty.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		// 显示进度条
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

		new Thread(new Runnable() {
			@Override
			public void run() {
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = mContext
						.getContentResolver();
				// 只查询jpeg和png的图片
				String selection = MediaStore.Images.Media.MIME_TYPE + "=? or "
						+ MediaStore.Images.Media.MIME_TYPE + "=?";
				String[] selectionArgs = { "image/jpeg", "image/png" };
				String sortOrder = MediaStore.Images.Media.DATE_MODIFIED
						+ " DESC";
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						selection, selectionArgs, sortOrder);
				int i = 0;
				// The loop stops after 100 paths or when rows run out; for example, with 250
				// matching images only the 100 newest are kept.
				while (mCursor.moveToNext() && i < 100) { // 最多读取100次
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));
					mImgPathList.add(path);
					i++;
				}
				mCursor.close();

				// 通知Handler扫描图片完成
				mHandler.sendEmptyMessage(SCAN_OK);
			}
		}).start();

	}

	@Override
	public void onBackPressed() {
		// The superclass finishes the activity; exit then swaps in the slide-down exit animation.
		super.onBackPressed();
		exit();
	}

	private void exit() {
		finish();
		overridePendingTransition(0, R.anim.slide_out_down);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Opens the album list with the current checked paths and the earlier count, then finishes
		// this screen so back does not return to it.
		case R.id.ab_menu_left_btn:
			Intent intent2 = new Intent(mContext,
					ShuoShuoAlbumSelectActivity.class);
			intent2.putExtra("alreadySelectedImgCount", alreadySelectedImgCount);
			ArrayList<String> lst2 = adapter.getSelectedItemPaths();
			intent2.putStringArrayListExtra("selectedImgPathList", lst2);

			startActivity(intent2);
			finish();
			break;
		case R.id.ab_menu_right_btn:
			exit();
			break;
		case R.id.tv_preview:
			// Preview needs one to four checked images; zero or more than four only shows a toast.
			if (adapter.getSelectItems().size() == 0) {
				Toast.makeText(mContext, "您未选中任何图片!", Toast.LENGTH_SHORT).show();
			} else if (adapter.getSelectItems().size() > 4) {
				Toast.makeText(mContext, "一笔行程最多可上传4张图片哦",
						Toast.LENGTH_SHORT).show();
			} else {
				Intent viewIntent = new Intent(mContext,
						ShuoShuoPhotoViewerActivity.class);
				// Only the current grid selection is counted here, not images chosen earlier.
				viewIntent.putExtra("alreadySelectedImgCount",
						adapter.getSelectItems().size());
				viewIntent.putStringArrayListExtra("imgPaths",
						adapter.getSelectedItemPaths());
				viewIntent.putExtra("isFromAlbum", true);
				startActivity(viewIntent);
				finish();
			}
			break;
		case R.id.tv_shuoshuo_pic_select_confirm:
			if (isFromModify) {
				// Earlier and new picks are counted together: 2 earlier plus 3 new gives 5 and is
				// refused, while 2 plus 2 gives 4 and passes.
				if ((alreadySelectedImgCount + adapter.getSelectItems().size()) > 4) {
					Toast.makeText(mContext, "一笔行程最多可上传4张图片哦",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent shuoshuoIntent = new Intent(mContext,
							ShuoShuoActivity.class);
					shuoshuoIntent.putExtra("alreadySelectedImgCount",
							(alreadySelectedImgCount + adapter
									.getSelectItems().size()));
					ArrayList<String> lst = adapter.getSelectedItemPaths();
					// New paths go after the earlier ones, so the result lists old picks first,
					// then new ones.
					for (String imgpath : lst) {
						alreadSelectdImgPathList.add(imgpath);
					}
					shuoshuoIntent.putStringArrayListExtra("imgPathList",
							alreadSelectdImgPathList);
					// A normal launch gets its answer through setResult; when started from the
					// preview, a fresh ShuoShuoActivity is opened with the isFromPriview flag.
					if (!isFromPriview) {
						setResult(RESULT_OK, shuoshuoIntent);
					} else {
						shuoshuoIntent.putExtra("isFromPriview", true);
						startActivity(shuoshuoIntent);
					}
					finish();
					overridePendingTransition(0, R.anim.slide_out_down);
				}
			} else {
				// Outside modify mode only the new selection is checked against the four-image
				// limit.
				if (adapter.getSelectItems().size() > 4) {
					Toast.makeText(mContext, "一笔行程最多可上传4张图片哦",
							Toast.LENGTH_SHORT).show();
				} else {
					Intent shuoshuoIntent = new Intent(mContext,
							ShuoShuoActivity.class);
					shuoshuoIntent.putExtra("alreadySelectedImgCount",
							adapter.getSelectItems().size());
					ArrayList<String> lst = adapter.getSelectedItemPaths();
					shuoshuoIntent.putStringArrayListExtra("imgPathList", lst);
					if (!isFromPriview) {
						setResult(RESULT_OK, shuoshuoIntent);
					} else {
						shuoshuoIntent.putExtra("isFromPriview", true);
						startActivity(shuoshuoIntent);
					}
					finish();
					overridePendingTransition(0, R.anim.slide_out_down);
				}
			}

			break;
		default:
			break;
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

	@Override
	protected void onDestroy() {
		// The dialog is dismissed if the activity is destroyed while the scan is still running, so
		// it is not left attached to a dead window.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

}
