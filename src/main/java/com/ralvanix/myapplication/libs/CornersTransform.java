/*
 * Rounds an image's corners for Glide. transform paints the source through a clamped BitmapShader
 * onto a bitmap of the same size, as a rounded rectangle. getId supplies the key Glide caches the
 * result under.
 */
package com.ralvanix.myapplication.libs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Glide 3 transformation that rounds the image's corners with the given radius (in pixels).
 */
public class CornersTransform extends BitmapTransformation {

    /**
     * Corner radius in pixels, used for both the x and y curve; PictureAdapter passes 5.
     */
    private float radius;

    public CornersTransform(Context context, float radius) {
        super(context);
        this.radius = radius;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        if (toTransform == null) {
            return null;
        }
        // The output keeps the source's size; outWidth and outHeight are not used.
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();

        // Glide 3's pool returns null when no free bitmap of this size and config exists, so a new
        // one is created.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        if (result == null) {
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        }

        Paint paint = new Paint();
        paint.setShader(new BitmapShader(toTransform, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
        paint.setAntiAlias(true);
        // For example, a 120x80 source with radius 5 becomes a 120x80 bitmap whose corners are cut
        // by 5-pixel arcs.
        new Canvas(result).drawRoundRect(new RectF(0f, 0f, width, height), radius, radius, paint);
        return result;
    }

    @Override
    public String getId() {
        // The radius is part of the id, so images cached with another radius are not reused.
        return getClass().getName() + radius;
    }
}
