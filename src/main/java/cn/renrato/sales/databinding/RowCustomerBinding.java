/*
 * Binds one customer row layout, rooted at a MaterialCardView, to eight typed child-view fields.
 * inflate builds the row from its layout and passes the root to bind; bind can also wrap a row
 * view that already exists. All eight lookups must succeed before the constructor runs, otherwise
 * bind throws and names the first missing id. The object holds only final references set once.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;

public final class RowCustomerBinding implements ViewBinding {
  /**
   * Typed as MaterialCardView so getRoot returns it directly; bind casts the passed view, so a row
   * root of any other type throws ClassCastException.
   */
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final MaterialButton change;

  @NonNull
  public final MaterialButton dial;

  @NonNull
  public final MaterialButton done;

  @NonNull
  public final TextView name;

  @NonNull
  public final LinearLayout reminderActions;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final HorizontalScrollView tagScroll;

  @NonNull
  public final LinearLayout tags;

  /**
   * Reached only from bind after every child was found, so no field here is ever null.
   */
  private RowCustomerBinding(@NonNull MaterialCardView rootView, @NonNull MaterialButton change,
      @NonNull MaterialButton dial, @NonNull MaterialButton done, @NonNull TextView name,
      @NonNull LinearLayout reminderActions, @NonNull TextView subtitle,
      @NonNull HorizontalScrollView tagScroll, @NonNull LinearLayout tags) {
    this.rootView = rootView;
    this.change = change;
    this.dial = dial;
    this.done = done;
    this.name = name;
    this.reminderActions = reminderActions;
    this.subtitle = subtitle;
    this.tagScroll = tagScroll;
    this.tags = tags;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RowCustomerBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates without a parent, so the card's layout attributes are not applied until something
    // later gives it layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RowCustomerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false so the card itself is returned and bound; the parent, when given, is used
    // only to build layout parameters, and adding to it happens by hand below.
    View root = inflater.inflate(R.layout.row_customer, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true, since addView is called on it
      // unchecked.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RowCustomerBinding bind(@NonNull View rootView) {
    // On the first missing view, break out with its id for the error message.
    int id;
    // The code after this block runs only when a break fires, with id still set to the view that
    // was not found. Because lookups run in this fixed order, only the first missing child is
    // reported.
    missingId: {
      id = R.id.change;
      MaterialButton change = ViewBindings.findChildViewById(rootView, id);
      if (change == null) {
        break missingId;
      }

      id = R.id.dial;
      MaterialButton dial = ViewBindings.findChildViewById(rootView, id);
      if (dial == null) {
        break missingId;
      }

      id = R.id.done;
      MaterialButton done = ViewBindings.findChildViewById(rootView, id);
      if (done == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.reminderActions;
      LinearLayout reminderActions = ViewBindings.findChildViewById(rootView, id);
      if (reminderActions == null) {
        break missingId;
      }

      id = R.id.subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.tagScroll;
      HorizontalScrollView tagScroll = ViewBindings.findChildViewById(rootView, id);
      if (tagScroll == null) {
        break missingId;
      }

      id = R.id.tags;
      LinearLayout tags = ViewBindings.findChildViewById(rootView, id);
      if (tags == null) {
        break missingId;
      }

      return new RowCustomerBinding((MaterialCardView) rootView, change, dial, done, name,
          reminderActions, subtitle, tagScroll, tags);
    }
    // Example: if change, dial and done are found but name is not, id equals R.id.name and the
    // message ends with that resource's full name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
