/*
 * Shows the cropped avatar produced by AvatarCropActivity's preview button. The crop arrives as
 * JPEG bytes in the "bitmap" extra. The bytes are kept in mBis so a recreated activity decodes the
 * same bytes from saved state. They are decoded once in initData for the ImageView.
 */
package net.prilalio.posonline4s.ui;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.privilin.posonline4s.baidu.R;

public class AvatarCropPreviewActivity extends BaseActivity implements OnClickListener {

    /**
     * The raw JPEG bytes, not the bitmap, are what gets saved across recreation.
     */
    private byte[] mBis;
    private Bitmap mCropedBitmap;
    private ImageView mPreviewImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar_crop_preview);
        initData(savedInstanceState);
        initViews();
    }

    private void initData(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            mBis = savedInstanceState.getByteArray("bitmap");
        } else {
            mBis = getIntent().getByteArrayExtra("bitmap");
        }
        // BitmapFactory returns null for bytes it cannot decode; in that case initViews leaves the
        // image view empty.
        mCropedBitmap = BitmapFactory.decodeByteArray(mBis, 0, mBis.length);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the same key that initData reads from both saved state and the Intent.
        outState.putByteArray("bitmap", mBis);
        super.onSaveInstanceState(outState);
    }

    private void initViews() {
        setupActionBar();
        mPreviewImageView = (ImageView) findViewById(R.id.preview);
        if (mCropedBitmap != null) {
            mPreviewImageView.setImageBitmap(mCropedBitmap);
        }
    }

    private void setupActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View v = layoutInflater.inflate(R.layout.actionbar_simple_layout, null);
        ((TextView) v.findViewById(R.id.ab_title)).setText("预览");
        ((TextView) v.findViewById(R.id.ab_menu_right_btn)).setVisibility(View.GONE);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(v, layout);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Closing the preview returns to the crop screen below it, which still holds its
            // current selection.
            case R.id.ab_menu_left_btn:
                finish();
                break;
            default:
                break;
        }
    }
}
