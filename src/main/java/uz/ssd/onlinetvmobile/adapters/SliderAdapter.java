/*
 * Feeds a fixed list of prebuilt banner views to a ViewPager. instantiateItem attaches the view at
 * a position to the pager's container and returns that same view as the page key. isViewFromObject
 * then matches pages by identity. destroyItem detaches the view again, so the same view object can
 * be added back when the pager returns to it.
 */
package uz.ssd.onlinetvmobile.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * Pager adapter for the dashboard banner slider. The pages are ready-made views, one per banner;
 * each page's key object is its view.
 */
public class SliderAdapter extends PagerAdapter {
    /**
     * Stored as the caller's own list, not a copy, so the caller must call notifyDataSetChanged
     * after changing it.
     */
    private ArrayList<View> views;

    public SliderAdapter(Context context, ArrayList<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // destroyItem removes a page before the pager asks for it again.
        View page = views.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
