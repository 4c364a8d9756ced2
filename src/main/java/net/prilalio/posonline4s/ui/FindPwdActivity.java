/*
 * Runs a two-step password recovery screen whose account panel and security-question panel share
 * one layout and are switched by visibility plus the isCurrentOnAccountValidatePage flag. On
 * account confirm, handleAccountValidate checks the phone number, asks the server to validate it,
 * stores the returned uid and opens SetNewPwdActivity with "mobile" and "uid" extras.
 * getPwdQuestionList either goes straight to that screen or fetches three questions into
 * mPwdQuestion1..3 and shows the question panel. handlePwdQuestionValidate then sends the hashed
 * answers and opens the same screen on success. Back from the question panel returns to the
 * account panel instead of closing.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.api.ApiClient;
import net.prilalio.posonline4s.bean.PwdQuestion;
import net.prilalio.posonline4s.common.SoftInputUtils;
import net.prilalio.posonline4s.common.StringUtils;
import net.prilalio.posonline4s.util.CryptoUtils;
import net.prilalio.posonline4s.util.PhoneUtils;
import net.prilalio.posonline4s.widget.MGProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPwdActivity extends BaseActivity2
{
    /**
     * onBack and startValidatePwdQuestionList always change these two panels in opposite
     * directions, so one is hidden whenever the other is shown.
     */
    private LinearLayout ll_account_validate;
    private LinearLayout ll_pwd_protection_validate;

    private EditText et_account;
    private EditText et_tip1;
    private EditText et_tip2;
    private EditText et_tip3;
    private TextView tv_tip1;
    private TextView tv_tip2;
    private TextView tv_tip3;

    /**
     * Set false only by startValidatePwdQuestionList and reset to true by onBack; it decides
     * whether back finishes the activity or returns to the account panel.
     */
    private boolean isCurrentOnAccountValidatePage = true;
    /**
     * Holds 0 until validateAccount succeeds and reads "uid" from the result; it is then sent with
     * the answers and passed on as the "uid" extra.
     */
    private int mGetUid;
    /**
     * Read and trimmed from et_account on every account confirm, then forwarded as the "mobile"
     * extra.
     */
    private String mTelNum;
    /**
     * Filled only by a successful getPwdQuestionList; each keeps the id sent back with its answer
     * and the text shown in the matching tv_tip view.
     */
    private PwdQuestion mPwdQuestion1;
    private PwdQuestion mPwdQuestion2;
    private PwdQuestion mPwdQuestion3;
    /**
     * One dialog is shared by every request: each onReqStart shows it, and each success or error
     * callback dismisses it.
     */
    private MGProgressDialog mProgressDialog;
    private TextView ab_title;
    private int mPasswordTip;

    @Override
    public void setContentView()
    {
        setContentView(R.layout.activity_find_pwd);
    }

    @Override
    public void initData(Bundle savedInstanceState)
    {
        // The dialog must exist before any request starts, because every onReqStart callback calls
        // show on it.
        mProgressDialog = new MGProgressDialog(mContext);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only delegates to the base class, so mTelNum, mGetUid and the questions are not put into
        // the bundle and are not restored here.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void initViews()
    {
        // Runs first so that ab_title is set before onBack or getPwdQuestionList change the title.
        setupActionBar();

        ll_account_validate = (LinearLayout) findViewById(R.id.ll_account_validate);
        et_account = (EditText) findViewById(R.id.et_account);

        ll_pwd_protection_validate = (LinearLayout) findViewById(R.id.ll_pwd_protection_validate);
        tv_tip1 = (TextView) findViewById(R.id.tv_tip1);
        et_tip1 = (EditText) findViewById(R.id.et_tip1);
        tv_tip2 = (TextView) findViewById(R.id.tv_tip2);
        et_tip2 = (EditText) findViewById(R.id.et_tip2);
        tv_tip3 = (TextView) findViewById(R.id.tv_tip3);
        et_tip3 = (EditText) findViewById(R.id.et_tip3);
    }

    /**
     * Replaces the default bar content with a custom layout and keeps its title view in ab_title
     * so later steps can retitle it; the right button is hidden.
     */
    private void setupActionBar()
    {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayUseLogoEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater _li =
            (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v =
            _li.inflate(R.layout.actionbar_simple_layout, null);
        ab_title = (TextView) v.findViewById(R.id.ab_title);
        ab_title.setText("找回密码");
        ((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
        // MATCH_PARENT in both directions makes the custom view fill the whole action bar.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    @Override
    public void handleData()
    {
    }

    /**
     * On the account panel this closes the screen; on the question panel it restores the title,
     * swaps the panels back and clears the flag, so a second back press closes.
     */
    private void onBack()
    {
        if (isCurrentOnAccountValidatePage)
            finish();
        else
        {
            ab_title.setText(R.string.title_find_pwd);
            ll_account_validate.setVisibility(View.VISIBLE);
            ll_pwd_protection_validate.setVisibility(View.GONE);
            isCurrentOnAccountValidatePage = true;
        }
    }

    @Override
    public void onBackPressed()
    {
        onBack();
    }

    /**
     * Both confirm buttons hide the soft keyboard before running their handler, so it is closed
     * while the toast or progress dialog appears.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.ab_menu_left_btn:
            onBack(); 
            break;
        case R.id.tv_btn_account_confirm:
            SoftInputUtils.hideSoftInput(mContext);
            // 处理账号验证按钮事件
            handleAccountValidate();
            break;
        case R.id.tv_btn_pwd_protection_validate_confirm:
            
            SoftInputUtils.hideSoftInput(mContext);
            
            // 处理密保问题
            handlePwdQuestionValidate();
            break;
        default:
            break;
        }
    }

    /**
     * Answers are checked in order 1, 2, 3 and the first empty one stops the request, e.g. with
     * answer 1 filled and answer 2 blank, the question 2 toast is shown, focus moves to et_tip2
     * and nothing is sent. It needs getPwdQuestionList to have filled mPwdQuestion1..3, since
     * their ids are read here.
     */
    private void handlePwdQuestionValidate()
    {
        if (StringUtils.isEmpty(et_tip1.getText()))
        {
            mToast.toastMsg("请填写问题1的答案!");
            SoftInputUtils.requestFocus(mContext, et_tip1);
        }
        else if (StringUtils.isEmpty(et_tip2.getText()))
        {
            mToast.toastMsg("请填写问题2的答案!");
            SoftInputUtils.requestFocus(mContext, et_tip2);
        }
        else if (StringUtils.isEmpty(et_tip3.getText()))
        {
            mToast.toastMsg("请填写问题3的答案!");
            SoftInputUtils.requestFocus(mContext, et_tip3);
        }
        else
        {
            // Each answer is hashed with CryptoUtils.MD5Encode before sending, and it is paired
            // with the id of the question it answers.
            ApiClient.submitPwdProtection(1, mGetUid,
                                          mPwdQuestion1.getId(),
                                          CryptoUtils.MD5Encode(et_tip1.getText().toString()),
                                          mPwdQuestion2.getId(),
                                          CryptoUtils.MD5Encode(et_tip2.getText().toString()),
                                          mPwdQuestion3.getId(),
                                          CryptoUtils.MD5Encode(et_tip3.getText().toString()),
                                          new ApiClient.onReqStartListener()
            {

                @Override
                public void onReqStart()
                {
                    mProgressDialog.setMessage(R.string.submit_waiting).show();
                }
            }, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                     mProgressDialog.dismiss();
                    try
                    {
                        // Success only when "error" is present and equals 0; otherwise the
                        // server's "reason" is shown, or the bad_network text if it has none. A
                        // JSONException is only printed, and the dialog has already been
                        // dismissed.
                        if (response.has("error") && (response.getInt("error") == 0))
                        {
                            mToast.toastMsg("密保验证通过!");
                            
                            startActivity(new Intent(mContext, SetNewPwdActivity.class)
                            .putExtra("mobile", mTelNum)
                            .putExtra("uid", mGetUid));    
                        }
                        else
                        {
                            mToast.toastMsg(response.has("reason") ? response.getString("reason") : getString(R.string.bad_network));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    mProgressDialog.dismiss();
                    mToast.toastMsg(getString(R.string.bad_network));
                }
            });
        }
    }

    private void handleAccountValidate()
    {

        // trim drops spaces around the number before validation; the request is sent only when
        // validatePhoneNum returns true.
        mTelNum = et_account.getText().toString().trim();
        if (PhoneUtils.validatePhoneNum(mTelNum, et_account))
        {
            //获取验证账号
            ApiClient.setToken("YOUR_API_TOKEN");
            ApiClient.validateAccount(mTelNum, new ApiClient.onReqStartListener()
            {

                @Override
                public void onReqStart()
                {
                    mProgressDialog.setMessage(R.string.loading).show();
                }
            }, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    mProgressDialog.dismiss();
                    try
                    {
                        if (response.has("error") && (response.getInt("error") == 0))
                        {
                            // A missing "result" or "uid" throws JSONException, which is caught
                            // and printed, so no screen opens and no toast is shown.
                            mGetUid = response.getJSONObject("result").getInt("uid");
                            //直接进入重置密码页面
                            startActivity(new Intent(mContext, SetNewPwdActivity.class)
                            .putExtra("mobile", mTelNum)
                            .putExtra("uid", mGetUid)); 
                        }
                        else
                        {
                            mToast.toastMsg(response.has("reason") ? response.getString("reason") : getString(R.string.bad_network));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                                        
                    mProgressDialog.dismiss();
                    mToast.toastMsg(getString(R.string.bad_network));
                }
            });
        }

    }

    /**
     * A passwordTip of 0 skips the questions and opens SetNewPwdActivity at once, using the fields
     * mTelNum and mGetUid rather than the uid argument. Any other value retitles the bar and
     * fetches the questions for uid.
     */
    protected void getPwdQuestionList(int uid, int passwordTip)
    {
        if (passwordTip == 0)
        {
            // 直接跳转到密码重置页面
            startActivity(new Intent(mContext, SetNewPwdActivity.class)
                    .putExtra("mobile", mTelNum)
                    .putExtra("uid", mGetUid));
        }
        else
        {
            ab_title.setText(R.string.title_pwd_protection_validate);
            ApiClient.getPwdQuestionList(uid, new ApiClient.onReqStartListener()
            {

                @Override
                public void onReqStart()
                {
                    mProgressDialog.setMessage(R.string.loading).show();
                }
            }, new Response.Listener<JSONObject>()
            {
                @Override
                public void onResponse(JSONObject response)
                {
                    mProgressDialog.dismiss();
                    try
                    {
                        if (response.has("error") && (response.getInt("error") == 0))
                        {
                            // All six keys tip1_id..tip3 must be present under "result". The first
                            // missing one throws before startValidatePwdQuestionList, so the panel
                            // does not switch.
                            mPwdQuestion1 = new PwdQuestion();
                            mPwdQuestion2 = new PwdQuestion();
                            mPwdQuestion3 = new PwdQuestion();
                            mPwdQuestion1.setId(response.getJSONObject("result").getInt("tip1_id"));
                            mPwdQuestion1.setTip(response.getJSONObject("result").getString("tip1"));
                            mPwdQuestion2.setId(response.getJSONObject("result").getInt("tip2_id"));
                            mPwdQuestion2.setTip(response.getJSONObject("result").getString("tip2"));
                            mPwdQuestion3.setId(response.getJSONObject("result").getInt("tip3_id"));
                            mPwdQuestion3.setTip(response.getJSONObject("result").getString("tip3"));

                            startValidatePwdQuestionList();
                        }
                        else
                        {
                            mToast.toastMsg(response.has("reason") ? response.getString("reason") : getString(R.string.bad_network));
                        }
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }, new Response.ErrorListener()
            {
                @Override
                public void onErrorResponse(VolleyError error)
                {
                    mProgressDialog.dismiss();
                    mToast.toastMsg(getString(R.string.bad_network));
                }
            });
        }
    }

    /**
     * Swaps to the question panel, clears the flag so back returns to the account panel, and shows
     * the three question texts; mPwdQuestion1..3 must be non-null.
     */
    protected void startValidatePwdQuestionList()
    {
        ll_account_validate.setVisibility(View.GONE);
        ll_pwd_protection_validate.setVisibility(View.VISIBLE);
        isCurrentOnAccountValidatePage = false;

        tv_tip1.setText(mPwdQuestion1.getTip());
        tv_tip2.setText(mPwdQuestion2.getTip());
        tv_tip3.setText(mPwdQuestion3.getTip());
    }

}
