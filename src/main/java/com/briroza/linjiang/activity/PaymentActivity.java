/*
 * Lets the user pay an order, passed in by order id and display total, through one of three
 * channels: Alipay, WeChat Pay or UnionPay. Each channel sends the same request to its own server
 * endpoint through LJHttpClient.postToken: the order id plus its DigestMD5 signature, serialized
 * with Gson. The reply is handed to that channel's SDK. Results come back three ways: Alipay
 * through a worker thread posting to mHandler, WeChat through a broadcast to `receiver` forwarded
 * to mHandler, and UnionPay through onActivityResult. On success each path broadcasts
 * H5Activity.RECEIVER and finishes.
 */
package com.briroza.linjiang.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.briroza.linjiang.BaseH5Activity;
import com.briroza.linjiang.Manifest;
import com.briroza.linjiang.R;
import com.briroza.linjiang.constant.Constant;
import com.briroza.linjiang.modle.OrderId;
import com.briroza.linjiang.okhttp.DigestMD5;
import com.briroza.linjiang.okhttp.HttpRequestBody;
import com.briroza.linjiang.okhttp.LJHttpClient;
import com.briroza.linjiang.utils.PayResult;
import com.briroza.linjiang.utils.ProcessingDialog;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Handler.Callback so that `handler`, built with this as its callback, delivers
 * UnionPay trade numbers to handleMessage(Message).
 */
public class PaymentActivity extends BaseH5Activity implements View.OnClickListener, Handler.Callback, Runnable {
	/**
	 * Action that `receiver` listens for; the broadcast must carry an int errCode extra, since
	 * onReceive reads it from the extras directly.
	 */
	public static final String RECEIVER = "weixin_pay";
	private Context mContext;
	private IWXAPI wxApi;
	private PayReq req;
	private ProcessingDialog pd;
	private String orderId;
	private String TN_URL_01 = "";
	/**
	 * Mode string passed with the trade number to the UnionPay plugin and to verify.
	 */
	private final String mMode = "00";
	private TextView back_btn;
	private TextView total_price;
	private String paycount;
	/**
	 * Last WeChat result code, stored as text by the receiver (int -2 becomes "-2") and compared
	 * in mHandler's REQUEST_PAY_WX case.
	 */
	private String errCode = "";
	private RelativeLayout zhifubaoLayout;
	private RelativeLayout weixinLayout;
	private RelativeLayout yinlianLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paymentchoose);
		setTopViewHandler();
		mContext =this;
		// Must exist before any UnionPay request, because goUpPay's callback posts the trade
		// number through it.
		handler = new Handler(this);
		Intent i = getIntent();
		// orderId is sent to every payment endpoint; paycount is only shown as the total price
		// text.
		orderId = i.getStringExtra("orderId");
		paycount = i.getStringExtra("paycount");
		
		IntentFilter filter=new IntentFilter();
		filter.addAction(RECEIVER);
		// Only senders holding this permission can deliver; the registration is undone in
		// onDestroy.
		registerReceiver(receiver, filter, Manifest.permission.JPUSH_MESSAGE, null);
		initView();
	}

	/* 支付结束回调方法 */
	private static final int ALIPAY = 1;
	/**
	 * what code for Alipay results posted from goAliPay's worker thread; the ALIPAY case does
	 * nothing.
	 */
	private static final int SDK_PAY_FLAG = 2;
	private Handler handler = null;
	private BroadcastReceiver receiver=new BroadcastReceiver() {
		public void onReceive(Context mContext,Intent intent){  
			// The int code becomes text, e.g. 0 gives "0", and is handled by mHandler under
			// REQUEST_PAY_WX.
			errCode = intent.getExtras().getInt("errCode")+"";
			mHandler.obtainMessage(REQUEST_PAY_WX).sendToTarget();
		}
		};
		
	public static final int REQUEST_PAY_WX = 3;
	/**
	 * Shared by the Alipay worker thread and the WeChat receiver; msg.what tells them apart.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			Log.i("LJ", "msg.what == " + msg.what);
			Log.i("LJ", "msg.obj == " + msg.obj);
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				String resultInfo = payResult.getResult();
				Log.d("LJ", "resultInfo==>>"+resultInfo);
				// "9000" reports success, notifies H5Activity and closes; "8000" only says the
				// result is being confirmed and keeps the screen open; any other value shows
				// failure.
				String resultStatus = payResult.getResultStatus();
				Log.d("LJ", "resultStatus==>>"+resultStatus);
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知
					Toast.makeText(PaymentActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();		
					// Broadcasting H5Activity.RECEIVER is how every successful channel tells the
					// H5 screen before this one finishes.
					intent.setAction(H5Activity.RECEIVER);
					sendBroadcast(intent);
					finish();
				} else if(TextUtils.equals(resultStatus,"8000")){
					Toast.makeText(PaymentActivity.this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else{
					Toast.makeText(PaymentActivity.this, "支付失败", Toast.LENGTH_SHORT).show();
				}
				break;
			}
			case REQUEST_PAY_WX:
				// "0" is success, "-2" cancel, "-1" error; any other code shows nothing and leaves
				// the screen open.
				if(errCode.equals("0")){  
					Toast.makeText(PaymentActivity.this, "支付成功",Toast.LENGTH_SHORT).show();  
					Intent intent = new Intent();		
					intent.setAction(H5Activity.RECEIVER);
					sendBroadcast(intent);
					finish();
				}else if(errCode.equals("-2")){
					Toast.makeText(PaymentActivity.this, "支付取消",Toast.LENGTH_SHORT).show();  
				}else if(errCode.equals("-1")){
					Toast.makeText(PaymentActivity.this, "支付错误",Toast.LENGTH_SHORT).show();  
				}  
				break;
			case ALIPAY:
				break;
			}
		}
	};

	private void initView(){
		back_btn = (TextView) findViewById(R.id.title_icon);
		back_btn.setOnClickListener(this);
		total_price = (TextView) findViewById(R.id.total_price);
		total_price.setText(paycount);
		zhifubaoLayout = (RelativeLayout) findViewById(R.id.zhifubao);
		zhifubaoLayout.setOnClickListener(this);
		weixinLayout = (RelativeLayout) findViewById(R.id.weixin);
		weixinLayout.setOnClickListener(this);
		yinlianLayout = (RelativeLayout) findViewById(R.id.yinlian);
		yinlianLayout.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String msg = "";
		/*
		 * 支付控件返回字符串:success、fail、cancel
		 * 分别代表支付成功，支付失败，支付取消
		 */
		if (data == null) {
			return;
		}
		String str = data.getExtras().getString("pay_result");
		if (str.equalsIgnoreCase("success")) {
			// 如果想对结果数据验签，可使用下面这段代码，但建议不验签，直接去商户后台查询交易结果
			if (data.hasExtra("result_data")) {
				String result = data.getExtras().getString("result_data");
				// result_data that is not JSON or lacks sign or data ends in the catch and shows
				// no message.
				try {
					JSONObject resultJson = new JSONObject(result);
					String sign = resultJson.getString("sign");
					String dataOrg = resultJson.getString("data");
					// 验签证书同后台验签证书
					// 此处的verify，商户需送去商户后台做验签
					boolean ret = verify(dataOrg, sign, mMode);
					if (ret) {
						// 验证通过后，显示支付结果
						msg = "支付成功！";
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
						Intent intent = new Intent();
						intent.setAction(H5Activity.RECEIVER);
						sendBroadcast(intent);
						finish();
					} else {
						// 验证不通过后的处理
						// 建议通过商户后台查询支付结果
						msg = "支付失败！";
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
				}
			} else {
				// 未收到签名信息
				// 建议通过商户后台查询支付结果
				msg = "支付成功！";
				Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent();		
				intent.setAction(H5Activity.RECEIVER);
				sendBroadcast(intent);
				finish();
			}
		} else if (str.equalsIgnoreCase("fail")) {
			msg = "支付失败！";
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		} else if (str.equalsIgnoreCase("cancel")) {
			msg = "用户取消了支付";
			Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onClick(View v) {
		// Each payment row starts its own request; the back icon just closes the screen.
		switch(v.getId()){
		case  R.id.zhifubao:
			goAlipay();
			break;
		case R.id.weixin:
			getPrepay_id();
			break;
		case R.id.yinlian:
			// UnionPay is checked for its installed service before any request; WeChat is checked
			// only after the server reply in getPrepay_id.
			if(UPPayAssistEx.checkInstalled(mContext)){
				goUpPay();
			}else{
				Toast.makeText(this, "请先安装银联在线支付服务!", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.title_icon:
			finish();
			break;
		}
	}
	
	public void goAlipay(){
		
 		String url = Constant.Url + Constant.ALIPAY;

 		OrderId id = new OrderId();
 		id.setOrderId(orderId);
		
		HttpRequestBody<OrderId> bean = new HttpRequestBody<OrderId>();
		bean.setRequestBody(id);
		// The same request shape, order id plus the MD5 signature of that id object, is built by
		// all three channel methods.
		bean.setSign(DigestMD5.signHash(id));
		
		String json = new Gson().toJson(bean);

		LJHttpClient.CallBack callBack = new LJHttpClient.CallBack() {

			@Override
			public void onSuccess(String result, String response) {
				try {
					
					// A reply with objValue carries the full Alipay order string. Otherwise the
					// server's msg is shown, and a reply lacking both keys falls into the catch.
					if(new JSONObject(response).has("objValue")){
						String orderInfo = new JSONObject(response).getString("objValue");		
						goAliPay(orderInfo);						
					}else{
						Toast.makeText(PaymentActivity.this, new JSONObject(response).getString("msg"), Toast.LENGTH_SHORT).show();
					}
			
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(PaymentActivity.this, "支付信息请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String errorMessage, Exception e) {
				Toast.makeText(PaymentActivity.this, "支付信息请求失败", Toast.LENGTH_SHORT).show();
			}
		};
		
		LJHttpClient.postToken(url, json, callBack);
	
        
	
	}
	
	
	public void getPrepay_id(){
 		// The dialog is dismissed on every callback path: at the start of onSuccess, in the catch
 		// and in onError.
 		pd = new ProcessingDialog(PaymentActivity.this, "加载中...", true, null);
 		pd.show();
 		String url = Constant.Url + Constant.WEIXIN_ALIPAY;

 		OrderId id = new OrderId();
 		id.setOrderId(orderId);
		
		HttpRequestBody<OrderId> bean = new HttpRequestBody<OrderId>();
		bean.setRequestBody(id);
		bean.setSign(DigestMD5.signHash(id));
		
		String json = new Gson().toJson(bean);

		LJHttpClient.CallBack callBack = new LJHttpClient.CallBack() {

			@Override
			public void onSuccess(String result, String response) {
				try {
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					boolean resultEty = new JSONObject(response).getBoolean("result");
						if(resultEty){
							// objValue must hold all seven keys. A missing one throws
							// JSONException and shows the request failure toast.
							String appId = new JSONObject(response).getJSONObject("objValue").getString("appid");
							String partnerId = new JSONObject(response).getJSONObject("objValue").getString("partnerId");
							String prepayId = new JSONObject(response).getJSONObject("objValue").getString("prepayId");
							String packages = new JSONObject(response).getJSONObject("objValue").getString("packages");
							String noncestr = new JSONObject(response).getJSONObject("objValue").getString("noncestr");
							String timestamp = new JSONObject(response).getJSONObject("objValue").getString("timestamp");
							String sign = new JSONObject(response).getJSONObject("objValue").getString("sign");
							
							req = new PayReq();
							req.appId = appId;
							req.partnerId = partnerId;
							req.prepayId = prepayId;
							req.packageValue = packages;
							req.nonceStr = noncestr;
							req.timeStamp = timestamp;
							req.sign = sign;
	
							// Created per request with the appid from the reply. The payment
							// outcome does not come back here; this screen learns it only from a
							// broadcast to `receiver`.
							wxApi = WXAPIFactory.createWXAPI(PaymentActivity.this, appId);
							if(wxApi.isWXAppInstalled()){
								wxApi.registerApp(appId);
								wxApi.sendReq(req);
							}else{
								Toast.makeText(PaymentActivity.this, "请先安装微信客户端！", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(PaymentActivity.this, "支付信息请求失败", Toast.LENGTH_SHORT).show();
						}
		
				} catch (Exception e) {
					e.printStackTrace();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
					Toast.makeText(PaymentActivity.this, "支付信息请求失败", Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void onError(String errorMessage, Exception e) {
				Toast.makeText(PaymentActivity.this, "支付信息请求失败", Toast.LENGTH_SHORT).show();
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		};
		
		LJHttpClient.postToken(url, json, callBack);
	}
	
	
	
	public void goUpPay(){
 		// For UnionPay the dialog stays up until handleMessage runs, unless the request fails or
 		// the reply says result is false.
 		pd = new ProcessingDialog(PaymentActivity.this, "加载中...", true, null);
 		pd.show();

 		String url = Constant.Url + Constant.UPPAY_ALIPAY;

 		OrderId id = new OrderId();
 		id.setOrderId(orderId);
		
		HttpRequestBody<OrderId> bean = new HttpRequestBody<OrderId>();
		bean.setRequestBody(id);
		bean.setSign(DigestMD5.signHash(id));
		
		String json = new Gson().toJson(bean);

		LJHttpClient.CallBack callBack = new LJHttpClient.CallBack() {

			@Override
			public void onSuccess(String result, String response) {
				try {	
					boolean resultEty = new JSONObject(response).getBoolean("result");
					if(resultEty){
						// The trade number goes through `handler` with what left at 0, since
						// handleMessage reads only obj.
						String tn = new JSONObject(response).getJSONObject("objValue").getString("tn");
						Message msg = handler.obtainMessage();
						msg.obj = tn;
						handler.sendMessage(msg);
					}else{
						if (pd != null && pd.isShowing()) {
							pd.dismiss();
						}
						Toast.makeText(PaymentActivity.this, "支付信息请求失败", Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// A parse error here only closes the dialog, with no toast.
					e.printStackTrace();
					if (pd != null && pd.isShowing()) {
						pd.dismiss();
					}
				}
			}

			@Override
			public void onError(String errorMessage, Exception e) {
				// Network errors only close the dialog, with no message.
				if (pd != null && pd.isShowing()) {
					pd.dismiss();
				}
			}
		};
		
		LJHttpClient.postToken(url, json, callBack);
		
	
	}
	@Override
	public void run() {
	}

	/**
	 * Called by goAlipay with the order string from the server.
	 */
	public void goAliPay(final String orderInfo) {
		/**
		 * 完整的符合支付宝参数规范的订单信息来自于服务端
		 */
		final Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PaymentActivity.this);
				// 调用支付接口
				String result = alipay.pay(orderInfo, true);
				Log.d("LJ", "result==>>"+result);
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		
		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	//调用插件
	public void doStartUnionPayPlugin(Activity activity, String tn, String mode) {
		// Starts the UnionPay plugin; its outcome returns through onActivityResult as pay_result.
		UPPayAssistEx.startPay(activity, null, null, tn, mode);
	}
	@Override
	public boolean handleMessage(Message msg) {
		if (pd != null && pd.isShowing()) {
			pd.dismiss();
		}
		// A null or empty tn shows a retry alert instead of starting the plugin, e.g. when the
		// reply's tn is an empty string.
		if (null == msg.obj||((String) msg.obj).length() == 0 ) {
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("错误提示");
			builder.setMessage("网络连接失败,请重试!");
			builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else {
			String tn = (String) msg.obj;
			doStartUnionPayPlugin(this, tn, mMode);
		}
		// Returning false lets the Handler also run its own handleMessage, which does nothing by
		// default.
		return false;
	}
	private boolean verify(String msg, String sign64, String mode) {
		// 此处的verify，商户需送去商户后台做验签，因此方法需放到商户后台
		return true;
	}


	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate; each registration needs exactly one
		// unregister.
		unregisterReceiver(receiver);
	}
}
