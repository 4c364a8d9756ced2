/*
 * Screen where a user sets an avatar and nickname and submits them to the server. initData takes
 * the mode flags, user data and camera path from the saved state or the launching intent. Tapping
 * the avatar slides up a picker popup, and the chosen action is stored in mFlag. The slide-out
 * animation's end sends message 7777 to mHandler, which dismisses the popup and opens the camera
 * or gallery. A picked image goes to AvatarCropActivity, and any bitmap posted on the EventBus tag
 * "update_avatar" becomes the avatar that handleSubmit sends with the nickname.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privilin.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.bean.UserInfo;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.common.ImageUtils;
import net.prilalio.posonline4s.common.SoftInputUtils;
import net.prilalio.posonline4s.widget.CircleImageView;
import net.prilalio.posonline4s.widget.EditTextView;
import net.prilalio.posonline4s.widget.MGProgressDialog;
import net.prilalio.posonline4s.widget.MyToast;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

/**
 * 设置用户信息
 * 
 */
public class SetUserInfoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

	private CircleImageView civ_avatar;// 头像框
	private EditTextView et_nickname;
	/**
	 * When true, exit refuses to close the screen until a submission has succeeded.
	 */
	private boolean isFromRegister = false;// 是否是从注册页面跳过来
	/**
	 * When true, the avatar and nickname are prefilled from mUserInfo and the user id is taken
	 * from it.
	 */
	private boolean isFromModify = false;// 是否从修改信息跳转过来
	private UserInfo mUserInfo;// 用户信息
	/** 选择图片PopupWindow */
	private PopupWindow photoPicerPopupWindow;
	private TextView tv_from_camera, tv_from_local_album, tv_select_cancel;
	private View photoPickerView;
	/** PopupWindow主view */
	private View photoPickerMainView;
	/** PopupWindow动画 */
	private Animation footerApperAnim, footerDisapperAnim;
	/** 相机 */
	private static final int REQUEST_PIC_FROM_CAMREA = 2;
	/** 相册 */
	private static final int REQUEST_PIC_FROM_ALBUM = 4;
	/**
	 * Stays null until an "update_avatar" event arrives; handleSubmit passes it to ApiClient as
	 * is, so a submit without a new avatar sends null.
	 */
	private Bitmap mAvatarBitmap;
	/**
	 * Absolute path the camera was told to write to; onActivityResult reads it later, so it is
	 * kept in the saved instance state.
	 */
	private String imgFilePath;
	private Context mContext;
	private String mUserId;
	private View mRootView;
	private MGProgressDialog mProgressDialog;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mRootView = getLayoutInflater().inflate(R.layout.activity_set_user_info, null);
		setContentView(mRootView);
		initData(savedInstanceState);
		initViews();
	}

	/** 初始化数据 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		// Registration lets updateAvatar receive bitmaps; onDestroy unregisters it.
		EventBus.getDefault().register(this);
		mToast = MyToast.getInstance(mContext);
		mProgressDialog = new MGProgressDialog(mContext);
		// Saved state wins over the intent, so a recreated activity keeps the camera path, which
		// only the saved state holds.
		if(savedInstanceState != null){
			isFromRegister = savedInstanceState.getBoolean("isFromRegister", false);
			isFromModify = savedInstanceState.getBoolean("isFromModify", false);
			mUserInfo = (UserInfo) savedInstanceState.getSerializable("userInfo");
			mUserId = savedInstanceState.getString("userId", "");
			imgFilePath = savedInstanceState.getString("imgFilePath");
		}else{
			Intent intent = getIntent();
			isFromRegister = intent.getBooleanExtra("isFromRegister", false);
			isFromModify = intent.getBooleanExtra("isFromModify", false);
			mUserInfo = (UserInfo) intent.getSerializableExtra("userInfo");
			mUserId = intent.getStringExtra("userId");
		}
		// In modify mode the user id always comes from mUserInfo, so that mode needs a non-null
		// "userInfo" extra.
		if(isFromModify){
			mUserId = mUserInfo.getUserid();
		}
		
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putBoolean("isFromRegister", isFromRegister);
		outState.putBoolean("isFromModify", isFromModify);
		outState.putSerializable("userInfo", mUserInfo);
		outState.putString("userId", mUserId);
		outState.putString("imgFilePath", imgFilePath);
		super.onSaveInstanceState(outState);
	}
	private void initViews() {

		setupActionBar();
		civ_avatar = (CircleImageView) findViewById(R.id.avatar);
		civ_avatar.setOnClickListener(this);

		et_nickname = (EditTextView) findViewById(R.id.et_nickname);
		
		if(isFromModify){
			 // Memory and disk caching are both off, so each display loads the current photo from
			 // its URI, with the placeholder for loading, empty or failed cases.
			 DisplayImageOptions options = new DisplayImageOptions.Builder()
			// 加载过程中显示的图片
			.showImageOnLoading(R.drawable.avatar_placeholder)
			// 空uri时显示的图片
			.showImageForEmptyUri(R.drawable.avatar_placeholder)
			// 链接或保存失败时显示的图片
			.showImageOnFail(R.drawable.avatar_placeholder)
			// 缓存机制
			.cacheInMemory(false).cacheOnDisk(false).build();
			 ImageLoader.getInstance().displayImage(mUserInfo.getPhoto(), civ_avatar, options);
			 et_nickname.setText(mUserInfo.getAlias());
		}

		footerApperAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_slide_in);
		footerDisapperAnim = AnimationUtils.loadAnimation(mContext, R.anim.bottom_slide_out);
		// The popup is closed only when this slide-out animation ends, so the handler runs the
		// pending action after the animation has played.
		footerDisapperAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				// Message 7777 is the only one mHandler acts on; it dismisses the popup and runs
				// the action stored in mFlag.
				mHandler.sendEmptyMessage(7777);
			}
		});

		// The popup view fills the screen, and touches on it go to onTouch, which closes the popup
		// without an action.
		photoPickerView = getLayoutInflater().inflate(R.layout.layout_popup_photo_picker, null);
		photoPickerView.setOnTouchListener(this);
		photoPickerMainView = photoPickerView.findViewById(R.id.ll_photo_picker_wrapper);
		tv_from_camera = (TextView) photoPickerView.findViewById(R.id.tv_from_camera);
		tv_from_local_album = (TextView) photoPickerView.findViewById(R.id.tv_from_local_album);
		tv_select_cancel = (TextView) photoPickerView.findViewById(R.id.tv_select_cancel);
		tv_from_camera.setOnClickListener(this);
		tv_from_local_album.setOnClickListener(this);
		tv_select_cancel.setOnClickListener(this);
		photoPicerPopupWindow = new PopupWindow(photoPickerView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		photoPicerPopupWindow.setFocusable(true);
		photoPicerPopupWindow.setOutsideTouchable(true);
		// A background drawable is set because PopupWindow needs one on older Android versions
		// before outside touches and the back key can dismiss it.
		photoPicerPopupWindow.setBackgroundDrawable(new BitmapDrawable());
	}

	/** 初始化actionbar */
	private void setupActionBar() {

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflator = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.actionbar_simple_layout, null);

		((TextView) v.findViewById(R.id.ab_title)).setText("用户资料");

		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	/**
	 * Receives bitmaps posted with the "update_avatar" tag; the bitmap is both shown and stored
	 * for the next submit.
	 */
	@Subcriber(tag = "update_avatar")
	public void updateAvatar(Bitmap bitmap) {
		civ_avatar.setImageBitmap(bitmap);
		mAvatarBitmap = bitmap;
	}

	/**
	 * 准备开启相机
	 */
	public void prepareAndTurnToCamrea() {

		Intent camreaIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// Without mounted storage the camera is still started, but with no EXTRA_OUTPUT, and
		// imgFilePath keeps its earlier value.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			String imgDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
				+ getString(com.rockerhieu.emojicon.R.string.app_name) + "/camera/";
			File imgDirPathFile = new File(imgDirPath);
			if (!imgDirPathFile.exists()) {
				imgDirPathFile.mkdirs();
			}
			// Names the file from StringUtils.getNow(), for example IMG_<now>.jpg inside
			// <storage>/<app_name>/camera/.
			String imgName = "IMG_" + StringUtils.getNow() + ".jpg";
			File imgFile = new File(imgDirPathFile, imgName);
			imgFilePath = imgFile.getAbsolutePath();

			Uri mOutPutImgFileUri = Uri.fromFile(imgFile);
			// 指定使用相机拍照后照片的储存路径
			camreaIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutImgFileUri);
		} else {

			mToast.toastMsg(getText(R.string.scard_doesnt_exist_camrea_dint_work));
		}
		startActivityForResult(camreaIntent, REQUEST_PIC_FROM_CAMREA);

	}

	/** 选择弹窗关闭后要执行的操作标识 */
	private int mFlag = -1;
	/**
	 * Runs on the main thread that created the activity, so the popup and the next activity start
	 * are handled there.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			if (msg.what == 7777) {

				if (photoPicerPopupWindow != null && photoPicerPopupWindow.isShowing()) {
					photoPicerPopupWindow.dismiss();
				}

				// Flag 3 opens the gallery and 4 the camera; -1 (cancel or outside touch) only
				// closes the popup.
				switch (mFlag) {
					case 3:
						pickPhotoFromGallery();
						break;
					case 4:
						prepareAndTurnToCamrea();
						break;
				}
			}
			return true;
		}
	});

	/**
	 * 从相册获取图片
	 */
	protected void pickPhotoFromGallery() {
		try {
			Intent intent = getPhotoPickIntent();
			startActivityForResult(intent, REQUEST_PIC_FROM_ALBUM);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "系统未安装手机相册应用！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 创建一个获取相册图片的意图
	 */
	public static Intent getPhotoPickIntent() {

		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		return intent;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled; cancelled pickers leave the avatar unchanged.
		if (resultCode == Activity.RESULT_OK) {
			// The camera result carries no path, so the crop screen gets the imgFilePath set
			// before the camera started.
			if (requestCode == REQUEST_PIC_FROM_CAMREA) {
				Intent intent = new Intent(mContext, AvatarCropActivity.class);
				// Both branches pass isFromRegister as true, whatever mode this screen is in.
				intent.putExtra("isFromRegister", true);
				intent.putExtra("imgPath", imgFilePath);
				startActivity(intent);
			} else if (requestCode == REQUEST_PIC_FROM_ALBUM && data != null) {
				Intent intent = new Intent(mContext, AvatarCropActivity.class);
				intent.putExtra("isFromRegister", true);
				intent.putExtra("imgPath", ImageUtils.getRealPathFromURI(data.getData(), mContext));
				startActivity(intent);
			}
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if (id == R.id.tv_from_camera && (id == R.id.tv_from_local_album)) {
			SoftInputUtils.hideSoftInput(mContext);
		} else {

			// Touches on the popup clear the pending action and start the slide-out, so the popup
			// closes with nothing launched.
			mFlag = -1;
			if (photoPickerMainView != null && photoPicerPopupWindow.isShowing()) {
				photoPickerMainView.startAnimation(footerDisapperAnim);
			}
		}
		// Returning false leaves the touch unconsumed, so the popup's buttons still get their
		// clicks.
		return false;
	}
	private boolean isUserInfoSubmitSuccess = false;

	private void exit() {

		// During registration the screen stays open and only shows a prompt until a submit
		// succeeds.
		if (isFromRegister && !isUserInfoSubmitSuccess) {

			mToast.toastMsg(R.string.alert_fill_user_info);
		} else {
			finish();
			if (isFromModify) {

				// Modify mode closes with its own exit animation pair.
				overridePendingTransition(R.anim.appear_prompt, R.anim.push_out_from_top);
			}
		}
	}
	
	@Override
	public void onBackPressed() {

		// Back goes through exit, so the registration rule also blocks the back key.
		exit();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.avatar:
				// The popup is shown first, then its main panel slides up from the bottom.
				photoPicerPopupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
				photoPickerMainView.startAnimation(footerApperAnim);
				SoftInputUtils.hideSoftInput(mContext);
				break;
			case R.id.ab_menu_left_btn:

				// Closes directly, without the registration check in exit.
				finish();
				break;
			case R.id.tv_btn_reg:

				SoftInputUtils.hideSoftInput(mContext);
				handleSubmit();
				break;
			case R.id.tv_from_local_album:

				// Flag values here must match the cases in mHandler.
				mFlag = 3;
				photoPickerMainView.startAnimation(footerDisapperAnim);
				break;
			case R.id.tv_from_camera:

				mFlag = 4;
				photoPickerMainView.startAnimation(footerDisapperAnim);
				break;
			case R.id.tv_select_cancel:
				mFlag = -1;
				photoPickerMainView.startAnimation(footerDisapperAnim);
				break;
		}

	}
	private MyToast mToast;

	private void handleSubmit() {

		// An empty nickname stops the submit with a toast; nothing is sent.
		if (StringUtils.isEmpty(et_nickname.getText())) {

			mToast.toastMsg("昵称不能为空!");

		} else {
			String nickName = et_nickname.getText().toString();
			// The start listener shows the progress dialog; both the response listener and the
			// error listener dismiss it.
			ApiClient.submitUserInfo(mUserId, mAvatarBitmap, nickName, new ApiClient.onReqStartListener() {

				@Override
				public void onReqStart() {
					mProgressDialog.setMessage(getText(R.string.submit_waiting).toString()).show();
				}
			}, new Response.Listener<JSONObject>() {

				@Override
				public void onResponse(JSONObject response) {

					Log.d("response", response.toString());

					mProgressDialog.dismiss();
					try {
						// Success means resultcode 200; any other reply shows its "reason", or a
						// generic network message if it has none.
						if (response.has("resultcode") && response.getInt("resultcode") == 200) {
							isUserInfoSubmitSuccess = true;
							// After registration the next screen is adding a car; in modify mode
							// an empty UserInfo is posted on "update_user_info" to tell
							// subscribers to refresh.
							if (isFromRegister) {
								startActivity(new Intent(mContext, CarManAddCarActivity.class).putExtra(
									"isFromLogin", true));
							}else{
								
								EventBus.getDefault().post(new UserInfo(), "update_user_info");
							}
							// isUserInfoSubmitSuccess is already true here, so exit finishes the
							// screen even in registration mode.
							exit();
						} else {
							mToast.toastMsg(response.has("reason") ? response.getString("reason") : getText(R.string.bad_network));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}, new Response.ErrorListener() {

				@Override
				public void onErrorResponse(VolleyError error) {
					// On a network error the dialog is closed if it is showing, and a retry
					// message is shown.
					if (mProgressDialog != null && mProgressDialog.isShowing()) {
						mProgressDialog.dismiss();
					}
					mToast.toastMsg(R.string.network_timeout_req_again);
				}
			});
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with the registration in initData so the bus no longer delivers events to a
		// destroyed activity.
		EventBus.getDefault().unregister(this);
	}
}
