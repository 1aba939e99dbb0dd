/*
 * Shows one page in an in-app browser whose URL comes from the KEY_URL extra. JavaScript and DOM
 * storage are on, JS alerts become toasts, a progress bar follows loading, and the refresh icon
 * spins from page start to finish. mState records whether a load is running, so refresh only
 * reloads when idle. A toolbar and a copy/share popup let the user go back, close, open the page
 * in another app, or share or copy the title and URL. The back key first closes the popup, then
 * walks the page history.
 */
package com.ixnovel.huijiayou.activity;

import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.utils.ADIntentUtils;
import com.ixnovel.huijiayou.webview.WebViewContextMenu;
import com.ixnovel.utils.ToastManager;
import com.ixnovel.utils.base.BaseActivity;

public class Activity_WebView extends BaseActivity implements View.OnClickListener {
	/**
	 * Extra key callers use to pass the URL to load.
	 */
	public static String KEY_URL = "url";

	String url;
	WebView webview;
	ProgressBar progressbar;
	LinearLayout copy_share_linearlayout;
	ImageView refresh_imageview;

	protected static final int STATE_NONE = 1;
	protected static final int STATE_LOADING = 2;
	/**
	 * Starts at 0, which is neither state, so the refresh button does nothing until the first page
	 * finishes and sets STATE_NONE.
	 */
	int mState;
	RotateAnimation anim;

	@Override
	protected int getLayoutResID() {
		return R.layout.activity_webview;
	}

	@SuppressWarnings("deprecation")
	protected void init() {
		Intent intent = getIntent();
		url = intent.getStringExtra(KEY_URL);

		webview = (WebView) findViewById(R.id.webview);
		// Any touch-down on the page hides the copy/share popup; returning false lets the WebView
		// still handle the touch.
		webview.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if (copy_share_linearlayout.getVisibility() == View.VISIBLE) {
						copy_share_linearlayout.setVisibility(View.GONE);
					}
				}
				return false;
			}
		});
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webview.getSettings().setDomStorageEnabled(true);
		webview.setOnCreateContextMenuListener(new WebViewContextMenu(this, aq));
		webview.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
				ToastManager.showText(message);
				result.cancel();
				return true;

			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// 100 means loaded, so the bar is hidden. Any lower value re-shows the bar if it
				// is hidden and sets its level.
				if (newProgress == 100) {
					progressbar.setVisibility(View.GONE);
				} else {
					if (progressbar.getVisibility() == View.GONE) {
						progressbar.setVisibility(View.VISIBLE);
					}
					progressbar.setProgress(newProgress);
				}

			}

			@Override
			public void onShowCustomView(View view, CustomViewCallback callback) {
			}
		});
		webview.setWebViewClient(new WebViewClient() {
			ADIntentUtils adIntentUtils = new ADIntentUtils(Activity_WebView.this);

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// ADIntentUtils gets the first chance at each URL; only when it declines does the
				// default decide whether the WebView loads it.
				return adIntentUtils.shouldOverrideUrlLoadingByApp(view, url) || super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mState = STATE_NONE;
				anim.cancel();
				setTitle(view.getTitle());
			}


			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mState = STATE_LOADING;
				// The animation is built once and reused for later loads: one full turn about the
				// icon's centre every 1200 ms, repeated until onPageFinished cancels it.
				if (anim == null) {
					anim = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
					anim.setInterpolator(new LinearInterpolator());//设置插值器
					anim.setDuration(1200);
					anim.setRepeatCount(Animation.INFINITE);
				}
				refresh_imageview.startAnimation(anim);
			}
		});
		webview.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				// Downloads are not handled in-app; the URL is handed to whatever app handles
				// ACTION_VIEW for it.
				Uri uri = Uri.parse(url);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}
		});
		webview.loadUrl(url);
		// The clients set above read progressbar and refresh_imageview; their callbacks arrive
		// after init returns, by which time these lookups have run.
		progressbar = (ProgressBar) findViewById(R.id.progressbar);// 设置加载进度
		copy_share_linearlayout = (LinearLayout) findViewById(R.id.copy_share_linearlayout);
		refresh_imageview = (ImageView) findViewById(R.id.refresh_imageview);
		copy_share_linearlayout.setOnClickListener(this);
		refresh_imageview.setOnClickListener(this);

		aq.find(R.id.return_imageview).clicked(this);
		aq.find(R.id.copy_share_imageview).clicked(this);
		aq.find(R.id.other_browser_imageview).clicked(this);
		aq.find(R.id.close_imageview).clicked(this);
		aq.find(R.id.share_textview).clicked(this);
		aq.find(R.id.copy_textview).clicked(this);
	}


	@SuppressWarnings("deprecation")
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the popup first, then steps back through page history, and only then falls
		// through to the default, which leaves the screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (copy_share_linearlayout.getVisibility() == View.VISIBLE) {
				copy_share_linearlayout.setVisibility(View.GONE);
				return true;
			}
			if (webview.canGoBack()) {
				webview.goBack();
				return true;
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	@SuppressWarnings("deprecation")
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.copy_share_imageview: {
				if (copy_share_linearlayout.getVisibility() == View.GONE) {
					copy_share_linearlayout.setVisibility(View.VISIBLE);
				} else {
					copy_share_linearlayout.setVisibility(View.GONE);
				}
				break;
			}
			case R.id.refresh_imageview: {
				// Ignored while a page is loading, so repeated taps cannot restart a load in
				// progress.
				if (mState == STATE_NONE) {
					webview.reload();
				}
				break;
			}
			case R.id.return_imageview: {
				// Behaves like the back key without the popup step: it goes back in history, or
				// closes the screen when there is no history.
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}
				break;
			}
			case R.id.other_browser_imageview: {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(webview.getUrl()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				break;
			}

			case R.id.close_imageview: {
				finish();
				break;
			}
			case R.id.share_textview: {
				if (copy_share_linearlayout.getVisibility() == View.VISIBLE) {
					copy_share_linearlayout.setVisibility(View.GONE);
				}
				// Shares plain text made of the page title, a space and the current URL, through a
				// chooser titled with the page title.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, webview.getTitle() + " " + webview.getUrl());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(Intent.createChooser(intent, webview.getTitle()));
				break;
			}
			case R.id.copy_textview: {

				if (copy_share_linearlayout.getVisibility() == View.VISIBLE) {
					copy_share_linearlayout.setVisibility(View.GONE);
				}
				// The content ClipboardManager exists from API 11; older devices use the text
				// package version. Both copy the same title-and-URL text.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager cbm = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cbm.setText(webview.getTitle() + " " + webview.getUrl());
				} else {
					@SuppressWarnings("deprecation")
					android.text.ClipboardManager cbm = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cbm.setText(webview.getTitle() + " " + webview.getUrl());
				}
				ToastManager.showText(R.string.copy_right);
				break;
			}
		}
	}
}
