/*
 * Signs a user in against the server and hands off to MainActivity. Opening the screen clears the
 * stored login state and the shared token header, then refills the fields from saved credentials
 * if remembering was on. doLogin posts a signed request; on success the response's token and audit
 * status are stored, and message 1000 to mHandler saves or clears credentials before navigating. A
 * failure with code 5010 lets the user retry with reportLogin set to "true". A broadcast with
 * action RECEIVER closes the screen, and a touch-down anywhere hides the soft keyboard.
 */
package com.briroza.linjiang.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.briroza.linjiang.BaseWhiteActivity;
import com.briroza.linjiang.MainActivity;
import com.briroza.linjiang.R;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.modle.Reg;
import com.briroza.linjiang.okhttp.DigestMD5;
import com.briroza.linjiang.okhttp.HttpRequestBody;
import com.briroza.linjiang.okhttp.LJHttpClient;
import com.briroza.linjiang.sp.LJSP;
import com.briroza.linjiang.utils.EncryptUtils;
import com.briroza.linjiang.utils.LJDialog;
import com.briroza.linjiang.utils.ProcessingDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen state is the view fields bound in onCreate, the LJSP preferences instance, and
 * reportLogin, which carries the force-login choice into the next request.
 */
public class LoginActivity extends BaseWhiteActivity {

    private TextView login;
    private TextView reg;

    private TextView findPwd;
    private EditText name;
    private EditText pwd;
    private LJSP sp;
    private CheckBox remPwd;
    private RelativeLayout closeBtn;
    /**
     * Built anew by each doLogin call that passes validation, and dismissed by both the success
     * and error callbacks.
     */
    private ProcessingDialog pd;

    /**
     * Kept as a String because it is copied straight into Reg. It starts as "false" and, once set
     * to "true" from the dialog, stays so for later attempts in this activity instance.
     */
    private String reportLogin = "false";

    /**
     * Action string for the receiver registered in onCreate; any broadcast carrying it finishes
     * this screen.
     */
    public static final String RECEIVER = "reg_login";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_login);
        sp = LJSP.getInstance(this);

        // Resetting status and token on every open means reaching this screen logs out locally;
        // the header reset below stops later requests from sending the old token.
        sp.setLoginStatus(false);
        sp.setToken("");

        sp.setCanInviteStatus(false);

        LJHttpClient.headers.put("token", "");

        name = (EditText) findViewById(R.id.name);
        pwd = (EditText) findViewById(R.id.pwd);
        login = (TextView) findViewById(R.id.login);
        reg = (TextView) findViewById(R.id.reg);

        findPwd = (TextView) findViewById(R.id.find_pwd);

        remPwd = (CheckBox) findViewById(R.id.rem_pwd);

        closeBtn = (RelativeLayout) findViewById(R.id.close_btn);
        setTopViewHandler();

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        reg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, RegActivity.class));
            }
        });

        findPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Differs from the register button only by the "tag" extra, which RegActivity
                // receives as "forgetPassword".
                Intent in = new Intent(LoginActivity.this, RegActivity.class);
                in.putExtra("tag", "forgetPassword");
                startActivity(in);
            }
        });

        // The fields are filled only when the saved remember flag is true; the stored values are
        // written by mHandler case 1000 after a successful login.
        remPwd.setChecked(sp.getRemPwdStatus());
        if (remPwd.isChecked()) {
            name.setText(sp.getMobilePhone());
            pwd.setText(sp.getPassword());
        }

        // Paired with unregisterReceiver in onDestroy.
        IntentFilter filter = new IntentFilter();
        filter.addAction(RECEIVER);
        registerReceiver(receiver, filter);
    }

    private void doLogin() {
        // Values are trimmed, so input made only of spaces counts as empty and triggers the
        // matching toast.
        String nameText = name.getText().toString().trim();
        String pwdText = pwd.getText().toString().trim();

        if (nameText.equals("")) {
            Toast.makeText(this, "用户名不能为空", Toast.LENGTH_SHORT).show();
        } else if (pwdText.equals("")) {
            Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            pd = new ProcessingDialog(LoginActivity.this, "登录中", true, null);
            pd.show();
            String url = Constant.Url + Constant.LOGIN;
            Reg r = new Reg();
            r.setMobile(nameText);
            // Only the MD5 hash of the password is sent. The sign is computed from r after all
            // three fields are set, so a field changed after signing would not be covered by it.
            r.setPassword(EncryptUtils.md5(pwdText));
            r.setReportLogin(reportLogin);

            HttpRequestBody<Reg> bean = new HttpRequestBody<>();
            bean.setRequestBody(r);
            bean.setSign(DigestMD5.signHash(r));
            String json = new Gson().toJson(bean);
            LJHttpClient.post(url, json, new LJHttpClient.CallBack() {
                @Override
                public void onSuccess(final String result, final String response) {
                    pd.dismiss();
                    // The callback's result flag is compared as the string "true"; anything else,
                    // including null, takes the failure branch.
                    if ("true".equals(result)) {
                        try {
                            String token = new JSONObject(response).getJSONObject("objValue").getString("token");
                            String memberAuditStatus = new JSONObject(response).getJSONObject("objValue").getString("memberAuditStatus");
                            sp.setToken(token);
                            sp.setLoginStatus(true);
                            sp.setMemberAuditStatus(memberAuditStatus);
                            Log.d("LJ", "loginStatus:" + sp.getLoginStatus());
                            LJHttpClient.headers.put("token", token);

                            //绑定别名
                            String mobile = new JSONObject(response).getJSONObject("objValue").getString("mobile");
                            if (mobile != null && !mobile.equals("")) {
                                setAlias(mobile);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Navigation goes through mHandler, which first saves or clears the
                        // remembered credentials.
                        mHandler.sendEmptyMessage(1000);
                    } else {
                        try {
                            String code = new JSONObject(response).getString("code");
                            // 5010 is the only code answered with a dialog instead of a toast.
                            // Confirming sets reportLogin and calls doLogin again, which rereads
                            // the fields and builds a new signed request.
                            if ("5010".equals(code)) {
                                LJDialog.Builder ab = new LJDialog.Builder(LoginActivity.this);
                                ab.setTitle("提示")
                                        .setMessage("该账号已登录,是否进行强制登录？");
                                ab.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //强制登录
                                        reportLogin = "true";
                                        dialog.dismiss();
                                        doLogin();
                                    }
                                });
                                ab.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        dialog.dismiss();
                                    }
                                });
                                ab.create().show();
                            } else {
                                String msg = new JSONObject(response).getString("msg");
                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // If "code" is missing, the server's "msg" is still shown; if "msg" is
                            // missing too, nothing is shown.
                            try {
                                String msg = new JSONObject(response).getString("msg");
                                Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onError(String errorMessage, Exception e) {
                    // Every transport failure shows the same timeout toast; errorMessage and e are
                    // not used.
                    pd.dismiss();
                    Toast.makeText(LoginActivity.this, "请求超时", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Only message 1000 is handled; any other what value is ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    // The checkbox is read when the login succeeds, not when the button was
                    // pressed. When it is checked, the trimmed typed values are saved; when
                    // unchecked, the saved ones are cleared.
                    if (remPwd.isChecked()) {
                        sp.setMobilePhone(name.getText().toString().trim());
                        sp.setPassword(pwd.getText().toString().trim());
                        sp.setRemPwdStatus(true);
                    } else {
                        sp.setMobilePhone("");
                        sp.setPassword("");
                        sp.setRemPwdStatus(false);
                    }
                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                    // Finishing removes the login screen, so Back from MainActivity does not
                    // return to it.
                    finish();
                    break;
            }
        }
    };

    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context mContext, Intent mIntent) {
            // Any broadcast matching the filter closes the screen, whatever its extras.
            finish();
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
    }

    protected void hideSoftInputFromWindow() {
        // peekDecorView returns null when the window has no decor yet; in that case nothing is
        // hidden.
        View v = getWindow().peekDecorView();
        if (null != v) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(
                    INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            // Only ACTION_DOWN hides the keyboard. The event is still passed to super, so taps
            // keep reaching the views underneath.
            case MotionEvent.ACTION_DOWN:
                hideSoftInputFromWindow();
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }
}
