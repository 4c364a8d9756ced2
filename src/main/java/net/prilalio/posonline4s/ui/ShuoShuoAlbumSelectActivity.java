/*
 * Lists the device's JPEG and PNG images grouped by folder so an album can be picked. onCreate
 * reads the earlier selection, both the count and the paths, from the bundle or the launch intent.
 * getImages then queries MediaStore on a worker thread: it fills mGruopMap with a recent-images
 * group first, then one group per parent folder, and posts SCAN_OK. The handler turns the map into
 * ImageBean rows with subGroupOfImage and binds them to the list. Tapping a row opens
 * ShuoShuoPhotoSelectActivity with that group's paths and the earlier selection.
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
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.prilalio.posonline4s.bean.ImageBean;
import net.prilalio.posonline4s.widget.GroupAdapter;

public class ShuoShuoAlbumSelectActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Message code the scan thread posts when grouping is finished.
	 */
	private static final int SCAN_OK = 1;
	private ProgressDialog mProgressDialog;
	/** 按文件夹名分组的图片路径列表 */
	private LinkedHashMap<String, List<String>> mGruopMap;
	/** 结果图片列表 **/
	private List<ImageBean> list;
	private ListView mGroupListView;
	private GroupAdapter adapter;
	private Context mContext;
	/**
	 * 之前已经选中的图片数量
	 */
	private int alreadySelectedImgCount;
	/** 界面是否已销毁 */
	private boolean mDestroyed;
	/** 之前已经选中的图片文件路径列表 */
	private ArrayList<String> selectedImgPathList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shuoshuo_album_select);
		initData(savedInstanceState);
		initViews();
		getImages();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;
		mGruopMap = new LinkedHashMap<String, List<String>>();
		list = new ArrayList<ImageBean>();
		// Restored state wins over the launch intent. selectedImgPathList may be null, and in that
		// case it is simply not forwarded on a row tap.
		if (savedInstanceState != null) {
			alreadySelectedImgCount = savedInstanceState.getInt("alreadySelectedImgCount", 0);
			selectedImgPathList = savedInstanceState.getStringArrayList("selectedImgPathList");
		} else {
			alreadySelectedImgCount = getIntent().getIntExtra("alreadySelectedImgCount", 0);
			selectedImgPathList = getIntent().getStringArrayListExtra("selectedImgPathList");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("alreadySelectedImgCount", alreadySelectedImgCount);
		outState.putStringArrayList("selectedImgPathList", selectedImgPathList);
		super.onSaveInstanceState(outState);
	}

	private void initViews() {
		setupActionBar();
		mGroupListView = (ListView) findViewById(R.id.main_grid);
		mGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position indexes list, which the handler replaced with rows built from
				// mGruopMap. Each row's folder name is therefore the key to its full path list.
				List<String> childList = mGruopMap.get(list.get(position).getFolderName());
				Intent mIntent = new Intent(mContext, ShuoShuoPhotoSelectActivity.class);
				mIntent.putStringArrayListExtra("imgPathList", (ArrayList<String>) childList);
				if (selectedImgPathList != null) {
					mIntent.putStringArrayListExtra("alreadSelectdImgPathList", selectedImgPathList);
				}
				mIntent.putExtra("albumTitle", list.get(position).getFolderName());
				mIntent.putExtra("alreadySelectedImgCount", alreadySelectedImgCount);
				mIntent.putExtra("isFromPriview", true);
				startActivity(mIntent);
			}
		});
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_menu_left_btn)).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.ab_title)).setText("选择相册");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("取消");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.activity_2_back_out, 0);
	}

	/**
	 * 利用ContentProvider扫描手机中的图片，此方法运行在子线程中，按所在文件夹对图片分组
	 */
	private void getImages() {
		// Without mounted external storage neither the progress dialog nor the scan starts, so the
		// list never gets an adapter.
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}

		// 显示进度条
		mProgressDialog = ProgressDialog.show(this, null, "正在加载...");

		new Thread(new Runnable() {
			@Override
			public void run() {

				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = ShuoShuoAlbumSelectActivity.this.getContentResolver();

				String selection = MediaStore.Images.Media.MIME_TYPE + "=? or " + MediaStore.Images.Media.MIME_TYPE
						+ "=?";
				String[] selectionArgs = new String[] { "image/jpeg", "image/png" };
				String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " DESC";
				// 只查询jpeg,png 最新修改日期排序
				Cursor mCursor = mContentResolver.query(mImageUri, null, selection, selectionArgs, sortOrder);

				// 最新照片分组，最多100张
				String recentImgParentName = "最新照片";
				List<String> recentChileList = new ArrayList<String>();
				// The count check follows moveToNext, so at most 100 paths are taken even when
				// more rows exist. The cursor is sorted newest first by modification date.
				for (int count = 0; mCursor.moveToNext() && count < 100; count++) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
					recentChileList.add(path);
				}
				mGruopMap.put(recentImgParentName, recentChileList);
				mCursor.close();

				// This second pass reads every matching image again, so an image in the recent
				// group also appears in its folder's group.
				mCursor = mContentResolver.query(mImageUri, null, selection, selectionArgs, "");

				while (mCursor.moveToNext()) {
					String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));

					// The key is only the folder's own name, so images from two folders with the
					// same name but different parents share one group.
					String parentName = new File(path).getParentFile().getName();
					// LinkedHashMap keeps insertion order, so the recent group stays first and
					// folders follow in the order this query returns them.
					if (!mGruopMap.containsKey(parentName)) {
						List<String> chileList = new ArrayList<String>();
						chileList.add(path);
						mGruopMap.put(parentName, chileList);
					} else {
						mGruopMap.get(parentName).add(path);
					}
				}
				mCursor.close();
				// The views are touched only on the main thread, through mHandler.
				mHandler.sendEmptyMessage(SCAN_OK);
			}
		}).start();
	}

	/**
	 * 组装分组界面列表的数据源：扫描时图片信息放在LinkedHashMap中，需遍历将数据组装成List
	 */
	private List<ImageBean> subGroupOfImage(LinkedHashMap<String, List<String>> mGruopMap) {
		// This returns null for an empty map. After a scan the map always holds at least the
		// recent-group key.
		if (mGruopMap.size() == 0)
			return null;

		List<ImageBean> list = new ArrayList<ImageBean>();

		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			ImageBean mImageBean = new ImageBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();
			// An empty group gets no row; for example, the recent group is skipped when no image
			// matched.
			if (value.isEmpty()) {
				continue;
			}

			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			// The first path becomes the cover image, which for the recent group is the newest
			// image.
			mImageBean.setTopImagePath(value.get(0));// 获取该组的第一张图片

			list.add(mImageBean);
		}

		return list;

	}

	/**
	 * 扫码图片的耗时的操作，为了不阻塞UI，我们采用线程通知的方式告诉主UI线程图片扫描完毕
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_OK:
				// A scan that finishes after onDestroy is ignored, so no dialog or view of the
				// closed screen is touched.
				if (mDestroyed) {
					break;
				}
				mProgressDialog.dismiss();

				// The assignment also replaces the list field that the row click listener reads by
				// position.
				adapter = new GroupAdapter(mContext, list = subGroupOfImage(mGruopMap), mGroupListView);
				mGroupListView.setAdapter(adapter);

				break;
			}
			return true;
		}
	});

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		exit();
	}

	private void exit() {
		// Used by both Back and the right action-bar button; the slide-down exit animation is
		// requested after finish.
		finish();
		overridePendingTransition(0, R.anim.slide_out_down);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ab_menu_right_btn:
			exit();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The flag is set and any queued SCAN_OK is dropped before teardown, so a late scan result
		// has no effect.
		mDestroyed = true;
		mHandler.removeMessages(SCAN_OK);
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		super.onDestroy();
	}

}
