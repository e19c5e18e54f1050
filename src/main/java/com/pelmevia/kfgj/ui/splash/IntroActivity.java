/*
 * Shows a three-page swipeable introduction with dot indicators, and leaves for the main screen
 * from a button on the last page. The pages are inflated once in onCreate and kept in a list. The
 * adapter attaches and detaches those same view objects as the pager asks, so each page keeps its
 * own view state.
 */
package com.pelmevia.kfgj.ui.splash;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.pelmevia.kfgj.R;
import com.pelmevia.kfgj.ui.main.MainActivity;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

public class IntroActivity extends AppCompatActivity {
    /**
     * Page views in display order; the adapter's position indexes straight into this list.
     */
    private List<View> list;
    private ViewPager viewPager;
    private View view1, view2, view3;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_custom_slide);

        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        LayoutInflater lf = LayoutInflater.from(this);
        list = new ArrayList<View>();
        view1 = lf.inflate(R.layout.view1, null);
        view2 = lf.inflate(R.layout.view2, null);
        view3 = lf.inflate(R.layout.view3, null);
        list.add(view1);
        list.add(view2);
        list.add(view3);
        // The enter button lives on the third page; finish() removes this activity so Back from
        // the main screen does not return to the intro.
        ImageView enterBtn = (ImageView) view3.findViewById(R.id.enterBtn);
        enterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this, MainActivity.class));
                finish();
            }
        });

        PagerAdapter pagerAdapter = new PagerAdapter() {
            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself as the key, so an identity
                // comparison is enough to match them.
                return view == object;
            }

            @Override
            public int getCount() {
                return list.size();
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Only detaches the view, so the same instance can be added back when the user
                // swipes to that page again.
                container.removeView(list.get(position));
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                container.addView(list.get(position));
                return list.get(position);
            }
        };

        viewPager.setAdapter(pagerAdapter);
        CircleIndicator indicator = (CircleIndicator) findViewById(R.id.indicator);
        indicator.setViewPager(viewPager);
        // Lets the indicator redraw its dots if the adapter reports a change in page count.
        pagerAdapter.registerDataSetObserver(indicator.getDataSetObserver());

    }
}
