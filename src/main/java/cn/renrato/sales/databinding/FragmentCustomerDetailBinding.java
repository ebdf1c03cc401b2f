/*
 * Holds typed references to the views of the fragment_customer_detail layout, so callers can reach
 * them without their own id lookups. A caller either inflates the layout through one of the
 * inflate methods, both of which end in bind, or passes an already inflated tree straight to bind.
 * bind resolves every required id under the root and stops at the first one that is absent,
 * throwing an exception. Otherwise it hands all the found views to the private constructor in one
 * call. Every field is final and set once, so a binding stays tied to the one view tree it was
 * built from.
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
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import cn.renrato.sales.R;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.ChipGroup;
import com.google.android.material.tabs.TabLayout;

/**
 * Implements ViewBinding so that generic code can accept any binding and still reach its root view
 * through getRoot.
 */
public final class FragmentCustomerDetailBinding implements ViewBinding {
  /**
   * The top view of the inflated tree; it stays private and is exposed only through getRoot, which
   * narrows the return type to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  /**
   * Each public field below is set only in the constructor and never reassigned, and bind never
   * passes a null into it, so callers can use these views without null checks for as long as this
   * binding lives.
   */
  @NonNull
  public final TextView assetLabel;

  @NonNull
  public final TextView assetValue;

  @NonNull
  public final LinearLayout body;

  @NonNull
  public final TextView businessLabel;

  @NonNull
  public final TextView businessValue;

  @NonNull
  public final TextView contactLine;

  @NonNull
  public final TextView demandLabel;

  @NonNull
  public final TextView demandValue;

  @NonNull
  public final MaterialButton dial;

  @NonNull
  public final LinearLayout facts;

  @NonNull
  public final LinearLayout factsPane;

  @NonNull
  public final MaterialButton followup;

  @NonNull
  public final LinearLayout headerTags;

  @NonNull
  public final MaterialCardView infoCard;

  @NonNull
  public final MaterialButton infoEdit;

  @NonNull
  public final TextView invalidHint;

  @NonNull
  public final MaterialButton more;

  @NonNull
  public final TextView name;

  @NonNull
  public final NestedScrollView paneScroll;

  @NonNull
  public final MaterialCardView profileCard;

  @NonNull
  public final MaterialButton profileEditHint;

  @NonNull
  public final MaterialButton remind;

  @NonNull
  public final MaterialButton retry;

  @NonNull
  public final TextView stageArrow;

  @NonNull
  public final LinearLayout stageBar;

  @NonNull
  public final TextView stageName;

  @NonNull
  public final LinearLayout stageTrack;

  @NonNull
  public final TextView status;

  /**
   * TabLayout and ChipGroup are matched the same way as the plain widgets, so the layout must
   * declare these exact classes or subclasses under these ids.
   */
  @NonNull
  public final TabLayout tabs;

  @NonNull
  public final LinearLayout timeline;

  @NonNull
  public final ChipGroup timelineFilterGroup;

  @NonNull
  public final HorizontalScrollView timelineFilters;

  @NonNull
  public final LinearLayout timelinePane;

  @NonNull
  public final LinearLayout visitPane;

  @NonNull
  public final LinearLayout visits;

  @NonNull
  public final LinearLayout writeActions;

  /**
   * Private, so the only way to get an instance is through bind, which makes sure every argument
   * was found under the same root. Many parameters share a type, so the order here must match the
   * argument order at the call in bind: swapping two TextViews would still compile but would wire
   * the wrong views.
   */
  private FragmentCustomerDetailBinding(@NonNull LinearLayout rootView,
      @NonNull TextView assetLabel, @NonNull TextView assetValue, @NonNull LinearLayout body,
      @NonNull TextView businessLabel, @NonNull TextView businessValue,
      @NonNull TextView contactLine, @NonNull TextView demandLabel, @NonNull TextView demandValue,
      @NonNull MaterialButton dial, @NonNull LinearLayout facts, @NonNull LinearLayout factsPane,
      @NonNull MaterialButton followup, @NonNull LinearLayout headerTags,
      @NonNull MaterialCardView infoCard, @NonNull MaterialButton infoEdit,
      @NonNull TextView invalidHint, @NonNull MaterialButton more, @NonNull TextView name,
      @NonNull NestedScrollView paneScroll, @NonNull MaterialCardView profileCard,
      @NonNull MaterialButton profileEditHint, @NonNull MaterialButton remind,
      @NonNull MaterialButton retry, @NonNull TextView stageArrow, @NonNull LinearLayout stageBar,
      @NonNull TextView stageName, @NonNull LinearLayout stageTrack, @NonNull TextView status,
      @NonNull TabLayout tabs, @NonNull LinearLayout timeline,
      @NonNull ChipGroup timelineFilterGroup, @NonNull HorizontalScrollView timelineFilters,
      @NonNull LinearLayout timelinePane, @NonNull LinearLayout visitPane,
      @NonNull LinearLayout visits, @NonNull LinearLayout writeActions) {
    // Plain field copies with no checks; bind has already found every argument before this call.
    this.rootView = rootView;
    this.assetLabel = assetLabel;
    this.assetValue = assetValue;
    this.body = body;
    this.businessLabel = businessLabel;
    this.businessValue = businessValue;
    this.contactLine = contactLine;
    this.demandLabel = demandLabel;
    this.demandValue = demandValue;
    this.dial = dial;
    this.facts = facts;
    this.factsPane = factsPane;
    this.followup = followup;
    this.headerTags = headerTags;
    this.infoCard = infoCard;
    this.infoEdit = infoEdit;
    this.invalidHint = invalidHint;
    this.more = more;
    this.name = name;
    this.paneScroll = paneScroll;
    this.profileCard = profileCard;
    this.profileEditHint = profileEditHint;
    this.remind = remind;
    this.retry = retry;
    this.stageArrow = stageArrow;
    this.stageBar = stageBar;
    this.stageName = stageName;
    this.stageTrack = stageTrack;
    this.status = status;
    this.tabs = tabs;
    this.timeline = timeline;
    this.timelineFilterGroup = timelineFilterGroup;
    this.timelineFilters = timelineFilters;
    this.timelinePane = timelinePane;
    this.visitPane = visitPane;
    this.visits = visits;
    this.writeActions = writeActions;
  }

  /**
   * Returns the same instance that was passed to bind, typed as LinearLayout rather than View, so
   * callers need no cast.
   */
  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for inflating with no parent and no attach, so the root gets no layout params from a
   * container and is not added to any view group.
   */
  @NonNull
  public static FragmentCustomerDetailBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Uses parent only as a source of layout params during inflation, then adds the root to it if
   * asked. A true attachToParent requires a non-null parent, because addView is called on it
   * directly.
   */
  @NonNull
  public static FragmentCustomerDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps the inflater from attaching the view and returning the parent, so the
    // returned View is the layout's own root, which bind needs in order to cast it and search
    // beneath it.
    View root = inflater.inflate(R.layout.fragment_customer_detail, parent, false);
    // Attaching by hand after inflation gives the same tree as attaching inside inflate, while
    // still letting bind receive the layout's root rather than parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // All view lookups happen in bind, so a layout that lacks a required id fails here, after the
    // root may already have been added to parent.
    return bind(root);
  }

  /**
   * Works on any already inflated tree whose root is a LinearLayout that holds all the required
   * ids; it does not inflate anything itself.
   */
  @NonNull
  public static FragmentCustomerDetailBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    // id is reassigned before every lookup, so after a break it still names the view that failed.
    // The code after the block runs only on that path, because a complete pass returns from inside
    // the block.
    missingId: {
      // Checks run in a fixed order, which is the string order of the id names, and only the first
      // absence is reported. For example, if both dial and tabs were missing, the break would
      // happen at dial and tabs would never be looked up.
      id = R.id.assetLabel;
      // findChildViewById searches the descendants of rootView, not rootView itself, and returns
      // null when no descendant has the id. Its generic result is cast to TextView at this
      // assignment, so a view of another class under this id throws ClassCastException instead of
      // breaking out.
      TextView assetLabel = ViewBindings.findChildViewById(rootView, id);
      if (assetLabel == null) {
        break missingId;
      }

      id = R.id.assetValue;
      TextView assetValue = ViewBindings.findChildViewById(rootView, id);
      if (assetValue == null) {
        break missingId;
      }

      id = R.id.body;
      LinearLayout body = ViewBindings.findChildViewById(rootView, id);
      if (body == null) {
        break missingId;
      }

      id = R.id.businessLabel;
      TextView businessLabel = ViewBindings.findChildViewById(rootView, id);
      if (businessLabel == null) {
        break missingId;
      }

      id = R.id.businessValue;
      TextView businessValue = ViewBindings.findChildViewById(rootView, id);
      if (businessValue == null) {
        break missingId;
      }

      id = R.id.contactLine;
      TextView contactLine = ViewBindings.findChildViewById(rootView, id);
      if (contactLine == null) {
        break missingId;
      }

      id = R.id.demandLabel;
      TextView demandLabel = ViewBindings.findChildViewById(rootView, id);
      if (demandLabel == null) {
        break missingId;
      }

      id = R.id.demandValue;
      TextView demandValue = ViewBindings.findChildViewById(rootView, id);
      if (demandValue == null) {
        break missingId;
      }

      id = R.id.dial;
      MaterialButton dial = ViewBindings.findChildViewById(rootView, id);
      if (dial == null) {
        break missingId;
      }

      id = R.id.facts;
      LinearLayout facts = ViewBindings.findChildViewById(rootView, id);
      if (facts == null) {
        break missingId;
      }

      id = R.id.factsPane;
      LinearLayout factsPane = ViewBindings.findChildViewById(rootView, id);
      if (factsPane == null) {
        break missingId;
      }

      id = R.id.followup;
      MaterialButton followup = ViewBindings.findChildViewById(rootView, id);
      if (followup == null) {
        break missingId;
      }

      id = R.id.headerTags;
      LinearLayout headerTags = ViewBindings.findChildViewById(rootView, id);
      if (headerTags == null) {
        break missingId;
      }

      id = R.id.infoCard;
      MaterialCardView infoCard = ViewBindings.findChildViewById(rootView, id);
      if (infoCard == null) {
        break missingId;
      }

      id = R.id.infoEdit;
      MaterialButton infoEdit = ViewBindings.findChildViewById(rootView, id);
      if (infoEdit == null) {
        break missingId;
      }

      id = R.id.invalidHint;
      TextView invalidHint = ViewBindings.findChildViewById(rootView, id);
      if (invalidHint == null) {
        break missingId;
      }

      id = R.id.more;
      MaterialButton more = ViewBindings.findChildViewById(rootView, id);
      if (more == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.paneScroll;
      NestedScrollView paneScroll = ViewBindings.findChildViewById(rootView, id);
      if (paneScroll == null) {
        break missingId;
      }

      id = R.id.profileCard;
      MaterialCardView profileCard = ViewBindings.findChildViewById(rootView, id);
      if (profileCard == null) {
        break missingId;
      }

      id = R.id.profileEditHint;
      MaterialButton profileEditHint = ViewBindings.findChildViewById(rootView, id);
      if (profileEditHint == null) {
        break missingId;
      }

      id = R.id.remind;
      MaterialButton remind = ViewBindings.findChildViewById(rootView, id);
      if (remind == null) {
        break missingId;
      }

      id = R.id.retry;
      MaterialButton retry = ViewBindings.findChildViewById(rootView, id);
      if (retry == null) {
        break missingId;
      }

      id = R.id.stageArrow;
      TextView stageArrow = ViewBindings.findChildViewById(rootView, id);
      if (stageArrow == null) {
        break missingId;
      }

      id = R.id.stageBar;
      LinearLayout stageBar = ViewBindings.findChildViewById(rootView, id);
      if (stageBar == null) {
        break missingId;
      }

      id = R.id.stageName;
      TextView stageName = ViewBindings.findChildViewById(rootView, id);
      if (stageName == null) {
        break missingId;
      }

      id = R.id.stageTrack;
      LinearLayout stageTrack = ViewBindings.findChildViewById(rootView, id);
      if (stageTrack == null) {
        break missingId;
      }

      id = R.id.status;
      TextView status = ViewBindings.findChildViewById(rootView, id);
      if (status == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      id = R.id.timeline;
      LinearLayout timeline = ViewBindings.findChildViewById(rootView, id);
      if (timeline == null) {
        break missingId;
      }

      id = R.id.timelineFilterGroup;
      ChipGroup timelineFilterGroup = ViewBindings.findChildViewById(rootView, id);
      if (timelineFilterGroup == null) {
        break missingId;
      }

      id = R.id.timelineFilters;
      HorizontalScrollView timelineFilters = ViewBindings.findChildViewById(rootView, id);
      if (timelineFilters == null) {
        break missingId;
      }

      id = R.id.timelinePane;
      LinearLayout timelinePane = ViewBindings.findChildViewById(rootView, id);
      if (timelinePane == null) {
        break missingId;
      }

      id = R.id.visitPane;
      LinearLayout visitPane = ViewBindings.findChildViewById(rootView, id);
      if (visitPane == null) {
        break missingId;
      }

      id = R.id.visits;
      LinearLayout visits = ViewBindings.findChildViewById(rootView, id);
      if (visits == null) {
        break missingId;
      }

      id = R.id.writeActions;
      LinearLayout writeActions = ViewBindings.findChildViewById(rootView, id);
      if (writeActions == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The root cast happens last, so a root of another
      // class throws ClassCastException only after all ids were found.
      return new FragmentCustomerDetailBinding((LinearLayout) rootView, assetLabel, assetValue,
          body, businessLabel, businessValue, contactLine, demandLabel, demandValue, dial, facts,
          factsPane, followup, headerTags, infoCard, infoEdit, invalidHint, more, name, paneScroll,
          profileCard, profileEditHint, remind, retry, stageArrow, stageBar, stageName, stageTrack,
          status, tabs, timeline, timelineFilterGroup, timelineFilters, timelinePane, visitPane,
          visits, writeActions);
    }
    // getResourceName turns the numeric id into its full resource name, with package, type and
    // entry, which makes the message readable. The local variable may reuse the label's name
    // because Java keeps labels and variables in separate namespaces.
    String missingId = rootView.getResources().getResourceName(id);
    // The lookup failure is thrown rather than returned, so bind never hands back a partly filled
    // binding.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
