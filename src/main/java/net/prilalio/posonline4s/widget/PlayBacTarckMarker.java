/*
 * Fills the playback screen's info popup from one vehicle record held as a string array, and can
 * resolve that record's coordinates to an address in the background. update and showInfo read the
 * array by fixed index: name at 0, status at 1, time at 3, speed at 4, longitude at 5 and latitude
 * at 6. An 11-element array also carries a bracketed entry at 7, total mileage at 8, the locate
 * flag at 9 and the heading at 10, while other lengths carry the heading at 9. Both methods write
 * straight into view fields of the activity. When the address checkbox is ticked, they start
 * AsyncTaskUpdateLocationMiaoShu, which reads rLon/rLat and writes the shared static newPos. The
 * static mLon, mLat and newPos act as a one-entry cache, so a repeated coordinate reuses the last
 * address instead of starting another lookup.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.privilin.posonline4s.baidu.R;

import java.text.DecimalFormat;

import net.prilalio.posonline4s.api.ObjectList;
import net.prilalio.posonline4s.ui.ObjectDetailActivity;
import net.prilalio.posonline4s.ui.PlayBackTrackActivity;

public class PlayBacTarckMarker {

    /**
     * Every popup view this class writes to is reached through this activity, so all methods need
     * it to be set.
     */
    private PlayBackTrackActivity mContext;
    /**
     * The current record, kept after update or the constructor so that showInfo and the background
     * task's fallback text can read it.
     */
    private String[] car_info;
    private DecimalFormat df;
    // 当前地址描述
    public static String newPos = "";
    // 上一坐标经纬度
    public static double mLon;
    /**
     * Together with mLon, this is the coordinate last sent for address lookup. Both are static, so
     * the cache is shared by all instances of this class.
     */
    public static double mLat;
    // 当前坐标经纬度
    public double rLon;
    /**
     * Set together with rLon from car_info[5] and [6], and only when both parse. On a parse
     * failure the previous values stay, and the background task converts these fields rather than
     * the array.
     */
    public double rLat;
    /**
     * Baseline subtracted from the total mileage in update to give the current-mileage figure.
     * Left at its default of 0, the two figures are equal.
     */
    public double startMeliage;
    /**
     * The address lookup started most recently; onPostExecute sets it back to null once the lookup
     * finishes.
     */
    public AsyncTaskUpdateLocationMiaoShu asyncTaskUpdateLocationMiaoShu;

    /**
     * Keeps none of its arguments, so mContext stays null and the popup methods need an activity
     * before they can be used.
     */
    public PlayBacTarckMarker(Drawable defaultMarker, CarTapHandler handler,
            MapView mMapView) {
    }

    /**
     * The context must be a PlayBackTrackActivity, otherwise the cast throws ClassCastException.
     */
    public PlayBacTarckMarker(Drawable defaultMarker, CarTapHandler handler,
            Context context, String[] car_info, MapView mMapView) {
        mContext = (PlayBackTrackActivity) context;
        this.car_info = car_info;

    }

    /**
     * 方法描述：屏幕点击回调
     * 
     * @param index
     *            index 哪一个被点击了
     */
    protected boolean onTap(int index) {
        // Returns false after hiding a visible popup, and true when the popup was already hidden,
        // in which case its visibility is left as it is.
        boolean flag;
        if (mContext.popView.getVisibility() == View.VISIBLE) {
            mContext.popView.setVisibility(View.GONE);
            flag = false;
        }
        else {
            flag = true;
        }

        return flag;
    }

    /**
     * 方法描述：更新PopupWindow的内容
     * 
     * @param car_info
     *            更新车辆信息 method name: update
     * @return void
     * @throws
     */
    public void update(String[] car_info, boolean isLast) {

        // Stored so that the background task's onPostExecute falls back to the coordinates of this
        // latest record.
        this.car_info = car_info;
        // 显示弹出框
        if (mContext.popView.getVisibility() == View.GONE) {
            mContext.popView.setVisibility(View.VISIBLE);
        }
        /** 完成内容 */
        // 车牌号
        mContext.car_name.setText(Html.fromHtml(car_info[0]));
        // 时间
        String time = car_info[3];
        // A time field equal to a comma followed by the localized locate string counts as no time,
        // and the time row is hidden.
        if (!time.equals("," + mContext.getString(R.string.locate))) {
            mContext.car_times.setVisibility(View.VISIBLE);
            mContext.car_times.setText(Html.fromHtml("<font color=#000000>"
                    + car_info[3] + "</font>"));
        }
        else {
            mContext.car_times.setVisibility(View.GONE);
        }
        // Keeps up to six decimals and drops trailing zeros: 113.12345678 is shown as 113.123457,
        // and 22.5 stays 22.5.
        df = new DecimalFormat("#.######");
        // 位置
        try {
            // The raw coordinates are shown first; the cached newPos or the lookup task may
            // replace them later. If a field is not numeric, the previous text stays.
            mContext.tv_adress.setText(mContext.getString(R.string.coordinate)
                    + df.format(Double.parseDouble(car_info[5])).toString()
                    + "," + df.format(Double.parseDouble(car_info[6])).toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mContext.tv_status.setText(car_info[1]);

        // Eleven fields mean a full record with mileage and the heading at index 10. Any other
        // length takes the else branch, which shows placeholders and reads the heading from index
        // 9.
        if (car_info.length == 11) {
            mContext.tv_huifangjindu.setVisibility(View.VISIBLE);
            mContext.tv_huifangjindu.setText("【" + car_info[7] + "】");
            // These defaults stay until parsing succeeds. On failure the total falls back to the
            // raw text, while current mileage stays "--".
            String dqMeliage = "--";
            String pMeliage = "";
            try {
                // df1 keeps one decimal place. For example, a reading of 1523.46 with startMeliage
                // 1500 gives "23.5" here and "1523.5" as the total.
                dqMeliage = df1.format(Double.parseDouble(car_info[8])
                        - startMeliage);
                pMeliage = df1.format(Double.parseDouble(car_info[8]));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                pMeliage = car_info[8];
            }

            // 总里程
            mContext.tv_pmeliage.setText(Html.fromHtml("<font color=#118ee9>"
                    + mContext.getString(R.string.total_mileage)
                    + ":</font><font color=#000000>" + pMeliage + "Km</font>"));
            // 当前里程
            mContext.tv_dqmeliage.setText(Html.fromHtml("<font color=#118ee9>"
                    + mContext.getString(R.string.cur_mileage)
                    + ":</font><font color=#000000>" + dqMeliage + "Km</font>"));
            // 定位
            mContext.tv_gpsflag.setText(Html.fromHtml("<font color=#118ee9>"
                    + mContext.getString(R.string.locate)
                    + ":</font><font color=#000000>" + car_info[9] + "</font>"));
            // 速度
            mContext.tv_sudu.setText(Html.fromHtml("<font color=118ee9>"
                    + mContext.getString(R.string.speed)
                    + ":</font><font color=000000>" + car_info[4]
                    + "</font>"
                    + getDirect(car_info[10])));

        }
        else {
            // Shorter records clear the bracketed entry and show "--" for total mileage, locate
            // flag and current mileage.
            mContext.tv_huifangjindu.setVisibility(View.GONE);
            mContext.tv_huifangjindu.setText("");

            // 总里程
            mContext.tv_pmeliage.setText(Html.fromHtml("<font color=#118ee9>"
                    + mContext.getString(R.string.total_mileage)
                    + ":</font><font color=#000000>--</font>"));

            // 定位
            mContext.tv_gpsflag.setText(Html.fromHtml("<font color=#118ee9>"
                    + mContext.getString(R.string.locate)
                    + ":</font><font color=#000000>--</font>"));
            // 速度
            mContext.tv_sudu.setText(Html.fromHtml("<font color=118ee9>"
                    + mContext.getString(R.string.speed)
                    + ":</font><font color=000000>" + car_info[4]
                    + "</font>"
                    + getDirect(car_info[9])));

            mContext.tv_dqmeliage.setText(Html.fromHtml("<font color=#118ee9>"
                    + mContext.getString(R.string.cur_mileage)
                    + ":</font><font color=#000000>--</font>"));
        }

        // Only when isLast is true are rLon/rLat refreshed and the address step run; otherwise the
        // coordinate text set above stays.
        if (isLast) {
            try {
                rLon = Double.parseDouble(car_info[5]);
                rLat = Double.parseDouble(car_info[6]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // With the address option on, a pair of zeros is skipped and the coordinate text
            // stays. A pair equal to the last looked-up one reuses newPos unless newPos is empty.
            // Any other pair is stored in mLon/mLat and a new lookup is started.
            if (mContext.cb_isOpenAdress.isChecked()) {
                // 经纬度均为0时车辆信息缺失，无法解析地址，不做处理
                if (rLon != 0 || rLat != 0) {
                    // 两次经纬度完全相等的时候直接显示上次解析的地址描述
                    if (rLon == mLon && rLat == mLat) {
                        if ("".equals(newPos) || newPos == null) {
                            // The values are already equal in this branch; the lookup is started
                            // again only because no address was cached for this point.
                            mLon = rLon;
                            mLat = rLat;
                            asyncTaskUpdateLocationMiaoShu = new AsyncTaskUpdateLocationMiaoShu();
                            asyncTaskUpdateLocationMiaoShu.execute((Void) null);
                        }
                        else {
                            mContext.tv_adress.setText(newPos);
                        }

                    }
                    else {// 获取当前地址描述
                        // Stored before the lookup starts, so a later call with the same
                        // coordinates takes the cached branch above.
                        mLon = rLon;
                        mLat = rLat;
                        asyncTaskUpdateLocationMiaoShu = new AsyncTaskUpdateLocationMiaoShu();
                        asyncTaskUpdateLocationMiaoShu.execute((Void) null);
                    }
                }
            }
            else {
                // With the address option off, labelled longitude and latitude are shown. These
                // parses sit outside any try block, so a non-numeric field sends
                // NumberFormatException to the caller.
                mContext.tv_adress.setText(mContext
                        .getString(R.string.lng)
                        + df.format(Double.parseDouble(car_info[5])).toString()
                        + ","
                        + mContext.getString(R.string.lat)
                        + df.format(Double.parseDouble(car_info[6])).toString());
            }
        }
    }

    /**
     * 
     * 方法描述：显示车辆信息 method name: showInfo
     * 
     * @return void
     * @throws
     */
    public void showInfo() {
        // Unlike update, this always shows the popup and always runs the coordinate and address
        // step, with no isLast check. It reads the stored car_info, and for every record length it
        // leaves the current-mileage view as it was.
        mContext.popView.setVisibility(View.VISIBLE);
        /** 完成内容 */
        mContext.car_name.setText(Html.fromHtml(car_info[0]));
        // 时间
        String time = car_info[3];
        if (!time.equals("," + mContext.getString(R.string.locate))) {
            mContext.car_times.setVisibility(View.VISIBLE);
            mContext.car_times.setText(Html.fromHtml("<font color=#000000>"
                    + car_info[3] + "</font>"));
        }
        else {
            mContext.car_times.setVisibility(View.GONE);
        }
        df = new DecimalFormat("#.######");
        try {
            mContext.tv_adress.setText(mContext.getString(R.string.coordinate)
                    + df.format(Double.parseDouble(car_info[5])).toString()
                    + "," + df.format(Double.parseDouble(car_info[6])).toString());
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        mContext.tv_status.setText(car_info[1]);
        if (car_info.length == 11) {
            mContext.tv_huifangjindu.setVisibility(View.VISIBLE);
            mContext.tv_huifangjindu.setText("【" + car_info[7] + "】");
            // Only the total is formatted here; a non-numeric value is shown exactly as received.
            String pMeliage;
            try {
                pMeliage = df1.format(Double.parseDouble(car_info[8]));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                pMeliage = car_info[8];
            }

            // 总里程
            mContext.tv_pmeliage.setText(Html.fromHtml("<font color=#118ee9>"
                    + mContext.getString(R.string.total_mileage)
                    + ":</font><font color=#000000>" + pMeliage + "Km</font>"));

            // 定位
            mContext.tv_gpsflag.setText(Html.fromHtml("<font color=#118ee9>"
                    + mContext.getString(R.string.locate)
                    + ":</font><font color=#000000>" + car_info[9] + "</font>"));
            // 速度
            mContext.tv_sudu.setText(Html.fromHtml("<font color=#118ee9>"
                    + mContext.getString(R.string.speed)
                    + "</font><font color=000000>" + car_info[4]
                    + "</font>"
                    + getDirect(car_info[10])));
        }
        else {
            mContext.tv_huifangjindu.setVisibility(View.GONE);
            mContext.tv_huifangjindu.setText("");
            // 总里程
            mContext.tv_pmeliage.setText(Html.fromHtml("<font color=#118ee9>"
                    + mContext.getString(R.string.total_mileage)
                    + ":</font><font color=#000000>--</font>"));

            // 定位
            mContext.tv_gpsflag.setText(Html.fromHtml("<font color=#118ee9>"
                    + mContext.getString(R.string.locate)
                    + ":</font><font color=#000000>--</font>"));
            // 速度
            mContext.tv_sudu.setText(Html.fromHtml("<font color=118ee9>"
                    + mContext.getString(R.string.speed)
                    + ":</font><font color=000000>" + car_info[4]
                    + "</font>"
                    + getDirect(car_info[9])));

        }
        // Same address decision as in update: zeros are skipped, a repeated pair reuses newPos,
        // and a new pair starts a lookup.
        try {
            rLon = Double.parseDouble(car_info[5]);
            rLat = Double.parseDouble(car_info[6]);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        if (mContext.cb_isOpenAdress.isChecked()) {
            // 经纬度均为0时车辆信息缺失，无法解析地址，不做处理
            if (rLon != 0 || rLat != 0) {
                // 两次经纬度完全相等的时候直接显示上次解析的地址描述
                if (rLon == mLon && rLat == mLat) {
                    if ("".equals(newPos) || newPos == null) {
                        mLon = rLon;
                        mLat = rLat;
                        asyncTaskUpdateLocationMiaoShu = new AsyncTaskUpdateLocationMiaoShu();
                        asyncTaskUpdateLocationMiaoShu.execute((Void) null);
                    }
                    else {
                        mContext.tv_adress.setText(newPos);
                    }

                }
                else {// 获取当前地址描述
                    mLon = rLon;
                    mLat = rLat;
                    asyncTaskUpdateLocationMiaoShu = new AsyncTaskUpdateLocationMiaoShu();
                    asyncTaskUpdateLocationMiaoShu.execute((Void) null);
                }
            }
        }
        else {
            mContext.tv_adress.setText(mContext.getString(R.string.lng)
                    + df.format(Double.parseDouble(car_info[5])).toString()
                    + ","
                    + mContext.getString(R.string.lat)
                    + df.format(Double.parseDouble(car_info[6])).toString());
        }
    }

    /**
     * One-decimal format for mileage. As an instance field it is initialised before any
     * constructor body runs.
     */
    DecimalFormat df1 = new DecimalFormat("#.#");

    // 异步更新经纬度位置描述
    public class AsyncTaskUpdateLocationMiaoShu extends AsyncTask<Void, Integer, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // When is_HuiFang is false, the address row is hidden while the lookup runs;
            // onPostExecute makes it visible again in every case.
            if (!mContext.is_HuiFang) {
                // 隐藏掉经纬度信息，显示获取经纬度解析状态
                mContext.tv_adress.setVisibility(View.GONE);
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            // When is_HuiFang is true, no lookup happens and newPos keeps its earlier value, which
            // onPostExecute then displays.
            if (!mContext.is_HuiFang) {
                try {
                    // 解析定位方式，默认当做GPS信号处理，
                    CoordinateConverter mCoordinateConverter = new CoordinateConverter();
                    // rLat/rLon are treated as raw GPS coordinates and converted into the map
                    // SDK's coordinate system before the address query, which takes latitude
                    // first.
                    LatLng aGoogleLatLng = new LatLng(rLat, rLon);
                    LatLng mGpsLatLng = mCoordinateConverter
                            .coord(aGoogleLatLng).from(CoordinateConverter.CoordType.GPS).convert();
                    // 获取当前地址描述，参数顺序为纬度、经度
                    newPos = ObjectList.getAddrDescByCoordinate(
                            mGpsLatLng.latitude + "", mGpsLatLng.longitude + "");
                } catch (NumberFormatException e) {
                    // Only NumberFormatException is caught. newPos is written here off the UI
                    // thread and read by onPostExecute on the UI thread.
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mContext.tv_adress.setVisibility(View.VISIBLE);
            // An empty address falls back to the raw coordinates of the latest car_info, under a
            // fixed label rather than the localized coordinate string.
            if ("".equals(newPos)) {
                try {
                    mContext.tv_adress.setText("坐标:"
                            + df.format(Double.parseDouble(car_info[5]))
                                    .toString()
                            + ","
                            + df.format(Double.parseDouble(car_info[6]))
                                    .toString());
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }

            }
            else {
                mContext.tv_adress.setText(newPos);
            }

            // 清除当前
            if (asyncTaskUpdateLocationMiaoShu != null) {
                // Drops the reference to the finished task. An AsyncTask instance runs only once,
                // so update and showInfo always create a new one.
                asyncTaskUpdateLocationMiaoShu = null;
            }
        }
    }

    /**
     * Maps a heading in degrees to a direction label. Exactly 0 or 360, 90, 180 and 270 give the
     * four cardinal labels. Other values choose a quadrant by integer division, so 135 / 90 = 1
     * gives d_dn. Input that cannot be parsed becomes 0 and gives d_zb. Values of 361 and above,
     * or -90 and below, match no case and return "--".
     */
    private String getDirect(String direct) {
        int drect = 0;
        try {
            drect = Integer.parseInt(direct);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        String mDirect = "--";
        if (drect == 0 || drect == 360) {
            mDirect = mContext.getString(R.string.d_zb);
        }
        else if (drect == 90) {
            mDirect = mContext.getString(R.string.d_zd);
        }
        else if (drect == 180) {
            mDirect = mContext.getString(R.string.d_zn);
        }
        else if (drect == 270) {
            mDirect = mContext.getString(R.string.d_zx);
        }
        else {
            // Java division truncates toward zero, so -45 / 90 = 0 and falls into the first
            // quadrant label.
            int xianxi = drect / 90;
            switch (xianxi) {
            case 0: // 东北
                mDirect = mContext.getString(R.string.d_db);
                break;
            case 1: // 东南
                mDirect = mContext.getString(R.string.d_dn);
                break;
            case 2: // 西南
                mDirect = mContext.getString(R.string.d_xn);
                break;
            case 3: // 西北
                mDirect = mContext.getString(R.string.d_xb);
                break;
            default:
                break;
            }
        }
        return mDirect;
    }

    /**
     * Opens ObjectDetailActivity only when is_HuiFang is false; otherwise a click does nothing.
     */
    View.OnClickListener click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!mContext.is_HuiFang) {
                Intent mIntent = new Intent(mContext, ObjectDetailActivity.class);
                mContext.startActivity(mIntent);
            }
        }
    };

}
