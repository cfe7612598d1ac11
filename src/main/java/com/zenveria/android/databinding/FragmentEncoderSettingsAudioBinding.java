/*
 * Binds the fragment_encoder_settings_audio layout: four LinearLayout rows, each paired with a
 * SwitchCompat, under a ScrollView root. Both inflate overloads delegate to bind, which resolves
 * the eight views in row order and throws on the first absent one. A returned instance therefore
 * holds non-null references to all eight. It keeps no other state, and the switch views are stored
 * as found.
 */
package com.zenveria.android.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.zenveria.android.R;

public final class FragmentEncoderSettingsAudioBinding implements ViewBinding {
  /**
   * ScrollView root exposed through getRoot.
   */
  @NonNull
  private final ScrollView rootView;

  /**
   * Fields come in pairs, a LinearLayout row followed by its SwitchCompat, e.g. bluetoothMic and
   * bluetoothMicSw; bind checks them in that same alternating order.
   */
  @NonNull
  public final LinearLayout bluetoothMic;

  @NonNull
  public final SwitchCompat bluetoothMicSw;

  @NonNull
  public final LinearLayout liveAudio;

  @NonNull
  public final SwitchCompat liveAudioSw;

  @NonNull
  public final LinearLayout pttAudio;

  @NonNull
  public final SwitchCompat pttAudioSw;

  @NonNull
  public final LinearLayout pttPress;

  @NonNull
  public final SwitchCompat pttPressSw;

  /**
   * Private; bind supplies every argument after checking it for null.
   */
  private FragmentEncoderSettingsAudioBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout bluetoothMic, @NonNull SwitchCompat bluetoothMicSw,
      @NonNull LinearLayout liveAudio, @NonNull SwitchCompat liveAudioSw,
      @NonNull LinearLayout pttAudio, @NonNull SwitchCompat pttAudioSw,
      @NonNull LinearLayout pttPress, @NonNull SwitchCompat pttPressSw) {
    this.rootView = rootView;
    this.bluetoothMic = bluetoothMic;
    this.bluetoothMicSw = bluetoothMicSw;
    this.liveAudio = liveAudio;
    this.liveAudioSw = liveAudioSw;
    this.pttAudio = pttAudio;
    this.pttAudioSw = pttAudioSw;
    this.pttPress = pttPress;
    this.pttPressSw = pttPressSw;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentEncoderSettingsAudioBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the caller must add getRoot to a container
    // later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentEncoderSettingsAudioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the return value as the layout root, which bind needs; if attachToParent
    // is set, the root is added to parent below.
    View root = inflater.inflate(R.layout.fragment_encoder_settings_audio, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentEncoderSettingsAudioBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id is reassigned before each search, so after a break it names the one view that was not
    // found.
    missingId: {
      id = R.id.bluetooth_mic;
      LinearLayout bluetoothMic = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothMic == null) {
        break missingId;
      }

      id = R.id.bluetooth_mic_sw;
      // findChildViewById is generic, so the assignment picks the view type; a view of another
      // type under this ID throws a ClassCastException instead of reaching the null check.
      SwitchCompat bluetoothMicSw = ViewBindings.findChildViewById(rootView, id);
      if (bluetoothMicSw == null) {
        break missingId;
      }

      id = R.id.live_audio;
      LinearLayout liveAudio = ViewBindings.findChildViewById(rootView, id);
      if (liveAudio == null) {
        break missingId;
      }

      id = R.id.live_audio_sw;
      SwitchCompat liveAudioSw = ViewBindings.findChildViewById(rootView, id);
      if (liveAudioSw == null) {
        break missingId;
      }

      id = R.id.ptt_audio;
      LinearLayout pttAudio = ViewBindings.findChildViewById(rootView, id);
      if (pttAudio == null) {
        break missingId;
      }

      id = R.id.ptt_audio_sw;
      SwitchCompat pttAudioSw = ViewBindings.findChildViewById(rootView, id);
      if (pttAudioSw == null) {
        break missingId;
      }

      id = R.id.ptt_press;
      LinearLayout pttPress = ViewBindings.findChildViewById(rootView, id);
      if (pttPress == null) {
        break missingId;
      }

      id = R.id.ptt_press_sw;
      SwitchCompat pttPressSw = ViewBindings.findChildViewById(rootView, id);
      if (pttPressSw == null) {
        break missingId;
      }

      // The root must be a ScrollView for this cast to succeed.
      return new FragmentEncoderSettingsAudioBinding((ScrollView) rootView, bluetoothMic,
          bluetoothMicSw, liveAudio, liveAudioSw, pttAudio, pttAudioSw, pttPress, pttPressSw);
    }
    // Only reached through a break. For example, if ptt_press is absent, id is R.id.ptt_press and
    // the message ends with its full resource name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
