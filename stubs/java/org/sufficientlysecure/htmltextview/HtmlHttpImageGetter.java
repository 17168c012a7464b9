/*
 * Stand-in for the html-textview library's HtmlHttpImageGetter, which no registry here serves:
 * it fetches each img source over HTTP (through the app's server setting) on a worker thread and
 * shows it in the TextView once loaded.
 */
package org.sufficientlysecure.htmltextview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.widget.TextView;

import com.ralvanix.myapplication.libs.GetHttpData;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URL;

public class HtmlHttpImageGetter implements Html.ImageGetter {

    private final TextView container;
    private final String baseUrl;
    private final boolean matchParentWidth;

    public HtmlHttpImageGetter(TextView textView, String baseUrl, boolean matchParentWidth) {
        this.container = textView;
        this.baseUrl = baseUrl;
        this.matchParentWidth = matchParentWidth;
    }

    @Override
    public Drawable getDrawable(String source) {
        final UrlDrawable drawable = new UrlDrawable();
        // Unlike the library's getter, this stub passes each resolved address through the app's
        // GetHttpData.toServer before fetching it, a step the library itself cannot take.
        final String url = GetHttpData.toServer(baseUrl == null ? source : URI.create(baseUrl).resolve(source).toString());
        new Thread() {
            @Override
            public void run() {
                try {
                    InputStream in = new URL(url).openStream();
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    if (bitmap == null) {
                        return;
                    }
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            int width = matchParentWidth && container.getWidth() > 0 ? container.getWidth() : bitmap.getWidth();
                            int height = bitmap.getHeight() * width / bitmap.getWidth();
                            drawable.image = new BitmapDrawable(container.getResources(), bitmap);
                            drawable.image.setBounds(0, 0, width, height);
                            drawable.setBounds(0, 0, width, height);
                            // Setting the same text again lays it out with the new image size.
                            container.setText(container.getText());
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }.start();
        return drawable;
    }

    /**
     * Empty until its image has loaded.
     */
    static class UrlDrawable extends Drawable {
        Drawable image;

        @Override
        public void draw(Canvas canvas) {
            if (image != null) {
                image.draw(canvas);
            }
        }

        @Override
        public void setAlpha(int alpha) {
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
