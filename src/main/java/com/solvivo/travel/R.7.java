package com.solvivo.travel;

public final class R {

    public static final class attr {
        public static final int balloonHintEnabled = 0x7f01000c;
        public static final int color = 0x7f010006;
        public static final int defaultValue = 0x7f010016;
        public static final int delimiter = 0x7f01000a;
        public static final int dividerWidth = 0x7f010000;
        public static final int duration = 0x7f010011;
        public static final int eachLength = 0x7f010009;
        public static final int end = 0x7f010015;
        public static final int errHintEnabled = 0x7f01000d;
        public static final int height = 0x7f010013;
        public static final int maxValue = 0x7f010010;
        public static final int minValue = 0x7f01000f;
        public static final int placeHolder = 0x7f01000b;
        public static final int size = 0x7f010007;
        public static final int totalLength = 0x7f010008;
        public static final int viewType = 0x7f01000e;
        public static final int voiceBackground = 0x7f010005;
        public static final int voiceDerection = 0x7f010001;
        public static final int voicePic = 0x7f010004;
        public static final int voicePic1 = 0x7f010002;
        public static final int voicePic2 = 0x7f010003;
        public static final int width = 0x7f010012;
        public static final int x_type = 0x7f010019;
        public static final int tishi_end = 0x7f010018;
        public static final int tishi_start = 0x7f010017;
        public static final int start = 0x7f010014;
    }

    public static final class array {
        public static final int a_city = 0x7f080000;
        public static final int b_city = 0x7f080001;
        public static final int c_city = 0x7f080002;
        public static final int d_city = 0x7f080003;
        public static final int f_city = 0x7f080004;
        public static final int g_city = 0x7f080005;
        public static final int h_city = 0x7f080006;
        public static final int hot_city = 0x7f080007;
        public static final int j_city = 0x7f080008;
        public static final int k_city = 0x7f080009;
        public static final int l_city = 0x7f08000a;
        public static final int m_city = 0x7f08000b;
        public static final int n_city = 0x7f08000c;
        public static final int nolimite_city = 0x7f08000d;
        public static final int p_city = 0x7f08000e;
        public static final int pay_time = 0x7f08000f;
        public static final int q_city = 0x7f080010;
        public static final int r_city = 0x7f080011;
        public static final int s_city = 0x7f080012;
        public static final int sort_near = 0x7f080013;
        public static final int sort_title = 0x7f080014;
        public static final int sort_type = 0x7f080015;
        public static final int t_city = 0x7f080016;
        public static final int w_city = 0x7f080017;
        public static final int x_city = 0x7f080018;
        public static final int y_city = 0x7f080019;
        public static final int z_city = 0x7f08001a;
    }

    public static final class anim {
        public static final int dialog_enter = 0x7f040000;
        public static final int dialog_exit = 0x7f040001;
        public static final int grow = 0x7f040002;
        public static final int left_in = 0x7f040003;
        public static final int left_out = 0x7f040004;
        public static final int ll_stand_accredit_popupwindow_in = 0x7f040005;
        public static final int ll_stand_accredit_popupwindow_out = 0x7f040006;
        public static final int ll_stand_cycle = 0x7f040007;
        public static final int ll_stand_in = 0x7f040008;
        public static final int ll_stand_out = 0x7f040009;
        public static final int ll_stand_shake = 0x7f04000a;
        public static final int ll_stand_slide_in_up = 0x7f04000b;
        public static final int ll_stand_slide_left = 0x7f04000c;
        public static final int ll_stand_slide_out_down = 0x7f04000d;
        public static final int ll_stand_slide_right = 0x7f04000e;
        public static final int picture_in = 0x7f04000f;
        public static final int picture_out = 0x7f040010;
        public static final int push_bottom_in = 0x7f040011;
        public static final int push_bottom_out = 0x7f040012;
        public static final int push_btn_in = 0x7f040013;
        public static final int push_left_in = 0x7f040014;
        public static final int push_left_out = 0x7f040015;
        public static final int push_right_in = 0x7f040016;
        public static final int push_right_out = 0x7f040017;
        public static final int push_top_in = 0x7f040018;
        public static final int push_top_out = 0x7f040019;
        public static final int qz_comm_slide_in_from_left = 0x7f04001a;
        public static final int qz_comm_slide_out_to_right = 0x7f04001b;
        public static final int qz_comm_stack_pop = 0x7f04001c;
        public static final int qz_comm_stack_push = 0x7f04001d;
        public static final int record_anim = 0x7f04001e;
        public static final int right_in = 0x7f04001f;
        public static final int right_out = 0x7f040020;
        public static final int scale_btn_in = 0x7f040021;
        public static final int scale_btn_out = 0x7f040022;
        public static final int scale_in = 0x7f040023;
        public static final int scale_out = 0x7f040024;
        public static final int shrink = 0x7f040025;
        public static final int umeng_socialize_slide_in_from_bottom = 0x7f040026;
        public static final int umeng_socialize_slide_out_from_bottom = 0x7f040027;
        public static final int zxchat_anim_down = 0x7f040028;
        public static final int zxchat_anim_up = 0x7f040029;
        public static final int zxchat_animationa = 0x7f04002a;
        public static final int zxchat_animationb = 0x7f04002b;
        public static final int zxchat_edittext_anim = 0x7f04002c;
        public static final int zxchat_edittext_cycle = 0x7f04002d;
        public static final int zxchat_in_from_left = 0x7f04002e;
        public static final int zxchat_in_from_right = 0x7f04002f;
        public static final int zxchat_pic_rotate = 0x7f040030;
        public static final int zxchat_push_bottom_in = 0x7f040031;
        public static final int zxchat_push_bottom_out = 0x7f040032;
        public static final int zxchat_push_left_in = 0x7f040033;
        public static final int zxchat_push_left_out = 0x7f040034;
        public static final int zxchat_push_right_in = 0x7f040035;
        public static final int zxchat_push_right_out = 0x7f040036;
        public static final int zxchat_push_top_in = 0x7f040037;
        public static final int zxchat_push_top_out = 0x7f040038;
        public static final int zxchat_scale_animation_search_products_in = 0x7f040039;
        public static final int zxchat_scale_animation_search_products_out = 0x7f04003a;
        public static final int zxchat_slide_down_out = 0x7f04003b;
    }
}
