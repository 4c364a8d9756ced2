/*
 * Shows the user's recently viewed objects, whose IDs are kept as a comma-separated string under
 * "zuijinchakan" in the "searchcarname" preferences. onCreate trims that string and either reuses
 * the static rows from an earlier load of the same IDs or starts GetMuBiaoListThread. The thread
 * fetches the objects through ObjectList, builds one HashMap row per object and reports to
 * mHandler: 0 shows progress, 1 shows the failure text and 3 binds the adapter. Pull-to-refresh
 * repeats the fetch in an AsyncTask and refills the shared static list on the main thread. Tapping
 * a row hands the object back through ObjectListActivityGroup, and each row's delete icon drops
 * the ID from the stored string and from both lists.
 */
package net.prilalio.posonline4s.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.AttentionObject;
import net.prilalio.posonline4s.pref.SettingsPref;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.MyAttentionListView;

 public class MyRecentListActivity extends Activity implements View.OnClickListener {
	// UserPref 获取的用户信息
	private static String mUserId; // 用户ID
	/**
	 * Static, so the refresh task reads whatever value the latest initData stored here.
	 */
	public static String mUserAndPwd = ""; // 获取用户名和密文
	private Context mContext;

	private UserPref mUserPref;
	private SettingsPref mSettingsPref;
	private static SimpleDateFormat sdf;

	private TextView iv_return;
	private TextView title;
	private TextView count;
	private MyAttentionListView listView;
	BaseAdapater adapter;
	private RelativeLayout rl_loadshibai;
	private TextView tv_isHas;

	/**
	 * Static, so the rows outlive this activity; onCreate reuses them when the same ID string is
	 * opened again, and the adapter is bound to this very list.
	 */
	private static ArrayList<HashMap<String, Object>> sArrayList;
	/**
	 * Parallel to sArrayList by index: row clicks and deletes use the same position in both lists.
	 */
	static ArrayList<AttentionObject> objectAttentionlist;
	private static int mPageSize;

	SharedPreferences sp;
	SharedPreferences.Editor editor;
	String objectids;//传递过来之前查看过的objectid
	/**
	 * Trimmed ID string of the last load, compared in onCreate to decide whether the static rows
	 * still match.
	 */
	private static String oldeObjectids="";
	/**
	 * Failure text from a fetch, written on the worker thread and shown by mHandler case 1.
	 */
	private String result;
	GetMuBiaoListThread getMuBiaoListThread;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_object_list_recent);
		initData(savedInstanceState);//初始数据
		initViews();//初始化控件

		/***********************************判断加载数据*****************************************************************/
		if (!objectids.equals("")&&objectids!=null) {
			objectids=objectids.substring(0,objectids.length()-1);
			// Same IDs as the last load: rebuild only if no rows exist, otherwise message 3 binds
			// the cached rows without a network call.
			if (oldeObjectids.equals(objectids)) {
				if (sArrayList==null) {
					getMuBiaoListThread = new GetMuBiaoListThread();
					getMuBiaoListThread.start();
				}else {
					if (sArrayList.size()<0) {
						getMuBiaoListThread = new GetMuBiaoListThread();
						getMuBiaoListThread.start();
					}else {
						mHandler.sendEmptyMessage(3);
					}	
				}	
			}else {
				// Record the new ID string before fetching, so the next open with the same IDs can
				// reuse the rows.
				oldeObjectids=objectids;
				getMuBiaoListThread = new GetMuBiaoListThread();
				getMuBiaoListThread.start();
			}
			
		}else {
			listView.setVisibility(View.GONE);
			rl_loadshibai.setVisibility(View.VISIBLE);
		}		
		/*****************下拉刷新*********************************************************************************/
		downXiaLa();
	}

	private void initData(Bundle savedInstanceState) {
		mContext = this;

		mUserPref = UserPref.getInstance();
		mSettingsPref = SettingsPref.getInstance();
		sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		
		sp = getSharedPreferences("searchcarname",Activity.MODE_PRIVATE);
		editor=sp.edit();		
		// Still carries its trailing comma here; onCreate strips it before any fetch.
		objectids=sp.getString("zuijinchakan", "");//传递过来之前查看过的objectid
		
		
		// After recreation, the values are restored from the bundle, falling back to the
		// preferences for the user values and to a page size of 10 if none was saved.
		// Otherwise they are read fresh from the preferences.
		if ( savedInstanceState != null) {
			mUserId = savedInstanceState.getString("mUserId", mUserPref.getUserID());
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", mUserPref.getUserNameAndPassword());
			mPageSize = savedInstanceState.getInt("mPageSize", 10);
		}
		else	{
			mUserId = mUserPref.getUserID();
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mPageSize = mSettingsPref.getPageSize();
		}
	}

	// 最近查看车辆的列表
	private void initViews() {
		tv_isHas=(TextView) findViewById(R.id.tv_isHas);
		title = (TextView) findViewById(R.id.tv_title);
		title.setText(getString(R.string.object_list_recent));
		iv_return = (TextView) findViewById(R.id.tv_return);
		count = (TextView) findViewById(R.id.tv_count);
		listView = (MyAttentionListView) findViewById(R.id.lv_list);
		rl_loadshibai = (RelativeLayout) findViewById(R.id.rl_loadshibai);
		iv_return.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1,	int pos, long id) {
				if (objectAttentionlist==null) {
				}else if (pos<objectAttentionlist.size()+1) {
					Intent intent=new Intent(ObjectListActivityGroup.instance,MainActivity.class);
					/* 获取 userPref 工具 */
					String userIdKey = mUserPref.getUserID();	
					/* 保存最后访问的车辆，返回给map模块 */
					mUserPref
							.beginTransaction()
							.setUserLastObjectId(userIdKey,objectAttentionlist.get(pos - 1).mObjectID)
							.setUserObjectid(objectAttentionlist.get(pos - 1).mObjectID).commit();
					
					// The result goes to the activity group, not to this activity; isClickList =
					// true marks that a row was chosen, whereas the return button sets it false.
					ObjectListActivityGroup.instance.setResult(Activity.RESULT_OK,intent);
					ObjectListActivityGroup.isClickList=true;
					ObjectListActivityGroup.instance.finish();
				}				
			}
		});
	}
	/*
	 * 下拉刷新
	 */
	private void downXiaLa() {
		listView.setonRefreshListener(new MyAttentionListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>()
				{
					private ArrayList<HashMap<String, Object>> refreshedList;
					private ArrayList<AttentionObject> refreshedObjects;

					@Override
					protected Boolean doInBackground(Void... params) {
						try
						{
							// Holds the refresh for about a second before fetching.
							Thread.sleep(1000);
						}
						catch (Exception e)
						{
							e.printStackTrace();
						}
						
						Bundle bundlelist = ObjectList.getZuiJinListByObjectIDS(objectids,mUserAndPwd);

						// Result "0" means failure; returning false makes onPostExecute only end
						// the refresh animation and leave the old rows in place.
						if (bundlelist.getString("Result").equals("0"))//获取失败
						{
							result = bundlelist.getString("Reason");
							return false;
						}else {// 可以获取列表				
							// The rows are built into a separate list here. The shared list is
							// refilled in place on the main thread, so the current adapter keeps
							// pointing at the same list.
							refreshedList = new ArrayList<HashMap<String, Object>>();
							refreshedObjects = bundlelist.getParcelableArrayList("hostList");

							if (refreshedObjects != null) {
								for (int i = 0; i < refreshedObjects.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>();
									AttentionObject curObject = refreshedObjects.get(i);
									
									// The icon table is filled lazily when its first entry is
									// still zero.
									if (MainActivity.mCarIcon[0][0] == 0) {
										MainActivity.initCarArray();
									}

									map.put("ObjectID", curObject.mObjectID);

									try {
										int transType = Integer.parseInt(curObject.mTransType);
										int objectType = Integer.parseInt(curObject.mObjectType);

										// The icon is picked by type pair, e.g. objectType 2 and
										// transType 1 give mCarIcon[2][1]; larger or non-numeric
										// values fall back to mCarIcon[4][0].
										if (objectType < 11 && transType < 4) {
											map.put("CarIcon",MainActivity.mCarIcon[objectType][transType]);
										} else
											map.put("CarIcon",MainActivity.mCarIcon[4][0]);
									} catch (NumberFormatException e) {
										e.printStackTrace();
										map.put("CarIcon",MainActivity.mCarIcon[4][0]);
									}

									// Any flag containing "30" is shown as "[GPS]", otherwise as
									// the base-station string; the object itself is changed, not
									// just the row.
									if (curObject.mGPSFlag.contains("30"))
										curObject.mGPSFlag = "[GPS]";
									else
										curObject.mGPSFlag = getResources().getString(R.string.base_station);

									map.put("Miaoshu", String.format(
											getResources().getString(R.string.des), curObject.mGPSTime,
											curObject.mDirect, curObject.mGPSFlag));
									map.put("ObjectName", curObject.mObjectName);
									map.put("StatusDes", curObject.mStatusDes);
									map.put("StatusDesSpeed", curObject.mStatusDes + " "
											+ curObject.mSpeed + "Km/h");
									map.put("Speed", curObject.mSpeed);
									map.put("time", curObject.mGPSTime);
									map.put("DiffDay", curObject.DiffDay);
									map.put("TransType", curObject.mTransType);
									refreshedList.add(map);
								}
							}
						}
						return true;
					}

					@Override
					protected void onPostExecute(Boolean result)
					{
						if (result)
						{
							// Refilled in place on the main thread rather than replaced, so the
							// adapter built earlier over sArrayList sees the new rows.
							if (sArrayList == null)	{
								sArrayList = new ArrayList<HashMap<String, Object>>();
							}else {
								sArrayList.clear();
							}
							sArrayList.addAll(refreshedList);
							objectAttentionlist = refreshedObjects;
							mHandler.sendEmptyMessage(3);
							count.setText(String.format("%d" + getString(R.string.records), sArrayList.size()));	
							/* 定位到加载新数据后的第一个 */
							MyAttentionListView.firstItemIndex = 0;
							if (adapter != null)	{
								adapter.notifyDataSetChanged();
							}	
						}
						// Called on success and failure alike, so the pull-to-refresh header
						// always closes.
						listView.onRefreshComplete();
					}

				};
				task.execute((Void) null); //异步加载
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_return:
			ObjectListActivityGroup.isClickList=false;
			ObjectListActivityGroup.instance.finish();
			break;

		default:
			break;
		}
	}
	
	
	/**
	 * 加载列表
	 */
	private void loadSheBeiData() {
		// Each success message builds a new adapter over the static list and replays the group's
		// list layout animation.
		if (sArrayList!=null) {
			adapter = new BaseAdapater(sArrayList, this);
			count.setText(String.format("%d"+ getString(R.string.records),sArrayList.size()));
			listView.setAdapter(adapter);
			listView.setLayoutAnimation(ObjectListActivityGroup.getListAnim());
		}
	}
	
	/**
	 * Binds the HashMap rows to hotlistitemview; getItem returns only the position, so callers
	 * read data from the lists directly.
	 */
	private class BaseAdapater extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> arraylist;
		public class ViewHolder{
			public TextView tv_objectname;
			public TextView tv_status;
			public TextView tv_miaoshu;
			public ImageView CarIcon;
			public ImageView iv_delete;
			public TextView tv_speed;
		}
		private Context mContext;
		public BaseAdapater(ArrayList<HashMap<String, Object>> arraylist,Context mContext){
			this.arraylist=arraylist;
			this.mContext=mContext;
		}
		@Override
		public int getCount() {
			return arraylist.size();
		}
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// The first inflation stores a ViewHolder in the tag; recycled views reuse it and skip
			// the findViewById lookups.
			if (convertView==null) {
				convertView=LayoutInflater.from(mContext).inflate(R.layout.hotlistitemview, null);
				holder=new ViewHolder();
				holder.tv_objectname=(TextView) convertView.findViewById(R.id.tv_objectname);
				holder.tv_status=(TextView) convertView.findViewById(R.id.tv_status);
				holder.tv_miaoshu=(TextView) convertView.findViewById(R.id.tv_miaoshu);
				holder.CarIcon=(ImageView) convertView.findViewById(R.id.CarIcon);
				holder.iv_delete=(ImageView) convertView.findViewById(R.id.iv_delete);
				holder.tv_speed=(TextView) convertView.findViewById(R.id.tv_speed);
				convertView.setTag(holder);
			}else {
				 holder =(ViewHolder) convertView.getTag();
			}
			if (arraylist.size()>position) {
				holder.tv_objectname.setText(arraylist.get(position).get("ObjectName").toString());
				holder.tv_status.setText(arraylist.get(position).get("StatusDes").toString());
				holder.tv_miaoshu.setText(arraylist.get(position).get("Miaoshu").toString());
				
				int transType=0;
				try {
					transType=Integer.parseInt(arraylist.get(position).get("TransType").toString());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// TransType 0 or unparsable hides the speed; otherwise speed 0 shows "静止" and,
				// e.g., "45" shows "45Km/h".
				if (transType==0) {
					holder.tv_speed.setVisibility(View.INVISIBLE);
				} else {
					holder.tv_speed.setVisibility(View.VISIBLE);
					try {
						float speed=Float.parseFloat(arraylist.get(position).get("Speed").toString());
						
						if (speed==0) {
							holder.tv_speed.setText("静止");
						}else {
							holder.tv_speed.setText(arraylist.get(position).get("Speed").toString()+"Km/h");
						}
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
					
				}
				
				try {
					// CarIcon holds a drawable resource id, stored as an Integer and parsed back
					// from its string form.
					holder.CarIcon.setImageResource(Integer.parseInt(arraylist.get(position).get("CarIcon").toString()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}

			}
			//删除按钮的事件
			holder.iv_delete.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					if (!objectids.equals("")&&objectids!=null) {
						// E.g. "12,34" becomes "12,34,", removing "12," leaves "34,", which is
						// saved with its comma, while the in-memory string is trimmed to "34".
						String newobjectids=objectids+",";
						String insteadid=arraylist.get(position).get("ObjectID").toString()+",";
						newobjectids=newobjectids.replace(insteadid, "");//删除objectid
						objectids=newobjectids;
						if (objectids.length()>1) {
							objectids=objectids.substring(0, objectids.length()-1);
						}
						editor.putString("zuijinchakan", newobjectids);
						editor.commit();
					}				
					// The row and its object are removed at the same position so the two lists
					// stay aligned for later clicks.
					sArrayList.remove(position);
					if (objectAttentionlist!=null) {
						if (objectAttentionlist.size()>position) {
							objectAttentionlist.remove(position);//对应的也要删除
						}
					}
					count.setText(String.format("%d" +getString(R.string.records),sArrayList.size()));
					adapter.notifyDataSetChanged();
					
					
				}
			});
			
			return convertView;
		}

	}
	
	/**
	 * Shows progress first, then fetches with credentials re-read from UserPref, assigns fresh
	 * static lists from this worker thread and leaves all view work to mHandler.
	 */
	private class GetMuBiaoListThread extends Thread {
		@Override
		public void run() {
			mHandler.sendEmptyMessage(0);
			String ｍUserAndPwd = UserPref.getInstance().getUserNameAndPassword();
			Bundle bundlelist = ObjectList.getZuiJinListByObjectIDS(objectids,ｍUserAndPwd);
			
			if (bundlelist.getString("Result").equals("0")) {
				result = bundlelist.getString("Reason");
				mHandler.sendEmptyMessage(1);
			} else {
				sArrayList = new ArrayList<HashMap<String, Object>>();
				objectAttentionlist = bundlelist.getParcelableArrayList("hostList");

				if (objectAttentionlist != null) {
					for (int i = 0; i < objectAttentionlist.size(); i++) {
						HashMap<String, Object> map = new HashMap<String, Object>();
						AttentionObject curObject = objectAttentionlist.get(i);
						
						if (MainActivity.mCarIcon[0][0] == 0) {
							MainActivity.initCarArray();
						}

						map.put("ObjectID", curObject.mObjectID);

						try {
							int transType = Integer.parseInt(curObject.mTransType);
							int objectType = Integer.parseInt(curObject.mObjectType);

							if (objectType < 11 && transType < 4) {
								map.put("CarIcon",MainActivity.mCarIcon[objectType][transType]);
							} else {
								map.put("CarIcon",MainActivity.mCarIcon[4][0]);
							}
						} catch (NumberFormatException e) {
							e.printStackTrace();
							map.put("CarIcon",MainActivity.mCarIcon[4][0]);
						}

						if (curObject.mGPSFlag.contains("30")) {
							curObject.mGPSFlag = "[GPS]";
						}else {
							curObject.mGPSFlag = getResources().getString(R.string.base_station);
						}
							

						map.put("Miaoshu", String.format(
								getResources().getString(R.string.des), curObject.mGPSTime,
								curObject.mDirect, curObject.mGPSFlag));
						map.put("ObjectName", curObject.mObjectName);
						map.put("StatusDes", curObject.mStatusDes);
						map.put("StatusDesSpeed", curObject.mStatusDes + " "
								+ curObject.mSpeed + "Km/h");
						map.put("Speed", curObject.mSpeed);
						map.put("time", curObject.mGPSTime);
						map.put("DiffDay", curObject.DiffDay);
						map.put("TransType", curObject.mTransType);
						sArrayList.add(map);
					}				
				}
				mHandler.sendEmptyMessage(3);
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so every case here runs on the UI thread;
	 * progressDialog is kept between messages so a later case can dismiss the dialog case 0
	 * showed.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		ProgressDialog progressDialog;

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:// 显示ProgressDialog
				progressDialog = ProgressDialog.show(MyRecentListActivity.this, "",
						"正在加载数据...", false, true);
				progressDialog.setCanceledOnTouchOutside(false);
				break;
			case 1:// 加载失败
				if (progressDialog!=null)
					progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), result,
						Toast.LENGTH_SHORT).show();
				// On failure the list stays visible together with the failure panel, so rows from
				// an earlier load remain usable.
				listView.setVisibility(View.VISIBLE);
				rl_loadshibai.setVisibility(View.VISIBLE);
				
				break;
			case 2:// 加载失败
				if (progressDialog!=null)
					progressDialog.dismiss();

				// Unlike case 1, this hides the list and shows no toast.
				listView.setVisibility(View.GONE);
				rl_loadshibai.setVisibility(View.VISIBLE);
				
				break;
			
			case 3:// 读取成功
				if (progressDialog!=null)
					progressDialog.dismiss();
				rl_loadshibai.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
				
				
				loadSheBeiData();
					
				
				break;
			}
			return true;
		}
	});
	
	/**
	 * Plays the row animation and, when it ends, removes the row at positon and deletes objectid
	 * from the stored string, which keeps its trailing comma.
	 */
	protected void removeListItem(final View rowView, final int positon,final String objectid){
		Animation animation = AnimationUtils.loadAnimation( rowView.getContext(), R.anim.item_anim );
		animation.setAnimationListener( new Animation.AnimationListener(){
			@Override
			public void onAnimationEnd(Animation animation) {
					sArrayList.remove(positon);
					adapter.notifyDataSetChanged(); 
					animation.cancel();
					if (!objectids.equals("")&&objectids!=null) {
						String newobjectids=objectids+",";
						newobjectids=newobjectids.replace(objectid+",", "");//删除objectid
						editor.putString("zuijinchakan", newobjectids);
						editor.commit();
					}										
			}
	
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
	
			@Override
			public void onAnimationStart(Animation animation) {
					
			}
	
		});

		rowView.startAnimation(animation);		
	
	}

	    @Override
		protected void onPause() {
	        super.onPause();
	        // Pairs the analytics session pause with the activity lifecycle; onResume resumes it.
	        MobclickAgent.onPause(this);
	    }
	    
	    @Override
		protected void onResume() {
	        super.onResume();
	        MobclickAgent.onResume(this);
	    }

}
