/*
 * Shows a non-looping pager of full-screen images whose resource ids arrive in the intent's
 * "images" extra, with a row of dots as an indicator. The go-home button appears only on the last
 * image. Pressing it records the installed version code as the saved one, posts a GoHomeMessage on
 * the message bus and closes the activity. createArguments builds a bundle under the same key that
 * onCreate reads.
 */
package sollemex.library.ui.activity;

import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import sollemex.library.R;
import sollemex.library.bus.MessageBus;
import sollemex.library.logging.Logger;
import sollemex.library.message.GoHomeMessage;
import sollemex.library.prefs.AppVersion;
import sollemex.library.ui.pager.LoopPagerAdapter;
import sollemex.library.ui.view.ViewPagerIndicator;

public class SplashActivity extends FragmentActivity {
    private ViewPager viewPager;
    private LoopPagerAdapter pagerAdapter;
    private ViewPagerIndicator indicator;
    @DrawableRes
    private int[] imageResIds;
    private Button goHomeButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; Android rejects window features requested after content
        // is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.activity_splash);
        // Read before initViews because every adapter callback indexes this array.
        imageResIds = getIntent().getIntArrayExtra("images");
        initViews();
    }

    private void initViews() {
        viewPager = (ViewPager) findViewById(R.id.pager_viewpager);
        indicator = (ViewPagerIndicator) findViewById(R.id.splash_indicator);
        pagerAdapter = new LoopPagerAdapter<ImageView>() {

            @Override
            public boolean isLooping() {
                // Not looping, so getCount equals the image count and pager positions equal image
                // indices.
                return false;
            }

            @Override
            public int getItemCount() {
                return imageResIds.length;
            }

            @Override
            public ImageView bindItem(int position, ImageView item, ViewGroup container) {
                // Null when the adapter's recycle queue is empty; otherwise a previously removed
                // ImageView is reused.
                if (item == null) {
                    item = new ImageView(SplashActivity.this);
                    item.setScaleType(ImageView.ScaleType.FIT_XY);
                }
                item.setImageResource(imageResIds[position]);
                // The page must be added to the container and returned as itself, since the
                // adapter matches pages to views by identity.
                container.addView(item);
                return item;
            }

            @Override
            public void recycleItem(int position, ImageView item, ViewGroup container) {
                container.removeView(item);
            }

            @Override
            public View createView(int position) {
                ImageView point = new ImageView(SplashActivity.this);
                // Dots are 30 by 30 with 10 margins on each side, in raw pixels rather than
                // density-independent units.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(30, 30);

                params.setMargins(10, 10, 10, 10);

                point.setLayoutParams(params);
                point.setBackgroundResource(R.drawable.indicator_code_lock_point_area_green_holo);

                return point;
            }

            @Override
            public void onItemScrolled(View v,int position, boolean isCurrent, float positionOffset) {
                Logger.verbose("update indi " + position + " " + isCurrent);
                // Red marks the current page's dot, green all others.
                v.setBackgroundResource(isCurrent ? R.drawable.indicator_code_lock_point_area_red_holo : R.drawable.indicator_code_lock_point_area_green_holo);

            }
        };
        // Also registers the adapter as a page-change listener; there is no initial jump because
        // it is not looping.
        pagerAdapter.attachToViewPager(viewPager);
        indicator.setAdapter(pagerAdapter);
        goHomeButton = (Button) findViewById(R.id.viewpager_gohome_but);
        goHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the installed code as the saved version before leaving, so later
                // comparisons treat this version as already seen.
                AppVersion.saveCurrentVersion();
                MessageBus.getInstance().post(new GoHomeMessage(null));
                finish();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){

            @Override
            public void onPageSelected(int position) {
                // With 3 images, page 2 shows the button and pages 0 and 1 hide it; the modulo
                // keeps the index in range even if positions exceed the image count.
                int subPosition = position % imageResIds.length;
                if(subPosition == imageResIds.length - 1){
                    goHomeButton.setVisibility(View.VISIBLE);
                }else{
                    // INVISIBLE rather than GONE keeps the button's space, so the layout does not
                    // shift between pages.
                    goHomeButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Uses the same "images" key that onCreate reads from the intent extras.
     */
    public static Bundle createArguments(@DrawableRes int[] imageResIds) {
        Bundle args = new Bundle();

        args.putIntArray("images", imageResIds);

        return args;
    }
}
