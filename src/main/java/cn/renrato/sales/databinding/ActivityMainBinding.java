/*
 * Holds typed references to the fourteen views of the activity_main layout, so callers reach them
 * as fields instead of looking them up by id each time. Both inflate overloads end in bind, which
 * looks every view up under the root and passes them all to the private constructor at once. Each
 * field is therefore set exactly once and is never null. A layout lacking any one of the views
 * throws a NullPointerException instead of yielding a partial binding.
 */
package cn.renrato.sales.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.chip.ChipGroup;

public final class ActivityMainBinding implements ViewBinding {
  /**
   * Top-level LinearLayout of the layout, kept private and exposed only through getRoot.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FragmentContainerView content;

  @NonNull
  public final LinearLayout customerChrome;

  @NonNull
  public final LinearLayout demoBanner;

  @NonNull
  public final LinearLayout detailSwitcher;

  @NonNull
  public final MaterialButton exitDemo;

  @NonNull
  public final ChipGroup inspectAgents;

  @NonNull
  public final LinearLayout inspectBar;

  @NonNull
  public final BottomNavigationView navigation;

  @NonNull
  public final ImageButton nextCustomer;

  @NonNull
  public final ImageButton prevCustomer;

  @NonNull
  public final MaterialToolbar toolbar;

  @NonNull
  public final ImageButton toolbarAdd;

  @NonNull
  public final MaterialButton toolbarScope;

  @NonNull
  public final ImageButton toolbarSearch;

  /**
   * Private, so bind is the only way in and every argument has already been found; the references
   * are stored without being checked again.
   */
  private ActivityMainBinding(@NonNull LinearLayout rootView, @NonNull FragmentContainerView content,
      @NonNull LinearLayout customerChrome, @NonNull LinearLayout demoBanner,
      @NonNull LinearLayout detailSwitcher, @NonNull MaterialButton exitDemo,
      @NonNull ChipGroup inspectAgents, @NonNull LinearLayout inspectBar,
      @NonNull BottomNavigationView navigation, @NonNull ImageButton nextCustomer,
      @NonNull ImageButton prevCustomer, @NonNull MaterialToolbar toolbar,
      @NonNull ImageButton toolbarAdd, @NonNull MaterialButton toolbarScope,
      @NonNull ImageButton toolbarSearch) {
    this.rootView = rootView;
    this.content = content;
    this.customerChrome = customerChrome;
    this.demoBanner = demoBanner;
    this.detailSwitcher = detailSwitcher;
    this.exitDemo = exitDemo;
    this.inspectAgents = inspectAgents;
    this.inspectBar = inspectBar;
    this.navigation = navigation;
    this.nextCustomer = nextCustomer;
    this.prevCustomer = prevCustomer;
    this.toolbar = toolbar;
    this.toolbarAdd = toolbarAdd;
    this.toolbarScope = toolbarScope;
    this.toolbarSearch = toolbarSearch;
  }

  /**
   * Narrows the ViewBinding return type to LinearLayout, the type bind casts the root to.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Same as the three-argument form with no parent: the root gets no layout params from a parent
   * and is returned detached.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * The inflater is told not to attach, so parent only supplies layout params for the root.
   * Attaching happens once below, and only when asked, which avoids adding the root twice.
   */
  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true attachToParent needs a non-null parent, because addView is called on it directly.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Checks the views in a fixed order and builds the binding only if all fourteen are present.
   * Example: if content and customerChrome are found but demoBanner is not, the lookup stops
   * there, id stays R.id.demoBanner, and the exception names that view. Later views are never
   * searched, so only the first missing view is reported.
   */
  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Any missing view breaks out of the block; id then names the missing view.
    int id;
    missingId: {
      id = R.id.content;
      FragmentContainerView content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }

      id = R.id.customerChrome;
      LinearLayout customerChrome = ViewBindings.findChildViewById(rootView, id);
      if (customerChrome == null) {
        break missingId;
      }

      id = R.id.demoBanner;
      LinearLayout demoBanner = ViewBindings.findChildViewById(rootView, id);
      if (demoBanner == null) {
        break missingId;
      }

      id = R.id.detailSwitcher;
      LinearLayout detailSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (detailSwitcher == null) {
        break missingId;
      }

      id = R.id.exitDemo;
      MaterialButton exitDemo = ViewBindings.findChildViewById(rootView, id);
      if (exitDemo == null) {
        break missingId;
      }

      id = R.id.inspectAgents;
      ChipGroup inspectAgents = ViewBindings.findChildViewById(rootView, id);
      if (inspectAgents == null) {
        break missingId;
      }

      id = R.id.inspectBar;
      LinearLayout inspectBar = ViewBindings.findChildViewById(rootView, id);
      if (inspectBar == null) {
        break missingId;
      }

      id = R.id.navigation;
      BottomNavigationView navigation = ViewBindings.findChildViewById(rootView, id);
      if (navigation == null) {
        break missingId;
      }

      id = R.id.nextCustomer;
      ImageButton nextCustomer = ViewBindings.findChildViewById(rootView, id);
      if (nextCustomer == null) {
        break missingId;
      }

      id = R.id.prevCustomer;
      ImageButton prevCustomer = ViewBindings.findChildViewById(rootView, id);
      if (prevCustomer == null) {
        break missingId;
      }

      id = R.id.toolbar;
      MaterialToolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      id = R.id.toolbarAdd;
      ImageButton toolbarAdd = ViewBindings.findChildViewById(rootView, id);
      if (toolbarAdd == null) {
        break missingId;
      }

      id = R.id.toolbarScope;
      MaterialButton toolbarScope = ViewBindings.findChildViewById(rootView, id);
      if (toolbarScope == null) {
        break missingId;
      }

      id = R.id.toolbarSearch;
      ImageButton toolbarSearch = ViewBindings.findChildViewById(rootView, id);
      if (toolbarSearch == null) {
        break missingId;
      }

      // The cast requires rootView to be a LinearLayout; any other root type throws
      // ClassCastException even when every child id resolves.
      return new ActivityMainBinding((LinearLayout) rootView, content, customerChrome, demoBanner,
          detailSwitcher, exitDemo, inspectAgents, inspectBar, navigation, nextCustomer,
          prevCustomer, toolbar, toolbarAdd, toolbarScope, toolbarSearch);
    }
    // Reached only through a break. getResourceName turns the numeric id into its
    // package:type/entry name so the message shows a readable view name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
