package com.megvii.lv5.sdk;

/**
 * Holds the integer IDs of this package's string resources, one public static final field per
 * name. Each value is an ID into the packaged resource table, so a value and the table entry it
 * names must be changed together.
 */
public final class R$string {
    /**
     * Every value here shares the upper half 0x7f11, and the IDs rise with the names in plain
     * character-code order. For example, key_livenessHomePromptActionSpeedText (0x7f1100ec) comes
     * before key_liveness_action_confirm (0x7f1100f6) because 'H' sorts before '_'. Fields given a
     * value on their own line, like this one, are compile-time constants. Java copies such a value
     * into each class that reads it when that class is compiled, so a changed value here only
     * reaches other classes once they are recompiled. These fields can also be used as switch case
     * labels.
     */
    public static final int abc_action_bar_home_description = 0x7f110000;
    public static final int abc_action_bar_up_description = 0x7f110001;
    public static final int abc_action_menu_overflow_description = 0x7f110002;
    public static final int abc_action_mode_done = 0x7f110003;
    public static final int abc_activity_chooser_view_see_all = 0x7f110004;
    public static final int abc_activitychooserview_choose_application = 0x7f110005;
    public static final int abc_capital_off = 0x7f110006;
    public static final int abc_capital_on = 0x7f110007;
    public static final int abc_menu_alt_shortcut_label = 0x7f110008;
    public static final int abc_menu_ctrl_shortcut_label = 0x7f110009;
    public static final int abc_menu_delete_shortcut_label = 0x7f11000a;
    public static final int abc_menu_enter_shortcut_label = 0x7f11000b;
    public static final int abc_menu_function_shortcut_label = 0x7f11000c;
    public static final int abc_menu_meta_shortcut_label = 0x7f11000d;
    public static final int abc_menu_shift_shortcut_label = 0x7f11000e;
    public static final int abc_menu_space_shortcut_label = 0x7f11000f;
    public static final int abc_menu_sym_shortcut_label = 0x7f110010;
    public static final int abc_prepend_shortcut_label = 0x7f110011;
    public static final int abc_search_hint = 0x7f110012;
    public static final int abc_searchview_description_clear = 0x7f110013;
    public static final int abc_searchview_description_query = 0x7f110014;
    public static final int abc_searchview_description_search = 0x7f110015;
    public static final int abc_searchview_description_submit = 0x7f110016;
    public static final int abc_searchview_description_voice = 0x7f110017;
    public static final int abc_shareactionprovider_share_with = 0x7f110018;
    public static final int abc_shareactionprovider_share_with_application = 0x7f110019;
    public static final int abc_toolbar_collapse_description = 0x7f11001a;
    public static final int agree_link_text = 0x7f110028;
    public static final int agree_text = 0x7f110029;
    public static final int agree_toast_text = 0x7f11002a;
    public static final int agreement_title = 0x7f11002b;
    public static final int app_name = 0x7f110030;
    public static final int back = 0x7f110042;
    public static final int face_screen_tips = 0x7f1100d1;
    /**
     * From here on, the key_ fields (except key_liveness_custom_promptcolor) have no initializer
     * and get their values in the static block below. That makes them ordinary final fields, not
     * constants. Other classes read them at run time, after this class is initialized, and they
     * cannot appear in case labels or other constant expressions. Each must be assigned exactly
     * once in that block, or the class does not compile.
     */
    public static final int key_action_normal;
    public static final int key_agreement_image_center;
    public static final int key_distance_approach_slowly_m4a;
    public static final int key_distance_hold_still_m4a;
    public static final int key_distance_move_back_m4a;
    public static final int key_distance_move_forward_m4a;
    public static final int key_eye_close;
    public static final int key_eye_open;
    public static final int key_livenessHomePromptActionSpeedText;
    public static final int key_livenessHomePromptCoherenceText;
    public static final int key_livenessHomePromptCorrectActionText;
    public static final int key_livenessHomePromptFaceLocationText;
    public static final int key_livenessHomePromptFaceLostText;
    public static final int key_livenessHomePromptMaskText;
    public static final int key_livenessHomePromptMultiplayerText;
    public static final int key_livenessHomePromptNoFaceText;
    public static final int key_livenessHomePromptOcclusionText;
    public static final int key_livenessHomePromptVerticalText;
    public static final int key_liveness_action_confirm;
    public static final int key_liveness_action_nod_tips_icon;
    public static final int key_liveness_action_shake_tips_icon;
    public static final int key_liveness_action_success_icon;
    public static final int key_liveness_agreement_close_normal;
    public static final int key_liveness_agreement_close_pressed;
    public static final int key_liveness_agreement_noselected;
    public static final int key_liveness_agreement_selected;
    /**
     * Unlike its neighbours, this field has an initializer, so it is a compile-time constant that
     * gets inlined into the classes that read it. Its value 0x7f1100fe falls between
     * key_liveness_agreement_selected (0x7f1100fd) and key_liveness_distance_mirror_light
     * (0x7f1100ff). That is why the assignments in the static block skip this number.
     */
    public static final int key_liveness_custom_promptcolor = 0x7f1100fe;
    public static final int key_liveness_distance_mirror_light;
    public static final int key_liveness_distance_move_image1;
    public static final int key_liveness_distance_move_image2;
    public static final int key_liveness_exit_leftPrompt_color;
    public static final int key_liveness_exit_rightPrompt_color;
    public static final int key_liveness_exit_titlePrompt_text;
    public static final int key_liveness_exit_titlePrompt_text0;
    public static final int key_liveness_home_action_hat_color;
    public static final int key_liveness_home_action_line_doing_color;
    public static final int key_liveness_home_action_line_icon1;
    public static final int key_liveness_home_action_line_icon2;
    public static final int key_liveness_home_action_line_icon3;
    public static final int key_liveness_home_action_line_icon4;
    public static final int key_liveness_home_action_lined_done_color;
    public static final int key_liveness_home_agreement_text;
    public static final int key_liveness_home_agreementpage_bottom_button_after_click_color;
    public static final int key_liveness_home_agreementpage_bottom_button_before_click_color;
    public static final int key_liveness_home_agreementpage_bottom_button_title_text;
    public static final int key_liveness_home_agreementpage_bottom_title_text;
    public static final int key_liveness_home_agreementpage_top_title_text;
    public static final int key_liveness_home_back_highlight;
    public static final int key_liveness_home_back_normal;
    public static final int key_liveness_home_background_color1;
    public static final int key_liveness_home_background_color2;
    public static final int key_liveness_home_camera_parameter_text;
    public static final int key_liveness_home_close;
    public static final int key_liveness_home_close_white;
    public static final int key_liveness_home_closer_prompt_image_text;
    public static final int key_liveness_home_closer_prompt_text;
    public static final int key_liveness_home_credit_text;
    public static final int key_liveness_home_custom_prompt_background_color;
    public static final int key_liveness_home_custom_prompt_text_color;
    public static final int key_liveness_home_device_vertical_long_mode_remind_color;
    public static final int key_liveness_home_device_vertical_remind_color;
    public static final int key_liveness_home_dynamic_action_prompt_text;
    public static final int key_liveness_home_dynamic_action_timeout_text;
    public static final int key_liveness_home_dynamic_action_wrong_text;
    public static final int key_liveness_home_dynamic_blink_text;
    public static final int key_liveness_home_dynamic_flash_prompt_text;
    public static final int key_liveness_home_dynamic_nod_text;
    public static final int key_liveness_home_dynamic_open_mouth_text;
    public static final int key_liveness_home_dynamic_shake_head_text;
    public static final int key_liveness_home_exit_popupwindow_cancel_text;
    public static final int key_liveness_home_exit_popupwindow_sure_text;
    public static final int key_liveness_home_failed_remind_text_color;
    public static final int key_liveness_home_finish_contour_line_color;
    public static final int key_liveness_home_loading_page_text;
    public static final int key_liveness_home_normal_remind_text_color;
    public static final int key_liveness_home_progressbar_color;
    public static final int key_liveness_home_promptBlink_text;
    public static final int key_liveness_home_promptBrighter_text;
    public static final int key_liveness_home_promptCloser_text;
    public static final int key_liveness_home_promptDarker_text;
    public static final int key_liveness_home_promptEnvBrighter_text;
    public static final int key_liveness_home_promptEnvDarker_text;
    public static final int key_liveness_home_promptFaceErea_text;
    public static final int key_liveness_home_promptFrontalEye_text;
    public static final int key_liveness_home_promptFrontalFaceInBoundingBox_text;
    public static final int key_liveness_home_promptFrontalFace_text;
    public static final int key_liveness_home_promptFurther_text;
    public static final int key_liveness_home_promptNoBacklighting_text;
    public static final int key_liveness_home_promptNoEyesOcclusion_text;
    public static final int key_liveness_home_promptNoMouthOcclusion_text;
    public static final int key_liveness_home_promptNod_text;
    public static final int key_liveness_home_promptOpenMouth_text;
    public static final int key_liveness_home_promptRightPose_text;
    public static final int key_liveness_home_promptShakeHead_text;
    public static final int key_liveness_home_promptStayStill_text;
    public static final int key_liveness_home_promptWait_text;
    public static final int key_liveness_home_prompt_text;
    public static final int key_liveness_home_scrn_authorized_reject_button_text;
    public static final int key_liveness_home_scrn_authorized_reject_text;
    public static final int key_liveness_home_vertical_remind;
    public static final int key_liveness_liveness_custom_prompt_color;
    public static final int key_liveness_loading_icon;
    public static final int key_liveness_logo_icon;
    public static final int key_liveness_too_bright_text;
    public static final int key_meglive_eye_blink_m4a;
    public static final int key_meglive_mouth_open_m4a;
    public static final int key_meglive_pitch_down_m4a;
    public static final int key_meglive_well_done_m4a;
    public static final int key_meglive_yaw_m4a;
    public static final int key_mouth_close;
    public static final int key_mouth_open;
    public static final int key_nod_down;
    public static final int key_nod_up;
    public static final int key_shakehead_left;
    public static final int key_shakehead_right;
    /**
     * These three are also left blank here and assigned at the end of the static block. Their
     * values, 0x7f1101a4 to 0x7f1101a6, sit directly before megvii_dialog_cancel (0x7f1101a7),
     * keeping the same name order as the constants around them.
     */
    public static final int meglive_loadingpage_dialog_no;
    public static final int meglive_loadingpage_dialog_tips;
    public static final int meglive_loadingpage_dialog_yes;
    public static final int megvii_dialog_cancel = 0x7f1101a7;
    public static final int megvii_dialog_confirm = 0x7f1101a8;
    public static final int megvii_dialog_loading_default_text = 0x7f1101a9;
    public static final int search_menu_title = 0x7f110249;
    public static final int start_detect = 0x7f110260;
    public static final int status_bar_notification_info_overflow = 0x7f110263;
    public static final int title_source = 0x7f110350;
    public static final int verification_failed = 0x7f110392;
    public static final int verification_timeout = 0x7f110393;

    static {
        // These assignments run in order when the class is first initialized. Any read of one of
        // these fields from another class triggers that initialization first, so such readers get
        // the value assigned here and not the default 0. Adding a field to this group means both
        // declaring it blank above and assigning it here.
        key_action_normal = 0x7f1100e4;
        key_agreement_image_center = 0x7f1100e5;
        key_distance_approach_slowly_m4a = 0x7f1100e6;
        key_distance_hold_still_m4a = 0x7f1100e7;
        key_distance_move_back_m4a = 0x7f1100e8;
        key_distance_move_forward_m4a = 0x7f1100e9;
        key_eye_close = 0x7f1100ea;
        key_eye_open = 0x7f1100eb;
        key_livenessHomePromptActionSpeedText = 0x7f1100ec;
        key_livenessHomePromptCoherenceText = 0x7f1100ed;
        key_livenessHomePromptCorrectActionText = 0x7f1100ee;
        key_livenessHomePromptFaceLocationText = 0x7f1100ef;
        key_livenessHomePromptFaceLostText = 0x7f1100f0;
        key_livenessHomePromptMaskText = 0x7f1100f1;
        key_livenessHomePromptMultiplayerText = 0x7f1100f2;
        key_livenessHomePromptNoFaceText = 0x7f1100f3;
        key_livenessHomePromptOcclusionText = 0x7f1100f4;
        key_livenessHomePromptVerticalText = 0x7f1100f5;
        key_liveness_action_confirm = 0x7f1100f6;
        key_liveness_action_nod_tips_icon = 0x7f1100f7;
        key_liveness_action_shake_tips_icon = 0x7f1100f8;
        key_liveness_action_success_icon = 0x7f1100f9;
        key_liveness_agreement_close_normal = 0x7f1100fa;
        key_liveness_agreement_close_pressed = 0x7f1100fb;
        key_liveness_agreement_noselected = 0x7f1100fc;
        key_liveness_agreement_selected = 0x7f1100fd;
        key_liveness_distance_mirror_light = 0x7f1100ff;
        key_liveness_distance_move_image1 = 0x7f110100;
        key_liveness_distance_move_image2 = 0x7f110101;
        key_liveness_exit_leftPrompt_color = 0x7f110102;
        key_liveness_exit_rightPrompt_color = 0x7f110103;
        key_liveness_exit_titlePrompt_text = 0x7f110104;
        key_liveness_exit_titlePrompt_text0 = 0x7f110105;
        key_liveness_home_action_hat_color = 0x7f110106;
        key_liveness_home_action_line_doing_color = 0x7f110107;
        key_liveness_home_action_line_icon1 = 0x7f110108;
        key_liveness_home_action_line_icon2 = 0x7f110109;
        key_liveness_home_action_line_icon3 = 0x7f11010a;
        key_liveness_home_action_line_icon4 = 0x7f11010b;
        key_liveness_home_action_lined_done_color = 0x7f11010c;
        key_liveness_home_agreement_text = 0x7f11010d;
        key_liveness_home_agreementpage_bottom_button_after_click_color = 0x7f11010e;
        key_liveness_home_agreementpage_bottom_button_before_click_color = 0x7f11010f;
        key_liveness_home_agreementpage_bottom_button_title_text = 0x7f110110;
        key_liveness_home_agreementpage_bottom_title_text = 0x7f110111;
        key_liveness_home_agreementpage_top_title_text = 0x7f110112;
        key_liveness_home_back_highlight = 0x7f110113;
        key_liveness_home_back_normal = 0x7f110114;
        key_liveness_home_background_color1 = 0x7f110115;
        key_liveness_home_background_color2 = 0x7f110116;
        key_liveness_home_camera_parameter_text = 0x7f110117;
        key_liveness_home_close = 0x7f110118;
        key_liveness_home_close_white = 0x7f110119;
        key_liveness_home_closer_prompt_image_text = 0x7f11011a;
        key_liveness_home_closer_prompt_text = 0x7f11011b;
        key_liveness_home_credit_text = 0x7f11011c;
        key_liveness_home_custom_prompt_background_color = 0x7f11011d;
        key_liveness_home_custom_prompt_text_color = 0x7f11011e;
        key_liveness_home_device_vertical_long_mode_remind_color = 0x7f11011f;
        key_liveness_home_device_vertical_remind_color = 0x7f110120;
        key_liveness_home_dynamic_action_prompt_text = 0x7f110121;
        key_liveness_home_dynamic_action_timeout_text = 0x7f110122;
        key_liveness_home_dynamic_action_wrong_text = 0x7f110123;
        key_liveness_home_dynamic_blink_text = 0x7f110124;
        key_liveness_home_dynamic_flash_prompt_text = 0x7f110125;
        key_liveness_home_dynamic_nod_text = 0x7f110126;
        key_liveness_home_dynamic_open_mouth_text = 0x7f110127;
        key_liveness_home_dynamic_shake_head_text = 0x7f110128;
        key_liveness_home_exit_popupwindow_cancel_text = 0x7f110129;
        key_liveness_home_exit_popupwindow_sure_text = 0x7f11012a;
        key_liveness_home_failed_remind_text_color = 0x7f11012b;
        key_liveness_home_finish_contour_line_color = 0x7f11012c;
        key_liveness_home_loading_page_text = 0x7f11012d;
        key_liveness_home_normal_remind_text_color = 0x7f11012e;
        key_liveness_home_progressbar_color = 0x7f11012f;
        key_liveness_home_promptBlink_text = 0x7f110130;
        key_liveness_home_promptBrighter_text = 0x7f110131;
        key_liveness_home_promptCloser_text = 0x7f110132;
        key_liveness_home_promptDarker_text = 0x7f110133;
        key_liveness_home_promptEnvBrighter_text = 0x7f110134;
        key_liveness_home_promptEnvDarker_text = 0x7f110135;
        key_liveness_home_promptFaceErea_text = 0x7f110136;
        key_liveness_home_promptFrontalEye_text = 0x7f110137;
        key_liveness_home_promptFrontalFaceInBoundingBox_text = 0x7f110138;
        key_liveness_home_promptFrontalFace_text = 0x7f110139;
        key_liveness_home_promptFurther_text = 0x7f11013a;
        key_liveness_home_promptNoBacklighting_text = 0x7f11013b;
        key_liveness_home_promptNoEyesOcclusion_text = 0x7f11013c;
        key_liveness_home_promptNoMouthOcclusion_text = 0x7f11013d;
        key_liveness_home_promptNod_text = 0x7f11013e;
        key_liveness_home_promptOpenMouth_text = 0x7f11013f;
        key_liveness_home_promptRightPose_text = 0x7f110140;
        key_liveness_home_promptShakeHead_text = 0x7f110141;
        key_liveness_home_promptStayStill_text = 0x7f110142;
        key_liveness_home_promptWait_text = 0x7f110143;
        key_liveness_home_prompt_text = 0x7f110144;
        key_liveness_home_scrn_authorized_reject_button_text = 0x7f110145;
        key_liveness_home_scrn_authorized_reject_text = 0x7f110146;
        key_liveness_home_vertical_remind = 0x7f110147;
        key_liveness_liveness_custom_prompt_color = 0x7f110148;
        key_liveness_loading_icon = 0x7f110149;
        key_liveness_logo_icon = 0x7f11014a;
        key_liveness_too_bright_text = 0x7f11014b;
        key_meglive_eye_blink_m4a = 0x7f11014c;
        key_meglive_mouth_open_m4a = 0x7f11014d;
        key_meglive_pitch_down_m4a = 0x7f11014e;
        key_meglive_well_done_m4a = 0x7f11014f;
        key_meglive_yaw_m4a = 0x7f110150;
        key_mouth_close = 0x7f110151;
        key_mouth_open = 0x7f110152;
        key_nod_down = 0x7f110153;
        key_nod_up = 0x7f110154;
        key_shakehead_left = 0x7f110155;
        key_shakehead_right = 0x7f110156;
        meglive_loadingpage_dialog_no = 0x7f1101a4;
        meglive_loadingpage_dialog_tips = 0x7f1101a5;
        meglive_loadingpage_dialog_yes = 0x7f1101a6;
    }

    /**
     * The only constructor is private, so no instance can be created outside this class.
     * Everything it offers is a static field.
     */
    private R$string() {
    }
}
