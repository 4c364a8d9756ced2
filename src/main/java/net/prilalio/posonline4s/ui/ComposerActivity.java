/*
 * Shows a menu screen that drops in with an animation and rotates its central composer icon.
 * Tapping the parameter-query button plays a take-off animation on that button, then opens
 * ParamQueryActivity and closes this screen. The user's object id and type come from UserPref on a
 * fresh start, or from the saved bundle after the system has recreated the activity, and
 * onSaveInstanceState saves them again. A tap stores an action id in mActionId, and redirectTo
 * reads that id once the animation ends to choose where to go.
 */
package net.prilalio.posonline4s.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.privilin.posonline4s.baidu.R;
import com.nineoldandroids.animation.Animator;

import net.prilalio.posonline4s.pref.UserPref;

/**
 * 集合按钮，点击后，会跳转到相应的Activity
 * 
 */
public class ComposerActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * 顶部子按钮
	 */
	private View mDefenceView;
	private View mEfenceView;
	private View mMonitorView;
	private View mCheckupView;
	private View mParamView;

	/**
	 * 动画选择跳转的id标记
	 */
	private final int ACTION_DEFENCE = 1;
	private final int ACTION_EFENCE = 2;
	private final int ACTION_MONITOR = 3;
	private final int ACTION_CHECKUP = 4;
	private final int ACTION_PARAMQUERY = 5;

	// 用户信息
	private String mUserObjectId;
	private String mUserType;
	private UserPref mUserPref;
	private Context mContext;

	/**
	 * 整个控件容器
	 */
	private RelativeLayout mComposerGroup;
	/**
	 * 集合按钮
	 */
	private ImageView mComposer;

	/**
	 * 动画选择跳转的id
	 */
	private int mActionId;

	/**
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_composer);
		mComposerGroup = (RelativeLayout) findViewById(R.id.composer_group);

		// Plays for 1200 ms on the whole container as the screen opens; every listener callback is
		// empty, so nothing waits for it to finish.
		YoYo.with(Techniques.DropOut).duration(1200)
				.interpolate(new AccelerateDecelerateInterpolator())
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				}).playOn(mComposerGroup);

		initData(savedInstanceState);

		initViews();
	}

	/**
	 * 初始化数据
	 */
	private void initData(Bundle savedInstanceState) {

		mContext = this;
		mUserPref = UserPref.getInstance();

		// 这个主要是为了防止被系统回收后，导致变量被清空
		if (savedInstanceState != null) {
			// The empty string is the fallback when a key is missing from the bundle.
			mUserObjectId = savedInstanceState.getString("mUserObjectId", "");
			mUserType = savedInstanceState.getString("mUserType", "");
		}

		else {
			mUserObjectId = mUserPref.getUserObjectid();
			mUserType = mUserPref.getUserType();
		}

		// Starts at ACTION_DEFENCE; redirectTo opens a screen only for ACTION_PARAMQUERY, so with
		// this value it would just finish.
		mActionId = ACTION_DEFENCE;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones initData reads back.
		outState.putString("mUserObjectId", mUserObjectId);
		outState.putString("mUserType", mUserType);
		super.onSaveInstanceState(outState);
	}

	private boolean isExpanded = false;

	private void initViews() {
		mComposer = (ImageView) findViewById(R.id.composer);
		// isExpanded is still false here, so the icon turns from 0 to 45 degrees and stays there
		// because fillAfter is set.
		mComposer.startAnimation(createHintSwitchAnimation(isExpanded));
		isExpanded = true;

		mDefenceView = findViewById(R.id.onekey_lockup);
		mEfenceView = findViewById(R.id.efence);
		mMonitorView = findViewById(R.id.monitor);
		mCheckupView = findViewById(R.id.onekey_checkup);
		mParamView = findViewById(R.id.param_query);
	}

	@Override
	public void onClick(View v) {

		// Only param_query is handled; taps on any other view fall through and do nothing.
		switch (v.getId()) {
		case R.id.param_query: {
			handleRedrictByActionId(mParamView, ACTION_PARAMQUERY);
			break;
		}
		}

	}

	/**
	 * 滑出并关闭本界面的动画
	 */
	private void animOut() {

		// Slides the container up over 500 ms and closes the activity only when the animation
		// ends.
		YoYo.with(Techniques.SlideOutUp).duration(500)
				.interpolate(new AccelerateDecelerateInterpolator())
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						finish();
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				}).playOn(mComposerGroup);
	}

	private void handleRedrictByActionId(View playOnView, int actionid) {
		// Stored before the animation starts because redirectTo reads it from the field when the
		// animation ends, not from a parameter.
		mActionId = actionid;

		YoYo.with(Techniques.TakingOff).duration(1200)
				.interpolate(new AccelerateDecelerateInterpolator())
				.withListener(new Animator.AnimatorListener() {
					@Override
					public void onAnimationStart(Animator arg0) {
					}

					@Override
					public void onAnimationRepeat(Animator arg0) {
					}

					@Override
					public void onAnimationEnd(Animator arg0) {
						// Only a completed animation leads on; a cancelled one neither opens the
						// next screen nor finishes this one.
						redirectTo();
					}

					@Override
					public void onAnimationCancel(Animator arg0) {
					}
				}).playOn(playOnView);
	}

	/**
	 * 动画播放完毕后，开始跳转的过程
	 */
	protected void redirectTo() {
		switch (mActionId) {

		case ACTION_PARAMQUERY: {
			Intent intent = new Intent(mContext, ParamQueryActivity.class);
			// The user's object id travels under the key mObjectId, not mUserObjectId.
			intent.putExtra("mObjectId", mUserObjectId);
			intent.putExtra("mUserType", mUserType);
			startActivity(intent);

			break;
		}
		}
		// Runs after the switch for every action id, so this screen closes even when no activity
		// was started.
		finish();
	}

	private static Animation createHintSwitchAnimation(boolean expanded) {
		// expanded true rotates from 45 to 0 degrees and false from 0 to 45, pivoting on the
		// view's centre over 100 ms.
		Animation animation = new RotateAnimation(expanded ? 45 : 0,
				expanded ? 0 : 45, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setStartOffset(0);
		animation.setDuration(100);
		animation.setInterpolator(new DecelerateInterpolator());
		animation.setFillAfter(true);
		return animation;
	}

}
