package com.evromex.tutorial;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.evromex.mydiosingapp.R;

/**
 * A fragment which displays the step.
 * <br/>
 * Users who want to customize their view can do it by giving the step
 * a custom layout id as its view type. <br/>
 * All views which are referred to in {@link Step} needs to be located
 * in the inflated view, either be the root view or one of its descendant.
 */
public class StepFragment extends StepView {
    private TextView title;
    private TextView content;
    private TextView summary;
    private ImageView imageView;
    private View layout;


    /**
     * The step travels in the arguments bundle under the key "step", so it is restored when the
     * fragment is recreated. StepView reads the same key.
     */
    static StepFragment createFragment(Step step) {
        StepFragment fragment = new StepFragment();
        Bundle args = new Bundle();
        args.putParcelable("step", step);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Repeats the read done in StepView.onCreate; the key must match createFragment.
        step = getArguments().getParcelable("step");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A view type above 0 is taken as a layout id. 0 or a negative value falls back to
        // fragment_step.
        int layoutId = step.getViewType() > 0 ? step.getViewType() : R.layout.fragment_step;
        View view = inflater.inflate(layoutId, container, false);

        // initViews must run before initData, which reads the fields it fills.
        initViews(view);
        initData();
        return view;
    }

    /**
     * Each view is optional: a custom layout may lack any of them, and missing ones are skipped.
     */
    private void initData() {
        if (title != null) title.setText(step.getTitle());
        if (content != null) content.setText(step.getContent());
        if (summary != null) summary.setText(step.getSummary());
        if (imageView != null) imageView.setImageResource(step.getDrawable());
        if (layout != null) layout.setBackgroundColor(ContextCompat.getColor(requireContext(), step.getBackgroundColor()));
    }

    /**
     * Ids come from several R classes. A custom layout must use these same ids for its views to be
     * filled.
     */
    private void initViews(View view) {
        title = view.findViewById(sg.bigo.ads.R.id.title);
        content = view.findViewById(sg.bigo.ads.R.id.content);
        summary = view.findViewById(R.id.summary);
        imageView = view.findViewById(com.facebook.R.id.image);
        layout = view.findViewById(com.ads.control.R.id.container);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the drawable from the image view when the fragment is destroyed.
        if (imageView != null) imageView.setImageDrawable(null);
    }

}
