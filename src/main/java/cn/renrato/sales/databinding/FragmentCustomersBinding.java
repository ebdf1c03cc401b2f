/*
 * Holds typed references to the views of the fragment_customers layout, whose root is a
 * CoordinatorLayout. Both inflate methods end in bind, which resolves each required id under the
 * root in a fixed order. It throws on the first id that is absent and otherwise builds the binding
 * through its private constructor. The fields are public and final and set once, so a binding
 * stays tied to the tree it came from.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.button.MaterialButton;

/**
 * Implementing ViewBinding lets shared code accept this type and reach its root through getRoot.
 */
public final class FragmentCustomersBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot, typed as CoordinatorLayout.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final LinearLayout batchBar;

  /**
   * claim100, claim200 and claim50 share a type and differ only by id. The constructor and the
   * call in bind pass them by position, so their order must agree in both places.
   */
  @NonNull
  public final MaterialButton claim100;

  @NonNull
  public final MaterialButton claim200;

  @NonNull
  public final MaterialButton claim50;

  /**
   * extraFilters is an ImageButton, unlike the MaterialButton filters around it, so the view with
   * this id must be an ImageButton or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final ImageButton extraFilters;

  @NonNull
  public final TextView filterBadge;

  @NonNull
  public final MaterialButton filterCall;

  @NonNull
  public final MaterialButton filterGrade;

  @NonNull
  public final MaterialButton filterManage;

  @NonNull
  public final HorizontalScrollView filterScroll;

  @NonNull
  public final MaterialButton filterStage;

  @NonNull
  public final RecyclerView list;

  @NonNull
  public final AppBarLayout listHeader;

  @NonNull
  public final TextView newLeadCount;

  @NonNull
  public final TextView poolHint;

  @NonNull
  public final MaterialButton retry;

  /**
   * Typed as EditText, so any EditText subclass under this id passes the cast in bind.
   */
  @NonNull
  public final EditText search;

  @NonNull
  public final LinearLayout searchRow;

  @NonNull
  public final TextView status;

  @NonNull
  public final TextView summaryBar;

  /**
   * Private, so instances come only from bind, after every argument has been found under the same
   * root.
   */
  private FragmentCustomersBinding(@NonNull CoordinatorLayout rootView,
      @NonNull LinearLayout batchBar, @NonNull MaterialButton claim100,
      @NonNull MaterialButton claim200, @NonNull MaterialButton claim50,
      @NonNull ImageButton extraFilters, @NonNull TextView filterBadge,
      @NonNull MaterialButton filterCall, @NonNull MaterialButton filterGrade,
      @NonNull MaterialButton filterManage, @NonNull HorizontalScrollView filterScroll,
      @NonNull MaterialButton filterStage, @NonNull RecyclerView list,
      @NonNull AppBarLayout listHeader, @NonNull TextView newLeadCount, @NonNull TextView poolHint,
      @NonNull MaterialButton retry, @NonNull EditText search, @NonNull LinearLayout searchRow,
      @NonNull TextView status, @NonNull TextView summaryBar) {
    this.rootView = rootView;
    this.batchBar = batchBar;
    this.claim100 = claim100;
    this.claim200 = claim200;
    this.claim50 = claim50;
    this.extraFilters = extraFilters;
    this.filterBadge = filterBadge;
    this.filterCall = filterCall;
    this.filterGrade = filterGrade;
    this.filterManage = filterManage;
    this.filterScroll = filterScroll;
    this.filterStage = filterStage;
    this.list = list;
    this.listHeader = listHeader;
    this.newLeadCount = newLeadCount;
    this.poolHint = poolHint;
    this.retry = retry;
    this.search = search;
    this.searchRow = searchRow;
    this.status = status;
    this.summaryBar = summaryBar;
  }

  /**
   * Returns the root given to bind, narrowed to CoordinatorLayout so callers need no cast.
   */
  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout params from a container and is not
   * attached anywhere.
   */
  @NonNull
  public static FragmentCustomersBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A true attachToParent needs a non-null parent, because addView is called on it directly.
   */
  @NonNull
  public static FragmentCustomersBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view and returning the parent, so bind
    // receives the layout's own root while parent still supplies layout params.
    View root = inflater.inflate(R.layout.fragment_customers, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already in parent when bind runs, so a missing id throws with the view left
    // attached.
    return bind(root);
  }

  /**
   * Accepts a tree inflated elsewhere. Its root must be a CoordinatorLayout, and every id checked
   * below must exist beneath it.
   */
  @NonNull
  public static FragmentCustomersBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id always holds the id of the lookup in progress, so after a break it names the missing
    // view. A complete pass returns from inside the block and never reaches the code after it.
    missingId: {
      id = R.id.batchBar;
      // findChildViewById searches below rootView and returns null when no descendant matches. The
      // generic result is cast at this assignment, so a view of the wrong class throws
      // ClassCastException instead of breaking out.
      LinearLayout batchBar = ViewBindings.findChildViewById(rootView, id);
      if (batchBar == null) {
        break missingId;
      }

      // Lookups run in the string order of the id names, so claim100 is checked before claim50; if
      // both were missing, only claim100 would be reported.
      id = R.id.claim100;
      MaterialButton claim100 = ViewBindings.findChildViewById(rootView, id);
      if (claim100 == null) {
        break missingId;
      }

      id = R.id.claim200;
      MaterialButton claim200 = ViewBindings.findChildViewById(rootView, id);
      if (claim200 == null) {
        break missingId;
      }

      id = R.id.claim50;
      MaterialButton claim50 = ViewBindings.findChildViewById(rootView, id);
      if (claim50 == null) {
        break missingId;
      }

      id = R.id.extraFilters;
      ImageButton extraFilters = ViewBindings.findChildViewById(rootView, id);
      if (extraFilters == null) {
        break missingId;
      }

      id = R.id.filterBadge;
      TextView filterBadge = ViewBindings.findChildViewById(rootView, id);
      if (filterBadge == null) {
        break missingId;
      }

      id = R.id.filterCall;
      MaterialButton filterCall = ViewBindings.findChildViewById(rootView, id);
      if (filterCall == null) {
        break missingId;
      }

      id = R.id.filterGrade;
      MaterialButton filterGrade = ViewBindings.findChildViewById(rootView, id);
      if (filterGrade == null) {
        break missingId;
      }

      id = R.id.filterManage;
      MaterialButton filterManage = ViewBindings.findChildViewById(rootView, id);
      if (filterManage == null) {
        break missingId;
      }

      id = R.id.filterScroll;
      HorizontalScrollView filterScroll = ViewBindings.findChildViewById(rootView, id);
      if (filterScroll == null) {
        break missingId;
      }

      id = R.id.filterStage;
      MaterialButton filterStage = ViewBindings.findChildViewById(rootView, id);
      if (filterStage == null) {
        break missingId;
      }

      id = R.id.list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.listHeader;
      AppBarLayout listHeader = ViewBindings.findChildViewById(rootView, id);
      if (listHeader == null) {
        break missingId;
      }

      id = R.id.newLeadCount;
      TextView newLeadCount = ViewBindings.findChildViewById(rootView, id);
      if (newLeadCount == null) {
        break missingId;
      }

      id = R.id.poolHint;
      TextView poolHint = ViewBindings.findChildViewById(rootView, id);
      if (poolHint == null) {
        break missingId;
      }

      id = R.id.retry;
      MaterialButton retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.search;
      EditText search = ViewBindings.findChildViewById(rootView, id);
      if (search == null) {
        break missingId;
      }

      id = R.id.searchRow;
      LinearLayout searchRow = ViewBindings.findChildViewById(rootView, id);
      if (searchRow == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.summaryBar;
      TextView summaryBar = ViewBindings.findChildViewById(rootView, id);
      if (summaryBar == null) {
        break missingId;
      }

      // The root cast comes after all lookups, so a root that is not a CoordinatorLayout fails
      // with ClassCastException only once every child id has been found.
      return new FragmentCustomersBinding((CoordinatorLayout) rootView, batchBar, claim100,
          claim200, claim50, extraFilters, filterBadge, filterCall, filterGrade, filterManage,
          filterScroll, filterStage, list, listHeader, newLeadCount, poolHint, retry, search,
          searchRow, status, summaryBar);
    }
    // getResourceName turns the numeric id into its package, type and entry name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Throwing here means bind never returns a binding with an unset field.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
