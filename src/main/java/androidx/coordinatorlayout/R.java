package androidx.coordinatorlayout;

public final class R {

  private R() {}

  public static final class attr {

    public static int coordinatorLayoutStyle = 2130903345;

    public static int keylines = 2130903618;

    public static int layout_anchor = 2130903630;

    public static int layout_anchorGravity = 2130903631;

    public static int layout_behavior = 2130903632;

    public static int layout_dodgeInsetEdges = 2130903677;

    public static int layout_insetEdge = 2130903686;

    public static int layout_keyline = 2130903687;

    public static int statusBarBackground = 2130903985;

    private attr() {}
  }

  public static final class id {

    public static int bottom = 2131230818;

    public static int end = 2131230915;

    public static int left = 2131230999;

    public static int none = 2131231091;

    public static int right = 2131231161;

    public static int start = 2131231225;

    public static int top = 2131231292;

    private id() {}
  }

  public static final class style {

    public static int Widget_Support_CoordinatorLayout = 2131887211;

    private style() {}
  }

  public static final class styleable {

    public static int[] CoordinatorLayout = {2130903618, 2130903985};

    public static int CoordinatorLayout_Layout_android_layout_gravity = 0;

    public static int CoordinatorLayout_Layout_layout_anchor = 1;

    public static int CoordinatorLayout_Layout_layout_anchorGravity = 2;

    public static int CoordinatorLayout_Layout_layout_behavior = 3;

    public static int CoordinatorLayout_Layout_layout_dodgeInsetEdges = 4;

    public static int CoordinatorLayout_Layout_layout_insetEdge = 5;

    public static int CoordinatorLayout_Layout_layout_keyline = 6;

    public static int CoordinatorLayout_keylines = 0;

    public static int CoordinatorLayout_statusBarBackground = 1;

    public static int[] CoordinatorLayout_Layout = {16842931, 2130903630, 2130903631, 2130903632, 2130903677,
        2130903686, 2130903687};

    private styleable() {}
  }
}
