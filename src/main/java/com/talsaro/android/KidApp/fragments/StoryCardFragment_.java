package com.talsaro.android.KidApp.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.facebook.drawee.view.SimpleDraweeView;
import com.talsaro.android.KidApp.R;

import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Subclass that binds the annotated views, click handlers and the UPDATE_COLLECT receiver of
 * StoryCardFragment.
 */
public final class StoryCardFragment_
        extends StoryCardFragment
        implements HasViews, OnViewChangedListener
{
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
 private final IntentFilter intentFilter1_ = new IntentFilter();

     /**
      * Registered on the activity, so broadcasts still arrive while the card has no view.
      */
     private final BroadcastReceiver onAction1Receiver_ = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            onAction1(intent);
        }
    } 
    ;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier so init_ registers on it. The previous notifier is put
        // back afterwards.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Must pair with unregisterReceiver in onDestroy.
        getActivity().registerReceiver(onAction1Receiver_, intentFilter1_);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public View findViewById(int id) {
        // Null before onCreateView and after onDestroyView.
        if (contentView_ == null) {
            return null;
        }
        return contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base class inflates and scales the view. The fallback inflate only runs if it
        // returned null.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.item_story_cardview, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Cleared before super, so findViewById returns null during teardown.
        contentView_ = null;
        super.onDestroyView();
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Must equal StoryCardFragment.UPDATE_COLLECT.
        intentFilter1_.addAction("com.talsaro.android.card_collect_update_mian");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds the fields and fills the card.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static StoryCardFragment_.FragmentBuilder_ builder() {
        return new StoryCardFragment_.FragmentBuilder_();
    }

    /**
     * A view missing from the layout leaves its field null, and its click listener is skipped.
     */
    @Override
    public void onViewChanged(HasViews hasViews) {
        recordButtonImageView = ((ImageView) hasViews.findViewById(R.id.item_gallery_cardview_record_button_iv));
        descriptionTextView = ((TextView) hasViews.findViewById(R.id.item_gallery_cardview_des));
        item_gallery_cardview_collect = ((LinearLayout) hasViews.findViewById(R.id.item_gallery_cardview_collect));
        collectToggleButton = ((ToggleButton) hasViews.findViewById(R.id.item_gallery_cardview_collect_togglebutton));
        coverImageView = ((SimpleDraweeView) hasViews.findViewById(R.id.item_gallery_cardview_cover));
        countTextView = ((TextView) hasViews.findViewById(R.id.item_gallery_cardview_count));
        item_gallery_cardview_root = ((LinearLayout) hasViews.findViewById(R.id.item_gallery_cardview_root));
        recordButtonLayout = ((LinearLayout) hasViews.findViewById(R.id.item_gallery_cardview_record_button));
        recordButtonTextView = ((TextView) hasViews.findViewById(R.id.item_gallery_cardview_record_button_tv));
        titleTextView = ((TextView) hasViews.findViewById(R.id.item_gallery_cardview_title));
        View view_item_gallery_cardview_share = hasViews.findViewById(R.id.item_gallery_cardview_share);
        if (view_item_gallery_cardview_share!= null) {
            view_item_gallery_cardview_share.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    item_gallery_cardview_share();
                }

            }
            );
        }
        if (item_gallery_cardview_collect!= null) {
            item_gallery_cardview_collect.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    item_gallery_cardview_collect(((View) view));
                }

            }
            );
        }
        if (titleTextView!= null) {
            titleTextView.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    item_gallery_cardview_title();
                }

            }
            );
        }


        // Must come last, after every field it uses is bound.
        initStoryCard();
    }

    @Override
    public void onDestroy() {
        // Needs the activity still attached, and must happen before super.
        getActivity().unregisterReceiver(onAction1Receiver_);
        super.onDestroy();
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<StoryCardFragment_.FragmentBuilder_, StoryCardFragment>
    {


        @Override
        public StoryCardFragment build() {
            StoryCardFragment_ fragment_ = new StoryCardFragment_();
            // initStoryCard reads the "entity" Serializable from these arguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }

}
