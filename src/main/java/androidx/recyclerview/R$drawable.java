/*
 * Maps drawable names to fixed int identifiers, one public static final field per name, with no
 * methods and no mutable state. Every value in the list is larger than the one above it, so the
 * fields are unique and follow the same order by name and by number. Because each initializer is a
 * compile-time constant, code that reads a field gets the number copied into its own class when
 * that class is compiled.
 */
package androidx.recyclerview;

/**
 * Declared final with no constructor, so Java supplies an implicit public no-argument constructor.
 * An instance holds nothing because every field is static, and all use goes through the class
 * name.
 */
public final class R$drawable {
    /**
     * Each value here is a constant expression, so javac inlines it at every use site. If a number
     * in this file changes, any class compiled against the old number keeps using it until that
     * class is recompiled too. The same property lets these fields serve as case labels in a
     * switch, and since no two values repeat, such a switch cannot hit a duplicate-label error.
     */
    public static final int abc_ab_share_pack_mtrl_alpha = 2131165324;
    /**
     * From the first field through abc_vector_test the numbers rise by exactly one per field, from
     * 2131165324 to 2131165406. That is 83 values with no holes. Only inside such a run does
     * adding one to a field's value give the next field.
     */
    public static final int abc_action_bar_item_background_material = 2131165325;
    public static final int abc_btn_check_material = 2131165326;
    public static final int abc_btn_check_material_anim = 2131165327;
    public static final int abc_btn_check_to_on_mtrl_000 = 2131165328;
    public static final int abc_btn_check_to_on_mtrl_015 = 2131165329;
    public static final int abc_btn_radio_material = 2131165330;
    public static final int abc_btn_radio_material_anim = 2131165331;
    public static final int abc_btn_radio_to_on_mtrl_000 = 2131165332;
    public static final int abc_btn_radio_to_on_mtrl_015 = 2131165333;
    public static final int abc_btn_switch_to_on_mtrl_00001 = 2131165334;
    public static final int abc_btn_switch_to_on_mtrl_00012 = 2131165335;
    public static final int abc_cab_background_internal_bg = 2131165336;
    public static final int abc_cab_background_top_material = 2131165337;
    public static final int abc_cab_background_top_mtrl_alpha = 2131165338;
    public static final int abc_control_background_material = 2131165339;
    public static final int abc_dialog_material_background = 2131165340;
    public static final int abc_edit_text_material = 2131165341;
    public static final int abc_ic_ab_back_material = 2131165342;
    public static final int abc_ic_arrow_drop_right_black_24dp = 2131165343;
    public static final int abc_ic_clear_material = 2131165344;
    public static final int abc_ic_commit_search_api_mtrl_alpha = 2131165345;
    public static final int abc_ic_go_search_api_material = 2131165346;
    public static final int abc_ic_menu_copy_mtrl_am_alpha = 2131165347;
    public static final int abc_ic_menu_cut_mtrl_alpha = 2131165348;
    public static final int abc_ic_menu_overflow_material = 2131165349;
    public static final int abc_ic_menu_paste_mtrl_am_alpha = 2131165350;
    public static final int abc_ic_menu_selectall_mtrl_alpha = 2131165351;
    public static final int abc_ic_menu_share_mtrl_alpha = 2131165352;
    public static final int abc_ic_search_api_material = 2131165353;
    public static final int abc_ic_star_black_16dp = 2131165354;
    public static final int abc_ic_star_black_36dp = 2131165355;
    public static final int abc_ic_star_black_48dp = 2131165356;
    public static final int abc_ic_star_half_black_16dp = 2131165357;
    public static final int abc_ic_star_half_black_36dp = 2131165358;
    public static final int abc_ic_star_half_black_48dp = 2131165359;
    public static final int abc_ic_voice_search_api_material = 2131165360;
    public static final int abc_item_background_holo_dark = 2131165361;
    public static final int abc_item_background_holo_light = 2131165362;
    public static final int abc_list_divider_material = 2131165363;
    public static final int abc_list_divider_mtrl_alpha = 2131165364;
    public static final int abc_list_focused_holo = 2131165365;
    public static final int abc_list_longpressed_holo = 2131165366;
    public static final int abc_list_pressed_holo_dark = 2131165367;
    public static final int abc_list_pressed_holo_light = 2131165368;
    public static final int abc_list_selector_background_transition_holo_dark = 2131165369;
    public static final int abc_list_selector_background_transition_holo_light = 2131165370;
    public static final int abc_list_selector_disabled_holo_dark = 2131165371;
    public static final int abc_list_selector_disabled_holo_light = 2131165372;
    public static final int abc_list_selector_holo_dark = 2131165373;
    public static final int abc_list_selector_holo_light = 2131165374;
    public static final int abc_menu_hardkey_panel_mtrl_mult = 2131165375;
    public static final int abc_popup_background_mtrl_mult = 2131165376;
    public static final int abc_ratingbar_indicator_material = 2131165377;
    public static final int abc_ratingbar_material = 2131165378;
    public static final int abc_ratingbar_small_material = 2131165379;
    public static final int abc_scrubber_control_off_mtrl_alpha = 2131165380;
    public static final int abc_scrubber_control_to_pressed_mtrl_000 = 2131165381;
    public static final int abc_scrubber_control_to_pressed_mtrl_005 = 2131165382;
    public static final int abc_scrubber_primary_mtrl_alpha = 2131165383;
    public static final int abc_scrubber_track_mtrl_alpha = 2131165384;
    public static final int abc_seekbar_thumb_material = 2131165385;
    public static final int abc_seekbar_tick_mark_material = 2131165386;
    public static final int abc_seekbar_track_material = 2131165387;
    public static final int abc_spinner_mtrl_am_alpha = 2131165388;
    public static final int abc_spinner_textfield_background_material = 2131165389;
    public static final int abc_switch_thumb_material = 2131165390;
    public static final int abc_switch_track_mtrl_alpha = 2131165391;
    public static final int abc_tab_indicator_material = 2131165392;
    public static final int abc_tab_indicator_mtrl_alpha = 2131165393;
    public static final int abc_text_cursor_material = 2131165394;
    public static final int abc_text_select_handle_left_mtrl_dark = 2131165395;
    public static final int abc_text_select_handle_left_mtrl_light = 2131165396;
    public static final int abc_text_select_handle_middle_mtrl_dark = 2131165397;
    public static final int abc_text_select_handle_middle_mtrl_light = 2131165398;
    public static final int abc_text_select_handle_right_mtrl_dark = 2131165399;
    public static final int abc_text_select_handle_right_mtrl_light = 2131165400;
    public static final int abc_textfield_activated_mtrl_alpha = 2131165401;
    public static final int abc_textfield_default_mtrl_alpha = 2131165402;
    public static final int abc_textfield_search_activated_mtrl_alpha = 2131165403;
    public static final int abc_textfield_search_default_mtrl_alpha = 2131165404;
    public static final int abc_textfield_search_material = 2131165405;
    public static final int abc_vector_test = 2131165406;
    /**
     * The run breaks here: the field above ends at 2131165406 and this one starts at 2131165421, a
     * jump of 15. Offsets between fields therefore cannot be relied on across group boundaries.
     * The eight btn_ fields then run without gaps to 2131165428.
     */
    public static final int btn_checkbox_checked_mtrl = 2131165421;
    public static final int btn_checkbox_checked_to_unchecked_mtrl_animation = 2131165422;
    public static final int btn_checkbox_unchecked_mtrl = 2131165423;
    public static final int btn_checkbox_unchecked_to_checked_mtrl_animation = 2131165424;
    public static final int btn_radio_off_mtrl = 2131165425;
    public static final int btn_radio_off_to_on_mtrl_animation = 2131165426;
    public static final int btn_radio_on_mtrl = 2131165427;
    public static final int btn_radio_on_to_off_mtrl_animation = 2131165428;
    /**
     * Another jump, from 2131165428 to 2131165481. The twelve fields from
     * notification_action_background through notify_panel_notification_icon_bg take 2131165481 to
     * 2131165492 with no gaps.
     */
    public static final int notification_action_background = 2131165481;
    public static final int notification_bg = 2131165482;
    public static final int notification_bg_low = 2131165483;
    public static final int notification_bg_low_normal = 2131165484;
    public static final int notification_bg_low_pressed = 2131165485;
    public static final int notification_bg_normal = 2131165486;
    public static final int notification_bg_normal_pressed = 2131165487;
    public static final int notification_icon_background = 2131165488;
    public static final int notification_template_icon_bg = 2131165489;
    public static final int notification_template_icon_low_bg = 2131165490;
    public static final int notification_tile_bg = 2131165491;
    public static final int notify_panel_notification_icon_bg = 2131165492;
    /**
     * The seslw_ fields begin at 2131165500, a gap of eight after 2131165492. The first 46 of
     * them, down to seslw_btn_small_check_on_off at 2131165545, are consecutive.
     */
    public static final int seslw_alert_dialog_button_bar_background = 2131165500;
    public static final int seslw_bottom_left_round = 2131165501;
    public static final int seslw_bottom_right_round = 2131165502;
    public static final int seslw_btn_bottom = 2131165503;
    public static final int seslw_btn_bottom_background = 2131165504;
    public static final int seslw_btn_buttonbar_shape = 2131165505;
    public static final int seslw_btn_check = 2131165506;
    public static final int seslw_btn_check_off = 2131165507;
    public static final int seslw_btn_check_off_disable = 2131165508;
    public static final int seslw_btn_check_off_on = 2131165509;
    public static final int seslw_btn_check_on = 2131165510;
    public static final int seslw_btn_check_on_disable = 2131165511;
    public static final int seslw_btn_check_on_off = 2131165512;
    public static final int seslw_btn_check_small = 2131165513;
    public static final int seslw_btn_colored = 2131165514;
    public static final int seslw_btn_colored_background = 2131165515;
    public static final int seslw_btn_default = 2131165516;
    public static final int seslw_btn_default_background = 2131165517;
    public static final int seslw_btn_default_mask = 2131165518;
    public static final int seslw_btn_image_selectmode_check = 2131165519;
    public static final int seslw_btn_image_selectmode_check_off = 2131165520;
    public static final int seslw_btn_image_selectmode_check_off_on = 2131165521;
    public static final int seslw_btn_image_selectmode_check_on = 2131165522;
    public static final int seslw_btn_image_selectmode_check_on_disable = 2131165523;
    public static final int seslw_btn_image_selectmode_check_on_off = 2131165524;
    public static final int seslw_btn_indepth_icon = 2131165525;
    public static final int seslw_btn_list_selectmode_check = 2131165526;
    public static final int seslw_btn_list_selectmode_check_off = 2131165527;
    public static final int seslw_btn_list_selectmode_check_off_on = 2131165528;
    public static final int seslw_btn_list_selectmode_check_on = 2131165529;
    public static final int seslw_btn_list_selectmode_check_on_disable = 2131165530;
    public static final int seslw_btn_list_selectmode_check_on_off = 2131165531;
    public static final int seslw_btn_radio = 2131165532;
    public static final int seslw_btn_radio_off = 2131165533;
    public static final int seslw_btn_radio_off_disable = 2131165534;
    public static final int seslw_btn_radio_off_on = 2131165535;
    public static final int seslw_btn_radio_on = 2131165536;
    public static final int seslw_btn_radio_on_disable = 2131165537;
    public static final int seslw_btn_radio_on_off = 2131165538;
    public static final int seslw_btn_small_check = 2131165539;
    public static final int seslw_btn_small_check_off = 2131165540;
    public static final int seslw_btn_small_check_off_disable = 2131165541;
    public static final int seslw_btn_small_check_off_on = 2131165542;
    public static final int seslw_btn_small_check_on = 2131165543;
    public static final int seslw_btn_small_check_on_disable = 2131165544;
    public static final int seslw_btn_small_check_on_off = 2131165545;
    /**
     * The numbering skips 2131165546 here, so seslw_control_background is 2131165547 rather than
     * one more than the field above. The next field, 2131165548, follows it directly.
     */
    public static final int seslw_control_background = 2131165547;
    public static final int seslw_control_small_background = 2131165548;
    /**
     * A jump of five from 2131165548 to 2131165553. This run covers six fields, ending at
     * seslw_go_to_top_light with 2131165558.
     */
    public static final int seslw_fastscroll_thumb = 2131165553;
    public static final int seslw_fastscroll_thumb_alpha = 2131165554;
    public static final int seslw_fastscroll_track = 2131165555;
    public static final int seslw_fastscroll_track_alpha = 2131165556;
    public static final int seslw_go_to_top_dark = 2131165557;
    public static final int seslw_go_to_top_light = 2131165558;
    /**
     * Two numbers, 2131165559 and 2131165560, belong to no field in this class. From here, eleven
     * consecutive values run from 2131165561 to 2131165571, ending at
     * seslw_positive_btn_buttonbar_shape.
     */
    public static final int seslw_indicator_fast_scroll_arrow = 2131165561;
    public static final int seslw_indicator_fast_scroll_bg = 2131165562;
    public static final int seslw_list_divider_dark = 2131165563;
    public static final int seslw_list_divider_light = 2131165564;
    public static final int seslw_list_go_to_top_dark = 2131165565;
    public static final int seslw_list_go_to_top_light = 2131165566;
    public static final int seslw_list_selector_dark = 2131165567;
    public static final int seslw_list_selector_light = 2131165568;
    public static final int seslw_negative_btn_buttonbar_shape = 2131165569;
    public static final int seslw_neutral_btn_shape = 2131165570;
    public static final int seslw_positive_btn_buttonbar_shape = 2131165571;
    /**
     * After skipping two more numbers, the four progress fields take 2131165574 through 2131165577
     * in a row.
     */
    public static final int seslw_progress = 2131165574;
    public static final int seslw_progress_circle = 2131165575;
    public static final int seslw_progress_circle_small = 2131165576;
    public static final int seslw_progress_small = 2131165577;
    /**
     * Only 2131165578 is skipped before this field. The eleven switch fields that follow are
     * consecutive, from 2131165579 to 2131165589.
     */
    public static final int seslw_switch_background = 2131165579;
    public static final int seslw_switch_thumb_off_default = 2131165580;
    public static final int seslw_switch_thumb_off_disabled_dark = 2131165581;
    public static final int seslw_switch_thumb_on_default = 2131165582;
    public static final int seslw_switch_thumb_on_disabled_dark = 2131165583;
    public static final int seslw_switch_thumb_selector_dark = 2131165584;
    public static final int seslw_switch_track_off_default = 2131165585;
    public static final int seslw_switch_track_off_disabled = 2131165586;
    public static final int seslw_switch_track_on_default = 2131165587;
    public static final int seslw_switch_track_on_disabled = 2131165588;
    public static final int seslw_switch_track_selector = 2131165589;
    /**
     * A jump of five from 2131165589. The two corner fields take 2131165594 and 2131165595.
     */
    public static final int seslw_top_left_round = 2131165594;
    public static final int seslw_top_right_round = 2131165595;
    /**
     * The last two fields, 2131165598 and 2131165599, are the largest values in the class. A check
     * that a number lies between the first and last field would therefore compare against
     * 2131165324 and 2131165599, but many numbers in that span, such as 2131165407, match no field
     * here. Range membership alone does not prove a number is one of these constants.
     */
    public static final int tooltip_frame_dark = 2131165598;
    public static final int tooltip_frame_light = 2131165599;
}
