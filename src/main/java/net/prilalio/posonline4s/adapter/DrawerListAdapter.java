/*
 * Feeds a navigation drawer from a list of key-value maps, choosing one of three row layouts by
 * position: the first row is the user header, the last three are footers, the rest are normal
 * items. getItemViewType stores the chosen type in mDrawerType, and getView inflates, recycles and
 * fills rows by that stored value. So getItemViewType must run for a position before getView does.
 * Each row keeps its child views in a holder attached as the view tag.
 */
package net.prilalio.posonline4s.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.prilalio.posonline4s.api.ImageUtils;
import net.prilalio.posonline4s.widget.AvatarView;

public class DrawerListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Context mContext;
	private ArrayList<HashMap<String, Object>> dataList;
	/**
	 * Type of the row last classified by getItemViewType. getView reads it rather than computing
	 * the type itself.
	 */
	private int mDrawerType;

	/*** 抽屉头部选项类型 */
	private final int DRAWER_HEADER_ITEM = 0;
	/*** 抽屉普通选项类型 */
	private final int DRAWER_NORMAL_ITEM = 1;
	/*** 抽屉底部选项类型 */
	private final int DRAWER_FOOTER_ITEM = 2;
	/*** 类型数目 */
	private final int TYPE_MAX_COUNT = DRAWER_FOOTER_ITEM + 1;
	/*** 标识是否是第一个底部选项 */
	private boolean isFirstFooter = true;
	/*** 用来标识ListItem 的 dataList 的数据大小 */
	private int iDataSize;

	public DrawerListAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		dataList = list;
		// Captured once, so footer classification keeps this count if the list changes later,
		// while getCount reads the live size.
		iDataSize = list.size();
		mContext = context;
		inflater = LayoutInflater.from(mContext);
	}

	@Override
	public int getCount() {
		return dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 根据pos的位置来判断行数类型
	 */
	@Override
	public int getItemViewType(int position) {
		// With 8 items, position 0 is the header, 1 to 4 are normal and 5 to 7 are footers. With 3
		// or fewer items, every row after 0 is a footer. The footer default is kept only for
		// negative positions.
		int drawerType = DRAWER_FOOTER_ITEM;
		if (position == 0) {
			drawerType = DRAWER_HEADER_ITEM;
		} else if (position >= iDataSize - 3) {
			drawerType = DRAWER_FOOTER_ITEM;
		} else if (position > 0 && position < iDataSize - 3) {
			drawerType = DRAWER_NORMAL_ITEM;
		}
		mDrawerType = drawerType;
		return mDrawerType;
	}

	@Override
	public int getViewTypeCount() {
		// Three types, so the list keeps a separate recycle pool for each value from 0 to 2.
		return TYPE_MAX_COUNT;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DrawerHeaderViewHolder drawerHeaderViewHolder = null;
		DrawerNormalViewHolder drawerNormalViewHolder = null;
		DrawerFooterViewHolder drawerFooterViewHolder = null;
		// 第一加载数据
		if (convertView == null) {
			// A fresh row gets the layout of mDrawerType, and its holder is stored as the tag so
			// reuse skips findViewById.
			switch (mDrawerType) {
			case DRAWER_HEADER_ITEM:
				convertView = inflater.inflate(R.layout.drawer_header_user, parent, false);
				drawerHeaderViewHolder = new DrawerHeaderViewHolder();
				drawerHeaderViewHolder.avatarView = (AvatarView) convertView.findViewById(R.id.avatar);
				drawerHeaderViewHolder.accountName = (TextView) convertView.findViewById(R.id.account_name);
				drawerHeaderViewHolder.accountLevel = (TextView) convertView.findViewById(R.id.account_level);

				convertView.setTag(drawerHeaderViewHolder);
				break;
			case DRAWER_NORMAL_ITEM:
				convertView = inflater.inflate(R.layout.list_item_drawer, parent, false);
				drawerNormalViewHolder = new DrawerNormalViewHolder();
				drawerNormalViewHolder.itemIcon = (ImageView) convertView.findViewById(R.id.list_item_icon);
				drawerNormalViewHolder.itemTitle = (TextView) convertView.findViewById(R.id.list_item_title);
				drawerNormalViewHolder.itemMsgCount = (TextView) convertView.findViewById(R.id.tv_my_msg_count);

				convertView.setTag(drawerNormalViewHolder);
				break;

			case DRAWER_FOOTER_ITEM:
				convertView = inflater.inflate(R.layout.drawer_footer_item, parent, false);
				drawerFooterViewHolder = new DrawerFooterViewHolder();
				drawerFooterViewHolder.topBorder = convertView.findViewById(R.id.top_border);
				drawerFooterViewHolder.drawerFooterImage = (ImageView) convertView.findViewById(R.id.drawer_footer_image);
				drawerFooterViewHolder.drawerFooterTitle = (TextView) convertView.findViewById(R.id.drawer_footer_title);

				convertView.setTag(drawerFooterViewHolder);
				break;
			}
		} else {
			// The cast holds only when the recycled view came from a row of the same type.
			switch (mDrawerType) {
			case DRAWER_HEADER_ITEM:
				drawerHeaderViewHolder = (DrawerHeaderViewHolder) convertView.getTag();
				break;
			case DRAWER_NORMAL_ITEM:
				drawerNormalViewHolder = (DrawerNormalViewHolder) convertView.getTag();
				break;
			case DRAWER_FOOTER_ITEM:
				drawerFooterViewHolder = (DrawerFooterViewHolder) convertView.getTag();
				break;
			}
		}
		// Load resources
		HashMap<String, Object> dataItem = dataList.get(position);
		// Each map needs non-null values for its type's keys, which are converted with toString or
		// cast to Integer. The header uses imgURL, accountName and accountLevel, and normal rows
		// use itemImgResId, itemTitle and itemMsgCount. Footers use footerItemTitile and an
		// optional footerItemImgResId.
		switch (mDrawerType) {
		case DRAWER_HEADER_ITEM:
			drawerHeaderViewHolder.avatarView.setUserAvatarImage(dataItem.get("imgURL").toString(),
					ImageUtils.ImageSizeType.L);
			drawerHeaderViewHolder.accountName.setText(dataItem.get("accountName").toString());
			drawerHeaderViewHolder.accountLevel.setText(dataItem.get("accountLevel").toString());
			break;
		case DRAWER_NORMAL_ITEM:
			drawerNormalViewHolder.itemIcon.setImageResource((Integer) dataItem.get("itemImgResId"));
			drawerNormalViewHolder.itemTitle.setText(dataItem.get("itemTitle").toString());
			drawerNormalViewHolder.itemMsgCount.setText(dataItem.get("itemMsgCount").toString());
			break;
		case DRAWER_FOOTER_ITEM:
			// Only the first footer bound by this adapter instance shows its top border. Every
			// later footer bind hides it, including a rebind of that same row.
			if (isFirstFooter) {
				drawerFooterViewHolder.topBorder.setVisibility(View.VISIBLE);
				isFirstFooter = false;
			} else
				drawerFooterViewHolder.topBorder.setVisibility(View.GONE);
			// When no icon id is given, the image view is left untouched.
			if (dataItem.get("footerItemImgResId") != null) {
				drawerFooterViewHolder.drawerFooterImage.setImageResource((Integer) dataItem
						.get("footerItemImgResId"));
			}
			drawerFooterViewHolder.drawerFooterTitle.setText(dataItem.get("footerItemTitile")
					.toString());
			break;
		}

		return convertView;
	}

	/**
	 * DrawerListView Header View
	 * */
	public class DrawerHeaderViewHolder {
		/** 头像 */
		AvatarView avatarView;
		/** 账户名 */
		TextView accountName;
		/** 账户等级 */
		TextView accountLevel;
	}

	/**
	 * DrawerListView Normal item View
	 */
	public class DrawerNormalViewHolder {
		/** Item 前面的小图标 */
		ImageView itemIcon;
		/** Item 标题 */
		TextView itemTitle;
		/** Item 数量显示 */
		TextView itemMsgCount;

	}
	
	/**
	 * DrawerListView footer View
	 */

	public class DrawerFooterViewHolder {
		/** 顶部分割线 */
		View topBorder;
		/** Item 标题前面小图标 */
		ImageView drawerFooterImage;
		/** Item 标题 */
		TextView drawerFooterTitle;
	}
}
