/*
 * Holds typed references to the five views of the dialog_new_customer layout, under a LinearLayout
 * root. The phone field appears twice: phone is the TextInputEditText and phoneField is the
 * TextInputLayout. inflate passes the inflated root to bind, and bind finds every view before the
 * private constructor stores them. So each field is set once and never null, and any missing view
 * throws a NullPointerException naming it.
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

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class DialogNewCustomerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextInputEditText company;

  @NonNull
  public final TextView error;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final TextInputEditText phone;

  @NonNull
  public final TextInputLayout phoneField;

  /**
   * Private; only bind calls it, once all five views are present.
   */
  private DialogNewCustomerBinding(@NonNull LinearLayout rootView,
      @NonNull TextInputEditText company, @NonNull TextView error, @NonNull TextInputEditText name,
      @NonNull TextInputEditText phone, @NonNull TextInputLayout phoneField) {
    this.rootView = rootView;
    this.company = company;
    this.error = error;
    this.name = name;
    this.phone = phone;
    this.phoneField = phoneField;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogNewCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates without attaching so that parent only provides layout params. The explicit addView
   * attaches at most once, and a true attachToParent requires a non-null parent.
   */
  @NonNull
  public static DialogNewCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_new_customer, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Searches in the order company, error, name, phone, phoneField. phone and phoneField are looked
   * up independently, so the layout must carry both ids. Example: a layout with phone but no
   * phoneField passes four checks, then breaks with id set to R.id.phoneField.
   */
  @NonNull
  public static DialogNewCustomerBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      id = R.id.company;
      TextInputEditText company = ViewBindings.findChildViewById(rootView, id);
      if (company == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.phone;
      TextInputEditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.phoneField;
      TextInputLayout phoneField = ViewBindings.findChildViewById(rootView, id);
      if (phoneField == null) {
        break missingId;
      }

      // rootView must be a LinearLayout for this cast to succeed.
      return new DialogNewCustomerBinding((LinearLayout) rootView, company, error, name, phone,
          phoneField);
    }
    // Only reached via break. The numeric id of the first missing view becomes its
    // package:type/entry name in the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
