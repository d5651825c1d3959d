package com.zalnetro.folderselectionlibrary;

/**
 * Wrapper class for application resources
 */
public final class R {
    private R() {}


    public static final class attr {
        private attr() {}

        public static final int metaButtonBarButtonStyle = 0x7f020013;
        public static final int metaButtonBarStyle = 0x7f020014;
    }
    public static final class color {
        private color() {}

        public static final int black_overlay = 0x7f030000;
    }
    public static final class dimen {
        private dimen() {}

        public static final int activity_horizontal_margin = 0x7f040000;
        public static final int activity_vertical_margin = 0x7f040001;
        public static final int tree_text_size = 0x7f04001c;
    }
    public static final class drawable {
        private drawable() {}

        public static final int arrow_closed = 0x7f050000;
        public static final int arrow_open = 0x7f050001;
        public static final int folder = 0x7f05000d;
        public static final int ic_launcher = 0x7f050011;
        public static final int tree_selected_node_bg = 0x7f050027;
    }
    public static final class id {
        private id() {}

        public static final int new_folder = 0x7f060036;
        public static final int ok_button = 0x7f06003c;
        public static final int scroll_view = 0x7f060048;
        public static final int treeView1 = 0x7f06005b;
    }
    public static final class layout {
        private layout() {}

        public static final int activity_folder_selection = 0x7f080000;
    }
    public static final class string {
        private string() {}

        public static final int app_name = 0x7f090009;
        public static final int enter_folder_name = 0x7f090011;
        public static final int failed_to_create_folder = 0x7f090013;
        public static final int new_folder = 0x7f090020;
    }
    public static final class styleable {
        private styleable() {}

        public static final int[] ButtonBarContainerTheme = {
            0x7f020013, 0x7f020014
        };
        public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0;
        public static final int ButtonBarContainerTheme_metaButtonBarStyle = 1;
    }
}
