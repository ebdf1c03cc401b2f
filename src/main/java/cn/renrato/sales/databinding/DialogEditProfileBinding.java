/*
 * Holds typed references to the four views of the dialog_edit_profile layout: three text inputs
 * and an error TextView under a NestedScrollView root. Inflating goes through bind, which must
 * find all four before the private constructor stores them. As a result the fields are never null,
 * and a layout missing any of them throws instead of producing a binding.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.textfield.TextInputEditText;

public final class DialogEditProfileBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextInputEditText assetProfile;

  @NonNull
  public final TextInputEditText businessProfile;

  @NonNull
  public final TextInputEditText demandProfile;

  @NonNull
  public final TextView error;

  /**
   * Private; reachable only from bind once every view has been found.
   */
  private DialogEditProfileBinding(@NonNull NestedScrollView rootView,
      @NonNull TextInputEditText assetProfile, @NonNull TextInputEditText businessProfile,
      @NonNull TextInputEditText demandProfile, @NonNull TextView error) {
    this.rootView = rootView;
    this.assetProfile = assetProfile;
    this.businessProfile = businessProfile;
    this.demandProfile = demandProfile;
    this.error = error;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater never attaches. parent only shapes the root's layout params, and addView runs
   * only when attachToParent is true, which then requires a non-null parent.
   */
  @NonNull
  public static DialogEditProfileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_profile, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Lookups run assetProfile, businessProfile, demandProfile, error. If, say, only demandProfile
   * is missing, id stays R.id.demandProfile, error is never searched, and the message names
   * demandProfile.
   */
  @NonNull
  public static DialogEditProfileBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      id = R.id.assetProfile;
      TextInputEditText assetProfile = ViewBindings.findChildViewById(rootView, id);
      if (assetProfile == null) {
        break missingId;
      }

      id = R.id.businessProfile;
      TextInputEditText businessProfile = ViewBindings.findChildViewById(rootView, id);
      if (businessProfile == null) {
        break missingId;
      }

      id = R.id.demandProfile;
      TextInputEditText demandProfile = ViewBindings.findChildViewById(rootView, id);
      if (demandProfile == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      // The cast assumes the root is a NestedScrollView and throws ClassCastException otherwise.
      return new DialogEditProfileBinding((NestedScrollView) rootView, assetProfile,
          businessProfile, demandProfile, error);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
