/*
 * Shows one of two static guide layouts chosen by an integer: 1 for the fuel-saving guide and 2
 * for the safety guide, each with a matching action bar title. The value comes from the intent
 * extra "what", which defaults to 1, and is kept across recreation in the saved state. Any other
 * value sets neither a layout nor a title.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

public class StrategyActivity extends BaseSlideBackActivity implements View.OnClickListener {
    /**
     * Layout selector; initData must set it before setContentView and the action bar title read
     * it.
     */
    private int mWhat;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData(savedInstanceState);
        if (mWhat == 1) {
            setContentView(R.layout.layout_save_fuel_strategy);
        } else if (mWhat == 2) {
            setContentView(R.layout.layout_safty_strategy);
        }

        initViews();
    }

    /**
     * Saved state takes precedence over the intent, so a recreated screen keeps the guide it was
     * showing.
     */
    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mWhat = savedInstanceState.getInt("mWhat", 1);
        } else {
            mWhat = getIntent().getIntExtra("what", 1);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putInt("mWhat", mWhat);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        setupActionBar();
    }

    private void setupActionBar() {
        ActionBar actionbar = getActionBar();
        // Disable the default and enable the custom
        actionbar.setDisplayShowHomeEnabled(false);
        actionbar.setDisplayShowCustomEnabled(true);
        View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.actionbar_simple_layout, null);
        // The title follows the same selector as the layout; the right-hand button is hidden.
        if (mWhat == 1) {
            ((TextView) v.findViewById(R.id.ab_title)).setText("油耗攻略");
        } else if (mWhat == 2) {
            ((TextView) v.findViewById(R.id.ab_title)).setText("安全攻略");
        }
        // 右按钮
        ((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionbar.setCustomView(v, layout);
    }

    @Override
    public void onClick(View v) {
        // ab_menu_left_btn finishes the screen whenever its clicks reach this listener.
        switch (v.getId()) {
            case R.id.ab_menu_left_btn: // 返回
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Reports the pause to the analytics library; onResume makes the matching call.
     */
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

}
