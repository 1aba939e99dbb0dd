/*
 * Builds the settings screen: the switches and the default-fuel label are filled from
 * SettingUtils, and each change is written straight back. Tapping the fuel label fetches the fuel
 * list asynchronously, preselects the saved entry by id and saves the chosen item. The version row
 * asks VersionUtils for an update. On confirmation the APK is downloaded to external storage, and
 * only if its signature matches the installed app is it handed to InstallUtils. Other rows open
 * the dialer, the about screen or a web page in Activity_WebView.
 */
package com.ixnovel.huijiayou.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.entity.GasolineType;
import com.ixnovel.huijiayou.utils.InstallUtils;
import com.ixnovel.huijiayou.utils.SettingUtils;
import com.ixnovel.huijiayou.utils.VersionUtils;
import com.ixnovel.utils.ACache;
import com.ixnovel.utils.AppConfig;
import com.ixnovel.utils.DialogHelp;
import com.ixnovel.utils.ToastManager;
import com.ixnovel.utils.base.BaseActivity;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

public class Activity_Settings extends BaseActivity {

	SwitchButton switch_card;
	SwitchButton switch_money;
	SwitchButton switch_site;
	View layout_about;
	View layout_contact;
	View layout_version;
	View layout_spread;
	TextView txt_version;
	TextView txt__default_gasoline;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_settings;
	}

	@Override
	protected void init() {
		// Status bar colouring needs API 21; older devices keep the theme default.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.blue2));
		}
		switch_card = (SwitchButton) findViewById(R.id.switch_card);
		switch_money = (SwitchButton) findViewById(R.id.switch_money);
		switch_site = (SwitchButton) findViewById(R.id.switch_site);
		layout_about = findViewById(R.id.layout_about);
		layout_contact = findViewById(R.id.layout_contact);
		layout_version = findViewById(R.id.layout_version);
		layout_spread = findViewById(R.id.layout_spread);
		txt_version = (TextView) findViewById(R.id.txt_version);
		txt__default_gasoline = (TextView) findViewById(R.id.txt__default_gasoline);
		GasolineType defaultGasoline = SettingUtils.getDefaultGasoline();
		// No default is saved yet, so a prompt is shown instead of a fuel name.
		if (defaultGasoline == null) {
			txt__default_gasoline.setText("点击设置默认油品");
		} else {
			txt__default_gasoline.setText(defaultGasoline.name);
		}

		txt__default_gasoline.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				SettingUtils.getGasolineArray(aq, new SettingUtils.OnGasolineArrayCallback() {

					@Override
					public void onGasolineArrayCallback(int code, final ArrayList<GasolineType> data, String msg) {
						// Any non-success code is dropped silently and no dialog appears.
						if (code == AppConfig.CODE.SUCCESS) {
							// Stays 0 when nothing is saved or the saved id is not in the fetched
							// list, so the first entry is preselected. For example, saved id 5 in
							// a list whose ids are 1, 3, 5 gives index 2.
							int index = 0;
							GasolineType defaultGasoline = SettingUtils.getDefaultGasoline();
							if (defaultGasoline != null) {//这里应该根据 id 查找 而不是position
								for (int i = 0; i < data.size(); i++) {
									GasolineType item = data.get(i);
									// Null entries are skipped rather than dereferenced.
									if (item != null && defaultGasoline.id == item.id) {
										index = i;
										break;
									}
								}

							}

							DialogHelp.getSingleChoiceDialog(Activity_Settings.this, GasolineType.toNameArray(data), index, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialogInterface, int i) {
											// i is a position in the name array built from data,
											// so this relies on toNameArray keeping the order of
											// data.
											GasolineType item = data.get(i);
											txt__default_gasoline.setText(item.name);
											SettingUtils.setDefaultGasoline(item);
											dialogInterface.dismiss();

										}
									})
									.show();
						}
					}
				});
			}
		});

		// Initial states are set before the listeners are attached, so loading them does not write
		// the same values back.
		switch_card.setChecked(SettingUtils.showCard());
		switch_money.setChecked(SettingUtils.showMoney());
		switch_site.setChecked(SettingUtils.showSite());
		switch_card.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SettingUtils.setShowCard(b);
			}
		});
		switch_money.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SettingUtils.setShowMoney(b);
			}
		});
		switch_site.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				SettingUtils.setShowSite(b);
			}
		});

		layout_contact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// ACTION_VIEW with a tel: URI opens the dialer with the number filled in; it does
				// not place the call.
				String tel = getResources().getString(R.string.tel);
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("tel:" + tel));
				Activity_Settings.this.startActivity(intent);

			}
		});
		layout_version.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				VersionUtils.checkUpdate(Activity_Settings.this, aq, getDialog(), new VersionUtils.OnCheckVersionListener() {
					@Override
					public void hasNewVersion(final String oldVersionName, final String newVersionName, final String downloadUrl) {
						// Hides any earlier latest-version notice while an update is offered.
						txt_version.setVisibility(View.GONE);
						DialogHelp.getConfirmDialog(Activity_Settings.this, "检测到最新版" + newVersionName + ",是否更新?", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								// Appending the current time in milliseconds gives each download
								// its own file name. For example, version 2.1 at 1500000000000
								// becomes 2.11500000000000.apk in the storage root.
								String absolutePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + newVersionName + System.currentTimeMillis() + ".apk";
								aq.progress(getNumDialog()).download(downloadUrl, new File(absolutePath), callback = new AjaxCallback<File>() {
									@Override
									public void callback(String url, File object, AjaxStatus status) {
										super.callback(url, object, status);
										// Closed before any check so the progress dialog also goes
										// away on failure; a null or missing file ends here
										// without a message.
										dismissDialog();
										if (object != null && object.exists()) {
											// A file whose signature does not match the installed
											// app is deleted and never installed.
											if (!hasMatchingSignature(object)) {
												object.delete();
												ToastManager.showText("更新失败");
												return;
											}
											InstallUtils.installAPK(Activity_Settings.this, object, getPackageName() + ".fileProvider", new InstallUtils.InstallCallBack() {
												@Override
												public void onSuccess() {
													// Clearing the first-show flag makes
													// Activity_Welcome treat the next launch as a first
													// run and show the guide pages again.
													ACache.get().put(AppConfig.KEY.ISFIRSTSHOW, "");
													ToastManager.showText("正在跳转到安装界面");
												}

												@Override
												public void onFail(Exception e) {
													ToastManager.showText("更新失败");
												}
											});
										}
									}
								});

							}
						}).show();
					}

					@Override
					public void isNewVersion(String version) {
						txt_version.setText("已是最新版本" + version);
						txt_version.setVisibility(View.VISIBLE);

					}
				});
			}

		});

		layout_about.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				Intent intent = new Intent(Activity_Settings.this, Activity_About.class);
				startActivity(intent);

			}
		});

		layout_spread.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent intent = new Intent(Activity_Settings.this, Activity_WebView.class);
				intent.putExtra(Activity_WebView.KEY_URL, AppConfig.URLS.SPREADURL);
				startActivity(intent);
			}
		});

	}

	/**
	 * True only when the archive parses, carries at least one signature, declares this app's
	 * package name and has a signature array equal to the installed one in length, order and
	 * content. A lookup failure for the installed package also yields false.
	 */
	private boolean hasMatchingSignature(File apk) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			return Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

}
