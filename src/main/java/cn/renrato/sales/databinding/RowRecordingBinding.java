/*
 * Gives typed access to the row_recording layout: a MaterialCardView root containing a play
 * button, title and time TextViews, and a SeekBar. Inflation always goes through bind. bind checks
 * the four children in the order play, recordingTitle, seek, time, and builds the binding only
 * when all are present.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class RowRecordingBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton play;

  @NonNull
  public final TextView recordingTitle;

  @NonNull
  public final SeekBar seek;

  @NonNull
  public final TextView time;

  private RowRecordingBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton play,
      @NonNull TextView recordingTitle, @NonNull SeekBar seek, @NonNull TextView time) {
    this.rootView = rootView;
    this.play = play;
    this.recordingTitle = recordingTitle;
    this.seek = seek;
    this.time = time;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowRecordingBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowRecordingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can create matching layout parameters. Attaching
    // is done by hand, so the returned root is the card itself and not the parent.
    View root = inflater.inflate(R.layout.row_recording, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowRecordingBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.play;
      MaterialButton play = ViewBindings.findChildViewById(rootView, id);
      if (play == null) {
        break missingId;
      }

      id = R.id.recordingTitle;
      TextView recordingTitle = ViewBindings.findChildViewById(rootView, id);
      if (recordingTitle == null) {
        break missingId;
      }

      id = R.id.seek;
      SeekBar seek = ViewBindings.findChildViewById(rootView, id);
      if (seek == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView, so this binding only fits a layout whose outermost
      // element is that card.
      return new RowRecordingBinding((MaterialCardView) rootView, play, recordingTitle, seek, time);
    }
    // id is reassigned before each lookup, so here it holds the failing ID. For example, if play
    // and recordingTitle exist but seek is absent, seek's resource name is reported and time is
    // never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
