/*
 * Lists the user's saved places and shows each one's distance from the point passed in by the
 * launching screen. The places are read as a JSON array from the text file MyCellection.txt.
 * loadSC parses each entry into a HashMap in the static arraylist; SCAdatper renders that list,
 * and an item click forwards the tapped position as an index to AroundSearchPOIInfoActivity.
 * Coordinates are integers scaled by one million and are kept across recreation in the
 * saved-instance Bundle. The right-hand action-bar button empties both the file and the list.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.privilin.posonline4s.baidu.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import net.prilalio.posonline4s.common.FileWriteReadCellection;
import net.prilalio.posonline4s.common.MapDistance;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AroundSearchCollectActivitiy extends BaseSlideBackActivity implements  View.OnClickListener{
	private Context mContext;
	private ListView lv_sc;
	private TextView tv_nosc;
	
	
	/**
	 * Public and static, so the list built by loadSC can be reached from other classes. It is
	 * replaced by a new list on each loadSC call and cleared in place after a successful clear.
	 */
	public static ArrayList<HashMap<String, Object>> arraylist;
	private static final String fileName="MyCellection.txt";
	/**
	 * Reference point in degrees times 1,000,000; for example, 39915000 means 39.915 degrees.
	 */
	int lon,lat;
	SCAdatper sAdatper;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_aroundsearch_collect);
		initData(savedInstanceState);
		initViews();
		loadSC();
	}
	
	private void initData(Bundle savedInstanceState)
	{
		mContext = this;
		
		if(savedInstanceState!=null){
			// Falls back to the field's current value, which is still 0 at this point.
			lat=savedInstanceState.getInt("lat", lat);
			lon=savedInstanceState.getInt("lon", lon);
		}else{
			Bundle bundle=getIntent().getExtras();
			lat = bundle.getInt("lat");
			lon = bundle.getInt("lon");
		}
		
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {
		outState.putInt("lat", lat);
		outState.putInt("lon", lon);
        super.onSaveInstanceState(outState);
    }
	private void initViews()
	{
		setupActionBar();
		lv_sc=(ListView) findViewById(R.id.lv_sc);
		tv_nosc=(TextView) findViewById(R.id.tv_nosc);
		lv_sc.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView< ? > parent, View view,
					int position, long id)
			{
				Intent intent=new Intent(mContext,AroundSearchPOIInfoActivity.class);
				// Passes only the position and an issc flag of true, not the entry itself; the
				// position is the entry's index in the static arraylist.
				intent.putExtra("index", position);
				intent.putExtra("issc", true);
				startActivity(intent);
			}
			
		});
	}

	private void setupActionBar()
	{
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.actionbar_simple_layout, null);
		((TextView) v.findViewById(R.id.ab_title)).setText("我的收藏");
		((TextView) v.findViewById(R.id.ab_menu_right_btn)).setText("清空");
		ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
		actionBar.setCustomView(v, layout);
	}
	
	private void loadSC(){
		arraylist=new ArrayList<HashMap<String,Object>>();
		String nativeJson=FileWriteReadCellection.readFile(this, fileName);
		// A null read shows the empty-state text. Otherwise the list is made visible and parsed,
		// and any JSONException (text that is not a JSON array, or an entry missing a read key)
		// switches back to the empty state.
		if(nativeJson!=null){
			try
			{
				tv_nosc.setVisibility(View.GONE);
				lv_sc.setVisibility(View.VISIBLE);
				JSONArray array=new JSONArray(nativeJson);
				for(int i=0;i<array.length();i++){
					JSONObject object=(JSONObject)array.get(i);
					HashMap< String, Object > map=new HashMap<String, Object>();
					map.put("name", object.get("name"));
					map.put("adress", object.get("adress"));
					map.put("uid", object.get("uid"));
					// Set to 1 for every entry, since everything loaded from this file is a saved
					// place.
					map.put("iscellect", 1);
					map.put("phoneNum", object.get("phoneNum"));
					map.put("lat", object.get("lat"));
					map.put("lon", object.get("lon"));
					
					//获取距离
					try{
						// Stored coordinates are parsed from their string form and divided by
						// 1,000,000, with longitude passed before latitude for each point; for
						// example, a saved lat of 39915000 becomes 39.915. A non-integer value
						// gives a howlong of -- instead of aborting the whole load.
						int pLat=Integer.parseInt(object.get("lat").toString());
						int pLon=Integer.parseInt(object.get("lon").toString());						
						String howlong=MapDistance.GetShortDistance(lon/1000000.0, lat/1000000.0, pLon/1000000.0, pLat/1000000.0);					  
						map.put("howlong", howlong);					
					}catch(NumberFormatException e){
						e.printStackTrace();
						map.put("howlong", "--");
					}
										
					arraylist.add(map);
				}
				// The adapter is created only after every entry has parsed, so sAdatper stays null
				// whenever loading fails.
				sAdatper=new SCAdatper();
				lv_sc.setAdapter(sAdatper);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				tv_nosc.setVisibility(View.VISIBLE);
				lv_sc.setVisibility(View.GONE);
			}					
		}else{
			tv_nosc.setVisibility(View.VISIBLE);
			lv_sc.setVisibility(View.GONE);
		}
	}
	
	public boolean clearSC(){
		// Overwrites the file with an empty string and returns the success flag from writeFile.
		return FileWriteReadCellection.writeFile(this, fileName, "");
	}
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ab_menu_left_btn:
			finish();
			break;
		case R.id.ab_menu_right_btn:
			boolean iscj=clearSC();
			if(iscj){
				Toast.makeText(this, "清空成功!", Toast.LENGTH_SHORT).show();	
				// The in-memory list is cleared only after the file write succeeded, keeping
				// screen and file in step; the null check covers a load that never built an
				// adapter.
				arraylist.clear();
				if (sAdatper!=null)
					sAdatper.notifyDataSetChanged();
				tv_nosc.setVisibility(View.VISIBLE);
				lv_sc.setVisibility(View.GONE);
			}else{
				Toast.makeText(this, getString(R.string.zb_collect_failed), Toast.LENGTH_SHORT).show();	
			}
			break;
		
		default:
			break;
		}
	}
	
	private class SCAdatper extends BaseAdapter{

		@Override
		public int getCount()
		{
			return arraylist.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position itself rather than the entry, so code that needs the entry
			// reads arraylist directly.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			ViewHolder v;
			if(convertView==null){
				v = new ViewHolder();
				convertView=LayoutInflater.from(AroundSearchCollectActivitiy.this).inflate(R.layout.list_item_aroundsearch_collect, null);
				v.tv_poiname=(TextView) convertView.findViewById(R.id.tv_poiname);
				v.tv_poiadress=(TextView) convertView.findViewById(R.id.tv_poiadress);
				v.tv_dh=(TextView) convertView.findViewById(R.id.tv_dh);
				
				convertView.setTag(v);
			}
			else
				v = (ViewHolder)convertView.getTag();
			
			v.tv_poiname.setText(arraylist.get(position).get("name").toString());			
			v.tv_poiadress.setText(arraylist.get(position).get("adress").toString());	
			
			// The listener is set on every bind, not just when the row is inflated, so a recycled
			// row navigates to the place at its current position.
			v.tv_dh.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v)
				{
					HashMap<String, Object> p = arraylist.get(position);
					// Builds each LatLng in latitude-then-longitude order by dividing the integer
					// coordinates by 1,000,000, from the reference point to the saved place.
					LocationServiceActivity.startNavi(mContext, new LatLng(lat / 1000000.0, lon / 1000000.0),
							new LatLng(Integer.parseInt(p.get("lat").toString()) / 1000000.0,
									Integer.parseInt(p.get("lon").toString()) / 1000000.0));
				}
			});
			
			return convertView;
		}
		
		public class ViewHolder
		{
			public TextView tv_dh;
			public TextView tv_poiname;
			public TextView tv_poiadress;
		}
		
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
