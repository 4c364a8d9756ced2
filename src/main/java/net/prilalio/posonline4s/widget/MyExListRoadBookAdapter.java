/*
 * Binds road-book data to an expandable list. Each group is a TravelWithShuoShuo shown by its
 * date, and each child is one Travel showing its start and end, followed by either an add icon or
 * a post frame holding text, an image grid and a POI grid. The nested ImageAdapter and POIAdapter
 * fill those two grids. When a thumbnail finishes loading, ImageAdapter passes the bitmap to
 * saveBitmapRefrence, which writes it to an external cache folder and collects the file paths per
 * child key until that child's full set is in. The post frame's click then hands that set to
 * ShuoShuoActivity, while getTravelIds and getSayIds flatten the same list into comma-separated id
 * strings.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.posonline4s.baidu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import net.prilalio.posonline4s.bean.POIInfo;
import net.prilalio.posonline4s.bean.TravelWithShuoShuo;
import net.prilalio.posonline4s.util.CryptoUtils;
import net.prilalio.posonline4s.ui.PhotoViewerActivity;
import net.prilalio.posonline4s.ui.ShuoShuoActivity;

public class MyExListRoadBookAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;
    private Context context;
    /**
     * Kept by reference from the constructor, not copied, and indexed directly by every lookup, so
     * each group and its travel list must be non-null.
     */
    private ArrayList<TravelWithShuoShuo> travelWithShuoShuoList;
    /**
     * Rebuilt on each thumbnail click from the clicked grid's own image list.
     */
    private String[] imgUrls;

    /**
     * Taken from the first group's getPoiurl in the constructor; it stays null when the list is
     * null or empty. POI icon URLs and the edit intent both use it.
     */
    private String poiImgBaseUrl;
    /**
     * Set by saveBitmapRefrence from the image format just before each write.
     */
    private Bitmap.CompressFormat compressFormat;

    /**
     * Image URIs already handed to saveBitmapRefrence, shared by every ImageAdapter; a URI found
     * here is not saved again, even when it shows up under another child.
     */
    private ArrayList<String> imgPathList;
    /**
     * imgBitmaps collects cached file paths for the batch in progress. imgBitmapData maps a child
     * key (its position counted across all groups) to its finished path list, which is sent to
     * ShuoShuoActivity as "imgPaths". pendingBitmaps holds each child's unfinished batch.
     */
    private ArrayList<String> imgBitmaps = new ArrayList<>();
    private HashMap<Integer, ArrayList<String>> imgBitmapData = new HashMap<Integer, ArrayList<String>>();
    private HashMap<Integer, ArrayList<String>> pendingBitmaps = new HashMap<Integer, ArrayList<String>>();

    /**
     * Number of paths in the current child's pending batch; it is reset to 0 once that batch is
     * published.
     */
    private int size = 0;

    public MyExListRoadBookAdapter(Context context,
                                   ArrayList<TravelWithShuoShuo> travelWithShuoShuoList
    ) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.travelWithShuoShuoList = travelWithShuoShuoList;
        // The guard keeps get(0) from being called on an empty list.
        if (this.travelWithShuoShuoList != null && !this.travelWithShuoShuoList.isEmpty()) {
            this.poiImgBaseUrl = this.travelWithShuoShuoList.get(0).getPoiurl();
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return travelWithShuoShuoList.get(groupPosition).getTravel()
                .get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        final ChildViewHolder childViewHolder;
        // A recycled row already carries its holder in its tag, so the findViewById lookups only
        // run on first inflation.
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_rdb_travel_exlist_childview, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.tv_rdb_travel_start_time = (TextView) convertView.findViewById(R.id.tv_rdb_travel_start_time);
            childViewHolder.tv_rdb_travel_start_loc = (TextView) convertView.findViewById(R.id.tv_rdb_travel_start_loc);
            childViewHolder.tv_rdb_travel_end_time = (TextView) convertView.findViewById(R.id.tv_rdb_travel_end_time);
            childViewHolder.tv_rdb_travel_end_loc = (TextView) convertView.findViewById(R.id.tv_rdb_travel_end_loc);
            childViewHolder.iv_rdb_shuoshuo_add = (ImageView) convertView.findViewById(R.id.iv_rdb_shuoshuo_add);
            childViewHolder.rl_rdb_travel_shuoshuo_frame = (RelativeLayout) convertView.findViewById(R.id.rl_rdb_travel_shuoshuo_frame);
            childViewHolder.tv_rdb_travel_shuoshuo_idea = (ExtendTextView) convertView.findViewById(R.id.tv_rdb_travel_shuoshuo_idea);
            childViewHolder.tv_rdb_travel_shuoshuo_into = (TextView) convertView.findViewById(R.id.tv_rdb_travel_shuoshuo_into);
            childViewHolder.gv_rdb_shuoshuo_photo_thumbnail = (GridView) convertView.findViewById(R.id.gv_rdb_shuoshuo_photo_thumbnail);
            childViewHolder.gv_rdb_shuoshuo_pois = (GridView) convertView.findViewById(R.id.gv_rdb_shuoshuo_pois);
            convertView.setTag(childViewHolder);
        } else {
            childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        final TravelWithShuoShuo.Travel travel = travelWithShuoShuoList.get(groupPosition).getTravel().get(childPosition);
        if (travel != null) {
            childViewHolder.tv_rdb_travel_start_time.setText(travel.getStime());
            childViewHolder.tv_rdb_travel_start_loc.setText(travel.getStartpos());
            childViewHolder.tv_rdb_travel_end_time.setText(travel.getEtime());
            childViewHolder.tv_rdb_travel_end_loc.setText(travel.getEndpos());
            // Non-empty post text selects the post frame; otherwise the add icon is shown and the
            // frame is hidden.
            if (!travel.getSay().isEmpty()) {
                childViewHolder.iv_rdb_shuoshuo_add.setVisibility(View.GONE);
                childViewHolder.rl_rdb_travel_shuoshuo_frame.setVisibility(View.VISIBLE);
                childViewHolder.tv_rdb_travel_shuoshuo_idea.setText(travel.getSay());
                // When the text view reports overflow, the expand label is hidden.
                if (childViewHolder.tv_rdb_travel_shuoshuo_idea
                        .isOverFlowed()) {
                    childViewHolder.tv_rdb_travel_shuoshuo_into
                            .setVisibility(View.GONE);
                }
                // The frame carries its travel in its tag, so the click reads the travel from the
                // clicked view itself.
                childViewHolder.rl_rdb_travel_shuoshuo_frame.setTag(travel);
                childViewHolder.rl_rdb_travel_shuoshuo_frame
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TravelWithShuoShuo.Travel targetTravel = (TravelWithShuoShuo.Travel) v.getTag();
                                Intent intent = new Intent(context, ShuoShuoActivity.class);
                                // The path list exists only after every thumbnail for this child
                                // has been saved. Before that, the extra is null.
                                intent.putExtra("imgPaths", (Serializable) imgBitmapData.get(childKey(groupPosition, childPosition)));
                                intent.putExtra("travelData", targetTravel);
                                intent.putExtra("poiImgBaseUrl", poiImgBaseUrl);
                                intent.putExtra("modify", true);
                                context.startActivity(intent);
                            }
                        });
                final TextView tv = childViewHolder.tv_rdb_travel_shuoshuo_idea;
                final TextView into = childViewHolder.tv_rdb_travel_shuoshuo_into;
                // Tapping the expand label lets the post text wrap over several lines and hides
                // the label.
                into.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        tv.setSingleLine(false);
                        into.setVisibility(View.GONE);
                    }
                });

                if (travel.getImgs().size() != 0) {
                    // A new adapter is created on every bind. It carries the child key so that
                    // saved thumbnails are grouped under that child.
                    ImageAdapter imageAdapter = new ImageAdapter(childKey(groupPosition, childPosition), travel.getImgs());
                    childViewHolder.gv_rdb_shuoshuo_photo_thumbnail.setVisibility(View.VISIBLE);
                    childViewHolder.gv_rdb_shuoshuo_photo_thumbnail.setAdapter(imageAdapter);
                } else {
                    childViewHolder.gv_rdb_shuoshuo_photo_thumbnail.setVisibility(View.GONE);
                }

                // POIs follow the same pattern: a fresh POIAdapter on each bind, and the grid
                // hidden when the list is empty.
                if (travel.getPois().size() != 0) {
                    childViewHolder.gv_rdb_shuoshuo_pois.setVisibility(View.VISIBLE);
                    POIAdapter poiAdapter = new POIAdapter(travel.getPois());
                    childViewHolder.gv_rdb_shuoshuo_pois.setAdapter(poiAdapter);
                } else {
                    childViewHolder.gv_rdb_shuoshuo_pois.setVisibility(View.GONE);
                }
            } else {
                childViewHolder.rl_rdb_travel_shuoshuo_frame
                        .setVisibility(View.GONE);
                childViewHolder.iv_rdb_shuoshuo_add.setVisibility(View.VISIBLE);
                // The tag lets the click read the travel whose id is sent as "TravelID".
                childViewHolder.iv_rdb_shuoshuo_add.setTag(travel);
                childViewHolder.iv_rdb_shuoshuo_add
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                TravelWithShuoShuo.Travel travel = (TravelWithShuoShuo.Travel) v.getTag();
                                Intent intent = new Intent(context,
                                        ShuoShuoActivity.class);
                                // A travel id that isn't a plain integer makes parseInt throw
                                // NumberFormatException.
                                intent.putExtra("TravelID", Integer.parseInt(travel.getTravelid()));
                                context.startActivity(intent);
                            }
                        });
            }
        }
        return convertView;
    }

    /**
     * Turns a group and child pair into one running index by adding the sizes of all earlier
     * groups. Example: with groups of 3 and 2 children, group 1 child 1 gives 3 + 1 = 4. The loop
     * grows with groupPosition, and the keys shift if an earlier group changes size.
     */
    private int childKey(int groupPosition, int childPosition) {
        int key = childPosition;
        for (int i = 0; i < groupPosition; i++) {
            key += travelWithShuoShuoList.get(i).getTravel().size();
        }
        return key;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return travelWithShuoShuoList.get(groupPosition).getTravel().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return travelWithShuoShuoList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return travelWithShuoShuoList.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group and child ids are plain positions, and these are the ids that hasStableIds vouches
        // for.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupViewHolder groupViewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.item_rdb_travel_exlist_groupview, null);
            groupViewHolder = new GroupViewHolder();
            groupViewHolder.tv_rdb_travel_date = (TextView) convertView
                    .findViewById(R.id.tv_rdb_travel_date);
            convertView.setTag(groupViewHolder);
        } else {
            groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        if (!travelWithShuoShuoList.get(groupPosition).getDate().isEmpty()) {
            groupViewHolder.tv_rdb_travel_date.setText(travelWithShuoShuoList
                    .get(groupPosition).getDate());
        }
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class GroupViewHolder {
        TextView tv_rdb_travel_date;
    }

    static class ChildViewHolder {
        TextView tv_rdb_travel_start_time;
        TextView tv_rdb_travel_start_loc;
        TextView tv_rdb_travel_end_time;
        TextView tv_rdb_travel_end_loc;
        ImageView iv_rdb_shuoshuo_add;
        RelativeLayout rl_rdb_travel_shuoshuo_frame;
        ExtendTextView tv_rdb_travel_shuoshuo_idea;
        TextView tv_rdb_travel_shuoshuo_into;

        GridView gv_rdb_shuoshuo_photo_thumbnail;
        GridView gv_rdb_shuoshuo_pois;
    }

    /**
     * Joins every non-empty travel id across all groups, in list order, with commas. Example: ids
     * 12 and 15 give "12,15", and no ids give an empty string.
     */
    public String getTravelIds() {
        String travelIds = "";
        for (int i = 0; i < travelWithShuoShuoList.size(); i++) {
            ArrayList<TravelWithShuoShuo.Travel> travelList = travelWithShuoShuoList.get(i).getTravel();
            for (int j = 0; j < travelList.size(); j++) {
                TravelWithShuoShuo.Travel travel = travelList.get(j);
                if (!travel.getTravelid().isEmpty()) {
                    travelIds = travelIds + travel.getTravelid() + ",";
                }
            }
        }
        // Trims only when at least one id was added, so substring is never called with a negative
        // end.
        if (travelIds.length() != 0) {
            travelIds = travelIds.substring(0, travelIds.length() - 1);
        }
        return travelIds;
    }

    /**
     * Same joining as getTravelIds, but it keeps only travels that have post text, at least one
     * image or at least one POI.
     */
    public String getSayIds() {
        String sayIds = "";
        for (int i = 0; i < travelWithShuoShuoList.size(); i++) {
            ArrayList<TravelWithShuoShuo.Travel> travelList = travelWithShuoShuoList.get(i).getTravel();
            for (int j = 0; j < travelList.size(); j++) {
                TravelWithShuoShuo.Travel travel = travelList.get(j);
                if (!travel.getTravelid().isEmpty()) {
                    if (!travel.getSay().isEmpty() || travel.getImgs().size() != 0 || travel.getPois().size() != 0) {
                        sayIds = sayIds + travel.getTravelid() + ",";
                    }
                }
            }
        }
        if (sayIds.length() != 0) {
            sayIds = sayIds.substring(0, sayIds.length() - 1);
        }
        return sayIds;
    }

    /**
     * Shared by every thumbnail: a placeholder while loading, separate images for empty URIs and
     * failures, disk cache only, EXIF orientation applied, and RGB_565 bitmaps.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.img_holder)
            .showImageForEmptyUri(R.drawable.ic_empty)
            .showImageOnFail(R.drawable.ic_error)
            .cacheInMemory(false)
            .cacheOnDisk(true)
            .considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Grid adapter for one child's images; its childPosition holds the key from childKey, not the
     * raw index inside the group.
     */
    class ImageAdapter extends BaseAdapter {

        private ArrayList<TravelWithShuoShuo.IMG> imgList;

        private int childPosition;

        public ImageAdapter(int childPosition, ArrayList<TravelWithShuoShuo.IMG> imgList) {
            this.imgList = imgList;
            this.childPosition = childPosition;
        }

        @Override
        public int getCount() {
            return imgList.size();
        }

        @Override
        public Object getItem(int position) {
            return imgList.get(position).getData();
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        @Override
        public View getView(final int  curPos, View view, ViewGroup parent) {
            final ImgViewHolder holder;
            if (view == null) {
                view = inflater.inflate(R.layout.item_grid_image, parent, false);
                holder = new ImgViewHolder();
                holder.imageView = (RoundImageView) view.findViewById(R.id.image);
                holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
                view.setTag(holder);
            } else {
                holder = (ImgViewHolder) view.getTag();
            }
            // The image view's tag holds the IMG, so the completion callback can read its data and
            // format from the view it receives.
            holder.imageView.setTag(imgList.get(curPos));

            final ImgViewHolder finalHolder = holder;
            imageLoader.displayImage(imgList.get(curPos).getData(), holder.imageView, options, new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            finalHolder.progressBar.setProgress(0);
                            finalHolder.progressBar.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            finalHolder.progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            finalHolder.progressBar.setVisibility(View.GONE);

                            TravelWithShuoShuo.IMG imgData = (TravelWithShuoShuo.IMG) view.getTag();
                            // The first completed image creates the URI list; later ones are saved
                            // only if their URI is new. imgList.size() tells saveBitmapRefrence
                            // how many paths make up this child's full set.
                            if (imgPathList == null) {
                                imgPathList = new ArrayList<String>();
                                imgPathList.add(imageUri);
                                saveBitmapRefrence(childPosition, loadedImage, imgData.getData(), imgData.getFormat(), imgList.size());
                            } else {
                                if (!imgPathList.contains(imageUri)) {
                                    saveBitmapRefrence(childPosition, loadedImage, imgData.getData(), imgData.getFormat(), imgList.size());
                                    imgPathList.add(imageUri);
                                }
                            }
                        }
                    }, new ImageLoadingProgressListener() {
                        @Override
                        public void onProgressUpdate(String imageUri, View view, int current, int total) {
                            // Percent for the bar; for example, 512 of 2048 gives 25.
                            finalHolder.progressBar.setProgress(Math.round(100.0f * current / total));
                        }
                    }
            );
            holder.imageView
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // Collects every URL in this grid so the viewer opens the whole set at
                            // the tapped index curPos.
                            imgUrls = new String[imgList.size()];
                            for (int i = 0; i < imgList.size(); i++) {
                                imgUrls[i] = imgList.get(i).getData();
                            }
                            Intent intent = new Intent(context,
                                    PhotoViewerActivity.class);
                            intent.putExtra("imgURLs", imgUrls);
                            intent.putExtra("curPos", curPos);
                            context.startActivity(intent);
                        }
                    });
            return view;
        }
    }

    static class ImgViewHolder {
        RoundImageView imageView;
        ProgressBar progressBar;
    }


    class POIAdapter extends BaseAdapter {

        ArrayList<POIInfo> poiList;
        Resources res;

        public POIAdapter(ArrayList<POIInfo> poiList) {
            this.poiList = poiList;
        }

        @Override
        public int getCount() {
            return poiList.size();
        }

        @Override
        public Object getItem(int pos) {
            return poiList.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @Override
        public View getView(int pos, View view, ViewGroup parent) {
            POIViewHolder pViewHolder;
            if (view == null) {
                // As with the other rows, a recycled view reuses the holder stored in its tag.
                view = inflater.inflate(R.layout.item_view_rdb_shuoshuo_pois, null);
                pViewHolder = new POIViewHolder();
                pViewHolder.ivPoiIcon = (AsyncImageView) view.findViewById(R.id.iv_rdb_shuoshuo_poi_icon);
                pViewHolder.tvPoiName = (TextView) view.findViewById(R.id.tv_rdb_shuoshuo_poi_name);
                view.setTag(pViewHolder);
            } else {
                pViewHolder = (POIViewHolder) view.getTag();
            }
            pViewHolder.tvPoiName.setText(poiList.get(pos).getName());
            // The icon URL is the base taken from the first group, then the POI tag, then ".png".
            pViewHolder.ivPoiIcon.setImage(poiImgBaseUrl + poiList.get(pos).getTag() + ".png", R.drawable.img_holder, new RoundedRectangleBitmapDisplayer(0.0f));
            return view;
        }
    }

    static class POIViewHolder {
        AsyncImageView ivPoiIcon;
        TextView tvPoiName;
    }


    /**
     * Writes one loaded thumbnail into the cache folder and records its path under the child key
     * curPos. When external storage isn't mounted, nothing is written or recorded. A file that
     * already exists is not rewritten, but its path is still recorded.
     */
    public void saveBitmapRefrence(int curPos, Bitmap bitmap, String imgUrl, String imgFormat, int imgListSize) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // The folder is the app name string under external storage plus "/cache/". The file
            // name is the MD5 of the image URL plus "_s." and the format, so the same URL always
            // maps to the same file.
            String tmpfilePath = Environment.getExternalStorageDirectory() + "/"
                    + context.getResources().getString(com.rockerhieu.emojicon.R.string.app_name)
                    + "/cache/";
            String tmpImgFileName = CryptoUtils.MD5Encode(imgUrl);
            String tmpImgFilePath = tmpfilePath + tmpImgFileName + "_s." + imgFormat;

            File file = new File(tmpImgFilePath);
            if (!file.exists()) {
                File fileP = new File(tmpfilePath);
                if (!fileP.exists()) {
                    fileP.mkdirs();
                }

                // A jpg suffix gives JPEG, png gives PNG, and anything else falls back to JPEG;
                // the quality of 100 only affects JPEG output.
                if (imgFormat.endsWith("jpg")) {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                } else if (imgFormat.endsWith("png")) {
                    compressFormat = Bitmap.CompressFormat.PNG;
                } else {
                    compressFormat = Bitmap.CompressFormat.JPEG;
                }
                File tmpfile = new File(tmpImgFilePath);
                try {
                    FileOutputStream fos = new FileOutputStream(tmpfile);
                    if (bitmap.compress(compressFormat, 100, fos)) {
                        fos.flush();
                        fos.close();
                    }

                } catch (FileNotFoundException e) {
                    // A failed write is only reported by a toast with the exception text; the path
                    // is still added to the batch below.
                    e.printStackTrace();
                    Toast.makeText(context, e + "找不到路径", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    Toast.makeText(context, e + "文件保存失败", Toast.LENGTH_SHORT).show();
                }
            }
            // Fetches or creates the pending list for curPos, adds the path, and moves the list to
            // imgBitmapData once its size equals imgListSize. Example: a child with 3 images
            // publishes its list on the third save; with only 2 of 3 saved there is no entry, so
            // the edit intent gets null.
            imgBitmaps = pendingBitmaps.get(curPos);
            if (imgBitmaps == null) {
                imgBitmaps = new ArrayList<String>();
                pendingBitmaps.put(curPos, imgBitmaps);
            }
            imgBitmaps.add(tmpImgFilePath);
            size = imgBitmaps.size();
            if (size == imgListSize) {
                imgBitmapData.put(curPos, imgBitmaps);
                pendingBitmaps.remove(curPos);
                // imgBitmaps still points at the published list, so it is replaced to keep later
                // adds out of it.
                imgBitmaps = new ArrayList<String>();
                size = 0;
            }
        }
    }
}
