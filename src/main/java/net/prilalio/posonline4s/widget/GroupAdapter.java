/*
 * Adapts a list of ImageBean albums to rows built in code. Each Row shows the album's top image as
 * a 72 dp square thumbnail loaded through the shared image loader, the folder name at 16 sp, and
 * the picture count with the suffix "张". Rows are reused when the list recycles them, and a
 * thumbnail is reloaded only when the row's remembered path differs. A null list gives zero rows.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.prilalio.posonline4s.bean.ImageBean;

import java.util.List;

/**
 * Rows of image albums: the album's first picture, its folder name and its picture count.
 */
public class GroupAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<ImageBean> mGroups;
    /**
     * Memory cache only and EXIF orientation applied, the same options as the grid thumbnails in
     * ChildAdapter.
     */
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).build();

    public GroupAdapter(Context context, List<ImageBean> groups, ListView listView) {
        mContext = context;
        mGroups = groups;
    }

    @Override
    public int getCount() {
        // A null list counts as empty; the list calls getItem and getView only for positions below
        // this count.
        return mGroups == null ? 0 : mGroups.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroups.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row row = convertView instanceof Row ? (Row) convertView : new Row(mContext);
        ImageBean group = mGroups.get(position);
        row.title.setText(group.getFolderName());
        // The count is followed by a literal suffix rather than a string resource.
        row.count.setText(group.getImageCounts() + "张");
        String path = group.getTopImagePath();
        // Compares against the path this recycled row last loaded, so a row already showing this
        // album's thumbnail does not load it again.
        if (!path.equals(row.path)) {
            row.path = path;
            AsyncImageView.imageLoader(mContext).displayImage("file://" + path, row.image, mOptions);
        }
        return row;
    }

    /**
     * A horizontal LinearLayout, its default orientation, holding the thumbnail and a vertical
     * column with the title above the count, all centred vertically.
     */
    private static class Row extends LinearLayout {
        final ImageView image;
        final TextView title;
        final TextView count;
        String path;

        Row(Context context) {
            super(context);
            setGravity(Gravity.CENTER_VERTICAL);
            // 72 dp in pixels, e.g. 144 at density 2; the padding of one eighth is then 18 px
            // around the row and to the left of the texts.
            int size = (int) (72 * context.getResources().getDisplayMetrics().density);
            int pad = size / 8;
            setPadding(pad, pad, pad, pad);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(size, size));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            title = new TextView(context);
            title.setTextSize(16);
            count = new TextView(context);
            texts.addView(title);
            texts.addView(count);
            addView(texts);
        }
    }
}
