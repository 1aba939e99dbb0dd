/*
 * Handles both account registration and password reset for a phone number passed in by
 * Activity_Phone, with the "type" extra choosing the mode. Reset mode hides every car field and
 * posts only the password and phone. Register mode also posts plate, brand and model; the brand
 * comes from the spinner, or from the free-text field when "其他" is picked. Submission happens only
 * when both password fields match. On success it finishes with 1 after caching the new user, or
 * with 2 and the phone as "resert_phone"; Activity_Phone forwards either result.
 */
package com.ixnovel.huijiayou.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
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

public class Activity_Register extends BaseActivity {
	
	/**
	 * Result codes that Activity_Phone compares against its own request codes 1 and 2.
	 */
	private static final int REGISTER_CODE = 1;				//注册code
	private static final int RESET_CODE = 2;				//重新设置密码
	
	EditText pass1;
	EditText pass2;
	EditText car_number;
	EditText car_other;
	EditText car_xh;
	
	Spinner car_pp;
	
	Button sub;
	
	TextView view_car_number;
	TextView view_car_pp;
	TextView view_car_xh;
	
	String phone;
	String type;
	
	/**
	 * Last brand text picked in the spinner, set only by the selection listener.
	 */
	String pp;
	
	
	@Override
	protected int getLayoutResID() {
		return R.layout.layout_register;
	}

	@Override
	protected void init() {
		pass1 = (EditText) findViewById(R.id.pass1);
		pass2 = (EditText) findViewById(R.id.pass2);
		car_number = (EditText) findViewById(R.id.car_number);
		view_car_number = (TextView) findViewById(R.id.view_car_number);
		car_other = (EditText) findViewById(R.id.car_other);
		car_pp = (Spinner) findViewById(R.id.car_pp);
		view_car_pp = (TextView) findViewById(R.id.view_car_pp);
		car_xh = (EditText) findViewById(R.id.car_xh);
		view_car_xh = (TextView) findViewById(R.id.view_car_xh);
		sub = (Button) findViewById(R.id.register_sub);
		
		Intent intent = getIntent();
		phone = intent.getStringExtra("phonenumber");
		type = intent.getStringExtra("type");
		// Any type other than "resetpass" is treated as registration.
		if (type.equals("resetpass")) {						//重设密码
			car_number.setVisibility(View.GONE);
			car_other.setVisibility(View.GONE);
			car_pp.setVisibility(View.GONE);
			car_xh.setVisibility(View.GONE);
			view_car_number.setVisibility(View.GONE);
			view_car_pp.setVisibility(View.GONE);
			view_car_xh.setVisibility(View.GONE);
			sub.setText("确认重置");
		} else {															//注册
			car_number.setVisibility(View.VISIBLE);
			car_other.setVisibility(View.VISIBLE);
			car_pp.setVisibility(View.VISIBLE);
			car_xh.setVisibility(View.VISIBLE);
			view_car_number.setVisibility(View.VISIBLE);
			view_car_pp.setVisibility(View.VISIBLE);
			view_car_xh.setVisibility(View.VISIBLE);
			sub.setText("注册");
		}
		
		car_pp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				pp = car_pp.getSelectedItem().toString();
				if (pp.equals("其他")) {
					car_other.setVisibility(View.VISIBLE);
				} else {
					// This visibility is also how register() chooses the brand source, so it is
					// state and not only display.
					car_other.setVisibility(View.GONE);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		
		
		aq.find(R.id.register_sub).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Mismatched passwords do nothing, with no message; two empty fields count as
				// matching.
				if (pass1.getText().toString().equals(pass2.getText().toString())) {
					if (type.equals("resetpass")) {
						resetpass();
					} else {
						register();
					}
				}
				
			}
		});
	}
	
	private void resetpass(){
		HashMap<String, String> hs = new HashMap<>();
		// Unlike the requests to the login URL, no "type" key is sent.
		hs.put("password", pass1.getText().toString());
		hs.put("phonenumber", phone);
		aq.ajax(AppConfig.URLS.RESETPASS, hs, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				try {
					JSONObject json = new JSONObject(object);
					int code = json.getInt(AppConfig.KEY.CODE);
					if (code == AppConfig.CODE.SUCCESS) {
						// Reusing the launch intent keeps its phonenumber and type extras
						// alongside resert_phone.
						Intent inte = getIntent();
						inte.putExtra("resert_phone", phone);
						setResult(RESET_CODE, inte);
						Activity_Register.this.finish();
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
	
	private void register(){
		HashMap<String, String> hs = new HashMap<>();
		hs.put("password", pass1.getText().toString());
		hs.put("carnumber", car_number.getText().toString());
		// Example: with "其他" picked and text typed in car_other, that text is sent; with any other
		// item, the spinner text in pp is sent.
		if (car_other.getVisibility() == View.GONE) {					//不是其他
			hs.put("brand", pp);
		} else {						//是其他
			hs.put("brand", car_other.getText().toString());
		}
		hs.put("model", car_xh.getText().toString());
		hs.put("phonenumber", phone);
		aq.ajax(AppConfig.URLS.REGISTER, hs, String.class, new AjaxCallback<String>(){

			@Override
			public void callback(String url, String object, AjaxStatus status) {
				super.callback(url, object, status);
				try {
					JSONObject json = new JSONObject(object);
					int code = json.getInt(AppConfig.KEY.CODE);
					if (code == AppConfig.CODE.SUCCESS) {
						// The user is cached before finishing, so the screens above can treat the
						// forwarded code 1 as logged in.
						ACache.get().put(AppConfig.KEY.USER,json.getString(AppConfig.KEY.DATA));
						Activity_Register.this.setResult(REGISTER_CODE, getIntent());
						Activity_Register.this.finish();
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
	
}
