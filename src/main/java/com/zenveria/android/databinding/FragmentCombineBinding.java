/*
 * Binds the combine fragment layout, whose ConstraintLayout root must contain button_encoder,
 * button_viewer and tv_label; nine other views are looked up but may be absent. bind resolves the
 * ids in alphabetical order. A missing required id ends the block, while a missing optional view
 * is kept as null. All results then go to the private constructor. Callers can use the three
 * required fields directly but must null-check the others before use.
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
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentCombineBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Required; bind throws if button_encoder is absent, and it is the first id checked.
   */
  @NonNull
  public final ConstraintLayout buttonEncoder;

  @NonNull
  public final ConstraintLayout buttonViewer;

  @Nullable
  public final CardView cardEncoder;

  @Nullable
  public final CardView cardViewer;

  @Nullable
  public final ImageView encoderCircle;

  @Nullable
  public final ImageView encoderIcon;

  @Nullable
  public final Guideline guideline;

  @Nullable
  public final ImageView iw;

  @Nullable
  public final TextView logoTV;

  @NonNull
  public final TextView tvLabel;

  @Nullable
  public final ImageView viewerCircle;

  @Nullable
  public final ImageView viewerIcon;

  private FragmentCombineBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout buttonEncoder, @NonNull ConstraintLayout buttonViewer,
      @Nullable CardView cardEncoder, @Nullable CardView cardViewer, @Nullable ImageView encoderCircle,
      @Nullable ImageView encoderIcon, @Nullable Guideline guideline, @Nullable ImageView iw,
      @Nullable TextView logoTV, @NonNull TextView tvLabel, @Nullable ImageView viewerCircle,
      @Nullable ImageView viewerIcon) {
    this.rootView = rootView;
    this.buttonEncoder = buttonEncoder;
    this.buttonViewer = buttonViewer;
    this.cardEncoder = cardEncoder;
    this.cardViewer = cardViewer;
    this.encoderCircle = encoderCircle;
    this.encoderIcon = encoderIcon;
    this.guideline = guideline;
    this.iw = iw;
    this.logoTV = logoTV;
    this.tvLabel = tvLabel;
    this.viewerCircle = viewerCircle;
    this.viewerIcon = viewerIcon;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCombineBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentCombineBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_combine, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentCombineBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing required view; the other views are optional.
    int id;
    missingId: {
      id = R.id.button_encoder;
      ConstraintLayout buttonEncoder = ViewBindings.findChildViewById(rootView, id);
      if (buttonEncoder == null) {
        break missingId;
      }

      id = R.id.button_viewer;
      ConstraintLayout buttonViewer = ViewBindings.findChildViewById(rootView, id);
      if (buttonViewer == null) {
        break missingId;
      }

      // Optional lookups skip the id variable and the null check, because a missing optional view
      // never ends the block; a null result is passed on as is.
      CardView cardEncoder = ViewBindings.findChildViewById(rootView, R.id.card_encoder);

      CardView cardViewer = ViewBindings.findChildViewById(rootView, R.id.card_viewer);

      ImageView encoderCircle = ViewBindings.findChildViewById(rootView, R.id.encoder_circle);

      ImageView encoderIcon = ViewBindings.findChildViewById(rootView, R.id.encoder_icon);

      Guideline guideline = ViewBindings.findChildViewById(rootView, R.id.guideline);

      ImageView iw = ViewBindings.findChildViewById(rootView, R.id.iw);

      TextView logoTV = ViewBindings.findChildViewById(rootView, R.id.logoTV);

      // Checked after the optional lookups that come before it alphabetically; if tv_label is
      // missing, their results are dropped and the exception names tv_label.
      id = R.id.tv_label;
      TextView tvLabel = ViewBindings.findChildViewById(rootView, id);
      if (tvLabel == null) {
        break missingId;
      }

      ImageView viewerCircle = ViewBindings.findChildViewById(rootView, R.id.viewer_circle);

      ImageView viewerIcon = ViewBindings.findChildViewById(rootView, R.id.viewer_icon);

      // Any optional argument may be null here; the cast requires the root to be a
      // ConstraintLayout.
      return new FragmentCombineBinding((ConstraintLayout) rootView, buttonEncoder, buttonViewer,
          cardEncoder, cardViewer, encoderCircle, encoderIcon, guideline, iw, logoTV, tvLabel,
          viewerCircle, viewerIcon);
    }
    // Only button_encoder, button_viewer or tv_label can be named here, since optional misses
    // never break out of the block.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
