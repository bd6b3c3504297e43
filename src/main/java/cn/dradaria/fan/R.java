package cn.dradaria.fan;

public final class R {
    private R() {}

    public static final class array {
        private array() {}

        public static final int audio_group_name_array = 2130903040;
        public static final int audio_group_tag_array = 2130903041;
        public static final int fan_colorful_light_color_select_drawable_arrays = 2130903048;
        public static final int fan_colorful_light_color_select_drawable_arrays_add_red = 2130903049;
        public static final int fan_colorful_light_color_select_values = 2130903050;
        public static final int fan_colorful_light_color_select_values_add_red = 2130903051;
        public static final int fan_colorful_light_effect_arrays = 2130903052;
        public static final int fan_colorful_light_effect_arrays_add_burst = 2130903053;
        public static final int fan_colorful_light_effect_arrays_for_tablet = 2130903054;
        public static final int fan_colorful_light_effect_values = 2130903055;
        public static final int fan_colorful_light_effect_values_add_burst = 2130903056;
        public static final int fan_colorful_light_effect_values_for_tablet = 2130903057;
        public static final int fan_startup_audio_array = 2130903058;
        public static final int fan_startup_audio_array_values = 2130903059;
    }

    public static final class attr {
        private attr() {}

        public static final int animation = 2130968651;
        public static final int animationDuration = 2130968652;
        public static final int apnPreferenceStyle = 2130968654;
        public static final int applyColorAccent = 2130968658;
        public static final int aspectRatio = 2130968663;
        public static final int batteryBadColor = 2130968704;
        public static final int batteryGoodColor = 2130968705;
        public static final int batteryMaybeColor = 2130968706;
        public static final int borderDrawable = 2130968720;
        public static final int bottomLabels = 2130968730;
        public static final int cardPreferenceStyle = 2130968773;
        public static final int confirmDeviceCredentialsSideMargin = 2130968929;
        public static final int confirmDeviceCredentialsTopMargin = 2130968930;
        public static final int controller = 2130968957;
        public static final int currentPageIndicatorColor = 2130969010;
        public static final int dotDiameter = 2130969065;
        public static final int dotGap = 2130969066;
        public static final int entrySummaries = 2130969115;
        public static final int face_layout_theme = 2130969155;
        public static final int fingerprint_layout_theme = 2130969161;
        public static final int footerPreferenceStyle = 2130969210;
        public static final int forWork = 2130969211;
        public static final int ic_menu_moreoverflow = 2130969266;
        public static final int iconBackgroundColor = 2130969268;
        public static final int iconText = 2130969275;
        public static final int iconTextColor = 2130969276;
        public static final int incoming = 2130969287;
        public static final int keywords = 2130969340;
        public static final int messageText = 2130969550;
        public static final int meterBackgroundColor = 2130969551;
        public static final int meterConsumedColor = 2130969552;
        public static final int pageIndicatorColor = 2130969664;
        public static final int platform_slice = 2130969688;
        public static final int preferenceBackgroundColor = 2130969696;
        public static final int preview = 2130969722;
        public static final int primaryDrawable = 2130969723;
        public static final int searchable = 2130969787;
        public static final int secondaryDrawable = 2130969788;
        public static final int showPercentString = 2130969819;
        public static final int sideLabels = 2130969824;
        public static final int side_margin = 2130969827;
        public static final int slicePreferenceStyle = 2130969837;
        public static final int staticPreferenceLocation = 2130969878;
        public static final int summaryLineCount = 2130969901;
        public static final int switchBarBackgroundActivatedColor = 2130969904;
        public static final int switchBarBackgroundColor = 2130969905;
        public static final int switchBarMarginEnd = 2130969906;
        public static final int switchBarMarginStart = 2130969907;
        public static final int switchBarRestrictionIcon = 2130969908;
        public static final int switchBarTheme = 2130969909;
        public static final int textColor = 2130970002;
        public static final int textOff = 2130970018;
        public static final int textOn = 2130970019;
        public static final int thickness = 2130970030;
        public static final int timestampText = 2130970053;
        public static final int twoStateButtonPreferenceStyle = 2130970110;
        public static final int unavailableSliceSubtitle = 2130970111;
        public static final int wifi_signal_color = 2130970139;
    }

    public static final class bool {
        private bool() {}

        public static final int nubia_statusbar_text_color = 2131034123;
    }

    public static final class color {
        private color() {}

        public static final int add_fingerprint_text_color = 2131099684;
        public static final int add_icon = 2131099685;
        public static final int add_language_text_color = 2131099686;
        public static final int bt_alphanumeric_pin_color = 2131099709;
        public static final int bt_button_text_color = 2131099710;
        public static final int bt_button_text_color_disabled = 2131099711;
        public static final int bt_line_color = 2131099712;
        public static final int bt_text_small_color = 2131099713;
        public static final int color_background = 2131099888;
        public static final int color_navigation = 2131099889;
        public static final int cooling_fan_desc_color = 2131099906;
        public static final int divider_bar_color = 2131099952;
        public static final int divider_line_color = 2131099953;
        public static final int dock_readme_text_color = 2131099954;
        public static final int donutview_arc_fill_color = 2131099960;
        public static final int donutview_background_circle_color = 2131099961;
        public static final int fan_dialog_bg = 2131099979;
        public static final int fan_dialog_btn_bg = 2131099980;
        public static final int fan_dialog_text_color = 2131099981;
        public static final int fingerprint_indicator_background_activated = 2131099994;
        public static final int fingerprint_indicator_background_resting = 2131099995;
        public static final int fingerprint_preference_highlight_color = 2131099996;
        public static final int fingerprint_progress_ring_bg = 2131099997;
        public static final int fingerprint_progress_ring_end_color = 2131099998;
        public static final int fingerprint_progress_ring_start_color = 2131099999;
        public static final int fingerprint_rename_text_color = 2131100000;
        public static final int fingerprint_select_green_color = 2131100001;
        public static final int force_touch_divider = 2131100016;
        public static final int force_touch_rom_version_text_color = 2131100017;
        public static final int force_touch_title_background = 2131100018;
        public static final int force_touch_title_text_color = 2131100019;
        public static final int fp_rename_editText_color = 2131100022;
        public static final int fp_rename_edittext_bg_color = 2131100023;
        public static final int installedapp_bottombtn_bdcolor = 2131100038;
        public static final int lamp_manage_material_bottom_color = 2131100039;
        public static final int list_view_empty_text_color = 2131100044;
        public static final int list_view_group_right_text_color = 2131100045;
        public static final int list_view_group_title_text_color = 2131100046;
        public static final int lock_pattern_view_error_color = 2131100047;
        public static final int lock_pattern_view_regular_color = 2131100048;
        public static final int lock_pattern_view_success_color = 2131100049;
        public static final int main_view_back_darktheme = 2131100462;
        public static final int mfvc_elements_color_transp_44 = 2131100838;
        public static final int mfvc_popup_bg_color_dark = 2131100851;
        public static final int myfile_main_color = 2131101049;
        public static final int nubia_activated_green = 2131101055;
        public static final int nubia_activated_red = 2131101056;
        public static final int nubia_active_button_color = 2131101057;
        public static final int nubia_background_green = 2131101058;
        public static final int nubia_bottom_unpair = 2131101059;
        public static final int nubia_center_alert_dialog_title_color = 2131101060;
        public static final int nubia_character_normal_color = 2131101061;
        public static final int nubia_dialog_background_color = 2131101062;
        public static final int nubia_dialog_title_text_color = 2131101063;
        public static final int nubia_emptyview_text_color = 2131101064;
        public static final int nubia_hint_foreground_holo_light = 2131101065;
        public static final int nubia_picker_button_bg_color = 2131101066;
        public static final int nubia_preference_category_divider_color = 2131101067;
        public static final int nubia_preference_summary = 2131101068;
        public static final int nubia_primary_text_default_material_light = 2131101069;
        public static final int nubia_respond_sms_lv_text_color = 2131101070;
        public static final int nubia_ripple_material_light = 2131101071;
        public static final int nubia_secondary_text_default_material_light = 2131101072;
        public static final int nubia_subprime_text_default_material_light = 2131101073;
        public static final int nubia_textview_highlight_color = 2131101074;
        public static final int nubia_wheelview_text_color = 2131101075;
        public static final int preference_category_divider_line_color = 2131101086;
        public static final int preference_category_primary_color_blue = 2131101087;
        public static final int preference_divider_color = 2131101088;
        public static final int preference_divider_color_new = 2131101089;
        public static final int primary_text_color = 2131101098;
        public static final int quick_settings_title_icon_color = 2131101107;
        public static final int reset_app_favor_content = 2131101111;
        public static final int screen_refresh_rate_background = 2131101116;
        public static final int screen_refresh_rate_text = 2131101117;
        public static final int secondary_text_color = 2131101122;
        public static final int seekbar_background_color = 2131101129;
        public static final int seekbar_progress_color = 2131101130;
        public static final int single_hand_text_color = 2131101133;
        public static final int statusbar_color = 2131101139;
        public static final int storage_menu_free_text_color = 2131101141;
        public static final int storage_summary_text_color = 2131101142;
        public static final int subtype_click_color = 2131101143;
        public static final int text_disable = 2131101158;
        public static final int text_normal = 2131101159;
        public static final int upgrade_dialog_message_text_color = 2131101169;
        public static final int upgrade_dialog_title_text_color = 2131101170;
        public static final int usage_graph_green_color = 2131101171;
    }

    public static final class dimen {
        private dimen() {}

        public static final int audio_choose_list_view_item_height = 2131165290;
        public static final int fan_desc_text_size = 2131165383;
        public static final int fan_mode_animation_view_height = 2131165384;
        public static final int fan_mode_summary_text_margin = 2131165385;
        public static final int fan_mode_summary_text_size = 2131165386;
        public static final int horizontal_divider_height = 2131165438;
        public static final int list_empty_icon_margin_top = 2131165444;
        public static final int list_empty_text_margin_top = 2131165445;
        public static final int list_view_empty_text_size = 2131165452;
        public static final int list_view_group_item_height = 2131165453;
        public static final int list_view_group_right_text_margin_end = 2131165454;
        public static final int list_view_group_right_text_size = 2131165455;
        public static final int list_view_group_title_text_size = 2131165456;
        public static final int list_view_item_height = 2131165457;
        public static final int list_view_padding_end = 2131165458;
        public static final int list_view_padding_start = 2131165459;
        public static final int list_view_sub_operator_icon_padding = 2131165460;
        public static final int list_view_sub_title_margin = 2131165461;
        public static final int list_view_title_margin_start = 2131165462;
        public static final int nubia_fan_tips_height = 2131166362;
        public static final int nubia_fan_tips_width = 2131166363;
        public static final int preference_no_icon_padding_start = 2131166393;
    }

    public static final class drawable {
        private drawable() {}

        public static final int add_icon = 2131231617;
        public static final int audio_choose_item_selector = 2131231708;
        public static final int card_item_bg_pressed = 2131232000;
        public static final int cooling_fan_lamp = 2131232118;
        public static final int cooling_fan_pic = 2131232119;
        public static final int dialog_background_bottom = 2131232181;
        public static final int fan_audio_picker_list_empty_icon = 2131232303;
        public static final int fan_dialog_btn_bg = 2131232304;
        public static final int fan_icon_normal = 2131232305;
        public static final int fan_icon_press = 2131232306;
        public static final int fan_icon_selector = 2131232307;
        public static final int fan_light_color_basic_blue = 2131232308;
        public static final int fan_light_color_basic_cyan = 2131232309;
        public static final int fan_light_color_basic_gold = 2131232310;
        public static final int fan_light_color_basic_green = 2131232311;
        public static final int fan_light_color_basic_mix_color1 = 2131232312;
        public static final int fan_light_color_basic_mix_color2 = 2131232313;
        public static final int fan_light_color_basic_mix_color3 = 2131232314;
        public static final int fan_light_color_basic_mix_color4 = 2131232315;
        public static final int fan_light_color_basic_mix_color5 = 2131232316;
        public static final int fan_light_color_basic_mix_color6 = 2131232317;
        public static final int fan_light_color_basic_mix_color7 = 2131232318;
        public static final int fan_light_color_basic_orange = 2131232319;
        public static final int fan_light_color_basic_purple = 2131232320;
        public static final int fan_light_color_basic_red = 2131232321;
        public static final int fan_light_color_basic_rose = 2131232322;
        public static final int fan_light_color_basic_yellow = 2131232323;
        public static final int fan_light_color_bg_cirle = 2131232324;
        public static final int game_dock_settings = 2131232461;
        public static final int ic_arrow_expanding = 2131232572;
        public static final int ic_arrow_folding = 2131232573;
        public static final int ic_arrow_sub_enter = 2131232574;
        public static final int ic_file_icon_music = 2131232590;
        public static final int ic_item_select = 2131232595;
        public static final int ic_list_sync_anim = 2131232597;
        public static final int ic_sync = 2131232616;
        public static final int mfvc_card_item = 2131232812;
        public static final int myfile_text_cursor = 2131232920;
        public static final int myfile_text_select_handle_left = 2131232921;
        public static final int myfile_text_select_handle_right = 2131232922;
        public static final int nubia_fan_bg = 2131232993;
        public static final int nubia_fan_btn_bg = 2131232994;
        public static final int nubia_fan_cancel = 2131232995;
        public static final int nubia_item_background_material = 2131232996;
        public static final int nubia_list_item_background_press = 2131232997;
        public static final int nubia_picker_button_bg = 2131232998;
        public static final int nubia_picker_pause = 2131232999;
        public static final int nubia_picker_play = 2131233000;
        public static final int nubia_picker_red_circular = 2131233001;
        public static final int operation_cut_normal = 2131233023;
        public static final int operation_delete_normal = 2131233024;
        public static final int operation_rename_normal = 2131233025;
        public static final int pic_cooling_fan = 2131233206;
        public static final int preference_background = 2131233250;
        public static final int preference_highlight = 2131233251;
        public static final int rect_angle = 2131233330;
    }

    public static final class id {
        private id() {}

        public static final int action_drag_move_bottom = 2131296319;
        public static final int action_drag_move_down = 2131296320;
        public static final int action_drag_move_top = 2131296321;
        public static final int action_drag_move_up = 2131296322;
        public static final int action_drag_remove = 2131296323;
        public static final int add_circle = 2131296335;
        public static final int append = 2131296356;
        public static final int audio_choose_container = 2131296360;
        public static final int audio_delete = 2131296361;
        public static final int audio_delete_btn = 2131296362;
        public static final int audio_edit = 2131296363;
        public static final int audio_edit_layout = 2131296364;
        public static final int audio_item_cut_action_layout = 2131296365;
        public static final int audio_item_layout = 2131296366;
        public static final int audio_item_name = 2131296367;
        public static final int audio_pick_btn = 2131296368;
        public static final int audio_pick_container = 2131296369;
        public static final int audio_pick_parent_layout = 2131296370;
        public static final int audio_picker_list_layout = 2131296371;
        public static final int audio_rename_btn = 2131296372;
        public static final int back_button = 2131296379;
        public static final int btn_open = 2131296406;
        public static final int button_bar = 2131296412;
        public static final int check_box_note = 2131296435;
        public static final int child_item_name = 2131296439;
        public static final int child_item_sub_name = 2131296440;
        public static final int container_material = 2131296465;
        public static final int content_frame = 2131296468;
        public static final int content_header_container = 2131296469;
        public static final int content_parent = 2131296471;
        public static final int cooling_fan_total_container = 2131296474;
        public static final int cooling_fan_total_parent_layout = 2131296475;
        public static final int cut_add_button = 2131296485;
        public static final int cut_cancel_button = 2131296486;
        public static final int cut_play_icon = 2131296487;
        public static final int cut_play_time = 2131296488;
        public static final int cut_test_play_button = 2131296489;
        public static final int cut_title = 2131296490;
        public static final int cut_track_view = 2131296491;
        public static final int divider = 2131296528;
        public static final int edit_sim_name = 2131296549;
        public static final int encrypt_dont_require_password = 2131296556;
        public static final int fan_audio_choose_parent_layout = 2131296568;
        public static final int fan_charging = 2131296569;
        public static final int fan_charging_switch = 2131296570;
        public static final int fan_color_select_item_layout = 2131296571;
        public static final int fan_colorful_light_container = 2131296572;
        public static final int fan_colorful_light_parent_layout = 2131296573;
        public static final int fan_desc = 2131296574;
        public static final int fan_gamespace = 2131296575;
        public static final int fan_gamespace_dialog = 2131296576;
        public static final int fan_gamespace_switch = 2131296577;
        public static final int fan_light_color_select_view = 2131296578;
        public static final int fan_light_color_select_view_bg = 2131296579;
        public static final int fan_mode_animation_view = 2131296580;
        public static final int fan_mode_choose_container = 2131296581;
        public static final int fan_mode_choose_parent_layout = 2131296582;
        public static final int fan_mode_summary_text = 2131296583;
        public static final int gamekeys_ani_img = 2131296606;
        public static final int group_item_indicator = 2131296615;
        public static final int icon = 2131296630;
        public static final int icon_arrow = 2131296633;
        public static final int icon_container = 2131296634;
        public static final int iv = 2131296657;
        public static final int line = 2131296667;
        public static final int list = 2131296674;
        public static final int list_view_child_layout = 2131296678;
        public static final int list_view_group_layout = 2131296679;
        public static final int list_view_group_right_text = 2131296680;
        public static final int list_view_group_title_text = 2131296681;
        public static final int lock_none = 2131296689;
        public static final int lock_password = 2131296690;
        public static final int lock_pin = 2131296691;
        public static final int main_content = 2131296696;
        public static final int main_frame = 2131296697;
        public static final int next_button = 2131296785;
        public static final int no_more_reminder_ctv = 2131296789;
        public static final int nubia_cut_view = 2131296797;
        public static final int pinned_header = 2131296840;
        public static final int preference_highlighted = 2131296851;
        public static final int prepend = 2131296856;
        public static final int radio_button = 2131296868;
        public static final int skip_button = 2131296954;
        public static final int sync_active = 2131296998;
        public static final int sync_failed = 2131296999;
        public static final int text = 2131297024;
        public static final int title = 2131297054;
        public static final int top_divider = 2131297073;
        public static final int tv = 2131297084;
        public static final int upgrade_check_box = 2131297092;
    }

    public static final class layout {
        private layout() {}

        public static final int audio_choose_cut_action_item = 2131492913;
        public static final int audio_choose_layout = 2131492914;
        public static final int audio_choose_list_item = 2131492915;
        public static final int audio_choose_list_layout = 2131492916;
        public static final int audio_pick_layout = 2131492917;
        public static final int audio_picker_list_empty_layout = 2131492918;
        public static final int audio_picker_list_layout = 2131492919;
        public static final int cooling_fan_layout = 2131492926;
        public static final int cooling_fan_total_layout = 2131492927;
        public static final int cut_view_layout = 2131492929;
        public static final int fan_colorful_light_color_select_item_layout = 2131492954;
        public static final int fan_colorful_light_color_select_layout = 2131492955;
        public static final int fan_colorful_light_layout = 2131492956;
        public static final int fan_extreme_heat_mode_animation_layout = 2131492957;
        public static final int fan_extreme_heat_mode_summary_layout = 2131492958;
        public static final int fan_game_space_dialog = 2131492959;
        public static final int fan_gameassist_dialog = 2131492960;
        public static final int fan_intelligent_mode_animation_layout = 2131492961;
        public static final int fan_intelligent_mode_summary_layout = 2131492962;
        public static final int fan_mode_choose_layout = 2131492963;
        public static final int fan_startup_audio_list_dialog_layout = 2131492964;
        public static final int file_name_input_dialog_layout = 2131492965;
        public static final int header = 2131492970;
        public static final int listitem_child = 2131492977;
        public static final int listitem_group = 2131492978;
        public static final int main = 2131492993;
        public static final int nubia_right_summary_preference = 2131493056;
        public static final int nubia_settings_base_layout = 2131493057;
        public static final int nubia_settings_main_prefs = 2131493058;
        public static final int preference_category_material_settings = 2131493079;
        public static final int preference_firstcategory_material_settings = 2131493086;
        public static final int preference_list_fragment = 2131493097;
        public static final int preference_material_settings = 2131493105;
        public static final int preference_switch_charging = 2131493111;
        public static final int preference_widget_radiobutton = 2131493117;
        public static final int preference_widget_sync_toggle = 2131493124;
        public static final int radio_button_preference_widget = 2131493129;
        public static final int upgrade_dialog_layout = 2131493176;
    }

    public static final class raw {
        private raw() {}

        public static final int cooling_fan_intelligence = 2131689473;
        public static final int cooling_fan_max = 2131689474;
        public static final int pad_cooling_fan_intelligence_landscape = 2131689476;
        public static final int pad_cooling_fan_intelligence_portrait = 2131689477;
        public static final int pad_cooling_fan_max_landscape = 2131689478;
        public static final int pad_cooling_fan_max_portrait = 2131689479;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131755041;
        public static final int arrive_to_max_length = 2131755043;
        public static final int audio_group_cut = 2131755044;
        public static final int audio_group_uncut = 2131755045;
        public static final int audio_picker_settings_title = 2131755046;
        public static final int begin_with_dot = 2131755048;
        public static final int calling_off_fan_switch_summary = 2131755055;
        public static final int calling_off_fan_switch_summary_pad = 2131755056;
        public static final int calling_off_fan_switch_tile = 2131755057;
        public static final int calling_off_fan_switch_tile_pad = 2131755058;
        public static final int close = 2131755067;
        public static final int confirm = 2131755068;
        public static final int confirm_to_delete_tip = 2131755069;
        public static final int cooling_fan = 2131755070;
        public static final int cooling_fan_button = 2131755071;
        public static final int cooling_fan_button_desc = 2131755072;
        public static final int cooling_fan_category_auto_settings = 2131755073;
        public static final int cooling_fan_desc = 2131755074;
        public static final int cooling_fan_desc_pad = 2131755075;
        public static final int cooling_fan_extreme_heat_dissipation = 2131755076;
        public static final int cooling_fan_extreme_heat_dissipation_desc = 2131755077;
        public static final int cooling_fan_intelligent_adjustment = 2131755078;
        public static final int cooling_fan_intelligent_adjustment_desc = 2131755079;
        public static final int cooling_fan_light_summary = 2131755080;
        public static final int cooling_fan_light_title = 2131755081;
        public static final int cooling_fan_mode_choose = 2131755082;
        public static final int custom_fan_startup_audio = 2131755083;
        public static final int equals_dot = 2131755093;
        public static final int fail_to_rename = 2131755100;
        public static final int fan_breadcrumb_connector = 2131755101;
        public static final int fan_breadcrumb_triple_connector = 2131755102;
        public static final int fan_colorful_light_color_select_title = 2131755103;
        public static final int fan_colorful_light_effect_breathe = 2131755104;
        public static final int fan_colorful_light_effect_burst_flash = 2131755105;
        public static final int fan_colorful_light_effect_flashing = 2131755106;
        public static final int fan_colorful_light_effect_flow = 2131755107;
        public static final int fan_colorful_light_effect_select_title = 2131755108;
        public static final int fan_colorful_light_effect_steady_lighting_up = 2131755109;
        public static final int fan_colorful_light_off = 2131755110;
        public static final int fan_colorful_light_on = 2131755111;
        public static final int fan_colorful_light_summary = 2131755112;
        public static final int fan_colorful_light_tips = 2131755113;
        public static final int fan_colorful_light_tips_pad = 2131755114;
        public static final int fan_dialog_game_space_message = 2131755115;
        public static final int fan_dialog_message = 2131755116;
        public static final int fan_dialog_title = 2131755117;
        public static final int fan_pick_audio_title = 2131755118;
        public static final int fan_startup_audio = 2131755119;
        public static final int fan_startup_audio_0 = 2131755120;
        public static final int fan_startup_audio_1 = 2131755121;
        public static final int fan_startup_audio_2 = 2131755122;
        public static final int fan_startup_audio_3 = 2131755123;
        public static final int fan_startup_audio_title = 2131755125;
        public static final int fan_statup_aduio_list_dialog_title = 2131755126;
        public static final int fast_charge_button = 2131755127;
        public static final int fast_charge_button_desc = 2131755128;
        public static final int fast_charge_on_time_off_button = 2131755129;
        public static final int fast_charge_on_time_off_button_desc = 2131755130;
        public static final int ic_qs_settings = 2131755154;
        public static final int list_view_empty_text = 2131755158;
        public static final int name_empty = 2131755262;
        public static final int name_invalid = 2131755263;
        public static final int no_more_reminder = 2131755266;
        public static final int notice_message_of_game_scene_dialog = 2131755267;
        public static final int notice_message_of_gamespace_dialog = 2131755268;
        public static final int notice_of_the_closing_manual_fan = 2131755269;
        public static final int notice_of_the_opening_manual_fan = 2131755270;
        public static final int notice_title_of_game_scene_dialog = 2131755271;
        public static final int notice_title_of_gamespace_dialog = 2131755272;
        public static final int nubia_picker_abc_action_mode_done = 2131755273;
        public static final int nubia_picker_add_picker = 2131755274;
        public static final int nubia_picker_cancel_picker = 2131755275;
        public static final int nubia_picker_cut_copy = 2131755276;
        public static final int nubia_picker_cut_fail = 2131755277;
        public static final int nubia_picker_cut_only_mp3 = 2131755278;
        public static final int nubia_picker_cut_play = 2131755279;
        public static final int nubia_picker_dlg_wait = 2131755280;
        public static final int nubia_picker_select = 2131755281;
        public static final int nubia_picker_time_short = 2131755282;
        public static final int open = 2131755284;
        public static final int operation_rename = 2131755285;
        public static final int outside_gamespace_fan_by_manaul = 2131755286;
        public static final int outside_gamespace_fan_switch_restart_after_screen_on = 2131755287;
        public static final int outside_gamespace_fan_switch_summary = 2131755288;
        public static final int outside_gamespace_fan_switch_title = 2131755289;
        public static final int success_to_rename = 2131755318;
        public static final int summary_charging_auto_fan = 2131755319;
        public static final int switch_bar_off = 2131755321;
        public static final int switch_bar_on = 2131755322;
        public static final int title_charging_auto_fan = 2131755346;
        public static final int title_fan_auto_open_in_charging = 2131755347;
        public static final int title_fan_auto_open_in_game_scene = 2131755348;
        public static final int title_fan_auto_open_in_gamespace = 2131755349;
        public static final int to_setting = 2131755350;
        public static final int upgrade_checkversion = 2131755351;
        public static final int upgrade_content_is_null = 2131755352;
        public static final int upgrade_continue_download = 2131755353;
        public static final int upgrade_download_complete = 2131755354;
        public static final int upgrade_download_error = 2131755355;
        public static final int upgrade_download_paused = 2131755356;
        public static final int upgrade_downloading = 2131755357;
        public static final int upgrade_flow_warnning = 2131755358;
        public static final int upgrade_found_new_version = 2131755359;
        public static final int upgrade_immediately = 2131755360;
        public static final int upgrade_is_latest = 2131755361;
        public static final int upgrade_later = 2131755362;
        public static final int upgrade_no_longer_prompts = 2131755363;
        public static final int upgrade_no_network = 2131755364;
        public static final int upgrade_no_space = 2131755365;
        public static final int upgrade_notification_continue = 2131755366;
        public static final int upgrade_notification_download_paused = 2131755367;
        public static final int upgrade_notification_downloading = 2131755368;
        public static final int upgrade_notification_pause = 2131755369;
        public static final int zen_mode_end_time = 2131755374;
        public static final int zen_mode_start_time = 2131755375;
    }

    public static final class style {
        private style() {}

        public static final int DialogActivityTheme = 2131820851;
        public static final int Nubia_Settings_PreferenceFragment_Material = 2131820915;
        public static final int Nubia_Settings_Preference_CheckBoxPreference_Material = 2131820908;
        public static final int Nubia_Settings_Preference_DialogPreference_Material = 2131820909;
        public static final int Nubia_Settings_Preference_DropDown_Material = 2131820910;
        public static final int Nubia_Settings_Preference_Material = 2131820911;
        public static final int Nubia_Settings_Preference_PreferenceScreen_Material = 2131820912;
        public static final int Nubia_Settings_Preference_SeekBarPreference_Material = 2131820913;
        public static final int Nubia_Settings_Preference_SwitchPreference_Material = 2131820914;
        public static final int PreferenceFragmentStyle = 2131820978;
        public static final int SettingsDialogPreference = 2131821007;
        public static final int SettingsFirstPreferenceCategory = 2131821008;
        public static final int SettingsPreference = 2131821009;
        public static final int SettingsPreferenceCategory = 2131821010;
        public static final int SettingsPreferenceInformationStyle = 2131821011;
        public static final int SettingsSwitchPreference = 2131821012;
        public static final int SyncSwitchPreference = 2131821072;
        public static final int Theme_MyOSBase = 2131821341;
    }

    public static final class styleable {
        private styleable() {}

        public static final int[] AspectRatioFrameLayout = {2130968663};
        public static final int AspectRatioFrameLayout_aspectRatio = 0;
        public static final int[] ChartGridView = {16842804, 16842904, 2130968720, 2130969723, 2130969788};
        public static final int ChartGridView_android_textAppearance = 0;
        public static final int ChartGridView_android_textColor = 1;
        public static final int ChartGridView_borderDrawable = 2;
        public static final int ChartGridView_primaryDrawable = 3;
        public static final int ChartGridView_secondaryDrawable = 4;
        public static final int[] ConversationMessageView = {2130969268, 2130969275, 2130969276, 2130969287, 2130969550, 2130970053};
        public static final int ConversationMessageView_iconBackgroundColor = 0;
        public static final int ConversationMessageView_iconText = 1;
        public static final int ConversationMessageView_iconTextColor = 2;
        public static final int ConversationMessageView_incoming = 3;
        public static final int ConversationMessageView_messageText = 4;
        public static final int ConversationMessageView_timestampText = 5;
        public static final int[] DonutView = {2130968658, 2130969551, 2130969552, 2130969819, 2130970030};
        public static final int DonutView_applyColorAccent = 0;
        public static final int DonutView_meterBackgroundColor = 1;
        public static final int DonutView_meterConsumedColor = 2;
        public static final int DonutView_showPercentString = 3;
        public static final int DonutView_thickness = 4;
        public static final int[] DotsPageIndicator = {2130968652, 2130969010, 2130969065, 2130969066, 2130969664};
        public static final int DotsPageIndicator_animationDuration = 0;
        public static final int DotsPageIndicator_currentPageIndicatorColor = 1;
        public static final int DotsPageIndicator_dotDiameter = 2;
        public static final int DotsPageIndicator_dotGap = 3;
        public static final int DotsPageIndicator_pageIndicatorColor = 4;
        public static final int[] FixedLineSummaryPreference = {2130969901};
        public static final int FixedLineSummaryPreference_summaryLineCount = 0;
        public static final int[] ListWithEntrySummaryPreference = {2130969115};
        public static final int ListWithEntrySummaryPreference_entrySummaries = 0;
        public static final int[] Preference = {16842754, 16842765, 16842766, 16842994, 16843233, 16843238, 16843240, 16843241, 16843242, 16843243, 16843244, 16843245, 16843246, 16843491, 16844124, 16844129, 2130968635, 2130968638, 2130968957, 2130969037, 2130969040, 2130969098, 2130969215, 2130969267, 2130969273, 2130969305, 2130969336, 2130969340, 2130969347, 2130969652, 2130969682, 2130969688, 2130969787, 2130969793, 2130969811, 2130969834, 2130969900, 2130970057, 2130970111, 2130970138};
        public static final int Preference_allowDividerAbove = 16;
        public static final int Preference_allowDividerBelow = 17;
        public static final int Preference_android_defaultValue = 11;
        public static final int Preference_android_dependency = 10;
        public static final int Preference_android_enabled = 2;
        public static final int Preference_android_fragment = 13;
        public static final int Preference_android_icon = 0;
        public static final int Preference_android_iconSpaceReserved = 15;
        public static final int Preference_android_key = 6;
        public static final int Preference_android_layout = 3;
        public static final int Preference_android_order = 8;
        public static final int Preference_android_persistent = 1;
        public static final int Preference_android_selectable = 5;
        public static final int Preference_android_shouldDisableView = 12;
        public static final int Preference_android_singleLineTitle = 14;
        public static final int Preference_android_summary = 7;
        public static final int Preference_android_title = 4;
        public static final int Preference_android_widgetLayout = 9;
        public static final int Preference_controller = 18;
        public static final int Preference_defaultValue = 19;
        public static final int Preference_dependency = 20;
        public static final int Preference_enabled = 21;
        public static final int Preference_fragment = 22;
        public static final int Preference_icon = 23;
        public static final int Preference_iconSpaceReserved = 24;
        public static final int Preference_isPreferenceVisible = 25;
        public static final int Preference_key = 26;
        public static final int Preference_keywords = 27;
        public static final int Preference_layout = 28;
        public static final int Preference_order = 29;
        public static final int Preference_persistent = 30;
        public static final int Preference_platform_slice = 31;
        public static final int Preference_searchable = 32;
        public static final int Preference_selectable = 33;
        public static final int Preference_shouldDisableView = 34;
        public static final int Preference_singleLineTitle = 35;
        public static final int Preference_summary = 36;
        public static final int Preference_title = 37;
        public static final int Preference_unavailableSliceSubtitle = 38;
        public static final int Preference_widgetLayout = 39;
        public static final int[] PreferenceScreen = {2130969878};
        public static final int PreferenceScreen_staticPreferenceLocation = 0;
        public static final int[] TintDrawable = {16843041, 16843161};
        public static final int TintDrawable_android_drawable = 1;
        public static final int TintDrawable_android_tint = 0;
        public static final int[] TwoStateButtonPreference = {2130970018, 2130970019};
        public static final int TwoStateButtonPreference_textOff = 0;
        public static final int TwoStateButtonPreference_textOn = 1;
        public static final int[] UsageView = {16842927, 16843829, 2130968730, 2130969824, 2130970002};
        public static final int UsageView_android_colorAccent = 1;
        public static final int UsageView_android_gravity = 0;
        public static final int UsageView_bottomLabels = 2;
        public static final int UsageView_sideLabels = 3;
        public static final int UsageView_textColor = 4;
        public static final int[] VideoPreference = {2130968651, 2130969722};
        public static final int VideoPreference_animation = 0;
        public static final int VideoPreference_preview = 1;
        public static final int[] WorkPreference = {2130969211};
        public static final int WorkPreference_forWork = 0;
    }

    public static final class xml {
        private xml() {}

        public static final int audio_picker_settings = 2131951616;
        public static final int cooling_fan_settings = 2131951617;
        public static final int cooling_fan_settings_total = 2131951618;
        public static final int fan_colorful_light_setting_preference = 2131951619;
        public static final int fan_mode_choose_preference = 2131951620;
        public static final int fast_charging_fan_settings = 2131951621;
        public static final int filepaths = 2131951622;
        public static final int outside_gamespace_fan_settings = 2131951623;
    }
}
