/*
 * Signs a user in with a phone number and a four-character SMS code by sending GET requests
 * through the shared Volley request queue. Tapping the SMS button checks the number, hides the
 * button behind a 60-second countdown and asks the backend to send a code; only after that is the
 * code field made editable. Tapping sign-in sends the code together with the app's device id. On a
 * "success" status it stores the returned account id in the User singleton, saves it and passes
 * the account URL to the host activity through SigninFragmentListener.
 */
package com.renmevia.shangcheng.user;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.renmevia.shangcheng.MainActivity;
import com.renmevia.shangcheng.MyApplication;
import com.renmevia.shangcheng.R;
import com.renmevia.shangcheng.utils.MySingleton;
import com.renmevia.shangcheng.utils.Utils;

import org.json.JSONObject;

public class SigninFragment extends Fragment {
    /**
     * Set in onCreate and used as the context for toasts and the request queue.
     */
    private Context mActivity;
    /**
     * Holds the number read the last time the SMS button was tapped.
     */
    private String phone = "";
    private EditText input_phone, input_sms;
    private ImageView ivSMSBtn;
    private TextView tvCountdown;
    /**
     * Must be set through setCallbackListener before a sign-in succeeds, because the success
     * handler calls it without a null check.
     */
    SigninFragmentListener callback;
    /**
     * The root view is kept so that beginCountdown can look up the SMS button and the countdown
     * label after onCreateView has returned.
     */
    private View mView;

    public interface SigninFragmentListener {
        void showUserAccountCenter(String url);
    }

    /**
     * The activity must be a MainActivity, because any other type makes the cast throw
     * ClassCastException.
     */
    public void setCallbackListener(Activity activity) {
        callback = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signin, container, false);
        mView = view;
        input_phone = view.findViewById(R.id.input_phone);
        input_sms = view.findViewById(R.id.input_sms);
        ImageView iv = view.findViewById(R.id.btn_sms);
        Utils.blackButton(iv);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                phone = input_phone.getText().toString();

                // The countdown starts before the request is sent, so the button stays hidden for
                // 60 seconds even if the request fails.
                if (isValidPhone(phone)) {
                    beginCountdown();
                    requestSMS(phone);
                }
            }
        });

        // The code field stays inert until requestSMS enables it, so no code can be typed before
        // one has been requested.
        input_sms.setEnabled(false);
        input_sms.setFocusable(false);

        ImageView btn_signin = view.findViewById(R.id.btn_signin);
        Utils.blackButton(btn_signin);
        btn_signin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String smsCode = input_sms.getText().toString();
                // Only the length is checked, so any four characters pass, for example "12ab"; any
                // other length only shows a toast.
                if (smsCode.equals("") || smsCode.length() != 4) {
                    Utils.showCenterToast(mActivity, "请输入有效验证码");
                } else {
                    MyApplication globals = (MyApplication) MyApplication.getmContext();
                    // The code and the device id are joined into the query string without URL
                    // encoding.
                    String url = "https://www.acmestore.example/store/?q=ltbook/ajax&action=appBindAccountByCode&smscode=" + smsCode + "&deviceid=" + globals.deviceIDValue;
                    JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                            Request.Method.GET,
                            url,
                            null,
                            new Response.Listener<JSONObject>() {
                                @Override
                                public void onResponse(JSONObject response) {
                                    Log.v("SIGNIN", response.optString("status") + response.toString());
                                    // Any status other than "success" is only logged, and so is a
                                    // missing status, because optString then returns an empty
                                    // string; the user sees no message.
                                    if (response.optString("status").equals("success")) {
                                        Utils.showCenterToast(mActivity, "登录成功");

                                        String accountID = response.optString("accountid");
                                        User user = User.getInstance(mActivity);
                                        user.setuID(accountID);
                                        user.saveData();

                                        // The account page URL is built from the new account id
                                        // and the device id that the User instance holds.
                                        String url = User.getAccountURL(accountID, user.getDeviceID());
                                        callback.showUserAccountCenter(url);
                                    } else {
                                        Log.v("SIGNIN", response.optString("status") + response.toString());
                                    }
                                }
                            },
                            new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    // Network and parse failures are only printed, and the screen
                                    // stays as it was.
                                    error.printStackTrace();
                                }
                            });

                    MySingleton.getInstance(mActivity).getRequestQueue().add(jsonObjectRequest);
                }
            }
        });

        return view;
    }

    /**
     * Accepts exactly 11 characters that start with '1': "13812345678" passes, while "23812345678"
     * or a 10-character number fails. Digits are not checked. The method shows the toast itself on
     * failure, so callers only need to branch on the result.
     */
    public boolean isValidPhone(String phone) {
        boolean res = false;
        if (!phone.equals("") && phone.length() == 11 && phone.charAt(0) == '1') {
            res = true;
        }
        if (!res) {
            Utils.showCenterToast(mActivity, "请输入您的手机号");
        }
        return res;
    }

    /**
     * Looks both views up again from mView and swaps the SMS button for the countdown label, which
     * starts at 60.
     */
    public void beginCountdown() {
        ivSMSBtn = mView.findViewById(R.id.btn_sms);
        ivSMSBtn.setVisibility(View.INVISIBLE);

        tvCountdown = mView.findViewById(R.id.text_countdown);
        tvCountdown.setVisibility(View.VISIBLE);
        tvCountdown.setText("60秒");
        countdown(60);
    }

    /**
     * Counts down by recursion. Each call above zero posts one Runnable that shows seconds−1 and
     * then calls countdown again, so countdown(60) shows 59 down to 0 over 60 seconds. The call
     * with 0 hides the label and brings the button back. The no-argument Handler binds to the
     * current thread's looper, so this must run on the UI thread.
     */
    public void countdown(final int seconds) {
        if (seconds > 0) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int t = seconds - 1;
                    tvCountdown.setText(t + "秒");
                    countdown(t);
                }
            }, 1000);
        } else {
            tvCountdown.setVisibility(View.INVISIBLE);
            ivSMSBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Enables the code field before the request is sent, so the field becomes editable even if the
     * request later fails.
     */
    public void requestSMS(String phone) {
        input_sms.setEnabled(true);
        input_sms.setFocusable(true);
        input_sms.setFocusableInTouchMode(true);

        MyApplication globals = (MyApplication) MyApplication.getmContext();
        String url = "https://www.acmestore.example/store/?q=ltbook/ajax&action=appRequestSMSCode&phone=" + phone + "&deviceid=" + globals.deviceIDValue;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                url,
                null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.v("SIGNIN", response.optString("status") + response.toString());
                        // A toast appears only when the status is "success"; any other reply is
                        // only logged.
                        if (response.optString("status").equals("success")) {
                            Utils.showCenterToast(mActivity, "验证码已发送");
                        } else {
                            Log.v("SIGNIN", response.optString("status") + response.toString());
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        error.printStackTrace();
                    }
                });

        MySingleton.getInstance(mActivity).getRequestQueue().add(jsonObjectRequest);
    }
}
