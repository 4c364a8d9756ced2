/*
 * Scans the device's JPEG and PNG images from MediaStore on a worker thread, groups their paths by
 * parent folder name, and lists one row per group. A synthetic recent group holding the 100 most
 * recently modified images is put in first. After it, folders follow in the order the second query
 * first meets them, because the LinkedHashMap keeps insertion order. When the scan ends, mHandler
 * on the UI thread turns the map into ImageBean rows for GroupAdapter. Tapping a row opens
 * AvatarCropPhotoSelectActivity with that group's paths and title, then closes this screen.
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
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.prilalio.posonline4s.bean.ImageBean;
import net.prilalio.posonline4s.widget.GroupAdapter;

public class AvatarCropAlbumSelectActivity extends BaseActivity implements OnClickListener {

    private static final int SCAN_OK = 1;

    private Context mContext;
    private ProgressDialog mProgressDialog;
    /**
     * Filled only by the scan thread and read on the UI thread after SCAN_OK arrives. Keys are
     * bare folder names, so two folders with the same name in different places are merged into one
     * group.
     */
    private LinkedHashMap<String, List<String>> mGruopMap; // 用于存放相册中相册名及对应的图片列表

    private ListView mGroupListView;
    private GroupAdapter adapter;
    /**
     * Row i of the list view is list.get(i); onItemClick relies on this to find the tapped group.
     */
    private List<ImageBean> list;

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
    }

    private void initViews() {
        setupActionBar();
        mGroupListView = (ListView) findViewById(R.id.main_grid);
        mGroupListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The row's folder name is the map key. The cast to ArrayList holds because the
                // scan builds every group as an ArrayList.
                List<String> childList = mGruopMap.get(list.get(position).getFolderName());
                Intent mIntent = new Intent(mContext, AvatarCropPhotoSelectActivity.class);
                mIntent.putStringArrayListExtra("imgPathList", (ArrayList<String>) childList);
                mIntent.putExtra("albumTitle", list.get(position).getFolderName());
                startActivity(mIntent);
                // This screen finishes as the grid opens. Going back from the grid starts a fresh
                // album screen rather than returning here.
                finish();
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });

    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.actionbar_simple_layout, null);
        ((TextView) v.findViewById(R.id.ab_menu_left_btn)).setVisibility(View.GONE);
        ((TextView) v.findViewById(R.id.ab_title)).setText("选择相册");
        ((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("取消");
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.activity_2_back_out, 0);
    }

    /**
     * 利用ContentProvider扫描手机中的图片，在子线程中完成扫描，并按所在文件夹分组
     */
    private void getImages() {
        // Without mounted external storage the scan is skipped with a toast. No dialog is shown
        // and the list never gets an adapter.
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
                ContentResolver mContentResolver = getContentResolver();
                // 只查询jpeg和png的图片
                String selection = MediaStore.Images.Media.MIME_TYPE
                        + "=? or " + MediaStore.Images.Media.MIME_TYPE + "=?";
                String[] selectionArgs = {"image/jpeg", "image/png"};
                // Newest first, so the first 100 rows are the most recent images.
                String sortOrder = MediaStore.MediaColumns.DATE_MODIFIED + " DESC";

                Cursor mCursor = mContentResolver.query(mImageUri, null, selection, selectionArgs, sortOrder);
                // 建一个虚拟目录来存放最近图片
                String recentImgParentName = "最新照片";
                List<String> recentChileList = new ArrayList<String>();
                // Stops after 100 paths or when the cursor runs out, so the recent group holds at
                // most 100 paths, or fewer on a device with fewer images.
                for (int count = 0; mCursor.moveToNext() && count < 100; count++) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    recentChileList.add(path);
                }
                // Put in before any folder, so it becomes the first map entry and therefore the
                // first row.
                mGruopMap.put(recentImgParentName, recentChileList);
                mCursor.close();

                // This second pass has no sort order. Each path joins the group named after its
                // parent directory, so folder groups appear in the order the provider returns
                // their first image.
                mCursor = mContentResolver.query(mImageUri, null,
                        selection, selectionArgs, "");
                while (mCursor.moveToNext()) {
                    // 获取图片的路径
                    String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    // 获取该图片的父路径名
                    String parentName = new File(path).getParentFile().getName();
                    if (!mGruopMap.containsKey(parentName)) {
                        List<String> chileList = new ArrayList<String>();
                        chileList.add(path);
                        mGruopMap.put(parentName, chileList);
                    } else {
                        mGruopMap.get(parentName).add(path);
                    }
                }
                mCursor.close();

                // The map is complete at this point; the UI thread builds the rows only after this
                // message arrives.
                mHandler.sendEmptyMessage(SCAN_OK);
            }
        }).start();
    }

    /**
     * 组装分组界面ListView的数据源，因为我们扫描手机的时候将图片信息放在HashMap中 所以需要遍历HashMap将数据组装成List
     */
    private List<ImageBean> subGroupOfImage(LinkedHashMap<String, List<String>> mGruopMap) {
        // An empty map gives null, not an empty list. The recent group is always put in before
        // SCAN_OK is sent, so on the handler path the map holds at least one entry.
        if (mGruopMap.size() == 0) {
            return null;
        }
        List<ImageBean> list = new ArrayList<ImageBean>();

        Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, List<String>> entry = it.next();
            ImageBean mImageBean = new ImageBean();
            String key = entry.getKey();
            List<String> value = entry.getValue();

            // Groups with no paths get no row; an example is the recent group on a device with no
            // images.
            if (value.isEmpty()) {
                continue;
            }
            mImageBean.setFolderName(key);
            mImageBean.setImageCounts(value.size());
            // The first path becomes the cover. For the recent group that is the newest image; for
            // a folder it is the first one the unsorted query returned.
            mImageBean.setTopImagePath(value.get(0));// 获取该组的第一张图片

            list.add(mImageBean);
        }

        return list;

    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case SCAN_OK:
                    // The dialog is created right after the storage check passes, and only the
                    // thread started after it sends SCAN_OK, so the dialog is set here.
                    mProgressDialog.dismiss();
                    list = subGroupOfImage(mGruopMap);
                    adapter = new GroupAdapter(mContext, list, mGroupListView);
                    mGroupListView.setAdapter(adapter);
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing when the activity is destroyed, for example
        // when the screen closes mid-scan.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        exit();
    }

    private void exit() {
        finish();
        // The enter animation is 0, and the screen slides down as it leaves.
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
}
