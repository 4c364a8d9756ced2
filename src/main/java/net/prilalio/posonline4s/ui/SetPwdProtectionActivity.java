/*
 * Lets the user pick three different security questions from lists loaded from the server, answer
 * each one, and submit the question ids with MD5 hashes of the answers. initData seeds three
 * separate lists, each starting with a hint entry whose id is -1. loadData appends the server
 * questions to all three, and updateUI binds each list to its spinner. Each spinner's listener
 * moves its current choice out of the other two lists and puts back its previous choice, so one
 * question can't be picked twice. When the screen is opened from registration, leaving is blocked
 * until a submit succeeds, and the next screen is then the add-car screen.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.android.volley.Response;
import com.privilin.posonline4s.baidu.R;

import java.util.ArrayList;
import java.util.List;

import net.prilalio.posonline4s.adapter.CommonAdapter;
import net.prilalio.posonline4s.adapter.ViewHolder;
import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.api.GlobalNetErrorHandler;
import net.prilalio.posonline4s.bean.PwdQuestion;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.util.CryptoUtils;
import net.prilalio.posonline4s.widget.MGProgressDialog;
import net.prilalio.posonline4s.widget.SimpleDialogBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdProtectionActivity extends BaseActivity2 {
    private Spinner sp_q1, sp_q2, sp_q3;
    private EditText et_q1, et_q2, et_q3;
    private MGProgressDialog mProgressDialog;
    /**
     * Parsed server questions. The same objects are shared by all three per-spinner lists, so
     * removal and re-adding match across lists.
     */
    private List<PwdQuestion> mPwdQuestionList;
    /**
     * Backing lists for the three adapters. Index 0 always holds that spinner's hint, and the
     * other entries are whatever the other two spinners do not currently hold.
     */
    private List<PwdQuestion> mPwdQuestionList1, mPwdQuestionList2, mPwdQuestionList3;
    private CommonAdapter<PwdQuestion> mAdapter1, mAdapter2, mAdapter3;
    /**
     * Placeholder entries with id -1. The listeners never remove or re-add them, and handleSubmit
     * treats id -1 as "nothing chosen".
     */
    private PwdQuestion mDefaultHint1, mDefaultHint2, mDefaultHint3;
    /**
     * The question currently shown by each spinner. Each is set only by that spinner's listener
     * and read by handleSubmit.
     */
    private PwdQuestion mPwdQuestion1, mPwdQuestion2, mPwdQuestion3;

    /**
     * The previous choice of each spinner, kept so it can be returned to the other two lists when
     * the choice changes.
     */
    private PwdQuestion mLastPwdQuestion1, mLastPwdQuestion2, mLastPwdQuestion3;

    /**
     * True when reached from registration. It changes how back navigation and a successful submit
     * behave.
     */
    private boolean isFromRegister;

    /**
     * Account id sent with the submission. It defaults to 0 when neither the intent nor the saved
     * state has one.
     */
    private int mUid;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_set_pwd_protection);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        mProgressDialog = new MGProgressDialog(mContext);
        mPwdQuestionList1 = new ArrayList<PwdQuestion>();
        mPwdQuestionList2 = new ArrayList<PwdQuestion>();
        mPwdQuestionList3 = new ArrayList<PwdQuestion>();
        mDefaultHint1 = new PwdQuestion();
        mDefaultHint1.setId(-1);
        mDefaultHint1.setTip(getString(R.string.select_q_1_hint));
        mDefaultHint2 = new PwdQuestion();
        mDefaultHint2.setId(-1);
        mDefaultHint2.setTip(getString(R.string.select_q_2_hint));
        mDefaultHint3 = new PwdQuestion();
        mDefaultHint3.setId(-1);
        mDefaultHint3.setTip(getString(R.string.select_q_3_hint));
        mPwdQuestionList1.add(mDefaultHint1);
        mPwdQuestionList2.add(mDefaultHint2);
        mPwdQuestionList3.add(mDefaultHint3);

        // On re-creation the saved bundle wins over the intent, so both values survive a
        // configuration change. The question lists are not saved and are rebuilt by loading again.
        if (savedInstanceState != null) {
            isFromRegister = savedInstanceState.getBoolean("isFromRegister", false);
            mUid = savedInstanceState.getInt("uid", 0);
        } else {
            isFromRegister = getIntent().getBooleanExtra("isFromRegister", false);
            mUid = getIntent().getIntExtra("uid", 0);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only these two values are persisted. Selections and typed answers are not written here.
        outState.putBoolean("isFromRegister", isFromRegister);
        outState.putInt("uid", mUid);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews() {
        setupActionBar();

        sp_q1 = (Spinner) findViewById(R.id.sp_q1);
        sp_q2 = (Spinner) findViewById(R.id.sp_q2);
        sp_q3 = (Spinner) findViewById(R.id.sp_q3);

        sp_q1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Reads the PwdQuestion that convert attached as a tag, expecting it on the first
                // child of the selected row view.
                mPwdQuestion1 = (PwdQuestion) ((ViewGroup) v).getChildAt(0).getTag();

                // The hint is never removed, so every list keeps its placeholder at index 0.
                if (mPwdQuestion1.getId() != -1) {
                    // List.remove(Object) matches by equals and drops the first match only.
                    // Example: choosing question id 5 here removes id 5 from lists 2 and 3.
                    mPwdQuestionList2.remove(mPwdQuestion1);
                    mPwdQuestionList3.remove(mPwdQuestion1);
                }
                
                // Returns the old choice to the other lists, appended at the end, so their order
                // changes. Example: switching from id 5 to id 7 removes 7 from lists 2 and 3 and
                // adds 5 back. The reference check skips the case where the same item is selected
                // again, and the id check keeps hints from being duplicated.
                if(mLastPwdQuestion1 != null && mLastPwdQuestion1 != mPwdQuestion1 && mLastPwdQuestion1.getId() != -1){
                    mPwdQuestionList2.add(mLastPwdQuestion1);
                    mPwdQuestionList3.add(mLastPwdQuestion1);
                }
                mLastPwdQuestion1 = mPwdQuestion1;

                // Only the other two spinners are refreshed, because only their lists changed.
                mAdapter2.notifyDataSetChanged();
                mAdapter3.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_q2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Mirrors the first spinner's listener, with the roles of the lists swapped.
                mPwdQuestion2 = (PwdQuestion) ((ViewGroup) v).getChildAt(0).getTag();

                if (mPwdQuestion2.getId() != -1) {
                    mPwdQuestionList1.remove(mPwdQuestion2);
                    mPwdQuestionList3.remove(mPwdQuestion2);
                }
                if(mLastPwdQuestion2 != null && mLastPwdQuestion2 != mPwdQuestion2 && mLastPwdQuestion2.getId() != -1){
                    mPwdQuestionList1.add(mLastPwdQuestion2);
                    mPwdQuestionList3.add(mLastPwdQuestion2);
                }
                mLastPwdQuestion2 = mPwdQuestion2;

                mAdapter1.notifyDataSetChanged();
                mAdapter3.notifyDataSetChanged();

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        sp_q3.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View v, int pos, long id) {
                // Mirrors the first spinner's listener for the third spinner.
                mPwdQuestion3 = (PwdQuestion) ((ViewGroup) v).getChildAt(0).getTag();

                if (mPwdQuestion3.getId() != -1) {
                    mPwdQuestionList1.remove(mPwdQuestion3);
                    mPwdQuestionList2.remove(mPwdQuestion3);
                }
                if(mLastPwdQuestion3 != null && mLastPwdQuestion3 != mPwdQuestion3 && mLastPwdQuestion3.getId() != -1){
                    mPwdQuestionList1.add(mLastPwdQuestion3);
                    mPwdQuestionList2.add(mLastPwdQuestion3);
                }
                mLastPwdQuestion3 = mPwdQuestion3;

                mAdapter1.notifyDataSetChanged();
                mAdapter2.notifyDataSetChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        et_q1 = (EditText) findViewById(R.id.et_q1);
        et_q2 = (EditText) findViewById(R.id.et_q2);
        et_q3 = (EditText) findViewById(R.id.et_q3);

    }

    /**
     * Replaces the standard action bar with a custom title view and hides its right-hand menu
     * button.
     */
    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        View v = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.actionbar_simple_layout, null);

        ((TextView) v.findViewById(R.id.ab_title)).setText("设置密保");

        ((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);

        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    @Override
    public void handleData() {
        loadData();
    }

    /**
     * Each call appends the full server list after the hint again, so calling it more than once
     * would duplicate entries.
     */
    private void loadData() {
        ApiClient.setToken("YOUR_API_TOKEN");
        ApiClient.getPwdQuestionList(new ApiClient.onReqStartListener() {
            @Override
            public void onReqStart() {
                // Shown when the request starts. Both the success path and the error handler get
                // this dialog so they can dismiss it.
                mProgressDialog.setMessage(R.string.load_data_waiting).show();
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mProgressDialog.dismiss();
                try {
                    // The request succeeds only when an "error" field is present and equals 0.
                    // Otherwise the server's "reason" is shown, or a generic network message if
                    // there is none.
                    if (response.has("error") && response.getInt("error") == 0) {
                        mPwdQuestionList = JSON.parseArray(response.getJSONArray("result").toString(),
                                PwdQuestion.class);
                        mPwdQuestionList1.addAll(mPwdQuestionList);
                        mPwdQuestionList2.addAll(mPwdQuestionList);
                        mPwdQuestionList3.addAll(mPwdQuestionList);
                        // Adapters are created only now, after the lists are filled. Until then
                        // mAdapter1 to mAdapter3 are null.
                        updateUI();
                    } else {
                        mToast.toastMsg(response.has("reason") ? response.getString("reason")
                                : getString(R.string.bad_network));
                    }
                } catch (JSONException e) {
                    // A malformed response is only logged, and the progress dialog has already
                    // been dismissed above.
                    e.printStackTrace();
                }
            }


        }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
    }

    /**
     * Each row's text view is tagged with its PwdQuestion so the spinner listeners can recover the
     * selected item from the row view.
     */
    protected void updateUI() {
        sp_q1.setAdapter((mAdapter1 = new CommonAdapter<PwdQuestion>(mContext, mPwdQuestionList1, R.layout.list_item_textview_style3) {
            @Override
            public void convert(ViewHolder holder, PwdQuestion item) {
                holder.setTag(R.id.tv_text, item);
                holder.setText(R.id.tv_text, item.getTip());
                if (item.isHidden()) {
                    holder.setVisibility(R.id.rl_wrapper, View.GONE);
                } else {
                    holder.setVisibility(R.id.rl_wrapper, View.VISIBLE);
                }
                // This second check runs after the hidden check and sets the same wrapper's
                // visibility, so for the first spinner the selected flag decides the final state.
                if (item.isSelected()) {
                    holder.setVisibility(R.id.rl_wrapper, View.GONE);
                } else {
                    holder.setVisibility(R.id.rl_wrapper, View.VISIBLE);
                }
            }
        }));
        sp_q2.setAdapter((mAdapter2 = new CommonAdapter<PwdQuestion>(mContext, mPwdQuestionList2, R.layout.list_item_textview_style3) {
            @Override
            public void convert(ViewHolder holder, PwdQuestion item) {
                holder.setTag(R.id.tv_text, item);
                holder.setText(R.id.tv_text, item.getTip());
                if (item.isHidden()) {
                    holder.setVisibility(R.id.rl_wrapper, View.GONE);
                } else {
                    holder.setVisibility(R.id.rl_wrapper, View.VISIBLE);
                }
            }
        }));
        sp_q3.setAdapter((mAdapter3 = new CommonAdapter<PwdQuestion>(mContext, mPwdQuestionList3, R.layout.list_item_textview_style3) {
            @Override
            public void convert(ViewHolder holder, PwdQuestion item) {
                holder.setTag(R.id.tv_text, item);
                holder.setText(R.id.tv_text, item.getTip());
                if (item.isHidden()) {
                    holder.setVisibility(R.id.rl_wrapper, View.GONE);
                } else {
                    holder.setVisibility(R.id.rl_wrapper, View.VISIBLE);
                }
            }
        }));
    }

    /**
     * From registration, leaving only shows an explanatory dialog and the activity stays open.
     * Otherwise it simply finishes.
     */
    private void onExit() {
        if (isFromRegister) {
            TextView alertTextView = (TextView) mInflater.inflate(R.layout.layout_alert_dialog_view, null);
            alertTextView.setText(R.string.set_pwd_protection_alert);
            new SimpleDialogBuilder(mContext).setTitle(R.string.prompt).setContentView(alertTextView)
                    .setPositiveButton(R.string.button_iknow, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).create().show();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        onExit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ab_menu_left_btn:
                onExit();
                break;
            case R.id.tv_btn_confirm:
                handleSubmit();
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: for each question in turn, that it is
     * chosen and then that its answer is non-blank. The duplicate-id check comes last.
     */
    private void handleSubmit() {
        if (mPwdQuestion1.getId() == -1) {
            mToast.toastMsg("请选择问题1");
        } else if (StringUtils.isEmpty(et_q1.getText().toString().trim())) {
            mToast.toastMsg("请填写问题1");
        } else if (mPwdQuestion2.getId() == -1) {
            mToast.toastMsg("请选择问题2");
        } else if (StringUtils.isEmpty(et_q2.getText().toString().trim())) {
            mToast.toastMsg("请填写问题2");
        } else if (mPwdQuestion3.getId() == -1) {
            mToast.toastMsg("请选择问题3");
        } else if (StringUtils.isEmpty(et_q3.getText().toString().trim())) {
            mToast.toastMsg("请填写问题3");
        } else if (mPwdQuestion1.getId() == mPwdQuestion2.getId() || mPwdQuestion1.getId() == mPwdQuestion3.getId()
                || mPwdQuestion2.getId() == mPwdQuestion3.getId()) {
            mToast.toastMsg("不能设置相同问题!");
        } else {
            // Blank checks use the trimmed text, but each answer is hashed as typed, so leading or
            // trailing spaces become part of the hash.
            ApiClient.submitPwdProtection(0, mUid, mPwdQuestion1.getId(),
                    CryptoUtils.MD5Encode(et_q1.getText().toString()), mPwdQuestion2.getId(),
                    CryptoUtils.MD5Encode(et_q2.getText().toString()), mPwdQuestion3.getId(),
                    CryptoUtils.MD5Encode(et_q3.getText().toString()), new ApiClient.onReqStartListener() {
                        @Override
                        public void onReqStart() {
                            mProgressDialog.setMessage(R.string.submit_waiting).show();
                        }
                    }, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            mProgressDialog.dismiss();
                            try {
                                // The same error and reason rules as loadData apply here.
                                if (response.has("error") && response.getInt("error") == 0) {
                                    mToast.toastMsg("密保设置成功!");
                                    // From registration, the add-car screen opens with isFromLogin
                                    // set. This screen finishes in both cases, so back does not
                                    // return here.
                                    if (isFromRegister) {
                                        // 去添加车辆
                                        Intent intent = new Intent(mContext, CarManAddCarActivity.class);
                                        intent.putExtra("isFromLogin", true);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_remain);
                                    }
                                    finish();
                                } else {
                                    mToast.toastMsg(response.has("reason") ? response.getString("reason")
                                            : getString(R.string.bad_network));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }


                    }, GlobalNetErrorHandler.getInstance(mContext, mCurUser, mProgressDialog));
        }
    }
}
