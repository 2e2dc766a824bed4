/*
 * Integer view ids used to find layout elements such as the top layout, banner spaces, score text
 * and the menu and game buttons. Each name maps to a distinct value and must be used exactly as
 * spelled here.
 */
package net.dalrezo.android.res;

public final class Ids {
		public static final int adttionalButton0=0x7f0a0009;
		public static final int amBannerSpace=0x7f0a0006;
		public static final int helpButton=0x7f0a000c;
		public static final int moreLevelsButton=0x7f0a000f;
		public static final int nextButton=0x7f0a0007;
		public static final int otherGamesButton=0x7f0a000d;
		public static final int quitButton=0x7f0a0005;
		public static final int restartButton=0x7f0a0004;
		public static final int resumeButton=0x7f0a0008;
		public static final int scoreText=0x7f0a0002;
		public static final int selectLevelButton=0x7f0a000b;
		public static final int startGameButton=0x7f0a000a;
		public static final int submitButton=0x7f0a0003;
		public static final int titleLogoImage=0x7f0a0010;
		public static final int toolsButton=0x7f0a000e;
		public static final int topBannerSpace=0x7f0a0001;
		public static final int topLayout=0x7f0a0000;
}
