/*
 * Runs the sign-up screen. It collects account and profile fields, checks them locally, posts them
 * to the registration endpoint and, when the server accepts them, posts the same user id and
 * password to the login endpoint. The sex, birthday and user-kind choices are made in dialogs and
 * stored in the fields sex, calendar and kindid, which the request builder reads later. The
 * user-kind list is fetched the first time it is needed and then cached in kindBeanList. After a
 * successful login the session values are saved to the "SportRecord" preferences and MainActivity
 * is opened.
 */
package com.alnevia.sportrecord.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.Toast;

import com.alnevia.sportrecord.R;
import com.alnevia.sportrecord.bean.LoginBean;
import com.alnevia.sportrecord.bean.UserKindBean;
import com.alnevia.sportrecord.http.AsyncHttpClient;
import com.alnevia.sportrecord.http.JsonHttpResponseHandler;
import com.alnevia.sportrecord.http.RequestParams;
import com.alnevia.sportrecord.http.SingleAsyncHttpClient;
import com.alnevia.sportrecord.util.Constants;
import com.alnevia.sportrecord.util.JsonParser;
import com.alnevia.sportrecord.util.NetUtil;
import com.alnevia.sportrecord.util.SharedPreferencesHelper;
import com.alnevia.sportrecord.util.Util;
import com.alnevia.sportrecord.view.ProgressDialog;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

/**
 * One onClick handles the layout's rows and buttons and also the two choices inside the sex
 * dialog, which register this activity as their listener.
 */
public class RegistActivity extends Activity implements View.OnClickListener {

    private Context mContext;

    private TextView tv_title, tv_sex, tv_birthday, tv_kind;
    private EditText et_phone, et_password, et_confirm_password, et_username, et_height, et_weight, et_unit;
    private LinearLayout ll_sex, ll_birthday, ll_kind;
    private Button btn_back, btn_regist;

    /**
     * A new dialog is built on each showSexDialog call. The boy and girl cases in onClick cancel
     * this instance, and they can only fire while it is showing.
     */
    private Dialog sexDialog;
    /**
     * The client is shared and comes from SingleAsyncHttpClient. cancelRequests on it is scoped by
     * the context passed in, here mContext.
     */
    private AsyncHttpClient asyncHttpClient;

    private SharedPreferencesHelper sharedPreferencesHelper;
    private ProgressDialog progressDialog;


    /**
     * Stays empty until getKindsData succeeds. Its order matches the picker indexes in
     * showKindsDialog, so a picker value indexes this list directly.
     */
    private List<UserKindBean> kindBeanList;
    /**
     * Holds the chosen birthday. It starts at the current date, so the date picker opens on today
     * until the user picks a date.
     */
    private Calendar calendar;
    /**
     * -1 means no choice yet, 1 is set by the boy option and 0 by the girl option. While it is -1
     * the sex parameter is left out of the registration request.
     */
    private int sex = -1;
    /**
     * Null until a kind is confirmed in the picker. The value "2" shows a notice and makes the
     * unit field required in startRegist.
     */
    private String kindid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        SportRecordApplication.getInstance().addActivity(this);
        mContext = this;
        // startLogin writes the session values into this same preference store.
        sharedPreferencesHelper = new SharedPreferencesHelper(mContext, "SportRecord");
        asyncHttpClient = SingleAsyncHttpClient.getAsyncHttpClient();
        progressDialog = ProgressDialog.createDialog(mContext);
        tv_title = (TextView) findViewById(R.id.include_tv_title);
        tv_sex = (TextView) findViewById(R.id.regist_tv_sex);
        tv_birthday = (TextView) findViewById(R.id.regist_tv_birthday);
        tv_kind = (TextView) findViewById(R.id.regist_tv_user_kind);
        et_phone = (EditText) findViewById(R.id.regist_et_phone);
        et_password = (EditText) findViewById(R.id.regist_et_password);
        et_confirm_password = (EditText) findViewById(R.id.regist_et_confirm_password);
        et_username = (EditText) findViewById(R.id.regist_et_username);
        ll_sex = (LinearLayout) findViewById(R.id.regist_ll_sex);
        ll_birthday = (LinearLayout) findViewById(R.id.regist_ll_birthday);
        ll_kind = (LinearLayout) findViewById(R.id.regist_ll_user_kind);
        et_height = (EditText) findViewById(R.id.regist_et_height);
        et_weight = (EditText) findViewById(R.id.regist_et_weight);
        et_unit = (EditText) findViewById(R.id.regist_et_unit);
        btn_back = (Button) findViewById(R.id.include_btn_back);
        btn_regist = (Button) findViewById(R.id.regist_btn_regist);
        kindBeanList = new ArrayList<UserKindBean>();

        tv_title.setText(R.string.regist_title);
        btn_back.setVisibility(View.VISIBLE);
        btn_regist.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        ll_sex.setOnClickListener(this);
        ll_birthday.setOnClickListener(this);
        ll_kind.setOnClickListener(this);

        // tv_birthday stays empty until onDateSet runs, even though calendar already holds today.
        calendar = Calendar.getInstance();
    }

    @Override
    protected void onPause() {
        Util.hideSoftInput(this);
        Util.dismissLoading(progressDialog);
        // Leaving the screen hides the keyboard and the loading dialog, and cancels requests made
        // with mContext, such as the register and login posts.
        asyncHttpClient.cancelRequests(mContext, true);
        super.onPause();
    }

    /**
     * Precondition: kindBeanList must not be empty, because an empty list would set the picker's
     * maximum to -1. Both callers check its size first. For example, with three kinds the picker
     * spans 0..2, and confirming 1 shows the second name and stores the second kind's id.
     */
    private void showKindsDialog() {
        final ArrayList<String> list = new ArrayList<String>();
        for (int i = 0; i < kindBeanList.size(); i++) {
            list.add(kindBeanList.get(i).getName());
        }
        final NumberPicker mPicker = new NumberPicker(mContext);
        mPicker.setMinValue(0);
        mPicker.setMaxValue(list.size() - 1);
        mPicker.setDisplayedValues(list.toArray(new String[list.size()]));
        mPicker.setValue(0);

        AlertDialog mAlertDialog = new AlertDialog.Builder(mContext).setTitle(mContext.getString(R.string.selfinfo_kind_choice)).setView(mPicker).setPositiveButton(mContext.getString(R.string.confirm_text), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tv_kind.setText(list.get(mPicker.getValue()));
                kindid = kindBeanList.get(mPicker.getValue()).getKind_id();
                // Choosing kind "2" only shows a notice here. The matching check in startRegist
                // then blocks registration while the unit field is blank.
                if ("2".equals(kindid)) {
                    Toast.makeText(mContext, R.string.track_time_notice, Toast.LENGTH_SHORT).show();
                }
            }
        }).setNegativeButton(mContext.getString(R.string.cancle_text), null).create();
        mAlertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.regist_ll_user_kind:
                // The first tap fetches the list, and the dialog opens from the response. Later
                // taps reuse the cached list without a network call.
                if (kindBeanList != null && kindBeanList.size() != 0) {
                    showKindsDialog();
                } else {
                    getKindsData();
                }
                break;
            case R.id.regist_ll_sex:
                showSexDialog();
                break;
            case R.id.regist_ll_birthday:
                // The dialog opens at calendar's date, which is today at first and afterwards the
                // last date the user chose.
                new DatePickerDialog(mContext, listener, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
                break;
            case R.id.regist_btn_regist:
                startRegist();
                break;
            // These ids belong to views inside the sex dialog. Their listeners are attached in
            // showSexDialog, so sexDialog is set whenever these cases run.
            case R.id.dialog_sex_boy:
                sexDialog.cancel();
                sex = 1;
                tv_sex.setText(R.string.boy);
                break;
            case R.id.dialog_sex_girl:
                sexDialog.cancel();
                sex = 0;
                tv_sex.setText(R.string.girl);
                break;
            case R.id.include_btn_back:
                finish();
                break;
        }
    }

    private void showSexDialog() {
        sexDialog = new Dialog(mContext, R.style.MyDialogStyleBottom);
        sexDialog.setContentView(R.layout.dialog_sex_chooseing);
        // Widening the window after setContentView makes the dialog span the full screen width, at
        // the height of its content.
        sexDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView dialog_sex_boy = (TextView) sexDialog.findViewById(R.id.dialog_sex_boy);
        TextView dialog_sex_girl = (TextView) sexDialog.findViewById(R.id.dialog_sex_girl);
        dialog_sex_boy.setOnClickListener(this);
        dialog_sex_girl.setOnClickListener(this);
        sexDialog.show();
    }

    /**
     * Copies the picked date into calendar and then refreshes the label. DatePicker months are
     * zero-based, like Calendar.MONTH, so the month passes through unchanged.
     */
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month);
            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            updateDate();
        }
    };

    private void updateDate() {
        // Formats the date as year-month-day, so year 1990, month 2 and day 5 become "1990-03-05".
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        tv_birthday.setText(df.format(calendar.getTime()));
    }

    /**
     * The checks run in order, and the first one that fails shows its message and stops the chain.
     * Only the phone is trimmed, so spaces in a password count. For example, password "abc" with
     * confirmation "abd" passes the empty checks, fails the match check, and moves focus to the
     * password field.
     */
    private void startRegist() {
        final String phone = et_phone.getText().toString().trim();
        final String password = et_password.getText().toString();
        String confirm_password = et_confirm_password.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            Toast.makeText(mContext, mContext.getString(R.string.regist_phone), Toast.LENGTH_SHORT).show();
            et_phone.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, mContext.getString(R.string.regist_password), Toast.LENGTH_SHORT).show();
            et_password.requestFocus();
        } else if (TextUtils.isEmpty(confirm_password)) {
            Toast.makeText(mContext, mContext.getString(R.string.regist_confirm_password), Toast.LENGTH_SHORT).show();
            et_confirm_password.requestFocus();
        } else if (!password.equals(confirm_password)) {
            Toast.makeText(mContext, mContext.getString(R.string.regist_password_error), Toast.LENGTH_SHORT).show();
            et_password.requestFocus();
        } else if (!TextUtils.isEmpty(kindid) && "2".equals(kindid) && TextUtils.isEmpty(et_unit.getText().toString().trim())) {
            Toast.makeText(mContext, mContext.getString(R.string.regist_unit_error), Toast.LENGTH_SHORT).show();
        } else {
            // The request is sent only when NetUtil reports a network connection. Otherwise only a
            // message is shown.
            if (NetUtil.checkNet(mContext)) {
                startRegist(phone, password);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.no_net), Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Builds the registration form from the arguments and the current screen state. The birthday
     * is sent as the label text, which is an empty string if no date was picked. Height, weight
     * and unit are sent trimmed, whatever they contain.
     */
    private void startRegist(final String user, final String pas) {
        RequestParams params = new RequestParams();
        params.put("userid", user);
        params.put("username", et_username.getText().toString().trim());
        params.put("password", pas);
        // The same flag value "0" is sent again in startLogin.
        params.put("flag", "0");
        if (sex != -1) {
            params.put("sex", String.valueOf(sex));
        }
        params.put("kindid", kindid);
        params.put("birthday", tv_birthday.getText().toString());
        params.put("height", et_height.getText().toString().trim());
        params.put("weight", et_weight.getText().toString().trim());
        params.put("unit", et_unit.getText().toString().trim());
        asyncHttpClient.post(mContext, Constants.URL_REGIST, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                Util.showLoading(progressDialog);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                // A 200 status whose JSON return check passes chains straight into login with the
                // same user id and password. A 200 with a failing return check shows the
                // registration failure message instead.
                if (statusCode == 200) {
                    if (JsonParser.getReturnJson(response)) {
                        startLogin(user, pas);
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.regist_samename_fail), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.data_fail), Toast.LENGTH_SHORT).show();
                }
                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(mContext, mContext.getString(R.string.regist_fail), Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                Toast.makeText(mContext, mContext.getString(R.string.regist_fail), Toast.LENGTH_SHORT).show();
                super.onFailure(e, errorResponse);
            }

            @Override
            public void onFinish() {
                // This dismisses the loading dialog. startLogin's onStart shows it again for the
                // login request.
                Util.dismissLoading(progressDialog);
                super.onFinish();
            }
        });
    }

    /**
     * Logs in with the credentials just registered, so that a new user lands in the main screen
     * without typing them again.
     */
    private void startLogin(final String user, final String pas) {
        RequestParams params = new RequestParams();
        params.put("userid", user);
        params.put("password", pas);
        params.put("flag", "0");
        asyncHttpClient.post(mContext, Constants.URL_LOGIN, params, new JsonHttpResponseHandler() {
            @Override
            public void onStart() {
                Util.showLoading(progressDialog);
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, JSONObject response) {
                if (statusCode == 200) {
                    if (JsonParser.getReturnJson(response)) {
                        // The response is parsed only after the return check passes. A null bean
                        // is treated as a login failure.
                        LoginBean bean = JsonParser.parseLoginJson(response);
                        if (bean != null) {
                            // Marks the session as logged in and stores the password as entered,
                            // along with the user id, avatar, tip title and kind id that the
                            // server returned.
                            sharedPreferencesHelper.putValue("islogin", 1);
                            sharedPreferencesHelper.putValue("password", pas);
                            sharedPreferencesHelper.putValue("userid", bean.getUserid());
                            sharedPreferencesHelper.putValue("userheadpictrue", bean.getUserheadpictrue());
                            sharedPreferencesHelper.putValue("tiptitle", bean.getTiptitle());
                            sharedPreferencesHelper.putValue("kindid", bean.getKindid());
                            // Closes the login screen if it is still open, so that Back from
                            // MainActivity does not return to it.
                            if (LoginActivity.instance != null) {
                                LoginActivity.instance.finish();
                            }
                            mContext.startActivity(new Intent(mContext, MainActivity.class));
                            finish();
                        } else {
                            Toast.makeText(mContext, mContext.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, mContext.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(mContext, mContext.getString(R.string.data_fail), Toast.LENGTH_SHORT).show();
                }
                super.onSuccess(statusCode, response);
            }

            @Override
            public void onFailure(Throwable error, String content) {
                Toast.makeText(mContext, mContext.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                super.onFailure(error, content);
            }

            @Override
            public void onFailure(Throwable e, JSONObject errorResponse) {
                Toast.makeText(mContext, mContext.getString(R.string.login_fail), Toast.LENGTH_SHORT).show();
                super.onFailure(e, errorResponse);
            }

            @Override
            public void onFinish() {
                Util.dismissLoading(progressDialog);
                // Runs after every outcome. It cancels this context's requests and finishes the
                // screen, so a failed login also closes registration after its message.
                asyncHttpClient.cancelRequests(mContext, true);
                finish();
                super.onFinish();
            }
        });
    }

    /**
     * 获取用户类型列表
     */
    private void getKindsData() {
        // Fetches the kind list, caches it in kindBeanList and opens the picker. The picker opens
        // only when at least one kind comes back.
        if (NetUtil.checkNet(mContext)) {
            RequestParams params = new RequestParams();
            // The request is made with a null context instead of mContext.
            asyncHttpClient.get(null, Constants.URL_USER_KIND_LIST, params, new JsonHttpResponseHandler() {
                @Override
                public void onStart() {
                    Util.showLoading(progressDialog);
                    super.onStart();
                }

                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    // Only the return check is applied here, with no test of statusCode.
                    if (JsonParser.getReturnJson(response)) {
                        // Gson maps the whole response onto HttpUserKindBean. The cache is cleared
                        // before refilling, so a repeat fetch replaces the list instead of
                        // appending to it.
                        UserKindBean.HttpUserKindBean bean = new Gson().fromJson(response.toString(), UserKindBean.HttpUserKindBean.class);
                        kindBeanList.clear();
                        // A missing response list leaves the cache empty, which leads to the
                        // no-data message below.
                        if (bean.getResponse() != null) kindBeanList.addAll(bean.getResponse());
                        if (kindBeanList != null && kindBeanList.size() != 0) {
                            showKindsDialog();
                        } else {
                            Toast.makeText(mContext, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(mContext, getResources().getString(R.string.no_data), Toast.LENGTH_SHORT).show();
                    }
                    super.onSuccess(statusCode, response);
                }

                @Override
                public void onFinish() {
                    Util.dismissLoading(progressDialog);
                    // Cancels requests scoped to mContext once the list request has finished.
                    asyncHttpClient.cancelRequests(mContext, true);
                    super.onFinish();
                }
            });
        } else {
            // With no network, only a message is shown, and the cache stays empty for the next
            // tap.
            Toast.makeText(mContext, getResources().getString(R.string.no_net), Toast.LENGTH_SHORT).show();
        }
    }

}
