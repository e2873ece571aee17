package com.renvitix.W2Android.w2androidapi_1;

public final class R {
    public static final class dimen {
        public static final int activity_horizontal_margin = 2131296277;
        public static final int activity_vertical_margin = 2131296278;
    }

    public static final class drawable {
        public static final int ic_launcher = 2130837595;
    }

    public static final class id {
    }

    public static final class layout {
        public static final int activity_main = 2130903064;
    }

    public static final class menu {
        public static final int main = 2131689472;
    }

    public static final class string {
        public static final int BLUETOOTH_IS_OFF = 2131492879;
        public static final int BLUETOOTH_LE_NOT_SUPPORTED = 2131492880;
        public static final int action_settings = 2131492878;
        public static final int app_name = 2131492881;
        public static final int hello_world = 2131492877;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131558539;
        public static final int AppTheme = 2131558540;
    }
}
