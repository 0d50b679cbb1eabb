package com.melritix.android.tl.enus;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GetRecyclableBitmap {

    /** The decoded bitmap of a drawable resource. */
    public static Bitmap img_catch(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }
}
