/*
 * Shows car brands in a list with sticky alphabetical headers and fast scroll, and opens series
 * selection for the tapped brand. A worker thread fetches the list and reports back to mHandler on
 * the main thread with message codes 0 (show progress), 200 (success) and 404 (error). The fetched
 * list and any error text pass through shared fields. The adapter splits the list into sections
 * wherever the first letter of a brand's alpha changes. Those sections drive both the sticky
 * headers and the fast-scroll index. The isFromUpdate flag arrives with the launch intent,
 * survives recreation, and is passed on to the next screen.
 */
package net.prilalio.posonline4s.ui;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.CarBrand;
import net.prilalio.posonline4s.pref.UserPref;
import net.prilalio.posonline4s.widget.AvatarView;
import net.prilalio.posonline4s.widget.MyToast;
import net.prilalio.posonline4s.widget.RoundedRectangleBitmapDisplayer;
import net.prilalio.posonline4s.widget.StickyListHeadersAdapter;
import net.prilalio.posonline4s.widget.StickyListHeadersListView;

public class CarManSelCarBrandActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, StickyListHeadersListView.OnStickyHeaderOffsetChangedListener,
		StickyListHeadersListView.OnStickyHeaderChangedListener
{

	private Context mContext;

	private String mUserAndPwd;
	private String mUserType;
	private String mObjectId;

	/**
	 * mCarBrandList backs both the adapter and the position lookup in onItemClick.
	 * mTmpVehicleTypeList carries the worker's result to the main thread.
	 */
	private ArrayList<CarBrand> mCarBrandList;
	private ArrayList<CarBrand> mTmpVehicleTypeList;
	private StickyListHeadersListView stickyList;
	private VehicelTypeAdapter mAdapter;

	private UserPref mUserPref;
	private MyToast mToast;

	/**
	 * Written by the worker thread just before it sends 404, then shown by the handler as a toast.
	 */
	private String mErrMsg;

	private LoadVehicleBrandTask loadVehicleBrandTask;

	private boolean isFromUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_car_man_sel_car_brand);
		initData(savedInstanceState);
		initViews();
		// Loading starts after initViews, so stickyList already exists when the 200 message
		// reaches the handler.
		loadVehicleBrandTask = new LoadVehicleBrandTask();
		loadVehicleBrandTask.start();
	}

	/**
	 * 初始化数据
	 * 
	 * @param savedInstanceState
	 */
	private void initData(Bundle savedInstanceState)
	{
		mContext = this;
		mUserPref = UserPref.getInstance();
		mToast = MyToast.getInstance(mContext);
		mCarBrandList = new ArrayList<CarBrand>();
		if (savedInstanceState != null)
		{
			mUserAndPwd = savedInstanceState.getString("mUserAndPwd", "");
			mUserType = savedInstanceState.getString("mUserType", "");
			mObjectId = savedInstanceState.getString("mObjectId", "");
			isFromUpdate = savedInstanceState.getBoolean("isFromUpdate",
					false);
		} else
		{
			mUserAndPwd = mUserPref.getUserNameAndPassword();
			mUserType = mUserPref.getUserType();
			mObjectId = mUserPref.getUserObjectid();
			isFromUpdate = getIntent().getBooleanExtra("isFromUpdate", false);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		outState.putString("mUserAndPwd", mUserAndPwd);
		outState.putString("mUserType", mUserType);
		outState.putString("mObjectId", mObjectId);
		outState.putBoolean("isFromUpdate", isFromUpdate);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 初始化界面布局
	 */
	private void initViews()
	{
		setupActionBar();
		stickyList = (StickyListHeadersListView) findViewById(R.id.car_type_list);
		stickyList.setOnItemClickListener(this);
		stickyList.setOnStickyHeaderChangedListener(this);
		stickyList.setOnStickyHeaderOffsetChangedListener(this);
		// The list gets an adapter only when brands were returned, so this empty view stays
		// visible on failure or on an empty result.
		stickyList.setEmptyView(findViewById(R.id.empty));
		stickyList.setDrawingListUnderStickyHeader(true);
		stickyList.setAreHeadersSticky(true);

		// Fast scroll takes its letters and jump targets from the adapter's SectionIndexer
		// methods.
		stickyList.setFastScrollEnabled(true);
		stickyList.setFastScrollAlwaysVisible(true);
	}

	/**
	 * 设置ActionBar
	 */
	private void setupActionBar()
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);// 是否显示应用程序图标
		actionBar.setDisplayShowCustomEnabled(true);// 是否显示自定义视图
		// 加载自定义的ActionBar布局
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("选择品牌");
		((TextView) v.findViewById(R.id.ab_menu_right_btn))
				.setVisibility(View.GONE);
		android.app.ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ab_menu_left_btn:
			finish();
			break;
		default:
			break;
		}
	}

	private class LoadVehicleBrandTask extends Thread
	{

		@Override
		public void run()
		{
			// Code 0 goes out first so the progress dialog appears before the blocking network
			// call.
			mHandler.sendEmptyMessage(0);
			Bundle result = ObjectList.getCarBrandList();
			if (result != null)
			{
				// Result 1 means success. Any other value shows the server's Reason text, and a
				// null bundle shows a fixed network-failure message.
				if (result.getInt("Result") == 1)
				{
					// Only the message code crosses threads; the handler reads this field on the
					// main thread to fill the list.
					mTmpVehicleTypeList = (ArrayList<CarBrand>) result
							.getSerializable("List");
					mHandler.sendEmptyMessage(200);
				} else
				{
					mErrMsg = result.getString("Reason");
					mHandler.sendEmptyMessage(404);
				}
			} else
			{
				mErrMsg = "网络不给力啊!";
				mHandler.sendEmptyMessage(404);
			}
		}
	}

	private ProgressDialog progressDialog;

	/**
	 * Built while the activity is constructed on the main thread, so every message is handled
	 * where the dialog and list may be touched.
	 */
	private Handler mHandler = new Handler(new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg)
		{

			switch (msg.what)
			{
			case 0:
				// The dialog can be cancelled by the user, but loading continues and a later 200
				// or 404 is still applied.
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setMessage("加载中...");
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(true);
				progressDialog.show();
				break;
			case 200:
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				// Results are appended to mCarBrandList. The adapter is created only for a
				// non-empty list, which getSectionIndices relies on because it reads element 0.
				if (mCarBrandList != null && mTmpVehicleTypeList != null)
					mCarBrandList.addAll(mTmpVehicleTypeList);
				if (mCarBrandList != null && !mCarBrandList.isEmpty())
				{
					mAdapter = new VehicelTypeAdapter(mContext, mCarBrandList);
					stickyList.setAdapter(mAdapter);
				}
				break;
			case 404:
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				mToast.toastMsg(mErrMsg);
				break;
			}
			return true;
		}
	});

	/**
	 * Lays out brand rows and their letter headers, and maps between list positions and letter
	 * sections for fast scroll.
	 */
	private class VehicelTypeAdapter extends BaseAdapter implements StickyListHeadersAdapter,
			SectionIndexer
	{
		private LayoutInflater mInflater;
		private ArrayList<CarBrand> vehicleTypeList;

		private int[] mSectionIndices;
		private Character[] mSectionLetters;

		public VehicelTypeAdapter(Context context,
				ArrayList<CarBrand> vehicleTypeList)
		{
			CarManSelCarBrandActivity.this.mContext = context;
			mInflater = LayoutInflater.from(context);
			this.vehicleTypeList = vehicleTypeList;
			mSectionIndices = getSectionIndices();
			mSectionLetters = getSectionLetters();
		}

		/**
		 * Records each index where the alpha's first character differs from the previous row. For
		 * alphas A, A, B, C, C the result is [0, 2, 3]. Only adjacent changes count, so a letter
		 * that reappears later starts another section.
		 */
		private int[] getSectionIndices()
		{
			ArrayList<Integer> sectionIndices = new ArrayList<Integer>();
			char lastFirstChar = vehicleTypeList.get(0).getAlpha().charAt(0);
			sectionIndices.add(0);
			for (int i = 1; i < vehicleTypeList.size(); i++)
			{
				if (vehicleTypeList.get(i).getAlpha().charAt(0) != lastFirstChar)
				{
					lastFirstChar = vehicleTypeList.get(i).getAlpha().charAt(0);
					sectionIndices.add(i);
				}
			}
			int[] sections = new int[sectionIndices.size()];
			for (int i = 0; i < sectionIndices.size(); i++)
			{
				sections[i] = sectionIndices.get(i);
			}
			return sections;
		}

		/**
		 * Takes the first letter at each section start; with [0, 2, 3] above this gives [A, B, C],
		 * which getSections hands to the fast-scroll overlay.
		 */
		private Character[] getSectionLetters()
		{
			Character[] letters = new Character[mSectionIndices.length];
			for (int i = 0; i < mSectionIndices.length; i++)
			{
				letters[i] = vehicleTypeList.get(mSectionIndices[i]).getAlpha().charAt(0);
			}
			return letters;
		}

		@Override
		public int getCount()
		{
			return vehicleTypeList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return vehicleTypeList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A null convertView means a new row must be inflated. Otherwise the recycled row's
			// ViewHolder is reused to skip findViewById lookups.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_vehicle_type, parent, false);
				holder.av_car_type_logo = (AvatarView) convertView.findViewById(R.id.car_name_logo);
				holder.tv_car_type_name = (TextView) convertView
						.findViewById(R.id.car_type_name);
				convertView.setTag(holder);
			} else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// Loads the brand logo with img_holder as the placeholder and a 0 corner radius.
			holder.av_car_type_logo
					.setImage(vehicleTypeList.get(position).getLogo(), R.drawable.img_holder,
							new RoundedRectangleBitmapDisplayer(0.0F));
			holder.tv_car_type_name.setText(vehicleTypeList.get(position).getBrandName());
			return convertView;
		}

		@Override
		public View getHeaderView(int position, View convertView, ViewGroup parent)
		{
			HeaderViewHolder holder;
			if (convertView == null)
			{
				holder = new HeaderViewHolder();
				convertView = mInflater.inflate(R.layout.item_car_type_header, parent, false);
				holder.text = (TextView) convertView.findViewById(R.id.text1);
				convertView.setTag(holder);
			} else
			{
				holder = (HeaderViewHolder) convertView.getTag();
			}
			// set header text to the brand's alpha index
			holder.text.setText(vehicleTypeList.get(position).getAlpha());
			return convertView;
		}

		/**
		 * The header id is the first character's code, so neighbouring rows with the same letter
		 * share one header; for example 'A' gives 65.
		 */
		@Override
		public long getHeaderId(int position)
		{
			return vehicleTypeList.get(position).getAlpha().charAt(0);
		}

		/**
		 * Out-of-range sections are clamped: with indices [0, 2, 3], section 5 maps to position 3
		 * and section -1 to position 0.
		 */
		@Override
		public int getPositionForSection(int section)
		{
			if (section >= mSectionIndices.length)
			{
				section = mSectionIndices.length - 1;
			} else if (section < 0)
			{
				section = 0;
			}
			return mSectionIndices[section];
		}

		/**
		 * Returns the last section whose start is at or before position. For [0, 2, 3] and
		 * position 2, the check first succeeds at i=2 (2 < 3), so it returns 1. Positions past the
		 * final start, such as 4, fall through to section 2.
		 */
		@Override
		public int getSectionForPosition(int position)
		{
			for (int i = 0; i < mSectionIndices.length; i++)
			{
				if (position < mSectionIndices[i])
				{
					return i - 1;
				}
			}
			return mSectionIndices.length - 1;
		}

		@Override
		public Object[] getSections()
		{
			return mSectionLetters;
		}

		class HeaderViewHolder
		{
			TextView text;
		}

		class ViewHolder
		{
			AvatarView av_car_type_logo;
			TextView tv_car_type_name;
		}
	}

	/**
	 * The position indexes mCarBrandList directly, because the adapter was built on that same
	 * list. The flag is added only when isFromUpdate is true.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(mContext, CarManSelCarSeriersActivity.class);
		if(isFromUpdate){
			intent.putExtra("isFromUpdate", true);
		}
		intent.putExtra("mSelectedCarBrand", mCarBrandList.get(position));
		startActivity(intent);
	}

	@TargetApi(11)
	@Override
	public void onStickyHeaderOffsetChanged(StickyListHeadersListView l, View header,
			int offset)
	{

		// Fades the header as it is pushed: alpha = 1 - offset/height, so a 40-pixel header at
		// offset 10 gets 0.75.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
		{
			header.setAlpha(1 - (float) offset / header.getMeasuredHeight());
		}
	}

	@TargetApi(11)
	@Override
	public void onStickyHeaderChanged(StickyListHeadersListView l, View header, int itemPosition,
			long headerId)
	{
		// Restores full opacity when a new header becomes sticky, undoing the fade left on the
		// previous one.
		header.setAlpha(1);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Analytics pause and resume calls are paired with the activity's own lifecycle.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy()
	{
		// Dropping queued messages keeps a late 200 or 404 from touching views or the dialog after
		// destroy. Dismissing the dialog keeps its window from outliving the activity.
		mHandler.removeCallbacksAndMessages(null);
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		super.onDestroy();
	}
}
