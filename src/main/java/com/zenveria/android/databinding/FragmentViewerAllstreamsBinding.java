/*
 * Binds the all-streams viewer layout, a LinearLayout root holding two RecyclerViews: inflate
 * loads R.layout.fragment_viewer_allstreams and passes the root to bind, which finds both lists by
 * id and returns the binding. If either list is absent, bind throws NullPointerException naming
 * the first absent id.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentViewerAllstreamsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView recyclerAllstreams;

  @NonNull
  public final RecyclerView recyclerFavourite;

  private FragmentViewerAllstreamsBinding(@NonNull LinearLayout rootView,
      @NonNull RecyclerView recyclerAllstreams, @NonNull RecyclerView recyclerFavourite) {
    this.rootView = rootView;
    this.recyclerAllstreams = recyclerAllstreams;
    this.recyclerFavourite = recyclerFavourite;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentViewerAllstreamsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentViewerAllstreamsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // If the inflater attached the view itself, inflate would return parent instead of the layout
    // root, and bind would search and cast the wrong view; so parent only supplies LayoutParams
    // and attaching happens below.
    View root = inflater.inflate(R.layout.fragment_viewer_allstreams, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentViewerAllstreamsBinding bind(@NonNull View rootView) {
    // id holds the view currently looked up, so a missing one can be named in the error.
    int id;
    // recycler_allstreams is checked before recycler_favourite, so when both are absent the error
    // names recycler_allstreams.
    missingId: {
      id = R.id.recycler_allstreams;
      RecyclerView recyclerAllstreams = ViewBindings.findChildViewById(rootView, id);
      if (recyclerAllstreams == null) {
        break missingId;
      }

      id = R.id.recycler_favourite;
      RecyclerView recyclerFavourite = ViewBindings.findChildViewById(rootView, id);
      if (recyclerFavourite == null) {
        break missingId;
      }

      // The root must be a LinearLayout, unlike the ConstraintLayout roots of the other screens;
      // any other type fails this cast.
      return new FragmentViewerAllstreamsBinding((LinearLayout) rootView, recyclerAllstreams,
          recyclerFavourite);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
