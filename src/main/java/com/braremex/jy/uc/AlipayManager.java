/*
 * Connects a Unity game to two payment paths: an Alipay secure-pay plugin and a mobile-billing
 * Purchase SDK. The single instance is built by init, which sets up Purchase; an exception in
 * setup or a failed init result leaves purchase null, and then payWithMM refuses orders. Each
 * public entry method posts its *2 counterpart onto mHandler, so that work runs on the looper of
 * the thread that built the instance. The Alipay plugin sends its result back to mHandler as a
 * message with what 1. Outcomes reach Unity through UnitySendMessage on the "MsgRoot" object, or
 * appear as dialogs.
 */
package com.braremex.jy.uc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import com.alipay.android.appDemo4.BaseHelper;
import com.alipay.android.appDemo4.MobileSecurePayHelper;
import com.alipay.android.appDemo4.MobileSecurePayer;
import com.alipay.android.appDemo4.ResultChecker;
import com.zentezo.demo.IAPAdapter;
import com.braremex.jy.R;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import mm.purchasesdk.Purchase;

public class AlipayManager {
	/**
	 * Assigned only by init and stays null until init runs, so callers must call init first.
	 */
	public static AlipayManager instance;
	public Activity activity;
	private ProgressDialog mProgress = null;	
	private String outTradeNo;
	private static final String MM_APPID = "YOUR_MM_APPID";//移动基地应用ID 
	private static final String MM_APPKEY = "YOUR_MM_APPKEY";//移动基地应用计费代码
	private Purchase purchase;
	
	private AlipayManager(Activity activity)
	{
		this.activity = activity;
		
		// 将appId和appKey传入后，完成sdk的初始化
		purchase = Purchase.getInstance();
		
		// Either setup step can throw; its catch sets purchase to null, and that later makes
		// payWithMM return false.
		try {
			purchase.setAppInfo(MM_APPID, MM_APPKEY);
		} catch (Exception e1) {
			e1.printStackTrace(); 
			this.purchase = null;
		}
	 
		// 初始化
		 
		try {
			// iapAdapter is a field initializer, so it is already set when the constructor body
			// passes it here.
			purchase.init(activity, iapAdapter); 
		} catch (Exception e) {
			e.printStackTrace();
			this.purchase = null;
		}
	}
	
	private IAPAdapter iapAdapter = new IAPAdapter() {
		
		@Override
		public void onInitFinish(int code) { 
			// Any init result other than 100 disables the mobile-billing path by clearing
			// purchase.
			if(code != 100)
				purchase = null;
		}
		
		 

		@Override
		public void onBillingFinish(int code, HashMap arg1) {
			// Codes 102 and 104 count as success here, matching IAPAdapter; other codes send
			// nothing to Unity.
			if (code == 102 || code == 104)
			{
				String orderID = (String)arg1.get("OrderId");
				// A missing or blank order id is not forwarded, so Unity hears only about orders
				// that have an id.
				if (orderID != null && orderID.trim().length() != 0)
				{
					UnityPlayer.UnitySendMessage("MsgRoot", "OnPayYDResult", orderID);
				}
				
				String tradeID = (String)arg1.get("TradeID");
				
				System.out.println("tradeID:"+tradeID);
				System.out.println("orderID:"+orderID);
			}
		}
	}; 
 
	public static void init(Activity activity){instance = new AlipayManager(activity);}
	
	public void pay(final String info)
	{
		mHandler.post(new Runnable() {
            public void run() {             	
                pay2(info);
            }
        });	
	}
	
	public void pay2(String info)
	{
		// check to see if the MobileSecurePay is already installed.
		// 检测安全支付服务是否安装
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);
		boolean isMobile_spExist = mspHelper.detectMobile_sp();

		// Without the plugin, nothing else happens and Unity receives no result message.
		if (isMobile_spExist) {
			try{
				// 调用pay方法进行支付
				MobileSecurePayer msp = new MobileSecurePayer();
				boolean bRet = msp.pay(info, mHandler, 
						1, activity);
				if (bRet) {
					// show the progress bar to indicate that we have started
					// paying.
					// 显示“正在支付”进度条
					closeProgress();
					// Any earlier progress dialog is dismissed first, so only one stays open.
					mProgress = BaseHelper.showProgress(activity, null, "正在支付", false,
							true);
					mProgress.setOnCancelListener(new AlixOnCancelListener(activity));
					
					// Unity gets an empty OnPayYDResult as soon as payment starts; the real
					// outcome arrives later through mHandler.
					UnityPlayer.UnitySendMessage("MsgRoot", "OnPayYDResult", "");
				}

			}catch (Exception e) {
				// Any exception from the plugin calls is reported only as a short toast.
				Toast.makeText(activity, R.string.remote_call_failed,
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	public void isPay()
	{
		mHandler.post(new Runnable() {
            public void run() {             	
                isPay2();
            }
        });	
	}
	
	public void isPay2()
	{
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);
		// Unity receives "1" when the plugin is present and "0" otherwise.
		UnityPlayer.UnitySendMessage("MsgRoot", "SetPayType", mspHelper.isMobile_spExist() ? "1" : "0");
	}
	
	public void installPlug()
	{
		mHandler.post(new Runnable() {
            public void run() {             	
            	installPlug2();
            }
        });	
	}
	
	public void installPlug2()
	{
		MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);
		mspHelper.detectMobile_sp();
	}
	
	/****************************************************************
	 * 
	 * mHandler 这里接收并处理来自服务人员远程支付服务返回的支付结果信息
	 * 
	 ***************************************************************/
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				String strRet = (String) msg.obj;
				switch (msg.what) {
				// 1 matches the code passed to msp.pay, so plugin results arrive here; other
				// message codes are only passed to super.
				case 1: {
					closeProgress();

					BaseHelper.log("WLCS_PAY", strRet);

					// 处理交易结果
					try { 
						String tradeStatus = "resultStatus={";
						int imemoStart = strRet.indexOf("resultStatus=");		                	 
						imemoStart+=tradeStatus.length();		                
						int imemoEnd = strRet.indexOf("};memo=");
						// Example: for "resultStatus={9000};memo={}" the start is 0 + 14 = 14 and
						// "};memo=" sits at 18, which gives "9000". If "};memo=" is absent,
						// substring throws and the catch below shows the raw result string.
						tradeStatus = strRet.substring(imemoStart, imemoEnd);
						
						ResultChecker resultChecker = new ResultChecker(strRet);
						int retVal = resultChecker.checkSign();//解析验证签名
						// 验证签名成功，判断返回码，成功为9000
						if (retVal == 1) 
						{
							BaseHelper.showDialog(activity, "提示", activity
									.getResources().getString(
											R.string.check_sign_failed),
									android.R.drawable.ic_dialog_alert);
						}else if(tradeStatus.equals("9000"))//交易支付成功
						{   
							UnityPlayer.UnitySendMessage("MsgRoot", "OnPayResult", tradeStatus);								
						}
						else
						{
							BaseHelper.showDialog(activity, "提示", "支付失败。交易状态码:"+tradeStatus,
									R.drawable.infoicon);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						BaseHelper.showDialog(activity, "提示", strRet,
								R.drawable.infoicon);
					}
					break;
				}
				}

				super.handleMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}; 
	
	/**
	 * Safe to call repeatedly; clearing the field after dismiss makes later calls no-ops.
	 */
	void closeProgress() {
		try {
			if (mProgress != null) {
				mProgress.dismiss();
				mProgress = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	String getCharset() {
		return "charset=\"utf-8\"";
	}
	
	public boolean payWithMM(final String payCode)
	{
		// A true return means only that the order was queued on mHandler, not that payment
		// succeeded.
		if (purchase == null)
			return false;
		
		mHandler.post(new Runnable() {
            public void run() {             	
            	payWithMM2(payCode);
            }
        });
		
		return true;
	}
	
	public void payWithMM2(String payCode)
	{
		// 构建计费请求 （这是其中的一种订购方式）
		purchase.order(activity, payCode, 1, iapAdapter);
	}
	
	public static class AlixOnCancelListener implements
			DialogInterface.OnCancelListener {
		Activity mcontext;

		public AlixOnCancelListener(Activity context) {
			mcontext = context;
		}

		public void onCancel(DialogInterface dialog) {
			// Cancelling the payment dialog is handled as a Back key press with a null event.
			mcontext.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		}
	}
}
