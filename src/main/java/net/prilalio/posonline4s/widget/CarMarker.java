/*
 * Shows a tracked vehicle on a Baidu map and fills the info panel views of a
 * LocationServiceActivity. showMark places or moves the map marker, and showInfo writes name,
 * time, speed, coordinates and mileage from car_info into the activity's views, colours the name
 * and may start AsyncGetLocationDesc to fetch an address. The last looked-up coordinates and the
 * fetched address newPos are static, so every instance shares them. infoWindowRefresh and dismiss
 * show and hide the popup and record that in isShow.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.privilin.posonline4s.baidu.R;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import net.prilalio.posonline4s.api.LatlngFactory;
import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.bean.ObjectData;
import net.prilalio.posonline4s.ui.LocationServiceActivity;
import net.prilalio.posonline4s.ui.MainActivity;
import net.prilalio.posonline4s.ui.ObjectDetailActivity;

public class CarMarker {
    String pos = "";
    ObjectData mObjectData;
    Bitmap defaultMarker;
    public AsyncGetLocationDesc asyncGetLocationDesc;
    public double rLon;
    public double rLat;
    /**
     * Static coordinates of the last address lookup, shared by all instances, so a new CarMarker
     * at an unchanged position reuses newPos instead of querying again.
     */
    public static double mLon;
    public static double mLat;
    int count = 0;

    /**
     * Opens ObjectDetailActivity without extras; showInfo attaches it to the detail icon, time,
     * location and progress views.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(mContext, ObjectDetailActivity.class);
            mContext.startActivity(intent);
        }
    };

    public CarMarker(Bitmap defaultMarker, CarTapHandler handler, MapView mapView) {

    }

    private boolean isShow = false;

    /**
     * Only this constructor sets mContext and car_info; handler and mMapView are not stored, and
     * mObjectData is whatever static object LocationServiceActivity holds at construction time.
     */
    public CarMarker(Bitmap defaultMarker, CarTapHandler handler, Context context, String[] car_info, MapView mMapView) {
        mContext = (LocationServiceActivity) context;
        this.car_info = car_info;

        this.mObjectData = LocationServiceActivity.mObject;
        this.defaultMarker = defaultMarker;
    }

    public void showMark() {
        LatLng ptCenter = LatlngFactory.CreatefromString(mObjectData.mLat, mObjectData.mLon);
        if (ptCenter != null) {
            // The marker lives on the activity, so it is created once with the icon, centre
            // anchor, heading rotation and z-index 9; later calls only move it and leave the
            // rotation as first set.
            if (mContext.mCarMarker == null) {
                BitmapDescriptor bdA = BitmapDescriptorFactory.fromBitmap(defaultMarker);
                OverlayOptions ooA = new MarkerOptions().position(ptCenter).icon(bdA).anchor(0.5f, 0.5f)
                        .rotate(mObjectData.getDirect()).zIndex(9).draggable(true);
                mContext.mCarMarker = (Marker) mContext.mBaiduMap.addOverlay(ooA);
            } else {
                mContext.mCarMarker.setPosition(ptCenter);
            }
            Log.d("showmarker", "lat=" + ptCenter.latitude + ",lng=" + ptCenter.longitude);
        }
    }

    protected boolean onTap(int i) {
        return true;
    }

    private void setColor() {
        // Reads MainActivity.mObject, not mObjectData, so the colour follows whatever object
        // MainActivity holds.
        ObjectData mObject = MainActivity.mObject;
        try {
            if (mObject != null) {

                int mAlarm = 0;
                int mTransType = 0;
                float velocity = 0;
                try {
                    mAlarm = Integer.parseInt(MainActivity.mObject.misAlarm);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both values share one try, so an unparseable mTransType also leaves velocity at
                // 0.
                try {
                    mTransType = Integer.parseInt(MainActivity.mObject.mTransType);
                    velocity = Float.parseFloat(MainActivity.mObject.mSpeed);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Priority: transport type 0 (or unparseable) gives grey, otherwise an alarm above
                // 0 gives red, otherwise a positive speed gives green, else blue. Example:
                // mTransType "1", misAlarm "0", mSpeed "35.5" gives green.
                if (mTransType == 0) {
                    mContext.car_name.setTextColor(Color.rgb(123, 123, 123));// 灰色
                } else {
                    if (mAlarm > 0) {
                        mContext.car_name.setTextColor(Color.rgb(255, 0, 0));// 红色
                    } else {
                        if (velocity > 0) {
                            mContext.car_name.setTextColor(Color.rgb(49, 169, 17));// 绿色
                        } else {
                            mContext.car_name.setTextColor(Color.rgb(25, 69, 235));// 蓝色，静止
                        }

                    }
                }

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * car_info layout used here: 0 name as HTML, 3 time text, 4 speed, 5 longitude, 6 latitude,
     * and mileage at 7, or at 8 when the array has 9 entries. Indices 0, 1 and 3 to 6 must exist
     * or this throws; a missing mileage entry is caught and shown as --.
     */
    public void showInfo() {
        mContext.car_name.setText(Html.fromHtml(car_info[0]));// 车牌号
        setColor();

        car_info[1].split(" ");
        if (!car_info[3].equals(",[接收]")) {
            mContext.car_times.setVisibility(View.VISIBLE);
            mContext.car_times.setText(car_info[3]);
        } else {
            mContext.car_times.setVisibility(View.GONE);
        }
        mContext.car_speed_info.setText(mContext.getString(R.string.speed) + car_info[4]);
        // df keeps up to six decimals and drops trailing zeros: 116.4 prints as 116.4, 39.12345678
        // as 39.123457. It is assigned here before any lookup starts because onPostExecute formats
        // with it.
        df = new DecimalFormat("#.######");
        try {
            mContext.car_location.setText(mContext.getString(R.string.coordinate)
                    + df.format(Double.parseDouble(car_info[5])).toString() + "," + df.format(Double.parseDouble(car_info[6])).toString());
        } catch (NumberFormatException e) {

            e.printStackTrace();
        }
        // One decimal for mileage, e.g. 1234.56 becomes 1234.6; any failure, including a missing
        // index, shows -- instead.
        DecimalFormat df2 = new DecimalFormat("#.#");
        if (car_info.length == 9) {
            try {
                mContext.car_meliage_info.setText(mContext.getString(R.string.mileage)
                        + df2.format(Float.parseFloat(car_info[8])) + "Km");
            } catch (Exception e) {
                e.printStackTrace();
                mContext.car_meliage_info.setText(mContext.getString(R.string.mileage) + "--");
            }

        } else {
            try {
                mContext.car_meliage_info.setText(mContext.getString(R.string.mileage)
                        + df2.format(Float.parseFloat(car_info[7])) + "Km");
            } catch (Exception e) {
                e.printStackTrace();
                mContext.car_meliage_info.setText(mContext.getString(R.string.mileage) + "--");
            }

        }

        // A value that fails to parse keeps its previous one, which is 0 on a new instance.
        try {
            rLon = Double.parseDouble(car_info[5]);// 经度
            rLat = Double.parseDouble(car_info[6]);// 纬度

        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // The pair (0, 0) counts as no fix: no lookup runs and the location text keeps the
        // coordinate line set above.
        if (!(rLon == 0 && rLat == 0)) {
            // A new lookup starts when either coordinate differs from the last pair. Otherwise
            // the shared newPos is reused unless it is null or empty.
            if (rLon != mLon || rLat != mLat) {

                mLon = rLon;
                mLat = rLat;
                asyncGetLocationDesc = new AsyncGetLocationDesc();
                asyncGetLocationDesc.execute((Void) null);
            } else {
                if ("".equals(newPos) || newPos == null) {
                    mLon = rLon;
                    mLat = rLat;
                    asyncGetLocationDesc = new AsyncGetLocationDesc();
                    asyncGetLocationDesc.execute((Void) null);
                } else {
                    mContext.car_location.setText(newPos);
                    mContext.car_location.setVisibility(View.VISIBLE);
                    mContext.my_progressBar.setVisibility(View.GONE);
                }

            }
        }
        mContext.iv_shebeiinfo.setVisibility(View.VISIBLE);
        mContext.iv_shebeiinfo.setOnClickListener(click);
        mContext.car_times.setOnClickListener(click);
        mContext.car_location.setOnClickListener(click);
        mContext.my_progressBar.setOnClickListener(click);
        if (!mContext.isMyLocationShow) {
            infoWindowRefresh();
        }
    }

    private DecimalFormat df;

    public boolean isShowing() {
        return isShow;
    }

    /**
     * Rebuilds the InfoWindow around popView at the object's point with a vertical offset of -27,
     * shows it and marks the popup visible; nothing changes when the point cannot be built.
     */
    public void infoWindowRefresh() {
        LatLng ptCenter = LatlngFactory.CreatefromString(mObjectData.mLat, mObjectData.mLon);

        if (ptCenter != null) {
            ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mContext.popView.setLayoutParams(lParams);
            mContext.mCarInfoview = new InfoWindow(mContext.popView, ptCenter, -27);
            mContext.mBaiduMap.showInfoWindow(mContext.mCarInfoview);
            mContext.isMyLocationShow = false;
            isShow = true;
        }

    }

    private String[] car_info;// 所有对象、个人位置均用次属性显示

    private LocationServiceActivity mContext;

    /**
     * Clears isShow first so a lookup finishing later does not reopen the window in onPostExecute.
     */
    public void dismiss() {
        isShow = false;
        mContext.mBaiduMap.hideInfoWindow();
    }

    /**
     * Captures the activity's decor view through its drawing cache and crops off the status bar.
     * Example: a 1080 by 1920 display with frame.top 72 yields a 1080 by 1848 bitmap taken from y
     * 72.
     */
    private Bitmap jieQuImage() {
        // view是你需要截图的View
        View view = mContext.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap b1 = view.getDrawingCache();// 获取屏幕整张图片

        // 获取状态栏高度
        Rect frame = new Rect();

        mContext.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);

        int statusBarHeight = frame.top;

        System.out.println(statusBarHeight);

        // 获取屏幕长和高

        int width = mContext.getWindowManager().getDefaultDisplay().getWidth();

        int height = mContext.getWindowManager().getDefaultDisplay().getHeight();

        // 去掉状态栏
        Bitmap b = Bitmap.createBitmap(b1, 0, statusBarHeight, width, height - statusBarHeight);
        view.destroyDrawingCache();
        return b;
    }

    /**
     * 保存获取截图
     * 
     * @param b
     * @param strFileName
     */
    public void savePic(Bitmap b, String strFileName) {
        // Writes b as PNG, for which Android ignores the quality value 90; open and write failures
        // are printed and not passed to the caller.
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(strFileName);
            if (null != fos) {
                b.compress(Bitmap.CompressFormat.PNG, 90, fos);
                fos.flush();
                fos.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Address from the most recent lookup, overwritten by every AsyncGetLocationDesc run; null or
     * empty means no usable address.
     */
    public static String newPos = "";

    /**
     * onPreExecute swaps the location text for the progress bar, doInBackground stores the result
     * in newPos, and onPostExecute swaps them back and shows either the address or the
     * coordinates.
     */
    public class AsyncGetLocationDesc extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mContext.car_location.setVisibility(View.GONE);
            mContext.my_progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the main thread and queries by LocationServiceActivity.mObject's
            // coordinates, not car_info; views are touched only in the pre and post callbacks.
            newPos = ObjectList.getAddrDescByCoordinate(LocationServiceActivity.mObject.mLat,
                    LocationServiceActivity.mObject.mLon);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mContext.car_location.setVisibility(View.VISIBLE);
            mContext.my_progressBar.setVisibility(View.GONE);
            // Without an address the text falls back to the car_info coordinates, formatted with
            // df as set in showInfo.
            if (newPos != null && !"".equals(newPos)) {
                mContext.car_location.setText(newPos);
            } else {
                try {
                    mContext.car_location.setText("坐标:"
                            + df.format(Double.parseDouble(car_info[5])).toString() + ","
                            + df.format(Double.parseDouble(car_info[6])).toString());
                } catch (NumberFormatException e) {

                    e.printStackTrace();
                }
            }
            // Re-showing the InfoWindow lets the open popup pick up the changed text; skipped
            // after dismiss.
            if (isShow) {
                mContext.mBaiduMap.showInfoWindow(mContext.mCarInfoview);
            }
            if (asyncGetLocationDesc != null) {
                asyncGetLocationDesc = null;
            }

        }
    }

}
