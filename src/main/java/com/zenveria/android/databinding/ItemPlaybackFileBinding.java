/*
 * Holds the views of an item_playback_file row: a file icon, a name label and a size label under a
 * ConstraintLayout root. Both inflate overloads inflate the layout detached and hand the result to
 * bind. bind validates the three children and builds the only kind of instance this class allows.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ItemPlaybackFileBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView fileSize;

  /**
   * Declared as ImageView, so the view with id ic_file must be an ImageView or its assignment in
   * bind throws ClassCastException.
   */
  @NonNull
  public final ImageView icFile;

  @NonNull
  public final TextView tvName;

  private ItemPlaybackFileBinding(@NonNull ConstraintLayout rootView, @NonNull TextView fileSize,
      @NonNull ImageView icFile, @NonNull TextView tvName) {
    this.rootView = rootView;
    this.fileSize = fileSize;
    this.icFile = icFile;
    this.tvName = tvName;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaybackFileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemPlaybackFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is forced off here so that the inflater returns the inflated root itself rather
    // than the parent, which bind needs.
    View root = inflater.inflate(R.layout.item_playback_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaybackFileBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in the order file_size, ic_file, tv_name, which decides which id the exception
    // reports when several are missing.
    missingId: {
      id = R.id.file_size;
      TextView fileSize = ViewBindings.findChildViewById(rootView, id);
      if (fileSize == null) {
        break missingId;
      }

      id = R.id.ic_file;
      ImageView icFile = ViewBindings.findChildViewById(rootView, id);
      if (icFile == null) {
        break missingId;
      }

      id = R.id.tv_name;
      TextView tvName = ViewBindings.findChildViewById(rootView, id);
      if (tvName == null) {
        break missingId;
      }

      return new ItemPlaybackFileBinding((ConstraintLayout) rootView, fileSize, icFile, tvName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
