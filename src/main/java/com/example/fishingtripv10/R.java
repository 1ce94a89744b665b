package com.example.fishingtripv10;

/**
 * The app's resource ids, the same as those pinned in res/values/public.xml.
 */
public final class R {
    private R() {
        // private constructor
    }

public static final class drawable {
private drawable() {}
    public static int banner_catches = 2131165264;
    public static int banner_calendar = 2131165263;
    public static int hero_pike = 2131165298;
    public static int widget_bg = 2131165323;
    public static int banner_trips = 2131165268;
    public static int banner_competition = 2131165265;
    public static int banner_gallery = 2131165267;
    public static int logo_mask = 2131165305;
    public static int banner_friends = 2131165266;
    public static int splash_empty = 2131165319;
}
    public static final class id {
        private id() {}
        public static int widget_date = 2131230906;
        public static int widget_place = 2131230909;
        public static int widget_root = 2131230910;
        public static int widget_title = 2131230911;
        public static int widget_moon = 2131230907;
        public static int widget_moon_text = 2131230908;
    }

    public static final class layout {
        private layout() {}
        public static int widget_next_trip = 2131427369;
    }

    public static final class mipmap {
        private mipmap() {}
        public static int ic_launcher = 2131492864;
    }

    public static final class raw {
private raw() {}
    public static int opening_sound = 2131558402;
}
    public static final class string {
        private string() {}




        public static int com_google_firebase_crashlytics_version_control_info = 2131623973;

        public static int default_web_client_id = 2131623992;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131623972;
        public static int app_name = 2131623964;
        public static int google_crash_reporting_api_key = 2131623997;
        public static int google_storage_bucket = 2131623998;
        public static int project_id = 2131623999;
        public static int gcm_defaultSenderId = 2131623994;
        public static int google_api_key = 2131623995;
        public static int google_app_id = 2131623996;
    }

    public static final class style {
        private style() {}
        public static int Theme_FishingTrip = 2131689738;
    }

    public static final class xml {
        private xml() {}
        public static int file_paths = 2131820545;
        public static int appwidget_info = 2131820544;
    }
}
