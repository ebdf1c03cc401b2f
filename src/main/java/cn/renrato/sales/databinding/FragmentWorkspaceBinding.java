/*
 * Binds the workspace layout's seventeen child views to typed public fields under a
 * NestedScrollView root. inflate creates the view tree from the layout resource and passes it to
 * bind; bind can also wrap a tree inflated elsewhere. bind checks each id in a fixed order and
 * either returns a binding whose every field is non-null or throws, naming the first id it could
 * not find. The object holds only these final references, set once and never changed.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class FragmentWorkspaceBinding implements ViewBinding {
  /**
   * Its type is fixed by the cast in bind: a layout whose root is not a NestedScrollView makes
   * bind throw ClassCastException before the constructor runs.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView answered;

  @NonNull
  public final TextView dayLabel;

  @NonNull
  public final TextView effective;

  @NonNull
  public final MaterialCardView followupCard;

  @NonNull
  public final TextView followupCounts;

  @NonNull
  public final TextView interested;

  @NonNull
  public final TextView outgoing;

  @NonNull
  public final MaterialButton pendingBar;

  @NonNull
  public final TextView pendingCount;

  @NonNull
  public final LinearLayout queuePreview;

  @NonNull
  public final TextView queueStatus;

  @NonNull
  public final MaterialButton retry;

  @NonNull
  public final MaterialButton startQueue;

  @NonNull
  public final TextView status;

  @NonNull
  public final MaterialCardView teamCard;

  @NonNull
  public final TextView teamCounts;

  @NonNull
  public final TextView wechatAdded;

  /**
   * Eleven of these parameters are TextView and three are MaterialButton, so argument position
   * alone decides which view lands in which field; any change here must be mirrored in the call at
   * the end of bind.
   */
  private FragmentWorkspaceBinding(@NonNull NestedScrollView rootView, @NonNull TextView answered,
      @NonNull TextView dayLabel, @NonNull TextView effective,
      @NonNull MaterialCardView followupCard, @NonNull TextView followupCounts,
      @NonNull TextView interested, @NonNull TextView outgoing, @NonNull MaterialButton pendingBar,
      @NonNull TextView pendingCount, @NonNull LinearLayout queuePreview,
      @NonNull TextView queueStatus, @NonNull MaterialButton retry,
      @NonNull MaterialButton startQueue, @NonNull TextView status,
      @NonNull MaterialCardView teamCard, @NonNull TextView teamCounts,
      @NonNull TextView wechatAdded) {
    this.rootView = rootView;
    this.answered = answered;
    this.dayLabel = dayLabel;
    this.effective = effective;
    this.followupCard = followupCard;
    this.followupCounts = followupCounts;
    this.interested = interested;
    this.outgoing = outgoing;
    this.pendingBar = pendingBar;
    this.pendingCount = pendingCount;
    this.queuePreview = queuePreview;
    this.queueStatus = queueStatus;
    this.retry = retry;
    this.startQueue = startQueue;
    this.status = status;
    this.teamCard = teamCard;
    this.teamCounts = teamCounts;
    this.wechatAdded = wechatAdded;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentWorkspaceBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and no attaching, so the caller receives a detached root whose layout
    // attributes have no container to be resolved against.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentWorkspaceBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is hard-wired to false so inflate returns the layout root rather than the parent;
    // when attachToParent is true the root is added to the parent afterwards, giving the same
    // tree.
    View root = inflater.inflate(R.layout.fragment_workspace, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, as addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentWorkspaceBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The block's only normal exit is the return at its end, so reaching the code after it means a
    // break fired and id names the missing view. Lookups follow this order, so with several views
    // absent only the earliest one is reported.
    missingId: {
      id = R.id.answered;
      TextView answered = ViewBindings.findChildViewById(rootView, id);
      if (answered == null) {
        break missingId;
      }

      id = R.id.dayLabel;
      TextView dayLabel = ViewBindings.findChildViewById(rootView, id);
      if (dayLabel == null) {
        break missingId;
      }

      id = R.id.effective;
      TextView effective = ViewBindings.findChildViewById(rootView, id);
      if (effective == null) {
        break missingId;
      }

      id = R.id.followupCard;
      MaterialCardView followupCard = ViewBindings.findChildViewById(rootView, id);
      if (followupCard == null) {
        break missingId;
      }

      id = R.id.followupCounts;
      TextView followupCounts = ViewBindings.findChildViewById(rootView, id);
      if (followupCounts == null) {
        break missingId;
      }

      id = R.id.interested;
      TextView interested = ViewBindings.findChildViewById(rootView, id);
      if (interested == null) {
        break missingId;
      }

      id = R.id.outgoing;
      TextView outgoing = ViewBindings.findChildViewById(rootView, id);
      if (outgoing == null) {
        break missingId;
      }

      id = R.id.pendingBar;
      MaterialButton pendingBar = ViewBindings.findChildViewById(rootView, id);
      if (pendingBar == null) {
        break missingId;
      }

      id = R.id.pendingCount;
      TextView pendingCount = ViewBindings.findChildViewById(rootView, id);
      if (pendingCount == null) {
        break missingId;
      }

      id = R.id.queuePreview;
      LinearLayout queuePreview = ViewBindings.findChildViewById(rootView, id);
      if (queuePreview == null) {
        break missingId;
      }

      id = R.id.queueStatus;
      TextView queueStatus = ViewBindings.findChildViewById(rootView, id);
      if (queueStatus == null) {
        break missingId;
      }

      id = R.id.retry;
      MaterialButton retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.startQueue;
      MaterialButton startQueue = ViewBindings.findChildViewById(rootView, id);
      if (startQueue == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.teamCard;
      MaterialCardView teamCard = ViewBindings.findChildViewById(rootView, id);
      if (teamCard == null) {
        break missingId;
      }

      id = R.id.teamCounts;
      TextView teamCounts = ViewBindings.findChildViewById(rootView, id);
      if (teamCounts == null) {
        break missingId;
      }

      id = R.id.wechatAdded;
      TextView wechatAdded = ViewBindings.findChildViewById(rootView, id);
      if (wechatAdded == null) {
        break missingId;
      }

      // Example: if followupCard and teamCard were swapped here, both are MaterialCardView, so
      // this would compile yet each field would refer to the other card.
      return new FragmentWorkspaceBinding((NestedScrollView) rootView, answered, dayLabel, effective,
          followupCard, followupCounts, interested, outgoing, pendingBar, pendingCount, queuePreview,
          queueStatus, retry, startQueue, status, teamCard, teamCounts, wechatAdded);
    }
    // Example: if answered through pendingCount are found but queuePreview is not, id equals
    // R.id.queuePreview, and the thrown message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
