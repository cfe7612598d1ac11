/*
 * Binds the views of the fragment_encoder_settings_about layout, whose root is a ScrollView, to
 * typed fields: two LinearLayout rows, several TextViews and one Spinner. The inflate overloads
 * create the layout and pass its root to bind, or a caller can call bind on a root it already has.
 * bind looks up all nine children in a fixed order and throws on the first one missing. There are
 * no nested bindings, so each field holds the view exactly as found.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentEncoderSettingsAboutBinding implements ViewBinding {
  /**
   * The ScrollView root returned by getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout about;

  @NonNull
  public final LinearLayout aboutDeveloper;

  @NonNull
  public final TextView aboutDeveloperText;

  @NonNull
  public final TextView buildLabel;

  @NonNull
  public final TextView dateLabel;

  /**
   * Field names such as ipvAddress and webaddress follow their layout IDs, ipv_address and
   * webaddress, so renaming an ID in the layout renames the field too.
   */
  @NonNull
  public final TextView ipvAddress;

  /**
   * A Spinner, unlike the TextView fields around it; bind fails at runtime if the view with this
   * ID is of another type.
   */
  @NonNull
  public final Spinner scalingPickSw;

  @NonNull
  public final TextView versionLabel;

  @NonNull
  public final TextView webaddress;

  /**
   * Only bind calls this, after every lookup has succeeded.
   */
  private FragmentEncoderSettingsAboutBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout about, @NonNull LinearLayout aboutDeveloper,
      @NonNull TextView aboutDeveloperText, @NonNull TextView buildLabel,
      @NonNull TextView dateLabel, @NonNull TextView ipvAddress, @NonNull Spinner scalingPickSw,
      @NonNull TextView versionLabel, @NonNull TextView webaddress) {
    this.rootView = rootView;
    this.about = about;
    this.aboutDeveloper = aboutDeveloper;
    this.aboutDeveloperText = aboutDeveloperText;
    this.buildLabel = buildLabel;
    this.dateLabel = dateLabel;
    this.ipvAddress = ipvAddress;
    this.scalingPickSw = scalingPickSw;
    this.versionLabel = versionLabel;
    this.webaddress = webaddress;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEncoderSettingsAboutBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent, so the root's layout_ attributes are not resolved until the view is added to a
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEncoderSettingsAboutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so that the layout root, not the parent, comes back and goes to
    // bind. Attaching is done by hand afterwards.
    View root = inflater.inflate(R.layout.fragment_encoder_settings_about, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEncoderSettingsAboutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The lookups run in field order. The label block is left by a break on the first null, so
    // only the first missing ID appears in the error.
    missingId: {
      id = R.id.about;
      LinearLayout about = ViewBindings.findChildViewById(rootView, id);
      if (about == null) {
        break missingId;
      }

      id = R.id.about_developer;
      LinearLayout aboutDeveloper = ViewBindings.findChildViewById(rootView, id);
      if (aboutDeveloper == null) {
        break missingId;
      }

      id = R.id.about_developer_text;
      TextView aboutDeveloperText = ViewBindings.findChildViewById(rootView, id);
      if (aboutDeveloperText == null) {
        break missingId;
      }

      id = R.id.build_label;
      TextView buildLabel = ViewBindings.findChildViewById(rootView, id);
      if (buildLabel == null) {
        break missingId;
      }

      id = R.id.date_label;
      TextView dateLabel = ViewBindings.findChildViewById(rootView, id);
      if (dateLabel == null) {
        break missingId;
      }

      id = R.id.ipv_address;
      TextView ipvAddress = ViewBindings.findChildViewById(rootView, id);
      if (ipvAddress == null) {
        break missingId;
      }

      id = R.id.scaling_pick_sw;
      Spinner scalingPickSw = ViewBindings.findChildViewById(rootView, id);
      if (scalingPickSw == null) {
        break missingId;
      }

      id = R.id.version_label;
      TextView versionLabel = ViewBindings.findChildViewById(rootView, id);
      if (versionLabel == null) {
        break missingId;
      }

      id = R.id.webaddress;
      TextView webaddress = ViewBindings.findChildViewById(rootView, id);
      if (webaddress == null) {
        break missingId;
      }

      // Casts the root to ScrollView; a layout with another root type throws a ClassCastException
      // here.
      return new FragmentEncoderSettingsAboutBinding((ScrollView) rootView, about, aboutDeveloper,
          aboutDeveloperText, buildLabel, dateLabel, ipvAddress, scalingPickSw, versionLabel,
          webaddress);
    }
    // id still holds the last ID tried, which is the missing one; its resource name gives the
    // message its readable form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
