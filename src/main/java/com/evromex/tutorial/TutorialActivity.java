package com.evromex.tutorial;

import android.graphics.Color;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;

import com.evromex.mydiosingapp.R;

import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Pages through the steps a subclass adds with addFragment, one StepFragment each, with a dot
 * indicator. "prev" skips the tutorial; "next" turns the page, and on the last page ends the
 * tutorial through finishTutorial.
 */
public abstract class TutorialActivity extends AppCompatActivity implements CurrentFragmentListener {
    private final List<Step> steps = new ArrayList<>();
    private StepPagerAdapter adapter;
    private ViewPager pager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);
        pager = findViewById(R.id.viewpager);
        adapter = new StepPagerAdapter(getSupportFragmentManager(), steps);
        pager.setAdapter(adapter);
        CircleIndicator indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);
        adapter.registerDataSetObserver(indicator.getDataSetObserver());
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
        findViewById(R.id.prev).setOnClickListener(v -> finishTutorial());
        findViewById(R.id.next).setOnClickListener(v -> {
            if (pager.getCurrentItem() < steps.size() - 1) {
                pager.setCurrentItem(pager.getCurrentItem() + 1);
            } else {
                finishTutorial();
            }
        });
    }

    public void addFragment(Step step) {
        steps.add(step);
        adapter.notifyDataSetChanged();
        if (steps.size() == 1) {
            showPage(0);
        }
    }

    /**
     * The pager takes the page's background colour resource; a step without one leaves it clear.
     */
    private void showPage(int position) {
        int color = steps.get(position).getBackgroundColor();
        pager.setBackgroundColor(color != 0 ? ContextCompat.getColor(this, color) : Color.TRANSPARENT);
        currentFragmentPosition(position);
    }

    public abstract void finishTutorial();
}
