package com.evromex.mydiosingapp;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

/**
 * Shows one ad image and reports its index to the callback when the image is tapped.
 */
public class FragmentAds extends Fragment implements View.OnClickListener {
    static final String TAG = "FragmentAds";

    public interface IFragmentAds {
        void onAdsClick(int idx);
    }

    private static final String ARG_PARAM1 = "uri";
    private static final String ARG_PARAM2 = "idx";
    private Uri uriImage;
    private int idx;
    private IFragmentAds callback;
    View root;

    public FragmentAds() {
        // Required empty public constructor
    }
    /**
     * The callback is kept in a field, not in the arguments. A fragment recreated from saved state
     * takes the callback from its parent fragment or host activity when it is attached.
     */
    public static FragmentAds newInstance(String uri, int index, IFragmentAds callback) {
        FragmentAds fragment = new FragmentAds();
        fragment.setCallback(callback);

        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, uri);
        args.putInt(ARG_PARAM2, index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uriImage  = Uri.parse(getArguments().getString(ARG_PARAM1));
            idx = getArguments().getInt(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        root = inflater.inflate(R.layout.fragment_ads, container, false);

        // Add click to image
        root.setOnClickListener(this);

        // Load image
        ImageView iv = root.findViewById(R.id.imageView);
        // fit() scales the image to the ImageView's measured size, so loading waits until the view
        // is laid out.
        Picasso.get().load(uriImage).fit().into(iv);

        return root;
    }

    private void setCallback(IFragmentAds callback) {
        this.callback = callback;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (callback == null) {
            if (getParentFragment() instanceof IFragmentAds)
                callback = (IFragmentAds) getParentFragment();
            else if (context instanceof IFragmentAds)
                callback = (IFragmentAds) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the callback on detach stops the fragment holding the listener. onAttach
        // takes it again from the parent fragment or host activity when either implements it.
        callback = null;
    }


    @Override
    public void onClick(View v) {
        if (callback == null)
            return;

        callback.onAdsClick(idx);
    }


}
