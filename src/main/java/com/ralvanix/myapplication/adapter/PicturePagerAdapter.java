/*
 * Pages through prebuilt views, filling each one with a PicturePager item's text, a position label
 * and a Glide-loaded image when the ViewPager asks for it. instantiateItem adds the page view to
 * the container and returns that view as the page key, which isViewFromObject matches by identity;
 * destroyItem removes the same view.
 */
package com.ralvanix.myapplication.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralvanix.myapplication.R;
import com.ralvanix.myapplication.model.PicturePager;

import java.util.ArrayList;
import java.util.LinkedList;

public class PicturePagerAdapter extends PagerAdapter {

    private ArrayList<View> viewLists;
    private LinkedList<PicturePager> mData;
    private Context mContext;
    /**
     * These fields point at the views of the most recently built page only; each call to
     * instantiateItem overwrites them.
     */
    TextView tv_text;
    ImageView tv_thumb;
    TextView tv_position;

    public PicturePagerAdapter(ArrayList<View> viewLists, LinkedList<PicturePager> mData, Context mContext) {
        this.viewLists = viewLists;
        this.mData = mData;
        this.mContext = mContext;
    }

    @Override
    public int getCount() {
        // The page count comes from viewLists while content comes from mData, so mData needs at
        // least as many entries as there are views.
        return viewLists.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        tv_text = viewLists.get(position).findViewById(R.id.page_text);
        tv_thumb = viewLists.get(position).findViewById(R.id.page_thumb);
        tv_position = viewLists.get(position).findViewById(R.id.page_position);
        tv_text.setText(mData.get(position).getText());
        // The label is 1-based over the data size; position 0 of 5 items shows "1/5".
        tv_position.setText((position + 1) +"/"+mData.size());
        Glide.with(mContext)
                .load(mData.get(position).getThumb())
                .into(tv_thumb);
        container.addView(viewLists.get(position));
        // The view itself is the key, which is what isViewFromObject compares against.
        return viewLists.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(viewLists.get(position));
    }
}
