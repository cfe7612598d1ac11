/*
 * Binds the fragment_viewer_map_page layout: a ConstraintLayout root holding a bottom panel, two
 * ImageViews and a Google Maps MapView. inflate builds the layout and passes its root to bind,
 * which looks up the four children in a fixed order and builds the binding only if all four are
 * found. Otherwise it throws a NullPointerException naming the first missing id.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.gms.maps.MapView;
import com.zenveria.android.R;

@SuppressWarnings("deprecation")
public final class FragmentViewerMapPageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout bottomPanel;

  @NonNull
  public final ImageView icBack;

  @NonNull
  public final ImageView iconFilter;

  /**
   * Only holds the map view; nothing here forwards lifecycle calls to it or requests a map, so
   * that is left to the caller.
   */
  @NonNull
  public final MapView mapView;

  private FragmentViewerMapPageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout bottomPanel, @NonNull ImageView icBack,
      @NonNull ImageView iconFilter, @NonNull MapView mapView) {
    this.rootView = rootView;
    this.bottomPanel = bottomPanel;
    this.icBack = icBack;
    this.iconFilter = iconFilter;
    this.mapView = mapView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerMapPageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerMapPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater never attaches; attaching by hand keeps the returned view as the layout root
    // that bind expects.
    View root = inflater.inflate(R.layout.fragment_viewer_map_page, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerMapPageBinding bind(@NonNull View rootView) {
    // Each lookup records its id so that a missing view can be reported by name.
    int id;
    // Lookups run in field order and stop at the first failure. If only map_view is absent, the
    // three earlier lookups succeed and id is left at R.id.map_view for the message.
    missingId: {
      id = R.id.bottom_panel;
      ConstraintLayout bottomPanel = ViewBindings.findChildViewById(rootView, id);
      if (bottomPanel == null) {
        break missingId;
      }

      id = R.id.ic_back;
      ImageView icBack = ViewBindings.findChildViewById(rootView, id);
      if (icBack == null) {
        break missingId;
      }

      id = R.id.icon_filter;
      ImageView iconFilter = ViewBindings.findChildViewById(rootView, id);
      if (iconFilter == null) {
        break missingId;
      }

      id = R.id.map_view;
      MapView mapView = ViewBindings.findChildViewById(rootView, id);
      if (mapView == null) {
        break missingId;
      }

      // The two ImageView arguments share a type, so swapping icBack and iconFilter would still
      // compile; the order must match the constructor parameters.
      return new FragmentViewerMapPageBinding((ConstraintLayout) rootView, bottomPanel, icBack,
          iconFilter, mapView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
