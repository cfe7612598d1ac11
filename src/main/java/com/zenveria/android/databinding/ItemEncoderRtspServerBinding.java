/*
 * Wraps one inflated item_encoder_rtsp_server row, keeping typed references to its two labels, the
 * address EditText, the transport Spinner and the inner orientation_pick LinearLayout.
 * Construction happens only through bind, which both inflate overloads reach after inflating. bind
 * either returns a binding with every field set or throws.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ItemEncoderRtspServerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView addressTv;

  @NonNull
  public final EditText etAddress1;

  @NonNull
  public final LinearLayout orientationPick;

  /**
   * Typed as Spinner, so the view with id transport_sw1 must be a Spinner or its assignment in
   * bind fails with ClassCastException at run time.
   */
  @NonNull
  public final Spinner transportSw1;

  @NonNull
  public final TextView transportTv;

  private ItemEncoderRtspServerBinding(@NonNull LinearLayout rootView,
      @NonNull TextView addressTv, @NonNull EditText etAddress1,
      @NonNull LinearLayout orientationPick, @NonNull Spinner transportSw1,
      @NonNull TextView transportTv) {
    this.rootView = rootView;
    this.addressTv = addressTv;
    this.etAddress1 = etAddress1;
    this.orientationPick = orientationPick;
    this.transportSw1 = transportSw1;
    this.transportTv = transportTv;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root receives no layout params from a container until
   * something adds it.
   */
  @NonNull
  public static ItemEncoderRtspServerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemEncoderRtspServerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_encoder_rtsp_server, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemEncoderRtspServerBinding bind(@NonNull View rootView) {
    int id;
    // Five lookups run in field order; the first one that returns null jumps past the return to
    // the throw below, and later ids are not checked.
    missingId: {
      id = R.id.addressTv;
      TextView addressTv = ViewBindings.findChildViewById(rootView, id);
      if (addressTv == null) {
        break missingId;
      }

      id = R.id.et_address1;
      EditText etAddress1 = ViewBindings.findChildViewById(rootView, id);
      if (etAddress1 == null) {
        break missingId;
      }

      id = R.id.orientation_pick;
      LinearLayout orientationPick = ViewBindings.findChildViewById(rootView, id);
      if (orientationPick == null) {
        break missingId;
      }

      id = R.id.transport_sw1;
      Spinner transportSw1 = ViewBindings.findChildViewById(rootView, id);
      if (transportSw1 == null) {
        break missingId;
      }

      id = R.id.transportTv;
      TextView transportTv = ViewBindings.findChildViewById(rootView, id);
      if (transportTv == null) {
        break missingId;
      }

      return new ItemEncoderRtspServerBinding((LinearLayout) rootView, addressTv, etAddress1,
          orientationPick, transportSw1, transportTv);
    }
    // getResourceName turns the numeric id into its full resource name for the message, and throws
    // Resources.NotFoundException if the id cannot be resolved.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
