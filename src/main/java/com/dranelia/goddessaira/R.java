package com.dranelia.goddessaira;

public final class R {

	private R() {
	}

	public static final class drawable {
		public static int ic_flip_camera = 2131165328;
		public static int ic_launcher_background = 2131165330;
		public static int ic_launcher_foreground = 2131165331;
		public static int ic_notification = 2131165339;

		private drawable() {
		}
	}

	public static final class color {
		public static int aira_bg = 2131034139;
		public static int aira_purple = 2131034140;
		public static int aira_text = 2131034141;

		private color() {
		}
	}

	public static final class mipmap {
		public static int ic_launcher = 2131558400;
		public static int ic_launcher_round = 2131558402;
		public static int ic_launcher_foreground = 2131558401;

		private mipmap() {
		}
	}

	public static final class layout {
		public static int activity_main = 2131427356;

		private layout() {
		}
	}

	public static final class id {
		public static int ivHolyImage = 2131230936;
		public static int tvHolyPortal = 2131231174;
		public static int cardPortal = 2131230818;
		public static int tvQuestion = 2131231175;
		public static int btnSchedule = 2131230814;
		public static int ivHeart = 2131230935;
		public static int root = 2131231067;
		public static int btnSend = 2131230815;
		public static int tvTitle = 2131231176;

		private id() {
		}
	}

	public static final class string {
		public static int title_goddess = 2131689726;
		public static int action_schedule = 2131689499;
		public static int app_name = 2131689502;
		public static int action_send = 2131689500;
		public static int error_loading_image = 2131689529;
		public static int holy_portal_image = 2131689538;
		public static int holy_portal_line = 2131689539;
		public static int schedule_replaced = 2131689713;
		public static int question_send = 2131689709;
		public static int schedule_saved = 2131689714;
		public static int error_no_images = 2131689530;
		public static int schedule_cleared = 2131689712;

		private string() {
		}
	}

	public static final class style {
		public static int Base_Theme_AiraCam = 2131755083;
		public static int Theme_GoddessAira = 2131755563;

		private style() {
		}
	}

	public static final class xml {
		public static int backup_rules = 2131886080;
		public static int data_extraction_rules = 2131886081;

		private xml() {
		}
	}
}
