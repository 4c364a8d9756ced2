/*
 * Binds each road book in a RoadBookList to a recycled list row. A row shows the title, creation
 * day, view, comment and like counts, a publish badge, a cover and an author avatar. getView
 * inflates a row only when no recycled view is passed in, and keeps its child views in a
 * ViewHolder stored as the view's tag. The cover and avatar load asynchronously through the shared
 * ImageLoader, and the cover's listeners drive the row's progress bar. Tapping a row opens
 * RoadBookPreviewActivity for the book held in the row's tag.
 */
package net.prilalio.posonline4s.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.prilalio.posonline4s.bean.RoadBookList;
import net.prilalio.posonline4s.ui.RoadBookPreviewActivity;

public class ListViewRoadBookAdapter extends BaseAdapter {

    private Context mContext;
    private LayoutInflater inflater;
	/**
	 * Held by reference; getCount, getItem and getView all read it directly.
	 */
	private RoadBookList data;
	/**
	 * Formats creation dates to day precision as year-month-day.
	 */
	private SimpleDateFormat sdf;
	private ImageLoader mImageLoader;
	private DisplayImageOptions mDisplayImageOptions;
	private DisplayImageOptions mDisplayImageOptions2;
	/**
	 * The one avatar URL shown on every row, whatever the row's book.
	 */
	private String myAvatarUrl;
	
	@SuppressLint("SimpleDateFormat")
	public ListViewRoadBookAdapter(Context context,
			RoadBookList data,ImageLoader imageLoader,String MyAvatarUrl) {
		mContext = context;
		this.data = data;
		this.inflater=LayoutInflater.from(mContext);
		this.sdf=new SimpleDateFormat("yyyy-MM-dd");
		this.mImageLoader=imageLoader;
		// Cover options: a placeholder while loading, and the default cover for an empty URI or a
		// failed load. Images are cached in memory and on disk, and the view is reset before
		// loading so a recycled row does not keep the previous cover. RGB_565 drops alpha and
		// halves memory per pixel compared with ARGB_8888.
		this.mDisplayImageOptions = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.img_holder_style2)  
        .showImageForEmptyUri(R.drawable.roadbook_default_cover)  
        .showImageOnFail(R.drawable.roadbook_default_cover)  
        .cacheInMemory(true)  
        .cacheOnDisk(true)  
        .resetViewBeforeLoading(true)  
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565) 
        .build();
		// Avatar options show the avatar placeholder in every non-loaded case, with the same
		// caching and bitmap settings.
		this.mDisplayImageOptions2 = new DisplayImageOptions.Builder()  
        .showImageOnLoading(R.drawable.avatar_placeholder)  
        .showImageForEmptyUri(R.drawable.avatar_placeholder)  
        .showImageOnFail(R.drawable.avatar_placeholder)  
        .cacheInMemory(true) 
        .cacheOnDisk(true)  
        .resetViewBeforeLoading(true)  
        .considerExifParams(true)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
		this.myAvatarUrl=MyAvatarUrl;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they shift when items are inserted or removed.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder = null;  
		final ViewHolder capturedHolder;
		// A null convertView means nothing to recycle, so the row is inflated and its children are
		// looked up once; recycled rows get their holder back from the tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item_roadbook, null);
			holder = new ViewHolder();
			holder.rl_roadbook_item_content = (RelativeLayout)convertView.findViewById(R.id.rl_roadbook_item_content);
			holder.iv_rdb_ispublish = (ImageView) convertView.findViewById(R.id.iv_rdb_ispublish);
			holder.tv_rdb_name = (TextView) convertView.findViewById(R.id.tv_rdb_title);
			holder.iv_roadbook_frontcover = (ImageView) convertView.findViewById(R.id.iv_roadbook_cover);
			holder.progressBar = (ClipProgressBar) convertView.findViewById(R.id.rdb_cover_progress);
			holder.tv_rdb_writer =(TextView) convertView.findViewById(R.id.tv_rdb_writer);
			holder.rdb_auther_avatar = (CircleImageView) convertView.findViewById(R.id.rdb_auther_avatar);
			holder.tv_rdb_time = (TextView) convertView.findViewById(R.id.tv_rdb_time);
			holder.tv_rdb_read_times = (TextView) convertView.findViewById(R.id.tv_rdb_read_times);
			holder.tv_rdb_comment_times = (TextView) convertView.findViewById(R.id.tv_rdb_comment_times);
			holder.tv_rdb_nice_times = (TextView) convertView.findViewById(R.id.tv_rdb_nice_times);
		    convertView.setTag(holder);  
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
		//把局部变量holder赋值给 final ViewHolder capturedHolder，
		//解决局部变量不能在内部类中应用的问题
		capturedHolder = holder;

		RoadBookList.RoadBook bookData = data.get(position);
		
		// Status 1 shows the published badge and status 0 the unpublished one.
		if(bookData.getStatus() == 1){
			holder.iv_rdb_ispublish.setImageResource(R.drawable.ic_roadbook_pulished);
			holder.iv_rdb_ispublish.setVisibility(View.VISIBLE);
		}else if(bookData.getStatus()== 0){
			holder.iv_rdb_ispublish.setImageResource(R.drawable.ic_roadbook_unpulish);
			holder.iv_rdb_ispublish.setVisibility(View.VISIBLE);
		}
		holder.tv_rdb_name.setText(bookData.getTitle());
		holder.tv_rdb_time.setText(sdf.format(bookData.getCreatedate()));
		// Concatenating with an empty string turns the counts into text; an int passed straight to
		// setText would be taken as a string resource id.
		holder.tv_rdb_read_times.setText(bookData.getViewCount()+"");
		holder.tv_rdb_comment_times.setText(bookData.getCommentCount()+"");
		holder.tv_rdb_nice_times.setText(bookData.getNiceCount()+"");
		String frontCoverUrl = bookData.getFrontcover();

		try{
           	mImageLoader.displayImage(frontCoverUrl, holder.iv_roadbook_frontcover , mDisplayImageOptions, new ImageLoadingListener() {
		    	 
		    	 // Per-listener record of URIs already faded in; each getView call creates a new
		    	 // one.
		    	 final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    			
		    	@Override
    			public void onLoadingStarted(String imageUri, View view) {
		    		// Progress restarts at 0 because a recycled row's bar may still hold the
		    		// previous row's value.
		    		capturedHolder.progressBar.setProgress(0);
        			capturedHolder.progressBar.setVisibility(View.VISIBLE);
    			}

    			@Override
    			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
    				capturedHolder.progressBar.setVisibility(View.GONE);
    			}

		    	@Override
    			public void onLoadingComplete(String imageUri, View view,
    					Bitmap loadedImage) {
    				// The bar is hidden on completion, failure and cancellation alike, so no load
    				// outcome leaves it showing.
    				capturedHolder.progressBar.setVisibility(View.GONE);
    				if(loadedImage!=null){
    		    		ImageView imageView = (ImageView) view;
    					boolean firstDisplay = !displayedImages.contains(imageUri);  
    	                if (firstDisplay) {  
    	                    // Fades the image in over 200 milliseconds the first time this
    	                    // listener sees the URI.
    	                    FadeInBitmapDisplayer.animate(imageView, 200);  
    	                    displayedImages.add(imageUri);  
    	                }
    		    	}
    			}

		    	@Override
    			public void onLoadingCancelled(String imageUri, View view) {
		    		capturedHolder.progressBar.setVisibility(View.GONE);
    			}
			},new ImageLoadingProgressListener()
	         {  
	             @Override  
	             public void onProgressUpdate(String imageUri, View view,  
	                     int current, int total)  
	             {  
	            	 // Scales the loaded amount to 0–100: current 512 of total 2048 gives 25.
	            	 capturedHolder.progressBar.setProgress(Math.round(100.0f * current / total));  
	             }  
	         }
             );
        }catch(Exception e){
           	e.printStackTrace();
        }
		
		try{
			// The avatar has no progress bar, so only completion does anything: the same
			// first-time fade-in as the cover.
			mImageLoader.displayImage(myAvatarUrl, holder.rdb_auther_avatar, mDisplayImageOptions2, new ImageLoadingListener() {
		    	 
		    	 final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
    			
		    	@Override
    			public void onLoadingStarted(String imageUri, View view) {
    			}

    			@Override
    			public void onLoadingFailed(String imageUri, View view,FailReason failReason) {
    			}

		    	@Override
    			public void onLoadingComplete(String imageUri, View view,
    					Bitmap loadedImage) {
    				if(loadedImage!=null){
    		    		ImageView imageView = (ImageView) view;
    					boolean firstDisplay = !displayedImages.contains(imageUri);  
    	                if (firstDisplay) {  
    	                    FadeInBitmapDisplayer.animate(imageView, 200);  
    	                    displayedImages.add(imageUri);  
    	                }
    		    	}
    			}

    			@Override
    			public void onLoadingCancelled(String imageUri, View view) {
    			}
	         });
			
		}catch(Exception e){
          	e.printStackTrace();
		}
		
		// The book goes into the tag so the click listener reads it from the clicked view rather
		// than from a captured variable.
		holder.rl_roadbook_item_content.setTag(bookData);
		holder.rl_roadbook_item_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RoadBookList.RoadBook bookData = (RoadBookList.RoadBook )v.getTag();
				Intent intent=new Intent(mContext,RoadBookPreviewActivity.class);
				intent.putExtra("bookData", bookData);
				// isPublished is true only for status 1, so status 0 and any other value both pass
				// false.
				intent.putExtra("isPublished", bookData.getStatus() ==1);
				mContext.startActivity(intent);
			}
		});
		
		return convertView;
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById; there is one holder per
	 * inflated row, stored as its tag.
	 */
	static class ViewHolder{
		RelativeLayout rl_roadbook_item_content;
		ImageView iv_rdb_ispublish;
		TextView tv_rdb_name;
		ImageView iv_roadbook_frontcover;
		ClipProgressBar progressBar;
		TextView tv_rdb_writer;
		CircleImageView rdb_auther_avatar;
		TextView tv_rdb_time;
		TextView tv_rdb_read_times;
		TextView tv_rdb_comment_times;
		TextView tv_rdb_nice_times;
	}

}
