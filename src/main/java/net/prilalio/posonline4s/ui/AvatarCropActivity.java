/*
 * Lets the user crop a chosen image into an avatar, then either hands the crop back or uploads it.
 * The image path and a from-register flag come from the launching Intent or from saved state, and
 * the path is loaded into a ClipImageView. The preview button compresses the current crop to JPEG
 * bytes and passes them to AvatarCropPreviewActivity. The done button either posts the crop on the
 * default EventBus under "update_avatar" and closes, or starts UpdateAvatarTask, which uploads on
 * a worker thread and reports through mHandler on the UI thread. On success the handler broadcasts
 * the JPEG bytes and closes both this screen and the photo grid.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;

import java.io.ByteArrayOutputStream;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.common.ImageUtils;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.util.GlobalLog;
import net.prilalio.posonline4s.widget.ClipImageView;
import net.prilalio.posonline4s.widget.MyToast;

import org.simple.eventbus.EventBus;

public class AvatarCropActivity extends BaseActivity implements OnClickListener {

    private Context mContext;
    private ClipImageView mClipImageView;
    private Bitmap mClipedBitmap;
    private String mUserId;
    /**
     * Written by the worker thread just before it sends message 404, and read by the handler when
     * it shows the toast, so it must be assigned before that send.
     */
    private String mErrMsg; // 错误提示
    private MyToast mToast;
    private UpdateAvatarTask updateAvatarTask;
    /**
     * Action of the broadcast sent after a successful upload; receivers find the cropped avatar as
     * JPEG bytes in the "bitmap" extra.
     */
    private final String ACTION_UPDATE_AVATAR = "action.update_avatar";// 用于广播 更新用户头像
    /**
     * Chooses the done-button path: true hands the crop back over EventBus without any upload,
     * false uploads it for mUserId.
     */
    private boolean isFromRegister; // 标记是否来自注册界面
    private String mImgPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_crop);
        initData(savedInstanceState);
        initViews();
    }

    /**
     * Saved state wins over the Intent, so a recreated activity keeps the same user, image and
     * mode. The user id is read from UserPref only on first creation. If no user id was saved, the
     * Bundle default gives an empty string.
     */
    private void initData(Bundle savedInstanceState) {
        mContext = AvatarCropActivity.this;
        mToast = MyToast.getInstance(mContext);
        mToast.setGravity(Gravity.CENTER, 0, 0);

        if (savedInstanceState != null) {
            mUserId = savedInstanceState.getString("mUserId", "");
            mImgPath = savedInstanceState.getString("mImgPath");
            isFromRegister = savedInstanceState.getBoolean("isFromRegister", false);
        } else {
            mUserId = UserPref.getInstance().getUserID();
            mImgPath = getIntent().getStringExtra("imgPath");
            isFromRegister = getIntent().getBooleanExtra("isFromRegister", false);
            GlobalLog.D("mImgPath = " + mImgPath);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones initData reads back.
        outState.putString("mUserId", mUserId);
        outState.putString("mImgPath", mImgPath);
        outState.putBoolean("isFromRegister", isFromRegister);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        setupActionBar();
        mClipImageView = (ClipImageView) findViewById(R.id.src_pic);
        // With no path, only an error is logged and the clip view gets no image.
        if (mImgPath != null) {
            Bitmap bitmap = ImageUtils.getResizeBitMap(mContext, mImgPath);
            mClipImageView.setImageBitmap(bitmap);
        } else {
            GlobalLog.E("mImgPath is NULL ");
        }
        findViewById(R.id.btn_preview).setOnClickListener(this);
        findViewById(R.id.btn_done).setOnClickListener(this);
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.actionbar_simple_layout, null);
        ((TextView) v.findViewById(R.id.ab_title)).setText("头像裁剪");
        ((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    /**
     * overridePendingTransition is called after finish() so that the slide animation applies to
     * this close.
     */
    private void exit() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    @Override
    public void onBackPressed() {
        // The system back handling runs first, and exit() then applies the slide-out animation.
        super.onBackPressed();
        exit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_menu_left_btn:
                exit();
                break;
            case R.id.btn_preview:
                // The crop is sent as full-quality JPEG bytes in the Intent extra, not as a Bitmap
                // object; the preview screen decodes the bytes again.
                mClipedBitmap = mClipImageView.clip();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                mClipedBitmap.compress(CompressFormat.JPEG, 100, baos);
                byte[] bitmapByte = baos.toByteArray();
                Intent intent = new Intent(mContext, AvatarCropPreviewActivity.class);
                intent.putExtra("bitmap", bitmapByte);
                startActivity(intent);
                break;
            case R.id.btn_done:
                if (isFromRegister) {
                    // From registration the crop goes to EventBus subscribers of the
                    // "update_avatar" tag instead of the server. clip() is called directly here,
                    // so mClipedBitmap is not updated on this path.
                    EventBus.getDefault().post(mClipImageView.clip(), "update_avatar");
                    finish();
                } else {
                    mClipedBitmap = mClipImageView.clip();
                    // The task gets an empty alias and level 0 along with the crop. It is started
                    // and not joined; its outcome comes back only through mHandler messages.
                    updateAvatarTask = new UpdateAvatarTask(mUserId, "", 0, mClipedBitmap);
                    updateAvatarTask.start();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Worker thread for the upload. It never touches views itself; it reports through mHandler
     * with message 0 (show the dialog), 200 (success, bitmap in obj) or 404 (failure, text in
     * mErrMsg).
     */
    private class UpdateAvatarTask extends Thread {

        private String userId, alias;
        private int level;
        private Bitmap clipedBitmap;

        public UpdateAvatarTask(String userId, String alias, int level, Bitmap clipedBitmap) {
            this.userId = userId;
            this.alias = alias;
            this.level = level;
            this.clipedBitmap = clipedBitmap;
        }

        @Override
        public void run() {
            // Sent first, so the UI thread shows the progress dialog before the network call
            // starts.
            mHandler.sendEmptyMessage(0);

            // The crop is Base64-encoded through ImageUtils, kept in the activity field
            // mBase64Photo, and sent with the user fields through ObjectList.updateUserInfo.
            mBase64Photo = ImageUtils.img2Base64(mContext, clipedBitmap);
            Bundle bundle = ObjectList.updateUserInfo(mContext, userId, alias, level, mBase64Photo);
            // A null bundle is treated as a network failure and gets the fixed fallback text.
            // Otherwise Result 1 means success. Any other value, including a missing key (default
            // 0), is a failure shown with the server's Reason, or the same fallback text when
            // Reason is absent.
            if (bundle == null) {
                mErrMsg = "网络不给力啊!";
                mHandler.sendEmptyMessage(404);
            } else {
                int result = bundle.getInt("Result", 0);
                if (result == 1) {
                    // The cropped bitmap travels in msg.obj so the handler can broadcast it.
                    Message msg = new Message();
                    msg.obj = clipedBitmap;
                    msg.what = 200;
                    mHandler.sendMessage(msg);
                } else {
                    String reason = bundle.getString("Reason", "网络不给力啊!");
                    mErrMsg = reason;
                    mHandler.sendEmptyMessage(404);
                }
            }
        }
    }

    private String mBase64Photo;
    /**
     * Created when the activity object is constructed on the main thread, so every message from
     * the worker runs on the UI thread. The callback keeps progressDialog so that 200 and 404 can
     * dismiss the dialog that 0 showed.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        private ProgressDialog progressDialog;

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    progressDialog = ProgressDialog.show(mContext, "", "");
                    break;
                case 200:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    Bitmap bitmap = (Bitmap) msg.obj;
                    // The bitmap is compressed again to full-quality JPEG bytes for the broadcast
                    // extra.
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    bitmap.compress(CompressFormat.JPEG, 100, baos);
                    byte[] bitmapByte = baos.toByteArray();
                    Intent intent = new Intent(ACTION_UPDATE_AVATAR);
                    intent.putExtra("bitmap", bitmapByte);
                    sendBroadcast(intent);
                    // After the broadcast, this screen closes, and so does the photo grid if a
                    // reference to it is still set.
                    finish();
                    if (AvatarCropPhotoSelectActivity.thisActivity != null) {
                        AvatarCropPhotoSelectActivity.thisActivity.finish();
                    }
                    break;
                case 404:
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressDialog.dismiss();
                    }
                    // The toast shows the text the worker stored in mErrMsg before sending 404.
                    mToast.toastMsg(mErrMsg);
                    break;
                default:
                    break;
            }
            return true;
        }
    });

}
