/*
 * Binds the viewer_item_cell layout, keeping six views under a ConstraintLayout root: a fav_pick
 * container, online and offline icons, a favourite icon, a name label and a stream_card CardView.
 * bind looks up all six in declaration order and creates the binding only if none is missing. Both
 * inflate overloads call it with the freshly inflated root.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ViewerItemCellBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout favPick;

  /**
   * icOffline and icOnline are separate ImageViews; this class only exposes them and sets no
   * visibility on either.
   */
  @NonNull
  public final ImageView icOffline;

  @NonNull
  public final ImageView icOnline;

  @NonNull
  public final CardView streamCard;

  @NonNull
  public final ImageView streamFavourite;

  @NonNull
  public final TextView streamName;

  /**
   * Private and reached only from bind, so no field can hold null.
   */
  private ViewerItemCellBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout favPick, @NonNull ImageView icOffline, @NonNull ImageView icOnline,
      @NonNull CardView streamCard, @NonNull ImageView streamFavourite,
      @NonNull TextView streamName) {
    this.rootView = rootView;
    this.favPick = favPick;
    this.icOffline = icOffline;
    this.icOnline = icOnline;
    this.streamCard = streamCard;
    this.streamFavourite = streamFavourite;
    this.streamName = streamName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ViewerItemCellBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Throws NullPointerException from addView if attachToParent is true and parent is null, since
   * only the inflater tolerates a null parent.
   */
  @NonNull
  public static ViewerItemCellBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.viewer_item_cell, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ViewerItemCellBinding bind(@NonNull View rootView) {
    int id;
    // Each failed lookup breaks out with id naming that view; for example, with fav_pick and both
    // icons present but stream_card absent, the throw reports stream_card and the remaining two
    // ids are never checked.
    missingId: {
      id = R.id.fav_pick;
      ConstraintLayout favPick = ViewBindings.findChildViewById(rootView, id);
      if (favPick == null) {
        break missingId;
      }

      id = R.id.ic_offline;
      ImageView icOffline = ViewBindings.findChildViewById(rootView, id);
      if (icOffline == null) {
        break missingId;
      }

      id = R.id.ic_online;
      ImageView icOnline = ViewBindings.findChildViewById(rootView, id);
      if (icOnline == null) {
        break missingId;
      }

      id = R.id.stream_card;
      CardView streamCard = ViewBindings.findChildViewById(rootView, id);
      if (streamCard == null) {
        break missingId;
      }

      id = R.id.stream_favourite;
      ImageView streamFavourite = ViewBindings.findChildViewById(rootView, id);
      if (streamFavourite == null) {
        break missingId;
      }

      id = R.id.stream_name;
      TextView streamName = ViewBindings.findChildViewById(rootView, id);
      if (streamName == null) {
        break missingId;
      }

      return new ViewerItemCellBinding((ConstraintLayout) rootView, favPick, icOffline, icOnline,
          streamCard, streamFavourite, streamName);
    }
    // Converts the numeric id back to its resource name for the message, looking it up in
    // rootView's resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
