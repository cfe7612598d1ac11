/*
 * Gives typed access to the views of one inflated layout: either inflate overload inflates the
 * layout and passes its root to bind, which finds fourteen required child views by id in a fixed
 * order. Only when every lookup succeeds does bind cast the root to ScrollView and call the
 * private constructor, so no instance exists with a null field. The first id with no view under
 * the root stops the lookups and is named in the thrown NullPointerException. The object holds no
 * other state; getRoot and the public final fields are all it offers.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentEncoderSettingsProfilesBinding implements ViewBinding {
  /**
   * Set only from the view given to bind, after its cast, so it is the very object inflated or
   * passed in.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * bind fills each public field from the id whose snake-case name matches it, as autoChange from
   * auto_change and etAutoChangeTime from et_auto_change_time; the NonNull marks hold because bind
   * throws rather than store a null.
   */
  @NonNull
  public final LinearLayout autoChange;

  @NonNull
  public final SwitchCompat autoChangeSw;

  @NonNull
  public final LinearLayout autoChangeTime;

  @NonNull
  public final LinearLayout autoDec;

  @NonNull
  public final SwitchCompat autoDecSw;

  @NonNull
  public final View divider;

  @NonNull
  public final TextView editProfiles;

  @NonNull
  public final EditText etAutoChangeTime;

  @NonNull
  public final LinearLayout profilePick;

  @NonNull
  public final Spinner profilePickSw;

  @NonNull
  public final RecyclerView profilesRv;

  @NonNull
  public final LinearLayout progressiveProfile;

  @NonNull
  public final SwitchCompat progressiveProfileSw;

  @NonNull
  public final TextView targetProfile;

  /**
   * Private, so bind is the only caller, and it passes arguments only after each has been checked
   * for null.
   */
  private FragmentEncoderSettingsProfilesBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout autoChange, @NonNull SwitchCompat autoChangeSw,
      @NonNull LinearLayout autoChangeTime, @NonNull LinearLayout autoDec,
      @NonNull SwitchCompat autoDecSw, @NonNull View divider, @NonNull TextView editProfiles,
      @NonNull EditText etAutoChangeTime, @NonNull LinearLayout profilePick,
      @NonNull Spinner profilePickSw, @NonNull RecyclerView profilesRv,
      @NonNull LinearLayout progressiveProfile, @NonNull SwitchCompat progressiveProfileSw,
      @NonNull TextView targetProfile) {
    this.rootView = rootView;
    this.autoChange = autoChange;
    this.autoChangeSw = autoChangeSw;
    this.autoChangeTime = autoChangeTime;
    this.autoDec = autoDec;
    this.autoDecSw = autoDecSw;
    this.divider = divider;
    this.editProfiles = editProfiles;
    this.etAutoChangeTime = etAutoChangeTime;
    this.profilePick = profilePick;
    this.profilePickSw = profilePickSw;
    this.profilesRv = profilesRv;
    this.progressiveProfile = progressiveProfile;
    this.progressiveProfileSw = progressiveProfileSw;
    this.targetProfile = targetProfile;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEncoderSettingsProfilesBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout root's own layout_ attributes get no parent to build layout
    // params from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEncoderSettingsProfilesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the inflater returns the layout root, not the parent, which is
    // what bind must receive; the parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_encoder_settings_profiles, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly; the view is
    // attached before bind runs, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEncoderSettingsProfilesBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The order of the checks below decides which id is reported: with both auto_dec and divider
    // absent, the fourth check breaks first and the message names auto_dec.
    missingId: {
      id = R.id.auto_change;
      // findChildViewById searches the views under rootView and returns null when none has the id;
      // the result is assigned to the declared type, so a view of another class with this id fails
      // with ClassCastException, not a missing-view error.
      LinearLayout autoChange = ViewBindings.findChildViewById(rootView, id);
      if (autoChange == null) {
        break missingId;
      }

      id = R.id.auto_change_sw;
      SwitchCompat autoChangeSw = ViewBindings.findChildViewById(rootView, id);
      if (autoChangeSw == null) {
        break missingId;
      }

      id = R.id.auto_change_time;
      LinearLayout autoChangeTime = ViewBindings.findChildViewById(rootView, id);
      if (autoChangeTime == null) {
        break missingId;
      }

      id = R.id.auto_dec;
      LinearLayout autoDec = ViewBindings.findChildViewById(rootView, id);
      if (autoDec == null) {
        break missingId;
      }

      id = R.id.auto_dec_sw;
      SwitchCompat autoDecSw = ViewBindings.findChildViewById(rootView, id);
      if (autoDecSw == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.edit_profiles;
      TextView editProfiles = ViewBindings.findChildViewById(rootView, id);
      if (editProfiles == null) {
        break missingId;
      }

      id = R.id.et_auto_change_time;
      EditText etAutoChangeTime = ViewBindings.findChildViewById(rootView, id);
      if (etAutoChangeTime == null) {
        break missingId;
      }

      id = R.id.profile_pick;
      LinearLayout profilePick = ViewBindings.findChildViewById(rootView, id);
      if (profilePick == null) {
        break missingId;
      }

      id = R.id.profile_pick_sw;
      Spinner profilePickSw = ViewBindings.findChildViewById(rootView, id);
      if (profilePickSw == null) {
        break missingId;
      }

      id = R.id.profiles_rv;
      RecyclerView profilesRv = ViewBindings.findChildViewById(rootView, id);
      if (profilesRv == null) {
        break missingId;
      }

      id = R.id.progressive_profile;
      LinearLayout progressiveProfile = ViewBindings.findChildViewById(rootView, id);
      if (progressiveProfile == null) {
        break missingId;
      }

      id = R.id.progressive_profile_sw;
      SwitchCompat progressiveProfileSw = ViewBindings.findChildViewById(rootView, id);
      if (progressiveProfileSw == null) {
        break missingId;
      }

      id = R.id.target_profile;
      TextView targetProfile = ViewBindings.findChildViewById(rootView, id);
      if (targetProfile == null) {
        break missingId;
      }

      // Reached only after all fourteen lookups return views; the cast then needs the root itself
      // to be a ScrollView.
      return new FragmentEncoderSettingsProfilesBinding((ScrollView) rootView, autoChange,
          autoChangeSw, autoChangeTime, autoDec, autoDecSw, divider, editProfiles, etAutoChangeTime,
          profilePick, profilePickSw, profilesRv, progressiveProfile, progressiveProfileSw,
          targetProfile);
    }
    // Reached only through a break, with id still holding the lookup that returned null;
    // getResourceName expands it to its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
