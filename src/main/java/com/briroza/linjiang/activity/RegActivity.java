/*
 * Runs one screen for three account flows chosen by the "tag" intent extra: "forgetPassword",
 * "modifyPassword", or anything else (including no extra) for new registration. The mode sets the
 * title and agreement row in changeUI, the code-request URL in getVer, and the submit URL, HTTP
 * call and success handling in doReg. Each request wraps a body in a signed HttpRequestBody,
 * serializes it with Gson and shows the shared ProcessingDialog while it runs. Its callback either
 * toasts the server's msg or posts a message to mHandler, which closes the screen or opens an
 * agreement page. The 60-second timer throttles repeated code requests and is cancelled in
 * onDestroy.
 */
package com.briroza.linjiang.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.briroza.linjiang.BaseH5Activity;
import com.briroza.linjiang.R;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.modle.Code;
import com.briroza.linjiang.modle.Reg;
import com.briroza.linjiang.modle.VerifyCode;
import com.briroza.linjiang.okhttp.DigestMD5;
import com.briroza.linjiang.okhttp.HttpRequestBody;
import com.briroza.linjiang.okhttp.LJHttpClient;
import com.briroza.linjiang.sp.LJSP;
import com.briroza.linjiang.utils.EncryptUtils;
import com.briroza.linjiang.utils.GlobalUtil;
import com.briroza.linjiang.utils.LJDialog;
import com.briroza.linjiang.utils.ProcessingDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RegActivity extends BaseH5Activity {
	private LJSP sp;
	private TextView exit, reg, getVer, title_text;
	private EditText phone, ver, pwd, pwd2;
	/**
	 * Progress dialog shared by every request; each new request replaces it, and each callback
	 * dismisses whichever instance the field holds at that moment.
	 */
	private ProcessingDialog pd;
	/**
	 * Mode string from the "tag" extra; a null value fails every equals check because the literals
	 * are the receivers, so it falls through to registration mode.
	 */
	private String activityType;
	private CheckBox deal_check;
	private LinearLayout deal_demo;
	private TextView regDeal, workDeal;
	/**
	 * Agreement page file name set by the tapped link and appended to urlHeader in mHandler case
	 * 2000.
	 */
	private String dealType;
	/**
	 * Base address returned by postUrlHeader; it is only read after that request succeeds.
	 */
	private String urlHeader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
		sp = LJSP.getInstance(this);
		activityType = getIntent().getStringExtra("tag");

		title_text = (TextView) findViewById(R.id.title_text);
		deal_demo = (LinearLayout) findViewById(R.id.deal_demo);
		exit = (TextView) findViewById(R.id.exit);
		reg = (TextView) findViewById(R.id.reg);
		getVer = (TextView) findViewById(R.id.ver2);
		phone = (EditText) findViewById(R.id.phone);
		ver = (EditText) findViewById(R.id.ver);
		pwd = (EditText) findViewById(R.id.pwd);
		pwd2 = (EditText) findViewById(R.id.pwd2);

		regDeal = (TextView) findViewById(R.id.reg_deal);
		workDeal = (TextView) findViewById(R.id.work_deal);
		deal_check = (CheckBox) findViewById(R.id.deal_check);
		setTopViewHandler();
		exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RegActivity.this.finish();
			}
		});

		reg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				doReg();
			}
		});
		getVer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getVer();
			}
		});
		
		regDeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each tap on either agreement link fetches the base address again; dealType is
				// set before the request so case 2000 builds the page for the link that was
				// tapped.
				dealType = "register_agreement.html";
				postUrlHeader();
			}
		});
		
		workDeal.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dealType = "labor_agreement.html";
				postUrlHeader();
				
			}
		});

		changeUI();
	}

	/**
	 * Counts 60 seconds in 1-second ticks; onTick shows whole seconds left by integer division,
	 * e.g. 59400 ms gives 59, and keeps the code button disabled until onFinish re-enables it. It
	 * is started only after a successful code request.
	 */
	CountDownTimer timer = new CountDownTimer(60000, 1000) {

		@Override
		public void onTick(long millisUntilFinished) {
			getVer.setText(millisUntilFinished / 1000 + "s后重新获取");
			getVer.setEnabled(false);
		}

		@Override
		public void onFinish() {
			getVer.setText("重新获取");
			getVer.setEnabled(true);
		}
	};



	/**
	 * Only the two password modes change the screen; registration keeps the layout's title and
	 * shows the agreement row, whose checkbox doReg requires.
	 */
	private void changeUI() {
		if ("forgetPassword".equals(activityType)) {
			title_text.setText("忘记密码");
			deal_demo.setVisibility(View.GONE);
		}
		if ("modifyPassword".equals(activityType)) {
			title_text.setText("修改密码");
			deal_demo.setVisibility(View.GONE);
		}

	}

	 /**
	  * Asks the server for the agreement pages' base address under the fixed code "ljh5_root". On
	  * success the objValue string goes to urlHeader and message 2000 opens the page; otherwise
	  * the server msg is toasted. A response lacking objValue or msg is only logged.
	  */
	 private void postUrlHeader() {
		 String url = Constant.Url + Constant.DEALURL;
		 Code c = new Code();
		 c.setCode("ljh5_root");
		 
		 HttpRequestBody<Code> bean = new HttpRequestBody<Code>();
		 bean.setRequestBody(c);
		 // The sign is computed over the inner body rather than the wrapper, and both travel
		 // together in the same JSON.
		 bean.setSign(DigestMD5.signHash(c));
		 String json = new Gson().toJson(bean);
		 pd = new ProcessingDialog(RegActivity.this, "条款获取中", true, null);
		 pd.show();
		 LJHttpClient.post(url, json, new LJHttpClient.CallBack() {
			 
			 @Override
			 public void onSuccess(String result, String response) {
				 if (pd != null) {
					 pd.dismiss();
				 }
				 if ("true".equals(result)) {
					 try {
						 urlHeader = new JSONObject(response).getString("objValue");
						 mHandler.sendEmptyMessage(2000);
					 } catch (JSONException e) {
						 e.printStackTrace();
					 }
				 } else {
					 try {
						 String msg = new JSONObject(response).getString("msg");
						 Toast.makeText(RegActivity.this, msg, 1000).show();
					 } catch (JSONException e) {
						 e.printStackTrace();
					 }
				 }
			 }
			 
			 @Override
			 public void onError(String errorMessage, Exception e) {
				 if (pd != null) {
					 pd.dismiss();
				 }
				 Toast.makeText(RegActivity.this, "条款请求失败，请重试",
							Toast.LENGTH_SHORT).show();
			 }
		 });
	 }

	/**
	 * Validates in a fixed order and stops at the first failure with one message: phone empty,
	 * phone not 11 characters, code empty, password empty, length outside 6 to 32 (so 6 and 32
	 * pass), not isNumberLetter (shown in a dialog instead of a toast), confirmation empty, then
	 * mismatch. Only after all checks pass is the URL chosen.
	 */
	public void doReg() {
		final String phoneText = phone.getText().toString().trim();
		String verCode = ver.getText().toString().trim();
		String pwdText = pwd.getText().toString().trim();
		String pwd2Text = pwd2.getText().toString().trim();
		if (phoneText.equals("")) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (phoneText.length() != 11) {
			Toast.makeText(this, "请输入有效手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		if (verCode.equals("")) {
			Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwdText.equals("")) {
			Toast.makeText(this, "密码不能为空，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		if (pwdText.length() < 6 || pwdText.length() > 32) {
			Toast.makeText(this, "密码需要大于6位且小于32位", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!GlobalUtil.isNumberLetter(pwdText)) {
			haveReg("密码须由字母与数字组成");
			return;
		}
		if (pwd2Text.equals("")) {
			Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!pwdText.equals(pwd2Text)) {
			Toast.makeText(this, "密码不一致，请重新输入", Toast.LENGTH_SHORT).show();
			return;
		}
		// The agreement checkbox is enforced only in registration mode; both password modes skip
		// it.
		String url = null;
		if ("forgetPassword".equals(activityType)) {
			url = Constant.Url + Constant.FORGOT_PWD;
		} else if ("modifyPassword".equals(activityType)) {
			url = Constant.Url + Constant.RESET_PWD;
		} else {
			url = Constant.Url + Constant.REG;
			if (!deal_check.isChecked()) {
				Toast.makeText(RegActivity.this, "请勾选用户协议", 1000).show();
				return;
			}
		}
		Reg r = new Reg();
		r.setMobile(phoneText);
		// The MD5 of the trimmed password is what gets sent; the confirmation field stays local.
		r.setPassword(EncryptUtils.md5(pwdText));
		r.setSecurityCode(verCode);
		HttpRequestBody<Reg> bean = new HttpRequestBody<Reg>();
		bean.setRequestBody(r);
		bean.setSign(DigestMD5.signHash(r));
		
		String json = new Gson().toJson(bean);
		pd = new ProcessingDialog(RegActivity.this, "请稍等", true, null);
		pd.show();
		// Password change goes through postToken while forget-password and registration use post;
		// both branches send message 1000 on success.
		if ("modifyPassword".equals(activityType)) {
			LJHttpClient.postToken(url, json, new LJHttpClient.CallBack() {

				@Override
				public void onSuccess(String result, String response) {
					if (pd != null) {
						pd.dismiss();
					}
					if ("true".equals(result)) {
						String msg = "密码修改成功";
						Toast.makeText(RegActivity.this, msg, 1000).show();
						mHandler.sendEmptyMessage(1000);
					} else {
						try {
							String msg = new JSONObject(response).getString("msg");
							Toast.makeText(RegActivity.this, msg, 1000).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onError(String errorMessage, Exception e) {
					if (pd != null) {
						pd.dismiss();
					}
					Toast.makeText(RegActivity.this, errorMessage,
							Toast.LENGTH_SHORT).show();
				}
			});
		} else {
			
			LJHttpClient.post(url, json, new LJHttpClient.CallBack() {

				@Override
				public void onSuccess(String result, String response) {
					if (pd != null) {
						pd.dismiss();
					}
					if ("true".equals(result)) {
						String msg;
						if ("forgetPassword".equals(activityType)) {
							msg = "密码修改成功";
						} else {
							msg = "注册成功";
						}
						Toast.makeText(RegActivity.this, msg, 1000).show();
						
						// When the response carries objValue, the new session is saved in LJSP and
						// the token is put into the shared LJHttpClient.headers map; the alias is
						// set only for a non-empty mobile. A JSONException here is logged and
						// message 1000 is still sent, because that send follows the try.
						try {
							if(new JSONObject(response).has("objValue")){
								String token = new JSONObject(response).getJSONObject("objValue").getString("token");
								String memberAuditStatus = new JSONObject(response).getJSONObject("objValue")
										.getString("memberAuditStatus");
								sp.setToken(token);
								sp.setLoginStatus(true);
								sp.setMemberAuditStatus(memberAuditStatus);
								Log.d("LJ", "loginStatus:"+sp.getLoginStatus());
								LJHttpClient.headers.put("token",token);
								
								String mobile = new JSONObject(response).getJSONObject("objValue").getString("mobile");
								if (mobile != null && !mobile.equals("")) {
									setAlias(mobile);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						mHandler.sendEmptyMessage(1000);
					} else {
						try {
							String msg = new JSONObject(response).getString("msg");
							Toast.makeText(RegActivity.this, msg, 1000).show();
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

				@Override
				public void onError(String errorMessage, Exception e) {
					if (pd != null) {
						pd.dismiss();
					}
					Toast.makeText(RegActivity.this, errorMessage,
							Toast.LENGTH_SHORT).show();
				}
			});
		}

	}



	/**
	 * Disables the button first so repeated taps cannot queue more requests; every failure path
	 * re-enables it, and on success the timer takes over. Both password modes use the
	 * forgot-password endpoint, and the phone is appended to the URL as well as sent in the signed
	 * body.
	 */
	public void getVer() {
		getVer.setEnabled(false);
		final String phoneText = phone.getText().toString().trim();
		if (phoneText.equals("")) {
			Toast.makeText(this, "手机号不能为空", Toast.LENGTH_SHORT).show();
			getVer.setEnabled(true);
			return;
		}
		if (!GlobalUtil.isMobileNo(phoneText)) {
			Toast.makeText(this, "请输入有效手机号码", Toast.LENGTH_SHORT).show();
			getVer.setEnabled(true);
			return;
		}
		String url = null;
		if ("forgetPassword".equals(activityType)) {
			url = Constant.Url + Constant.GET_FORGOTPWD_VERCODE + phoneText;
		} else if ("modifyPassword".equals(activityType)) {
			url = Constant.Url + Constant.GET_FORGOTPWD_VERCODE + phoneText;
		} else {
			url = Constant.Url + Constant.GETVERCODE + phoneText;
		}
		
		VerifyCode codeBean = new VerifyCode();
		codeBean.setMobileNum(phoneText);
		
		HttpRequestBody<VerifyCode> bean = new HttpRequestBody<VerifyCode>();
		bean.setRequestBody(codeBean);
		bean.setSign(DigestMD5.signHash(codeBean));
		String json = new Gson().toJson(bean);
		pd = new ProcessingDialog(RegActivity.this, "验证码获取中", true, null);
		pd.show();
		LJHttpClient.post(url, json, new LJHttpClient.CallBack() {

			@Override
			public void onSuccess(String result, String response) {
				getVer.setEnabled(true);
				if (pd != null) {
					pd.dismiss();
				}
				// Only the literal "false" counts as failure; any other result starts the
				// countdown. Codes "-1" and "102" get a dialog that must be dismissed, other
				// failures a toast.
				if ("false".equals(result)) {
					try {
						String msg = new JSONObject(response).getString("msg");
						String code = new JSONObject(response).getString("code");
						if (code.equals("-1") || code.equals("102")) {
							haveReg(msg);
						} else {
							Toast.makeText(RegActivity.this, msg, 1000).show();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				} else {
					timer.start();
				}
			}

			@Override
			public void onError(String errorMessage, Exception e) {
				Toast.makeText(RegActivity.this, "获取验证码失败！", Toast.LENGTH_SHORT)
						.show();
				if (pd != null) {
					pd.dismiss();
				}
				getVer.setEnabled(true);
			}
		});

	}

	/**
	 * Shows msg in a modal LJDialog whose single confirm button only dismisses it; used for the
	 * password-format error and the two code-request failure codes.
	 */
	private void haveReg(String msg) {
		LJDialog.Builder builder = new LJDialog.Builder(RegActivity.this);
		builder.setMessage(msg);
		builder.setTitle("提示");
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}
	
	/**
	 * Created while the activity is constructed, so handleMessage runs on the main thread's
	 * looper.
	 */
	private Handler mHandler = new Handler() {
		 @Override
		 public void handleMessage(Message msg) {
			 switch (msg.what) {
			 // registration or password change succeeded
			 case 1000:
				 RegActivity.this.finish();
				 // Only a new registration broadcasts LoginActivity.RECEIVER after finishing; the
				 // password flows just close.
				 if(!"forgetPassword".equals(activityType) && !"modifyPassword".equals(activityType)){
					 Intent intent = new Intent();
					 intent.setAction(LoginActivity.RECEIVER);
					 sendBroadcast(intent);
				 }
				 
				 break;
			 // agreement url loaded, open it
			 case 2000:
				 // Plain concatenation with no separator added, so urlHeader must already end with
				 // whatever the page path needs.
				 String url = urlHeader + dealType;
				 Log.d("LJ", "url"+url);
				 Intent i = new Intent(RegActivity.this,H5WithTitleActivity.class);
					i.putExtra("fileUrl", url);
					startActivity(i);
				 break;
			 }
		 }
	 };

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling keeps onTick and onFinish from touching views after the screen is destroyed.
		timer.cancel();
	}
}
