/*
 * Drives the app's slide-out menu: it shows the signed-in user's avatar, alias and level, a
 * message-count badge and the app version, and routes menu taps to other screens. onCreateView
 * keeps the root view and inflater, then onActivityCreated runs initData, initViews and handleData
 * in that order, because the views need mContext and the inflater. User identity comes from saved
 * state or UserPref, a server request refreshes it, and a 200 reply is shown and written back to
 * UserPref. Posting the EventBus tag "update_user_info" repeats that request, and a camera photo's
 * path is kept across recreation for the crop screen.
 */
package net.prilalio.posonline4s.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

import net.prilalio.posonline4s.AppException;
import net.prilalio.posonline4s.PosOnlineApp;
import net.prilalio.posonline4s.api.OApiClient;
import net.prilalio.posonline4s.bean.UserInfo;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.CircleImageView;
import net.prilalio.posonline4s.widget.MyToast;
import net.prilalio.posonline4s.widget.UIAlertView;

import org.apache.http.Header;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subcriber;

public class SlideMenuFragment extends Fragment implements OnClickListener, OnTouchListener {
	/**
	 * Request code for the camera intent; onActivityResult matches it before opening the crop
	 * screen.
	 */
	private static final int REQUEST_PIC_FROM_CAMREA = 2;
	private UserInfo mUserInfo;
	private UserPref mUserPref;
	private View mAbout;
	private CircleImageView mAvatar;
	private TextView mAccountName;
	private TextView mAccountLevel;
	private TextView mMyMsgCount;
	private View mCarFriendsInteraction;
	private View mCarManagement;
	private Context mContext;
	private View mFeedback;
	private LayoutInflater mInflater;
	private View mMenuView;
	private View mMyMsg;
	private View mMyRoadBook;
	private View mObjectList;
	private View mSetting;
	private String mObjectName;
	private View popupView;
	private View popupMenuView;
	private PopupWindow popupWindow;
	private TextView tv_from_camera;
	private TextView tv_from_local_album;
	private TextView tv_select_cancel;
	private String mUserLevel;
	private String mUserAvaterURL;
	private String mUserAlias;
	private String mUserID;
	/**
	 * Set before the camera starts and saved in onSaveInstanceState, so onActivityResult can still
	 * pass it on if the fragment was recreated while the camera was in front.
	 */
	private String imgFilePath;//照片的路径
	/**
	 * Slide animations for the popup's menu panel; the end of the disappear animation posts
	 * message 7777, which dismisses the popup.
	 */
	private Animation footerApperAnim;
	private Animation footerDisapperAnim;
	/**
	 * Receives the user-info reply. onFailure does nothing, so the menu keeps whatever it showed
	 * before.
	 */
	private TextHttpResponseHandler textHttpResponseHandler = new TextHttpResponseHandler() {
		@Override
		public void onFailure(int statusCode, Header[] headers, String responsedString, Throwable throwable) {
			
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, String responsedString) {
			Log.d("responsedString", responsedString);
			try {
				// UserInfo.parse returns a Bundle holding "resultcode" and "entity"; only code 200
				// replaces mUserInfo and refreshes the screen, and parse errors are just printed.
				Bundle bundle = UserInfo.parse(responsedString);
				int resultCode = bundle.getInt("resultcode");
				if (resultCode == 200) {
					mUserInfo = (UserInfo) bundle.getSerializable("entity");
					updateUserInfoOnUI();
				}
			} catch (IOException e) {
				e.printStackTrace();
			} catch (AppException e) {
				e.printStackTrace();
			}

		}
	};
	private MyToast mToast;
	/**
	 * Bound to the Looper of the thread that creates the fragment. Sending 7777 defers
	 * popupWindow.dismiss() to a later loop pass, after the animation callback has returned.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 7777:
				popupWindow.dismiss();
				break;
			}
			return true;
		}
	});
	/**
	 * Both codes are passed to the host activity's startActivityForResult, so those results reach
	 * the activity rather than this fragment's onActivityResult.
	 */
	private final int REQUEST_MSGCOUNT = 900;
	private final int REQUEST_OBJECT_LIST = 909;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the framework adds the returned view to container itself.
		mMenuView = inflater.inflate(R.layout.fragment_sliding_menu, container, false);
		mInflater = inflater;
		return mMenuView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: initViews uses mContext set by initData, and handleData's reply writes
		// into views from initViews.
		initData(savedInstanceState);
		initViews();
		handleData();
	}

	public void initData(Bundle savedInstanceState) {
		mContext = getActivity();
		mUserPref = UserPref.getInstance();
		mToast = MyToast.getInstance(mContext);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		// Registration lasts until onDestroy unregisters it, so "update_user_info" posts are
		// handled for the whole fragment lifetime.
		EventBus.getDefault().register(this);
		// Saved state wins over UserPref. Missing user keys become "".
		if (savedInstanceState != null) {
			imgFilePath = savedInstanceState.getString("imgFilePath");
			mUserID = savedInstanceState.getString("mUserID", "");
			mUserAlias = savedInstanceState.getString("mUserAlias", "");
			mUserLevel = savedInstanceState.getString("mUserLevel", "");
			mUserAvaterURL = savedInstanceState.getString("mUserAvaterURL", "");
		}else {
			mUserID = mUserPref.getUserID();
			mUserAlias = mUserPref.getUserAlias();
			mUserLevel = mUserPref.getUserLevel();
			mUserAvaterURL = mUserPref.getUserAvaterURL();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Keys must match the ones initData reads back.
		outState.putString("mUserID", mUserID);
		outState.putString("mUserAlias", mUserAlias);
		outState.putString("mUserLevel", mUserLevel);
		outState.putString("mUserAvaterURL", mUserAvaterURL);
		outState.putString("imgFilePath", imgFilePath);
		super.onSaveInstanceState(outState);
	}
	/**
	 * Looks up the menu rows and routes all their clicks to onClick. It also builds the
	 * photo-source popup, whose camera, album and cancel entries share that handler.
	 */
	public void initViews() {
		mAvatar = (CircleImageView) mMenuView.findViewById(R.id.avatar);
		mAvatar.setOnClickListener(this);
		
		footerApperAnim = AnimationUtils.loadAnimation(mContext, R.anim.footer_appear);
		footerDisapperAnim = AnimationUtils.loadAnimation(mContext, R.anim.footer_disappear);
		footerDisapperAnim.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mHandler.sendEmptyMessage(7777);
				
			}
		});
		mAccountName = (TextView) mMenuView.findViewById(R.id.account_name);
		mAccountLevel = (TextView) mMenuView.findViewById(R.id.account_level);
		mMyMsgCount = (TextView) mMenuView.findViewById(R.id.tv_my_msg_count);
		TextView tv_app_ver = (TextView) mMenuView.findViewById(R.id.tv_app_ver);
		// Shows the version name with a "V" prefix, e.g. "1.2" becomes "V1.2".
		tv_app_ver.setText("V" + Utils.getVersionName(mContext));

		
		mMyMsg=mMenuView.findViewById(R.id.myMsg);
		mMyMsg.setOnClickListener(this);
		mObjectList=mMenuView.findViewById(R.id.objectList);
		mObjectList.setOnClickListener(this);
		mCarManagement = mMenuView.findViewById(R.id.carManagement);
		mCarManagement.setOnClickListener(this);
		mCarFriendsInteraction = mMenuView.findViewById(R.id.carFriendsInteraction);
		mCarFriendsInteraction.setOnClickListener(this);
		mMyRoadBook = mMenuView.findViewById(R.id.myRoadBook);
		mMyRoadBook.setOnClickListener(this);
		mFeedback=mMenuView.findViewById(R.id.feedback);
		mFeedback.setOnClickListener(this);
		mSetting = mMenuView.findViewById(R.id.setting);
		mSetting.setOnClickListener(this);
		mAbout = mMenuView.findViewById(R.id.rl_app_ver);
		mAbout.setOnClickListener(this);
		
		
		// Inflated with a null parent because it becomes the PopupWindow's content rather than
		// part of the menu layout.
		popupView = mInflater.inflate(R.layout.layout_shuoshuo_upload_way_select, null);
		popupView.setOnTouchListener(this);
		popupMenuView = popupView.findViewById(R.id.ll_shuoshuo_upload_menu);
		
		popupWindow = new PopupWindow(popupView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// On older platform versions a PopupWindow needs a background before outside touches and
		// the back key dismiss it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		tv_from_camera = (TextView) popupView.findViewById(R.id.tv_from_camera);
		tv_from_local_album = (TextView) popupView.findViewById(R.id.tv_from_local_album);
		tv_select_cancel = (TextView) popupView.findViewById(R.id.tv_select_cancel);
		tv_from_camera.setOnClickListener(this);
		tv_from_local_album.setOnClickListener(this);
		tv_select_cancel.setOnClickListener(this);
		
	}

	/**
	 * The empty UserInfo only satisfies the subscriber's signature; its contents are ignored.
	 */
	private void handleData() {
		updateUserInfo(new UserInfo());
	}

	/**
	 * Any EventBus post tagged "update_user_info" triggers a fresh server request; the posted
	 * object is not read.
	 */
	@SuppressWarnings("unused")
	@Subcriber(tag = "update_user_info")
	private void updateUserInfo(UserInfo userInfo) {
		getUserInfo();
	}

	protected void getUserInfo() {
		// Uses mUserID from initData and reads the token from UserPref at call time.
		OApiClient.getUserInfo(PosOnlineApp.pThis, mUserID, mUserPref.getUserToken(), textHttpResponseHandler);
	}

	private void updateUserInfoOnUI() {
		// Placeholders cover loading, an empty URL and failure. Memory and disk caching are off,
		// so each call loads the image from its URL.
		DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.avatar_placeholder).showImageForEmptyUri(R.drawable.avatar_placeholder).showImageOnFail(R.drawable.avatar_placeholder).cacheInMemory(false).cacheOnDisk(false).build();
		ImageLoader.getInstance().displayImage(mUserInfo.getPhoto(), mAvatar, options);
		mAccountName.setText(mUserInfo.getAlias());
		mAccountLevel.setText("我的等级: "+mUserInfo.getLevel());
		//判空
		if (mUserInfo!=null&&mUserPref!=null) {
			// The three values are written as one transaction, so they are committed together and
			// initData reads them on the next start without saved state.
			mUserPref.beginTransaction();
			mUserPref.setUserAlias(mUserInfo.getAlias());
			mUserPref.setUserLevel(mUserInfo.getLevel());
			mUserPref.setUserAvaterURL(mUserInfo.getPhoto());
			mUserPref.commit();
		
		}
		
	}
	/**
	 * Does nothing before initViews has found the badge. 0 hides it; any other value is shown as
	 * text, e.g. 5 shows "5".
	 */
	public void setMsgCountTip(int msgCount){
		if (mMyMsgCount != null) {
			if (msgCount == 0) {
				mMyMsgCount.setVisibility(View.GONE);
			} else {
				mMyMsgCount.setText(new StringBuilder().append(msgCount).toString());
				mMyMsgCount.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Only stored here; onClick forwards it to SettingsActivity as extra "mObjectName".
	 */
	public void setObjectName(String newVal) {
		mObjectName = newVal;
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(SlideMenuFragment.this);
		
	}
	/**
	 * Touches on the popup start the panel's disappear animation, and message 7777 dismisses the
	 * popup when it ends. Returning false leaves the event unconsumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int id = v.getId();
		if(id!=R.id.tv_from_camera || id!=R.id.tv_from_local_album)
		    popupMenuView.startAnimation(footerDisapperAnim);
		 return false;
		
	}
	/**
	 * With external storage mounted, builds
	 * <storage>/<app_name>/camera/avater_<Utils.getNow()>.jpg, records its path in imgFilePath and
	 * asks the camera to write there. Without storage it only shows a toast before starting the
	 * intent.
	 */
	public void prepareAndTurnToCamrea() {
		
		Intent camreaIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// 启动系统自带的相机来拍照，注意manifest中添加权限。
		File imgFile = null;// 照片文件
		Uri mOutPutImgFileUri = null;// 照片保存后的地址
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			
			String imgDirPath = new StringBuilder().append(Environment.getExternalStorageDirectory().getAbsolutePath()).append("/").append(getString(com.rockerhieu.emojicon.R.string.app_name)).append("/camera/").toString();	// 创建路径
			File imgDirPathFile = new File(imgDirPath);
			if (!imgDirPathFile.exists()) {
				// mkdirs also creates any missing parent folders.
				imgDirPathFile.mkdirs();// 创建存放系统相机返回的原始照片的文件夹
			}
			String imgName = new StringBuilder().append("avater_").append(Utils.getNow()).append(".jpg").toString();
			imgFile = new File(imgDirPathFile, imgName);
			imgFilePath = imgFile.getAbsolutePath();
			mOutPutImgFileUri = Uri.fromFile(imgFile);
			camreaIntent.putExtra(MediaStore.EXTRA_OUTPUT, mOutPutImgFileUri);
		} else {
			Toast.makeText(mContext, "未检测到SD卡，相机不可用", Toast.LENGTH_SHORT).show();
		}
		
		startActivityForResult(camreaIntent, REQUEST_PIC_FROM_CAMREA);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_PIC_FROM_CAMREA:
				// The crop screen gets the saved file path under extra "imgPath".
				Intent intent = new Intent(mContext, AvatarCropActivity.class);
				intent.putExtra("imgPath", imgFilePath);
				startActivity(intent);
				((Activity) mContext).overridePendingTransition(R.anim.shuoshuo_slide_in_from_bottom, 0);
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.avatar:
			// Passes the current mUserInfo, which stays null until the first 200 reply arrives.
			startActivity(new Intent(mContext, SetUserInfoActivity.class).putExtra("userInfo", mUserInfo).putExtra("isFromModify", true));
			((Activity) mContext).overridePendingTransition(R.anim.push_bottom_in, R.anim.appear_prompt);
			break;
		case R.id.feedback:
			startActivity(new Intent(mContext, FeedBackActivity.class));
			break;
		case R.id.myMsg:
			// Started from the host activity, so the result arrives there under REQUEST_MSGCOUNT.
			getActivity().startActivityForResult(new Intent(mContext, MessageReminderActivity.class),REQUEST_MSGCOUNT);
			break;
		case R.id.objectList:
			Intent syintent = new Intent(mContext,ObjectListActivityGroup.class);
			getActivity().startActivityForResult(syintent, REQUEST_OBJECT_LIST);
			break;
		case R.id.carManagement:
			startActivity(new Intent(mContext, CarManagementActivity.class));
			break;
		case R.id.carFriendsInteraction:
			// Only shows an informational dialog with a single confirm button; nothing opens.
			new UIAlertView.Builder(mContext).setTitle(R.string.prompt).setMessage("该功能暂未开放，敬请期待！").setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).setPositiveButtonBg(R.drawable.one_btn_select).create().show();
			break;
		case R.id.myRoadBook:
			startActivity(new Intent(mContext, MyRoadBookActivity.class));
			break;
		case R.id.setting:
			Intent intent = new Intent(mContext, SettingsActivity.class);
			intent.putExtra("mObjectName", mObjectName);
			startActivity(intent);	
			break;
		case R.id.tv_from_local_album:
			startActivity(new Intent(mContext,AvatarCropPhotoSelectActivity.class));
		((Activity) mContext).overridePendingTransition(R.anim.shuoshuo_slide_in_from_bottom, 0);
		// Dismisses only if the popup is showing.
		if (popupWindow.isShowing()) {popupWindow.dismiss();}
			break;
		case R.id.tv_from_camera:
			prepareAndTurnToCamrea();
			if (popupWindow.isShowing()) {popupWindow.dismiss();}
			break;
		case R.id.tv_select_cancel:
			// Cancel animates the panel out; the popup is dismissed when the animation ends.
			popupMenuView.startAnimation(footerDisapperAnim);
			break;
		}
		
	}

	
}
