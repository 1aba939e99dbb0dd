/*
 * Collects a phone number and, based on the "active" extra (register, forger or other_login),
 * either opens Activity_Register in the matching mode or asks the server for that number's
 * account. Results from Activity_Register are forwarded to the caller: 1 for registration and 2
 * for reset, the latter with Activity_Register's data. getUserToLogin also finishes with 2 after
 * caching the account. The code button sends an ishasphone request only when the number has 11
 * characters.
 */
package com.ixnovel.huijiayou.activity;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnovel.huijiayou.R;
import com.ixnovel.utils.ACache;
import com.ixnovel.utils.AppConfig;
import com.ixnovel.utils.ToastManager;
import com.ixnovel.utils.base.BaseActivity;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Activity_Phone extends BaseActivity {
	
	/**
	 * These double as this screen's result codes; Activity_Login expects 1 after registering and 2
	 * after a reset or other-account login.
	 */
	private static final int TO_REGISTER_CODE = 1;		//注册
	private static final int TO_RESET_PASS_CODE = 2;		//重设密码
	
	String active;

	private EditText phonenumber;		//手机号码
	private EditText code;				//验证码
	
	/**
	 * Written by the ishasphone callback: true on SUCCESS, false on ERROR, left as is for any
	 * other code.
	 */
	boolean hasPhone = false;
	
	@Override
	protected int getLayoutResID() {
		return R.layout.layout_send_phone;
	}

	@Override
	protected void init() {
		phonenumber = (EditText) findViewById(R.id.phonenumber);
		code = (EditText) findViewById(R.id.code);
		// Both click handlers call methods on this value, so the caller must supply the extra.
		active = getIntent().getStringExtra("active");
		
		aq.find(R.id.getCode_btn).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Counts characters only; "12345abcdef" passes, as no digit check is made.
				if (phonenumber.getText().toString().length()==11) {
					
					if (active.equals("register")) {
						if (ishasphone()) {
						} else {
						}
					} else {
						if (ishasphone()) {
						} else {
						}
					}
				}
			}			
		});
		
		aq.find(R.id.next).clicked(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The case strings match the extras Activity_Login sets; any other value does
				// nothing.
				switch (active) {
				case "register":		//点击了 注册
					Intent inte = new Intent(Activity_Phone.this,Activity_Register.class);
					inte.putExtra("phonenumber", phonenumber.getText().toString());
					inte.putExtra("type", "register");
					startActivityForResult(inte, TO_REGISTER_CODE);
					break;
				case "forger":		//点击了 忘记密码
					Intent inte2 = new Intent(Activity_Phone.this, Activity_Register.class);
					inte2.putExtra("phonenumber", phonenumber.getText().toString());
					inte2.putExtra("type", "resetpass");
					startActivityForResult(inte2, TO_RESET_PASS_CODE);
					break;
				case "other_login":		//点击了 其他用户登录
					getUserToLogin();
					
					break;
				default:
					break;
				}
				
			}
		});
		
	}
	
	/**
	 * 重新登录
	 */
	private void getUserToLogin() {
		HashMap<String, String> hs = new HashMap<>();
		hs.put("type", "getuser");
		hs.put("phonenumber", phonenumber.getText().toString());
		aq.ajax(AppConfig.URLS.LOGIN, hs, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				try {
					JSONObject json = new JSONObject(object);
					int code = json.getInt(AppConfig.KEY.CODE);
					if (code == AppConfig.CODE.SUCCESS) {
						ACache.get().put(AppConfig.KEY.USER,json.getString(AppConfig.KEY.DATA));
						// Result 2 matches the other-login request code Activity_Login used, so it
						// forwards the result and closes too.
						Activity_Phone.this.setResult(TO_RESET_PASS_CODE,getIntent());
						Activity_Phone.this.finish();
					} else if (code == AppConfig.CODE.ERROR) {
						String msg = json.getString(AppConfig.KEY.MSG);
						ToastManager.showText(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.showText("请求失败");
				}
			}
			
		});
		
	}
	
	/**
	 * 用于验证手机号码是否已经注册
	 */
	private boolean ishasphone(){
		HashMap<String, String> hs = new HashMap<>();
		hs.put("type", "ishasphone");
		hs.put("phonenumber", phonenumber.getText().toString());
		aq.ajax(AppConfig.URLS.LOGIN, hs, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				try {
					JSONObject json = new JSONObject(object);
					int code = json.getInt(AppConfig.KEY.CODE);
					if (code == AppConfig.CODE.SUCCESS) {
						Activity_Phone.this.hasPhone = true;
					} else if (code == AppConfig.CODE.ERROR) {
						Activity_Phone.this.hasPhone = false;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
		});
		return hasPhone;
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == TO_REGISTER_CODE && resultCode == TO_REGISTER_CODE){		//用户注册
			setResult(TO_REGISTER_CODE,getIntent());
			Activity_Phone.this.finish();
		}
		
		// Forwards Activity_Register's own intent rather than getIntent(), so the "resert_phone"
		// extra reaches Activity_Login.
		if (requestCode == TO_RESET_PASS_CODE && resultCode == TO_RESET_PASS_CODE) {
			setResult(TO_RESET_PASS_CODE,data);
			Activity_Phone.this.finish();
		}
		
	}
	
}
