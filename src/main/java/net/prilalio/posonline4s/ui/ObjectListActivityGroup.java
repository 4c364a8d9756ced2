/*
 * Hosts three object-list screens in one container and switches between them when radio tabs are
 * checked. The tabs come from an inflated layout in initRadioBtns, and onCreate then uses that
 * view, so the view must exist before onCreate sets the content. Static fields, the instance and
 * rb_moren, let other classes reach this group. It also consumes the back key to close the whole
 * group, and it offers two static helpers: a list entry animation and a day difference between
 * dates.
 */
package net.prilalio.posonline4s.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ObjectListActivityGroup extends AbstractMyActivityGroup {

	// 内容的Activity的名称
	private static final String CONTENT_ACTIVITY_NAME_0 = "ObjectListActivity";
	private static final String CONTENT_ACTIVITY_NAME_1 = "MyAttentionListActivity";
	private static final String CONTENT_ACTIVITY_NAME_2 = "MyRecentListActivity";

	private LayoutInflater layoutInflater;
	private View content_view;
	public RadioButton rb_attention;
	public static RadioButton rb_moren;
	public RadioButton rb_zuijin;
	/**
	 * Reset to false when back closes the group.
	 */
	public static boolean isClickList = false;
	// 状态选择
	public RadioButton rb_statuschoice;

	public static ObjectListActivityGroup instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// content_view and rb_statuschoice are assigned only in initRadioBtns, so that method must
		// have run before this line.
		setContentView(content_view);
		instance = this;
		// 加入主Activity
		setContainerView(CONTENT_ACTIVITY_NAME_0, ObjectListActivity.class);
		rb_statuschoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The status tab opens or closes the drawer on every click, even when the tab is
				// already checked and onCheckedChanged does nothing.
				if (ObjectListActivity.slidingdrawer.isOpened()) {
					ObjectListActivity.slidingdrawer.close();
				} else {
					ObjectListActivity.slidingdrawer.open();
				}
			}
		});
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Unchecking a tab is ignored; only the tab that becomes checked changes the content.
		if (isChecked) {

			switch (buttonView.getId()) {
			case R.id.tab_default: {

				// 加入到主Activity中
				setContainerView(CONTENT_ACTIVITY_NAME_0, ObjectListActivity.class);
				// The drawer belongs to the default list, so it is closed when that tab is chosen
				// again.
				if (ObjectListActivity.slidingdrawer.isOpened()) {
					ObjectListActivity.slidingdrawer.close();
				}
			}
				break;

			case R.id.tab_recent: {

				// 添加最近打开的activity
				setContainerView(CONTENT_ACTIVITY_NAME_2, MyRecentListActivity.class);
			}
				break;

			case R.id.tab_attention: {

				// 加入我关注目标的activity
				setContainerView(CONTENT_ACTIVITY_NAME_1, MyAttentionListActivity.class);

			}
				break;

			// 状态选择
			case R.id.rb_statuschoice:

				// 添加状态选择
				setContainerView(CONTENT_ACTIVITY_NAME_0, ObjectListActivity.class);
				break;

			default:
				break;
			}
		}
	}

	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.container);
	}

	@Override
	protected void initRadioBtns() {
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		content_view = layoutInflater.inflate(R.layout.objectlist_frame_content_list, null);
		rb_moren = (RadioButton) content_view.findViewById(R.id.tab_default);
		rb_attention = (RadioButton) content_view.findViewById(R.id.tab_attention);
		rb_zuijin = (RadioButton) content_view.findViewById(R.id.tab_recent);
		rb_statuschoice = (RadioButton) content_view.findViewById(R.id.rb_statuschoice);

		initRadioBtn(rb_moren);
		initRadioBtn(rb_attention);
		initRadioBtn(rb_zuijin);
		initRadioBtn(rb_statuschoice);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = false;
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Only the first key-down finishes the activity; repeats and key-up are still
			// consumed, because the back key returns true without reaching super.
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				isClickList = false;
				finish();
			}
			flag = true;
		} else {
			flag = super.dispatchKeyEvent(event);
		}
		return flag;
	}

	/**
	 * 加载动画
	 */
	public static LayoutAnimationController getListAnim() {
		// Each list child fades in over 200 ms while sliding down from one of its own heights
		// above over 300 ms.
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(200);
		set.addAnimation(animation);

		animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
				Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(300);
		set.addAnimation(animation);

		// The 0.5 delay starts each child half an animation length after the previous one, so rows
		// come in one after another.
		LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
		return controller;
	}

	/**
	 * 获取两个日期之间的天数
	 * 
	 * @return 相差天数
	 */
	public static long getQuot(String sdate1, String OEDate2) {
		// Returns 0 if either date cannot be parsed.
		long quot = 0;
		SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		SimpleDateFormat ft2 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault());
		String sdate2 = OEDate2;
		try {
			// A second date with "/" is parsed with its time and formatted back to the date only,
			// so times are dropped before subtracting. The first date must be in "yyyy-MM-dd"
			// form.
			if (sdate2.contains("/")) {
				Date datetmp = ft2.parse(sdate2);
				sdate2 = ft.format(datetmp);
			}
			Date date1 = ft.parse(sdate1);
			Date date2 = ft.parse(sdate2);
			quot = date1.getTime() - date2.getTime();
			// The result is positive when sdate1 is later: two dates seven days apart give 7, and
			// a partial day is dropped by integer division.
			quot = quot / 1000 / 60 / 60 / 24;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return quot;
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
}
