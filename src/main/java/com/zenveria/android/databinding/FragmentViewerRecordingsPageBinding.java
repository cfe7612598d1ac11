/*
 * Binds the fragment_viewer_recordings_page layout, the largest in this package, with eighteen
 * required children: three RecyclerViews, six ImageViews, three TextViews, three nested
 * ConstraintLayouts and two FrameLayouts. inflate builds the layout and passes its root to bind.
 * bind looks up every child by id in a fixed order and calls the private constructor once all of
 * them are found. The first missing id aborts binding with a NullPointerException naming it, so
 * callers never see a partly filled instance.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

@SuppressWarnings("deprecation")
public final class FragmentViewerRecordingsPageBinding implements ViewBinding {
  /**
   * Root of the inflated layout, returned by getRoot; bind casts the given view to
   * ConstraintLayout to fill it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout calendar;

  @NonNull
  public final ConstraintLayout calendarFrame;

  @NonNull
  public final TextView dateTv;

  /**
   * Three separate RecyclerViews are bound; none gets an adapter or layout manager here, so each
   * must be set up by the caller before it shows items.
   */
  @NonNull
  public final RecyclerView eventList;

  @NonNull
  public final RecyclerView eventRv;

  @NonNull
  public final TextView eventStub;

  @NonNull
  public final RecyclerView eventTimer;

  @NonNull
  public final ImageView icBack;

  @NonNull
  public final ImageView iconCalendar;

  @NonNull
  public final ImageView iconEvents;

  @NonNull
  public final ImageView iconExpand;

  @NonNull
  public final ImageView iconFilter;

  @NonNull
  public final ImageView iconList;

  @NonNull
  public final ImageView iconScreen;

  @NonNull
  public final ConstraintLayout listCl;

  /**
   * Found through R.id.pnlFlash, whose id keeps its camel-case spelling, unlike the snake_case ids
   * used for every other view in this layout.
   */
  @NonNull
  public final FrameLayout pnlFlash;

  @NonNull
  public final TextView recEmpty;

  @NonNull
  public final FrameLayout videoFrame;

  /**
   * Eighteen views besides the root are passed positionally; several neighbours share a type, so
   * the argument order in bind must match this list exactly.
   */
  private FragmentViewerRecordingsPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout calendar, @NonNull ConstraintLayout calendarFrame,
      @NonNull TextView dateTv, @NonNull RecyclerView eventList, @NonNull RecyclerView eventRv,
      @NonNull TextView eventStub, @NonNull RecyclerView eventTimer, @NonNull ImageView icBack,
      @NonNull ImageView iconCalendar, @NonNull ImageView iconEvents, @NonNull ImageView iconExpand,
      @NonNull ImageView iconFilter, @NonNull ImageView iconList, @NonNull ImageView iconScreen,
      @NonNull ConstraintLayout listCl, @NonNull FrameLayout pnlFlash, @NonNull TextView recEmpty,
      @NonNull FrameLayout videoFrame) {
    this.rootView = rootView;
    this.calendar = calendar;
    this.calendarFrame = calendarFrame;
    this.dateTv = dateTv;
    this.eventList = eventList;
    this.eventRv = eventRv;
    this.eventStub = eventStub;
    this.eventTimer = eventTimer;
    this.icBack = icBack;
    this.iconCalendar = iconCalendar;
    this.iconEvents = iconEvents;
    this.iconExpand = iconExpand;
    this.iconFilter = iconFilter;
    this.iconList = iconList;
    this.iconScreen = iconScreen;
    this.listCl = listCl;
    this.pnlFlash = pnlFlash;
    this.recEmpty = recEmpty;
    this.videoFrame = videoFrame;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerRecordingsPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerRecordingsPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is given the parent only for layout params; attaching is done afterwards so
    // that bind receives the layout root rather than the parent.
    View root = inflater.inflate(R.layout.fragment_viewer_recordings_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerRecordingsPageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Labelled block: a failed lookup breaks straight to the throw with id still holding its own
    // value. For example, if the last lookup, video_frame, fails, seventeen views have already
    // been found but are discarded, and the message names video_frame.
    missingId: {
      id = R.id.calendar;
      ConstraintLayout calendar = ViewBindings.findChildViewById(rootView, id);
      if (calendar == null) {
        break missingId;
      }

      id = R.id.calendar_frame;
      ConstraintLayout calendarFrame = ViewBindings.findChildViewById(rootView, id);
      if (calendarFrame == null) {
        break missingId;
      }

      id = R.id.date_tv;
      TextView dateTv = ViewBindings.findChildViewById(rootView, id);
      if (dateTv == null) {
        break missingId;
      }

      id = R.id.event_list;
      RecyclerView eventList = ViewBindings.findChildViewById(rootView, id);
      if (eventList == null) {
        break missingId;
      }

      id = R.id.event_rv;
      RecyclerView eventRv = ViewBindings.findChildViewById(rootView, id);
      if (eventRv == null) {
        break missingId;
      }

      id = R.id.event_stub;
      TextView eventStub = ViewBindings.findChildViewById(rootView, id);
      if (eventStub == null) {
        break missingId;
      }

      id = R.id.event_timer;
      RecyclerView eventTimer = ViewBindings.findChildViewById(rootView, id);
      if (eventTimer == null) {
        break missingId;
      }

      // ic_back and icon_filter are also ids in the map page layout; lookups search only beneath
      // the root passed in, so each binding finds the copy in its own layout.
      id = R.id.ic_back;
      ImageView icBack = ViewBindings.findChildViewById(rootView, id);
      if (icBack == null) {
        break missingId;
      }

      id = R.id.icon_calendar;
      ImageView iconCalendar = ViewBindings.findChildViewById(rootView, id);
      if (iconCalendar == null) {
        break missingId;
      }

      id = R.id.icon_events;
      ImageView iconEvents = ViewBindings.findChildViewById(rootView, id);
      if (iconEvents == null) {
        break missingId;
      }

      id = R.id.icon_expand;
      ImageView iconExpand = ViewBindings.findChildViewById(rootView, id);
      if (iconExpand == null) {
        break missingId;
      }

      // The third ImageView in a row of six: a wrong id here would still compile and bind, just to
      // the wrong icon.
      id = R.id.icon_filter;
      ImageView iconFilter = ViewBindings.findChildViewById(rootView, id);
      if (iconFilter == null) {
        break missingId;
      }

      id = R.id.icon_list;
      ImageView iconList = ViewBindings.findChildViewById(rootView, id);
      if (iconList == null) {
        break missingId;
      }

      id = R.id.icon_screen;
      ImageView iconScreen = ViewBindings.findChildViewById(rootView, id);
      if (iconScreen == null) {
        break missingId;
      }

      id = R.id.list_cl;
      ConstraintLayout listCl = ViewBindings.findChildViewById(rootView, id);
      if (listCl == null) {
        break missingId;
      }

      id = R.id.pnlFlash;
      FrameLayout pnlFlash = ViewBindings.findChildViewById(rootView, id);
      if (pnlFlash == null) {
        break missingId;
      }

      id = R.id.rec_empty;
      TextView recEmpty = ViewBindings.findChildViewById(rootView, id);
      if (recEmpty == null) {
        break missingId;
      }

      id = R.id.video_frame;
      FrameLayout videoFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoFrame == null) {
        break missingId;
      }

      // Six ImageView arguments in a row share a type, so swapping any two compiles and silently
      // binds the wrong icon; keep this order matched to the constructor.
      return new FragmentViewerRecordingsPageBinding((ConstraintLayout) rootView, calendar,
          calendarFrame, dateTv, eventList, eventRv, eventStub, eventTimer, icBack, iconCalendar,
          iconEvents, iconExpand, iconFilter, iconList, iconScreen, listCl, pnlFlash, recEmpty,
          videoFrame);
    }
    // Reached only by a break from the block above, so id always names the lookup that returned
    // null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
