package testapp.activity;

public final class R {
    public static final class array {
        public static final int urllist = 0x7f030001;
        private array() {
        }
    }
    public static final class drawable {
        public static final int default_image = 0x7f08008b;
        public static final int ic_action_search = 0x7f0800b0;
        public static final int ic_launcher = 0x7f0800b3;
        public static final int icon = 0x7f0800bf;
        public static final int watermark = 0x7f08011e;
        private drawable() {
        }
    }
    public static final class id {
        public static final int button1 = 0x7f090047;
        public static final int gallery = 0x7f09009d;
        public static final int image = 0x7f0900b4;
        public static final int imageView1 = 0x7f0900b5;
        public static final int listView = 0x7f0900d2;
        public static final int progressBar1 = 0x7f090111;
        public static final int textView1 = 0x7f0901a7;
        public static final int url = 0x7f0901cf;
        private id() {
        }
    }
    public static final class layout {
        public static final int activity_progressive_image_loading = 0x7f0b0020;
        public static final int listitem = 0x7f0b0047;
        public static final int main = 0x7f0b0048;
        private layout() {
        }
    }
    public static final class string {
        public static final int app_name = 0x7f0d0031;
        public static final int hello = 0x7f0d0060;
        public static final int hello_world = 0x7f0d0061;
        public static final int menu_settings = 0x7f0d006e;
        public static final int title_activity_progressive_image_loading = 0x7f0d00a1;
        private string() {
        }
    }
    public static final class style {
        public static final int AppTheme = 0x7f0e0006;
        private style() {
        }
    }
    private R() {
    }
}
