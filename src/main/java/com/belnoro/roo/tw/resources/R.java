package com.belnoro.roo.tw.resources;

public final class R {
    private R() {}

    public static final class drawable {
        private drawable() {}

        public static final int ic_stat_ic_notification = 2131165325;
        public static final int icon_512 = 2131165326;
    }

    public static final class id {
        private id() {}

        public static final int videoView = 2131231111;
    }

    public static final class layout {
        private layout() {}

        public static final int movie_activity = 2131427369;
    }

    public static final class raw {
        private raw() {}

        public static final int game_cg = 2131623938;
        public static final int launch = 2131623940;
    }

    public static final class string {
        private string() {}

        public static final int app_name = 2131689510;
        public static final int com_crashlytics_android_build_id = 2131689512;
        public static final int com_crashlytics_useFirebaseAppId = 2131689513;
        public static final int default_notification_channel_id = 2131689556;
        public static final int default_notification_channel_name = 2131689557;
        public static final int default_web_client_id = 2131689558;
        public static final int firebase_database_url = 2131689576;
        public static final int gcm_defaultSenderId = 2131689578;
        public static final int google_api_key = 2131689579;
        public static final int google_app_id = 2131689580;
        public static final int google_crash_reporting_api_key = 2131689581;
        public static final int google_storage_bucket = 2131689582;
        public static final int google_web_client_id = 2131689583;
        public static final int project_id = 2131689584;
        public static final int state_completed = 2131689586;
        public static final int state_connecting = 2131689587;
        public static final int state_downloading = 2131689588;
        public static final int state_failed = 2131689589;
        public static final int state_failed_cancelled = 2131689590;
        public static final int state_failed_fetching_url = 2131689591;
        public static final int state_failed_file_size_mismatch = 2131689592;
        public static final int state_failed_sdcard_full = 2131689593;
        public static final int state_failed_unlicensed = 2131689594;
        public static final int state_fetching_url = 2131689595;
        public static final int state_idle = 2131689596;
        public static final int state_paused_by_request = 2131689597;
        public static final int state_paused_network_setup_failure = 2131689598;
        public static final int state_paused_network_unavailable = 2131689599;
        public static final int state_paused_roaming = 2131689600;
        public static final int state_paused_sdcard_unavailable = 2131689601;
        public static final int state_paused_wifi_disabled = 2131689602;
        public static final int state_paused_wifi_unavailable = 2131689603;
        public static final int state_unknown = 2131689604;
    }

    public static final class style {
        private style() {}

        public static final int AppTheme = 2131755013;
        public static final int AppTheme_NoActionBar = 2131755014;
    }

    public static final class xml {
        private xml() {}

        public static final int network_security_config = 2131886085;
    }
}
