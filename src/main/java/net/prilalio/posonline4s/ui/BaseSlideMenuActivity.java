/*
 * Builds the home screen's left sliding menu. onCreate sets an empty FrameLayout as the behind
 * view and adds SlideMenuFragment by tag without a container. onPostCreate runs the pending
 * transaction and moves the fragment's view into that frame. setObjectName() and setMsgCountTips()
 * forward to the fragment, so they are valid only after onCreate().
 */
package net.prilalio.posonline4s.ui;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import net.prilalio.posonline4s.common.DimenUtils;

/**
 * Base of the home screen: its content slides aside to show SlideMenuFragment behind it. The
 * action bar stays in place.
 */
public class BaseSlideMenuActivity extends SlidingFragmentActivity {

	private static final String MENU_TAG = "slide_menu";
	/** How much of the content stays visible, in dp, while the menu is open. */
	private static final int BEHIND_OFFSET_DP = 60;

	/**
	 * Title resource given by the subclass constructor and applied in onCreate().
	 */
	private final int mTitleRes;
	private FrameLayout mMenuFrame;
	private SlideMenuFragment mMenuFragment;

	public BaseSlideMenuActivity(int titleRes) {
		mTitleRes = titleRes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(mTitleRes);

		mMenuFrame = new FrameLayout(this);
		setBehindContentView(mMenuFrame);
		setSlidingActionBarEnabled(false);
		SlidingMenu sm = getSlidingMenu();
		sm.setMode(SlidingMenu.LEFT);
		// A swipe anywhere on the content can open the menu.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		// For example, at density 2.0 the 60 dp offset leaves 120 px of content showing.
		sm.setBehindOffset(DimenUtils.dip2px(this, BEHIND_OFFSET_DP));

		// The fragment is added without a container (the menu is not in the window until
		// onPostCreate); its view is put into the menu frame there. After a restart the
		// fragment manager has already restored it.
		FragmentManager fm = getFragmentManager();
		mMenuFragment = (SlideMenuFragment) fm.findFragmentByTag(MENU_TAG);
		if (mMenuFragment == null) {
			mMenuFragment = new SlideMenuFragment();
			fm.beginTransaction().add(mMenuFragment, MENU_TAG).commit();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Finishes the add committed in onCreate() now, so getView() below returns the fragment's
		// view if it has made one.
		getFragmentManager().executePendingTransactions();
		View menuView = mMenuFragment.getView();
		// The parent check keeps the view from being added a second time, since addView() rejects
		// a view that already has a parent.
		if (menuView != null && menuView.getParent() == null) {
			mMenuFrame.addView(menuView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/** Shows the current vehicle's name in the menu (it is passed on to Settings). */
	public void setObjectName(String objectName) {
		mMenuFragment.setObjectName(objectName);
	}

	/** Shows the unread-message count in the menu; 0 hides it. */
	public void setMsgCountTips(int msgCount) {
		mMenuFragment.setMsgCountTip(msgCount);
	}
}
