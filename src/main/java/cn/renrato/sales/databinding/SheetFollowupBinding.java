/*
 * Gives typed access to the sheet_followup layout: a LinearLayout root holding a NestedScrollView,
 * several ChipGroups, two TextInputEditText fields, text views, nested LinearLayouts and buttons.
 * Inflation always ends in bind. bind looks up all twenty-two children by ID in alphabetical order
 * of their names and returns a binding only when every one is present. The first absent ID stops
 * the search and is reported by resource name in a NullPointerException. Callers reach the views
 * through public final fields, which keep the same view objects for the life of the binding.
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
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;

public final class SheetFollowupBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final NestedScrollView bodyScroll;

  @NonNull
  public final MaterialButton cancelDial;

  @NonNull
  public final MaterialButton copyNumber;

  @NonNull
  public final TextView customer;

  @NonNull
  public final TextView dateText;

  @NonNull
  public final ChipGroup dates;

  @NonNull
  public final TextInputEditText district;

  @NonNull
  public final ChipGroup districts;

  /**
   * A required TextView like the others; bind does not set its text or visibility, so its initial
   * state comes from the layout.
   */
  @NonNull
  public final TextView error;

  @NonNull
  public final LinearLayout footer;

  @NonNull
  public final ChipGroup grades;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final ChipGroup manageStatus;

  @NonNull
  public final MaterialButton next;

  @NonNull
  public final TextInputEditText note;

  @NonNull
  public final ChipGroup notes;

  @NonNull
  public final ChipGroup outcomes;

  @NonNull
  public final MaterialButton save;

  @NonNull
  public final LinearLayout tagGroups;

  @NonNull
  public final LinearLayout tagGroupsHeader;

  @NonNull
  public final TextView title;

  @NonNull
  public final ChipGroup wechatStatus;

  /**
   * Private, so the only way to get an instance is through bind, which passes views it has already
   * checked for null.
   */
  private SheetFollowupBinding(@NonNull LinearLayout rootView,
      @NonNull NestedScrollView bodyScroll, @NonNull MaterialButton cancelDial,
      @NonNull MaterialButton copyNumber, @NonNull TextView customer, @NonNull TextView dateText,
      @NonNull ChipGroup dates, @NonNull TextInputEditText district, @NonNull ChipGroup districts,
      @NonNull TextView error, @NonNull LinearLayout footer, @NonNull ChipGroup grades,
      @NonNull LinearLayout header, @NonNull ChipGroup manageStatus, @NonNull MaterialButton next,
      @NonNull TextInputEditText note, @NonNull ChipGroup notes, @NonNull ChipGroup outcomes,
      @NonNull MaterialButton save, @NonNull LinearLayout tagGroups,
      @NonNull LinearLayout tagGroupsHeader, @NonNull TextView title,
      @NonNull ChipGroup wechatStatus) {
    this.rootView = rootView;
    this.bodyScroll = bodyScroll;
    this.cancelDial = cancelDial;
    this.copyNumber = copyNumber;
    this.customer = customer;
    this.dateText = dateText;
    this.dates = dates;
    this.district = district;
    this.districts = districts;
    this.error = error;
    this.footer = footer;
    this.grades = grades;
    this.header = header;
    this.manageStatus = manageStatus;
    this.next = next;
    this.note = note;
    this.notes = notes;
    this.outcomes = outcomes;
    this.save = save;
    this.tagGroups = tagGroups;
    this.tagGroupsHeader = tagGroupsHeader;
    this.title = title;
    this.wechatStatus = wechatStatus;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetFollowupBinding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with a null parent and no attaching, so the returned root gets no layout
    // parameters from a container until it is added somewhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetFollowupBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation happens before any check, so a layout lacking one of the IDs fails in bind only
    // after the whole tree is built.
    View root = inflater.inflate(R.layout.sheet_followup, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The binding is always built from root, never from parent, so getRoot returns the sheet
    // layout whether or not it was attached.
    return bind(root);
  }

  @NonNull
  public static SheetFollowupBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.bodyScroll;
      // findChildViewById searches the descendants of root but not root itself, so each ID must
      // belong to a view below the LinearLayout root.
      NestedScrollView bodyScroll = ViewBindings.findChildViewById(rootView, id);
      if (bodyScroll == null) {
        break missingId;
      }

      id = R.id.cancelDial;
      MaterialButton cancelDial = ViewBindings.findChildViewById(rootView, id);
      if (cancelDial == null) {
        break missingId;
      }

      id = R.id.copyNumber;
      MaterialButton copyNumber = ViewBindings.findChildViewById(rootView, id);
      if (copyNumber == null) {
        break missingId;
      }

      id = R.id.customer;
      TextView customer = ViewBindings.findChildViewById(rootView, id);
      if (customer == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.dates;
      ChipGroup dates = ViewBindings.findChildViewById(rootView, id);
      if (dates == null) {
        break missingId;
      }

      id = R.id.district;
      // The generic lookup returns whatever type the call site expects. If the view with this ID
      // has another type, the assignment throws ClassCastException instead of yielding null.
      TextInputEditText district = ViewBindings.findChildViewById(rootView, id);
      if (district == null) {
        break missingId;
      }

      id = R.id.districts;
      ChipGroup districts = ViewBindings.findChildViewById(rootView, id);
      if (districts == null) {
        break missingId;
      }

      id = R.id.error;
      TextView error = ViewBindings.findChildViewById(rootView, id);
      if (error == null) {
        break missingId;
      }

      id = R.id.footer;
      LinearLayout footer = ViewBindings.findChildViewById(rootView, id);
      if (footer == null) {
        break missingId;
      }

      id = R.id.grades;
      ChipGroup grades = ViewBindings.findChildViewById(rootView, id);
      if (grades == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.manageStatus;
      ChipGroup manageStatus = ViewBindings.findChildViewById(rootView, id);
      if (manageStatus == null) {
        break missingId;
      }

      // Order matters only for the message: if both note and next are absent, next is checked
      // first and is the one named.
      id = R.id.next;
      MaterialButton next = ViewBindings.findChildViewById(rootView, id);
      if (next == null) {
        break missingId;
      }

      id = R.id.note;
      TextInputEditText note = ViewBindings.findChildViewById(rootView, id);
      if (note == null) {
        break missingId;
      }

      id = R.id.notes;
      ChipGroup notes = ViewBindings.findChildViewById(rootView, id);
      if (notes == null) {
        break missingId;
      }

      id = R.id.outcomes;
      ChipGroup outcomes = ViewBindings.findChildViewById(rootView, id);
      if (outcomes == null) {
        break missingId;
      }

      id = R.id.save;
      MaterialButton save = ViewBindings.findChildViewById(rootView, id);
      if (save == null) {
        break missingId;
      }

      id = R.id.tagGroups;
      LinearLayout tagGroups = ViewBindings.findChildViewById(rootView, id);
      if (tagGroups == null) {
        break missingId;
      }

      // tagGroupsHeader and tagGroups are separate required views; removing either from the layout
      // makes bind throw even if the other remains.
      id = R.id.tagGroupsHeader;
      LinearLayout tagGroupsHeader = ViewBindings.findChildViewById(rootView, id);
      if (tagGroupsHeader == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      id = R.id.wechatStatus;
      ChipGroup wechatStatus = ViewBindings.findChildViewById(rootView, id);
      if (wechatStatus == null) {
        break missingId;
      }

      // All twenty-two checks have passed here, so every argument is non-null. The root cast
      // throws ClassCastException if the layout root is not a LinearLayout.
      return new SheetFollowupBinding((LinearLayout) rootView, bodyScroll, cancelDial, copyNumber,
          customer, dateText, dates, district, districts, error, footer, grades, header,
          manageStatus, next, note, notes, outcomes, save, tagGroups, tagGroupsHeader, title,
          wechatStatus);
    }
    // id is the last value assigned before the break, which is the ID whose lookup returned null.
    // For example, if only wechatStatus were missing, all twenty-one earlier lookups succeed and
    // its name is reported.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
