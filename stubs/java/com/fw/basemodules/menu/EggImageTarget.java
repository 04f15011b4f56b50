// Stands in for the maker's SDK loader of the ad menu egg icon: puts the downloaded icon on the egg views.
package com.fw.basemodules.menu;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class EggImageTarget implements Target {
    final AdMenuHelper helper;
    final String url;

    public EggImageTarget(AdMenuHelper helper, String url) {
        this.helper = helper;
        this.url = url;
    }

    @Override
    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
        helper.eggView.setBackground(new BitmapDrawable(helper.context.getResources(), bitmap));
        helper.eggImageView.setImageBitmap(bitmap);
    }

    @Override
    public void onBitmapFailed(Drawable errorDrawable) {
    }

    @Override
    public void onPrepareLoad(Drawable placeHolderDrawable) {
    }
}
