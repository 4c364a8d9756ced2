/*
 * Image view that loads a remote picture through AsyncImageView with rounded corners whose radius
 * depends on the requested size type. Both setters map S and M to the small corner dimension and L
 * to the extra-large one, then pass the URL, a default drawable and a
 * RoundedRectangleBitmapDisplayer to the parent's setImage.
 */
package net.prilalio.posonline4s.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.privilin.posonline4s.baidu.R;

import net.prilalio.posonline4s.api.ImageUtils;

public class AvatarView extends AsyncImageView {

    public AvatarView(Context context) {
        super(context);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public final void setImage(String ImgUrl, ImageUtils.ImageSizeType imgSizeType) {
        int radius = 0;
        // A null size type throws NullPointerException; a size outside S, M and L keeps radius 0,
        // so corners stay square.
        switch (imgSizeType) {
        case S:
            radius = getResources().getDimensionPixelSize(R.dimen.avatar_corner_radius_small);
            break;
        case M:
            radius = getResources().getDimensionPixelSize(R.dimen.avatar_corner_radius_small);
            break;
        case L:
            radius = getResources().getDimensionPixelSize(R.dimen.avatar_corner_radius_xlarge);
            break;
        }
        super.setImage(ImgUrl, R.drawable.default_pic_topic, new RoundedRectangleBitmapDisplayer(radius));
    }

    public final void setUserAvatarImage(String avatarUrl, ImageUtils.ImageSizeType imgSizeType) {
        int radius = 0;
        // Unlike setImage, user avatars fall back to the male avatar drawable rather than the
        // topic picture.
        int resId = R.drawable.default_pic_avatar_male;
        switch (imgSizeType) {
        case S:
            radius = getResources().getDimensionPixelSize(R.dimen.avatar_corner_radius_small);
            break;
        case M:
            radius = getResources().getDimensionPixelSize(R.dimen.avatar_corner_radius_small);
            break;
        case L:
            radius = getResources().getDimensionPixelSize(R.dimen.avatar_corner_radius_xlarge);
            break;
        }
        super.setImage(avatarUrl, resId, new RoundedRectangleBitmapDisplayer(radius));
    }

}
