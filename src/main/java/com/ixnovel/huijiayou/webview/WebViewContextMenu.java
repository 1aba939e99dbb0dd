/*
 * Offers a long-press menu for images inside a WebView. It sorts the image URL into network,
 * packaged-asset or inline base64 data, then shows a choice dialog. If ACache holds a cached file
 * for the URL's md5 and that file still exists, it is reused; otherwise a new file is written
 * under AppConfig.CONFIG.DIR. Every path ends in handle, which dismisses the waiting dialog, gives
 * GIF content a .gif name, records the path in the cache and then sends, views, reports or
 * QR-scans the image. Network images download asynchronously through AQuery, while asset and
 * base64 images are written on the calling thread.
 */
package com.ixnovel.huijiayou.webview;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.zxing.Result;
import com.ixnovel.huijiayou.R;
import com.ixnovel.huijiayou.activity.Activity_WebView;
import com.ixnovel.huijiayou.utils.GifHelper;
import com.ixnovel.huijiayou.utils.QRCodeUtils;
import com.ixnovel.utils.ACache;
import com.ixnovel.utils.AppConfig;
import com.ixnovel.utils.DialogHelp;
import com.ixnovel.utils.Utils;

import java.io.File;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebViewContextMenu implements View.OnCreateContextMenuListener {

	/**
	 * Delay before dismissDialogDelayed closes a failure message; the longer delay below is for
	 * messages carrying a path or a QR result.
	 */
	private final static int DELAYMILLIS_SHORT = 800;
	private final static int DELAYMILLIS_LONG = 1800;
	Context context;
	AQuery aq;

	public WebViewContextMenu(Context context, AQuery aq) {
		this.context = context;
		this.aq = aq;
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		// A menu appears only for WebView hits of plain image or image-inside-link type; any other
		// long press does nothing.
		if (v instanceof WebView) {
			WebView.HitTestResult result = ((WebView) v).getHitTestResult();
			if (null == result)
				return;
			int type = result.getType();
			if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
				final String imgurl = result.getExtra();
				final int imgtype = checkurl(imgurl);
				// checkurl gives -1 for null or empty and 0 for unknown schemes, so only network
				// (1), asset (2) and base64 (3) images get the dialog.
				if (imgtype >= 1)
				{
					DialogHelp.getPopupDialog(context, context.getResources().getStringArray(R.array.choose_picture_events), new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, final int which) {
							String suffix = ".jpg";
							Matcher matcher = Pattern.compile("(?is)\\.[a-z]{3,5}$").matcher(imgurl);
							if (matcher.find())
								suffix = matcher.group();
							// The cache key is KEY_URL, an underscore and the md5 of the image
							// URL, the same key handle writes after a successful save.
							String _file = ACache.get().getAsString(Activity_WebView.KEY_URL + "_" + Utils.md5(imgurl));
							final AlertDialog loadingdialog = DialogHelp.getMessageDialog(context, "请稍后").create();
							if (!Utils.isNullOrEmpty(_file)) {
								File file = new File(_file);
								// A cached path counts only if it still points to an existing
								// file; otherwise the image is fetched again under a fresh name.
								if (file.isFile() && file.exists()) {
									handle(200, which, file, imgurl, Utils.md5(imgurl), loadingdialog);
									return;
								} else {
									// The name is the current time in milliseconds plus the
									// suffix, e.g. "1712345678901.png".
									String filename = System.currentTimeMillis() + suffix;
									file = new File(AppConfig.CONFIG.DIR, filename);
									downloadImage(imgurl, file, imgtype, which, loadingdialog);
								}
							} else {
								String filename = System.currentTimeMillis() + suffix;
								File file = new File(AppConfig.CONFIG.DIR, filename);
								downloadImage(imgurl, file, imgtype, which, loadingdialog);
							}
						}
					}).show();
				}
			}
		}
	}

	/**
	 * The loading dialog is shown here and is always dismissed in handle, whichever of the three
	 * branches runs.
	 */
	private void downloadImage(final String imgurl, final File file, final int imgtype, final int which, final AlertDialog loadingdialog) {
		loadingdialog.show();
		if (imgtype == 1) {
			aq.download(imgurl, file, new AjaxCallback<File>() {
				public void callback(String url, File file, AjaxStatus status) {
					// The md5 comes from the original imgurl, not the callback url, so the cache
					// key matches the lookup in onCreateContextMenu.
					handle(status.getCode(), which, file, url, Utils.md5(imgurl), loadingdialog);
				}
			});
		} else if (imgtype == 2) {
			// 截取资源文件路径
			String path = imgurl.replace("file:///android_asset/", "");
			try {
				InputStream is = context.getResources().getAssets().open(path);
				if (Utils.writeToSdCard(file, is)) {
					handle(200, which, file, imgurl, Utils.md5(imgurl), loadingdialog);
				} else {
					// Any code other than 200 makes handle show the failure message, so 201 here
					// means only that the write failed.
					handle(201, which, file, imgurl, Utils.md5(imgurl), loadingdialog);
				}
			} catch (Exception e) {
				handle(201, which, file, imgurl, Utils.md5(imgurl), loadingdialog);
			}
		} else if (imgtype == 3) {
			// checkurl has already required the ";base64," marker, so index 1 is the encoded
			// payload after it.
			byte[] bytes = Base64.decode(imgurl.split(";base64,")[1], Base64.DEFAULT);
			if (Utils.writeToSdCard(file, bytes)) {
				handle(200, which, file, imgurl, Utils.md5(imgurl), loadingdialog);
			} else {
				handle(201, which, file, imgurl, Utils.md5(imgurl), loadingdialog);
			}
		}
	}

	/**
	 * Code 200 means the file is ready; which is the index picked from the choose_picture_events
	 * array.
	 */
	private void handle(int code, int which, File file, String url, String md5URL, AlertDialog dialog) {
		if (null != dialog)
			dialog.dismiss();
		if (code != 200) {
			dialog = DialogHelp.getMessageDialog(context, "保存失败").show();
			dismissDialogDelayed(dialog, DELAYMILLIS_SHORT);
		} else {
			// The GIF check reads only the first 10 bytes of the saved file.
			boolean isgif = GifHelper.isGif(Utils.File2bytes(file, 0, 10));
			if (isgif) {
				// Strips the last extension and adds ".gif", e.g. "1712.jpg" becomes "1712.gif";
				// if the rename fails, the original file is kept.
				File _file = new File(file.getParent() + "/" + file.getName().replaceAll("\\.[^\\.]*$", "") + ".gif");
				if (file.renameTo(_file))
					file = _file;
			}
			// The path is stored after any rename, so a later lookup finds the final file name.
			ACache.get().put(Activity_WebView.KEY_URL + "_" + md5URL, file.getAbsolutePath());
			if (which == 0) {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
				intent.setType("image/*");
				context.startActivity(Intent.createChooser(intent, "发送至"));
			} else if (which == 1) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.setDataAndType(Uri.fromFile(file), "image/*");
				context.startActivity(intent);
			} else if (which == 2) {
				dialog = DialogHelp.getMessageDialog(context, "图片保存成功，路径是" + file.getAbsolutePath()).show();
				// 将等候提示框的消失时间拉长
				dismissDialogDelayed(dialog, DELAYMILLIS_LONG);
			} else if (which == 3) {
				// If decoding finds a code, its text is offered in a dialog to open through a
				// chooser or to copy to the clipboard.
				final Result result = QRCodeUtils.parseQRcodeBitmap(file.getPath());
				if (null == result) {
					dialog = DialogHelp.getMessageDialog(context, "未发现图中二维码").show();
					// 将等候提示框的消失时间拉长
					dismissDialogDelayed(dialog, DELAYMILLIS_LONG);
				} else {
					DialogHelp.getDialog(context, result.toString(), "打开", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse(result.toString()));
							context.startActivity(Intent.createChooser(intent, "打开方式"));
						}
					}, "取消", null, "复制", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ClipboardManager myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData myClip = ClipData.newPlainText("text", result.toString());
							myClipboard.setPrimaryClip(myClip);
						}
					}).show();
				}
			}
			// Every choice except the QR scan asks the media scanner to index the file, so it
			// appears in the gallery.
			if (which != 3) {
				// 更新相册
				Intent mIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
				mIntent.setData(Uri.fromFile(file));
				context.sendBroadcast(mIntent);
			}
		}
	}

	/**
	 * 延迟消失
	 */
	private void dismissDialogDelayed(final AlertDialog dialog, int delayMillis) {
		// Runs through Utils.postDelayed; the null check lets a missing dialog pass through
		// harmlessly.
		Utils.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (null != dialog)
					dialog.dismiss();
			}
		}, delayMillis);
	}

	/**
	 * The checks run in order: empty, then network schemes, then the asset prefix, then the
	 * data-URI pattern, e.g. "data:image/png;base64,iVBO..." gives 3.
	 */
	private int checkurl(String imgurl) {
		if (Utils.isNullOrEmpty(imgurl))
			return -1;
		if (imgurl.startsWith("http://") || imgurl.startsWith("https://") || imgurl.startsWith("ftp://"))
			return 1;
		if (imgurl.startsWith("file:///android_asset/"))
			return 2;
		Matcher matcher = Pattern.compile("(?is)^data:image/[a-z]{3,5};base64,").matcher(imgurl);
		if (matcher.find())
			return 3;
		return 0;
	}
}
