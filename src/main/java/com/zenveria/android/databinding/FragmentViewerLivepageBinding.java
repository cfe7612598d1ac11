/*
 * Binds the live viewer layout: inflate loads R.layout.fragment_viewer_livepage and passes its
 * root to bind, which resolves each child view by id and hands them to the private constructor in
 * field order. Twenty-five children are required, and the first absent one aborts binding with a
 * NullPointerException naming its id. Six ConstraintLayout panels are optional and are stored as
 * null when the layout lacks them. The remaining fields are seventeen ImageViews, five TextViews
 * and two FrameLayouts, all final, and callers must null-check the optional panels before use.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentViewerLivepageBinding implements ViewBinding {
  /**
   * Root returned by getRoot; bind casts the incoming view to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Optional: null when the inflated layout has no infoPanel, so every use must check for null
   * first.
   */
  @Nullable
  public final ConstraintLayout infoPanel;

  @NonNull
  public final ImageView ivAux;

  @NonNull
  public final ImageView ivBookmark;

  @NonNull
  public final ImageView ivCam;

  @NonNull
  public final ImageView ivClose;

  @NonNull
  public final ImageView ivHideUI;

  @NonNull
  public final ImageView ivMap;

  @NonNull
  public final ImageView ivPreset;

  @NonNull
  public final ImageView ivProfiles;

  @NonNull
  public final ImageView ivPtt;

  @NonNull
  public final ImageView ivRec;

  @NonNull
  public final ImageView ivRecStatus;

  @NonNull
  public final ImageView ivScreen;

  @NonNull
  public final ImageView ivShowUI;

  @NonNull
  public final ImageView ivTour;

  @NonNull
  public final ImageView ivZoomIn;

  @NonNull
  public final ImageView ivZoomOut;

  /**
   * Optional like infoPanel; null if the layout lacks leftPanel.
   */
  @Nullable
  public final ConstraintLayout leftPanel;

  @NonNull
  public final TextView mapTv;

  /**
   * Unlike the other panel containers, navPanel is required, so this field is never null in a
   * bound instance.
   */
  @NonNull
  public final ConstraintLayout navPanel;

  @NonNull
  public final FrameLayout pnlFlash;

  /**
   * Optional; null when the layout has no pttPanel.
   */
  @Nullable
  public final ConstraintLayout pttPanel;

  @NonNull
  public final ImageView ptzLock;

  @NonNull
  public final TextView recTv;

  /**
   * Optional; null when the layout has no rightPanel.
   */
  @Nullable
  public final ConstraintLayout rightPanel;

  /**
   * Optional; null when the layout has no topPanel.
   */
  @Nullable
  public final ConstraintLayout topPanel;

  @NonNull
  public final TextView tvCodec;

  @NonNull
  public final TextView tvKbps;

  @NonNull
  public final FrameLayout videoFrame;

  @NonNull
  public final TextView w84s;

  /**
   * Optional; null when the layout has no zoomPanel.
   */
  @Nullable
  public final ConstraintLayout zoomPanel;

  /**
   * Arguments arrive from bind in field order, with the required ones already checked and the six
   * panels possibly null; swapping two arguments of the same type, such as two ImageViews, would
   * still compile but would bind the wrong views.
   */
  private FragmentViewerLivepageBinding(@NonNull ConstraintLayout rootView,
      @Nullable ConstraintLayout infoPanel, @NonNull ImageView ivAux, @NonNull ImageView ivBookmark,
      @NonNull ImageView ivCam, @NonNull ImageView ivClose, @NonNull ImageView ivHideUI,
      @NonNull ImageView ivMap, @NonNull ImageView ivPreset, @NonNull ImageView ivProfiles,
      @NonNull ImageView ivPtt, @NonNull ImageView ivRec, @NonNull ImageView ivRecStatus,
      @NonNull ImageView ivScreen, @NonNull ImageView ivShowUI, @NonNull ImageView ivTour,
      @NonNull ImageView ivZoomIn, @NonNull ImageView ivZoomOut,
      @Nullable ConstraintLayout leftPanel, @NonNull TextView mapTv,
      @NonNull ConstraintLayout navPanel, @NonNull FrameLayout pnlFlash,
      @Nullable ConstraintLayout pttPanel, @NonNull ImageView ptzLock, @NonNull TextView recTv,
      @Nullable ConstraintLayout rightPanel, @Nullable ConstraintLayout topPanel,
      @NonNull TextView tvCodec, @NonNull TextView tvKbps, @NonNull FrameLayout videoFrame,
      @NonNull TextView w84s, @Nullable ConstraintLayout zoomPanel) {
    this.rootView = rootView;
    this.infoPanel = infoPanel;
    this.ivAux = ivAux;
    this.ivBookmark = ivBookmark;
    this.ivCam = ivCam;
    this.ivClose = ivClose;
    this.ivHideUI = ivHideUI;
    this.ivMap = ivMap;
    this.ivPreset = ivPreset;
    this.ivProfiles = ivProfiles;
    this.ivPtt = ivPtt;
    this.ivRec = ivRec;
    this.ivRecStatus = ivRecStatus;
    this.ivScreen = ivScreen;
    this.ivShowUI = ivShowUI;
    this.ivTour = ivTour;
    this.ivZoomIn = ivZoomIn;
    this.ivZoomOut = ivZoomOut;
    this.leftPanel = leftPanel;
    this.mapTv = mapTv;
    this.navPanel = navPanel;
    this.pnlFlash = pnlFlash;
    this.pttPanel = pttPanel;
    this.ptzLock = ptzLock;
    this.recTv = recTv;
    this.rightPanel = rightPanel;
    this.topPanel = topPanel;
    this.tvCodec = tvCodec;
    this.tvKbps = tvKbps;
    this.videoFrame = videoFrame;
    this.w84s = w84s;
    this.zoomPanel = zoomPanel;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Overload with no parent; the root receives no container LayoutParams and stays detached.
   */
  @NonNull
  public static FragmentViewerLivepageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerLivepageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToParent true, inflate would return parent rather than the layout root, and bind
    // would then search and cast the wrong view, so the root is attached by hand below.
    View root = inflater.inflate(R.layout.fragment_viewer_livepage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Required views are checked one by one in field order, and the first absent one ends binding
   * with an exception; optional panels are looked up without any check.
   */
  @NonNull
  public static FragmentViewerLivepageBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the error.
    // The panels infoPanel, leftPanel, pttPanel, rightPanel, topPanel and zoomPanel are optional.
    int id;
    // infoPanel is searched before id is first assigned; Java allows this because no break occurs
    // until id is set for iv_aux, and the optional lookups never change id.
    missingId: {
      ConstraintLayout infoPanel = ViewBindings.findChildViewById(rootView, R.id.infoPanel);

      id = R.id.iv_aux;
      ImageView ivAux = ViewBindings.findChildViewById(rootView, id);
      if (ivAux == null) {
        break missingId;
      }

      id = R.id.iv_bookmark;
      ImageView ivBookmark = ViewBindings.findChildViewById(rootView, id);
      if (ivBookmark == null) {
        break missingId;
      }

      id = R.id.iv_cam;
      ImageView ivCam = ViewBindings.findChildViewById(rootView, id);
      if (ivCam == null) {
        break missingId;
      }

      id = R.id.iv_close;
      ImageView ivClose = ViewBindings.findChildViewById(rootView, id);
      if (ivClose == null) {
        break missingId;
      }

      id = R.id.iv_hideUI;
      ImageView ivHideUI = ViewBindings.findChildViewById(rootView, id);
      if (ivHideUI == null) {
        break missingId;
      }

      id = R.id.iv_map;
      ImageView ivMap = ViewBindings.findChildViewById(rootView, id);
      if (ivMap == null) {
        break missingId;
      }

      id = R.id.iv_preset;
      ImageView ivPreset = ViewBindings.findChildViewById(rootView, id);
      if (ivPreset == null) {
        break missingId;
      }

      id = R.id.iv_profiles;
      ImageView ivProfiles = ViewBindings.findChildViewById(rootView, id);
      if (ivProfiles == null) {
        break missingId;
      }

      id = R.id.iv_ptt;
      ImageView ivPtt = ViewBindings.findChildViewById(rootView, id);
      if (ivPtt == null) {
        break missingId;
      }

      id = R.id.iv_rec;
      ImageView ivRec = ViewBindings.findChildViewById(rootView, id);
      if (ivRec == null) {
        break missingId;
      }

      // This id is spelled ivRecStatus in camelCase, unlike the underscored iv_ ids around it, and
      // the layout id must keep that exact spelling.
      id = R.id.ivRecStatus;
      ImageView ivRecStatus = ViewBindings.findChildViewById(rootView, id);
      if (ivRecStatus == null) {
        break missingId;
      }

      id = R.id.iv_screen;
      ImageView ivScreen = ViewBindings.findChildViewById(rootView, id);
      if (ivScreen == null) {
        break missingId;
      }

      id = R.id.iv_showUI;
      ImageView ivShowUI = ViewBindings.findChildViewById(rootView, id);
      if (ivShowUI == null) {
        break missingId;
      }

      id = R.id.iv_tour;
      ImageView ivTour = ViewBindings.findChildViewById(rootView, id);
      if (ivTour == null) {
        break missingId;
      }

      id = R.id.iv_zoomIn;
      ImageView ivZoomIn = ViewBindings.findChildViewById(rootView, id);
      if (ivZoomIn == null) {
        break missingId;
      }

      id = R.id.iv_zoomOut;
      ImageView ivZoomOut = ViewBindings.findChildViewById(rootView, id);
      if (ivZoomOut == null) {
        break missingId;
      }

      // A missing leftPanel yields null here instead of an error; id still holds iv_zoomOut but is
      // not read, since no break follows this lookup.
      ConstraintLayout leftPanel = ViewBindings.findChildViewById(rootView, R.id.leftPanel);

      id = R.id.map_tv;
      TextView mapTv = ViewBindings.findChildViewById(rootView, id);
      if (mapTv == null) {
        break missingId;
      }

      id = R.id.navPanel;
      ConstraintLayout navPanel = ViewBindings.findChildViewById(rootView, id);
      if (navPanel == null) {
        break missingId;
      }

      id = R.id.pnlFlash;
      FrameLayout pnlFlash = ViewBindings.findChildViewById(rootView, id);
      if (pnlFlash == null) {
        break missingId;
      }

      // Optional pttPanel: stored as null when absent, with no effect on later lookups.
      ConstraintLayout pttPanel = ViewBindings.findChildViewById(rootView, R.id.pttPanel);

      id = R.id.ptz_lock;
      ImageView ptzLock = ViewBindings.findChildViewById(rootView, id);
      if (ptzLock == null) {
        break missingId;
      }

      id = R.id.rec_tv;
      TextView recTv = ViewBindings.findChildViewById(rootView, id);
      if (recTv == null) {
        break missingId;
      }

      // rightPanel and topPanel are likewise optional and unchecked.
      ConstraintLayout rightPanel = ViewBindings.findChildViewById(rootView, R.id.rightPanel);

      ConstraintLayout topPanel = ViewBindings.findChildViewById(rootView, R.id.topPanel);

      id = R.id.tv_codec;
      TextView tvCodec = ViewBindings.findChildViewById(rootView, id);
      if (tvCodec == null) {
        break missingId;
      }

      id = R.id.tv_kbps;
      TextView tvKbps = ViewBindings.findChildViewById(rootView, id);
      if (tvKbps == null) {
        break missingId;
      }

      // videoFrame is required: a layout without it fails here even after 23 successful required
      // lookups, and the error names videoFrame.
      id = R.id.videoFrame;
      FrameLayout videoFrame = ViewBindings.findChildViewById(rootView, id);
      if (videoFrame == null) {
        break missingId;
      }

      id = R.id.w84s;
      TextView w84s = ViewBindings.findChildViewById(rootView, id);
      if (w84s == null) {
        break missingId;
      }

      // zoomPanel is the last optional lookup; reaching the constructor means all 25 required
      // views were found.
      ConstraintLayout zoomPanel = ViewBindings.findChildViewById(rootView, R.id.zoomPanel);

      return new FragmentViewerLivepageBinding((ConstraintLayout) rootView, infoPanel, ivAux,
          ivBookmark, ivCam, ivClose, ivHideUI, ivMap, ivPreset, ivProfiles, ivPtt, ivRec,
          ivRecStatus, ivScreen, ivShowUI, ivTour, ivZoomIn, ivZoomOut, leftPanel, mapTv, navPanel,
          pnlFlash, pttPanel, ptzLock, recTv, rightPanel, topPanel, tvCodec, tvKbps, videoFrame,
          w84s, zoomPanel);
    }
    // Only reached after a break, so id names the absent required view and never an optional
    // panel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
