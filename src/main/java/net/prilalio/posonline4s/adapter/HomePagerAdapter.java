/*
 * Pager adapter over a fixed list of prebuilt page views; each page is attached when the pager
 * asks for it and detached when the pager drops it, and the view itself serves as the page key.
 */
package net.prilalio.posonline4s.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import net.prilalio.posonline4s.bean.ObjectInfo;

import java.util.ArrayList;

/**
 * The pages at the top of the home screen: car info, weather, then one page per advert.
 */
public class HomePagerAdapter extends PagerAdapter {

	private final ArrayList<View> mPageViews;

	/** The pages are already built from objectInfo by the caller; the adapter only shows them. */
	public HomePagerAdapter(Context context, ArrayList<View> pageViews, ObjectInfo objectInfo) {
		mPageViews = pageViews;
	}

	@Override
	public int getCount() {
		return mPageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View page = mPageViews.get(position);
		// A page still attached from an earlier instantiate, or elsewhere, must be detached first,
		// because addView throws for a view that already has a parent.
		if (page.getParent() != null) {
			((ViewGroup) page.getParent()).removeView(page);
		}
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
