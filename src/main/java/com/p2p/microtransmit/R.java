package com.p2p.microtransmit;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class anim {
        public static final int alim_foot_lay_hide=0x7f040000;
        public static final int alim_footer_show=0x7f040001;
        public static final int alim_tag_scale=0x7f040002;
        public static final int anim_bigheader_scale=0x7f040003;
        public static final int anim_header_scale=0x7f040004;
        public static final int anim_laucher_in=0x7f040005;
        public static final int anim_picture_brower_hide=0x7f040006;
        public static final int anim_picture_brower_show=0x7f040007;
        public static final int anim_popuwindow_in=0x7f040008;
        public static final int anim_popuwindow_out=0x7f040009;
        public static final int anim_right_in=0x7f04000a;
        public static final int anim_rotate_circle=0x7f04000b;
        public static final int anim_rotate_circle_bigheader=0x7f04000c;
        public static final int anim_rotate_circle_smallheader=0x7f04000d;
        public static final int anim_select_tag_scale=0x7f04000e;
        public static final int dialog_enter_anim=0x7f04000f;
        public static final int dialog_exit_anim=0x7f040010;
        public static final int lay_anim_list_right_in=0x7f040011;
        public static final int option_entry_from_bottom=0x7f040012;
        public static final int option_entry_from_top=0x7f040013;
        public static final int option_leave_from_bottom=0x7f040014;
        public static final int option_leave_from_top=0x7f040015;
        public static final int shakedialog_enter_anim=0x7f040016;
        public static final int shakedialog_exit_anim=0x7f040017;
        public static final int slide_left_in=0x7f040018;
        public static final int slide_left_out=0x7f040019;
        public static final int slide_right_in=0x7f04001a;
        public static final int slide_right_out=0x7f04001b;
    }
    public static final class array {
        public static final int file_receive_title_array=0x7f0b0000;
        public static final int sharing_microtransmit=0x7f0b0001;
    }
    public static final class attr {
        /**  The thickness of the border around the circle. 
         */
        public static final int border_width=0x7f010000;
        /**  The color of the border around the circle. 
         */
        public static final int border_color=0x7f010001;
        /**  进度条的样式 
         */
        public static final int progress_cs=0x7f010002;
        public static final int max=0x7f010003;
        public static final int move_outside_circle=0x7f010004;
        /**  Maintain circle of equal diameter when x and y radii are not equal. 
         */
        public static final int maintain_equal_circle=0x7f010005;
        /**  Use custom X and Y radii? 
         */
        public static final int use_custom_radii=0x7f010006;
        /**  Set this to true to disable dragging. 
         */
        public static final int lock_enabled=0x7f010007;
        /**  X radius of background circle. 
         */
        public static final int circle_x_radius=0x7f010008;
        /**  Y radius of background circle. 
         */
        public static final int circle_y_radius=0x7f010009;
        /**  Stroke width of background circle. 
         */
        public static final int circle_stroke_width=0x7f01000a;
        /**  Radius of pointer/point. 
         */
        public static final int pointer_radius=0x7f01000b;
        /**  Stroke width of pointer halo. 
         */
        public static final int pointer_halo_width=0x7f01000c;
        /**  Stroke width of pointer halo border. 
         */
        public static final int pointer_halo_border_width=0x7f01000d;
        /**  Background circle color. 
         */
        public static final int circle_color=0x7f01000e;
        /**  Progress circle color. 
         */
        public static final int circle_progress_color=0x7f01000f;
        /**  Color of pointer/progress point. 
         */
        public static final int pointer_color=0x7f010010;
        /**  Color of pointer halo. 
         */
        public static final int pointer_halo_color=0x7f010011;
        /**  Color of pointer halo when touched. 
         */
        public static final int pointer_halo_color_ontouch=0x7f010012;
        /**  Alpha of pointer halo when pointer is touched. 
         */
        public static final int pointer_alpha_ontouch=0x7f010013;
        /**  Start angle. 
         */
        public static final int start_angle=0x7f010014;
        /**  End angle. 
         */
        public static final int end_angle=0x7f010015;
        /**  Should semi-circle be filled? 
         */
        public static final int circle_fill=0x7f010016;
        public static final int slidingBlock=0x7f010017;
        public static final int allowWidthFull=0x7f010018;
        public static final int disableViewPager=0x7f010019;
        public static final int disableTensileSlidingBlock=0x7f01001a;
        public static final int above_wave_color=0x7f01001b;
        public static final int blow_wave_color=0x7f01001c;
        public static final int progress=0x7f01001d;
        public static final int waveViewStyle=0x7f01001e;
        public static final int diameter=0x7f01001f;
        public static final int strokewidth=0x7f010020;
        public static final int progressBgColor=0x7f010021;
        public static final int progressColor=0x7f010022;
        public static final int radian=0x7f010023;
        public static final int startRadian=0x7f010024;
    }
    public static final class color {
        public static final int transparent=0x7f060000;
        public static final int mediacontroller_bg_pressed=0x7f060001;
        public static final int mediacontroller_bg=0x7f060002;
        public static final int font_color_white=0x7f060003;
        public static final int font_color_333=0x7f060004;
        public static final int font_color_666=0x7f060005;
        public static final int font_color_999=0x7f060006;
        public static final int bg_color_title=0x7f060007;
        public static final int bg_color_white=0x7f060008;
        public static final int bg_color_black=0x7f060009;
        public static final int bg_color_activity=0x7f06000a;
        public static final int bg_color_activity_ec=0x7f06000b;
        public static final int bg_color_photoframe=0x7f06000c;
        public static final int bg_color_transparent=0x7f06000d;
        public static final int bg_color_title_sel=0x7f06000e;
        public static final int bg_color_black_tranparent_20=0x7f06000f;
        public static final int bg_color_list_selected=0x7f060010;
        public static final int bg_color_line=0x7f060011;
        public static final int bg_color_line_btn=0x7f060012;
        public static final int bg_color_textline=0x7f060013;
        public static final int bg_color_onetoone_textline=0x7f060014;
        public static final int bg_edittextline=0x7f060015;
        public static final int bg_invite_listline=0x7f060016;
        public static final int font_color_negative_btn=0x7f060017;
        public static final int bg_color_transfer_progress=0x7f060018;
        public static final int font_color_tab_selected=0x7f060019;
        public static final int bg_color_gary_unenable=0x7f06001a;
        public static final int bg_color_camera_subtitle_header=0x7f06001b;
        public static final int bg_btn_shutdown_color=0x7f06001c;
        public static final int line_activity_title=0x7f06001d;
        public static final int font_color_hot_delete=0x7f06001e;
        public static final int font_color_hot_select=0x7f06001f;
        public static final int bg_media_paly_btn=0x7f060020;
        public static final int bg_color_dialog_foot=0x7f060021;
        public static final int font_color_tab_normal=0x7f060022;
        public static final int bg_color_record_progress=0x7f060023;
        public static final int font_color_settings_user=0x7f060024;
        public static final int circle_progress_color=0x7f060025;
        public static final int circle_progressbg_main_color=0x7f060026;
        public static final int fong_color_transfer_add_to=0x7f060027;
        public static final int font_color_second_description=0x7f060028;
        public static final int font_color_joinedwifi=0x7f060029;
        public static final int font_color_instruction=0x7f06002a;
        public static final int font_color_num=0x7f06002b;
        public static final int font_color_wavecircle=0x7f06002c;
        public static final int font_color_recommend_instruction=0x7f06002d;
        public static final int font_color_hotwifi_name=0x7f06002e;
        public static final int bg_color_activity_settings=0x7f06002f;
        public static final int welcome_bottom_color=0x7f060030;
        public static final int filebrowers_name_text_color=0x7f060031;
        public static final int filebrowers_phonenum_text_color=0x7f060032;
        public static final int filebrowers_btn_text_color=0x7f060033;
        public static final int filebrowers_btn_nc_text_color=0x7f060034;
    }
    public static final class dimen {
        public static final int font_size_micro=0x7f090000;
        public static final int font_size_small=0x7f090001;
        public static final int font_size_medium=0x7f090002;
        public static final int font_size_large=0x7f090003;
        public static final int font_size_welcome=0x7f090004;
        public static final int header_height=0x7f090005;
        public static final int header_height_big=0x7f090006;
        public static final int font_size_title=0x7f090007;
        public static final int headportrait_width=0x7f090008;
        public static final int headportrait_height=0x7f090009;
        public static final int file_icon_width=0x7f09000a;
        public static final int file_icon_height=0x7f09000b;
        public static final int select_icon_width=0x7f09000c;
        public static final int select_icon_height=0x7f09000d;
        public static final int font_size_30=0x7f09000e;
        public static final int font_size_33=0x7f09000f;
        public static final int font_size_36=0x7f090010;
        public static final int font_size_39=0x7f090011;
        public static final int font_size_42=0x7f090012;
        public static final int font_size_45=0x7f090013;
        public static final int font_size_48=0x7f090014;
        public static final int font_size_51=0x7f090015;
        public static final int font_size_54=0x7f090016;
        public static final int font_size_57=0x7f090017;
        public static final int font_size_60=0x7f090018;
        public static final int font_size_63=0x7f090019;
        public static final int font_size_66=0x7f09001a;
        public static final int font_size_84=0x7f09001b;
        public static final int font_size_99=0x7f09001c;
        public static final int font_size_114=0x7f09001d;
        public static final int font_size_138=0x7f09001e;
        public static final int image_thumbnail_size=0x7f09001f;
        public static final int image_thumbnail_spacing=0x7f090020;
    }
    public static final class drawable {
        public static final int ad_btn=0x7f020000;
        public static final int bg_app_grid=0x7f020001;
        public static final int bg_audio_centent=0x7f020002;
        public static final int bg_avatar_icon=0x7f020003;
        public static final int bg_big_circle=0x7f020004;
        public static final int bg_black_shake=0x7f020005;
        public static final int bg_blue_background=0x7f020006;
        public static final int bg_bluecircle_normal=0x7f020007;
        public static final int bg_calibration=0x7f020008;
        public static final int bg_circle_click=0x7f020009;
        public static final int bg_connecting_big=0x7f02000a;
        public static final int bg_contact_sidebar=0x7f02000b;
        public static final int bg_createjoin_circle=0x7f02000c;
        public static final int bg_foot_line=0x7f02000d;
        public static final int bg_greencircle_normal=0x7f02000e;
        public static final int bg_guide_bottom01=0x7f02000f;
        public static final int bg_guide_bottom02=0x7f020010;
        public static final int bg_guide_bottom03=0x7f020011;
        public static final int bg_guide_top01=0x7f020012;
        public static final int bg_guide_top02=0x7f020013;
        public static final int bg_guide_top03=0x7f020014;
        public static final int bg_home_portrait=0x7f020015;
        public static final int bg_line_box=0x7f020016;
        public static final int bg_list_item_selector=0x7f020017;
        public static final int bg_namebackground_big=0x7f020018;
        public static final int bg_namebackground_small=0x7f020019;
        public static final int bg_network_dialog=0x7f02001a;
        public static final int bg_one_key_import=0x7f02001b;
        public static final int bg_onetoone_bottom=0x7f02001c;
        public static final int bg_ring_blue=0x7f02001d;
        public static final int bg_ring_green=0x7f02001e;
        public static final int bg_round=0x7f02001f;
        public static final int bg_scanning_name=0x7f020020;
        public static final int bg_sendname_blue=0x7f020021;
        public static final int bg_sidebar_tips=0x7f020022;
        public static final int bg_small_circle=0x7f020023;
        public static final int bg_transfar_title_progress=0x7f020024;
        public static final int bg_transfer_receive_count=0x7f020025;
        public static final int bg_wifi_group=0x7f020026;
        public static final int btn_blue=0x7f020027;
        public static final int btn_blue_select=0x7f020028;
        public static final int btn_blue_selector=0x7f020029;
        public static final int btn_commit_click=0x7f02002a;
        public static final int btn_commit_normal=0x7f02002b;
        public static final int btn_commit_selector=0x7f02002c;
        public static final int btn_disconnect_click=0x7f02002d;
        public static final int btn_disconnect_normal=0x7f02002e;
        public static final int btn_disconnect_selector=0x7f02002f;
        public static final int btn_editor_click=0x7f020030;
        public static final int btn_editor_normal=0x7f020031;
        public static final int btn_favorite_delete=0x7f020032;
        public static final int btn_gray=0x7f020033;
        public static final int btn_gray_select=0x7f020034;
        public static final int btn_gray_selector=0x7f020035;
        public static final int btn_green_click=0x7f020036;
        public static final int btn_green_normal=0x7f020037;
        public static final int btn_green_selector=0x7f020038;
        public static final int btn_import_selector=0x7f020039;
        public static final int btn_inbox_tab_click=0x7f02003a;
        public static final int btn_inbox_tab_normal=0x7f02003b;
        public static final int btn_more_selector=0x7f02003c;
        public static final int btn_onekeyimport_selector=0x7f02003d;
        public static final int btn_operator_app_clicked=0x7f02003e;
        public static final int btn_operator_app_normal=0x7f02003f;
        public static final int btn_operator_app_selector=0x7f020040;
        public static final int btn_operator_contact_clicked=0x7f020041;
        public static final int btn_operator_contact_imported=0x7f020042;
        public static final int btn_operator_contact_normal=0x7f020043;
        public static final int btn_operator_contact_selector=0x7f020044;
        public static final int btn_operator_media_clicked=0x7f020045;
        public static final int btn_operator_media_normal=0x7f020046;
        public static final int btn_operator_media_selector=0x7f020047;
        public static final int btn_operator_picture_clicked=0x7f020048;
        public static final int btn_operator_picture_normal=0x7f020049;
        public static final int btn_operator_picture_selector=0x7f02004a;
        public static final int btn_play=0x7f02004b;
        public static final int btn_receive_selector=0x7f02004c;
        public static final int btn_recommend_shutdown_selector=0x7f02004d;
        public static final int btn_record_tab_click=0x7f02004e;
        public static final int btn_record_tab_normal=0x7f02004f;
        public static final int btn_send_selector=0x7f020050;
        public static final int btn_shakeclose_click=0x7f020051;
        public static final int btn_shakeclose_normal=0x7f020052;
        public static final int btn_shakeclose_selector=0x7f020053;
        public static final int btn_shutdown_click=0x7f020054;
        public static final int btn_shutdown_normal=0x7f020055;
        public static final int btn_shutdown_selector=0x7f020056;
        public static final int btn_switch_bottom=0x7f020057;
        public static final int btn_switch_frame=0x7f020058;
        public static final int btn_switch_mask=0x7f020059;
        public static final int btn_switch_pressed=0x7f02005a;
        public static final int btn_swtich_unpressed=0x7f02005b;
        public static final int btn_transfer_exit_click=0x7f02005c;
        public static final int btn_transfer_exit_normal=0x7f02005d;
        public static final int btn_transfer_exit_selector=0x7f02005e;
        public static final int cb_big=0x7f02005f;
        public static final int cb_big_select=0x7f020060;
        public static final int cb_big_selector=0x7f020061;
        public static final int com_iinmobi_adsdk_app_default_icon=0x7f020062;
        public static final int com_iinmobi_adsdk_app_entrance_bg=0x7f020063;
        public static final int com_iinmobi_adsdk_app_entrance_chest=0x7f020064;
        public static final int com_iinmobi_adsdk_app_entrance_tips=0x7f020065;
        public static final int com_iinmobi_adsdk_close=0x7f020066;
        public static final int com_iinmobi_adsdk_erro_1=0x7f020067;
        public static final int com_iinmobi_adsdk_new_download=0x7f020068;
        public static final int com_iinmobi_adsdk_new_install=0x7f020069;
        public static final int com_iinmobi_adsdk_new_pause=0x7f02006a;
        public static final int com_iinmobi_adsdk_new_pull=0x7f02006b;
        public static final int com_iinmobi_adsdk_new_resume=0x7f02006c;
        public static final int com_iinmobi_adsdk_new_round_press=0x7f02006d;
        public static final int com_iinmobi_adsdk_new_star=0x7f02006e;
        public static final int com_iinmobi_adsdk_new_star_empty=0x7f02006f;
        public static final int com_iinmobi_adsdk_new_tag=0x7f020070;
        public static final int com_iinmobi_adsdk_new_topbar_bg=0x7f020071;
        public static final int com_iinmobi_adsdk_new_topbar_icon=0x7f020072;
        public static final int com_iinmobi_adsdk_new_waiting=0x7f020073;
        public static final int com_iinmobi_adsdk_search_change=0x7f020074;
        public static final int com_iinmobi_adsdk_search_change_btn_up=0x7f020075;
        public static final int com_iinmobi_adsdk_star_empty=0x7f020076;
        public static final int com_iinmobi_adsdk_star_full=0x7f020077;
        public static final int com_iinmobi_adsdk_star_half=0x7f020078;
        public static final int default_app=0x7f020079;
        public static final int default_audio=0x7f02007a;
        public static final int default_contacts=0x7f02007b;
        public static final int default_picture=0x7f02007c;
        public static final int default_video=0x7f02007d;
        public static final int dialog_bg=0x7f02007e;
        public static final int edit_text_selector=0x7f02007f;
        public static final int expend_list_group_close=0x7f020080;
        public static final int expend_list_group_open=0x7f020081;
        public static final int filebrowers_bg=0x7f020082;
        public static final int filebrowers_btn_selector=0x7f020083;
        public static final int filebrowers_button_normal=0x7f020084;
        public static final int filebrowers_button_press=0x7f020085;
        public static final int filebrowers_contact_icon=0x7f020086;
        public static final int filefrom_bg_normal=0x7f020087;
        public static final int fileto_bg_normal=0x7f020088;
        public static final int ic_all_choose=0x7f020089;
        public static final int ic_all_normal=0x7f02008a;
        public static final int ic_app_choose=0x7f02008b;
        public static final int ic_app_normal=0x7f02008c;
        public static final int ic_audio_content=0x7f02008d;
        public static final int ic_back=0x7f02008e;
        public static final int ic_back_select=0x7f02008f;
        public static final int ic_back_selector=0x7f020090;
        public static final int ic_base_settings_available=0x7f020091;
        public static final int ic_base_settings_used=0x7f020092;
        public static final int ic_camera_choose=0x7f020093;
        public static final int ic_camera_normal=0x7f020094;
        public static final int ic_contact_choose=0x7f020095;
        public static final int ic_contact_normal=0x7f020096;
        public static final int ic_create_join=0x7f020097;
        public static final int ic_empty=0x7f020098;
        public static final int ic_facetoface_qrode=0x7f020099;
        public static final int ic_facetoface_share=0x7f02009a;
        public static final int ic_failure=0x7f02009b;
        public static final int ic_folder_choose=0x7f02009c;
        public static final int ic_folder_normal=0x7f02009d;
        public static final int ic_grid_all_normal=0x7f02009e;
        public static final int ic_grid_all_select=0x7f02009f;
        public static final int ic_history_click=0x7f0200a0;
        public static final int ic_history_normal=0x7f0200a1;
        public static final int ic_launcher=0x7f0200a2;
        public static final int ic_list_music_play=0x7f0200a3;
        public static final int ic_loading_shake=0x7f0200a4;
        public static final int ic_manypeople_click=0x7f0200a5;
        public static final int ic_manypeople_normal=0x7f0200a6;
        public static final int ic_music=0x7f0200a7;
        public static final int ic_music_choose=0x7f0200a8;
        public static final int ic_music_list=0x7f0200a9;
        public static final int ic_music_normal=0x7f0200aa;
        public static final int ic_onetoone_click=0x7f0200ab;
        public static final int ic_onetoone_normal=0x7f0200ac;
        public static final int ic_personal=0x7f0200ad;
        public static final int ic_photo_choose=0x7f0200ae;
        public static final int ic_photo_normal=0x7f0200af;
        public static final int ic_point_normal=0x7f0200b0;
        public static final int ic_point_select=0x7f0200b1;
        public static final int ic_point_selector=0x7f0200b2;
        public static final int ic_qrcode_share=0x7f0200b3;
        public static final int ic_receive=0x7f0200b4;
        public static final int ic_redact_all=0x7f0200b5;
        public static final int ic_redact_delete=0x7f0200b6;
        public static final int ic_send=0x7f0200b7;
        public static final int ic_shake_wificonnect=0x7f0200b8;
        public static final int ic_share_click=0x7f0200b9;
        public static final int ic_share_normal=0x7f0200ba;
        public static final int ic_status_music_play=0x7f0200bb;
        public static final int ic_successful=0x7f0200bc;
        public static final int ic_tab_selected=0x7f0200bd;
        public static final int ic_tab_unselected=0x7f0200be;
        public static final int ic_touxiang_xselected=0x7f0200bf;
        public static final int ic_transfer_inbox=0x7f0200c0;
        public static final int ic_transfer_un_enable=0x7f0200c1;
        public static final int ic_video_choose=0x7f0200c2;
        public static final int ic_video_normal=0x7f0200c3;
        public static final int ic_weichuan_logo=0x7f0200c4;
        public static final int icon_about_microtransmit=0x7f0200c5;
        public static final int icon_basesetting_microtransmit=0x7f0200c6;
        public static final int icon_dialog_loading_circle=0x7f0200c7;
        public static final int icon_edittext_bg=0x7f0200c8;
        public static final int icon_edittext_focus_bg=0x7f0200c9;
        public static final int icon_not_to_see=0x7f0200ca;
        public static final int icon_right_arrow=0x7f0200cb;
        public static final int icon_wifi_group=0x7f0200cc;
        public static final int icon_wifilist_down=0x7f0200cd;
        public static final int img_music_mask=0x7f0200ce;
        public static final int import_bg=0x7f0200cf;
        public static final int import_bg_sel=0x7f0200d0;
        public static final int import_btn_textcolor_selector=0x7f0200d1;
        public static final int imported_bg=0x7f0200d2;
        public static final int inbox_tab_selector=0x7f0200d3;
        public static final int list_item_selector=0x7f0200d4;
        public static final int logo=0x7f0200d5;
        public static final int media_next_clicked=0x7f0200d6;
        public static final int media_next_normal=0x7f0200d7;
        public static final int media_next_selector=0x7f0200d8;
        public static final int media_pause_click=0x7f0200d9;
        public static final int media_pause_normal=0x7f0200da;
        public static final int media_pause_selector=0x7f0200db;
        public static final int media_play_click=0x7f0200dc;
        public static final int media_play_normal=0x7f0200dd;
        public static final int media_play_selector=0x7f0200de;
        public static final int media_pre_clicked=0x7f0200df;
        public static final int media_pre_normal=0x7f0200e0;
        public static final int media_pre_selector=0x7f0200e1;
        public static final int menu_history_selector=0x7f0200e2;
        public static final int menu_manytomany_selector=0x7f0200e3;
        public static final int menu_onetoone_selector=0x7f0200e4;
        public static final int menu_share_selector=0x7f0200e5;
        public static final int onekey_import_bg=0x7f0200e6;
        public static final int onekey_import_bg_sel=0x7f0200e7;
        public static final int popu_item_bg=0x7f0200e8;
        public static final int popu_item_bg_sel=0x7f0200e9;
        public static final int popuwindow_item_bgcolor_selector=0x7f0200ea;
        public static final int portrait_chicken=0x7f0200eb;
        public static final int portrait_cow=0x7f0200ec;
        public static final int portrait_dog=0x7f0200ed;
        public static final int portrait_dragon=0x7f0200ee;
        public static final int portrait_horse=0x7f0200ef;
        public static final int portrait_monkey=0x7f0200f0;
        public static final int portrait_pig=0x7f0200f1;
        public static final int portrait_rabbit=0x7f0200f2;
        public static final int portrait_rat=0x7f0200f3;
        public static final int portrait_receiver_default=0x7f0200f4;
        public static final int portrait_send_default=0x7f0200f5;
        public static final int portrait_send_small=0x7f0200f6;
        public static final int portrait_sheep=0x7f0200f7;
        public static final int portrait_snake=0x7f0200f8;
        public static final int portrait_tiger=0x7f0200f9;
        public static final int progressbar_bg=0x7f0200fa;
        public static final int progressbar_shake=0x7f0200fb;
        public static final int recommand_tip_selector=0x7f0200fc;
        public static final int record_tab_selector=0x7f0200fd;
        public static final int red_point=0x7f0200fe;
        public static final int scanning=0x7f0200ff;
        public static final int scanning_background=0x7f020100;
        public static final int select_tag_normal=0x7f020101;
        public static final int select_tag_selected=0x7f020102;
        public static final int splash_logo=0x7f020103;
        public static final int splash_normal=0x7f020104;
        public static final int storage_progress_style=0x7f020105;
        public static final int tab_all_selector=0x7f020106;
        public static final int tab_app_selector=0x7f020107;
        public static final int tab_audio_selector=0x7f020108;
        public static final int tab_camera_selector=0x7f020109;
        public static final int tab_contact_selector=0x7f02010a;
        public static final int tab_inbox_selector=0x7f02010b;
        public static final int tab_picture_selector=0x7f02010c;
        public static final int tab_text_selector=0x7f02010d;
        public static final int tab_video_selector=0x7f02010e;
        public static final int tag_wifi_normal=0x7f02010f;
        public static final int tag_wifi_select=0x7f020110;
        public static final int test_select_tag_grid_selected=0x7f020111;
        public static final int transfer_from_progress=0x7f020112;
        public static final int transfer_to_progress=0x7f020113;
        public static final int welcome_start=0x7f020114;
        public static final int welcome_start_btn_selector=0x7f020115;
        public static final int welcome_start_sel=0x7f020116;
        public static final int xlistview_arrow=0x7f020117;
        public static final int import_btn_text_color=0x7f020118;
        public static final int import_btn_text_color_sel=0x7f020119;
    }
    public static final class id {
        public static final int tag_key_item_select=0x7f0a0000;
        public static final int tag_key_item_data_position=0x7f0a0001;
        public static final int mainlayout=0x7f0a0002;
        public static final int version_number=0x7f0a0003;
        public static final int version_update=0x7f0a0004;
        public static final int version_number_new=0x7f0a0005;
        public static final int version_update_progress=0x7f0a0006;
        public static final int version_update_text=0x7f0a0007;
        public static final int version_tips_new=0x7f0a0008;
        public static final int micro_custom_back=0x7f0a0009;
        public static final int rl_referrer=0x7f0a000a;
        public static final int lay_audio_player_content=0x7f0a000b;
        public static final int lay_audio_play_album=0x7f0a000c;
        public static final int iv_audio_play_album=0x7f0a000d;
        public static final int cs_audio_play_seekbar=0x7f0a000e;
        public static final int tv_audio_player_name=0x7f0a000f;
        public static final int iv_audio_player_back=0x7f0a0010;
        public static final int tv_audio_player_title=0x7f0a0011;
        public static final int iv_audio_player_list=0x7f0a0012;
        public static final int btn_media_prev=0x7f0a0013;
        public static final int btn_media_play=0x7f0a0014;
        public static final int btn_media_next=0x7f0a0015;
        public static final int lay_base_settings_avatar=0x7f0a0016;
        public static final int base_settings_user_avatar=0x7f0a0017;
        public static final int iv_base_settings_enter_tag=0x7f0a0018;
        public static final int base_settings_user_name=0x7f0a0019;
        public static final int base_settings_user_brand=0x7f0a001a;
        public static final int base_settings_ringtone=0x7f0a001b;
        public static final int base_settings_ringtone_status=0x7f0a001c;
        public static final int base_settings_ringtone_ck=0x7f0a001d;
        public static final int base_settings_vibrator=0x7f0a001e;
        public static final int base_settings_vibrator_status=0x7f0a001f;
        public static final int base_settings_vibrator_ck=0x7f0a0020;
        public static final int base_settings_storage_progress=0x7f0a0021;
        public static final int base_settings_storage=0x7f0a0022;
        public static final int base_settings_used_storage=0x7f0a0023;
        public static final int base_settings_available_storage=0x7f0a0024;
        public static final int lay_base_settings_about=0x7f0a0025;
        public static final int fl_radar=0x7f0a0026;
        public static final int search_device_view=0x7f0a0027;
        public static final int llayout_connection_parent=0x7f0a0028;
        public static final int llayout_connection_active_wifigroup=0x7f0a0029;
        public static final int btn_conection_create=0x7f0a002a;
        public static final int header_iv=0x7f0a002b;
        public static final int nickname_tv=0x7f0a002c;
        public static final int join_contain_layout=0x7f0a002d;
        public static final int join_back_layout=0x7f0a002e;
        public static final int join_bottom_layout=0x7f0a002f;
        public static final int join_circle_progressbar=0x7f0a0030;
        public static final int join_head_iv=0x7f0a0031;
        public static final int join_tip_tv=0x7f0a0032;
        public static final int cancel_join_btn=0x7f0a0033;
        public static final int invite_contain_layout=0x7f0a0034;
        public static final int invite_background_layout=0x7f0a0035;
        public static final int invite_bottom_layout=0x7f0a0036;
        public static final int invite_downward_layout=0x7f0a0037;
        public static final int invite_currentwifi_tip=0x7f0a0038;
        public static final int invite_number_tip=0x7f0a0039;
        public static final int invite_person_listview=0x7f0a003a;
        public static final int invite_allselect_btn=0x7f0a003b;
        public static final int invite_btn=0x7f0a003c;
        public static final int edt_feedback=0x7f0a003d;
        public static final int submit_idea=0x7f0a003e;
        public static final int vp_explorer=0x7f0a003f;
        public static final int iv_explorer_back=0x7f0a0040;
        public static final int lay_transfer_root=0x7f0a0041;
        public static final int header=0x7f0a0042;
        public static final int tv_transfer_send_progress=0x7f0a0043;
        public static final int iv_transfer_exit=0x7f0a0044;
        public static final int lay_transfer_single=0x7f0a0045;
        public static final int iv_transfer_single_avatar=0x7f0a0046;
        public static final int tv_transfer_single_name=0x7f0a0047;
        public static final int tv_transfer_single_brand=0x7f0a0048;
        public static final int lay_transfer_create_conn=0x7f0a0049;
        public static final int tv_create_conn_success=0x7f0a004a;
        public static final int tv_connect_to=0x7f0a004b;
        public static final int hsv_mulit_avatars=0x7f0a004c;
        public static final int lay_mulit_avatars=0x7f0a004d;
        public static final int vp_tab_transfer=0x7f0a004e;
        public static final int lay_transfer_btns=0x7f0a004f;
        public static final int tv_transfer_btn_cancel=0x7f0a0050;
        public static final int tv_transfer_btn_send=0x7f0a0051;
        public static final int vp_transfer=0x7f0a0052;
        public static final int lay_transfer_inbox=0x7f0a0053;
        public static final int iv_transfer_inbox=0x7f0a0054;
        public static final int lay_tansfer_inbox_count=0x7f0a0055;
        public static final int tv_transfer_inbox_count=0x7f0a0056;
        public static final int lay_transfer_anim_view_group=0x7f0a0057;
        public static final int sendreceive_history_activity2=0x7f0a0058;
        public static final int file_select_activity=0x7f0a0059;
        public static final int vp_tab_inbox=0x7f0a005a;
        public static final int line1=0x7f0a005b;
        public static final int inbox_footer_menu=0x7f0a005c;
        public static final int tv_inbox_delete_layout=0x7f0a005d;
        public static final int tv_inbox_delete=0x7f0a005e;
        public static final int tv_inbox_select_all_layout=0x7f0a005f;
        public static final int tv_inbox_select_all=0x7f0a0060;
        public static final int my_view_page=0x7f0a0061;
        public static final int microtransmit_mainlayout=0x7f0a0062;
        public static final int layout_tile=0x7f0a0063;
        public static final int iv_userimage=0x7f0a0064;
        public static final int mt_username=0x7f0a0065;
        public static final int microtransmit_right_icon=0x7f0a0066;
        public static final int iv_music=0x7f0a0067;
        public static final int wave_view=0x7f0a0068;
        public static final int microtransmit_top_bglayout=0x7f0a0069;
        public static final int fl_prog=0x7f0a006a;
        public static final int progress_circle=0x7f0a006b;
        public static final int tv_current_size=0x7f0a006c;
        public static final int tv_start_size=0x7f0a006d;
        public static final int tv_end_size=0x7f0a006e;
        public static final int iv_onetoone=0x7f0a006f;
        public static final int iv_manytomany=0x7f0a0070;
        public static final int iv_history=0x7f0a0071;
        public static final int iv_share=0x7f0a0072;
        public static final int onetoone_microtransmit_activity=0x7f0a0073;
        public static final int onetoone_microtransmit_first=0x7f0a0074;
        public static final int microtransmit_titlebelow_layout=0x7f0a0075;
        public static final int send_receive_layout=0x7f0a0076;
        public static final int bg_send_ring=0x7f0a0077;
        public static final int send_header_iv=0x7f0a0078;
        public static final int send_name_tv=0x7f0a0079;
        public static final int receive_layout=0x7f0a007a;
        public static final int bg_receive_ring=0x7f0a007b;
        public static final int bg_receive_circle_progressbar=0x7f0a007c;
        public static final int receive_header_iv=0x7f0a007d;
        public static final int receive_name_tv=0x7f0a007e;
        public static final int receive_scanwifi_layout=0x7f0a007f;
        public static final int scan_top_tip_tv=0x7f0a0080;
        public static final int receive_scanwifi_ring=0x7f0a0081;
        public static final int connector_head_iv=0x7f0a0082;
        public static final int connector_name_tv=0x7f0a0083;
        public static final int connector_wave_layout=0x7f0a0084;
        public static final int connector_circleview=0x7f0a0085;
        public static final int connector_random_gv=0x7f0a0086;
        public static final int transmit_recommend_tiplayout=0x7f0a0087;
        public static final int transmit_recommend_tip_tv=0x7f0a0088;
        public static final int item_anim_bg_iv=0x7f0a0089;
        public static final int item_anim_iv=0x7f0a008a;
        public static final int find_connectsender_rellayout=0x7f0a008b;
        public static final int find_connect_headerlayout=0x7f0a008c;
        public static final int connecthot_circle_progressbar=0x7f0a008d;
        public static final int connected_hotimage=0x7f0a008e;
        public static final int find_connectsender_tiplayout=0x7f0a008f;
        public static final int find_connect_hotwifiname_tv=0x7f0a0090;
        public static final int find_connecting_tip_tv=0x7f0a0091;
        public static final int find_sender_disconnect_btn=0x7f0a0092;
        public static final int recommend_microtransmit_remote_layout=0x7f0a0093;
        public static final int recommend_microtransmit_qccode_remote=0x7f0a0094;
        public static final int recommend_microtransmit_local_layout=0x7f0a0095;
        public static final int recommend_wifi_ap_name=0x7f0a0096;
        public static final int recommend_local_path=0x7f0a0097;
        public static final int recommend_microtransmit_step2_image=0x7f0a0098;
        public static final int btn_close=0x7f0a0099;
        public static final int share_item1=0x7f0a009a;
        public static final int share_item2=0x7f0a009b;
        public static final int btn_back=0x7f0a009c;
        public static final int btn_record_tab=0x7f0a009d;
        public static final int btn_inbox_tab=0x7f0a009e;
        public static final int location_layout=0x7f0a009f;
        public static final int tv_line=0x7f0a00a0;
        public static final int lv_record=0x7f0a00a1;
        public static final int record_footer_menu=0x7f0a00a2;
        public static final int v_vidio_player=0x7f0a00a3;
        public static final int lay_video_player_title=0x7f0a00a4;
        public static final int iv_video_player_back=0x7f0a00a5;
        public static final int tv_video_player_name=0x7f0a00a6;
        public static final int viewpager=0x7f0a00a7;
        public static final int ll=0x7f0a00a8;
        public static final int app_relative_layout=0x7f0a00a9;
        public static final int com_iinmobi_adsdk_app_r=0x7f0a00aa;
        public static final int com_iinmobi_adsdk_app_entrance_chest_view=0x7f0a00ab;
        public static final int com_iinmobi_adsdk_update_total_bg=0x7f0a00ac;
        public static final int com_iinmobi_adsdk_update_total_value=0x7f0a00ad;
        public static final int adsdk_root_container=0x7f0a00ae;
        public static final int com_iinmobi_adsdk_head=0x7f0a00af;
        public static final int com_iinmobi_adsdk_pull=0x7f0a00b0;
        public static final int com_iinmobi_adsdk_imageView2=0x7f0a00b1;
        public static final int com_iinmobi_adsdk_textView=0x7f0a00b2;
        public static final int com_iinmobi_adsdk_listView1=0x7f0a00b3;
        public static final int com_iinmobi_adsdk_loading_image=0x7f0a00b4;
        public static final int com_iinmobi_adsdk_icon=0x7f0a00b5;
        public static final int com_iinmobi_adsdk_roundProgressBarLayout=0x7f0a00b6;
        public static final int com_iinmobi_adsdk_app_name=0x7f0a00b7;
        public static final int com_iinmobi_adsdk_ratingBar=0x7f0a00b8;
        public static final int com_iinmobi_adsdk_app_size=0x7f0a00b9;
        public static final int com_iinmobi_adsdk_app_details=0x7f0a00ba;
        public static final int com_iinmobi_adsdk_roundProgressBar=0x7f0a00bb;
        public static final int com_iinmobi_adsdk_download_status=0x7f0a00bc;
        public static final int com_iinmobi_adsdk_percentText=0x7f0a00bd;
        public static final int com_iinmobi_adsdk_network_invaild=0x7f0a00be;
        public static final int com_iinmobi_adsdk_network_text=0x7f0a00bf;
        public static final int com_iinmobi_adsdk_refresh_text=0x7f0a00c0;
        public static final int com_iinmobi_adsdk_change_btn_name=0x7f0a00c1;
        public static final int pictrue_ad_content=0x7f0a00c2;
        public static final int pictrue_ad_close=0x7f0a00c3;
        public static final int com_iinmobi_adsdk_installed_progress=0x7f0a00c4;
        public static final int com_iinmobi_adsdk_loadingAnim=0x7f0a00c5;
        public static final int title=0x7f0a00c6;
        public static final int content=0x7f0a00c7;
        public static final int message=0x7f0a00c8;
        public static final int footer=0x7f0a00c9;
        public static final int positiveButton=0x7f0a00ca;
        public static final int negativeButton=0x7f0a00cb;
        public static final int empty_layout=0x7f0a00cc;
        public static final int empty_icon=0x7f0a00cd;
        public static final int empty_tv=0x7f0a00ce;
        public static final int lay_media_controller=0x7f0a00cf;
        public static final int tv_media_current_time=0x7f0a00d0;
        public static final int tv_media_total_time=0x7f0a00d1;
        public static final int sb_media_progress=0x7f0a00d2;
        public static final int lay_picture_browse=0x7f0a00d3;
        public static final int vp_picture_browse=0x7f0a00d4;
        public static final int iv_picture_brower_back=0x7f0a00d5;
        public static final int lay_picture_brower_footer=0x7f0a00d6;
        public static final int iv_picture_brower_select=0x7f0a00d7;
        public static final int tv_picture_brower_send=0x7f0a00d8;
        public static final int microtransmit_title_layout=0x7f0a00d9;
        public static final int microtransmit_left_icon=0x7f0a00da;
        public static final int microtransmit_title=0x7f0a00db;
        public static final int onekeyimportlayout=0x7f0a00dc;
        public static final int select_files_listview=0x7f0a00dd;
        public static final int one_key_import_tv=0x7f0a00de;
        public static final int one_key_import_btn=0x7f0a00df;
        public static final int one_key_import_progress=0x7f0a00e0;
        public static final int edit_nickname_et=0x7f0a00e1;
        public static final int gd_head=0x7f0a00e2;
        public static final int dialog_delete_msg=0x7f0a00e3;
        public static final int dialog_delete_cb=0x7f0a00e4;
        public static final int user_photo_image=0x7f0a00e5;
        public static final int user_photo_image_sel=0x7f0a00e6;
        public static final int lay_explorer_video=0x7f0a00e7;
        public static final int lay_explorer_video_frame=0x7f0a00e8;
        public static final int lay_explorer_video_play=0x7f0a00e9;
        public static final int iv_video_thumbnail=0x7f0a00ea;
        public static final int btn_explorer_video_play=0x7f0a00eb;
        public static final int lay_explorer_audio=0x7f0a00ec;
        public static final int lay_explorer_aideo_frame=0x7f0a00ed;
        public static final int lay_explorer_audio_album=0x7f0a00ee;
        public static final int iv_explorer_audio_album=0x7f0a00ef;
        public static final int cs_explorer_audio_seekbar=0x7f0a00f0;
        public static final int btn_explorer_audio_play=0x7f0a00f1;
        public static final int tv_explorer_audio_name=0x7f0a00f2;
        public static final int iv_image_item=0x7f0a00f3;
        public static final int ll_contact_item=0x7f0a00f4;
        public static final int iv_contact_icon=0x7f0a00f5;
        public static final int tv_contact_name=0x7f0a00f6;
        public static final int tv_contact_phonenum=0x7f0a00f7;
        public static final int btn_contact_call=0x7f0a00f8;
        public static final int btn_contact_import=0x7f0a00f9;
        public static final int ll_app_item=0x7f0a00fa;
        public static final int iv_app_icon=0x7f0a00fb;
        public static final int tv_app_name=0x7f0a00fc;
        public static final int btn_app_install=0x7f0a00fd;
        public static final int receiver_layout=0x7f0a00fe;
        public static final int hotwifi_head_iv=0x7f0a00ff;
        public static final int hotwifi_sel_tag_iv=0x7f0a0100;
        public static final int hotwifi_name_tv=0x7f0a0101;
        public static final int four_imageview_layout=0x7f0a0102;
        public static final int four_first_head_iv=0x7f0a0103;
        public static final int four_send_head_iv=0x7f0a0104;
        public static final int four_third_head_iv=0x7f0a0105;
        public static final int four_forth_head_iv=0x7f0a0106;
        public static final int three_imageview_layout=0x7f0a0107;
        public static final int three_first_head_iv=0x7f0a0108;
        public static final int three_send_head_iv=0x7f0a0109;
        public static final int three_third_head_iv=0x7f0a010a;
        public static final int two_imageview_layout=0x7f0a010b;
        public static final int two_first_head_iv=0x7f0a010c;
        public static final int two_send_head_iv=0x7f0a010d;
        public static final int inbox_gridview=0x7f0a010e;
        public static final int inbox_lsitview=0x7f0a010f;
        public static final int inbox_isread_icon=0x7f0a0110;
        public static final int inbox_preview_layout=0x7f0a0111;
        public static final int inbox_preview=0x7f0a0112;
        public static final int inbox_media_play=0x7f0a0113;
        public static final int inbox_operator_layout=0x7f0a0114;
        public static final int inbox_list_tag=0x7f0a0115;
        public static final int trans_item_operator=0x7f0a0116;
        public static final int inbox_file_name=0x7f0a0117;
        public static final int inbox_phone_num=0x7f0a0118;
        public static final int llayout_come_size=0x7f0a0119;
        public static final int inbox_file_source=0x7f0a011a;
        public static final int inbox_file_size=0x7f0a011b;
        public static final int inbox_multi_preview=0x7f0a011c;
        public static final int inbox_multi_title=0x7f0a011d;
        public static final int inbox_multi_size=0x7f0a011e;
        public static final int inbox_multi_source=0x7f0a011f;
        public static final int inbox_multi_tag=0x7f0a0120;
        public static final int list_person_layout=0x7f0a0121;
        public static final int list_person_header=0x7f0a0122;
        public static final int list_person_select_tag=0x7f0a0123;
        public static final int list_person_name=0x7f0a0124;
        public static final int list_person_devicename=0x7f0a0125;
        public static final int wifi_group_containlayout=0x7f0a0126;
        public static final int wifi_group_head_iv=0x7f0a0127;
        public static final int wifi_group_seltag_iv=0x7f0a0128;
        public static final int join_group_tip_tv=0x7f0a0129;
        public static final int wifi_group_name_tv=0x7f0a012a;
        public static final int network_tip=0x7f0a012b;
        public static final int network_circlebar=0x7f0a012c;
        public static final int tv_name=0x7f0a012d;
        public static final int tv_percent=0x7f0a012e;
        public static final int progress=0x7f0a012f;
        public static final int iv_album_image=0x7f0a0130;
        public static final int btnlayout=0x7f0a0131;
        public static final int tv_music_name=0x7f0a0132;
        public static final int tv_artist_name=0x7f0a0133;
        public static final int recommend_contain_layout=0x7f0a0134;
        public static final int recommend_local_layout=0x7f0a0135;
        public static final int recommend_step2_image=0x7f0a0136;
        public static final int iv_receive_icon=0x7f0a0137;
        public static final int iv_select=0x7f0a0138;
        public static final int fl_item=0x7f0a0139;
        public static final int trans_item_progress=0x7f0a013a;
        public static final int tv_sender=0x7f0a013b;
        public static final int iv_file_icon=0x7f0a013c;
        public static final int tv_file_name=0x7f0a013d;
        public static final int tv_phone_num=0x7f0a013e;
        public static final int tv_file_size=0x7f0a013f;
        public static final int tv_progress=0x7f0a0140;
        public static final int iv_send_icon=0x7f0a0141;
        public static final int tv_receiver=0x7f0a0142;
        public static final int tv_time_item=0x7f0a0143;
        public static final int shake_close_btn=0x7f0a0144;
        public static final int alertprompt_circlebar=0x7f0a0145;
        public static final int text=0x7f0a0146;
        public static final int group_operate=0x7f0a0147;
        public static final int group_folder_name=0x7f0a0148;
        public static final int group_picbure_count=0x7f0a0149;
        public static final int lay_grid_item_app=0x7f0a014a;
        public static final int iv_grid_item_app_icon=0x7f0a014b;
        public static final int tv_grid_item_app_name=0x7f0a014c;
        public static final int tv_grid_item_app_size=0x7f0a014d;
        public static final int iv_item_select_tag=0x7f0a014e;
        public static final int lay_grid_item=0x7f0a014f;
        public static final int iv_grid_item_icon=0x7f0a0150;
        public static final int layout_list_item=0x7f0a0151;
        public static final int iv_list_item_icon=0x7f0a0152;
        public static final int tv_list_item_name=0x7f0a0153;
        public static final int tv_list_item_desc=0x7f0a0154;
        public static final int lay_list_item_v=0x7f0a0155;
        public static final int iv_list_item_avatar_v=0x7f0a0156;
        public static final int tv_list_item_name_v=0x7f0a0157;
        public static final int iv_list_item_disable_v=0x7f0a0158;
        public static final int item_catalog=0x7f0a0159;
        public static final int layout_item=0x7f0a015a;
        public static final int item_preview=0x7f0a015b;
        public static final int item_name=0x7f0a015c;
        public static final int item_desc=0x7f0a015d;
        public static final int dgv_transfer_app=0x7f0a015e;
        public static final int dlv_transfer_common=0x7f0a015f;
        public static final int dlv_contact_list=0x7f0a0160;
        public static final int lay_contact_title=0x7f0a0161;
        public static final int tv_contact_title=0x7f0a0162;
        public static final int tv_contact_scroll_tips=0x7f0a0163;
        public static final int sb_contact_sidebar=0x7f0a0164;
        public static final int phl_transfer_picture=0x7f0a0165;
        public static final int tv_camera_header_date=0x7f0a0166;
        public static final int tv_camera_header_count=0x7f0a0167;
        public static final int elv_transfer_picture_list=0x7f0a0168;
        public static final int iv_top_welcome=0x7f0a0169;
        public static final int splash_bottom_layout=0x7f0a016a;
        public static final int iv_bottom_description=0x7f0a016b;
        public static final int btn_start=0x7f0a016c;
        public static final int xlistview_header_content=0x7f0a016d;
        public static final int xlistview_header_arrow=0x7f0a016e;
        public static final int xlistview_header_progressbar=0x7f0a016f;
    }
    public static final class layout {
        public static final int activity_about=0x7f030000;
        public static final int activity_audio_player=0x7f030001;
        public static final int activity_base_settings=0x7f030002;
        public static final int activity_connection=0x7f030003;
        public static final int activity_feedback=0x7f030004;
        public static final int activity_file_explorer=0x7f030005;
        public static final int activity_file_transfer=0x7f030006;
        public static final int activity_inbox=0x7f030007;
        public static final int activity_microtransmit=0x7f030008;
        public static final int activity_onetoone_transmit=0x7f030009;
        public static final int activity_recommend_microtransmit=0x7f03000a;
        public static final int activity_referrer=0x7f03000b;
        public static final int activity_share_microtransmit=0x7f03000c;
        public static final int activity_splash=0x7f03000d;
        public static final int activity_transmitfile=0x7f03000e;
        public static final int activity_transmitrecord=0x7f03000f;
        public static final int activity_video_player=0x7f030010;
        public static final int activity_welcome=0x7f030011;
        public static final int com_iinmobi_adsdk_app_entrance_view=0x7f030012;
        public static final int com_iinmobi_adsdk_featured_fragment_layout=0x7f030013;
        public static final int com_iinmobi_adsdk_featured_listview_item_layout=0x7f030014;
        public static final int com_iinmobi_adsdk_network_invalid_layout=0x7f030015;
        public static final int com_iinmobi_adsdk_picture_ad_layout=0x7f030016;
        public static final int com_iinmobi_adsdk_progress_layout=0x7f030017;
        public static final int common_dialog_layout=0x7f030018;
        public static final int common_empty=0x7f030019;
        public static final int common_media_controller=0x7f03001a;
        public static final int common_picture_browse=0x7f03001b;
        public static final int common_picture_browses=0x7f03001c;
        public static final int common_title_view=0x7f03001d;
        public static final int contact_list_receive_layout=0x7f03001e;
        public static final int contact_one_key_import_layout=0x7f03001f;
        public static final int device_namehead_activity=0x7f030020;
        public static final int dialog_delete_layout=0x7f030021;
        public static final int dialog_user_photo_grid_item=0x7f030022;
        public static final int file_explorer_item=0x7f030023;
        public static final int groupview_item_hotwifi=0x7f030024;
        public static final int imageview_four_item=0x7f030025;
        public static final int imageview_three_item=0x7f030026;
        public static final int imageview_two_item=0x7f030027;
        public static final int inbox_grid_content=0x7f030028;
        public static final int inbox_list_content=0x7f030029;
        public static final int inbox_list_item=0x7f03002a;
        public static final int inbox_multi_item=0x7f03002b;
        public static final int invite_person_list_item=0x7f03002c;
        public static final int linear_item_view=0x7f03002d;
        public static final int network_tip_dialog=0x7f03002e;
        public static final int notification_download_progress=0x7f03002f;
        public static final int notification_music=0x7f030030;
        public static final int recommend_mt_layout_view=0x7f030031;
        public static final int recordlist_item_receive=0x7f030032;
        public static final int recordlist_item_send=0x7f030033;
        public static final int recordlist_item_time=0x7f030034;
        public static final int shake_firsttip_popuwindow=0x7f030035;
        public static final int shake_tip_dialog=0x7f030036;
        public static final int transfer_expend_group=0x7f030037;
        public static final int transfer_expend_row=0x7f030038;
        public static final int transfer_grid_item_app=0x7f030039;
        public static final int transfer_grid_item_picture=0x7f03003a;
        public static final int transfer_list_item=0x7f03003b;
        public static final int transfer_list_item_avator=0x7f03003c;
        public static final int transfer_list_item_contact=0x7f03003d;
        public static final int transfer_tab_app=0x7f03003e;
        public static final int transfer_tab_common=0x7f03003f;
        public static final int transfer_tab_contact=0x7f030040;
        public static final int transfer_tab_photo=0x7f030041;
        public static final int transfer_tab_photo_grid_header=0x7f030042;
        public static final int transfer_tab_picture=0x7f030043;
        public static final int view_header_placeholder=0x7f030044;
        public static final int welcome_viewpage_item=0x7f030045;
        public static final int xlistview_header=0x7f030046;
    }
    public static final class raw {
        public static final int connectsuccess=0x7f050000;
        public static final int deliverimage=0x7f050001;
        public static final int transmitsuccess=0x7f050002;
    }
    public static final class string {
        public static final int app_name=0x7f070000;
        public static final int app_name_version=0x7f070001;
        public static final int all=0x7f070002;
        public static final int photo=0x7f070003;
        public static final int picture=0x7f070004;
        public static final int audio=0x7f070005;
        public static final int video=0x7f070006;
        public static final int app=0x7f070007;
        public static final int contact=0x7f070008;
        public static final int inbox=0x7f070009;
        public static final int unit_zhang=0x7f07000a;
        public static final int cancel=0x7f07000b;
        public static final int confirm=0x7f07000c;
        public static final int update=0x7f07000d;
        public static final int setting_wifi=0x7f07000e;
        public static final int splash_app_name=0x7f07000f;
        public static final int open_microtransmit=0x7f070010;
        public static final int transfer_cancel=0x7f070011;
        public static final int transfer_send=0x7f070012;
        public static final int transfer_select_file_count=0x7f070013;
        public static final int transfer_select_file_size=0x7f070014;
        public static final int transfer_msg_no_file_select=0x7f070015;
        public static final int transfer_create_conn_success=0x7f070016;
        public static final int transfer_connect_to=0x7f070017;
        public static final int transfer_no_enable_user=0x7f070018;
        public static final int transfer_photo_header_count=0x7f070019;
        public static final int transfer_no_photo=0x7f07001a;
        public static final int transfer_no_vedio=0x7f07001b;
        public static final int transfer_no_music=0x7f07001c;
        public static final int transfer_no_app=0x7f07001d;
        public static final int transfer_no_contacts=0x7f07001e;
        public static final int transfer_not_connect_wifi=0x7f07001f;
        public static final int transfer_dialog_confirm_disconnect=0x7f070020;
        public static final int transfer_user_disconnect=0x7f070021;
        public static final int transfer_creator_is_leave=0x7f070022;
        public static final int all_receiver_selected=0x7f070023;
        public static final int all_receiver_noselected=0x7f070024;
        public static final int contact_one_key_import_string_receive=0x7f070025;
        public static final int dialog_del_msg_string=0x7f070026;
        public static final int dialog_del_cb_string=0x7f070027;
        public static final int btn_cancel_string=0x7f070028;
        public static final int btn_ok_string=0x7f070029;
        public static final int inbox_empty=0x7f07002a;
        public static final int recordlist_empty=0x7f07002b;
        public static final int basic_action_delete=0x7f07002c;
        public static final int contact_import_fail=0x7f07002d;
        public static final int inbox_file_source=0x7f07002e;
        public static final int trans_operator_imported=0x7f07002f;
        public static final int trans_operator_import=0x7f070030;
        public static final int trans_operator_watch=0x7f070031;
        public static final int trans_operator_play=0x7f070032;
        public static final int trans_operator_install=0x7f070033;
        public static final int trans_operator_installed=0x7f070034;
        public static final int about_microtransmit=0x7f070035;
        public static final int contact_one_key_import_string=0x7f070036;
        public static final int contact_is_all_imported=0x7f070037;
        public static final int trans_operator_import_all=0x7f070038;
        public static final int transmit_record=0x7f070039;
        public static final int in_file=0x7f07003a;
        public static final int content=0x7f07003b;
        public static final int send_to=0x7f07003c;
        public static final int recv_from=0x7f07003d;
        public static final int recv_message_from=0x7f07003e;
        public static final int send_success=0x7f07003f;
        public static final int recv_success=0x7f070040;
        public static final int send_fail=0x7f070041;
        public static final int recv_fail=0x7f070042;
        public static final int user_leave=0x7f070043;
        public static final int about_laster_version=0x7f070044;
        public static final int about_feelback=0x7f070045;
        public static final int about_referrer=0x7f070046;
        public static final int about_check_update=0x7f070047;
        public static final int about_check_update_network=0x7f070048;
        public static final int about_has_new_version=0x7f070049;
        public static final int about_title=0x7f07004a;
        public static final int save=0x7f07004b;
        public static final int update_name_head_title=0x7f07004c;
        public static final int nickname=0x7f07004d;
        public static final int headportrait=0x7f07004e;
        public static final int device_name_empty_tips=0x7f07004f;
        public static final int device_name_not_validate_tips=0x7f070050;
        public static final int base_setting_title=0x7f070051;
        public static final int base_setting=0x7f070052;
        public static final int base_settings_status_on=0x7f070053;
        public static final int base_settings_status_off=0x7f070054;
        public static final int base_settings_ringtone_string=0x7f070055;
        public static final int base_settings_vibrator_string=0x7f070056;
        public static final int base_settings_storage_location=0x7f070057;
        public static final int base_settings_storage=0x7f070058;
        public static final int base_settings_used_storage=0x7f070059;
        public static final int base_settings_available_storage=0x7f07005a;
        public static final int base_settings_about=0x7f07005b;
        public static final int qccode_tips=0x7f07005c;
        public static final int qccode_sharing=0x7f07005d;
        public static final int share_dialog_item1_string=0x7f07005e;
        public static final int share_dialog_item2_string=0x7f07005f;
        public static final int share_dialog_item3_string=0x7f070060;
        public static final int share_step_num1=0x7f070061;
        public static final int share_step_num2=0x7f070062;
        public static final int share_step_num3=0x7f070063;
        public static final int share_first_step=0x7f070064;
        public static final int share_second_step=0x7f070065;
        public static final int share_third_step=0x7f070066;
        public static final int recommend_microtransmit=0x7f070067;
        public static final int recommend_microtransmit_title=0x7f070068;
        public static final int btn_shutdown_string=0x7f070069;
        public static final int connection_add_to_group=0x7f07006a;
        public static final int connection_is_current_wifi=0x7f07006b;
        public static final int connection_create_group=0x7f07006c;
        public static final int create_group_tip1=0x7f07006d;
        public static final int create_group_tip2=0x7f07006e;
        public static final int creating_group_tip=0x7f07006f;
        public static final int creating_group_success_tip=0x7f070070;
        public static final int joining_group_tip=0x7f070071;
        public static final int joining_group_success_tip=0x7f070072;
        public static final int create_join_waiting_tip=0x7f070073;
        public static final int create_join_cancel=0x7f070074;
        public static final int no_sdcard_tip=0x7f070075;
        public static final int no_userlist_tip=0x7f070076;
        public static final int join_wifigroup_string=0x7f070077;
        public static final int invite_currentwifi_tip=0x7f070078;
        public static final int invite_number_tip=0x7f070079;
        public static final int invite_allselect=0x7f07007a;
        public static final int invite_cancel_allselect=0x7f07007b;
        public static final int invite_text=0x7f07007c;
        public static final int no_connect_wifi=0x7f07007d;
        public static final int invite_you_join=0x7f07007e;
        public static final int agree_string=0x7f07007f;
        public static final int refuse_string=0x7f070080;
        public static final int create_group_fail=0x7f070081;
        public static final int invite_personlist_empty=0x7f070082;
        public static final int invite_agree_join=0x7f070083;
        public static final int invite_refuse_join=0x7f070084;
        public static final int user_apply_join_tip=0x7f070085;
        public static final int agree_apply_join=0x7f070086;
        public static final int refuse_apply_join=0x7f070087;
        public static final int noconnect_wifi_network=0x7f070088;
        public static final int invitegroup_creator_leave_tip=0x7f070089;
        public static final int ios_invitor_leave_tip=0x7f07008a;
        public static final int title_onetoone_transmit=0x7f07008b;
        public static final int i_will_send=0x7f07008c;
        public static final int i_will_receive=0x7f07008d;
        public static final int friends_have_no_beamgo=0x7f07008e;
        public static final int waiting_to_be_connect=0x7f07008f;
        public static final int connecting_tip_string=0x7f070090;
        public static final int connected_success_tip=0x7f070091;
        public static final int disconnect=0x7f070092;
        public static final int wifihot_search_tip=0x7f070093;
        public static final int wifihot_click_tip=0x7f070094;
        public static final int spare_flow_count=0x7f070095;
        public static final int application_exit_tips=0x7f070096;
        public static final int tag_onetoone_transmit=0x7f070097;
        public static final int tag_wifi_intertransmission=0x7f070098;
        public static final int tag_history_transmist=0x7f070099;
        public static final int tag_share_transmist=0x7f07009a;
        public static final int write_referrer_phonenum=0x7f07009b;
        public static final int phonenum_hint=0x7f07009c;
        public static final int commit=0x7f07009d;
        public static final int storage_location=0x7f07009e;
        public static final int feedback_title=0x7f07009f;
        public static final int feed_back_hint=0x7f0700a0;
        public static final int feedback_send_fail=0x7f0700a1;
        public static final int feedback_send_success=0x7f0700a2;
        public static final int feedback_ok=0x7f0700a3;
        public static final int submit_idea=0x7f0700a4;
        public static final int feedback_no_network=0x7f0700a5;
        public static final int is_sending_feedback=0x7f0700a6;
        public static final int available_network=0x7f0700a7;
        public static final int feedback_content_isempty=0x7f0700a8;
        public static final int shake_connect_tip=0x7f0700a9;
        public static final int i_got_it=0x7f0700aa;
        public static final int shaking_match_friend=0x7f0700ab;
        public static final int no_matched_friend=0x7f0700ac;
        public static final int file_error=0x7f0700ad;
        public static final int media_palying=0x7f0700ae;
        public static final int call=0x7f0700af;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f080000;
        public static final int AppTheme=0x7f080001;
        public static final int LaucherAnimation=0x7f080002;
        public static final int SlidingTabTitleStyle=0x7f080003;
        public static final int Dialog=0x7f080004;
        public static final int popuwindowStyle=0x7f080005;
        public static final int activityThemeLeftIn=0x7f080006;
        public static final int storageProgressBar=0x7f080007;
        public static final int activityAnimation=0x7f080008;
        public static final int Popuwindow_PictureBrower_Style=0x7f080009;
        public static final int Dialog_Fullscreen=0x7f08000a;
        public static final int dialogWindowAnim=0x7f08000b;
        public static final int dialogShakeAnim=0x7f08000c;
        public static final int TransparentTheme=0x7f08000d;
        public static final int ActionBarStyle_Transparent=0x7f08000e;
        public static final int ActionBarStyle_Transparent_TitleTextStyle=0x7f08000f;
        public static final int FileTransferActivityTheme=0x7f080010;
    }
    public static final class styleable {
        /** Attributes that can be used with a CircleImageView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CircleImageView_border_color com.p2p.microtransmit:border_color}</code></td><td> The color of the border around the circle. </td></tr>
           <tr><td><code>{@link #CircleImageView_border_width com.p2p.microtransmit:border_width}</code></td><td> The thickness of the border around the circle. </td></tr>
           </table>
           @see #CircleImageView_border_color
           @see #CircleImageView_border_width
         */
        public static final int[] CircleImageView = {
            0x7f010000, 0x7f010001
        };
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#border_color}
          attribute's value can be found in the {@link #CircleImageView} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:border_color
        */
        public static final int CircleImageView_border_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#border_width}
          attribute's value can be found in the {@link #CircleImageView} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:border_width
        */
        public static final int CircleImageView_border_width = 0;
        /** Attributes that can be used with a CircleProgress.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CircleProgress_diameter com.p2p.microtransmit:diameter}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleProgress_progressBgColor com.p2p.microtransmit:progressBgColor}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleProgress_progressColor com.p2p.microtransmit:progressColor}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleProgress_radian com.p2p.microtransmit:radian}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleProgress_startRadian com.p2p.microtransmit:startRadian}</code></td><td></td></tr>
           <tr><td><code>{@link #CircleProgress_strokewidth com.p2p.microtransmit:strokewidth}</code></td><td></td></tr>
           </table>
           @see #CircleProgress_diameter
           @see #CircleProgress_strokewidth
           @see #CircleProgress_progressBgColor
           @see #CircleProgress_progressColor
           @see #CircleProgress_radian
           @see #CircleProgress_startRadian
         */
        public static final int[] CircleProgress = {
            0x7f01001f, 0x7f010020, 0x7f010021, 0x7f010022,
            0x7f010023, 0x7f010024
        };
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#diameter}
          attribute's value can be found in the {@link #CircleProgress} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:diameter
        */
        public static final int CircleProgress_diameter = 0;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#progressBgColor}
          attribute's value can be found in the {@link #CircleProgress} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:progressBgColor
        */
        public static final int CircleProgress_progressBgColor = 2;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#progressColor}
          attribute's value can be found in the {@link #CircleProgress} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:progressColor
        */
        public static final int CircleProgress_progressColor = 3;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#radian}
          attribute's value can be found in the {@link #CircleProgress} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:radian
        */
        public static final int CircleProgress_radian = 4;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#startRadian}
          attribute's value can be found in the {@link #CircleProgress} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:startRadian
        */
        public static final int CircleProgress_startRadian = 5;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#strokewidth}
          attribute's value can be found in the {@link #CircleProgress} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:strokewidth
        */
        public static final int CircleProgress_strokewidth = 1;
        /** Attributes that can be used with a CircularSeekBar.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #CircularSeekBar_max com.p2p.microtransmit:max}</code></td><td></td></tr>
           <tr><td><code>{@link #CircularSeekBar_maintain_equal_circle com.p2p.microtransmit:maintain_equal_circle}</code></td><td> Maintain circle of equal diameter when x and y radii are not equal. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_move_outside_circle com.p2p.microtransmit:move_outside_circle}</code></td><td></td></tr>
           <tr><td><code>{@link #CircularSeekBar_lock_enabled com.p2p.microtransmit:lock_enabled}</code></td><td> Set this to true to disable dragging. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_use_custom_radii com.p2p.microtransmit:use_custom_radii}</code></td><td> Use custom X and Y radii? </td></tr>
           <tr><td><code>{@link #CircularSeekBar_circle_x_radius com.p2p.microtransmit:circle_x_radius}</code></td><td> X radius of background circle. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_circle_y_radius com.p2p.microtransmit:circle_y_radius}</code></td><td> Y radius of background circle. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_circle_stroke_width com.p2p.microtransmit:circle_stroke_width}</code></td><td> Stroke width of background circle. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_pointer_radius com.p2p.microtransmit:pointer_radius}</code></td><td> Radius of pointer/point. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_pointer_halo_width com.p2p.microtransmit:pointer_halo_width}</code></td><td> Stroke width of pointer halo. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_pointer_halo_border_width com.p2p.microtransmit:pointer_halo_border_width}</code></td><td> Stroke width of pointer halo border. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_circle_color com.p2p.microtransmit:circle_color}</code></td><td> Background circle color. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_circle_progress_color com.p2p.microtransmit:circle_progress_color}</code></td><td> Progress circle color. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_pointer_color com.p2p.microtransmit:pointer_color}</code></td><td> Color of pointer/progress point. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_pointer_halo_color com.p2p.microtransmit:pointer_halo_color}</code></td><td> Color of pointer halo. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_pointer_halo_color_ontouch com.p2p.microtransmit:pointer_halo_color_ontouch}</code></td><td> Color of pointer halo when touched. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_pointer_alpha_ontouch com.p2p.microtransmit:pointer_alpha_ontouch}</code></td><td> Alpha of pointer halo when pointer is touched. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_start_angle com.p2p.microtransmit:start_angle}</code></td><td> Start angle. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_end_angle com.p2p.microtransmit:end_angle}</code></td><td> End angle. </td></tr>
           <tr><td><code>{@link #CircularSeekBar_circle_fill com.p2p.microtransmit:circle_fill}</code></td><td> Should semi-circle be filled? </td></tr>
           <tr><td><code>{@link #CircularSeekBar_progress_cs com.p2p.microtransmit:progress_cs}</code></td><td> 进度条的样式 </td></tr>
           </table>
           @see #CircularSeekBar_max
           @see #CircularSeekBar_maintain_equal_circle
           @see #CircularSeekBar_move_outside_circle
           @see #CircularSeekBar_lock_enabled
           @see #CircularSeekBar_use_custom_radii
           @see #CircularSeekBar_circle_x_radius
           @see #CircularSeekBar_circle_y_radius
           @see #CircularSeekBar_circle_stroke_width
           @see #CircularSeekBar_pointer_radius
           @see #CircularSeekBar_pointer_halo_width
           @see #CircularSeekBar_pointer_halo_border_width
           @see #CircularSeekBar_circle_color
           @see #CircularSeekBar_circle_progress_color
           @see #CircularSeekBar_pointer_color
           @see #CircularSeekBar_pointer_halo_color
           @see #CircularSeekBar_pointer_halo_color_ontouch
           @see #CircularSeekBar_pointer_alpha_ontouch
           @see #CircularSeekBar_start_angle
           @see #CircularSeekBar_end_angle
           @see #CircularSeekBar_circle_fill
           @see #CircularSeekBar_progress_cs
         */
        public static final int[] CircularSeekBar = {
            0x7f010002, 0x7f010003, 0x7f010004, 0x7f010005,
            0x7f010006, 0x7f010007, 0x7f010008, 0x7f010009,
            0x7f01000a, 0x7f01000b, 0x7f01000c, 0x7f01000d,
            0x7f01000e, 0x7f01000f, 0x7f010010, 0x7f010011,
            0x7f010012, 0x7f010013, 0x7f010014, 0x7f010015,
            0x7f010016
        };
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#circle_color}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:circle_color
        */
        public static final int CircularSeekBar_circle_color = 12;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#circle_fill}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:circle_fill
        */
        public static final int CircularSeekBar_circle_fill = 20;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#circle_progress_color}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:circle_progress_color
        */
        public static final int CircularSeekBar_circle_progress_color = 13;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#circle_stroke_width}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:circle_stroke_width
        */
        public static final int CircularSeekBar_circle_stroke_width = 8;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#circle_x_radius}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:circle_x_radius
        */
        public static final int CircularSeekBar_circle_x_radius = 6;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#circle_y_radius}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:circle_y_radius
        */
        public static final int CircularSeekBar_circle_y_radius = 7;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#end_angle}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:end_angle
        */
        public static final int CircularSeekBar_end_angle = 19;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#lock_enabled}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:lock_enabled
        */
        public static final int CircularSeekBar_lock_enabled = 5;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#maintain_equal_circle}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:maintain_equal_circle
        */
        public static final int CircularSeekBar_maintain_equal_circle = 3;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#max}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:max
        */
        public static final int CircularSeekBar_max = 1;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#move_outside_circle}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:move_outside_circle
        */
        public static final int CircularSeekBar_move_outside_circle = 2;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#pointer_alpha_ontouch}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:pointer_alpha_ontouch
        */
        public static final int CircularSeekBar_pointer_alpha_ontouch = 17;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#pointer_color}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:pointer_color
        */
        public static final int CircularSeekBar_pointer_color = 14;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#pointer_halo_border_width}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:pointer_halo_border_width
        */
        public static final int CircularSeekBar_pointer_halo_border_width = 11;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#pointer_halo_color}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:pointer_halo_color
        */
        public static final int CircularSeekBar_pointer_halo_color = 15;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#pointer_halo_color_ontouch}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:pointer_halo_color_ontouch
        */
        public static final int CircularSeekBar_pointer_halo_color_ontouch = 16;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#pointer_halo_width}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:pointer_halo_width
        */
        public static final int CircularSeekBar_pointer_halo_width = 10;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#pointer_radius}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:pointer_radius
        */
        public static final int CircularSeekBar_pointer_radius = 9;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#progress_cs}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:progress_cs
        */
        public static final int CircularSeekBar_progress_cs = 0;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#start_angle}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:start_angle
        */
        public static final int CircularSeekBar_start_angle = 18;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#use_custom_radii}
          attribute's value can be found in the {@link #CircularSeekBar} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:use_custom_radii
        */
        public static final int CircularSeekBar_use_custom_radii = 4;
        /** Mutiple Slide Style
         */
        public static final int[] PagerSlidingTabStrip = {
            0x7f010017, 0x7f010018, 0x7f010019, 0x7f01001a
        };
        /** 滑块样式 
                           <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#slidingBlock}
                           attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
                           @attr description
                        */
        public static final int PagerSlidingTabStrip_slidingBlock = 0;
        /** 是否延伸满宽度 
                           <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#allowWidthFull}
                           attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
                           @attr description
                        */
        public static final int PagerSlidingTabStrip_allowWidthFull = 1;
        /** 是否支持滑动切换viewpager 
                           <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#disableViewPager}
                           attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
                           @attr description
                        */
        public static final int PagerSlidingTabStrip_disableViewPager = 2;
        /** 是否支持滑动时滑块伸展 
                           <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#disableTensileSlidingBlock}
                           attribute's value can be found in the {@link #PagerSlidingTabStrip} array.
                           @attr description
                        */
        public static final int PagerSlidingTabStrip_disableTensileSlidingBlock = 3;
        public static final int[] Themes = {
            0x7f01001e
        };
        /** 控件的样式 
                           <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#waveViewStyle}
                           attribute's value can be found in the {@link #Themes} array.
                           @attr description
                        */
        public static final int Themes_waveViewStyle = 0;
        /** Attributes that can be used with a WaveView.
           <p>Includes the following attributes:</p>
           <table>
           <colgroup align="left" />
           <colgroup align="left" />
           <tr><th>Attribute</th><th>Description</th></tr>
           <tr><td><code>{@link #WaveView_above_wave_color com.p2p.microtransmit:above_wave_color}</code></td><td></td></tr>
           <tr><td><code>{@link #WaveView_blow_wave_color com.p2p.microtransmit:blow_wave_color}</code></td><td></td></tr>
           <tr><td><code>{@link #WaveView_progress com.p2p.microtransmit:progress}</code></td><td></td></tr>
           </table>
           @see #WaveView_above_wave_color
           @see #WaveView_blow_wave_color
           @see #WaveView_progress
         */
        public static final int[] WaveView = {
            0x7f01001b, 0x7f01001c, 0x7f01001d
        };
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#above_wave_color}
          attribute's value can be found in the {@link #WaveView} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:above_wave_color
        */
        public static final int WaveView_above_wave_color = 0;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#blow_wave_color}
          attribute's value can be found in the {@link #WaveView} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:blow_wave_color
        */
        public static final int WaveView_blow_wave_color = 1;
        /**
          <p>This symbol is the offset where the {@link com.p2p.microtransmit.R.attr#progress}
          attribute's value can be found in the {@link #WaveView} array.


          <p>Use with {@link android.content.res.TypedArray#getColor},
          {@link android.content.res.TypedArray#getColorStateList} or
          {@link android.content.res.TypedArray#getInt}.
          @attr name com.p2p.microtransmit:progress
        */
        public static final int WaveView_progress = 2;
    };
}
