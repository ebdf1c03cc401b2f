/*
 * Binds the profile layout's twelve child views to typed public fields behind a NestedScrollView
 * root. inflate builds the view tree and hands it to bind, and bind can also be called on an
 * existing tree. Every lookup must succeed before the constructor runs, so a binding either has
 * all fields non-null or is never created. There is no shared or mutable state; the fields are
 * final references set once.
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

public final class FragmentProfileBinding implements ViewBinding {
  /**
   * Kept as NestedScrollView so getRoot returns that type; bind casts the given view to it, which
   * throws ClassCastException if the layout root is anything else.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextView account;

  @NonNull
  public final MaterialButton audioPermission;

  @NonNull
  public final MaterialButton callPermission;

  @NonNull
  public final MaterialButton checkUpdate;

  @NonNull
  public final LinearLayout failures;

  @NonNull
  public final TextView inspectMode;

  @NonNull
  public final MaterialButton logout;

  @NonNull
  public final TextView permissions;

  @NonNull
  public final MaterialButton switchAccount;

  @NonNull
  public final MaterialButton sync;

  @NonNull
  public final TextView syncText;

  @NonNull
  public final TextView updateStatus;

  /**
   * Private and reached only from bind, which guarantees none of these arguments is null.
   */
  private FragmentProfileBinding(@NonNull NestedScrollView rootView, @NonNull TextView account,
      @NonNull MaterialButton audioPermission, @NonNull MaterialButton callPermission,
      @NonNull MaterialButton checkUpdate, @NonNull LinearLayout failures,
      @NonNull TextView inspectMode, @NonNull MaterialButton logout, @NonNull TextView permissions,
      @NonNull MaterialButton switchAccount, @NonNull MaterialButton sync,
      @NonNull TextView syncText, @NonNull TextView updateStatus) {
    this.rootView = rootView;
    this.account = account;
    this.audioPermission = audioPermission;
    this.callPermission = callPermission;
    this.checkUpdate = checkUpdate;
    this.failures = failures;
    this.inspectMode = inspectMode;
    this.logout = logout;
    this.permissions = permissions;
    this.switchAccount = switchAccount;
    this.sync = sync;
    this.syncText = syncText;
    this.updateStatus = updateStatus;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the root is returned detached and without
    // parent-derived layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false makes inflate return the layout root itself, which is
    // what bind needs; the parent still supplies layout parameters when one is given.
    View root = inflater.inflate(R.layout.fragment_profile, parent, false);
    if (attachToParent) {
      // parent must not be null when attaching is requested, because addView is called on it
      // without a check.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentProfileBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // A break skips the return at the end of this block and falls through to the error path, with
    // id left at the view that was not found. Reordering these lookups changes which id is
    // reported when several views are missing.
    missingId: {
      id = R.id.account;
      TextView account = ViewBindings.findChildViewById(rootView, id);
      if (account == null) {
        break missingId;
      }

      id = R.id.audioPermission;
      MaterialButton audioPermission = ViewBindings.findChildViewById(rootView, id);
      if (audioPermission == null) {
        break missingId;
      }

      id = R.id.callPermission;
      MaterialButton callPermission = ViewBindings.findChildViewById(rootView, id);
      if (callPermission == null) {
        break missingId;
      }

      id = R.id.checkUpdate;
      MaterialButton checkUpdate = ViewBindings.findChildViewById(rootView, id);
      if (checkUpdate == null) {
        break missingId;
      }

      id = R.id.failures;
      LinearLayout failures = ViewBindings.findChildViewById(rootView, id);
      if (failures == null) {
        break missingId;
      }

      id = R.id.inspectMode;
      TextView inspectMode = ViewBindings.findChildViewById(rootView, id);
      if (inspectMode == null) {
        break missingId;
      }

      id = R.id.logout;
      MaterialButton logout = ViewBindings.findChildViewById(rootView, id);
      if (logout == null) {
        break missingId;
      }

      id = R.id.permissions;
      TextView permissions = ViewBindings.findChildViewById(rootView, id);
      if (permissions == null) {
        break missingId;
      }

      id = R.id.switchAccount;
      MaterialButton switchAccount = ViewBindings.findChildViewById(rootView, id);
      if (switchAccount == null) {
        break missingId;
      }

      id = R.id.sync;
      MaterialButton sync = ViewBindings.findChildViewById(rootView, id);
      if (sync == null) {
        break missingId;
      }

      id = R.id.syncText;
      TextView syncText = ViewBindings.findChildViewById(rootView, id);
      if (syncText == null) {
        break missingId;
      }

      id = R.id.updateStatus;
      TextView updateStatus = ViewBindings.findChildViewById(rootView, id);
      if (updateStatus == null) {
        break missingId;
      }

      // audioPermission, callPermission, checkUpdate, logout, switchAccount and sync are all
      // MaterialButton, so the compiler cannot catch these arguments being out of order.
      return new FragmentProfileBinding((NestedScrollView) rootView, account, audioPermission,
          callPermission, checkUpdate, failures, inspectMode, logout, permissions, switchAccount,
          sync, syncText, updateStatus);
    }
    // Example: if account is present but audioPermission is not, id is R.id.audioPermission, and
    // getResourceName turns it into the full resource name used in the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
