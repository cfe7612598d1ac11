/*
 * Binds a dialog layout whose root is a CardView and exposes six children: an EditText, four
 * TextViews and a LinearLayout. inflate creates the hierarchy without attaching, optionally adds
 * it to the parent, then passes the root to bind, which may also be called directly on a root
 * inflated elsewhere. bind resolves the six ids in a fixed order and returns a binding only when
 * all are present; the first missing id ends the search and is reported in the exception, so a
 * returned binding never holds a null view.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ItemChoiceDialogBinding implements ViewBinding {
  /**
   * Unlike the other children, kept private and exposed only by getRoot, typed as CardView.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final EditText etChoice;

  @NonNull
  public final TextView subtitleTv;

  @NonNull
  public final LinearLayout textFrame;

  @NonNull
  public final TextView titleTv;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvOk;

  private ItemChoiceDialogBinding(@NonNull CardView rootView, @NonNull EditText etChoice,
      @NonNull TextView subtitleTv, @NonNull LinearLayout textFrame, @NonNull TextView titleTv,
      @NonNull TextView tvCancel, @NonNull TextView tvOk) {
    this.rootView = rootView;
    this.etChoice = etChoice;
    this.subtitleTv = subtitleTv;
    this.textFrame = textFrame;
    this.titleTv = titleTv;
    this.tvCancel = tvCancel;
    this.tvOk = tvOk;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemChoiceDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the dialog root inflates without parent layout parameters and is not
    // attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemChoiceDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout parameters here; attaching is a separate addView that
    // runs when attachToParent is true and needs a non-null parent.
    View root = inflater.inflate(R.layout.item_choice_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemChoiceDialogBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Order is et_choice, subtitle_tv, text_frame, title_tv, tv_cancel, tv_ok; id is set before
    // each search, so if text_frame is missing the exception names text_frame and the last three
    // ids are never searched.
    missingId: {
      id = R.id.et_choice;
      EditText etChoice = ViewBindings.findChildViewById(rootView, id);
      if (etChoice == null) {
        break missingId;
      }

      id = R.id.subtitle_tv;
      TextView subtitleTv = ViewBindings.findChildViewById(rootView, id);
      if (subtitleTv == null) {
        break missingId;
      }

      id = R.id.text_frame;
      LinearLayout textFrame = ViewBindings.findChildViewById(rootView, id);
      if (textFrame == null) {
        break missingId;
      }

      id = R.id.title_tv;
      TextView titleTv = ViewBindings.findChildViewById(rootView, id);
      if (titleTv == null) {
        break missingId;
      }

      id = R.id.tv_cancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tv_ok;
      TextView tvOk = ViewBindings.findChildViewById(rootView, id);
      if (tvOk == null) {
        break missingId;
      }

      // Throws ClassCastException if the inflated root is not a CardView, even when every child
      // was found.
      return new ItemChoiceDialogBinding((CardView) rootView, etChoice, subtitleTv, textFrame,
          titleTv, tvCancel, tvOk);
    }
    // getResourceName maps the failing id to its resource name so the message identifies the
    // absent view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
