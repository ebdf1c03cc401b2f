/*
 * Gives typed access to the sheet_detail_more layout: a LinearLayout root with three
 * MaterialButtons, block, copyNumber and release. Both inflate overloads end in bind, which finds
 * each button by ID. The binding is built only once all three are found, so its public fields are
 * never null.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.button.MaterialButton;

public final class SheetDetailMoreBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton block;

  @NonNull
  public final MaterialButton copyNumber;

  @NonNull
  public final MaterialButton release;

  private SheetDetailMoreBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton block,
      @NonNull MaterialButton copyNumber, @NonNull MaterialButton release) {
    this.rootView = rootView;
    this.block = block;
    this.copyNumber = copyNumber;
    this.release = release;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetDetailMoreBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetDetailMoreBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. The third argument stays false, so root is the
    // inflated layout itself, which bind then casts.
    View root = inflater.inflate(R.layout.sheet_detail_more, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetDetailMoreBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported below.
    int id;
    // Leaving this labeled block with break skips the return and leaves id set to the ID that was
    // just not found.
    missingId: {
      id = R.id.block;
      MaterialButton block = ViewBindings.findChildViewById(rootView, id);
      if (block == null) {
        break missingId;
      }

      id = R.id.copyNumber;
      MaterialButton copyNumber = ViewBindings.findChildViewById(rootView, id);
      if (copyNumber == null) {
        break missingId;
      }

      id = R.id.release;
      MaterialButton release = ViewBindings.findChildViewById(rootView, id);
      if (release == null) {
        break missingId;
      }

      return new SheetDetailMoreBinding((LinearLayout) rootView, block, copyNumber, release);
    }
    // getResourceName turns the numeric ID into its package:type/name form for the message. If
    // only release were missing, the exception would name that entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
