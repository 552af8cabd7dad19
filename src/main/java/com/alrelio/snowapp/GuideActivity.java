/*
 * Shows a guide made of two banners, a background one and a foreground one, each given five
 * drawables. onCreate builds the views first, then wires the enter and skip controls, then loads
 * the images, because the later steps use the banner fields that initView sets. Tapping enter or
 * skip opens MainActivity, records a preference flag and closes this screen.
 */
package com.alrelio.snowapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import cn.bingoogolapple.bgabanner.BGABanner;
import cn.bingoogolapple.bgabanner.BGALocalImageSize;

import com.alrelio.snowapp.utils.PrefUtils;

public class GuideActivity extends Activity {
    private static final String TAG = "GuideActivity";
    private BGABanner mBackgroundBanner;
    private BGABanner mForegroundBanner;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        setListener();
        processLogic();
    }

    protected void onResume() {
        super.onResume();
        this.mBackgroundBanner.setBackgroundResource(android.R.color.white);
    }

    private void initView() {
        setContentView(R.layout.activity_guide);
        this.mBackgroundBanner = findViewById(R.id.banner_guide_background);
        this.mForegroundBanner = findViewById(R.id.banner_guide_foreground);
        this.mBackgroundBanner.setIndicatorVisibility(false);
    }

    private void setListener() {
        this.mForegroundBanner.setEnterSkipViewIdAndDelegate(R.id.btn_guide_enter, R.id.tv_guide_skip, new BGABanner.GuideDelegate() {
            public void onClickEnterOrSkip() {
                GuideActivity.this.startActivity(new Intent(GuideActivity.this, MainActivity.class));
                // The flag is written through PrefUtils after MainActivity is started and before
                // finish, so it is set whichever of the two buttons is tapped.
                PrefUtils.putBoolean(GuideActivity.this.getApplicationContext(), "has_show_guide", true);
                GuideActivity.this.finish();
            }
        });
    }

    private void processLogic() {
        // Both banners share one size object and one crop mode, and each gets five drawables in
        // matching order, so the nth foreground image pairs with the nth background image.
        BGALocalImageSize localImageSize = new BGALocalImageSize(1080, 1920, 320.0f, 640.0f);
        this.mBackgroundBanner.setData(localImageSize, ImageView.ScaleType.CENTER_CROP, R.drawable.img_guide1_bg, R.drawable.img_guide2_bg, R.drawable.img_guide3_bg, R.drawable.img_guide4_bg, R.drawable.img_guide5_bg);
        this.mForegroundBanner.setData(localImageSize, ImageView.ScaleType.CENTER_CROP, R.drawable.img_guide1_fr, R.drawable.img_guide2_fr, R.drawable.img_guide3_fr, R.drawable.img_guide4_fr, R.drawable.img_guide5_fr);
    }
}
