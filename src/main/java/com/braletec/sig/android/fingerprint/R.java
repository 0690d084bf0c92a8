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
        public static final int authenticate_token_token_field = 2131690664;
        public static final int authenticate_token_token_label = 2131690665;
        public static final int continue_button = 2131690666;
        public static final int enter_activation_code_btn = 2131690667;
        public static final int enter_activation_code_field = 2131690668;
        public static final int error_title = 2131690669;
        public static final int hintLabel = 2131690670;
        public static final int login_forgot_device = 2131690671;
        public static final int passwordDetailView = 2131690672;
        public static final int phoneCheckBox = 2131690673;
        public static final int phoneHintLabel = 2131690674;
        public static final int request_new_code_btn = 2131690675;
        public static final int skip_button = 2131690676;
        public static final int toast_text = 2131690677;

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
        public static final int authenticate_with_activation_code = 2130968992;
        public static final int password = 2130968993;
        public static final int password_userid_row = 2130968994;
        public static final int toast = 2130968995;
        public static final int finger_print_content = 2130968753;
        public static final int finger_print_container = 2130968752;
    }

    public static final class string {
        public static final int enter_a_valid_activation_code = 2131232299;
        public static final int enter_a_valid_one_time_password = 2131232300;
        public static final int login_temp_user_id_message = 2131232301;
        public static final int login_temp_user_id_text = 2131232302;
        public static final int login_usernumber = 2131232303;
        public static final int new_code_send = 2131232304;
        public static final int new_email = 2131232305;
        public static final int new_email_again_hint = 2131232306;
        public static final int new_email_differ = 2131232307;
        public static final int new_email_hint = 2131232308;
        public static final int new_email_must = 2131232309;
        public static final int new_optional_phone_number_again_hint = 2131232310;
        public static final int new_optional_phone_number_hint = 2131232311;
        public static final int new_password = 2131232312;
        public static final int new_password_new_differ = 2131232313;
        public static final int new_password_new_must = 2131232314;
        public static final int new_password_new_valid = 2131232315;
        public static final int new_password_old_invalid = 2131232316;
        public static final int new_password_old_nomatch = 2131232317;
        public static final int new_phone_number = 2131232318;
        public static final int new_phone_number_differ = 2131232319;
        public static final int new_phone_number_must = 2131232320;
        public static final int new_user_id_must = 2131232321;
        public static final int password_userid_header = 2131232322;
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
