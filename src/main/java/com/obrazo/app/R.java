package com.obrazo.app;

public final class R {

    public static final class color {
        public static int calendar_day_muted = 2131034153;
        public static int calendar_day_text = 2131034154;
        public static int caption_text = 2131034157;
        public static int divider = 2131034215;
        public static int notif_read_bg = 2131034876;
        public static int notif_read_text = 2131034877;
        public static int notif_unread_text = 2131034878;
        public static int onboarding_dot = 2131034881;
        public static int photo_placeholder_bg = 2131034882;
        public static int pj_primary = 2131034883;
        public static int pj_primary_dark = 2131034884;
        public static int pj_white = 2131034885;
        public static int text_empty = 2131034906;
        public static int text_muted = 2131034907;
        public static int text_secondary = 2131034908;

        private color() {
        }
    }

    public static final class drawable {
        public static int bg_badge = 2131165305;
        public static int bg_calendar_today = 2131165306;
        public static int bg_calendar_today_has = 2131165307;
        public static int ic_launcher_foreground = 2131165352;

        private drawable() {
        }
    }

    public static final class id {
        public static int badgeJoy = 2131230809;
        public static int badgeNotif = 2131230810;
        public static int btnAccept = 2131230822;
        public static int btnAddEntries = 2131230823;
        public static int btnAddPhotoDay = 2131230824;
        public static int btnClear = 2131230825;
        public static int btnCreateInvite = 2131230826;
        public static int btnDecline = 2131230827;
        public static int btnEntries = 2131230828;
        public static int btnEvent = 2131230829;
        public static int btnFriends = 2131230830;
        public static int btnHome = 2131230831;
        public static int btnJoy = 2131230832;
        public static int btnJoyOfDay = 2131230833;
        public static int btnLogout = 2131230834;
        public static int btnNext = 2131230835;
        public static int btnNextDay = 2131230836;
        public static int btnNotifications = 2131230837;
        public static int btnParse = 2131230838;
        public static int btnPrev = 2131230839;
        public static int btnPrevDay = 2131230840;
        public static int btnPride = 2131230841;
        public static int btnPrivate = 2131230842;
        public static int btnPushSettings = 2131230843;
        public static int btnSave = 2131230844;
        public static int btnSettings = 2131230845;
        public static int btnSubmit = 2131230846;
        public static int btnThought = 2131230847;
        public static int btnToday = 2131230848;
        public static int btnUploadPhoto = 2131230849;
        public static int btnUseInvite = 2131230850;
        public static int cbAllPrivate = 2131230856;
        public static int etConfirmPassword = 2131230936;
        public static int etDate = 2131230937;
        public static int etLogin = 2131230938;
        public static int etPassword = 2131230939;
        public static int etText = 2131230940;
        public static int etTime = 2131230941;
        public static int gvCalendar = 2131230970;
        public static int indicators = 2131230988;
        public static int ivFriendPhoto = 2131230994;
        public static int ivFullPhoto = 2131230995;
        public static int ivPhoto = 2131230996;
        public static int ivPhotoDay = 2131230997;
        public static int ivPhotoPreview = 2131230998;
        public static int llCalendar = 2131231012;
        public static int llEntries = 2131231013;
        public static int lvFriends = 2131231014;
        public static int lvNotifications = 2131231015;
        public static int lvReceived = 2131231016;
        public static int lvSent = 2131231017;
        public static int progress = 2131231131;
        public static int rb12h = 2131231136;
        public static int rb3h = 2131231137;
        public static int rb6h = 2131231138;
        public static int rbDaily = 2131231139;
        public static int rbHourly = 2131231140;
        public static int rgInterval = 2131231144;
        public static int rowRoot = 2131231150;
        public static int swEnabled = 2131231213;
        public static int swFriends = 2131231214;
        public static int swJoyOfDay = 2131231215;
        public static int swMaster = 2131231216;
        public static int tilConfirmPassword = 2131231247;
        public static int tilDate = 2131231248;
        public static int tilLogin = 2131231249;
        public static int tilPassword = 2131231250;
        public static int tilTime = 2131231251;
        public static int tvCaption = 2131231271;
        public static int tvDateTitle = 2131231272;
        public static int tvDescription = 2131231273;
        public static int tvEmpty = 2131231274;
        public static int tvEntryText = 2131231275;
        public static int tvFriendsTitle = 2131231276;
        public static int tvGreeting = 2131231277;
        public static int tvHint = 2131231278;
        public static int tvIcon = 2131231279;
        public static int tvIntervalHint = 2131231280;
        public static int tvLoginRules = 2131231281;
        public static int tvMessage = 2131231282;
        public static int tvModeTitle = 2131231283;
        public static int tvMonthYear = 2131231284;
        public static int tvName = 2131231285;
        public static int tvNoEntries = 2131231286;
        public static int tvPasswordRules = 2131231287;
        public static int tvPhotoHint = 2131231288;
        public static int tvPreview = 2131231289;
        public static int tvReceivedTitle = 2131231290;
        public static int tvSentTitle = 2131231291;
        public static int tvSettings = 2131231292;
        public static int tvSwitchMode = 2131231293;
        public static int tvTime = 2131231294;
        public static int tvTitle = 2131231295;
        public static int tvUserInfo = 2131231296;
        public static int tvVersion = 2131231297;
        public static int viewPager = 2131231304;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_add_entries = 2131427356;
        public static int activity_diary = 2131427357;
        public static int activity_entries_list = 2131427358;
        public static int activity_friend_diary = 2131427359;
        public static int activity_friends = 2131427360;
        public static int activity_home = 2131427361;
        public static int activity_joy_of_day = 2131427362;
        public static int activity_login = 2131427363;
        public static int activity_notifications = 2131427364;
        public static int activity_onboarding = 2131427365;
        public static int activity_photo_viewer = 2131427366;
        public static int activity_push_settings = 2131427367;
        public static int activity_reminders = 2131427368;
        public static int item_entry = 2131427387;
        public static int item_entry_header = 2131427388;
        public static int item_friend = 2131427389;
        public static int item_friend_request = 2131427390;
        public static int item_notification = 2131427391;
        public static int item_onboarding_page = 2131427392;

        private layout() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {
        }
    }

    public static final class string {
        public static int about_changes = 2131755035;
        public static int about_title = 2131755036;
        public static int accept = 2131755037;
        public static int add_entries = 2131755038;
        public static int add_entries_hint = 2131755039;
        public static int all_private = 2131755040;
        public static int app_name = 2131755042;
        public static int app_version_label = 2131755043;
        public static int cancel = 2131755058;
        public static int caption_saved = 2131755059;
        public static int caption_not_saved = 2131755331;
        public static int check_updates = 2131755063;
        public static int clear = 2131755064;
        public static int confirm_password = 2131755084;
        public static int copied = 2131755085;
        public static int copy = 2131755086;
        public static int create_invite = 2131755087;
        public static int date = 2131755088;
        public static int decline = 2131755089;
        public static int delete = 2131755090;
        public static int dev_settings = 2131755091;
        public static int diary = 2131755092;
        public static int empty_text = 2131755093;
        public static int enter_code_hint = 2131755094;
        public static int entries = 2131755095;
        public static int entries_text = 2131755096;
        public static int error_auth = 2131755098;
        public static int error_fill_fields = 2131755099;
        public static int error_network = 2131755101;
        public static int error_parse = 2131755102;
        public static int error_password_mismatch = 2131755103;
        public static int error_photo_read = 2131755104;
        public static int error_photo_upload = 2131755105;
        public static int error_register = 2131755106;
        public static int error_save = 2131755107;
        public static int error_short_password = 2131755108;
        public static int first_name = 2131755113;
        public static int format_preview = 2131755114;
        public static int format_summary = 2131755115;
        public static int friend_no_entries = 2131755116;
        public static int friend_settings_title = 2131755117;
        public static int friends = 2131755118;
        public static int gcm_defaultSenderId = 2131755119;
        public static int go_to_day = 2131755120;
        public static int google_api_key = 2131755121;
        public static int google_app_id = 2131755122;
        public static int google_crash_reporting_api_key = 2131755123;
        public static int google_storage_bucket = 2131755124;
        public static int home = 2131755126;
        public static int interval_12h = 2131755128;
        public static int interval_3h = 2131755129;
        public static int interval_6h = 2131755130;
        public static int interval_daily = 2131755131;
        public static int interval_hourly = 2131755132;
        public static int invite_code_label = 2131755133;
        public static int invite_your_code = 2131755134;
        public static int joy_of_day = 2131755136;
        public static int joy_of_day_empty = 2131755137;
        public static int login = 2131755138;
        public static int login_hint = 2131755139;
        public static int login_rules_hint = 2131755140;
        public static int login_title = 2131755141;
        public static int logout = 2131755142;
        public static int make_private = 2131755159;
        public static int make_public = 2131755160;
        public static int mode_prod = 2131755183;
        public static int mode_prod_selected = 2131755184;
        public static int mode_test = 2131755185;
        public static int mode_test_selected = 2131755186;
        public static int my_friends = 2131755249;
        public static int next = 2131755250;
        public static int no_entries_for_day = 2131755251;
        public static int no_entries_hint = 2131755252;
        public static int no_friends = 2131755253;
        public static int no_notifications = 2131755254;
        public static int no_photo_to_show = 2131755255;
        public static int notifications = 2131755256;
        public static int notifications_hint = 2131755257;
        public static int notify_digest = 2131755258;
        public static int notify_instant = 2131755259;
        public static int ok = 2131755260;
        public static int onb_desc_1 = 2131755261;
        public static int onb_desc_2 = 2131755262;
        public static int onb_desc_3 = 2131755263;
        public static int onb_desc_4 = 2131755264;
        public static int onb_desc_5 = 2131755265;
        public static int onb_title_1 = 2131755266;
        public static int onb_title_2 = 2131755267;
        public static int onb_title_3 = 2131755268;
        public static int onb_title_4 = 2131755269;
        public static int onb_title_5 = 2131755270;
        public static int password = 2131755271;
        public static int password_rules_hint = 2131755272;
        public static int photo_caption_hint = 2131755278;
        public static int photo_caption_title = 2131755279;
        public static int photo_day = 2131755280;
        public static int photo_day_hint = 2131755281;
        public static int photo_private = 2131755282;
        public static int photo_private_title = 2131755283;
        public static int photo_saved = 2131755284;
        public static int photo_uploaded = 2131755285;
        public static int preview = 2131755286;
        public static int project_id = 2131755287;
        public static int push_enabled = 2131755288;
        public static int push_enabled_desc = 2131755289;
        public static int push_friends = 2131755290;
        public static int push_friends_desc = 2131755291;
        public static int push_joy_of_day = 2131755292;
        public static int push_joy_of_day_desc = 2131755293;
        public static int push_settings = 2131755294;
        public static int push_settings_saved = 2131755295;
        public static int received_requests = 2131755296;
        public static int register = 2131755297;
        public static int register_title = 2131755298;
        public static int reminder_settings = 2131755299;
        public static int reminder_time = 2131755300;
        public static int reminders_enabled = 2131755301;
        public static int reminders_frequency = 2131755302;
        public static int reminders_interval_hint = 2131755303;
        public static int remove_friend = 2131755304;
        public static int save = 2131755305;
        public static int saved = 2131755306;
        public static int sent_requests = 2131755311;
        public static int set_photo_day = 2131755312;
        public static int settings_saved = 2131755313;
        public static int share = 2131755314;
        public static int start = 2131755317;
        public static int to_login = 2131755319;
        public static int to_register = 2131755320;
        public static int today = 2131755321;
        public static int update_available = 2131755322;
        public static int update_check_error = 2131755323;
        public static int update_is_latest = 2131755324;
        public static int update_later = 2131755325;
        public static int update_message = 2131755326;
        public static int update_now = 2131755327;
        public static int use_invite = 2131755328;
        public static int whats_new_empty = 2131755329;
        public static int whats_new_title = 2131755330;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_ObraZo = 2131821172;

        private style() {
        }
    }

    public static final class xml {
        public static int file_paths = 2131951616;

        private xml() {
        }
    }

    private R() {
    }
}
