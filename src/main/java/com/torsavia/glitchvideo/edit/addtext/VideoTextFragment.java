/*
 * Shows the text-placement overlay for a video. It reads the VideoBean, source paths and
 * cumulative widths from its arguments, fills a thumbnail strip through TextThumbAdapter and, on
 * the first layout, builds a TextEditPanel tied to the EditActivity's shared VideoPlayer. Timeline
 * times are measured from the cut start while player positions are absolute, so each direction
 * adds or subtracts getCutInfo().getStart(). As a player listener it scrolls the timeline during
 * playback, and as the panel's callback it pauses and seeks when the strip is scrolled. The host
 * context must be an EditActivity, and the listener is removed in onDestroyView.
 */
package com.torsavia.glitchvideo.edit.addtext;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalralin.collagemaker.photoproc.graphicsitems.TextItem;
import com.torsavia.glitchvideo.EditActivity;
import com.torsavia.glitchvideo.application.BaseFragment;
import com.torsavia.glitchvideo.edit.bean.VideoBean;
import com.torsavia.glitchvideo.edit.widget.CusConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.DimensionUtils;
import unnamed.VideoPlayer;

import vhs.vaporwave.glitcheffects.glitchphotoeditor.R;

public class VideoTextFragment extends BaseFragment implements View.OnClickListener, TextEditPanel.TimelineCallback, VideoPlayer.Callback {
    private Context context;
    private View rootView;
    private VideoPlayer player;
    private AppCompatImageView playButton;
    private TextView durationText;
    private TextView currentTimeText;
    private TextView leftText;
    private TextView rightText;
    private CusConstraintLayout containerLayout;
    private AppCompatImageView nextButton;
    private View timelineContainer;
    private ArrayList<String> paths;
    private ArrayList<Integer> widths;
    /**
     * Set as soon as hiding starts and cleared as soon as showing starts; while it is set, onClick
     * ignores every tap.
     */
    private boolean animating;
    private ScrollView scrollView;
    private List<CusRecyclerView> thumbViews = new ArrayList<>();

    /**
     * Appends one null placeholder per unit of duration and redraws. It does nothing while the
     * fragment is inactive and needs initItems to have run first.
     */
    public void resetThumbs(int duration) {
        if (!isActive()) {
            return;
        }
        thumbAdapter.onItemsChanged(0);
        for (int i = 0; i < duration; i++) {
            thumbAdapter.getItems().add(null);
        }
        thumbAdapter.notifyDataSetChanged();
    }

    private VideoBean videoBean;
    private RecyclerView thumbList;
    private TextThumbAdapter thumbAdapter;
    private boolean firstLayout = true;
    private boolean listenerAdded;
    /**
     * Snapshot of the cut range, taken on view creation and on closing, used to tell whether the
     * cut has changed since.
     */
    private long lastStart;
    private long lastEnd;
    /**
     * Set when a strip scroll begins, so the next scroll event pauses playback once.
     */
    private boolean scrolledWhilePlaying;

    private void readVideoRange() {
        if (videoBean == null) {
            return;
        }
        lastStart = videoBean.getCutInfo().getStart();
        lastEnd = videoBean.getCutInfo().getEnd();
    }

    /**
     * The overlay stays visible during the fade and becomes INVISIBLE only at its end, while
     * clicks on the root are disabled at once.
     */
    public void hideOverlay() {
        animating = true;
        rootView.setClickable(false);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_out);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animation);
    }

    public void setPlayIcon() {
        if (playButton == null) {
            return;
        }
        playButton.setImageResource(R.drawable.a2n);
    }

    public void setPauseIcon() {
        if (playButton == null) {
            return;
        }
        playButton.setImageResource(R.drawable.a2p);
    }

    public void disableTimeline() {
        if (timeline != null) {
            timeline.updateButtonStates(false);
        }
    }

    /**
     * The root becomes clickable again only after the fade-in ends, though onClick accepts taps
     * from the start.
     */
    public void showOverlay() {
        animating = false;
        rootView.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.alpha_in);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                rootView.setClickable(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        rootView.startAnimation(animation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.ck, container, false);
        return rootView;
    }

    private LinearLayout timelineLayout;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // These keys must match the ones written in newInstance, and getArguments must be non-null
        // here.
        videoBean = getArguments().getParcelable("YP7SrxvM");
        paths = getArguments().getStringArrayList("MAsrEyPR");
        widths = getArguments().getIntegerArrayList("p2D6pWz4");

        containerLayout = rootView.findViewById(R.id.wx);
        rootView.findViewById(R.id.hv).setOnClickListener(this);
        playButton = rootView.findViewById(R.id.qa);
        nextButton = rootView.findViewById(R.id.ro);
        timelineLayout = rootView.findViewById(R.id.o5);
        scrollView = rootView.findViewById(R.id.vk);
        thumbList = rootView.findViewById(R.id.zn);
        durationText = rootView.findViewById(R.id.xv);
        currentTimeText = rootView.findViewById(R.id.xu);
        timelineContainer = rootView.findViewById(R.id.c_);
        leftText = rootView.findViewById(R.id.j_);
        rightText = rootView.findViewById(R.id.ie);
        thumbList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        thumbAdapter = new TextThumbAdapter(context, paths, widths);
        // Capacity comes from the cut duration: 30000 ms gives (int)(30000/6000*6) = 30, halved to
        // 15, while 2000 ms gives 2, halved to 1 and raised to the minimum of 3.
        thumbAdapter.initItems(Math.max(3, (int) (videoBean.getCutInfo().getDuration() * 1.0f / 6000 * TextThumbAdapter.MAX_COUNT) / 2));
        thumbAdapter.setOffset(videoBean.getCutInfo().getStart());
        thumbList.setAdapter(thumbAdapter);
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        containerLayout.bindRecyclerViews(thumbList, thumbViews);
        readVideoRange();
        // Runs once per fragment instance, because firstLayout is cleared before the panel is
        // built and never set back.
        if (firstLayout) {
            if (videoBean != null && videoBean.getCutInfo() != null) {
                if (thumbAdapter != null) {
                    thumbAdapter.setOffset(videoBean.getCutInfo().getStart());
                }
                // Reads the shared player unless the activity is finishing; with no player, no
                // panel is built.
                player = context != null && !((EditActivity) context).isFinishing() ? ((EditActivity) context).getPlayer() : null;
                if (player != null) {
                    // listenerAdded blocks a second registration and is reset in onDestroyView, so
                    // the play icon is synced only when registering.
                    if (!listenerAdded) {
                        player.addListener(this);
                        listenerAdded = true;
                        if (player.isPlaying()) {
                            setPauseIcon();
                        } else {
                            setPlayIcon();
                        }
                    }
                    // A position of zero or less falls back to the cut start, making the first
                    // scroll target 0.
                    long current = player.getCurrentPosition();
                    if (current <= 0) {
                        current = videoBean.getCutInfo().getStart();
                    }
                    {
                        firstLayout = false;
                        if (timeline == null) {
                            timeline = new TextEditPanel(
                                    context,
                                    thumbList,
                                    durationText,
                                    currentTimeText,
                                    timelineContainer,
                                    leftText,
                                    rightText,
                                    videoBean.getCutInfo().getDuration(),
                                    this,
                                    thumbViews,
                                    timelineLayout,
                                    scrollView,
                                    player,
                                    videoBean.getCutInfo().getStart()
                            );
                            ((EditActivity) context).setTextEditPanel(timeline);
                            // Panel time is relative to the cut start: a player at 12000 with
                            // start 5000 scrolls the panel to 7000.
                            timeline.scrollToTime(current - videoBean.getCutInfo().getStart());
                        } else {
                            float pixelToTimeScale = timeline.getPixelToTimeScale();
                            // A different start or end means the cut was edited since the
                            // snapshot, so the thumbs are cleared and the panel reloads the video.
                            boolean startChanged = videoBean != null && (lastStart != videoBean.getCutInfo().getStart() || lastEnd != videoBean.getCutInfo().getEnd());
                            if (startChanged) {
                                thumbAdapter.getItems().clear();
                                thumbAdapter.notifyDataSetChanged();
                                videoBean.getCutInfo().getStart();
                                timeline.onVideoChanged(videoBean);
                            }
                            // At or past the cut end the scroll is flagged, and the duration label
                            // is reset to the full cut duration.
                            if (current - videoBean.getCutInfo().getStart() >= videoBean.getCutInfo().getDuration()) {
                                timeline.scrollToTimeScaled(current - videoBean.getCutInfo().getStart(), pixelToTimeScale, true);
                                durationText.setText(DimensionUtils.formatTime(videoBean.getCutInfo().getDuration(), true));
                            } else {
                                timeline.scrollToTimeScaled(current - videoBean.getCutInfo().getStart(), pixelToTimeScale, false);
                            }
                        }
                    }
                }
            }
        }
        // Posted to the timeline so the scroll runs after the views are laid out; a zero or
        // negative relative position is skipped.
        if (player != null && timeline != null) {
            final long val = player.getCurrentPosition() - videoBean.getCutInfo().getStart();
            if (val > 0) {
                timeline.postOnTimeline(() -> timeline.scrollToTime(val));
            }
        }
    }

    private TextEditPanel timeline;

    /**
     * The bundle keys here are the ones onViewCreated reads back.
     */
    public static VideoTextFragment newInstance(VideoBean videoBean, ArrayList<String> mPaths, ArrayList<Integer> mWidthSums) {
        Bundle args = new Bundle();
        args.putParcelable("YP7SrxvM", videoBean);
        VideoTextFragment fragment = new VideoTextFragment();
        args.putStringArrayList("MAsrEyPR", mPaths);
        args.putIntegerArrayList("p2D6pWz4", mWidthSums);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View view) {
        if (animating) {
            return;
        }
        int id = view.getId();
        // Closing pauses playback, snapshots the cut range, lets the panel rescale its items,
        // leaves text mode and disables the panel's buttons.
        if (id == R.id.hv) {
            if (player != null) {
                player.setPlaying(false);
            }
            readVideoRange();
            if (timeline != null) {
                timeline.rescaleItems();
            }
            ((EditActivity) context).exitTextMode();
            timeline.updateButtonStates(false);
        } else if (id == R.id.ro) {
            if (player != null) {
                player.next();
            }
        } else if (id == R.id.qa) {
            if (player != null) {
                player.togglePlay();
            }
        }
    }

    public void showItem(final TextItem item) {
        if (timeline != null) {
            timeline.addClip(item);
        }
    }

    /**
     * Removes, rather than selects, the clip linked to the item through its tag; items with any
     * other tag are ignored.
     */
    public void onItemSelected(TextItem item) {
        if (timeline != null && item != null) {
            if (item.getTag() instanceof TextClip) {
                timeline.removeClip((TextClip) item.getTag());
            }
        }
    }

    /**
     * Playback updates scroll the timeline only while playing. The player is non-null whenever the
     * timeline is, since the panel is built only when a player exists.
     */
    public void onPositionChanged(long progress) {
        if (timeline == null || !player.isPlaying())
            return;
        timeline.scrollToTime(progress);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters and clears the guard so that a recreated view registers again.
        if (player != null && listenerAdded) {
            player.removeListener(this);
        }
        listenerAdded = false;
    }

    public void onThumbScrollStart(RecyclerView recyclerView, final int position, final boolean isPlayer) {
        scrolledWhilePlaying = true;
    }

    public void onThumbScrolled(RecyclerView recyclerView, final int xOffset, final int offset, final long currentPositionMs, boolean isScrolledByUser, boolean fromTimeline) {
        // Events in the idle state are ignored unless the timeline itself caused the scroll.
        if (recyclerView.getScrollState() == RecyclerView.SCROLL_STATE_IDLE && !fromTimeline) {
            return;
        }
        // Pauses only on the first event after a scroll start during playback, then clears the
        // flag so later events don't toggle playback back on.
        if (player != null && scrolledWhilePlaying && player.isPlaying()) {
            player.togglePlay();
            scrolledWhilePlaying = false;
        }
        if (player != null && (isScrolledByUser || fromTimeline)) {
            Log.e("VideoTextFragment", "------------ seek:" + currentPositionMs);
            // Turns relative strip time back into absolute time: start 4000 and 2500 ms give a
            // seek to 6500.
            player.seekTo(videoBean.getCutInfo().getStart() + (int) currentPositionMs, false);
        }
    }

    /**
     * Moves only the timeline; the player is not seeked here.
     */
    public void seekTo(long position) {
        if (timeline == null) {
            return;
        }
        timeline.scrollToTime(position);
    }
}
