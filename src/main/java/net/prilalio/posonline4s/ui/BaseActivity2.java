/*
 * onCreate fills mContext, mToast, mCurUser and mInflater before calling the four abstract steps
 * in a fixed order. So subclasses can use these fields in every step, and views exist only from
 * setContentView() on.
 */
package net.prilalio.posonline4s.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import net.prilalio.posonline4s.bean.PrefUser;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyToast;

/**
 * Base of the screens built in four steps: setContentView(), initData(), initViews(), then
 * handleData(). Clicks arrive at onClick().
 */
public abstract class BaseActivity2 extends BaseActivity implements View.OnClickListener {

	protected Context mContext;
	protected MyToast mToast;
	protected PrefUser mCurUser;
	protected LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mToast = MyToast.getInstance(this);
		// Read once at creation, so a change of user afterwards is not seen until the screen is
		// recreated.
		mCurUser = UserPref.getInstance().getCurUser();
		mInflater = getLayoutInflater();
		setContentView();
		initData(savedInstanceState);
		initViews();
		handleData();
	}

	public abstract void setContentView();

	public abstract void initData(Bundle savedInstanceState);

	public abstract void initViews();

	public abstract void handleData();
}
