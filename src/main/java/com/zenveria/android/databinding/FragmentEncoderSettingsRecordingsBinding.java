/*
 * Gives typed access to the twenty-two required child views of one inflated layout and to its
 * ScrollView root. Both inflate overloads inflate the layout and hand the root to bind; bind looks
 * each view up by id in a fixed order and builds the object through the private constructor only
 * when none is missing. The first absent id stops the lookups and is named in a thrown
 * NullPointerException, so every field of a returned object is set. The instance keeps no state
 * beyond these references.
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
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentEncoderSettingsRecordingsBinding implements ViewBinding {
  /**
   * Holds the view bind received, after its cast, so getRoot returns the same object that was
   * inflated or passed in.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Each public field is filled from the id named like it: snake-case ids map to camel case, as
   * etArchiveSize from et_archive_size, while foldersTV and storageTV come from ids already
   * written that way.
   */
  @NonNull
  public final LinearLayout archiveSize;

  @NonNull
  public final SwitchCompat audioRecSw;

  @NonNull
  public final View divider;

  @NonNull
  public final LinearLayout enableFps;

  @NonNull
  public final LinearLayout enableRec;

  @NonNull
  public final LinearLayout enableResolution;

  @NonNull
  public final Spinner enablerecPickSw;

  @NonNull
  public final EditText etArchiveSize;

  @NonNull
  public final EditText etDuration;

  @NonNull
  public final TextView foldersTV;

  @NonNull
  public final Spinner fpsPickSw;

  @NonNull
  public final LinearLayout preBuffer;

  @NonNull
  public final LinearLayout preBufferDuration;

  @NonNull
  public final SwitchCompat preBufferSw;

  @NonNull
  public final LinearLayout recAudio;

  @NonNull
  public final LinearLayout recAudio2;

  @NonNull
  public final Spinner resolutionPickSw;

  @NonNull
  public final TextView storageTV;

  @NonNull
  public final TextView tvEnableRecording;

  @NonNull
  public final TextView tvFps;

  @NonNull
  public final TextView tvResolution;

  @NonNull
  public final SwitchCompat useExternalStoreSw;

  /**
   * Private, so instances come only from bind, which calls it once all twenty-two lookups have
   * returned views.
   */
  private FragmentEncoderSettingsRecordingsBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout archiveSize, @NonNull SwitchCompat audioRecSw, @NonNull View divider,
      @NonNull LinearLayout enableFps, @NonNull LinearLayout enableRec,
      @NonNull LinearLayout enableResolution, @NonNull Spinner enablerecPickSw,
      @NonNull EditText etArchiveSize, @NonNull EditText etDuration, @NonNull TextView foldersTV,
      @NonNull Spinner fpsPickSw, @NonNull LinearLayout preBuffer,
      @NonNull LinearLayout preBufferDuration, @NonNull SwitchCompat preBufferSw,
      @NonNull LinearLayout recAudio, @NonNull LinearLayout recAudio2,
      @NonNull Spinner resolutionPickSw, @NonNull TextView storageTV,
      @NonNull TextView tvEnableRecording, @NonNull TextView tvFps, @NonNull TextView tvResolution,
      @NonNull SwitchCompat useExternalStoreSw) {
    this.rootView = rootView;
    this.archiveSize = archiveSize;
    this.audioRecSw = audioRecSw;
    this.divider = divider;
    this.enableFps = enableFps;
    this.enableRec = enableRec;
    this.enableResolution = enableResolution;
    this.enablerecPickSw = enablerecPickSw;
    this.etArchiveSize = etArchiveSize;
    this.etDuration = etDuration;
    this.foldersTV = foldersTV;
    this.fpsPickSw = fpsPickSw;
    this.preBuffer = preBuffer;
    this.preBufferDuration = preBufferDuration;
    this.preBufferSw = preBufferSw;
    this.recAudio = recAudio;
    this.recAudio2 = recAudio2;
    this.resolutionPickSw = resolutionPickSw;
    this.storageTV = storageTV;
    this.tvEnableRecording = tvEnableRecording;
    this.tvFps = tvFps;
    this.tvResolution = tvResolution;
    this.useExternalStoreSw = useExternalStoreSw;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    // Returns the root bind received, so it is the tree the public fields point into.
    return rootView;
  }

  @NonNull
  public static FragmentEncoderSettingsRecordingsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the layout root's layout_ attributes have no parent to build layout
    // params from, and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEncoderSettingsRecordingsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false here so the inflater returns the layout root rather than the parent,
    // which bind needs; the parent only supplies layout params.
    View root = inflater.inflate(R.layout.fragment_encoder_settings_recordings, parent, false);
    // A true flag needs a non-null parent, since addView is called on it directly; the view is
    // added before bind runs, so it stays attached even if bind then throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEncoderSettingsRecordingsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // The order of the checks below decides which id is reported: if both et_duration and tv_fps
    // were absent, the ninth check breaks before the twentieth and the message names et_duration.
    missingId: {
      id = R.id.archive_size;
      // findChildViewById searches only the views under rootView and returns null when none has
      // the id; a view of another class with this id fails at this assignment with
      // ClassCastException instead.
      LinearLayout archiveSize = ViewBindings.findChildViewById(rootView, id);
      if (archiveSize == null) {
        break missingId;
      }

      id = R.id.audio_rec_sw;
      SwitchCompat audioRecSw = ViewBindings.findChildViewById(rootView, id);
      if (audioRecSw == null) {
        break missingId;
      }

      // The search is limited to rootView, so a divider id used in other layouts still resolves to
      // the view inside this one.
      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.enable_fps;
      LinearLayout enableFps = ViewBindings.findChildViewById(rootView, id);
      if (enableFps == null) {
        break missingId;
      }

      id = R.id.enable_rec;
      LinearLayout enableRec = ViewBindings.findChildViewById(rootView, id);
      if (enableRec == null) {
        break missingId;
      }

      id = R.id.enable_resolution;
      LinearLayout enableResolution = ViewBindings.findChildViewById(rootView, id);
      if (enableResolution == null) {
        break missingId;
      }

      id = R.id.enablerec_pick_sw;
      Spinner enablerecPickSw = ViewBindings.findChildViewById(rootView, id);
      if (enablerecPickSw == null) {
        break missingId;
      }

      id = R.id.et_archive_size;
      EditText etArchiveSize = ViewBindings.findChildViewById(rootView, id);
      if (etArchiveSize == null) {
        break missingId;
      }

      id = R.id.et_duration;
      EditText etDuration = ViewBindings.findChildViewById(rootView, id);
      if (etDuration == null) {
        break missingId;
      }

      // This id is camel case in the resource itself, so the field name matches it unchanged.
      id = R.id.foldersTV;
      TextView foldersTV = ViewBindings.findChildViewById(rootView, id);
      if (foldersTV == null) {
        break missingId;
      }

      id = R.id.fps_pick_sw;
      Spinner fpsPickSw = ViewBindings.findChildViewById(rootView, id);
      if (fpsPickSw == null) {
        break missingId;
      }

      id = R.id.pre_buffer;
      LinearLayout preBuffer = ViewBindings.findChildViewById(rootView, id);
      if (preBuffer == null) {
        break missingId;
      }

      id = R.id.pre_buffer_duration;
      LinearLayout preBufferDuration = ViewBindings.findChildViewById(rootView, id);
      if (preBufferDuration == null) {
        break missingId;
      }

      id = R.id.pre_buffer_sw;
      SwitchCompat preBufferSw = ViewBindings.findChildViewById(rootView, id);
      if (preBufferSw == null) {
        break missingId;
      }

      id = R.id.rec_audio;
      LinearLayout recAudio = ViewBindings.findChildViewById(rootView, id);
      if (recAudio == null) {
        break missingId;
      }

      // A separate id from rec_audio, checked on its own; both must be present for bind to
      // succeed.
      id = R.id.rec_audio2;
      LinearLayout recAudio2 = ViewBindings.findChildViewById(rootView, id);
      if (recAudio2 == null) {
        break missingId;
      }

      id = R.id.resolution_pick_sw;
      Spinner resolutionPickSw = ViewBindings.findChildViewById(rootView, id);
      if (resolutionPickSw == null) {
        break missingId;
      }

      id = R.id.storageTV;
      TextView storageTV = ViewBindings.findChildViewById(rootView, id);
      if (storageTV == null) {
        break missingId;
      }

      id = R.id.tv_enable_recording;
      TextView tvEnableRecording = ViewBindings.findChildViewById(rootView, id);
      if (tvEnableRecording == null) {
        break missingId;
      }

      id = R.id.tv_fps;
      TextView tvFps = ViewBindings.findChildViewById(rootView, id);
      if (tvFps == null) {
        break missingId;
      }

      id = R.id.tv_resolution;
      TextView tvResolution = ViewBindings.findChildViewById(rootView, id);
      if (tvResolution == null) {
        break missingId;
      }

      id = R.id.use_external_store_sw;
      SwitchCompat useExternalStoreSw = ViewBindings.findChildViewById(rootView, id);
      if (useExternalStoreSw == null) {
        break missingId;
      }

      // Reached only after every lookup above found its view; the cast then requires the root
      // itself to be a ScrollView, else ClassCastException.
      return new FragmentEncoderSettingsRecordingsBinding((ScrollView) rootView, archiveSize,
          audioRecSw, divider, enableFps, enableRec, enableResolution, enablerecPickSw,
          etArchiveSize, etDuration, foldersTV, fpsPickSw, preBuffer, preBufferDuration,
          preBufferSw, recAudio, recAudio2, resolutionPickSw, storageTV, tvEnableRecording, tvFps,
          tvResolution, useExternalStoreSw);
    }
    // Reached only through a break, with id still holding the failed lookup; getResourceName
    // expands it to its full package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
