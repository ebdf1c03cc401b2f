/*
 * Holds typed references to the sixteen views of the dialog_edit_customer layout, whose root is a
 * NestedScrollView. The views are text inputs, three MaterialButtons, a ChipGroup and an error
 * TextView. Either inflate overload inflates the layout and hands it to bind. bind finds every
 * view under the root before the private constructor runs, so all fields are final, set once and
 * never null. If even one view is absent, bind throws a NullPointerException naming it, and no
 * binding is created.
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

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

public final class DialogEditCustomerBinding implements ViewBinding {
  /**
   * Root of the layout, typed as NestedScrollView and returned by getRoot.
   */
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final TextInputEditText address;

  @NonNull
  public final TextInputEditText assetProfile;

  @NonNull
  public final TextInputEditText businessProfile;

  @NonNull
  public final TextInputEditText company;

  @NonNull
  public final TextInputEditText demandProfile;

  @NonNull
  public final TextInputEditText district;

  /**
   * Required like every other field: bind fails if the layout has no view with this id, whatever
   * its visibility.
   */
  @NonNull
  public final TextView error;

  @NonNull
  public final MaterialButton grade;

  @NonNull
  public final TextInputEditText industry;

  @NonNull
  public final MaterialButton manageStatus;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final TextInputEditText note;

  @NonNull
  public final MaterialButton stage;

  @NonNull
  public final TextInputEditText tags;

  @NonNull
  public final TextInputEditText wechatId;

  @NonNull
  public final ChipGroup wechatStatus;

  /**
   * Private; only bind calls it, after all sixteen lookups have succeeded, and it simply stores
   * each reference.
   */
  private DialogEditCustomerBinding(@NonNull NestedScrollView rootView,
      @NonNull TextInputEditText address, @NonNull TextInputEditText assetProfile,
      @NonNull TextInputEditText businessProfile, @NonNull TextInputEditText company,
      @NonNull TextInputEditText demandProfile, @NonNull TextInputEditText district,
      @NonNull TextView error, @NonNull MaterialButton grade, @NonNull TextInputEditText industry,
      @NonNull MaterialButton manageStatus, @NonNull TextInputEditText name,
      @NonNull TextInputEditText note, @NonNull MaterialButton stage,
      @NonNull TextInputEditText tags, @NonNull TextInputEditText wechatId,
      @NonNull ChipGroup wechatStatus) {
    this.rootView = rootView;
    this.address = address;
    this.assetProfile = assetProfile;
    this.businessProfile = businessProfile;
    this.company = company;
    this.demandProfile = demandProfile;
    this.district = district;
    this.error = error;
    this.grade = grade;
    this.industry = industry;
    this.manageStatus = manageStatus;
    this.name = name;
    this.note = note;
    this.stage = stage;
    this.tags = tags;
    this.wechatId = wechatId;
    this.wechatStatus = wechatStatus;
  }

  /**
   * Gives callers the scroll container itself, not one of its children.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  /**
   * Delegates with a null parent and false, so the root is created without parent layout params
   * and is not attached anywhere.
   */
  @NonNull
  public static DialogEditCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflation never attaches. Instead, parent supplies the root's layout params, and addView below
   * attaches it only on request, so the root is added at most once.
   */
  @NonNull
  public static DialogEditCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_edit_customer, parent, false);
    // When attachToParent is true, parent must be non-null, since addView is called on it without
    // a check.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Looks the sixteen ids up one after another and stops at the first one missing. Example: if
   * address, assetProfile and businessProfile resolve but company does not, id is left as
   * R.id.company, the remaining twelve lookups are skipped, and the exception reports company
   * only.
   */
  @NonNull
  public static DialogEditCustomerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      id = R.id.address;
      TextInputEditText address = ViewBindings.findChildViewById(rootView, id);
      if (address == null) {
        break missingId;
      }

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

      id = R.id.company;
      TextInputEditText company = ViewBindings.findChildViewById(rootView, id);
      if (company == null) {
        break missingId;
      }

      id = R.id.demandProfile;
      TextInputEditText demandProfile = ViewBindings.findChildViewById(rootView, id);
      if (demandProfile == null) {
        break missingId;
      }

      id = R.id.district;
      TextInputEditText district = ViewBindings.findChildViewById(rootView, id);
      if (district == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.grade;
      MaterialButton grade = ViewBindings.findChildViewById(rootView, id);
      if (grade == null) {
        break missingId;
      }

      id = R.id.industry;
      TextInputEditText industry = ViewBindings.findChildViewById(rootView, id);
      if (industry == null) {
        break missingId;
      }

      id = R.id.manageStatus;
      MaterialButton manageStatus = ViewBindings.findChildViewById(rootView, id);
      if (manageStatus == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.note;
      TextInputEditText note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.stage;
      MaterialButton stage = ViewBindings.findChildViewById(rootView, id);
      if (stage == null) {
        break missingId;
      }

      id = R.id.tags;
      TextInputEditText tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missingId;
      }

      id = R.id.wechatId;
      TextInputEditText wechatId = ViewBindings.findChildViewById(rootView, id);
      if (wechatId == null) {
        break missingId;
      }

      id = R.id.wechatStatus;
      ChipGroup wechatStatus = ViewBindings.findChildViewById(rootView, id);
      if (wechatStatus == null) {
        break missingId;
      }

      // The root must really be a NestedScrollView; otherwise the cast throws ClassCastException
      // after all lookups have passed.
      return new DialogEditCustomerBinding((NestedScrollView) rootView, address, assetProfile,
          businessProfile, company, demandProfile, district, error, grade, industry, manageStatus,
          name, note, stage, tags, wechatId, wechatStatus);
    }
    // Only reached via break, with id holding the failed lookup. getResourceName converts it to
    // its package:type/entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
