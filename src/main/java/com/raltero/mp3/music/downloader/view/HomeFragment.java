/*
 * Builds the home view. It turns a typed link into a download request on MainActivity and drives a
 * single MediaPlayer for the player panel. playDirectory looks up a record by its position in
 * ConfigData's list, replaces any current player, and expands the panel once playback starts. The
 * play/pause button toggles that same player and its label. The player is released on replacement,
 * on a failed prepare and when the view is destroyed, so at most one exists at a time.
 */
package com.raltero.mp3.music.downloader.view;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.raltero.mp3.music.downloader.R;
import com.raltero.mp3.music.downloader.model.MyDownload;
import com.raltero.mp3.music.downloader.model.PreferencesManager;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.io.IOException;

/**
 * The home screen: a field for the link of an mp3 file with a Download button, and the sliding
 * player panel that plays the downloads.
 */
public class HomeFragment extends Fragment {

    public SlidingUpPanelLayout mSlidingUpPanelLayout;
    private EditText mLinkEditText;
    private TextView mPlayingTitleTextView;
    private Button mPlayPauseButton;
    /**
     * Null before the first playDirectory and after any release. The play/pause button ignores
     * clicks while it is null.
     */
    private MediaPlayer mMediaPlayer;

    public HomeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mSlidingUpPanelLayout = view.findViewById(R.id.slidingUpPanelLayout);
        mLinkEditText = view.findViewById(R.id.link_editText);
        mPlayingTitleTextView = view.findViewById(R.id.playingTitle_textView);
        mPlayPauseButton = view.findViewById(R.id.playPause_button);

        view.findViewById(R.id.download_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String link = mLinkEditText.getText().toString().trim();
                // The name is the link's last path segment without its extension.
                String name = Uri.parse(link).getLastPathSegment();
                // getLastPathSegment returns null for a link with no path segments, including an
                // empty field, so nothing is started.
                if (name == null) {
                    Toast.makeText(getContext(), "Enter the link of an mp3 file", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only a dot after the first character counts as an extension. "Mr.
                // Brightside.mp3" becomes "Mr. Brightside", while ".mp3" stays whole.
                if (name.lastIndexOf('.') > 0) {
                    name = name.substring(0, name.lastIndexOf('.'));
                }
                ((MainActivity) getActivity()).startDownload("link", link, null, name);
            }
        });

        mPlayPauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mMediaPlayer == null) {
                    return;
                }
                // The label always names the next action: Play while paused, Pause while playing.
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.pause();
                    mPlayPauseButton.setText(R.string.play);
                } else {
                    mMediaPlayer.start();
                    mPlayPauseButton.setText(R.string.pause);
                }
            }
        });
        return view;
    }

    /**
     * Plays entry pos of ConfigData's download list, whose file is a path or a content URI, and
     * opens the panel with its title.
     */
    public void playDirectory(int pos) {
        // pos is a position in ConfigData's saved list, not a Fetch download id.
        MyDownload myDownload = PreferencesManager.getInstance(getContext()).getConfigData()
                .getMyDownloadList().get(pos);
        // The previous player is released first, so switching tracks never leaves two players
        // running.
        releasePlayer();
        mMediaPlayer = new MediaPlayer();
        try {
            // A path has no scheme, and MediaPlayer reads such a URI as a file path.
            mMediaPlayer.setDataSource(requireContext(), Uri.parse(myDownload.getFile()));
            // prepare() is synchronous, so start() below runs only on a ready source.
            mMediaPlayer.prepare();
        } catch (IOException e) {
            // On failure the half-built player is released, and the title, button and panel keep
            // their previous state.
            releasePlayer();
            Toast.makeText(getContext(), "Can't play " + myDownload.getTitle(), Toast.LENGTH_SHORT).show();
            return;
        }
        mMediaPlayer.start();
        mPlayingTitleTextView.setText(myDownload.getTitle());
        mPlayPauseButton.setText(R.string.pause);
        mSlidingUpPanelLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
    }

    private void releasePlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The player must not outlive the view whose button controls it.
        releasePlayer();
    }
}
