/*
 * Shows a mixed list of video items and native ads in a RecyclerView, using one of five row
 * layouts chosen by the type given at construction. getItemViewType gives ads their own view types
 * and every other row the adapter's type; onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills it and wires clicks. Clicks either hand videos to PlayerService or open
 * YoutubeSearchActivity. The like, reorder and delete actions are saved through YoutubeDataUtils.
 * The single list mObjectItems is read by binding and the play button listener, and changed in
 * place by onItemMove and onItemDismiss.
 */
package com.studio.mhunter.flutter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.studio.mhunter.flutter.admob.NativeAppInstallAdViewHolder;
import com.studio.mhunter.flutter.admob.NativeContentAdViewHolder;
import com.studio.mhunter.flutter.dataBase.YoutubeDataUtils;
import com.studio.mhunter.flutter.helper.ItemTouchHelperAdapter;
import com.studio.mhunter.flutter.helper.OnStartDragListener;
import com.studio.mhunter.flutter.network.NetworkUtils;
import com.studio.mhunter.flutter.player.PlayerService;
import com.studio.mhunter.flutter.youtubeData.YoutubeVideo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Also implements the drag and swipe callbacks so an item touch helper can reorder or remove rows
 * and keep the stored order and likes in step.
 */
public class YoutubeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>   implements ItemTouchHelperAdapter {

    /**
     * Log tag, taken from the class name so log lines can be filtered per adapter.
     */
    private static final String TAG = YoutubeListAdapter.class.getSimpleName();
    // An Aditem looks like a YoutubeVideoItem and contains a native ad.
    private static final int NATIVE_APP_INSTALL_AD_VIEW_TYPE = 1;
    /**
     * Ad view types are kept well apart from the TYPE_ values (101 to 105), so getItemViewType
     * never confuses an ad with a video row.
     */
    private static final int NATIVE_CONTENT_AD_VIEW_TYPE = 2;

    /**
     * The public TYPE_ values pick the layout and behaviour for a whole adapter instance, and they
     * are also returned as the view type for every non-ad row.
     */
    public static final int TYPE_VIDEOS = 101;
    public static final int TYPE_TOPCHART = 102;
    public static final int TYPE_GENRE = 103;
    public static final int TYPE_FAVORITE = 104;
    public static final int TYPE_PLAYLIST = 105;

    // An ArrayList that contains a mixture of YoutubeItems
    private ArrayList<Object> mObjectItems;
    /**
     * Fixed for the adapter's lifetime, so all non-ad rows share one layout and one set of click
     * rules.
     */
    private int mType;
    /**
     * May be null; SettingFabPlay then leaves the button alone.
     */
    private FloatingActionButton mFabPlay;
    /**
     * Replaced by the parent's context on each onCreateViewHolder. The overlay permission path
     * casts it to Activity, so the RecyclerView must sit inside an Activity.
     */
    private Context mContext;
    /**
     * Told when the user presses the drag handle in favorite rows, so a drag can begin from the
     * handle alone.
     */
    private final OnStartDragListener mDragStartListener;

    /**
     * Holds every view the video layouts might contain. A layout without one of these ids leaves
     * that field null, so each row type only uses the fields its layout has.
     */
    public class YoutubeViewHolder extends RecyclerView.ViewHolder {
        public TextView views, channleTitle, position, duration,  title, description, pages;
        public ImageView thumbnail;
        public ImageButton like, dragHandle;

        public YoutubeViewHolder(View view) {
            super(view);
            position = view.findViewById(R.id.position);
            duration = view.findViewById(R.id.duration);
            title = view.findViewById(R.id.title);
            channleTitle = view.findViewById(R.id.channelTitle);
            thumbnail = view.findViewById(R.id.image);
            description = view.findViewById(R.id.description);
            pages = view.findViewById(R.id.pages);
            views = view.findViewById(R.id.views);
            like = view.findViewById(R.id.like);
            dragHandle = view.findViewById(R.id.dragHandle);
        }
    }


    /**
     * The list is kept by reference, not copied, so outside changes to it show up here only after
     * the matching notify call.
     */
    public YoutubeListAdapter(ArrayList<Object> objectItems, int type, OnStartDragListener dragStartListener, FloatingActionButton mFabPlay, Context mContext) {
        mObjectItems = objectItems;
        this.mType = type;
        this.mDragStartListener = dragStartListener;
        this.mFabPlay = mFabPlay;
        this.mContext = mContext;
    }

    /**
     * Unknown view types fall through the switch and return null. Ad rows get a compact layout in
     * top chart lists and the regular ad layout otherwise.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                      int viewType) {
        LayoutInflater inflater= LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder=null;
        mContext = parent.getContext();
        View itemView;

        switch (viewType) {
            case NATIVE_APP_INSTALL_AD_VIEW_TYPE:
                if(mType==TYPE_TOPCHART)
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ad_topchart_install, parent, false);
                else
                    itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_app_install, parent, false);

                return new NativeAppInstallAdViewHolder(itemView);
            case NATIVE_CONTENT_AD_VIEW_TYPE:
                if(mType==TYPE_TOPCHART)
                    itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.ad_topchart, parent, false);
                else
                    itemView = LayoutInflater.from(parent.getContext())
                            .inflate(R.layout.ad_content, parent, false);
                return new NativeContentAdViewHolder(itemView);
            case TYPE_VIDEOS:
            case TYPE_FAVORITE:
            case TYPE_PLAYLIST:
                View view1= inflater.inflate(R.layout.search_result, parent, false);
                viewHolder=new YoutubeViewHolder(view1);
                // Playlist rows shrink the thumbnail to 80x45 dp, turned into pixels by screen
                // density; at density 2.0 that is 160x90 px.
                if(mType==TYPE_PLAYLIST){
                    ((YoutubeViewHolder) viewHolder).thumbnail.getLayoutParams().height = (int) (45 * mContext.getResources().getDisplayMetrics().density);
                    ((YoutubeViewHolder) viewHolder).thumbnail.getLayoutParams().width = (int) (80 * mContext.getResources().getDisplayMetrics().density);
                }
                break;
            case TYPE_TOPCHART:
                View view2=inflater.inflate(R.layout.top_chart, parent, false);
                viewHolder=new YoutubeViewHolder(view2);
                break;
            case TYPE_GENRE:
                View view3=inflater.inflate(R.layout.music_genre, parent, false);
                viewHolder=new YoutubeViewHolder(view3);
                break;
        }

        return viewHolder;
    }


    /**
     * Checks the item's class at this position: each native ad kind gets its own type, and
     * anything else gets mType.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = mObjectItems.get(position);
        if(object instanceof NativeAppInstallAd)
            return NATIVE_APP_INSTALL_AD_VIEW_TYPE;
        else if(object instanceof NativeContentAd)
            return NATIVE_CONTENT_AD_VIEW_TYPE;
        else
            return mType;
    }

    /**
     * Every bind resets the play button's listener, so it always plays the list as it is now.
     * youtubeVideo is null for ad rows, and the video cases use it without a check, so every
     * non-ad item must be a YoutubeVideo.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        SettingFabPlay();

        final YoutubeVideo youtubeVideo = (mObjectItems.get(position) instanceof YoutubeVideo) ? ((YoutubeVideo)mObjectItems.get(position)) : null;

        switch (getItemViewType(position)) {
            case NATIVE_APP_INSTALL_AD_VIEW_TYPE:
                NativeAppInstallAd appInstallAd =
                        (NativeAppInstallAd) mObjectItems.get(position);
                NativeAppInstallAdView adAppView = (NativeAppInstallAdView) holder.itemView;
                populateAppInstallAdView(appInstallAd, adAppView);
                break;
            case NATIVE_CONTENT_AD_VIEW_TYPE:
                NativeContentAd contentAd =
                        (NativeContentAd) mObjectItems.get(position);
                if (contentAd != null) {
                    NativeContentAdView adContentView = (NativeContentAdView) holder.itemView;
                    populateContentAdView(contentAd, adContentView);
                }
                break;
            // A position of 0 means the item has no rank, so the label is hidden. There is no
            // break here, so video rows then run on into the shared playlist and favorite binding
            // below.
            case TYPE_VIDEOS:
                if(youtubeVideo.getPosition() != 0){
                    ((YoutubeViewHolder)holder).position.setText(String.valueOf(youtubeVideo.getPosition()));
                    ((YoutubeViewHolder)holder).position.setVisibility(View.VISIBLE);
                } else {
                    ((YoutubeViewHolder)holder).position.setVisibility(View.GONE);
                }
            case TYPE_PLAYLIST:
            case TYPE_FAVORITE:
                ((YoutubeViewHolder)holder).duration.setText(youtubeVideo.getDuration());
                ((YoutubeViewHolder)holder).title.setText(youtubeVideo.getTitle());
                ((YoutubeViewHolder)holder).channleTitle.setText(youtubeVideo.getChannelTitle());
                // Picasso loads the thumbnail in the background and shows the placeholder until it
                // arrives.
                Picasso.get()
                        .load(youtubeVideo.getThumbnailURL())
                        .placeholder(R.drawable.youtube_placeholder)
                        .into(((YoutubeViewHolder)holder).thumbnail);
                ((YoutubeViewHolder)holder).views.setText(youtubeVideo.getViews());

                // Playlist rows jump to the tapped video in the running player, and they hide
                // duration, rank, like and drag controls.
                if(mType == TYPE_PLAYLIST){
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                                                           @Override
                                                           public void onClick(View v) {
                                                               PlayerService.jumpStartVid(youtubeVideo);
                                                           }
                                                       }
                    );
                    ((YoutubeViewHolder)holder).duration.setVisibility(View.GONE);
                    ((YoutubeViewHolder)holder).position.setVisibility(View.GONE);
                    ((YoutubeViewHolder)holder).like.setVisibility(View.GONE);
                    ((YoutubeViewHolder)holder).dragHandle.setVisibility(View.GONE);
                }
                if(mType==TYPE_FAVORITE) {
                    ((YoutubeViewHolder)holder).position.setVisibility(View.GONE);
                    ((YoutubeViewHolder)holder).like.setVisibility(View.GONE);

                    ((YoutubeViewHolder)holder).dragHandle.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                                mDragStartListener.onStartDrag(holder);
                            }
                            return false;
                        }
                    });
                }
                else {
                    ((YoutubeViewHolder)holder).dragHandle.setVisibility(View.GONE);
                    // The like icon is filled or outlined from the stored liked state, and it is
                    // set on every bind because recycled holders keep the last row's icon.
                    if (YoutubeDataUtils.liked(youtubeVideo.getId(), mContext)) {
                        ((YoutubeViewHolder)holder).like.setBackgroundResource(R.drawable.like);
                    } else
                        ((YoutubeViewHolder)holder).like.setBackgroundResource(R.drawable.like_border);
                    ((YoutubeViewHolder)holder).like.setOnClickListener(ChangeLikeButtonClicked((YoutubeViewHolder) holder, youtubeVideo, mContext));
                }
                // For non-playlist rows, a tap plays just this one video. If the player service is
                // already running, the video goes to it directly. Otherwise the service is started
                // with a one-item playlist.
                if(mType!=TYPE_PLAYLIST)
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!NetworkUtils.isNetworkAvailable(mContext)) {
                                Toast.makeText(mContext, "No Internet Connection!", Toast.LENGTH_LONG).show();
                            } else {
                                Log.i(TAG,youtubeVideo.getId()+" starting video services");
                                if (isServiceRunning(PlayerService.class)){
                                    PlayerService.startVid(
                                            new ArrayList<YoutubeVideo>(){{ add(youtubeVideo); }}
                                    );
                                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // From Android M on, drawing over other apps needs the user's
                                    // approval. Without it, the system settings screen opens with
                                    // request code 1234 and nothing plays on this tap; the user
                                    // has to tap again after granting it.
                                    if (!Settings.canDrawOverlays(mContext)) {
                                        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                                Uri.parse("package:com.studio.mhunter.flutter"));
                                        ((Activity) mContext).startActivityForResult(intent, 1234);
                                        Log.i(TAG, "ask for permission");
                                    } else {
                                        Intent intent = new Intent(mContext, PlayerService.class);
                                        intent.putExtra("YOUTUBE_VIDEO_PLAYLIST",
                                                new ArrayList<YoutubeVideo>(){{ add(youtubeVideo); }}
                                        );
                                        intent.setAction("STARTFOREGROUND_WEB_ACTION");
                                        mContext.startService(intent);
                                    }
                                } else {
                                    // Before Android M the overlay permission is granted at
                                    // install, so the service starts at once.
                                    Intent intent = new Intent(mContext, PlayerService.class);
                                    intent.putExtra("YOUTUBE_VIDEO_PLAYLIST",
                                            new ArrayList<YoutubeVideo>(){{ add(youtubeVideo); }}
                                    );
                                    intent.setAction("STARTFOREGROUND_WEB_ACTION");
                                    mContext.startService(intent);
                                }
                            }
                        }
                    });
                break;

            case TYPE_TOPCHART:
                
                ((YoutubeViewHolder)holder).title.setText(youtubeVideo.getTitle());
                ((YoutubeViewHolder)holder).description.setText(youtubeVideo.getDescription());
                // Top chart thumbnails pass through the dark overlay transformation so the title
                // and description can be read on top of them.
                Picasso.get()
                        .load(youtubeVideo.getThumbnailURL())
                        .placeholder(R.drawable.youtube_placeholder)
                        .transform(TransformationOverlay())
                        .into(((YoutubeViewHolder)holder).thumbnail);

                ((YoutubeViewHolder)holder).pages.setText(youtubeVideo.getPages());
                // Opens the search screen for this chart. The id goes as EXTRA_TEXT and "title -
                // description" as EXTRA_TITLE. FLAG_ACTIVITY_NEW_TASK lets the start work even
                // when the context is not an Activity.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(mContext, YoutubeSearchActivity.class);
                            intent.putExtra(Intent.EXTRA_TEXT, youtubeVideo.getId());
                            intent.putExtra(Intent.EXTRA_TITLE,youtubeVideo.getTitle()+" - "+youtubeVideo.getDescription());
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mContext.startActivity(intent);
                        }
                    }
                );
                break;
            case TYPE_GENRE:
                ((YoutubeViewHolder)holder).title.setText(youtubeVideo.getTitle());
                Picasso.get()
                        .load(youtubeVideo.getThumbnailURL())
                        .placeholder(R.drawable.youtube_placeholder)
                        .transform(TransformationOverlay())
                        .into(((YoutubeViewHolder)holder).thumbnail);
                // Same as the top chart click, but the title extra carries only the genre title.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(mContext, YoutubeSearchActivity.class);
                        intent.putExtra(Intent.EXTRA_TEXT, youtubeVideo.getId());
                        intent.putExtra(Intent.EXTRA_TITLE,youtubeVideo.getTitle());
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(intent);
                    }
                    }
                );
                break;
            default:break;
        }
    }

    @Override
    public int getItemCount() {
        return mObjectItems.size();
    }

    /**
     * Moves one item by swapping neighbours one step at a time. For example, from 1 to 4 it swaps
     * (1,2), (2,3) and (3,4), so the item ends at 4 and items 2 to 4 each shift up one place. Only
     * the upper bounds are checked. It always returns true, even when the move is skipped.
     */
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        if (fromPosition < (mObjectItems.size() ) && toPosition < (mObjectItems.size())) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(mObjectItems, i, i + 1);

                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(mObjectItems, i, i - 1);
                }
            }
            SettingFabPlay();
            // After the rotation, toPosition holds the moved item and fromPosition holds its old
            // neighbour, and these two are passed for the stored swap. The casts throw if either
            // slot holds an ad.
            YoutubeDataUtils.swapYoutubeData(
                    (YoutubeVideo) mObjectItems.get(fromPosition),
                    (YoutubeVideo) mObjectItems.get(toPosition),
                    mContext
            );
            notifyItemMoved(fromPosition, toPosition);

        }

        return true;
    }


    /**
     * Deletes the swiped video from storage right away and from the list, then offers undo through
     * a Snackbar. The id returned by the delete is kept so undo can reinsert the same record at
     * the same position.
     */
    @Override
    public void onItemDismiss(final int pos, RecyclerView recyclerView) {
        final YoutubeVideo youtubeVideo = (YoutubeVideo) mObjectItems.get(pos);
        final int id = YoutubeDataUtils.deleteYoutubeData(youtubeVideo.getId(), "flutterLike", mContext);
        mObjectItems.remove(pos);
        String title = youtubeVideo.getTitle();
        // The title is cut to 10 characters plus "...". "Hello World Song" becomes "Hello
        // Worl...", and a short title such as "Intro" becomes "Intro...".
        title  = title.substring(0,Math.min(title.length(),10))+"...";
        Snackbar snackbar = Snackbar
                .make(recyclerView, title +mContext.getResources().getString(R.string.is_deleted), Snackbar.LENGTH_LONG);
        snackbar.setAction(mContext.getResources().getString(R.string.undo), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                YoutubeDataUtils.reinsertYoutubeData(youtubeVideo, id, mContext);
                mObjectItems.add(pos, youtubeVideo);
                notifyItemInserted(pos);
            }
        });
        snackbar.show();
        notifyItemRemoved(pos);
    }

    /**
     * Draws black at alpha 140 out of 255, about 55% opacity, over a mutable ARGB_8888 copy, which
     * darkens the whole image evenly.
     */
    private Bitmap Overlay(Bitmap bmp) {
        Bitmap bmOverlay = bmp.copy(Bitmap.Config.ARGB_8888,true);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setARGB(140,0,0,0);
        canvas.drawRect(0,0,canvas.getWidth(),canvas.getHeight(),paint);
        return bmOverlay;
    }

    /**
     * Wraps Overlay for Picasso. Picasso expects a transformation that returns a new bitmap to
     * recycle the source, which is why recycle runs only when the result is a different object.
     * The key string makes Picasso cache the darkened bitmaps apart from plain ones.
     */
    private Transformation TransformationOverlay() {
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                Bitmap result = Overlay(source);
                if (result != source) {
                    source.recycle();
                }
                return result;
            }

            @Override
            public String key() {
                return "overlay()";
            }
        };
    }

    /**
     * Builds a listener that toggles the like in storage. The boolean that like returns is read as
     * the new state: true shows the filled icon, false the outline.
     */
    private View.OnClickListener ChangeLikeButtonClicked(final YoutubeViewHolder holder, final YoutubeVideo youtubeVideo, final Context context) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(YoutubeDataUtils.like(youtubeVideo, context))
                    holder.like.setBackgroundResource(R.drawable.like);
                else
                    holder.like.setBackgroundResource(R.drawable.like_border);
            }
        };
    }

    /**
     * Looks for the player by comparing its class name with every running service the
     * ActivityManager reports; Integer.MAX_VALUE puts no limit on how many it returns.
     */
    private boolean isServiceRunning(Class<PlayerService> serviceClass) {
        ActivityManager manager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Collects only the YoutubeVideo items, skipping ads, and makes the play button start them as
     * one playlist. With no videos or no button, any earlier listener is left in place.
     */
    private void SettingFabPlay(){
        ArrayList<YoutubeVideo> mYoutubeItems = new ArrayList<>();
        for(Object object: mObjectItems)
            if(object instanceof YoutubeVideo)
                mYoutubeItems.add((YoutubeVideo) object);
        if(mFabPlay!=null&&mYoutubeItems.size()>0)
            mFabPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!NetworkUtils.isNetworkAvailable(mContext)) {
                        Toast.makeText(mContext, "No Internet Connection!", Toast.LENGTH_LONG).show();
                    } else {
                        Log.i(TAG,"playlist starting video services");
                        // This uses the same start path as a single row tap: hand the list to the
                        // running service, or ask for overlay permission, or start the service
                        // with the full list.
                        if (isServiceRunning(PlayerService.class)){
                            PlayerService.startVid(mYoutubeItems);
                        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (!Settings.canDrawOverlays(mContext)) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:com.studio.mhunter.flutter"));
                                ((Activity) mContext).startActivityForResult(intent, 1234);
                                Log.i(TAG, "ask for permission");
                            } else {
                                Intent intent = new Intent(mContext, PlayerService.class);
                                intent.putExtra("YOUTUBE_VIDEO_PLAYLIST", mYoutubeItems);
                                intent.setAction("STARTFOREGROUND_WEB_ACTION");
                                mContext.startService(intent);
                            }
                        } else {
                            Intent intent = new Intent(mContext, PlayerService.class);
                            intent.putExtra("YOUTUBE_VIDEO_PLAYLIST", mYoutubeItems);
                            intent.setAction("STARTFOREGROUND_WEB_ACTION");
                            mContext.startService(intent);
                        }
                    }
                }
            });
    }



    /**
     * Populates a {@link NativeAppInstallAdView} object with data from a given
     * {@link NativeAppInstallAd}.
     *
     * @param nativeAppInstallAd the object containing the ad's assets
     * @param adView             the view to be populated
     */
    private void populateAppInstallAdView(NativeAppInstallAd nativeAppInstallAd,
                                          NativeAppInstallAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAppInstallAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeAppInstallAd.getCallToAction());

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeAppInstallAd);

    }

    /**
     * Populates a {@link NativeContentAdView} object with data from a given
     * {@link NativeContentAd}.
     *
     * @param nativeContentAd the object containing the ad's assets
     * @param adView          the view to be populated
     */
    private void populateContentAdView(NativeContentAd nativeContentAd,
                                       NativeContentAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeContentAd.getHeadline());
        ((TextView) adView.getCallToActionView()).setText(nativeContentAd.getCallToAction());

        List<NativeAd.Image> images = nativeContentAd.getImages();

        // Only the first image is shown. An empty list leaves the image view as it was, which in a
        // recycled view may be an earlier ad's image.
        if (images.size() > 0) {
            ((ImageView) adView.getImageView()).setImageDrawable(images.get(0).getDrawable());
        }

        nativeContentAd.getLogo();

        // Assign native ad object to the native view.
        adView.setNativeAd(nativeContentAd);
    }

}
