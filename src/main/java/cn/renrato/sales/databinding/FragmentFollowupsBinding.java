/*
 * Binds the three views of the fragment_followups layout under a LinearLayout root. Both inflate
 * methods delegate to bind, which looks up list, retry and status in that order, throws on the
 * first one missing, and otherwise builds a binding whose fields never change.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.button.MaterialButton;

public final class FragmentFollowupsBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final MaterialButton retry;

  @NonNull
  public final TextView status;

  private FragmentFollowupsBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView list,
      @NonNull MaterialButton retry, @NonNull TextView status) {
    this.rootView = rootView;
    this.list = list;
    this.retry = retry;
    this.status = status;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentFollowupsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentFollowupsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from returning the parent, so bind gets the layout's own
    // root. A true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.fragment_followups, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentFollowupsBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id names the lookup in progress, so a break reports exactly the missing view; if list and
    // status were both absent, only list would be named.
    missingId: {
      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.retry;
      MaterialButton retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      // The LinearLayout cast runs after all three lookups, so a root of another class fails with
      // ClassCastException rather than the missing-view error.
      return new FragmentFollowupsBinding((LinearLayout) rootView, list, retry, status);
    }
    // getResourceName makes the message show the id's resource name rather than its number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
