/*
 * Entry point for in-app purchases. Any thread calls purchase, which packs the paycode, name and
 * price into message 0 for mainHandler. The handler then calls _purchase on the lazily built
 * singleton, a TinIAPStore created with the carrier name from teleOperators. setContext must run
 * first on a Looper thread, since both mainHandler and the carrier lookup depend on it.
 */
package com.brinovel.libtinman;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import java.util.Hashtable;

public abstract class TinIAP {
	protected static Activity mContext;
	protected static Handler mainHandler;
	public abstract void _purchase(String paycode, String name, String price);
	public static void purchase(String paycode, String name, String price){
		Message message = new Message();
		message.what = 0;
		// Hashtable rejects null values, so a null paycode, name or price throws
		// NullPointerException here.
		Hashtable<String, String> iapObj = new Hashtable<String, String>();
		iapObj.put("paycode", paycode);
		iapObj.put("name", name);
		iapObj.put("price", price);
		message.obj = iapObj;
		mainHandler.sendMessage(message);
	}
	
	public static native void onPurchaseSuccess(String paycode, String name);
	public static native void onPurchaseError(String paycode, String name);
	
	private static TinIAP instance = null;
	
	public static TinIAP getInstance() {
		if(instance == null) {

			synchronized(TinIAP.class) {
				if(instance == null) {
					// The carrier name is computed once and cached in teleOperatorName for all
					// later calls.
					if(teleOperatorName == null)
							teleOperatorName = teleOperators();
					instance = new TinIAPStore(teleOperatorName);
				}
			}
		}
		return instance;
	}
	
	public static void setContext(Activity context) {
		mContext = context;
		initHandler();
	}
	
	private static String teleOperatorName = null;
	private ProgressDialog mProgressDialog;
	private static void initHandler() {
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case 0:
					{
						Hashtable<String, String> iapObj = (Hashtable<String, String>)msg.obj;
						getInstance()._purchase(iapObj.get("paycode"), iapObj.get("name"), iapObj.get("price"));
						break;
					}
				}
			}
		};
	}
	
	private static String TeleOperatorMoblie = "mobile";
    private static String TeleOperatorUnicom = "unicom";
    private static String TeleOperatorTelecom = "telecom";
    
    protected TinIAP() {

    }
    
    public static String teleOperators() {
    	// The "189store" channel forces "telecom" without reading the SIM.
    	if (TinApplication.channel().equals("189store")) {
    		teleOperatorName = TeleOperatorTelecom;
    		return teleOperatorName;
    	}
    	TelephonyManager telManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    	String imsi = telManager.getSubscriberId();
	    if (imsi != null) {
	    	// Subscriber-ID prefixes 46000 and 46002 give "mobile", 46001 gives "unicom" and 46003
	    	// gives "telecom". Any other prefix also falls back to "mobile", and a null ID gives
	    	// "unknown".
	    	if ((imsi.startsWith("46000")) || (imsi.startsWith("46002"))) {
	    		teleOperatorName = TeleOperatorMoblie;
	    	} else if (imsi.startsWith("46001")) {
	    		teleOperatorName = TeleOperatorUnicom;
    		}	else if (imsi.startsWith("46003")) {
    			teleOperatorName = TeleOperatorTelecom;
    		} else {
    			teleOperatorName = TeleOperatorMoblie;
    		}
	    } else {
	    	teleOperatorName = "unknown";
    	}
	    return teleOperatorName;
    }  

	protected void showProgressDialog() {
		// The dialog is created once per instance on first use and then reused; show is skipped if
		// it is already visible.
		if (mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setMessage("请稍候.....");
		}
		if (!mProgressDialog.isShowing())
			mProgressDialog.show();
	}
	protected void dismissProgressDialog() {
		// Does nothing if no dialog exists yet or it is already hidden.
		if (mProgressDialog != null && mProgressDialog.isShowing())
			mProgressDialog.dismiss();
	}
}
