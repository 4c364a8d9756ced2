/*
 * Backs a GridView of local image files. The constructor installs the grid's item-click listener,
 * which either toggles a path in mSelected and redraws, or starts AvatarCropActivity with the path
 * in the "imgPath" extra. getView reuses Cell views, loads a thumbnail through the shared image
 * loader only when the cell's path changes, and sets the tick box from mSelected. Callers read the
 * ticks through getSelectItems, which returns the live list, or getSelectedItemPaths, which
 * returns a copy.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import net.prilalio.posonline4s.ui.AvatarCropActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Square thumbnails of image files for a grid. With checkable set, a tap ticks or unticks a
 * picture and the ticked paths are kept in tick order; otherwise a tap opens the avatar crop
 * screen on that picture.
 */
public class ChildAdapter extends BaseAdapter {
    private final Context mContext;
    private final List<String> mImgPaths;
    private final boolean mCheckable;
    /**
     * A path appears at most once, because both the click toggle and setCheckedImgPathList check
     * for it before adding.
     */
    private final ArrayList<String> mSelected = new ArrayList<String>();
    /**
     * Thumbnails are cached in memory only and follow their EXIF orientation.
     */
    private final DisplayImageOptions mOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).considerExifParams(true).build();

    /**
     * Positions from the grid's clicks index mImgPaths, so the grid must show this adapter's list.
     */
    public ChildAdapter(Context context, List<String> imgPaths, GridView gridView, boolean checkable) {
        mContext = context;
        mImgPaths = imgPaths;
        mCheckable = checkable;
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = mImgPaths.get(position);
                if (mCheckable) {
                    // remove returns false when the path was not ticked, so one call both unticks
                    // and decides whether to tick. E.g. with ticks [a, b], a tap on a leaves [b],
                    // and a second tap on a gives [b, a].
                    if (!mSelected.remove(path)) {
                        mSelected.add(path);
                    }
                    // Rebinds the visible cells so their tick boxes follow mSelected.
                    notifyDataSetChanged();
                } else {
                    mContext.startActivity(new Intent(mContext, AvatarCropActivity.class).putExtra("imgPath", path));
                }
            }
        });
    }

    /** Ticks the given paths, keeping those already ticked. */
    public void setCheckedImgPathList(ArrayList<String> paths) {
        for (String path : paths) {
            // The contains check keeps duplicates out, and new paths go after the existing ones in
            // the order given.
            if (!mSelected.contains(path)) {
                mSelected.add(path);
            }
        }
        notifyDataSetChanged();
    }

    /** The ticked paths, in tick order. */
    public List<String> getSelectItems() {
        // Returns the adapter's own list, so a caller that changes it changes the ticks.
        return mSelected;
    }

    public ArrayList<String> getSelectedItemPaths() {
        return new ArrayList<String>(mSelected);
    }

    @Override
    public int getCount() {
        return mImgPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return mImgPaths.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a Cell is reused, and every Cell here is built with this adapter's mCheckable, so a
        // recycled cell already has or lacks a tick box as needed.
        Cell cell = convertView instanceof Cell ? (Cell) convertView : new Cell(mContext, mCheckable);
        String path = mImgPaths.get(position);
        // Skipping the load when a recycled cell already shows this path avoids reloading every
        // thumbnail on the notifyDataSetChanged that follows each tick.
        if (!path.equals(cell.path)) {
            cell.path = path;
            AsyncImageView.imageLoader(mContext).displayImage("file://" + path, cell.image, mOptions);
        }
        if (mCheckable) {
            // Set on every bind, because a recycled cell still carries the tick of its previous
            // position.
            cell.check.setChecked(mSelected.contains(path));
        }
        return cell;
    }

    /** A square cell: the picture, and a tick box in its top right corner when checkable. */
    private static class Cell extends FrameLayout {
        final ImageView image;
        final CheckBox check;
        String path;

        Cell(Context context, boolean checkable) {
            super(context);
            image = new ImageView(context);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(image, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            if (checkable) {
                check = new CheckBox(context);
                // The box is neither clickable nor focusable, so taps go to the grid's item click
                // and the box only mirrors mSelected.
                check.setClickable(false);
                check.setFocusable(false);
                addView(check, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                        Gravity.TOP | Gravity.RIGHT));
            } else {
                check = null;
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passing the width spec as the height spec makes every cell exactly as tall as it is
            // wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
