/*
 * Gives typed access to the views of the row_queue_preview layout: a LinearLayout root holding a
 * customer TextView and a dial MaterialButton. Both inflate overloads build the view tree and pass
 * its root to bind, which finds both children and constructs the binding. bind can also wrap a
 * tree that was inflated elsewhere.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.button.MaterialButton;

public final class RowQueuePreviewBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView customer;

  @NonNull
  public final MaterialButton dial;

  private RowQueuePreviewBinding(@NonNull LinearLayout rootView, @NonNull TextView customer,
      @NonNull MaterialButton dial) {
    this.rootView = rootView;
    this.customer = customer;
    this.dial = dial;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RowQueuePreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the XML root's layout parameters are dropped and the view is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowQueuePreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating unattached and adding the view afterwards keeps root as the layout's own root, so
    // bind can cast it. If attachToParent is true and parent is null, addView throws.
    View root = inflater.inflate(R.layout.row_queue_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowQueuePreviewBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.customer;
      TextView customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }

      id = R.id.dial;
      MaterialButton dial = ViewBindings.findChildViewById(rootView, id);
      if (dial == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout root is not a LinearLayout.
      return new RowQueuePreviewBinding((LinearLayout) rootView, customer, dial);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
