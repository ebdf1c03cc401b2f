/*
 * Gives typed access to the sheet_lead_filters layout: a LinearLayout root holding seven
 * ChipGroups and the apply, reset, close and closeText controls. bind resolves the eleven children
 * by ID in alphabetical order. It constructs the binding only if all exist, and otherwise throws a
 * NullPointerException naming the first missing ID. Both inflate overloads route through it.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;

public final class SheetLeadFiltersBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final MaterialButton apply;

  @NonNull
  public final ChipGroup callStatus;

  /**
   * close is a plain ImageButton while closeText is a MaterialButton. Both are required, so a
   * layout that keeps only one of them fails in bind.
   */
  @NonNull
  public final ImageButton close;

  @NonNull
  public final MaterialButton closeText;

  @NonNull
  public final ChipGroup districts;

  @NonNull
  public final ChipGroup grade;

  @NonNull
  public final ChipGroup manageStatus;

  @NonNull
  public final MaterialButton reset;

  @NonNull
  public final ChipGroup stage;

  @NonNull
  public final ChipGroup stale;

  @NonNull
  public final ChipGroup wechat;

  /**
   * Only bind calls this constructor, after every argument has been checked, so all eleven public
   * fields are non-null.
   */
  private SheetLeadFiltersBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton apply,
      @NonNull ChipGroup callStatus, @NonNull ImageButton close, @NonNull MaterialButton closeText,
      @NonNull ChipGroup districts, @NonNull ChipGroup grade, @NonNull ChipGroup manageStatus,
      @NonNull MaterialButton reset, @NonNull ChipGroup stage, @NonNull ChipGroup stale,
      @NonNull ChipGroup wechat) {
    this.rootView = rootView;
    this.apply = apply;
    this.callStatus = callStatus;
    this.close = close;
    this.closeText = closeText;
    this.districts = districts;
    this.grade = grade;
    this.manageStatus = manageStatus;
    this.reset = reset;
    this.stage = stage;
    this.stale = stale;
    this.wechat = wechat;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SheetLeadFiltersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SheetLeadFiltersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToParent false lets the inflater size root with the parent's
    // layout parameters while returning the layout's own root for bind to cast.
    View root = inflater.inflate(R.layout.sheet_lead_filters, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SheetLeadFiltersBinding bind(@NonNull View rootView) {
    // Each required child view is looked up in turn; the first missing one is reported below.
    int id;
    missingId: {
      id = R.id.apply;
      MaterialButton apply = ViewBindings.findChildViewById(rootView, id);
      if (apply == null) {
        break missingId;
      }

      id = R.id.callStatus;
      ChipGroup callStatus = ViewBindings.findChildViewById(rootView, id);
      if (callStatus == null) {
        break missingId;
      }

      id = R.id.close;
      // The declared type here is ImageButton. A view with this ID of an incompatible type throws
      // ClassCastException at this assignment instead of returning null.
      ImageButton close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = R.id.closeText;
      MaterialButton closeText = ViewBindings.findChildViewById(rootView, id);
      if (closeText == null) {
        break missingId;
      }

      id = R.id.districts;
      ChipGroup districts = ViewBindings.findChildViewById(rootView, id);
      if (districts == null) {
        break missingId;
      }

      id = R.id.grade;
      ChipGroup grade = ViewBindings.findChildViewById(rootView, id);
      if (grade == null) {
        break missingId;
      }

      id = R.id.manageStatus;
      ChipGroup manageStatus = ViewBindings.findChildViewById(rootView, id);
      if (manageStatus == null) {
        break missingId;
      }

      id = R.id.reset;
      MaterialButton reset = ViewBindings.findChildViewById(rootView, id);
      if (reset == null) {
        break missingId;
      }

      id = R.id.stage;
      ChipGroup stage = ViewBindings.findChildViewById(rootView, id);
      if (stage == null) {
        break missingId;
      }

      // stage and stale are distinct IDs checked one after the other. If only stale is absent,
      // apply through stage have already been found when the search stops.
      id = R.id.stale;
      ChipGroup stale = ViewBindings.findChildViewById(rootView, id);
      if (stale == null) {
        break missingId;
      }

      id = R.id.wechat;
      ChipGroup wechat = ViewBindings.findChildViewById(rootView, id);
      if (wechat == null) {
        break missingId;
      }

      // The root cast succeeds only for a LinearLayout root; any other root type throws
      // ClassCastException even after all children were found.
      return new SheetLeadFiltersBinding((LinearLayout) rootView, apply, callStatus, close,
          closeText, districts, grade, manageStatus, reset, stage, stale, wechat);
    }
    // For example, if wechat is the only absent view, the first ten lookups succeed, id ends as
    // R.id.wechat, and its full resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
