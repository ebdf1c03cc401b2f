package cn.renrato.sales;

public final class R {

  private R() {}

  public static final class color {

    public static int blue = 2131034145;

    public static int blue_soft = 2131034146;

    public static int customer_scope_background = 2131034161;

    public static int customer_scope_text = 2131034162;

    public static int due_today = 2131034205;

    public static int edit_action = 2131034206;

    public static int gold = 2131034211;

    public static int gold_soft = 2131034212;

    public static int green = 2131034213;

    public static int green_soft = 2131034214;

    public static int hero_text = 2131034215;

    public static int ink = 2131034218;

    public static int line = 2131034219;

    public static int muted = 2131034874;

    public static int nav_item = 2131034875;

    public static int navy = 2131034876;

    public static int overdue = 2131034879;

    public static int overdue_soft = 2131034880;

    public static int progress_done = 2131034889;

    public static int progress_todo = 2131034890;

    public static int red = 2131034891;

    public static int red_soft = 2131034892;

    public static int surface = 2131034899;

    public static int tag_biz = 2131034906;

    public static int tag_call_ok = 2131034907;

    public static int tag_call_other = 2131034908;

    public static int tag_danger = 2131034909;

    public static int tag_district = 2131034910;

    public static int tag_grade = 2131034911;

    public static int tag_manage = 2131034912;

    public static int tag_wechat_ok = 2131034913;

    public static int tag_wechat_wait = 2131034914;

    public static int toolbar_scope_background = 2131034915;

    public static int toolbar_scope_text = 2131034916;

    public static int white = 2131034919;

    private color() {}
  }

  public static final class drawable {

    public static int bg_filter_badge = 2131165305;

    public static int bg_search_compact = 2131165306;

    public static int bg_section_bar = 2131165307;

    public static int ic_add = 2131165321;

    public static int ic_add_light = 2131165322;

    public static int ic_back = 2131165324;

    public static int ic_brand_mark = 2131165325;

    public static int ic_customers = 2131165334;

    public static int ic_filter = 2131165335;

    public static int ic_followups = 2131165336;

    public static int ic_next = 2131165345;

    public static int ic_prev = 2131165346;

    public static int ic_profile = 2131165347;

    public static int ic_search = 2131165348;

    public static int ic_work = 2131165350;

    private drawable() {}
  }

  public static final class id {

    public static int account = 2131230768;

    public static int address = 2131230789;

    public static int answered = 2131230796;

    public static int apply = 2131230797;

    public static int assetLabel = 2131230800;

    public static int assetProfile = 2131230801;

    public static int assetValue = 2131230802;

    public static int audioPermission = 2131230804;

    public static int batchBar = 2131230811;

    public static int block = 2131230814;

    public static int body = 2131230816;

    public static int bodyScroll = 2131230817;

    public static int businessLabel = 2131230820;

    public static int businessProfile = 2131230821;

    public static int businessValue = 2131230822;

    public static int callPermission = 2131230824;

    public static int callStatus = 2131230825;

    public static int cancelDial = 2131230826;

    public static int change = 2131230835;

    public static int checkUpdate = 2131230836;

    public static int claim100 = 2131230841;

    public static int claim200 = 2131230842;

    public static int claim50 = 2131230843;

    public static int close = 2131230848;

    public static int closeText = 2131230849;

    public static int company = 2131230851;

    public static int contactLine = 2131230854;

    public static int content = 2131230856;

    public static int copyNumber = 2131230860;

    public static int customer = 2131230866;

    public static int customerChrome = 2131230867;

    public static int dateText = 2131230869;

    public static int dates = 2131230871;

    public static int dayLabel = 2131230872;

    public static int demandLabel = 2131230878;

    public static int demandProfile = 2131230879;

    public static int demandValue = 2131230880;

    public static int demoBanner = 2131230881;

    public static int detailSwitcher = 2131230887;

    public static int dial = 2131230888;

    public static int district = 2131230896;

    public static int districts = 2131230897;

    public static int done = 2131230898;

    public static int effective = 2131230912;

    public static int enterpriseSettings = 2131230919;

    public static int enterpriseToggle = 2131230920;

    public static int entry = 2131230921;

    public static int error = 2131230922;

    public static int exitDemo = 2131230924;

    public static int extraFilters = 2131230928;

    public static int facts = 2131230929;

    public static int factsPane = 2131230930;

    public static int failures = 2131230932;

    public static int filterBadge = 2131230937;

    public static int filterCall = 2131230938;

    public static int filterGrade = 2131230939;

    public static int filterManage = 2131230940;

    public static int filterScroll = 2131230941;

    public static int filterStage = 2131230942;

    public static int followup = 2131230951;

    public static int followupCard = 2131230952;

    public static int followupCounts = 2131230953;

    public static int footer = 2131230954;

    public static int grade = 2131230961;

    public static int grades = 2131230962;

    public static int header = 2131230967;

    public static int headerTags = 2131230968;

    public static int industry = 2131230982;

    public static int infoCard = 2131230984;

    public static int infoEdit = 2131230985;

    public static int inspectAgents = 2131230986;

    public static int inspectBar = 2131230987;

    public static int inspectMode = 2131230988;

    public static int interested = 2131230989;

    public static int invalidHint = 2131230990;

    public static int list = 2131231005;

    public static int listHeader = 2131231006;

    public static int login = 2131231009;

    public static int logout = 2131231010;

    public static int manageStatus = 2131231012;

    public static int more = 2131231046;

    public static int name = 2131231072;

    public static int nameLayout = 2131231073;

    public static int nav_customers = 2131231074;

    public static int nav_followups = 2131231075;

    public static int nav_profile = 2131231076;

    public static int nav_work = 2131231077;

    public static int navigation = 2131231078;

    public static int newLeadCount = 2131231087;

    public static int next = 2131231088;

    public static int nextCustomer = 2131231089;

    public static int note = 2131231093;

    public static int notes = 2131231094;

    public static int outcomes = 2131231114;

    public static int outgoing = 2131231115;

    public static int paneScroll = 2131231119;

    public static int password = 2131231125;

    public static int pendingBar = 2131231130;

    public static int pendingCount = 2131231131;

    public static int permissions = 2131231133;

    public static int phone = 2131231134;

    public static int phoneField = 2131231135;

    public static int play = 2131231137;

    public static int poolHint = 2131231138;

    public static int prevCustomer = 2131231142;

    public static int profileCard = 2131231143;

    public static int profileEditHint = 2131231144;

    public static int queuePreview = 2131231147;

    public static int queueStatus = 2131231148;

    public static int recordingTitle = 2131231151;

    public static int register = 2131231153;

    public static int release = 2131231154;

    public static int remind = 2131231155;

    public static int reminderActions = 2131231156;

    public static int reset = 2131231158;

    public static int retry = 2131231159;

    public static int save = 2131231167;

    public static int search = 2131231178;

    public static int searchRow = 2131231179;

    public static int section = 2131231190;

    public static int seek = 2131231191;

    public static int server = 2131231195;

    public static int serverLayout = 2131231196;

    public static int stage = 2131231218;

    public static int stageArrow = 2131231219;

    public static int stageBar = 2131231220;

    public static int stageName = 2131231221;

    public static int stageTrack = 2131231222;

    public static int stale = 2131231223;

    public static int startQueue = 2131231227;

    public static int status = 2131231232;

    public static int subtitle = 2131231237;

    public static int summaryBar = 2131231238;

    public static int switchAccount = 2131231239;

    public static int sync = 2131231240;

    public static int syncText = 2131231241;

    public static int tabs = 2131231243;

    public static int tagGroups = 2131231244;

    public static int tagGroupsHeader = 2131231245;

    public static int tagScroll = 2131231246;

    public static int tags = 2131231260;

    public static int teamCard = 2131231261;

    public static int teamCounts = 2131231262;

    public static int time = 2131231279;

    public static int timeline = 2131231280;

    public static int timelineFilterGroup = 2131231281;

    public static int timelineFilters = 2131231282;

    public static int timelinePane = 2131231283;

    public static int title = 2131231284;

    public static int toolbar = 2131231288;

    public static int toolbarAdd = 2131231289;

    public static int toolbarScope = 2131231290;

    public static int toolbarSearch = 2131231291;

    public static int updateStatus = 2131231310;

    public static int visitPane = 2131231319;

    public static int visits = 2131231320;

    public static int wechat = 2131231321;

    public static int wechatAdded = 2131231322;

    public static int wechatId = 2131231323;

    public static int wechatStatus = 2131231324;

    public static int writeActions = 2131231330;

    private id() {}
  }

  public static final class layout {

    public static int activity_main = 2131427356;

    public static int dialog_edit_customer = 2131427373;

    public static int dialog_edit_profile = 2131427374;

    public static int dialog_new_customer = 2131427375;

    public static int fragment_customer_detail = 2131427376;

    public static int fragment_customers = 2131427377;

    public static int fragment_followups = 2131427378;

    public static int fragment_login = 2131427379;

    public static int fragment_profile = 2131427380;

    public static int fragment_workspace = 2131427381;

    public static int row_customer = 2131427441;

    public static int row_history = 2131427442;

    public static int row_list_footer = 2131427443;

    public static int row_queue_preview = 2131427444;

    public static int row_recording = 2131427445;

    public static int row_section = 2131427446;

    public static int sheet_detail_more = 2131427450;

    public static int sheet_followup = 2131427451;

    public static int sheet_lead_filters = 2131427452;

    private layout() {}
  }

  public static final class menu {

    public static int navigation = 2131558400;

    private menu() {}
  }

  public static final class mipmap {

    public static int ic_launcher = 2131623936;

    private mipmap() {}
  }

  public static final class raw {

    public static int demo_recording = 2131755008;

    public static int yunke_ecs_cert = 2131755009;

    private raw() {}
  }

  public static final class string {

    public static int app_name = 2131820572;

    public static int company_name = 2131820591;

    private string() {}
  }

  public static final class style {

    public static int Text_Yunke_Body = 2131886483;

    public static int Text_Yunke_Muted = 2131886484;

    public static int Text_Yunke_Section = 2131886485;

    public static int Text_Yunke_Tab = 2131886486;

    public static int Text_Yunke_Title = 2131886487;

    public static int Theme_Yunke = 2131886713;

    public static int Widget_Yunke_Button = 2131887212;

    public static int Widget_Yunke_Card = 2131887213;

    public static int Widget_Yunke_CompactAction = 2131887214;

    public static int Widget_Yunke_CompactOutline = 2131887215;

    public static int Widget_Yunke_DetailAction = 2131887216;

    public static int Widget_Yunke_EditLink = 2131887217;

    public static int Widget_Yunke_FilterCapsule = 2131887218;

    public static int Widget_Yunke_Outline = 2131887219;

    public static int Widget_Yunke_ToolbarIcon = 2131887220;

    public static int Widget_Yunke_ToolbarScope = 2131887221;

    private style() {}
  }

  public static final class xml {

    public static int android_update_paths = 2132017152;

    public static int local_test_network = 2132017153;

    public static int network_security_config = 2132017154;

    private xml() {}
  }
}
