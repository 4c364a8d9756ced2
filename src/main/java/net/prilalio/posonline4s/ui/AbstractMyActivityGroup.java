/*
 * Shares the child-activity switching logic for tab screens built on ActivityGroup. Subclasses
 * supply the container view and register their radio buttons in initRadioBtns, which onCreate
 * calls right after super. This class is then the check-change listener, so selecting a button can
 * call setContainerView to swap in that tab's activity.
 */
package net.prilalio.posonline4s.ui;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;

/**
 * 在容器中切换子Activity的共用代码
 * 
 */
public abstract class AbstractMyActivityGroup extends ActivityGroup implements
		CompoundButton.OnCheckedChangeListener {
	private LocalActivityManager localActivityManager;
	private ViewGroup container;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initRadioBtns();
	}

	protected void initRadioBtn(View view, int resId) {
		RadioButton rb = (RadioButton) view.findViewById(resId);
		rb.setOnCheckedChangeListener(this);
	}

	protected void initRadioBtn(RadioButton rb) {
		rb.setOnCheckedChangeListener(this);
	}

	private Intent initIntent(Class<?> clazz) {
		return new Intent(this, clazz)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	/**
	 * The manager and container are fetched once and then cached. The five listed names are
	 * started again on every switch with CLEAR_TOP, and their window is added at -1 by -1, the
	 * MATCH_PARENT size, so their content is rebuilt. Any other name reuses its existing embedded
	 * activity and is only started if absent.
	 */
	protected void setContainerView(String activityName, Class<?> clazz) {
		if (localActivityManager == null)
			localActivityManager = getLocalActivityManager();
		if (container == null)
			container = getContainer();
		container.removeAllViews();
		if (activityName.equals("FoundActivity")
				|| activityName.equals("YingYong")|| activityName.equals("ShouYe")
				|| activityName.equals("MyAttentionListActivity")
				|| activityName.equals("MyZuiJinListActivity")) {
			Intent intent = new Intent(this, clazz);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Window window1 = getLocalActivityManager().startActivity(
					activityName, intent);
			container.addView(window1.getDecorView(), -1, -1);
		} else {
			Activity content = localActivityManager
					.getActivity(activityName);
			if (content == null) {
				localActivityManager.startActivity(activityName,
						initIntent(clazz));
			}
			container.addView(localActivityManager.getActivity(activityName)
					.getWindow().getDecorView(), new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * Called on the first switch and cached after that, so it must return the same view each time.
	 */
	protected abstract ViewGroup getContainer();

	protected abstract void initRadioBtns();
}
