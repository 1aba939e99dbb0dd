/*
 * Shows whether a user is signed in and lets them log in or log off. isLogin drives the label
 * text, colour and log-off button through changeTxt_login. user holds the object from
 * UserController and decides whether tapping the label opens Activity_Login. Each accepted login
 * result sets isLogin, refreshes the view and re-reads the user.
 */
package com.ixnovel.huijiayou.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.entity.User;
import com.ixnovel.huijiayou.utils.UserController;
import com.ixnovel.utils.base.BaseActivity;

public class Activity_Myself extends BaseActivity{
	
	private static final int LOGIN_CODE = 100;
	private static final int REQUEST_CODE = 101;
	
	TextView txt_login;		//登录状态
	Button log_off;		//注销
	/**
	 * Kept in step with whether user is non-null; it is set before each changeTxt_login call so
	 * the view matches.
	 */
	boolean isLogin = false;	//是否登录
	TextView txt_info;
	
	User user;
	
	
	@Override
	protected int getLayoutResID() {
		return R.layout.layout_about_myself;
	}

	@Override
	protected void init() {
		txt_login = (TextView) findViewById(R.id.txt_login);
		txt_info = (TextView) findViewById(R.id.txt_info);
		log_off = (Button) findViewById(R.id.log_off);
		
		// Only a non-null user changes the view here; otherwise the layout's initial label and
		// button state remain.
		user = UserController.getUser();
		if (user != null) {
			isLogin = true;
			changeTxt_login();
		}
		aq.find(R.id.img_others).clicked(new View.OnClickListener() {	//设置
			
			@Override
			public void onClick(View view) {
				startActivityForResult(new Intent(Activity_Myself.this, Activity_Settings.class)
										, REQUEST_CODE);
			}
		});
		
		txt_login.setOnClickListener(new View.OnClickListener() {			//登录
			
			@Override
			public void onClick(View v) {
				// When a user is already held, tapping the label does nothing.
				if (user == null) {
					startActivityForResult(new Intent(Activity_Myself.this, Activity_Login.class), LOGIN_CODE);
				}
			}
		});
		
		log_off.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				isLogin = false;
				changeTxt_login();
				// Saving null and re-reading resets user, so the next tap on the label opens the
				// login screen again.
				UserController.saveUser(null);
				user = UserController.getUser();
				
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
					
		// RESULT_OK is -1, so it never collides with the custom results 1 and 2 that
		// Activity_Login forwards for registration and other-account login.
		if (requestCode == LOGIN_CODE && resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			int i = b.getInt("loginback");
			if (i == 1) {
				isLogin = true;
				changeTxt_login();
				user = UserController.getUser();
			}
		}
		
		if (requestCode == LOGIN_CODE && resultCode == 1) {			//注册
			isLogin = true;
			changeTxt_login();
			user = UserController.getUser();			
		}
		if (requestCode == LOGIN_CODE && resultCode == 2) {			//登录
			isLogin = true;
			changeTxt_login();
			user = UserController.getUser();
		}
		
	}
	
	/**
	 * 改变登录状态
	 */
	private void changeTxt_login(){
		if (isLogin) {
			txt_login.setText("已登录");
			txt_login.setTextColor(getResources().getColor(R.color.gray3));
			log_off.setVisibility(View.VISIBLE);	//注销按钮显示
		} else {
			txt_login.setText("未登录");
			txt_login.setTextColor(getResources().getColor(R.color.red));
			log_off.setVisibility(View.GONE);
		}
	}
	
}
