/*
 * Stand-in for the BGABanner library (cn.bingoogolapple.bgabanner), which the registries here don't serve:
 * only the members that the app calls. A swipeable pager of local pictures with a page indicator, an enter
 * view on the last page and a skip view on the others; banners that lie beneath this one in the same parent
 * follow the page that this one is on.
 */
package cn.bingoogolapple.bgabanner;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class BGABanner extends FrameLayout {
    private final ViewPager mViewPager;
    private final TextView mIndicatorView;
    private View mEnterView;
    private View mSkipView;

    public BGABanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mViewPager = new ViewPager(context);
        addView(this.mViewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.mIndicatorView = new TextView(context);
        this.mIndicatorView.setTextColor(0xFFFFFFFF);
        this.mIndicatorView.setBackgroundColor(0x99000000);
        LayoutParams indicatorParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        indicatorParams.bottomMargin = (int) (16 * getResources().getDisplayMetrics().density);
        addView(this.mIndicatorView, indicatorParams);
        this.mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    public void setIndicatorVisibility(boolean visible) {
        this.mIndicatorView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setEnterSkipViewIdAndDelegate(int enterResId, int skipResId, final GuideDelegate delegate) {
        this.mEnterView = getRootView().findViewById(enterResId);
        this.mSkipView = getRootView().findViewById(skipResId);
        OnClickListener listener = new OnClickListener() {
            public void onClick(View v) {
                delegate.onClickEnterOrSkip();
            }
        };
        this.mEnterView.setOnClickListener(listener);
        this.mSkipView.setOnClickListener(listener);
    }

    public void setData(BGALocalImageSize localImageSize, ImageView.ScaleType scaleType, int... resIds) {
        final ImageView[] pages = new ImageView[resIds.length];
        for (int i = 0; i < resIds.length; i++) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(getResources(), resIds[i], options);
            int width = options.outWidth;
            int height = options.outHeight;
            options.inSampleSize = 1;
            while ((width > localImageSize.maxWidth || height > localImageSize.maxHeight)
                    && width / 2 >= localImageSize.minWidth && height / 2 >= localImageSize.minHeight) {
                width /= 2;
                height /= 2;
                options.inSampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            pages[i] = new ImageView(getContext());
            pages[i].setScaleType(scaleType);
            pages[i].setImageBitmap(BitmapFactory.decodeResource(getResources(), resIds[i], options));
        }
        this.mViewPager.setAdapter(new PagerAdapter() {
            public int getCount() {
                return pages.length;
            }

            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(pages[position]);
                return pages[position];
            }

            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showPage(0);
    }

    private void showPage(int position) {
        int count = this.mViewPager.getAdapter().getCount();
        this.mIndicatorView.setText((position + 1) + " / " + count);
        if (this.mEnterView != null) {
            this.mEnterView.setVisibility(position == count - 1 ? View.VISIBLE : View.GONE);
            this.mSkipView.setVisibility(position == count - 1 ? View.GONE : View.VISIBLE);
        }
        ViewGroup parent = (ViewGroup) getParent();
        for (int i = 0; i < parent.indexOfChild(this); i++) {
            if (parent.getChildAt(i) instanceof BGABanner) {
                ((BGABanner) parent.getChildAt(i)).mViewPager.setCurrentItem(position);
            }
        }
    }

    public interface GuideDelegate {
        void onClickEnterOrSkip();
    }
}
