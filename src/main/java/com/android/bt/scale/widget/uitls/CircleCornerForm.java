/*
 * Crops the centre square of a bitmap, paints it through a clamped shader as a circle onto a new
 * bitmap, and frees the inputs.
 */
package com.android.bt.scale.widget.uitls;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * The Picasso transformation of PicassoImageViewUtil's "OnCircle" loads: the centre square of the
 * image, cut to a circle, transparent outside it.
 */
public class CircleCornerForm implements Transformation {

    @Override
    public Bitmap transform(Bitmap source) {
        // A 300×200 image gives a 200×200 square taken from x 50, y 0.
        int size = Math.min(source.getWidth(), source.getHeight());
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - size) / 2,
                (source.getHeight() - size) / 2, size, size);
        // ARGB_8888 has an alpha channel, so the corners outside the circle stay transparent.
        Bitmap circle = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        new Canvas(circle).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // Picasso's rule: a transformation that returns a new bitmap recycles the one it was given
        if (square != source) {
            square.recycle();
        }
        source.recycle();
        return circle;
    }

    @Override
    public String key() {
        // Picasso adds this key to its cache key, so it must differ from the keys of other
        // transformations.
        return "circle";
    }
}
