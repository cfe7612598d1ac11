/*
 * Binds a dialog layout rooted at a ConstraintLayout and exposes its RecyclerView, CardView and
 * title TextView. inflate produces the view hierarchy, optionally adds it to a parent, and passes
 * the root to bind; bind can also be called on a root inflated elsewhere. bind searches for the
 * three children in a fixed order and returns a binding only when all exist, otherwise it throws
 * naming the first missing id.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class ItemBottomDialogAuxBinding implements ViewBinding {
  /**
   * Only reachable through getRoot, which returns the ConstraintLayout type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView auxRv;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView title;

  private ItemBottomDialogAuxBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView auxRv, @NonNull CardView cardView, @NonNull TextView title) {
    this.rootView = rootView;
    this.auxRv = auxRv;
    this.cardView = cardView;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemBottomDialogAuxBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root keeps no parent layout parameters and is not attached anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemBottomDialogAuxBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Never attaches during inflation; the explicit addView below handles that, so attachToParent
    // true with a null parent throws there.
    View root = inflater.inflate(R.layout.item_bottom_dialog_aux, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemBottomDialogAuxBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // When a view is missing, the block exits with id holding that view's id; if aux_rv and
    // cardView exist but title does not, the message reports title.
    missingId: {
      id = R.id.aux_rv;
      RecyclerView auxRv = ViewBindings.findChildViewById(rootView, id);
      if (auxRv == null) {
        break missingId;
      }

      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new ItemBottomDialogAuxBinding((ConstraintLayout) rootView, auxRv, cardView, title);
    }
    // The numeric id is converted to its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
