package kr.co.seltetro.f3render;

public final class R {
	private R() {
	}

	public static final class layout {
		public static final int n2support_extra_edit_text_layout = 0x7f0c00af;

		private layout() {
		}
	}

	public static final class id {
		public static final int confirm_button = 0x7f0900ae;
		public static final int content_edit_text = 0x7f0900b3;

		private id() {
		}
	}

	public static final class drawable {
		public static final int apptheme_edit_text_holo_light = 0x7f08008a;
		public static final int apptheme_textfield_activated_holo_light = 0x7f08008b;
		public static final int apptheme_textfield_default_holo_light = 0x7f08008c;
		public static final int apptheme_textfield_disabled_focused_holo_light = 0x7f08008d;
		public static final int apptheme_textfield_disabled_holo_light = 0x7f08008e;
		public static final int apptheme_textfield_focused_holo_light = 0x7f08008f;

		private drawable() {
		}
	}
	
	public static final class string {
		public static final int n2support_extra_edit_button_string = 0x7f100121;
		
		private string() {
		}
	}
}
