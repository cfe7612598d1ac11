/*
 * Holds typed references to the views of the fragment_viewer_main layout so callers reach them
 * without repeated lookups. Either inflate overload creates the layout and hands its root to bind.
 * bind finds each required child by id, wraps the included toolbar in its own AppToolbarBinding,
 * and passes everything to the private constructor. A missing child stops binding with a
 * NullPointerException that names that id, so an instance exists only when every field has been
 * filled.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

@SuppressWarnings("deprecation")
public final class FragmentViewerMainBinding implements ViewBinding {
  /**
   * The layout root, kept private and exposed only through getRoot; bind requires it to be a
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout activeOnly;

  @NonNull
  public final SwitchCompat activeOnlySw;

  @NonNull
  public final TextView allStreams;

  @NonNull
  public final TextView favTv;

  @NonNull
  public final ConstraintLayout favoriteOnly;

  @NonNull
  public final SwitchCompat favouriteOnlySw;

  @NonNull
  public final TextView showTv;

  @NonNull
  public final FrameLayout streamFrame;

  /**
   * Holds the nested binding of the included toolbar rather than the bare view, so the toolbar's
   * own children are reached through this object.
   */
  @NonNull
  public final AppToolbarBinding toolbarMain;

  private FragmentViewerMainBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout activeOnly, @NonNull SwitchCompat activeOnlySw,
      @NonNull TextView allStreams, @NonNull TextView favTv, @NonNull ConstraintLayout favoriteOnly,
      @NonNull SwitchCompat favouriteOnlySw, @NonNull TextView showTv,
      @NonNull FrameLayout streamFrame, @NonNull AppToolbarBinding toolbarMain) {
    this.rootView = rootView;
    this.activeOnly = activeOnly;
    this.activeOnlySw = activeOnlySw;
    this.allStreams = allStreams;
    this.favTv = favTv;
    this.favoriteOnly = favoriteOnly;
    this.favouriteOnlySw = favouriteOnlySw;
    this.showTv = showTv;
    this.streamFrame = streamFrame;
    this.toolbarMain = toolbarMain;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerMainBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching; the caller adds getRoot() to a hierarchy
    // itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is told not to attach, so it returns the layout's own root rather than the
    // parent; the parent still supplies layout params, and attaching is done by hand below so that
    // bind receives that root.
    View root = inflater.inflate(R.layout.fragment_viewer_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerMainBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Labelled block: each failed lookup breaks out past the return, leaving id set to the view
    // that was missing. For example, if active_only is found but active_only_sw is not, id stays
    // at R.id.active_only_sw and the message names that id.
    missingId: {
      id = R.id.active_only;
      ConstraintLayout activeOnly = ViewBindings.findChildViewById(rootView, id);
      if (activeOnly == null) {
        break missingId;
      }

      id = R.id.active_only_sw;
      SwitchCompat activeOnlySw = ViewBindings.findChildViewById(rootView, id);
      if (activeOnlySw == null) {
        break missingId;
      }

      id = R.id.all_streams;
      TextView allStreams = ViewBindings.findChildViewById(rootView, id);
      if (allStreams == null) {
        break missingId;
      }

      id = R.id.fav_tv;
      TextView favTv = ViewBindings.findChildViewById(rootView, id);
      if (favTv == null) {
        break missingId;
      }

      id = R.id.favorite_only;
      ConstraintLayout favoriteOnly = ViewBindings.findChildViewById(rootView, id);
      if (favoriteOnly == null) {
        break missingId;
      }

      id = R.id.favourite_only_sw;
      SwitchCompat favouriteOnlySw = ViewBindings.findChildViewById(rootView, id);
      if (favouriteOnlySw == null) {
        break missingId;
      }

      id = R.id.show_tv;
      TextView showTv = ViewBindings.findChildViewById(rootView, id);
      if (showTv == null) {
        break missingId;
      }

      id = R.id.stream_frame;
      FrameLayout streamFrame = ViewBindings.findChildViewById(rootView, id);
      if (streamFrame == null) {
        break missingId;
      }

      id = R.id.toolbar_main;
      // Looked up as a plain View because only its nested binding is stored;
      // AppToolbarBinding.bind then resolves the toolbar's children from it.
      View toolbarMain = ViewBindings.findChildViewById(rootView, id);
      if (toolbarMain == null) {
        break missingId;
      }
      AppToolbarBinding binding_toolbarMain = AppToolbarBinding.bind(toolbarMain);

      // The cast assumes the layout root is a ConstraintLayout; a different root type would fail
      // here with a ClassCastException, after every lookup has already succeeded.
      return new FragmentViewerMainBinding((ConstraintLayout) rootView, activeOnly, activeOnlySw,
          allStreams, favTv, favoriteOnly, favouriteOnlySw, showTv, streamFrame,
          binding_toolbarMain);
    }
    // Reached only through a break; getResourceName turns the numeric id into a readable resource
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
