/*
 * Integer drawable resource ids used to look up the game's images, default announcement banners,
 * icons and UI button art. Most image names come as three constants: the base name plus _cs150 and
 * _cs200 variants. Code picks a variant by naming its constant; nothing here looks one up by
 * suffix.
 */
package net.dalrezo.android.res;

public final class Drawables {
		/**
		 * These two banner ids have no _cs150 or _cs200 variants.
		 */
		public static final int announce_banner_default_l=0x7f020000;
		public static final int announce_banner_default_p=0x7f020001;
		/**
		 * Within a family the variant ids follow the base id in steps of one, e.g. baku,
		 * baku_cs150 and baku_cs200 run from 0x7f020002 to 0x7f020004.
		 */
		public static final int baku=0x7f020002;
		public static final int baku_cs150=0x7f020003;
		public static final int baku_cs200=0x7f020004;
		public static final int bar0=0x7f020005;
		public static final int bar0_cs150=0x7f020006;
		public static final int bar0_cs200=0x7f020007;
		public static final int bar1=0x7f020008;
		public static final int bar1_cs150=0x7f020009;
		public static final int bar1_cs200=0x7f02000a;
		public static final int bar2=0x7f02000b;
		public static final int bar2_cs150=0x7f02000c;
		public static final int bar2_cs200=0x7f02000d;
		/**
		 * bg has only a _cs150 variant and no bg_cs200 constant, so code that picks a variant for
		 * every image must handle it apart.
		 */
		public static final int bg=0x7f02000e;
		public static final int bg_cs150=0x7f02000f;
		public static final int black=0x7f020010;
		public static final int black_cs150=0x7f020011;
		public static final int black_cs200=0x7f020012;
		public static final int block0=0x7f020013;
		public static final int block0_cs150=0x7f020014;
		public static final int block0_cs200=0x7f020015;
		public static final int block1=0x7f020016;
		public static final int block1_cs150=0x7f020017;
		public static final int block1_cs200=0x7f020018;
		public static final int block2=0x7f020019;
		public static final int block2_cs150=0x7f02001a;
		public static final int block2_cs200=0x7f02001b;
		public static final int bom=0x7f02001c;
		public static final int bom_cs150=0x7f02001d;
		public static final int bom_cs200=0x7f02001e;
		public static final int clear=0x7f02001f;
		public static final int clear_cs150=0x7f020020;
		public static final int clear_cs200=0x7f020021;
		public static final int cup=0x7f020022;
		public static final int cup_cs150=0x7f020023;
		public static final int cup_cs200=0x7f020024;
		public static final int gameover=0x7f020025;
		public static final int gameover_cs150=0x7f020026;
		public static final int gameover_cs200=0x7f020027;
		public static final int gblock=0x7f020028;
		public static final int gblock_cs150=0x7f020029;
		public static final int gblock_cs200=0x7f02002a;
		/**
		 * icon and the icon_ entries have no _cs150 or _cs200 variants.
		 */
		public static final int icon=0x7f02002b;
		public static final int icon_add=0x7f02002c;
		public static final int icon_menu=0x7f02002d;
		public static final int icon_next=0x7f02002e;
		public static final int icon_papi=0x7f02002f;
		public static final int icon_play=0x7f020030;
		public static final int icon_restart=0x7f020031;
		public static final int icon_submit=0x7f020032;
		public static final int miss=0x7f020033;
		public static final int miss_cs150=0x7f020034;
		public static final int miss_cs200=0x7f020035;
		public static final int msg0=0x7f020036;
		public static final int msg0_cs150=0x7f020037;
		public static final int msg0_cs200=0x7f020038;
		public static final int msg1=0x7f020039;
		public static final int msg1_cs150=0x7f02003a;
		public static final int msg1_cs200=0x7f02003b;
		public static final int msg2=0x7f02003c;
		public static final int msg2_cs150=0x7f02003d;
		public static final int msg2_cs200=0x7f02003e;
		public static final int papi_left=0x7f02003f;
		public static final int papi_left_cs150=0x7f020040;
		public static final int papi_left_cs200=0x7f020041;
		public static final int skybar=0x7f020042;
		public static final int skybar_cs150=0x7f020043;
		public static final int skybar_cs200=0x7f020044;
		public static final int title=0x7f020045;
		/**
		 * Constants are listed by name, not by value: title_background, translucent_background and
		 * ui_button1_text hold the three highest ids, above ya3_cs200.
		 */
		public static final int title_background=0x7f02005f;
		public static final int title_cs150=0x7f020046;
		public static final int title_cs200=0x7f020047;
		public static final int touch_icon=0x7f020048;
		public static final int touch_icon_cs150=0x7f020049;
		public static final int touch_icon_cs200=0x7f02004a;
		public static final int translucent_background=0x7f02005e;
		/**
		 * ui_button1 and ui_button1_text are separate ids, neither with size variants.
		 */
		public static final int ui_button1=0x7f02004b;
		public static final int ui_button1_text=0x7f020060;
		public static final int wall=0x7f02004c;
		public static final int wall_cs150=0x7f02004d;
		public static final int wall_cs200=0x7f02004e;
		public static final int white=0x7f02004f;
		public static final int white_cs150=0x7f020050;
		public static final int white_cs200=0x7f020051;
		public static final int ya0=0x7f020052;
		public static final int ya0_cs150=0x7f020053;
		public static final int ya0_cs200=0x7f020054;
		public static final int ya1=0x7f020055;
		public static final int ya1_cs150=0x7f020056;
		public static final int ya1_cs200=0x7f020057;
		public static final int ya2=0x7f020058;
		public static final int ya2_cs150=0x7f020059;
		public static final int ya2_cs200=0x7f02005a;
		public static final int ya3=0x7f02005b;
		public static final int ya3_cs150=0x7f02005c;
		public static final int ya3_cs200=0x7f02005d;
}
