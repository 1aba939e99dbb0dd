/*
 * Signs a user in with phone number and password, and sends them to the phone-entry screen to
 * register, reset a password or switch to an existing account. A successful login caches the
 * returned user data and finishes with RESULT_OK plus a "loginback" extra. Registration and
 * other-login results coming back from Activity_Phone are passed up by finishing with the same
 * result code. A reset result instead refills the account field with the phone number and keeps
 * this screen open.
 */
package com.ixnovel.huijiayou.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnovel.huijiayou.R;
import com.ixnovel.utils.ACache;
import com.ixnovel.utils.AppConfig;
import com.ixnovel.utils.ToastManager;
import com.ixnovel.utils.base.BaseActivity;

import java.util.HashMap;

import org.json.JSONObject;

public class Activity_Login extends BaseActivity {
	
	/**
	 * Request codes for Activity_Phone; 1 and 2 are also the result codes Activity_Phone returns,
	 * so onActivityResult compares both against them.
	 */
	private static final int TO_PHONE_REGISTER_CODE = 1;	//注册code
	private static final int TO_RESET_PASS_CODE = 3;		//重设密码
	private static final int TO_OTHER_LOGIN_CODE = 2;		//已存在用户登录

	private static final int REQUEST_CODE = 101;
	
	private TextView username;			//账户
	private TextView password;			//密码
	
	@Override
	protected int getLayoutResID() {
		return R.layout.layout_login;
	}

	@Override
	protected void init() {
		username = (TextView) findViewById(R.id.username);
		password = (TextView) findViewById(R.id.password);

		aq.find(R.id.toRegister).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toPhone = new Intent(Activity_Login.this, Activity_Phone.class);
				// The "active" extra picks the branch Activity_Phone's next button takes; the
				// three buttons differ only in this value and the request code.
				toPhone.putExtra("active", "register");
				startActivityForResult(toPhone, TO_PHONE_REGISTER_CODE);
			}
			
		});
		
		aq.find(R.id.login_sub).clicked(new View.OnClickListener() {	//登录
			
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		aq.find(R.id.forger).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent toPhone = new Intent(Activity_Login.this, Activity_Phone.class);
				toPhone.putExtra("active", "forger");
				startActivityForResult(toPhone, TO_RESET_PASS_CODE);
			}
		});
		
		aq.find(R.id.other_login).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toPhone = new Intent(Activity_Login.this, Activity_Phone.class);
				toPhone.putExtra("active", "other_login");
				startActivityForResult(toPhone, TO_OTHER_LOGIN_CODE);
				
			}
		});
	}
	
	private void login(){
		HashMap<String, String> hs = new HashMap<>();
		hs.put("type", "login");
		// Both fields are sent as typed, with no length or empty check before the request.
		hs.put("phonenumber", username.getText().toString());
		hs.put("password", password.getText().toString());
		aq.ajax(AppConfig.URLS.LOGIN, hs, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				try {
					// A null or non-JSON response throws here and lands in the catch, which shows
					// a generic failure toast.
					JSONObject json = new JSONObject(object);
					int code = json.getInt(AppConfig.KEY.CODE);
					
					if (code == AppConfig.CODE.SUCCESS) {		//登录成功
						// The raw data string is cached under the user key before finishing, so
						// the caller can read the logged-in user when it handles the result.
						ACache.get().put(AppConfig.KEY.USER,json.getString(AppConfig.KEY.DATA));	
						Bundle bundle = new Bundle();
						bundle.putInt("loginback", 1);
						// Reuses the launching intent as result data; Activity_Myself reads
						// "loginback" from it and treats 1 as logged in.
						Intent intent = Activity_Login.this.getIntent();
						intent.putExtras(bundle);
						Activity_Login.this.setResult(RESULT_OK, intent);
						Activity_Login.this.finish();
					} else if (code == AppConfig.CODE.ERROR) {	//登录失败
						String msg = json.getString(AppConfig.KEY.MSG);
						AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Login.this);
						builder.setTitle(msg);
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
						builder.create().show();
						}
				} catch (Exception e) {
					e.printStackTrace();
					ToastManager.showText("请求失败");
				}
			}
			
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Register flow: Activity_Register finishes with 1, Activity_Phone forwards 1, and this
		// forwards 1 again so Activity_Myself handles it as a registration.
		if(requestCode == TO_PHONE_REGISTER_CODE && resultCode == TO_PHONE_REGISTER_CODE){		//用户注册
			setResult(TO_PHONE_REGISTER_CODE,getIntent());
			Activity_Login.this.finish();
		}
		
		if(requestCode == TO_OTHER_LOGIN_CODE && resultCode == TO_OTHER_LOGIN_CODE){
			setResult(TO_OTHER_LOGIN_CODE,getIntent());
			Activity_Login.this.finish();
		}
		
		// Reset flow: Activity_Register returns 2 with "resert_phone", and Activity_Phone forwards
		// that same intent with 2. That is why request code 3 pairs with result 2 here.
		if (requestCode == TO_RESET_PASS_CODE && resultCode == TO_OTHER_LOGIN_CODE) {
			String s = data.getStringExtra("resert_phone");
			username.setText(s);
		}
	
	}
	
	
}
