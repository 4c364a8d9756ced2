/*
 * Shows a grid of image paths for one album, or the recent images when no list is supplied,
 * between the album list and the crop screen. The list comes from the Intent or from saved state.
 * When there is no list, ChildAdapter gets an empty list first, and a worker thread fills it with
 * up to 100 of the most recently modified JPEG and PNG images; mHandler then refreshes the adapter
 * on the UI thread. The static thisActivity reference lets AvatarCropActivity close this screen
 * after a successful upload. Back and the left action-bar button reopen the album list, and the
 * right button closes.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.Activity;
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
import android.view.View.OnClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;

import java.util.ArrayList;

import net.prilalio.posonline4s.widget.ChildAdapter;

public class AvatarCropPhotoSelectActivity extends BaseActivity implements OnClickListener {

    private static final int SCAN_OK = 1;

    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * ChildAdapter holds this same list object. The recent-image scan appends to it in place, and
     * notifyDataSetChanged then shows the new paths.
     */
    private ArrayList<String> mImgPathList; // 图片路径列表，来自相册选择界面或最近照片扫描
    private String albumTitle;

    private TextView tv_alblum_title;
    private GridView mGridView;
    private ChildAdapter adapter;

    /**
     * Overwritten by each new instance in initData. AvatarCropActivity checks it for null and
     * calls finish() on it after a successful upload.
     */
    public static Activity thisActivity; // 用于在AvatarCropActivity中结束该Activity

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_crop_photo_select);
        initData(savedInstanceState);
        initViews();
    }

    private void initData(Bundle savedInstanceState) {
        mContext = AvatarCropPhotoSelectActivity.this;
        thisActivity = this;
        // Saved state takes priority, so a recreated grid keeps its list, including paths the
        // recent scan already added, and does not scan again.
        if (savedInstanceState != null) {
            mImgPathList = savedInstanceState.getStringArrayList("imgPathList");
            albumTitle = savedInstanceState.getString("albumTitle", "");
        } else {
            Intent fromIntent = getIntent();
            mImgPathList = fromIntent.getStringArrayListExtra("imgPathList");
            albumTitle = fromIntent.getStringExtra("albumTitle");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("imgPathList", mImgPathList);
        outState.putString("albumTitle", albumTitle);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        setupActionBar();
        mGridView = (GridView) findViewById(R.id.child_grid);
        // A null list means no album was chosen, so the recent images are loaded. The adapter is
        // attached to the empty list first, so the grid exists while the scan runs.
        if (mImgPathList == null) {
            mImgPathList = new ArrayList<String>();
            adapter = new ChildAdapter(mContext, mImgPathList, mGridView, false);
            mGridView.setAdapter(adapter);
            getRecentImages();
        } else {
            adapter = new ChildAdapter(mContext, mImgPathList, mGridView, false);
            mGridView.setAdapter(adapter);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.actionbar_photo_select_layout, null);
        tv_alblum_title = (TextView) v.findViewById(R.id.ab_title);
        // A null title is the recent-images case and gets the fixed recent title; an empty
        // restored title is shown as it is.
        if (albumTitle == null) {
            tv_alblum_title.setText("最近照片");
        } else {
            tv_alblum_title.setText(albumTitle);
        }
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    private void getRecentImages() {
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
                ContentResolver mContentResolver = mContext.getContentResolver();
                // 只查询jpeg和png的图片
                String selection = MediaStore.Images.Media.MIME_TYPE
                        + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
                String[] selectionArgs = {"image/jpeg", "image/png"};
                String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED
                        + " DESC";

                Cursor mCursor = mContentResolver.query(mImageUri, null, selection, selectionArgs, sortOrder);

                // Appends at most 100 paths, newest first, to the adapter's list from the worker
                // thread. The adapter is told only when SCAN_OK reaches the UI thread.
                for (int count = 0; mCursor.moveToNext() && count < 100; count++) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    mImgPathList.add(path);
                }

                mCursor.close();

                mHandler.sendEmptyMessage(SCAN_OK);
            }
        }).start();
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SCAN_OK:
                    // SCAN_OK is sent only by the scan started after this dialog was shown, so the
                    // dialog is set here.
                    mProgressDialog.dismiss();
                    adapter.notifyDataSetChanged();
                    break;
            }
            return true;
        }
    });

    @Override
    public void onBackPressed() {
        // Back does not return to the previous screen; forwardToAlbum opens a fresh album list
        // instead.
        super.onBackPressed();
        forwardToAlbum();
    }

    // 退出PhotoSelectActivity
    private void exit() {
        finish();
        overridePendingTransition(0, R.anim.slide_out_down);
    }

    // 返回上一级(相册选择)列表
    private void forwardToAlbum() {
        // A new album list is started because the album screen finished itself when it opened this
        // grid.
        Intent albumIntent = new Intent(mContext, AvatarCropAlbumSelectActivity.class);
        startActivity(albumIntent);
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_menu_right_btn:
                exit();
                break;
            case R.id.ab_menu_left_btn:
                forwardToAlbum();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses a loading dialog that is still showing, for example when the grid closes
        // before the scan ends.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
