/*
 * Shows the About screen and runs an in-app update flow: a worker thread asks the server for the
 * latest version, a main-thread Handler compares it with the installed version, and a second
 * worker thread downloads the new APK to external storage and then offers to install it. The
 * background threads never touch views directly; they post numbered messages to mHandler, which
 * updates the spinner, the version label and the progress dialog. The fields versionInfo, URL,
 * file, count and ifTrue are shared between these threads and the UI. A download can only start
 * after a successful check, because it reads versionInfo and URL.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.rockerhieu.emojicon.R;
import com.umeng.socialize.media.UMImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.DecimalFormat;

import net.prilalio.posonline4s.api.Network2;
import net.prilalio.posonline4s.common.Utils;
import net.prilalio.posonline4s.pref.UserPref;

public class AboutActivity extends BaseSlideBackActivity implements
		View.OnClickListener {
	private Context mContext;
	private TextView mNewVerInfo;
	private ProgressBar mPbar;
	private String current_version;
	/**
	 * Filled in by GetSoftVersion from the server reply: index 0 is the version name, 1 the
	 * download address, 2 the release time and 3 the feature notes, as the update dialog and the
	 * download read them.
	 */
	private String[] versionInfo;
	private GetSoftVersion getSoftVersion;
	/**
	 * 用户名密码
	 */
	private String mUserAndPwd;
	/**
	 * 用户类别
	 */
	private String mUserType;
	/**
	 * 用户objectId
	 */
	private String mObjectId;
	/**
	 * Activity是否第一次打开
	 */
	private boolean isFirstOpen = true;
	/**
	 * Starts true. Message 3 sets it false when the server version is not newer, so a later tap on
	 * the update row runs the check again instead of offering a download.
	 */
	private boolean canUpdate = true;
	private boolean isLoaded = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(com.privilin.posonline4s.baidu.R.layout.activity_about);
		initData(savedInstanceState);
		initViews();
		// A new instance always starts with isFirstOpen true, so every creation starts a version
		// check in the background.
		if (isFirstOpen) {
			checkUpdate();
			isFirstOpen = false;
		}

	}

	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 */
	private void initData(Bundle savedInstanceState) {
		mContext = this;
		current_version = Utils.getVersionName(mContext);

		// A recreated activity takes the user fields from its own saved state, so the preference
		// store is only read on a fresh start.
		if (savedInstanceState != null) {
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
		} else {
			UserPref userPref = UserPref.getInstance();
			mUserAndPwd = userPref.getUserNameAndPassword();
			mUserType = userPref.getUserType();
			mObjectId = userPref.getUserObjectid();
		}

		String targetUrl = "http://d.app.example";
		String title = "我正在使用【安全自由行】";
		String msgContext = "安全自由行带您畅享人、车、新生活！随时随地了解车况、一键导航、车辆安全、生活服务、行车助手、自驾游分享。";
		// The text for the Weibo share carries the link inline, while the other share targets get
		// the link as a separate argument.
		String weiboShareText = msgContext + "小伙伴快来体验吧:" + targetUrl;
		UMImage localImage = new UMImage(mContext,
				com.privilin.posonline4s.baidu.R.drawable.ic_share_logo);
		setUMShareConfig(title, msgContext, localImage, targetUrl,
				weiboShareText);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read back in initData, or restored instances get the
		// empty defaults.
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		setupActionBar();
		TextView tv_mg_protocol = (TextView) findViewById(com.privilin.posonline4s.baidu.R.id.tv_mg_protocol);
		// Setting the flag on the view's Paint underlines the agreement text so it looks like a
		// link.
		tv_mg_protocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_mg_protocol.setText("<软件服务使用协议>");

		mPbar = (ProgressBar) findViewById(com.privilin.posonline4s.baidu.R.id.pbar);
		mNewVerInfo = (TextView) findViewById(com.privilin.posonline4s.baidu.R.id.tv_newver_info);

		TextView app_version = (TextView) findViewById(com.privilin.posonline4s.baidu.R.id.app_version);
		app_version.setText(current_version);
	}

	/**
	 * 设置ActionBar
	 */
	private void setupActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(com.privilin.posonline4s.baidu.R.layout.actionbar_simple_layout, null);
		TextView title = (TextView) v.findViewById(com.privilin.posonline4s.baidu.R.id.ab_title);
		title.setText("关于");
		TextView right_btn = (TextView) v.findViewById(com.privilin.posonline4s.baidu.R.id.ab_menu_right_btn);
		right_btn.setVisibility(View.GONE);
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case com.privilin.posonline4s.baidu.R.id.ab_menu_left_btn:// 返回
			finish();
			break;
		case com.privilin.posonline4s.baidu.R.id.rl_share_this_app:// 分享给小伙伴
			mUMController.openShare((Activity) mContext, false);
			break;
		case com.privilin.posonline4s.baidu.R.id.rl_rate_me:// 给应用评分
			try {
				// Opens this app's page in whatever market app handles market URIs. If no such app
				// is installed, the catch shows a toast instead of crashing.
				Uri uri = Uri
						.parse("market://details?id=" + getPackageName());
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(mContext, "您的手机未安装应用市场!", Toast.LENGTH_SHORT)
						.show();
			}
			break;
		case com.privilin.posonline4s.baidu.R.id.rl_user_guide:// 使用帮助
			intent = new Intent(mContext, GuideActivity.class);
			intent.putExtra("isFromAbout", true);
			startActivity(intent);
			break;
		case com.privilin.posonline4s.baidu.R.id.rl_func_intro:// 功能介绍
			startActivity(new Intent(mContext, IntroduceActivity.class));
			break;
		case com.privilin.posonline4s.baidu.R.id.rl_check_update:// 检查版本更新
			// Shows the update dialog only after a check has filled versionInfo and found a newer
			// version. Before the first check returns, or when already up to date, the tap just
			// runs the check again.
			if (canUpdate && versionInfo != null) {
				new AlertDialog.Builder(mContext)
						.setTitle("温馨提示")
						.setMessage(
								"最新版本号：" + versionInfo[0] + "\n发布时间："
										+ versionInfo[2] + "\n新版特性："
										+ versionInfo[3])
						.setNegativeButton("稍后更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										dialog.dismiss();
									}
								})
						.setPositiveButton("立即更新",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										douwnload();
									}
								}).show();
			} else {
				checkUpdate();
			}
			break;
		case com.privilin.posonline4s.baidu.R.id.tv_mg_protocol:
			intent = new Intent(mContext, UseAgreementActivity.class);
			startActivity(intent);
			break;
		}
	}

	/**
	 * 开始下载更新
	 */
	private void douwnload() {
		// Requires mounted external storage, because the APK is written under /sdcard. Without it,
		// the download thread is never started.
		if (ExistSDCard()) {
			/* 下载版本 */
			loadVersion = new Thread(downloadRunnable);
			loadVersion.start();
		} else {
			Toast.makeText(mContext, "未检测到sd卡，请插入sd卡后再进行更新",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 检测版本更新
	 */
	private void checkUpdate() {
		// Each call starts a fresh thread, so repeated taps can run several checks at once. Each
		// of them posts its own results to mHandler.
		getSoftVersion = new GetSoftVersion();
		getSoftVersion.start();
	}

	private class GetSoftVersion extends Thread {
		@Override
		public void run() {
			// Message 0 hides the version label and shows the spinner until message 3 hides it
			// again.
			mHandler.sendEmptyMessage(0);
			Bundle result = Network2.getSoftVersion(Network2.VersionType);
			if (result != null) {
				// The server reports failures as "error:" followed by text. substring(6) strips
				// exactly that six-character prefix before message 4 shows the rest as a toast.
				if (result.getString("Result").startsWith("error:")) {
					AboutActivity.this.result = result.getString("Result")
							.substring(6);
					mHandler.sendEmptyMessage(4);
				} else if (result.getString("Result").equals("0")) {
					isLoaded = false;
					AboutActivity.this.result = result.getString("Reason");
					mHandler.sendEmptyMessage(5);
				} else {
					versionInfo = result.getStringArray("versionInfo");
					// URL is published before message 3 is sent, so the download address is ready
					// by the time the user can tap "立即更新".
					URL = versionInfo[1];
					mHandler.sendEmptyMessage(3);
					isLoaded = true;
				}
			}
		}
	}

	/**
	 * 检查是否存在SDCard
	 * 
	 * @return
	 */
	private boolean ExistSDCard() {
		if (android.os.Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}

	/**
	 * 根据下载结果提示安装或重新下载
	 * 
	 * @param isTrue
	 */
	private void isInstall(boolean isTrue) {
		// The dialogs are only built while the activity is not finishing. Both operands of & are
		// evaluated, which has no side effects here.
		if (!((Activity) mContext).isFinishing() & isTrue) {
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("下载完成，已保存为" + file.getAbsolutePath() + "，是否安装?")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openFile(file);
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		} else if (!((Activity) mContext).isFinishing()) {
			new AlertDialog.Builder(mContext)
					.setTitle("提示")
					.setMessage("下载失败，请重新下载")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).show();
		}
	}

	public void openFile(File file) {
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		// Hands the downloaded file to the system as an Android package archive, so the installer
		// can open it. NEW_TASK lets it start in its own task.
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	/** 下载进度条 */
	private ProgressDialog mProgressDialog;
	/** 下载线程 */
	private Thread loadVersion;
	// 下载路径
	private String URL;
	private File file;
	String fileName;
	/**
	 * The download thread's success flag, which it passes to isInstall. onDestroy clears it.
	 */
	boolean ifTrue = false;
	/**
	 * Loop guard for the download. The loop never changes it; only onDestroy raises it above 100,
	 * which stops the copy at the next check.
	 */
	double count;

	private Runnable downloadRunnable = new Runnable() {
		@Override
		public void run() {
			// Gives this worker thread a Looper, so the Toast and AlertDialog built later on this
			// thread have a queue. Looper.loop in the finally block then keeps the thread running
			// that queue.
			Looper.prepare();
			int j = 0;
			mHandler.sendEmptyMessage(2);
			ifTrue = false;
			df = new DecimalFormat("#.#");
			// The millisecond timestamp gives every download a new file name, so an earlier APK is
			// never overwritten.
			fileName = getString(R.string.app_name) + "_V"
					+ versionInfo[0] + "_" + System.currentTimeMillis() + ".apk";
			File tmp = new File("//sdcard//" + getString(R.string.app_name)
					+ "//" + "download");
			if (!tmp.exists()) {
				tmp.mkdirs();
			}
			file = new File(tmp.getAbsolutePath() + "//" + fileName);
			URL url;
			try {
				url = new URL(URL);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				InputStream is = conn.getInputStream();
				int length = conn.getContentLength();
				float countLoadFile = 0;
				FileOutputStream fos = new FileOutputStream(file);
				int numRead;
				byte buf[] = new byte[1024];
				conn.connect();
				count = 0;
				if (conn.getResponseCode() >= 400) {
					Toast.makeText(mContext, "连接超时", Toast.LENGTH_SHORT).show();
				} else {
					// Copies up to 1 KB per read until the stream reports no more data or
					// onDestroy pushes count past 100.
					while (count <= 100 && (is != null)) {
						numRead = is.read(buf);
						if (numRead <= 0) {
							break;
						} else {
							fos.write(buf, 0, numRead);
							countLoadFile += numRead;
							j++;
							// Reports progress once every 100 reads, that is about every 100 KB.
							// For example, 512000 bytes read of a length of 1024000 gives 50, and
							// "#.#" formats it as "50".
							if (j == 100) {
								j = 0;
								Message msg = new Message();
								msg.what = 6;
								Bundle bundle = new Bundle();
								float value = (countLoadFile / length) * 100;
								bundle.putString("size", df.format(value));
								msg.setData(bundle);
								mHandler.sendMessage(msg);
							}
						}
					}
				}
				conn.disconnect();
				fos.close();
				is.close();
				ifTrue = true;
			} catch (MalformedURLException e1) {
				e1.printStackTrace();
				ifTrue = false;
				return;
			} catch (IOException e) {
				e.printStackTrace();
				ifTrue = false;
			} finally {
				// Message 8 always closes the progress dialog, whether the download succeeded or
				// failed. isInstall then offers to install or to retry.
				mHandler.sendEmptyMessage(8);
				isInstall(ifTrue);
				Looper.loop();
			}
		}
	};
	private DecimalFormat df;

	private String result = "";
	/**
	 * The Handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs there. That is why the worker threads may post to it but never touch
	 * views themselves.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				mNewVerInfo.setVisibility(View.GONE);
				mPbar.setVisibility(View.VISIBLE);
				break;
			case 2:
				mProgressDialog = ProgressDialog.show(mContext, "温馨提示",
						"正在下载新版...", false, true);
				mProgressDialog.setCanceledOnTouchOutside(false);
				break;
			case 3:
				mPbar.setVisibility(View.GONE);
				// Both versions are compared as integers after removing the dots. For example,
				// "1.2.3" becomes 123 and "1.3.0" becomes 130, so the server version counts as
				// newer. A name that is not digits and dots would make parseInt throw.
				int curVerNum = Integer.parseInt(current_version.replace(".",
						""));
				int targetVerNum = Integer.parseInt(versionInfo[0].replace(".",
						""));
				if (targetVerNum <= curVerNum) {
					mNewVerInfo.setText("已是最新版");
					mNewVerInfo.setVisibility(View.VISIBLE);
					canUpdate = false;
				} else {
					mNewVerInfo.setText("发现新版: v" + versionInfo[0]);
					mNewVerInfo.setVisibility(View.VISIBLE);
					canUpdate = true;
				}
				break;
			case 4:
				// 服务器出错
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
				break;
			case 5:
				// 获取失败
				Toast.makeText(mContext, result, Toast.LENGTH_SHORT).show();
				break;
			case 6:
				// The value in the Bundle is the percentage already formatted by the download
				// thread. It is only shown if the dialog from message 2 exists.
				String loadFileSize = msg.getData().getString("size");
				if (mProgressDialog != null) {
					mProgressDialog.setMessage("正在下载新版本..."
							+ "(" + loadFileSize + "%)");
				}
				break;
			case 8:
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
				}
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	protected void onDestroy() {
		// Stops a running download: count 101 ends the copy loop at its next check, and interrupt
		// signals the thread.
		ifTrue = false;
		count = 101;
		if (loadVersion != null)
			loadVersion.interrupt();
		super.onDestroy();
	}
}
