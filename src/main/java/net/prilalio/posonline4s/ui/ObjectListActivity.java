/*
 * Shows the signed-in user's tracked targets as a paged, filterable, sortable and searchable list,
 * with a small map preview and a detail dialog for one target. Network work runs off the main
 * thread: UpdatingThread reloads page one, loadMoreData fetches the next page, an AsyncTask
 * handles pull-to-refresh and GetDetailInfo loads details. Each builds row maps from
 * ObjectList.mObjects and hands them to mHandler, whose message codes update the adapter,
 * counters, footer and progress dialog on the main thread. The rows, page counters and the shared
 * query object mObjectList live in static fields, so a new instance of the activity can redraw the
 * kept rows without fetching again.
 */
package net.prilalio.posonline4s.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.SearchView.OnCloseListener;
import android.widget.SimpleAdapter;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.bean.SheBeiData;
import net.prilalio.posonline4s.common.MapOffset;
import net.prilalio.posonline4s.pref.SettingsPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.CarInfoOverlay;
import net.prilalio.posonline4s.widget.Marker2;
import net.prilalio.posonline4s.widget.MyListView;
import net.prilalio.posonline4s.widget.MyListView.OnRefreshListener;
import net.prilalio.posonline4s.widget.MyPosOverlay;
import net.prilalio.posonline4s.widget.MyPosTapHandler;

/**
 * The activity is its own click listener for the load, return, quick-view, sort and drawer
 * buttons. Search, filter, sort and back-key handlers all change the shared mObjectList query and
 * then start a fresh UpdatingThread.
 */
public class ObjectListActivity extends Activity implements OnClickListener
{
	/**
	 * Preference key holding recently opened object IDs as a comma-separated list, newest first. A
	 * tap prepends the ID, so "id2," becomes "id3,id2,". The list is trimmed to nine entries
	 * before a tenth is added.
	 */
	public static final String ZUIJINCHAKAN = "zuijinchakan";
	/**
	 * Tracks whether the quick map fills the screen (true) or takes a third of the display height
	 * (false); iv_shouye_drawer toggles it.
	 */
	private boolean isQuickMapViewPulled = false;
	// 列表对象
	public static SimpleAdapter mListItemAdapter;

	/**
	 * Filter rows inside the sliding drawer. setupViews gives each one its own OnslecterCarState
	 * listener.
	 */
	private View ll_all_info, ll_online_info, ll_offline_info, ll_qidong_info, ll_xihuo_info, ll_baojing_info, ll_nobaojing_info;

	/**
	 * True while the quick map shows satellite imagery; the satellite button flips it and the map
	 * type follows it.
	 */
	private boolean quick_satellite;

	/**
	 * The list widget. Position 0 is not a data row, so handlers map list position p to row p - 1.
	 */
	private MyListView mListView;
	// 将显示的数据列表
	public static ArrayList<HashMap<String, Object>> mListItem;
	/**
	 * ObjectData entries parallel to mListItem, at the same index. Row taps read the target from
	 * here rather than from the row map.
	 */
	public static ArrayList<ObjectData> objectlist;
	/**
	 * Shared query state: mKey (search text), mFilter, mRecords and mOderState are set by the UI
	 * handlers before each reload. The fetch threads read results from ObjectList's static fields.
	 */
	public static ObjectList mObjectList;
	/**
	 * A second ObjectList, built in initData and used here for detail lookups in GetDetailInfo.
	 */
	private ObjectList sobjectList;
	/**
	 * Total record count from the last page-one fetch. It is the right-hand number in the "%d/%d"
	 * counter and is compared with totalItemCount to tell when every row is loaded.
	 */
	public static int MaxCount;
	public static double mLat;
	public static double mLon;
	// 总页数
	public static int pageCount;
	// 当前页
	public static int mCurPage;
	// 当前选中目标
	private TextView selectGoal;
	// 将显示信息的条目
	private TextView mPage, tv_sbh, tv_ktsj, tv_fwdq, tv_mb_stype;
	// 筛选条件数据
	private String[] mFilterString;
	/**
	 * Created on the first long-press and reused afterwards; its content view is the single
	 * mDetailDialog inflated in initViews.
	 */
	private AlertDialog objectDetailDialog;
	// 上拉框
	public static SlidingDrawer slidingdrawer;
	// 当前选中目标初始默认值
	public static String selectGoalValue = "";
	// updatethread标记
	public static boolean update = false;
	public static int arg = -1;
	/**
	 * Credential string passed to every list and count fetch. It comes from the saved bundle when
	 * one exists, otherwise from UserPref.
	 */
	public static String mUserAndPwd = "";
	/**
	 * Rows per page, used to compute the shown count as mCurPage * mPageSize. It falls back to 10
	 * when a restored bundle lacks the key.
	 */
	private int mPageSize;
	private Context mContext;
	// 各筛选条件下的数据量
	public static String onlineCount = "";
	/**
	 * Header counts drawn by the handler and by refresh; alarmCount starts as "0" and both are
	 * shown with "%s".
	 */
	public static String alarmCount = "0";
	/**
	 * Set true by every filter row except the all-targets row.
	 */
	private static boolean isSelect = false;
	public static String userAndPwd;
	private ProgressDialog progressDialog;
	/**
	 * Last server "Reason" text. It is written by the attention threads and the detail refetch and
	 * shown as a toast by the adapter's handler; being static, it is shared by every adapter.
	 */
	static String result = "";
	/**
	 * Layout params of the quick map container, changed in place to set its height to a third of
	 * the display or to MATCH_PARENT, then applied again with setLayoutParams.
	 */
	private RelativeLayout.LayoutParams linearParams;
	private FrameLayout.LayoutParams linearParams1;
	private LayoutInflater mInflater;
	private TextView tv_online_number, tv_offline_number;
	// 搜索控件
	private SearchView mSearchView;
	private TextView tv_shouye_title;
	// 搜索控件输入框提示文字
	private TextView tv_query_hint_txt;
	private TextView tv_ssyh;
	private TextView et_sbmc;

	private View show_quickMapView;
	/**
	 * Map view whose onPause and onResume are forwarded from the activity lifecycle.
	 */
	public MapView quickMapView;

	private ImageView iv_satellite;

	private Marker2 mCarMark;
	/**
	 * Last rotated car icon. quickView recycles it before making a new one, so only one rotated
	 * copy is held at a time.
	 */
	private Bitmap mCarBitmap;
	private ImageView ic_menu_quick;
	/**
	 * True while the quick map is shown. Row taps then move the preview instead of opening the map
	 * page, and the back key first leaves this mode.
	 */
	private boolean mIsQuickView;
	private ImageView iv_shouye_drawer;

	// 加载更多
	private AnimationDrawable mLoadMoreAnim;
	/**
	 * Static adapter over mListItem. Messages 0, 5 and 14 replace it; message 6, message 7 and
	 * pull-to-refresh only notify it, because they change mListItem in place.
	 */
	public static BaseAdaterCar baseAdaterCar;

	public View mypopView;
	private SharedPreferences.Editor editor;
	/**
	 * Most recent detail thread. The adapter handler checks it for null to decide whether details
	 * should be fetched again after an attention change.
	 */
	private GetDetailInfo getXiangXiInfo;
	/**
	 * Static so that the static nested adapter and its attention threads can pass the user ID to
	 * ObjectList calls.
	 */
	private static String mUserId;
	/**
	 * Lets the first non-empty fetch of this instance set MainActivity.mObject to the first
	 * returned object; after that it stays false.
	 */
	public boolean isFirstGo = true;
	/**
	 * Sort choice: 0 default, 1 time, 2 name. It is static so that initViews can reselect the
	 * matching button when the activity is created again.
	 */
	public static int whichPaiXu = 0;
	private Button btn_default;
	private Button btn_time;
	private Button btn_name;
	public static final String SEARCHCARNAME = "searchcarname";
	/**
	 * A non-empty value is appended to the "NAME" preference after a successful reload and then
	 * cleared.
	 */
	private String searchedname = "";
	/**
	 * ID of the target whose details were last loaded. A long-press on the same row can then show
	 * the cached sarraySheBeiData again instead of fetching.
	 */
	private String longclickobjectid = "";
	private UserPref mUserPref;
	private SettingsPref mSettingsPref;
	private ArrayAdapter<String> filtergoal;
	private Button btn_tishi;
	private TextView et_lxr;
	private TextView et_lxdh;
	private View mDetailDialog;
	private View mRoot;
	/**
	 * Reference to the latest reload thread. Each thread sets it back to null when it finishes.
	 */
	private UpdatingThread mUpdatingThread;

	/**
	 * Set in setupViews and read by the quick-view handlers to size the map to a third of the
	 * display height.
	 */
	private static Display display;
	/**
	 * False after a search is submitted. Leaving the list while it is false clears an active key
	 * and drops mListItem, so the next onCreate fetches again instead of redrawing the search
	 * results.
	 */
	private boolean isSearchTxtEmpty = true;
	/**
	 * Set by refresh's doInBackground only when page one has rows; onPostExecute reads it and
	 * resets it.
	 */
	private boolean isUpdateSuccess = false;
	private TextView et_sbdh;
	/**
	 * Main-thread dispatcher for the worker threads. 0 means page one is loaded, 4 goes back to
	 * the root list, 5 redraws kept rows, 6 means no results, 7 means more rows were appended, 8
	 * means load-more failed, 9 removes the footer, 14 resets to an empty list and 15 fills the
	 * detail dialog. Any other code, such as 1 or 100, shows the progress dialog. The worker
	 * threads post their list changes to this same handler before sending the message, so those
	 * changes run first.
	 */
	public Handler mHandler = new Handler(new Handler.Callback()
	{

		@SuppressWarnings("unchecked")
		@Override
		public boolean handleMessage(Message msg)
		{
			Log.d("TAG", "msg.what=" + msg.what);
			if (msg.what == 0)
			{
				// A new adapter over mListItem. The rows are already in the list because the
				// worker's Runnable was queued ahead of this message.
				baseAdaterCar = new BaseAdaterCar(mListItem, mContext);
				// 根据总页数来移除或添加查看更多
				if (pageCount == 0)
				{
					if (mListView != null && mListItem.size() > 0)
					{
						mListView.removeFooterView(mLoadMoreView);
					}
				} else
				{
					if (mCurPage == pageCount)
					{
						mListView.removeFooterView(mLoadMoreView);
					} else
					{
						// Checked so the footer is never added twice when a reload follows a
						// reload.
						if (mListView.getFooterViewsCount() == 0)
						{
							mListView.addFooterView(mLoadMoreView);
						}
					}
				}
				mListView.setAdapter(baseAdaterCar);
				// 显示分页大小
				int curdatacount;
				if (pageCount != 0)
				{
					if (mCurPage != pageCount)
					{
						curdatacount = mCurPage * mPageSize;
					} else
					{
						curdatacount = MaxCount;
					}
				}

				tv_online_number.setText(String.format("在线:%s", onlineCount));
				tv_offline_number.setText(String.format("报警:%s", alarmCount));
				if (mListItem != null)
				{
					// Counter shows rows held over the total, e.g. 20 rows of 57 gives "20/57条记录".
					// A null mListItem shows 0 over the total.
					mPage.setText(String.format("%d/%d条记录", mListItem.size(), MaxCount));
				} else
				{
					mPage.setText(String.format("%d/%d条记录", 0, MaxCount));
				}
				// Resets the first-visible index that MyListView keeps, since the adapter was
				// replaced and the list starts at the top.
				MyListView.firstItemIndex = 0;
				// Closes the progress dialog that message 1 opened at the start of UpdatingThread.
				progressDialog.dismiss();
			} else if (msg.what == 4)
			{
				loadRootListView();
			} else if (msg.what == 5)
			{
				// Redraw path used by onCreate when static rows from an earlier instance exist. It
				// rebuilds the footer and adapter from mListItem without a network call.
				mListItemAdapter = new SimpleAdapter(mContext, mListItem, R.layout.list_item_object_list, new String[]
				{
						"CarIcon", "CarBasic", "CarExt", }, new int[]
				{
						R.id.CarIcon, R.id.CarBasic, R.id.CarExt });
				// 根据总页数来移除或添加查看更多
				if (pageCount == 0)
				{
					if (mListView != null && mLoadMoreView != null)
					{
						mListView.removeFooterView(mLoadMoreView);
					}
				} else
				{
					if (mCurPage == pageCount)
					{
						mListView.removeFooterView(mLoadMoreView);
					} else
					{
						if (mListView.getFooterViewsCount() == 0)
						{
							mListView.addFooterView(mLoadMoreView);
						}
					}
				}
				// 显示分页大小
				int NowPage = 0;

				if (mCurPage != pageCount)
				{
					NowPage = mCurPage * mPageSize;
				} else
				{

					NowPage = MaxCount;
				}
				if (pageCount == 0)
				{
					NowPage = 0;
				}
				tv_online_number.setText(String.format("在线:%s", onlineCount));
				tv_offline_number.setText(String.format("报警:%s", alarmCount));
				mPage.setText(String.format("%d/%d条记录", mListItem.size(), MaxCount));
				baseAdaterCar = new BaseAdaterCar(mListItem, mContext);
				mListView.setAdapter(baseAdaterCar);
				int curdatacount;
				// The count shown is full pages times page size until the last page, then the
				// total. For example, mCurPage 2, mPageSize 10 and pageCount 6 give "20/57"; on
				// page 6 it shows "57/57". This text replaces the one set just above.
				if (mCurPage != pageCount)
				{
					curdatacount = mCurPage * mPageSize;
				} else
				{
					curdatacount = MaxCount;
				}
				mPage.setText(String.format("%d/%d条记录", curdatacount, MaxCount));
				// List starts at the top again for the new adapter.
				MyListView.firstItemIndex = 0;
			} else if (msg.what == 6)
			{
				// 关闭进度圈
				if (progressDialog != null)
				{
					// Empty page one: the progress dialog is closed, the adapter is told the list
					// was emptied, the footer is dropped and a "not found" toast is shown.
					progressDialog.dismiss();
				}
				if (baseAdaterCar != null)
				{
					baseAdaterCar.notifyDataSetChanged();
				}
				mListView.removeFooterView(mLoadMoreView);

				Toast.makeText(mContext, "很抱歉！没有找到相关信息", Toast.LENGTH_LONG).show();
			} else if (msg.what == 7)
			{
				// Shown count uses the same formula as message 5, with mCurPage already advanced
				// by the worker.
				mLoadMoreView.setVisibility(View.VISIBLE);
				mLoadMoreAnim.start();
				int curdata;
				if (mCurPage != pageCount)
				{
					curdata = mCurPage * mPageSize;
				} else
				{
					curdata = MaxCount;
				}
				tv_online_number.setText(String.format("在线:%s", onlineCount));
				tv_offline_number.setText(String.format("报警:%s", alarmCount));
				mPage.setText(String.format("%d/%d条记录", curdata, MaxCount));
				// The rows were appended to mListItem just before, on this thread. This branch only
				// redraws the counters, notifies the adapter and re-arms load-more.
				baseAdaterCar.notifyDataSetChanged();
				// Allows the next scroll-to-bottom to schedule another load.
				isFinishMore=true;
			} else if (msg.what == 8)
			{
				// Failed page: load-more is allowed again and the footer stays visible, so a later
				// scroll retries the same page, because mCurPage was not advanced.
				isFinishMore=true;
				Toast.makeText(mContext, "查询数据失败", Toast.LENGTH_SHORT).show();
				mLoadMoreView.setVisibility(View.VISIBLE);
				mLoadMoreAnim.start();
			} else if (msg.what == 9)
			{
				// Sent by UpdatingThread just before message 0, which then decides again whether
				// the footer belongs.
				if (baseAdaterCar != null)
					mListView.removeFooterView(mLoadMoreView);
			} else if (msg.what == 14)
			{
				// Empty-result reset: an adapter over the current list and zeroed counters.
				baseAdaterCar = new BaseAdaterCar(mListItem, mContext);
				mListView.setAdapter(baseAdaterCar);
				tv_online_number.setText(String.format("在线:%s", 0));
				tv_offline_number.setText(String.format("报警:%s", 0));
				mPage.setText(String.format("%d/%d条记录", 0, 0));
				// 关闭进度圈
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				if (!isSelect)
				{
					isSelect = false;
				}

				Toast.makeText(mContext, "很抱歉！没有找到相关信息", Toast.LENGTH_SHORT).show();
			}

			else if (msg.what == 15)
			{
				if (progressDialog != null)
				{
					progressDialog.dismiss();
				}
				// Fills the detail dialog from the first SheBeiData entry and maps the type code
				// to a label with getMbType. A null or empty result closes the dialog with a toast
				// instead.
				if (sarraySheBeiData != null && sarraySheBeiData.size() > 0)
				{
					// Remembered so a repeat long-press on this target can send 15 again without
					// fetching.
					longclickobjectid = sarraySheBeiData.get(0).shebeiID;
					tv_ssyh.setText(sarraySheBeiData.get(0).belongUser);
					String shebeiType = sarraySheBeiData.get(0).shebeiType;
					tv_mb_stype.setText(getMbType(shebeiType));
					tv_sbh.setText(sarraySheBeiData.get(0).shebeiNumber);
					tv_ktsj.setText(sarraySheBeiData.get(0).createTime);
					tv_fwdq.setText(sarraySheBeiData.get(0).overTime);
					et_sbmc.setText(sarraySheBeiData.get(0).shebeiName);
					et_sbdh.setText(sarraySheBeiData.get(0).shebeiPhone);
					et_lxr.setText(sarraySheBeiData.get(0).contactMan);
					et_lxdh.setText(sarraySheBeiData.get(0).contactPhone);
					et_remark.setText(sarraySheBeiData.get(0).remark);

				} else
				{
					Toast.makeText(mContext, "加载数据失败,请重试", Toast.LENGTH_SHORT).show();
					objectDetailDialog.dismiss();
				}
			} else
			{
				// 显示进度圈
				progressDialog = ProgressDialog.show(mContext, "", "正在获取目标数据...", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
			}
			return true;
		}
	});
	private TextView et_remark;
	private ImageView iv_loading_gif;
	private View mLoadMoreView;
	private int lastVisibleIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// initData must run before initViews, because initViews inflates with mInflater; initViews
		// must run before setupViews, which wires listeners onto the views it finds.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_object_list_default);
		initData(savedInstanceState);
		initViews();
		setupViews();
		initPopview();
		mIsQuickView = false;
		// 根据是否修改目标条件及第一次加载判断是否要启动更新线程
		if (update)
		{
			mObjectList = new ObjectList();
			mListItem = new ArrayList<HashMap<String, Object>>();
			objectlist = new ArrayList<ObjectData>();
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();
			update = false;
		} else if (mListItem != null)
		{
			if (mListItem.size() < 0)
			{
				mObjectList = new ObjectList();
				mListItem = new ArrayList<HashMap<String, Object>>();
				objectlist = new ArrayList<ObjectData>();
				mUpdatingThread = new UpdatingThread();
				mUpdatingThread.start();
			} else
			{
				mHandler.sendEmptyMessage(5);
			}
		} else
		{
			mObjectList = new ObjectList();
			mListItem = new ArrayList<HashMap<String, Object>>();
			objectlist = new ArrayList<ObjectData>();
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();
		}

	}

	private void initData(Bundle savedInstanceState)
	{
		// Saved-state values take priority over preferences, so a re-created activity keeps the
		// credentials, page size, user ID and search flag it had.
		mContext = this;
		mInflater = this.getLayoutInflater();
		mUserPref = UserPref.getInstance();
		mSettingsPref = SettingsPref.getInstance();
		if (savedInstanceState != null)
		{
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mPageSize = savedInstanceState.getInt("mPageSize", 10);
			mUserId = savedInstanceState.getString("mUserId", "");
			isSearchTxtEmpty=savedInstanceState.getBoolean("isSearchTxtEmpty",true);
		} else
		{
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mPageSize = mSettingsPref.getPageSize();
			mUserId = mUserPref.getUserID();
			isSearchTxtEmpty=true;
		}
		// sp and editor back the search-name and recent-view histories written later.
		sp = getSharedPreferences(SEARCHCARNAME, 0);
		editor = sp.edit();// 获取Editor
		sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		sobjectList = new ObjectList(sheBeiData);

	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// Saves the four values that initData reads back on re-creation.
		outState.putBoolean("isSearchTxtEmpty", isSearchTxtEmpty);
		outState.putString("mUserId", mUserId);
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putInt("mPageSize", mPageSize);
		super.onSaveInstanceState(outState);
		
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		
	}

	// 初始化视图
	private void initViews()
	{
		// The title is later rewritten by the filter rows and the search view.
		mTitle = (TextView) findViewById(R.id.tv_title);
		mTitle.setText("目标列表-全部");
		ic_menu_quick = (ImageView) findViewById(R.id.ic_menu_quick);
		ic_menu_quick.setOnClickListener(this);
		iv_shouye_drawer = (ImageView) findViewById(R.id.iv_shouye_drawer);
		iv_shouye_drawer.setOnClickListener(this);

		// The detail layout is inflated once here; its fields are cleared or refilled for each
		// long-press rather than inflated again.
		mDetailDialog = mInflater.inflate(R.layout.dialog_detail_info, null);
		tv_ssyh = (TextView) mDetailDialog.findViewById(R.id.tv_ssyh);
		tv_mb_stype = (TextView) mDetailDialog.findViewById(R.id.tv_mb_stype);
		tv_sbh = (TextView) mDetailDialog.findViewById(R.id.tv_sbh);
		tv_ktsj = (TextView) mDetailDialog.findViewById(R.id.tv_ktsj);
		tv_fwdq = (TextView) mDetailDialog.findViewById(R.id.tv_fwdq);
		et_sbmc = (TextView) mDetailDialog.findViewById(R.id.et_sbmc);
		et_sbdh = (TextView) mDetailDialog.findViewById(R.id.et_sbdh);
		et_lxr = (TextView) mDetailDialog.findViewById(R.id.et_lxr);
		et_lxdh = (TextView) mDetailDialog.findViewById(R.id.et_lxdh);
		et_remark = (TextView) mDetailDialog.findViewById(R.id.et_remark);
		

		// The footer is inflated unattached and is added to or removed from the list as pages
		// remain. Its image drawable must be an AnimationDrawable for the cast on the next lines
		// to succeed.
		mLoadMoreView = mInflater.inflate(R.layout.loading_item_in_list_view, null);
		iv_loading_gif = (ImageView) mLoadMoreView.findViewById(R.id.iv_loading_gif);
		mLoadMoreAnim = (AnimationDrawable) iv_loading_gif.getDrawable();
		mRoot = findViewById(R.id.ObjectListRoot);
		mListView = (MyListView) findViewById(R.id.ObjectList);
		setupOnSrollListener();
		// 分页读取---------------------------------------
		mPage = (TextView) findViewById(R.id.Page);
		selectGoal = (TextView) findViewById(R.id.selectgoal);
		slidingdrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		btn_tishi = (Button) findViewById(R.id.btn_tishi);

		ll_all_info = findViewById(R.id.ll_all_info);
		ll_online_info = findViewById(R.id.ll_online_info);
		ll_offline_info = findViewById(R.id.ll_offline_info);
		ll_qidong_info = findViewById(R.id.ll_qidong_info);
		ll_xihuo_info = findViewById(R.id.ll_xihuo_info);
		ll_baojing_info = findViewById(R.id.ll_baojing_info);

		ll_nobaojing_info = findViewById(R.id.ll_nobaojing_info);
		tv_online_number = (TextView) findViewById(R.id.tv_online_number);
		tv_offline_number = (TextView) findViewById(R.id.tv_offline_number);

		// Container whose height is changed to show, hide or enlarge the quick map.
		show_quickMapView = findViewById(R.id.show_quciMapView);
		linearParams = (RelativeLayout.LayoutParams) show_quickMapView.getLayoutParams();
		quickMapView = (MapView) findViewById(R.id.quickMapView);
		iv_satellite = (ImageView) findViewById(R.id.quick_satellite);

		btn_default = (Button) findViewById(R.id.btn_other);
		btn_time = (Button) findViewById(R.id.btn_time);
		btn_name = (Button) findViewById(R.id.btn_name);

		// Reselects the sort button matching the static whichPaiXu; any value other than 0 or 1
		// selects the name button.
		if (whichPaiXu == 0)
		{
			btn_default.setSelected(true);
			btn_time.setSelected(false);
			btn_name.setSelected(false);
		} else if (whichPaiXu == 1)
		{
			btn_time.setSelected(true);
			btn_default.setSelected(false);
			btn_name.setSelected(false);
		} else
		{
			btn_name.setSelected(true);
			btn_default.setSelected(false);
			btn_time.setSelected(false);
		}

		// 搜索
		mSearchView = (SearchView) findViewById(R.id.sv_shouye_search);
		// 默认隐藏快速查看地图
		show_quickMapView.setVisibility(View.GONE);
	}

	@Override
	public void onNewIntent(Intent intent)
	{
		// Handlers dereference mObjectList, so it is created here if a new intent arrives before
		// any fetch has set it.
		if (mObjectList == null)
		{
			mObjectList = new ObjectList();
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		quickMapView.onPause();
		// Stores the shown filter label, or the hint when the label is empty, so setupViews shows
		// the same filter after re-creation.
		selectGoalValue = selectGoal.getText().toString();
		if (selectGoalValue.equals(""))
		{
			selectGoalValue = selectGoal.getHint().toString();
		}

	}

	protected void onResume()
	{
		// Resume is forwarded to the analytics agent and the map view before the framework's
		// onResume.
		MobclickAgent.onResume(this);
		quickMapView.onResume();
		super.onResume();

	}

	public void loadRootListView()
	{
		// Runs the same path as releasing the back key: leave quick view, or clear a search and
		// reload.
		onKeyUp(KeyEvent.KEYCODE_BACK, null);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean result = true;
		// Back is consumed in two cases. First it leaves quick view by putting mRoot back as the
		// content. Next it clears an active search key and reloads page one with the filter reset
		// to 0. Only when neither applies does default back handling run.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (mIsQuickView)
			{
				setContentView(mRoot);
				mIsQuickView = false;
				return result;
			} else if (mObjectList.mKey != null)
			{
				// Query reset before a reload; the same sequence appears in the search close,
				// return and row-tap handlers.
				mObjectList.mKey = null;
				mObjectList.mFilter = 0;
				mObjectList.mRecords = 0;
				ObjectList.mPageCount = 1;
				mCurPage = 1;
				mUpdatingThread = new UpdatingThread();
				mUpdatingThread.start();
				return result;
			}

		}
		result = super.onKeyUp(keyCode, event);
		return result;
	}

	/**
	 * 加载更多数据
	 */
	private static int carIcon(ObjectData object)
	{
		// Chooses a row icon from the transport and object type strings. An object type below 11
		// and a transport type below 4 index MainActivity.mCarIcon directly. For example "2" and
		// "1" give mCarIcon[2][1], while "12" and "1", or any unparsable string, give
		// mCarIcon[4][0].
		try
		{
			int tt = Integer.parseInt(object.mTransType);
			int ot = Integer.parseInt(object.mObjectType);
			if (ot < 11 && tt < 4)
			{
				return MainActivity.mCarIcon[ot][tt];
			}
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		return MainActivity.mCarIcon[4][0];
	}

	public void loadMoreData()
	{
		// Footer animation starts at once; the fetch runs on a new thread and answers through
		// mHandler.
		mLoadMoreView.setVisibility(View.VISIBLE);
		mLoadMoreAnim.start();
		Thread loadMoreThread = new Thread()
		{
			public void run()
			{
				// Gives the worker thread a Looper of its own.
				Looper.prepare();
				// 如果需要读取新数据
				if (mCurPage < pageCount)
				{
					// 初始化地图偏移数据
					if (MapOffset.mMap[0][0] == null)
					{
						MapOffset.Init(mContext);
					}
					mObjectList.getObjectListReturnJson(mCurPage + 1, mUserAndPwd, "");
					// 获取数据
					int listSize = ObjectList.mObjects.size();

					// On this instance's first non-empty fetch, the first object becomes the main
					// page's selected target.
					if (isFirstGo && listSize != 0)
					{
						MainActivity.mObject = ObjectList.mObjects.get(0);
						isFirstGo = false;
					}
					if (listSize != 0)
					{
						final ArrayList<HashMap<String, Object>> moreRows = new ArrayList<HashMap<String, Object>>();
						final ArrayList<ObjectData> moreObjects = new ArrayList<ObjectData>();
						for (int i = 0; i < listSize; i++)
						{
							ObjectData curObject = null;
							try
							{
								curObject = ObjectList.mObjects.get(i);
							} catch (Exception e)
							{
							}
							// A missing object ends the whole page: no rows are posted, no message
							// is sent and mCurPage is unchanged.
							if (curObject == null)
							{
								return;
							}
							HashMap<String, Object> map = new HashMap<String, Object>();

							// 初始化图标二维数组mCarIcon
							if (MainActivity.mCarIcon[0][0] == 0)
							{
								MainActivity.initCarArray();
							}
							map.put("CarIcon", carIcon(curObject));
							map.put("ObjectID", curObject.mObjectID);

							// The flag is rewritten in place on the shared ObjectData: any value
							// containing "30" becomes "[GPS]" and anything else becomes the
							// base-station string. The same object is later kept in objectlist.
							if (curObject.mGPSFlag.contains("30"))
							{
								curObject.mGPSFlag = "[GPS]";
							} else
							{
								curObject.mGPSFlag = getResources().getString(R.string.base_station);
							}
							map.put(
									"CarExt",
									String.format(getResources().getString(R.string.north_degree), curObject.mSpeed, curObject.mDirect, curObject.mGPSFlag, curObject.mGPSTime, curObject.mHoldName));
							// A non-empty alarm description is put before the name in the basic
							// line, separated by a space.
							if (curObject.mAlarmDesc.equals(""))
							{
								map.put("CarBasic", String.format(getResources().getString(R.string.status), curObject.mObjectName, curObject.mStatusDes));
							} else
							{
								map.put("CarBasic", String.format(getResources().getString(R.string.status), curObject.mAlarmDesc + " " + curObject.mObjectName, curObject.mStatusDes));
							}
							// The keys read later are CarIcon, IsAttention, TransType, DiffDay,
							// Speed, ObjectName, StatusDes and Miaoshu by BaseAdaterCar, ObjectID
							// by the long-press handler, and CarBasic and CarExt by the
							// SimpleAdapter of message 5.
							map.put("Miaoshu", String.format(getResources().getString(R.string.des), curObject.mGPSTime, curObject.mDirect, curObject.mGPSFlag));
							map.put("ObjectName", curObject.mObjectName);
							map.put("StatusDes", curObject.mStatusDes);
							map.put("Speed", curObject.mSpeed);
							map.put("time", curObject.mGPSTime);
							map.put("TransType", curObject.mTransType);
							map.put("DiffDay", curObject.DiffDay);
							map.put("IsAttention", curObject.mIsAttention);
							moreRows.add(map);
							moreObjects.add(curObject);
						}
						// The rows join the shown lists on the main thread, before message 7.
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								mListItem.addAll(moreRows);
								objectlist.addAll(moreObjects);
							}
						});
						// Advanced before message 7, so its counter reflects the page just loaded.
						mCurPage++;
						mHandler.sendEmptyMessage(7);
					} else
					{
						mHandler.sendEmptyMessage(8);
					}
				}
			}
		};
		loadMoreThread.start();

	}

	private void setupOnSrollListener()
	{
		// Pull-to-refresh handler. It waits one second, fetches the counts and page one in the
		// background, and swaps the rows into mListItem and objectlist on the main thread. Those
		// lists are changed in place, so the adapter built over them only needs a notify.
		mListView.setonRefreshListener(new OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				new AsyncTask<Void, Void, Void>()
				{
					// The rows are built apart here; onPostExecute puts them in the shown lists.
					ArrayList<HashMap<String, Object>> newRows = new ArrayList<HashMap<String, Object>>();
					ArrayList<ObjectData> newObjects = new ArrayList<ObjectData>();

					protected Void doInBackground(Void... params)
					{
						try
						{
							Thread.sleep(1000);
						} catch (Exception e)
						{
							e.printStackTrace();
						}
						// 初始化地图偏移数据
						if (MapOffset.mMap[0][0] == null)
						{
							MapOffset.Init(mContext);
						}
						// 数据量统计，因为是下拉更新，所以是在线、报警、全部目标的总数
						mObjectList.getShowCount(mUserAndPwd);
						Log.i("alarmcount", String.valueOf(ObjectListActivity.alarmCount));

						// Refresh always goes back to page one, whatever page was reached by
						// scrolling.
						mCurPage = 1;
						mObjectList.getObjectListReturnJson(mCurPage, mUserAndPwd, "");
						// 获取数据
						int listSize = ObjectList.mObjects.size();

						if (isFirstGo && listSize != 0)
						{
							MainActivity.mObject = ObjectList.mObjects.get(0);
							isFirstGo = false;
						}
						// 第一页数据存在
						if (listSize > 0)
						{
							// 获取标题栏显示数据
							if (!alarmCount.equals("0"))
							{

								// Both branches take the total and page count from the query
								// result.
								MaxCount = mObjectList.mRecords;
								pageCount = ObjectList.mPageCount;
							} else
							{

								MaxCount = mObjectList.mRecords;
								pageCount = ObjectList.mPageCount;
							}
							for (int i = 0; i < listSize; i++)
							{
								ObjectData curObject = ObjectList.mObjects.get(i);
								HashMap<String, Object> map = new HashMap<String, Object>();
								// 初始化图标二维数组mCarIcon
								if (MainActivity.mCarIcon[0][0] == 0)
								{
									MainActivity.initCarArray();
								}
								map.put("ObjectID", curObject.mObjectID);
								map.put("CarIcon", carIcon(curObject));

								if (curObject.mGPSFlag.contains("30"))
								{
									curObject.mGPSFlag = "[GPS]";
								} else
								{
									curObject.mGPSFlag = getResources().getString(R.string.base_station);
								}
								map.put(
										"CarExt",
										String.format(getResources().getString(R.string.north_degree), curObject.mSpeed, curObject.mDirect, curObject.mGPSFlag, curObject.mGPSTime, curObject.mHoldName));
								if (curObject.mAlarmDesc.equals(""))
								{
									map.put("CarBasic", String.format(getResources().getString(R.string.status), curObject.mObjectName, curObject.mStatusDes));
								} else
								{
									map.put("CarBasic", String.format(getResources().getString(R.string.status), curObject.mAlarmDesc + " " + curObject.mObjectName, curObject.mStatusDes));
								}
								map.put("Miaoshu", String.format(getResources().getString(R.string.des), curObject.mGPSTime, curObject.mDirect, curObject.mGPSFlag));
								map.put("ObjectName", curObject.mObjectName);
								map.put("StatusDes", curObject.mStatusDes);
								map.put("Speed", curObject.mSpeed);
								map.put("time", curObject.mGPSTime);
								map.put("TransType", curObject.mTransType);
								map.put("DiffDay", curObject.DiffDay);
								map.put("IsAttention", curObject.mIsAttention);
								newRows.add(map);

								newObjects.add(curObject);
							}
							// isUpdateSuccess becomes true only for a non-empty first page.
							// Otherwise onPostExecute leaves the old counters, notifies the
							// adapter of the emptied list and ends the refresh.
							isUpdateSuccess = true;
						}
						return null;
					}

					protected void onPostExecute(Void result)
					{
						// 释放先前对象防止内存泄露
						int count = mListItem.size();
						for (int n = 0; n < count; n++)
						{
							HashMap<String, Object> map = mListItem.get(n);
							map.clear();
						}
						mListItem.clear();
						objectlist.clear();
						mListItem.addAll(newRows);
						objectlist.addAll(newObjects);
						if (isUpdateSuccess)
						{
							int curdatacount;
							// With more pages the footer is added if absent; on the last page it
							// is removed. The shown count follows the same formula as message 5.
							if (mCurPage != pageCount)
							{
								curdatacount = mCurPage * mPageSize;
								// 刷新完后判断如果当前listview中没有加载更多则添加上
								if (mListView.getFooterViewsCount() == 0)
								{
									mListView.addFooterView(mLoadMoreView);
								}
							} else
							{
								curdatacount = MaxCount;
								// 刷新完后判断如果当前listview中存在加载更多则移除
								mListView.removeFooterView(mLoadMoreView);
							}

							// 根据总页数来移除或添加查看更多
							if (pageCount == 0)
							{
								curdatacount = 0;
								if (mListView != null && mListItem.size() > 0)
								{
									mListView.removeFooterView(mLoadMoreView);
								}
							}

							tv_online_number.setText(String.format("在线:%s", onlineCount));
							tv_offline_number.setText(String.format("报警:%s", alarmCount));
							mPage.setText(String.format("%d/%d条记录", curdatacount, MaxCount));
							MyListView.firstItemIndex = 0;
							if (baseAdaterCar != null)
							{
								baseAdaterCar.notifyDataSetChanged();
							}
							isUpdateSuccess = false;
						} else if (baseAdaterCar != null)
						{
							baseAdaterCar.notifyDataSetChanged();
						}
						// 告知控件刷新完毕
						mListView.onRefreshComplete();
					};
				}.execute((Void) null);

			}
		});
	}

	// 更新线程
	private class UpdatingThread extends Thread
	{
		/**
		 * Full reload of page one with the current query. Because the handler runs messages and
		 * Runnables in order, the main thread sees: show progress (1), clear the lists, add the
		 * new rows, remove the footer (9), then rebuild the adapter (0). With no rows it sees:
		 * progress, clear, then 6.
		 */
		@Override
		public void run()
		{
			// Gives the worker thread a Looper of its own; it is quit at the end of run.
			Looper.prepare();
			// 显示进度圈
			mHandler.sendEmptyMessage(1);
			// 初始化地图偏移数据
			if (MapOffset.mMap[0][0] == null)
			{
				MapOffset.Init(mContext);
			}
			// 数据量统计：在线、报警、全部目标的总数
			mObjectList.getShowCount(mUserAndPwd);
			mCurPage = 1;
			// 判空，是否存在第一页数据
			boolean isHasData = false;
			mObjectList.getObjectListReturnJson(mCurPage, mUserAndPwd, "");
			// The shown lists are cleared and refilled on the main thread, before the messages below.
			final ArrayList<HashMap<String, Object>> newRows = new ArrayList<HashMap<String, Object>>();
			final ArrayList<ObjectData> newObjects = new ArrayList<ObjectData>();
			// Clearing is queued to the main thread rather than done here, because the adapter on
			// screen reads these lists. The row maps are emptied before the lists are cleared.
			mHandler.post(new Runnable()
			{
				@Override
				public void run()
				{
					// 清理原来的mList样式和数据绑定
					int count = 0;
					if (mListItem != null)
					{
						count = mListItem.size();
					}
					for (int n = 0; n < count; n++)
					{
						HashMap<String, Object> map = mListItem.get(n);
						map.clear();
					}
					// 清空原列表
					if (mListItem != null)
					{
						mListItem.clear();
					}
					if (objectlist != null)
					{
						objectlist.clear();
					}
				}
			});

			// 获取列表数据
			int listSize = ObjectList.mObjects.size();
			if (isFirstGo && listSize != 0)
			{
				MainActivity.mObject = ObjectList.mObjects.get(0);
				isFirstGo = false;
			}
			// No rows on page one leads to message 6.
			if (listSize == 0 && !isHasData)
			{
				mHandler.sendEmptyMessage(6);
			}
			else if (listSize != 0 || !isHasData)
			{
				// 初始化数据
				if (!alarmCount.equals("0"))
				{
					// Both branches take the total and page count from the query result.
					MaxCount = mObjectList.mRecords;
					pageCount = ObjectList.mPageCount;
				} else
				{
					MaxCount = mObjectList.mRecords;
					pageCount = ObjectList.mPageCount;
				}

				for (int i = 0; i < listSize; i++)
				{
					ObjectData curObject = ObjectList.mObjects.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					// 初始化图标二维数组mCarIcon
					if (MainActivity.mCarIcon[0][0] == 0)
					{
						MainActivity.initCarArray();
					}
					map.put("ObjectID", curObject.mObjectID);
					map.put("CarIcon", carIcon(curObject));
					if (curObject.mGPSFlag.contains("30"))
					{
						curObject.mGPSFlag = "[GPS]";
					} else
					{
						curObject.mGPSFlag = getResources().getString(R.string.base_station);
					}
					map.put(
							"CarExt",
							String.format(getResources().getString(R.string.north_degree), curObject.mSpeed, curObject.mDirect, curObject.mGPSFlag, curObject.mGPSTime, curObject.mHoldName));
					if (curObject.mAlarmDesc.equals(""))
					{
						map.put("CarBasic", String.format(getResources().getString(R.string.status), curObject.mObjectName, curObject.mStatusDes));
					} else
					{
						map.put("CarBasic", String.format(getResources().getString(R.string.status), curObject.mAlarmDesc + " " + curObject.mObjectName, curObject.mStatusDes));
					}
					map.put("Miaoshu", String.format(getResources().getString(R.string.des), curObject.mGPSTime, curObject.mDirect, curObject.mGPSFlag));
					map.put("ObjectName", curObject.mObjectName);
					map.put("StatusDes", curObject.mStatusDes);
					map.put("Speed", curObject.mSpeed);
					map.put("time", curObject.mGPSTime);
					map.put("TransType", curObject.mTransType);
					map.put("DiffDay", curObject.DiffDay);
					map.put("IsAttention", curObject.mIsAttention);
					newRows.add(map);
					newObjects.add(curObject);
				}
				// Queued after the clearing Runnable, so the new rows replace the old ones instead
				// of joining them.
				mHandler.post(new Runnable()
				{
					@Override
					public void run()
					{
						mListItem.addAll(newRows);
						objectlist.addAll(newObjects);
					}
				});
				// A pending search name is appended to the comma-separated "NAME" history, e.g. ""
				// then "car1," then "car1,car2,", and then cleared.
				if (!searchedname.equals(""))
				{
					String name = sp.getString("NAME", "");
					editor.putString("NAME", name + searchedname + ",");
					editor.commit();
					searchedname = "";
				}

				// Footer removal comes before message 0, which then adds it back if more pages
				// remain.
				mHandler.sendEmptyMessage(9);
				mHandler.sendEmptyMessage(0);
			} else
			{
				mHandler.sendEmptyMessage(14);
			}
			// The thread clears its own reference. Quitting the Looper before loop() makes loop()
			// return at once, so run ends.
			mUpdatingThread = null;
			Looper.myLooper().quit();
			Looper.loop();
		}
	}

	private TextView mTitle;

	// 筛选选项监听
	private class OnslecterCarState implements OnClickListener
	{

		@Override
		public void onClick(View v)
		{
			mObjectList.mKey = null;
			mObjectList.mRecords = 0;
			ObjectList.mPageCount = 1;

			slidingdrawer.close();
			mCurPage = 1;
			if (MainActivity.isNetWorkZhengChang)
			{
				isSelect = true;
				switch (v.getId())
				{
				case R.id.ll_all_info:
					isSelect = false;
					selectGoal.setText("全部目标");
					mTitle.setText("目标列表-全部");
					mObjectList.mFilter = 0;
					break;
				case R.id.ll_online_info:
					selectGoal.setText("在线目标");
					mTitle.setText("目标列表-在线");
					mObjectList.mFilter = 1;
					break;
				case R.id.ll_offline_info:
					selectGoal.setText("离线目标");
					mTitle.setText("目标列表-离线");
					mObjectList.mFilter = 2;
					break;
				case R.id.ll_qidong_info:
					selectGoal.setText("启动目标");
					mTitle.setText("目标列表-启动");
					mObjectList.mFilter = 3;
					break;
				case R.id.ll_xihuo_info:
					selectGoal.setText("熄火目标");
					mTitle.setText("目标列表-熄火");
					mObjectList.mFilter = 4;
					break;
				case R.id.ll_baojing_info:
					selectGoal.setText("报警目标");
					mTitle.setText("目标列表-报警");
					mObjectList.mFilter = 5;
					break;
				case R.id.ll_nobaojing_info:
					selectGoal.setText("无报警目标");
					mTitle.setText("目标列表-无报警");
					mObjectList.mFilter = 6;
					break;
				default:
					break;
				}
				mUpdatingThread = new UpdatingThread();
				mUpdatingThread.start();

			} else
			{
				Toast.makeText(mContext, getString(R.string.network_status_no_connection), Toast.LENGTH_SHORT).show();
			}

		}

	}

	/**
	 * 滚动监听
	 * 
	 */
	public class onScrollListner implements OnScrollListener
	{

		/**
		 * Records the first visible index for MyListView and finds the last visible data row. One
		 * item comes before the rows and the footer after them, so first + visible - 2 equals the
		 * row count exactly when the footer is on screen. For example, first 3 with 9 visible
		 * gives 10, matching 10 loaded rows.
		 */
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
		{
			MyListView.firstItemIndex = firstVisibleItem;// 换屏重绘后，记录当前屏首项索引位置
			lastVisibleIndex= firstVisibleItem + visibleItemCount-2;
			// 数据已全部加载时移除加载更多
			if (totalItemCount == MaxCount + 2)
			{
				if (mLoadMoreView.getVisibility() == View.VISIBLE)
				{
					mListView.removeFooterView(mLoadMoreView);
				}
			}
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState)
		{
			// 滚动到底部时加载更多数据
			if (baseAdaterCar != null)
			{
				// Loading is triggered only when scrolling stops with the footer in view and the
				// network flag set.
				if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && lastVisibleIndex == baseAdaterCar.getCount() && MainActivity.isNetWorkZhengChang)
				{
					if (mCurPage != pageCount)
					{
						mLoadMoreView.setVisibility(View.VISIBLE);
						mLoadMoreAnim.start();
						// isFinishMore lets only one delayed load be pending; messages 7 and 8
						// turn it back on. The load starts after two seconds.
						if(isFinishMore)
						{
							isFinishMore=false;
							mHandler.postDelayed(new Runnable()
								{
									public void run()
									{
										loadMoreData();
									}
								}, 2000);
						}
						
					}
					// 已是最后一页则移除加载更多
					else
					{
						// On the last page the footer is removed instead of loading.
						mListView.removeFooterView(mLoadMoreView);
					}

				}
			}
		}
	}

	/**
	 * @function：通过改变快速查看视图的高度，达到显示隐藏的目的
	 */
	@Override
	public void onClick(View v)
	{
		// Click dispatch for the buttons registered with this activity.
		switch (v.getId())
		{
		case R.id.bt_load:
			// The load button schedules the same two-second delayed load as scrolling, but without
			// the isFinishMore check.
			if (MainActivity.isNetWorkZhengChang)
			{
				// 加载下一页数据
				mLoadMoreView.setVisibility(View.VISIBLE);
				mLoadMoreAnim.start();
				mHandler.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						loadMoreData();

					}
				}, 2000);

			} else
			{
				Toast.makeText(mContext, getString(R.string.network_status_no_connection), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.tv_return:
			ObjectListActivityGroup.isClickList = false;
			// Leaving after a search clears the key and nulls mListItem, so the next onCreate
			// fetches fresh rows instead of redrawing the search results through message 5.
			if (!isSearchTxtEmpty)
			{
				if (!TextUtils.isEmpty(mObjectList.mKey))
				{
					mObjectList.mKey = "";
					mObjectList.mFilter = 0;
					mObjectList.mRecords = 0;
					ObjectList.mPageCount = 1;
					mCurPage = 1;
					mListItem = null;
				}
				isSearchTxtEmpty=true;
			}

			finish();
			break;
		case R.id.ic_menu_quick:
			// Opening sets the map container to a third of the display height, e.g. 1920 px tall
			// gives 640, and centers it on the first entry of ObjectList.mObjects when there is
			// one.
			if (!mIsQuickView)
			{
				display.getSize(size);
				int height = size.y;
				linearParams.height = height / 3;
				linearParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				show_quickMapView.setLayoutParams(linearParams);
				show_quickMapView.setVisibility(View.VISIBLE);
				ic_menu_quick.setImageResource(R.drawable.list_method_bg);
				// 填充第一条搜索到的信息到快速查看视图
				if (ObjectList.mObjects.size() != 0)
				{
					ObjectData curObject = ObjectList.mObjects.get(0);
					quickView(curObject);
				}
				// 显示快速查看视图
				mIsQuickView = true;
			} else
			{
				// 隐藏快速查看视图
				show_quickMapView.setVisibility(View.GONE);
				ic_menu_quick.setImageResource(R.drawable.ic_menu_quick_background);
				mIsQuickView = false;
			}
			break;
		case R.id.btn_other:
			// Each sort button sets the query's order code, keeps the choice in whichPaiXu,
			// updates the selection and reloads from page one; the default button clears the code
			// to null.
			mObjectList.mOderState = null;
			whichPaiXu = 0;
			mCurPage = 1;
			btn_default.setSelected(true);
			btn_time.setSelected(false);
			btn_name.setSelected(false);
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();
			break;

		case R.id.btn_time:
			mObjectList.mOderState = "10";
			whichPaiXu = 1;
			mCurPage = 1;
			btn_time.setSelected(true);
			btn_default.setSelected(false);
			btn_name.setSelected(false);
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();
			break;

		case R.id.btn_name:
			mObjectList.mOderState = "7";
			whichPaiXu = 2;
			mCurPage = 1;
			btn_name.setSelected(true);
			btn_default.setSelected(false);
			btn_time.setSelected(false);
			mUpdatingThread = new UpdatingThread();
			mUpdatingThread.start();

			break;
		case R.id.iv_shouye_drawer:
		{
			// Toggles the quick map between full screen and a third of the display height.
			if (!isQuickMapViewPulled)
			{
				linearParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
				linearParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				show_quickMapView.setLayoutParams(linearParams);
				isQuickMapViewPulled = true;
			} else
			{
				display.getSize(size);
				int height = size.y;
				linearParams.height = height / 3;
				linearParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
				show_quickMapView.setLayoutParams(linearParams);
				isQuickMapViewPulled = false;
			}

		}
			break;

		}
	}

	/** 释放资源 */
	@Override
	protected void onDestroy()
	{
		// 释放progressDialog资源
		if (progressDialog != null)
		{
			// A dialog still showing would be tied to a destroyed window, so it is closed here;
			// the static scroll index is reset as well.
			progressDialog.dismiss();
		}
		MyListView.firstItemIndex = 0;
		super.onDestroy();
	}

	public void quickView(ObjectData object)
	{
		// 快速查看百度地图的实现
		iv_satellite.setOnClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (quick_satellite)
				{
					iv_satellite.setBackgroundResource(R.drawable.weixing);
					quick_satellite = false;

				} else
				{
					iv_satellite.setBackgroundResource(R.drawable.pingmian);
					quick_satellite = true;
				}
				quickMapView.getMap().setMapType(quick_satellite ? BaiduMap.MAP_TYPE_SATELLITE : BaiduMap.MAP_TYPE_NORMAL);

			}
		});
		Resources mResources = getResources();
		// 坐标加载
		MyPosOverlay mMyPosOverlay = new MyPosOverlay(mResources, quickMapView);
		MyPosTapHandler mMyPosTapHandler = new MyPosTapHandler(quickMapView, mMyPosOverlay);
		// Coordinates are parsed from strings; if parsing fails, the location keeps its default of
		// 0 for both.
		Location location = new Location(LocationManager.GPS_PROVIDER);
		try
		{
			location.setLongitude(Double.parseDouble(object.mLon));
			location.setLatitude(Double.parseDouble(object.mLat));
		} catch (NumberFormatException e)
		{
			e.printStackTrace();
		}
		mMyPosTapHandler.setLocation(location);

		CarInfoOverlay car_info_view = new CarInfoOverlay();
		// 初始化车辆图标
		if (MainActivity.mCarIcon[0][0] == 0)
		{
			MainActivity.initCarArray();
		}
		// 设置转向
		Bitmap temp = BitmapFactory.decodeResource(mResources, carIcon(object));
		Matrix matrix = new Matrix();
		matrix.postRotate(Float.parseFloat(object.mDirect));
		if (mCarBitmap != null && !mCarBitmap.isRecycled())
		{
			mCarBitmap.recycle();
		}
		mCarBitmap = Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp.getHeight(), matrix, true);
		BitmapDrawable mCarDrawable = new BitmapDrawable(mCarBitmap);

		// Values shown by the marker: name, status, receive time, speed, longitude and latitude.
		String[] car_info = new String[]
		{ object.mObjectName, object.mStatusDes, object.mRcvTime, object.mSpeed, object.mLon, object.mLat, };

		mCarMark = new Marker2(mCarDrawable, mContext, car_info, quickMapView);

	}

	/**
	 * Keeps at most the first nine entries and joins the non-null ones, each followed by a comma.
	 * For example, ten IDs a to j give "a,b,c,d,e,f,g,h,i,", leaving room for a new ID at the
	 * front.
	 */
	public static String deleteLastValue(String[] strings)
	{
		ArrayList<String> strings2 = new ArrayList<String>();
		if (strings.length > 9)
		{
			for (int i = 0; i < 9; i++)
			{
				strings2.add(strings[i]);
			}
		} else
		{
			for (int i = 0; i < strings.length; i++)
			{
				strings2.add(strings[i]);
			}
		}
		String listString = "";
		for (int i = 0; i < strings2.size(); i++)
		{
			if (strings2.get(i) != null)
			{
				listString += strings2.get(i) + ",";
			}
		}
		return listString;
	}

	/**
	 * Linear search by equals; a null array gives false. It returns on the first match.
	 */
	public static boolean isContainsValue(String[] strings, String string)
	{
		boolean isContain = false;
		if (strings != null)
		{
			for (int i = 0; i < strings.length; i++)
			{
				if (strings[i].equals(string))
				{
					isContain = true;
					return isContain;
				}
			}
		}

		return isContain;
	}

	private void hideSoftInput()
	{
		// The keyboard is hidden only when some view holds focus; the search view then loses focus
		// too.
		if (inputMethodManager != null)
		{
			View v = ((Activity) mContext).getCurrentFocus();
			if (v != null)
			{
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				mSearchView.clearFocus();
			}
		}
	}

	private void setupViews()
	{

		btn_default.setOnClickListener(this);
		btn_time.setOnClickListener(this);
		btn_name.setOnClickListener(this);
		display = getWindowManager().getDefaultDisplay();
		// Restores the filter label kept by onPause, or shows the all-targets label on a first
		// start.
		if (selectGoalValue.equals(""))
		{
			selectGoal.setText("全部目标");
		} else
		{
			selectGoal.setText(selectGoalValue);
		}

		mFilterString = getResources().getStringArray(R.array.FilterArray);
		filtergoal = new ArrayAdapter<String>(mContext, android.R.layout.simple_dropdown_item_1line, mFilterString);
		slidingdrawer.setOnDrawerOpenListener(new OnDrawerOpenListener()
		{
			@Override
			public void onDrawerOpened()
			{
				btn_tishi.setBackgroundResource(R.drawable.icon_pull_bg);
			}
		});
		slidingdrawer.setOnDrawerCloseListener(new OnDrawerCloseListener()
		{
			@Override
			public void onDrawerClosed()
			{
				btn_tishi.setBackgroundResource(R.drawable.icon_down_bg);
			}
		});

		ll_all_info.setOnClickListener(new OnslecterCarState());
		ll_online_info.setOnClickListener(new OnslecterCarState());
		ll_offline_info.setOnClickListener(new OnslecterCarState());
		ll_qidong_info.setOnClickListener(new OnslecterCarState());
		ll_xihuo_info.setOnClickListener(new OnslecterCarState());
		ll_baojing_info.setOnClickListener(new OnslecterCarState());
		ll_nobaojing_info.setOnClickListener(new OnslecterCarState());

		// 设置滚动监听
		mListView.setOnScrollListener(new onScrollListner());

		// 弹出详情对话框选项监听
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Row index is position - 1. The dialog is built once with a single close button;
				// when reused, its fields are blanked first so the previous target's data is not
				// shown while new data loads.
				if (mListItem.size() > position - 1)
				{
					if (objectDetailDialog == null)
					{
						objectDetailDialog = new AlertDialog.Builder(mContext, R.style.dialog).create();
						objectDetailDialog.setView(mDetailDialog);
						objectDetailDialog.setTitle("设备详情");
						objectDetailDialog.setButton(DialogInterface.BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								objectDetailDialog.dismiss();
							}
						});
					} else
					{
						tv_ssyh.setText("");
						tv_sbh.setText("");
						tv_ktsj.setText("");
						tv_fwdq.setText("");
						et_sbmc.setText("");
						et_sbdh.setText("");
						et_lxr.setText("");
						et_lxdh.setText("");
						tv_mb_stype.setText("");
						et_remark.setText("");

					}
					objectDetailDialog.show();
					// Position 0 fetches nothing. For the same target whose data is already held,
					// message 15 refills the dialog from cache; in every other case a
					// GetDetailInfo thread fetches the data.
					if (position > 0)
					{
						// 同一目标已有详情数据时直接显示
						if (longclickobjectid.equals(mListItem.get(position - 1).get("ObjectID").toString()))
						{
							if (sarraySheBeiData != null)
							{
								if (sarraySheBeiData.size() > 0)
								{
									mHandler.sendEmptyMessage(15);
								} else
								{
									getXiangXiInfo = new GetDetailInfo(mListItem.get((position - 1)).get("ObjectID").toString());
									getXiangXiInfo.start();
								}
							} else
							{
								getXiangXiInfo = new GetDetailInfo(mListItem.get((position - 1)).get("ObjectID").toString());
								getXiangXiInfo.start();
							}

						} else
						{
							getXiangXiInfo = new GetDetailInfo(mListItem.get((position - 1)).get("ObjectID").toString());
							getXiangXiInfo.start();
						}
					}
				}
				return true;
			}
		});

		// listitem的点击效果
		mListView.setOnItemClickListener(new OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (MainActivity.isNetWorkZhengChang)
				{

					// Only positions 1 to objectlist.size() map to a target.
					if (position > 0 && position < objectlist.size() + 1)
					{
						ObjectData curObject = objectlist.get(position - 1);
						// 将当前选中车辆设置为主页选中车辆
						MainActivity.mObject = curObject;
						// 快速查看模式
						if (mIsQuickView)
						{
							// In quick view the preview moves to the tapped target and the
							// activity stays open.
							quickView(curObject);
						} else
						// 地图模式
						{
							// 地图页切换
							Intent intent = new Intent(ObjectListActivityGroup.instance, MainActivity.class);
							// As with the return button, an active search is cleared and mListItem
							// is dropped before leaving.
							if (!isSearchTxtEmpty)
							{
								if (!TextUtils.isEmpty(mObjectList.mKey))
								{
									mObjectList.mKey = "";
									mObjectList.mFilter = 0;
									mObjectList.mRecords = 0;
									ObjectList.mPageCount = 1;
									mCurPage = 1;
									mListItem = null;

								}
								isSearchTxtEmpty = true;
							}

							String objectidKey = mUserPref.getUserID();
							// Saves the tapped target as this user's last and current object.
							mUserPref.beginTransaction().setUserLastObjectId(objectidKey, curObject.mObjectID).setUserObjectid(curObject.mObjectID).commit();

							// The host group is given RESULT_OK with an intent for MainActivity
							// and is finished at the end of this branch.
							ObjectListActivityGroup.instance.setResult(RESULT_OK, intent);
							ObjectListActivityGroup.isClickList = true;

							// 存储最近查看信息
							String _chakan = sp.getString(ZUIJINCHAKAN, "");
							String[] arrayhistory = _chakan.split(",");
							// 点击同一个目标不出现，而其他目标可以出现
							if (arrayhistory != null && !isContainsValue(arrayhistory, curObject.mObjectID))
							{
								// 如果大于最大个数，则删除最末尾的
								if (arrayhistory.length > 9)
								{
									_chakan = deleteLastValue(arrayhistory);
								}

								if (curObject.mObjectID != null)
								{
									editor.putString(ZUIJINCHAKAN, curObject.mObjectID + "," + _chakan);
									editor.commit();// 提交刷新数据
								}
							}
							ObjectListActivityGroup.instance.finish();
						}
					}
				} else
				{
					Toast.makeText(mContext, getString(R.string.network_status_no_connection), Toast.LENGTH_SHORT).show();
				}
			}

		});

		tv_shouye_title = (TextView) findViewById(R.id.tv_title);

		// The search view's inner text field is looked up by its platform ID so that its text can
		// be colored white.
		int id = mSearchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
		TextView mSearchTextView = (TextView) mSearchView.findViewById(id);
		mSearchTextView.setTextColor(Color.WHITE);

		tv_query_hint_txt = (TextView) findViewById(R.id.tv_query_hint_txt);

		// 设置搜索框退出状态的同时设置标题样式
		mSearchView.setOnCloseListener(new OnCloseListener()
		{
			@Override
			public boolean onClose()
			{
				tv_shouye_title.setText("目标列表");
				// Closing the search reloads only when a key was active; the hint is hidden either
				// way.
				if (!TextUtils.isEmpty(mObjectList.mKey))
				{
					mObjectList.mKey = "";
					mObjectList.mFilter = 0;
					mObjectList.mRecords = 0;
					ObjectList.mPageCount = 1;
					mCurPage = 1;
					mUpdatingThread = new UpdatingThread();
					mUpdatingThread.start();
				}
				tv_query_hint_txt.setVisibility(View.GONE);
				return false;
			}
		});

		mSearchView.setOnSearchClickListener(new OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Opening the search clears the title and shows the hint overlay.
				tv_shouye_title.setText("");
				tv_query_hint_txt.setVisibility(View.VISIBLE);
			}
		});

		mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{

			// 点击提交按钮
			@Override
			public boolean onQueryTextSubmit(String thename)
			{
				if (!TextUtils.isEmpty(thename))
				{
					// 判断网络是否连接
					if (MainActivity.isNetWorkZhengChang)
					{
						try
						{
							// The key is stored URL-encoded in UTF-8, e.g. "A 1" becomes "A+1".
							// The filter and paging are reset so that the search covers all
							// targets from page one.
							mObjectList.mKey = URLEncoder.encode(thename, "UTF-8");
							mObjectList.mFilter = 0;
							mObjectList.mRecords = 0;
							ObjectList.mPageCount = 1;
							mCurPage = 1;
							mUpdatingThread = new UpdatingThread();
							mUpdatingThread.start();
							hideSoftInput();
							isSearchTxtEmpty = false;
						} catch (UnsupportedEncodingException e1)
						{
							e1.printStackTrace();
							Log.e("ShouYe.java", "字符编码错误");
						}

					} else
					{
						Toast.makeText(mContext, getString(R.string.network_status_no_connection), Toast.LENGTH_SHORT).show();
					}
				}

				// Returning false leaves the SearchView's default submit handling in place.
				return false;
			}

			// 输入查询文本时切换提示文字的显示
			@Override
			public boolean onQueryTextChange(String thename)
			{
				// The hint overlay is visible only while the query text is empty.
				if (!TextUtils.isEmpty(thename))
				{
					tv_query_hint_txt.setVisibility(View.GONE);
				} else
				{
					tv_query_hint_txt.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});

	}

	/*
	 * 初始化弹出框
	 */
	private void initPopview()
	{
		// The pop view is inflated once and starts hidden.
		mypopView = mInflater.inflate(R.layout.popview2, null);
		mypopView.setVisibility(View.GONE);
	}

	private static SimpleDateFormat sdf;
	private InputMethodManager inputMethodManager;

	/**
	 * Adapter drawing the row maps with a view holder. It keeps the list passed in, not a copy, so
	 * changes made in place to that list appear after notifyDataSetChanged. Its handler and
	 * threads add or remove a target from attention and redraw the row's button.
	 */
	public static class BaseAdaterCar extends BaseAdapter
	{

		/**
		 * Row index the attention threads set before sending 19 or 21, so the handler updates the
		 * right row.
		 */
		public int postionitems;

		public final class MubiaoViewHolder
		{
			public ImageView caricon;
			public TextView tv_speed, tv_objectname, tv_status, tv_miaoshu;
			public Button btn_attention;
			public ImageView iv_into;

		}

		ArrayList<HashMap<String, Object>> arrayMap;
		Context mcontext;

		public BaseAdaterCar(ArrayList<HashMap<String, Object>> arrayobject, Context contexts)
		{
			arrayMap = arrayobject;
			mcontext = contexts;
		}

		@Override
		public int getCount()
		{
			return arrayMap.size();
		}

		@Override
		public Object getItem(int position)
		{
			return arrayMap.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			MubiaoViewHolder mubiaoViewHolder = null;
			// Inflated rows keep their holder as the view tag; recycled rows reuse it without
			// further lookups.
			if (convertView == null)
			{
				mubiaoViewHolder = new MubiaoViewHolder();
				convertView = LayoutInflater.from(mcontext).inflate(R.layout.list_item_object_list, null);
				mubiaoViewHolder.caricon = (ImageView) convertView.findViewById(R.id.CarIcon);
				mubiaoViewHolder.tv_objectname = (TextView) convertView.findViewById(R.id.tv_objectname);
				mubiaoViewHolder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
				mubiaoViewHolder.tv_miaoshu = (TextView) convertView.findViewById(R.id.tv_miaoshu);
				mubiaoViewHolder.iv_into = (ImageView) convertView.findViewById(R.id.iv_into);
				mubiaoViewHolder.btn_attention = (Button) convertView.findViewById(R.id.btn_attention);
				mubiaoViewHolder.tv_speed = (TextView) convertView.findViewById(R.id.tv_speed);
				convertView.setTag(mubiaoViewHolder);

			} else
			{
				mubiaoViewHolder = (MubiaoViewHolder) convertView.getTag();
			}
			// Guards against a position beyond the list while it is being refilled.
			if (arrayMap.size() > position)
			{
				String icon_str = arrayMap.get(position).get("CarIcon").toString();
				if (icon_str != null)
				{
					mubiaoViewHolder.caricon.setImageResource(Integer.parseInt(icon_str));
				}
				mubiaoViewHolder.iv_into.setVisibility(View.GONE);
				// "0" shows the add-attention background and any other value shows the remove
				// background.
				if (arrayMap.get(position).get("IsAttention").equals("0"))
				{
					mubiaoViewHolder.btn_attention.setBackgroundResource(R.drawable.list_item_attention);
				} else
				{
					mubiaoViewHolder.btn_attention.setBackgroundResource(R.drawable.delete_list_item_attention);
				}

				// A new listener per bind carries the current position, so recycled views do not
				// act on a stale row.
				mubiaoViewHolder.btn_attention.setOnClickListener(new AttentionClickListener(this, position));
				// Transport type 0, or a type that does not parse, shows offline time from
				// DiffDay: above 90 days gives the ">90" text, 1 to 90 gives the number of days
				// (e.g. "5" shows 5 days), and 0 or less shows the stationary text. Other types
				// show stationary at speed 0 and otherwise the speed with "Km/h".
				int transType = 0;
				try
				{
					transType = Integer.parseInt(arrayMap.get(position).get("TransType").toString());
				} catch (NumberFormatException e1)
				{
					e1.printStackTrace();
				}
				if (transType == 0)
				{
					int day = Integer.parseInt((String) arrayMap.get(position).get("DiffDay"));
					if (day > 0)
					{
						if (day > 90)
						{
							mubiaoViewHolder.tv_speed.setText("离线>90天");
						} else
						{
							mubiaoViewHolder.tv_speed.setText("离线" + day + "天");
						}
					} else
					{
						mubiaoViewHolder.tv_speed.setText("静止");
					}
				} else
				{
					try
					{
						if (Float.parseFloat(arrayMap.get(position).get("Speed").toString()) == 0)
						{
							mubiaoViewHolder.tv_speed.setText("静止");
						} else
						{
							mubiaoViewHolder.tv_speed.setText(arrayMap.get(position).get("Speed").toString() + "Km/h");
						}
					} catch (NumberFormatException e)
					{
						e.printStackTrace();
					}
				}

				mubiaoViewHolder.tv_objectname.setText(arrayMap.get(position).get("ObjectName").toString());
				mubiaoViewHolder.tv_status.setText(arrayMap.get(position).get("StatusDes").toString());
				mubiaoViewHolder.tv_miaoshu.setText(arrayMap.get(position).get("Miaoshu").toString());
			}

			return convertView;
		}

		/**
		 * Runs on the main thread. mcontext is cast to the activity, so the adapter must be built
		 * with an ObjectListActivity. Codes 16 and 18 show progress and 19 to 21 close it and
		 * toast result. Code 17 additionally reloads the detail data on this thread and sends 15
		 * when a detail thread has run before; 19 and 21 set the row's IsAttention to "0" and "1"
		 * and redraw.
		 */
		public Handler handler = new Handler(new Handler.Callback()
		{

			@SuppressWarnings("unchecked")
			@Override
			public boolean handleMessage(Message msg)
			{
				ObjectListActivity activity = (ObjectListActivity) mcontext;
				if (msg.what == 16)
				{
					activity.progressDialog = ProgressDialog.show(mcontext, "", "正在添加关注...", false, true);
					activity.progressDialog.setCanceledOnTouchOutside(false);
				} else if (msg.what == 17)
				{
					if (activity.progressDialog != null)
					{
						activity.progressDialog.dismiss();
					}
					if (!result.equals(""))
					{
						Toast.makeText(mcontext, result, Toast.LENGTH_LONG).show();
					}
					if (activity.getXiangXiInfo != null)
					{
						Bundle bundle = ObjectList.getSheBeiData(mUserId, activity.longclickobjectid);
						// result is replaced by the detail call's reason after the first toast.
						result = bundle.getString("Reason");
						if (bundle.getString("Result").equals("0"))
						{
							sarraySheBeiData = (ArrayList<SheBeiData>) bundle.getSerializable("data");

							if (sarraySheBeiData != null)
							{
								activity.longclickobjectid = sarraySheBeiData.get(0).shebeiID;
							}
							activity.mHandler.sendEmptyMessage(15);
						}

					}
				} else if (msg.what == 18)
				{
					activity.progressDialog = ProgressDialog.show(mcontext, "", "正在删除关注...", false, true);
					activity.progressDialog.setCanceledOnTouchOutside(false);
				} else if (msg.what == 19)
				{
					if (activity.progressDialog != null)
					{
						activity.progressDialog.dismiss();
					}
					arrayMap.get(postionitems).put("IsAttention", "0");
					notifyDataSetChanged();
					Toast.makeText(mcontext, result, Toast.LENGTH_LONG).show();
				} else if (msg.what == 20)
				{
					if (activity.progressDialog != null)
					{
						activity.progressDialog.dismiss();
					}
					Toast.makeText(mcontext, result, Toast.LENGTH_LONG).show();
				} else if (msg.what == 21)
				{
					if (activity.progressDialog != null)
					{
						activity.progressDialog.dismiss();
					}
					arrayMap.get(postionitems).put("IsAttention", "1");
					notifyDataSetChanged();
					Toast.makeText(mcontext, result, Toast.LENGTH_LONG).show();
				} else
				{
					activity.progressDialog = ProgressDialog.show(mcontext, "", "正在加载数据...", false, true);
					activity.progressDialog.setCanceledOnTouchOutside(false);
				}
				return true;
			}
		});

		/**
		 * Calls the add-attention service off the main thread. Result "0" sends 17; any other
		 * result records the row and sends 21, which marks it as attended.
		 */
		public class AddAttentionThread extends Thread
		{
			String objectid;
			int index;

			public AddAttentionThread(String objectids, int postions)
			{
				objectid = objectids;
				index = postions;
			}

			public void run()
			{
				handler.sendEmptyMessage(16);

				Bundle bundle = ObjectList.addAttentionSheBei(mUserId, objectid, "");
				result = bundle.get("Reason").toString();
				if (bundle.get("Result").toString().equals("0"))
				{
					handler.sendEmptyMessage(17);
				} else
				{
					postionitems = index;
					handler.sendEmptyMessage(21);
				}
			}
		}

		/**
		 * Calls the delete service off the main thread. Result "0" sends 20, which only shows the
		 * toast; any other result records the row and sends 19, which marks it as not attended.
		 */
		public class CancelAttentionThread extends Thread
		{
			String objectid;
			int postion;

			public CancelAttentionThread(String objectids, int postions)
			{
				objectid = objectids;
				postion = postions;
			}

			public void run()
			{
				handler.sendEmptyMessage(18);

				Bundle bundle = ObjectList.deleteSheBeiByUserId(mUserId, objectid);
				if (bundle.getString("Result").equals("0"))
				{
					result = bundle.getString("Reason");
					handler.sendEmptyMessage(20);
				} else
				{
					postionitems = postion;
					result = bundle.getString("Reason");
					handler.sendEmptyMessage(19);
				}
			}
		}

	}

	/**
	 * Detail data shared by GetDetailInfo, the adapter's handler and message 15; only its first
	 * entry is shown.
	 */
	public static ArrayList<SheBeiData> sarraySheBeiData;
	private SheBeiData sheBeiData;

	/**
	 * Fetches details for one object: message 100 opens the progress dialog, the old list is
	 * cleared and replaced, and 15 fills or closes the dialog.
	 */
	private class GetDetailInfo extends Thread
	{
		private String objectid = "";

		public GetDetailInfo(String objectid)
		{
			this.objectid = objectid;
		}

		public void run()
		{
			mHandler.sendEmptyMessage(100);
			if (sarraySheBeiData != null)
				sarraySheBeiData.clear();
			sarraySheBeiData = sobjectList.getSheBeiData1(objectid);

			mHandler.sendEmptyMessage(15);
		}
	}

	/**
	 * Maps a device type code string to its display label. Codes 17 and 20 share a label, and null
	 * or any code not listed gets the same label as "4".
	 */
	private String getMbType(String lxno)
	{
		// 1小轿车,3大货车,4其他,7中巴,9个人,15气泡,16个人（中性）,17摩托车/电动车
		// 18宠物,19老人,20摩托车/电动车,21小货车,22泥土车,23挖掘机
		String shebeitype = "";

		if ("1".equals(lxno))
		{
			shebeitype = "小轿车";
		} else if ("3".equals(lxno))
		{
			shebeitype = "大货车";
		} else if ("4".equals(lxno))
		{
			shebeitype = "其他";
		} else if ("7".equals(lxno))
		{
			shebeitype = "中巴";
		} else if ("9".equals(lxno))
		{
			shebeitype = "个人";
		} else if ("15".equals(lxno))
		{
			shebeitype = "气泡";
		} else if ("16".equals(lxno))
		{
			shebeitype = "个人（中性）";
		} else if ("17".equals(lxno))
		{
			shebeitype = "摩托车/电动车";
		} else if ("18".equals(lxno))
		{
			shebeitype = "宠物";
		} else if ("19".equals(lxno))
		{
			shebeitype = "老人";
		} else if ("20".equals(lxno))
		{
			shebeitype = "摩托车/电动车";
		} else if ("21".equals(lxno))
		{
			shebeitype = "小货车";
		} else if ("22".equals(lxno))
		{
			shebeitype = "泥土车";
		} else if ("23".equals(lxno))
		{
			shebeitype = "挖掘机";
		} else
		{
			shebeitype = "其他";
		}

		return shebeitype;
	}

	/**
	 * Preferences under SEARCHCARNAME holding the search-name and recent-view histories.
	 */
	private SharedPreferences sp;
	/**
	 * Load-more guard: cleared when a delayed load is scheduled and set again by messages 7 and 8.
	 */
	public boolean isFinishMore=true;
	/**
	 * Reused by the quick-view handlers to read the display size.
	 */
	private Point size=new Point();

}
