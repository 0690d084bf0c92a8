package com.braletec.sig.android.fingerprint;

public final class R {

    public static final class color {

        public static final int hint_color = 2131624079;
        public static final int contactPhotoCircleBackground = 2131624027;
        public static final int warning_color = 2131624189;
    }

    public static final class drawable {
        public static final int ic_fp_40px = 2130837764;
        public static final int fingerprint_oobe = 2130837750;
        public static final int fingerprint_error = 2130837749;
    }

    public static final class id {

        public static final int buttonPanel = 2131689586;
        public static final int dialog_message = 2131689480;
        public static final int dialog_positive_button = 2131689483;
        public static final int dialog_negative_button = 2131689481;
        public static final int dialog_neutral_button = 2131689482;
        public static final int spacer = 2131689658;
        public static final int cancel_button = 2131689729;
        public static final int fingerprint_container = 2131690031;
        public static final int fingerprint_description = 2131690032;
        public static final int fingerprint_icon = 2131690033;
        public static final int fingerprint_status = 2131690034;
    }

    public static final class layout {
        public static final int finger_print_content = 2130968753;
        public static final int finger_print_container = 2130968752;
    }

    public static final class string {
        public static final int button_cancel = 2131231017;
        public static final int screen_type = 2131231900;
        public static final int app_name = 2131230862;
        public static final int dialog_call = 2131231969;
        public static final int dialog_not_now = 2131231970;
        public static final int token_encrypt_decrypt_failed = 2131232253;
        public static final int fingerprint_description = 2131231252;
        public static final int please_wait_message = 2131231444;
        public static final int encrypt_data_with_key = 2131231979;
        public static final int generic_error_message = 2131231267;
        public static final int settings_paperless_notification = 2131231772;
        public static final int fingerprint_hint = 2131231253;
        public static final int button_ok = 2131231047;
        public static final int activity = 2131230804;
        public static final int fingerprint_critical_error = 2131231251;
        public static final int fingerprint_not_recognized = 2131231258;
        public static final int error_unable_to_connect = 2131231217;
        public static final int sign_in = 2131231778;
        public static final int rjm_error_message = 2131231706;
        public static final int fingerprint_icon_description = 2131231254;
    }

}
