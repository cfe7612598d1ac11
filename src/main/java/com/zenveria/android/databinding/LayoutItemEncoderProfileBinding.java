/*
 * Binds the layout_item_encoder_profile layout, exposing a profile ImageView, a profileName
 * TextView and a stream_card CardView under a ConstraintLayout root. Each instance is made by bind
 * after all three lookups succeed. The inflate overloads inflate the layout and then call bind on
 * its root.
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

public final class LayoutItemEncoderProfileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView profile;

  @NonNull
  public final TextView profileName;

  /**
   * The view with id stream_card must be a CardView, or its assignment in bind fails with
   * ClassCastException.
   */
  @NonNull
  public final CardView streamCard;

  private LayoutItemEncoderProfileBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView profile, @NonNull TextView profileName, @NonNull CardView streamCard) {
    this.rootView = rootView;
    this.profile = profile;
    this.profileName = profileName;
    this.streamCard = streamCard;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Produces a detached root; a caller must add getRoot() to a container itself.
   */
  @NonNull
  public static LayoutItemEncoderProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LayoutItemEncoderProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.layout_item_encoder_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LayoutItemEncoderProfileBinding bind(@NonNull View rootView) {
    int id;
    // The block label lets every failed lookup jump to one shared throw; id is updated before each
    // lookup so the throw reports the view that was missing.
    missingId: {
      id = R.id.profile;
      ImageView profile = ViewBindings.findChildViewById(rootView, id);
      if (profile == null) {
        break missingId;
      }

      id = R.id.profile_name;
      TextView profileName = ViewBindings.findChildViewById(rootView, id);
      if (profileName == null) {
        break missingId;
      }

      id = R.id.stream_card;
      CardView streamCard = ViewBindings.findChildViewById(rootView, id);
      if (streamCard == null) {
        break missingId;
      }

      return new LayoutItemEncoderProfileBinding((ConstraintLayout) rootView, profile, profileName,
          streamCard);
    }
    // The resource name includes package and type, so a missing profile_name appears in the
    // NullPointerException message as a full resource name rather than a number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
