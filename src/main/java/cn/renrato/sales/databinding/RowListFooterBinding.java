/*
 * Wraps a footer row whose layout is a single TextView. There are no child lookups: bind checks
 * the view for null and uses it as both the root and the footer field.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import cn.renrato.sales.R;

public final class RowListFooterBinding implements ViewBinding {
  @NonNull
  private final TextView rootView;

  @NonNull
  public final TextView footer;

  private RowListFooterBinding(@NonNull TextView rootView, @NonNull TextView footer) {
    this.rootView = rootView;
    this.footer = footer;
  }

  @Override
  @NonNull
  public TextView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowListFooterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowListFooterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false so the TextView itself is returned; it is then added to parent only when
    // attachToParent is true, which needs parent non-null.
    View root = inflater.inflate(R.layout.row_list_footer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowListFooterBinding bind(@NonNull View rootView) {
    if (rootView == null) {
      throw new NullPointerException("rootView");
    }

    // The root and footer fields refer to the same object, and a root of any other type throws
    // ClassCastException here.
    TextView footer = (TextView) rootView;

    return new RowListFooterBinding((TextView) rootView, footer);
  }
}
