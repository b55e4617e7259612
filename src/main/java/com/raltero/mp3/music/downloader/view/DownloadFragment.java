/*
 * Shows the downloads screen using the file adapter owned by the hosting MainActivity instead of
 * creating one. It shows an empty-state layout when that adapter has no items. It also loads a
 * native ad into a template view in the same layout. The host must be a MainActivity, because
 * onCreateView casts the activity to that type.
 */
package com.raltero.mp3.music.downloader.view;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.raltero.mp3.music.downloader.R;
import com.raltero.mp3.music.downloader.model.PreferencesManager;
import com.raltero.mp3.music.downloader.util.Util;

public class DownloadFragment extends Fragment {

    private MainActivity mMainActivity;
    private LinearLayout mNoDownloadLinearLayout;
    private RecyclerView mRecyclerView;
    private PreferencesManager mPreferencesManager;


    public DownloadFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_download, container, false);

        // The cast fails under any other host, and mFileAdapter must already exist before this
        // view is created.
        mMainActivity = (MainActivity) getActivity();
        initViews(view);

        return view;
    }

    private void initViews(View view) {
        mNoDownloadLinearLayout = view.findViewById(R.id.noDownload_linearLayout);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mPreferencesManager = PreferencesManager.getInstance(getContext());

        // Clears any earlier adapter first, so an empty list leaves the RecyclerView without one.
        mRecyclerView.setAdapter(null);
            // Decided once, when the view is built: zero items shows the empty-state layout and
            // gives the list neither a layout manager nor an adapter.
            if (mMainActivity.mFileAdapter.getItemCount() == 0) {
                mNoDownloadLinearLayout.setVisibility(View.VISIBLE);
            } else {
                mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                mRecyclerView.setAdapter(mMainActivity.mFileAdapter);
            }

        // Builds the ad loader with the activity as context and the native ad unit id from Util.
        AdLoader.Builder builder = new AdLoader.Builder(mMainActivity, Util.NATIVE_AD_ID);


        builder.forNativeAd(
                new NativeAd.OnNativeAdLoadedListener() {
                    // OnLoadedListener implementation.
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {

                        // The ad can load after the fragment is detached or removed. Destroying it
                        // frees the ad's resources.
                        if (isDetached() || !isAdded()) {
                            nativeAd.destroy();
                            return;
                        }

                        // mMainActivity is set only once onCreateView has run, and isAdded
                        // confirms the fragment is still attached before resources are read.
                        if (mMainActivity != null && isAdded()) {

                            // Gives the native template a white main background from the color
                            // resources.
                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(getResources().getColor(R.color.gnt_white))).build();

                            // Uses the view captured in onCreateView, so fragment_download must
                            // contain this template.
                            TemplateView template = view.findViewById(R.id.my_banner_template);
                            template.setStyles(styles);
                            template.setNativeAd(nativeAd);
                        }

                    }
                });

        AdLoader adLoader = builder.build();
        // A new ad request starts each time the view is created, so a recreated view loads another
        // ad.
        adLoader.loadAd(new AdRequest.Builder().build());
    }
}
