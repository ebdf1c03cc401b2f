/*
 * Binds the login layout's child views to typed public fields so callers can reach each one
 * without repeated id lookups. Callers either call inflate, which inflates the layout and passes
 * its root to bind, or call bind directly on a view that already holds this layout. bind looks up
 * twelve child views by id in a fixed order and builds the object only if all of them exist;
 * otherwise it throws, naming the first absent id. The object keeps no state beyond final
 * references that the constructor sets once.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Typed as ScrollView so getRoot can return that type without a cast; bind casts the root, so a
   * root of any other type fails there with a ClassCastException.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final LinearLayout enterpriseSettings;

  @NonNull
  public final TextView enterpriseToggle;

  @NonNull
  public final TextView error;

  @NonNull
  public final MaterialButton login;

  @NonNull
  public final TextInputEditText name;

  @NonNull
  public final TextInputLayout nameLayout;

  @NonNull
  public final TextInputEditText password;

  @NonNull
  public final TextInputEditText phone;

  @NonNull
  public final MaterialButton register;

  @NonNull
  public final TextInputEditText server;

  @NonNull
  public final TextInputLayout serverLayout;

  @NonNull
  public final TextView title;

  /**
   * Only bind calls this, and only after every lookup succeeded, so each public field is non-null
   * for the life of the object.
   */
  private FragmentLoginBinding(@NonNull ScrollView rootView,
      @NonNull LinearLayout enterpriseSettings, @NonNull TextView enterpriseToggle,
      @NonNull TextView error, @NonNull MaterialButton login, @NonNull TextInputEditText name,
      @NonNull TextInputLayout nameLayout, @NonNull TextInputEditText password,
      @NonNull TextInputEditText phone, @NonNull MaterialButton register,
      @NonNull TextInputEditText server, @NonNull TextInputLayout serverLayout,
      @NonNull TextView title) {
    this.rootView = rootView;
    this.enterpriseSettings = enterpriseSettings;
    this.enterpriseToggle = enterpriseToggle;
    this.error = error;
    this.login = login;
    this.name = name;
    this.nameLayout = nameLayout;
    this.password = password;
    this.phone = phone;
    this.register = register;
    this.server = server;
    this.serverLayout = serverLayout;
    this.title = title;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the inflater has no container to build layout parameters from, so the root's
    // layout attributes are not applied and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so the inflater can build layout parameters for the root. Attach
    // is always false, so the returned view is the layout root rather than the parent, and
    // attaching is done by hand below.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      // When attachToParent is true, parent must be non-null, since addView is called on it
      // directly.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The block ends in a return, so the code after it runs only when a break fires, and id still
    // holds the id that failed. Because lookups run in this order, only the first absent view is
    // reported when several are missing.
    missingId: {
      id = R.id.enterpriseSettings;
      LinearLayout enterpriseSettings = ViewBindings.findChildViewById(rootView, id);
      if (enterpriseSettings == null) {
        break missingId;
      }

      id = R.id.enterpriseToggle;
      TextView enterpriseToggle = ViewBindings.findChildViewById(rootView, id);
      if (enterpriseToggle == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.login;
      MaterialButton login = ViewBindings.findChildViewById(rootView, id);
      if (login == null) {
        break missingId;
      }

      id = R.id.name;
      TextInputEditText name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.nameLayout;
      TextInputLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.password;
      TextInputEditText password = ViewBindings.findChildViewById(rootView, id);
      if (password == null) {
        break missingId;
      }

      id = R.id.phone;
      TextInputEditText phone = ViewBindings.findChildViewById(rootView, id);
      if (phone == null) {
        break missingId;
      }

      id = R.id.register;
      MaterialButton register = ViewBindings.findChildViewById(rootView, id);
      if (register == null) {
        break missingId;
      }

      id = R.id.server;
      TextInputEditText server = ViewBindings.findChildViewById(rootView, id);
      if (server == null) {
        break missingId;
      }

      id = R.id.serverLayout;
      TextInputLayout serverLayout = ViewBindings.findChildViewById(rootView, id);
      if (serverLayout == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // name, password, phone and server share one type, so swapping them here would still compile
      // but bind the wrong views; the argument order must match the constructor's.
      return new FragmentLoginBinding((ScrollView) rootView, enterpriseSettings, enterpriseToggle,
          error, login, name, nameLayout, password, phone, register, server, serverLayout, title);
    }
    // Example: if enterpriseSettings and enterpriseToggle are found but error is not, id equals
    // R.id.error here, and the message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
