/*
 * Holds one game install's settings, device traits and install identifier, and builds the signed
 * server URLs that carry them. A subclass supplies the game id, server URL, device id, level data
 * and counters. migrateSettings compares the values stored at the last launch with the current
 * ones and deletes stale keys, setDefaultSettings supplies defaults, and loadSettings reads
 * everything into fields, probes the files directory and resolves the identifier. Until
 * loadSettings has run, most getters return constructor values and arid is null. Each URL builder
 * computes a CRC32 of a comma-joined argument string and sends it as the ha parameter.
 */
package net.dalrezo.android.game;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.Display;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.dalrezo.android.game.addon.SecondaryHandler;
import net.dalrezo.core.model.GameData;
import net.dalrezo.core.model.Level;
import net.dalrezo.core.model.LevelList;
import net.dalrezo.core.model.RandomSource;

public abstract class AppHost {

    public static final String TAG = AppHost.class.getSimpleName();
    
    /**
     * Read from Build.VERSION.SDK_INT by reflection in the constructor, falling back to 3 if the
     * field cannot be read.
     */
    private int sdkVersion;

    private Context context;

    private AppSettings settings;

    /// app version at the last launch
    private int appVersion;
    
    private int appBaseVersion;

    /// os version at the last lauch
    private int osVersion;

    /**
     * 16-byte install identifier, null until loadOrCreateArid runs from loadSettings; its hex form
     * is sent as the arid URL parameter.
     */
    private byte[] arid;

    /**
     * Clamped to -1..1000 on load; its default depends on the draw API and platform variant (2, 5
     * or 10).
     */
    private int waitAfterRender;

    private int soundApi;
    
    /**
     * Only takes effect while drawApi is 0, because getEffectiveTimerApi reports -1 for draw API
     * 1.
     */
    private int timerApi;

    /**
     * Stored as a string setting and parsed as a double; the default written by setDefaultSettings
     * is -10, and -1000 is used only if no value can be read.
     */
    private float accelerometerLpf;

    private int accelerometerSamplingDelay;

    /**
     * Loaded from a key that depends on the default orientation; see accelerometerNeutralXKey.
     */
    private float accelerometerNeutralX;

    private boolean musicEnabled;

    private boolean soundEffectEnabled;
    
    private boolean enabled;

    private int currentLevelId;
    
    /**
     * Lazily resolved cache of the level for currentLevelId, reset to null whenever the id
     * changes.
     */
    private Level currentLevel;

    private int screenZoomType;

    /// 0: default, 1: portrait, 2: landscape
    private int orientationMode;

    private boolean soundOnUiThread;

    private int preferredDrawApi;

    /**
     * Starts at 1 in the constructor and is replaced on load by the stored value clamped to 0..1.
     */
    private int drawApi;

    /**
     * Consulted only when drawApi is 1; see isFixedSizeSurface.
     */
    private boolean fixedSizeSurface;

    /**
     * Set by a write probe in loadSettings; together with the SDK level it decides usesLegacyPath.
     */
    private boolean filesDirReadOnly;

    /**
     * Cache value for isDebuggable().
     */
    protected Boolean debuggable;

    private boolean legacyDevice;

    /**
     * After loadSettings this is always 1..3, because a stored 0 is replaced by
     * computeContentScaleIndex.
     */
    private int contentScaleIndex;
    
    private boolean useBitmapCacheForTexture;
    
    /// Map of Bitmap drawn on textures.
    private Map bitmapCache;
    
    private UriHandler uriHandler;

    public final AppSettings getSettings() {
        return settings;
    }

    public void reloadSettings() {
        getSettings().reload();
    }

    public int getWaitAfterRender() {
        return waitAfterRender;
    }

    /**
     * With draw API 1 the stored timer choice is ignored and -1 is returned; otherwise the clamped
     * 0..1 value applies.
     */
    public int getEffectiveTimerApi() {
        return drawApi == 1 ? -1 : timerApi;
    }
    
	public boolean isSoundEffectEnabled() {
		return soundEffectEnabled;
	}

	public boolean isMusicEnabled() {
		return musicEnabled;
	}

    public int getSoundApi() {
        return soundApi;
    }

    public int getAccelerometerSamplingDelay() {
        return accelerometerSamplingDelay;
    }

    /**
     * The suffix follows isLandscapeByDefault, not the user's orientation mode, so each default
     * orientation keeps its own calibration value.
     */
    public String accelerometerNeutralXKey() {
        return "accelerometer_neutral_x_" + (isLandscapeByDefault() ? "L" : "P");
    }

    public float getAccelerometerNeutralX() {
        return accelerometerNeutralX;
    }

    public float getAccelerometerLpf() {
        return accelerometerLpf;
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public int getCurrentLevelId() {
        return currentLevelId;
    }

    /**
     * Only a real change resets the cached level and persists the new id, so setting the same id
     * twice does no write.
     */
    public void setCurrentLevelId(int levelId) {
        if (currentLevelId != levelId) {
            currentLevelId = levelId;
            currentLevel = null;
            getSettings().saveString("current_level_id", Integer.toString(levelId));
        }
    }

    /**
     * If findLevel returns null the cache stays null and the lookup is repeated on every call.
     */
    public Level getCurrentLevel() {
        if (currentLevel == null) {
            currentLevel = getGameData().getLevels().findLevel(currentLevelId);
        }
        return currentLevel;
    }

    public int getScreenZoomType() {
        return screenZoomType;
    }

    public boolean isSoundOnUiThread() {
        return soundOnUiThread;
    }

    public int getDrawApi() {
        return drawApi;
    }

    public boolean isFixedSizeSurface() {
        // With draw API 0 this is always true; only draw API 1 honours the stored setting.
        return getDrawApi() == 1 ? fixedSizeSurface : true;
    }

	public AppHost(Context context) {
		this.settings = new AppSettings(this);
		this.appBaseVersion = 0;
		this.appVersion = 0;
		this.osVersion = 0;
		this.arid = null;
		this.waitAfterRender = 0;
		this.enabled = true;
		this.currentLevel = null;
		this.screenZoomType = 0;
		this.soundOnUiThread = false;
		this.drawApi = 1;
		this.fixedSizeSurface = false;
		this.filesDirReadOnly = false;
		this.debuggable = null;
		this.legacyDevice = false;
		this.contentScaleIndex = 0;
		this.useBitmapCacheForTexture = true;
		this.bitmapCache = new HashMap();
        this.uriHandler = new UriHandler(this);

		this.context = context;
        try { this.sdkVersion = (Integer) Build.VERSION.class.getField("SDK_INT").get(null); }
        catch (Exception e) { this.sdkVersion = 3; }
        // A device counts as legacy if it reports SDK 3 or lower, or if it is a G1 model and
        // getPlatformVariant is non-zero.
        this.legacyDevice  = (Build.MODEL.startsWith("T-Mobile G1") && getPlatformVariant() != 0) || getSdkVersion() <= 3;
	}

    public int getSdkVersion() {
        return sdkVersion;
    }

    public void log(String tag, String message) {
        if (isDebuggable()) {
            Log.d(tag, message);
        }
    }

    /**
     * Returns null when the package manager cannot find this package.
     */
    public ApplicationInfo getAppInfo(int flags) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(), flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The flag is computed once and kept in debuggable.
     */
    public final boolean isDebuggable() {
        if (debuggable == null) {
            debuggable = (getAppInfo(0).flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        }
        return debuggable;
    }

    protected void clearDeprecatedSettings() {
        AppSettings settings = getSettings();
        settings.remove("sound_api");
        settings.remove("timer_api");
        settings.remove("wait_after_render");
        settings.remove("accelerometer_sampling_delay");
        settings.remove("accelerometer_lpf");
    }

    /**
     * Each stored version is read into its field before the current value is written back, so
     * getAppBaseVersion returns the base version of the previous launch (0 on first run) and every
     * "< n" step runs once after an upgrade. For example, a stored base version 4 skips the <2, <3
     * and <4 steps but runs <5, <6, <13 and, on SDK 4 or lower, <8.
     */
    public void migrateSettings() {
        AppSettings settings = getSettings();
        appBaseVersion = settings.getInt("app_base_version", 0);
        if (appBaseVersion != 14) {
            settings.putString("app_base_version", Integer.toString(14));
        }
        appVersion = settings.getInt("app_version", 0);
        PackageInfo packageInfo = getPackageInfo();
        if (appVersion != packageInfo.versionCode) {
            settings.putString("app_version", Integer.toString(packageInfo.versionCode));
        }
        osVersion = settings.getInt("os_version", 0);
        if (osVersion != sdkVersion) {
            settings.putString("os_version", Integer.toString(sdkVersion));
        }
        if (getAppBaseVersion() < 2) {
            settings.remove("sound_effect_enable");
        }
        if (getAppBaseVersion() < 3) {
            settings.remove("screen_zoom_type");
        }
        if (getAppBaseVersion() < 4) {
            clearDeprecatedSettings();
        }
        // Covers a launch where the stored OS level is 3 or lower and the running one is above 3,
        // so the sound defaults get recomputed from the new SDK level.
        if (osVersion <= 3 && sdkVersion > 3) {
            // OSがアップグレードされたのでサウンド関係の設定をクリアする
            settings.remove("sound_effect_enable");
            settings.remove("sound_api");
            settings.remove("music_enable");
        }
        // Removes a stored wait of exactly 2, and only on platform variant 0.
        if (getAppBaseVersion() < 5 && settings.getInt("wait_after_render", 0) == 2 && getPlatformVariant() == 0) {
            settings.remove("wait_after_render");
        }
        if (getAppBaseVersion() < 6) {
            settings.remove("timer_api");
        }
        if (getSdkVersion() <= 4 && getAppBaseVersion() < 8) {
            // 設定を行った版と関係なく、一度だけtimer_apiの設定クリアを行う
            settings.remove("timer_api");
        }
        if (getAppBaseVersion() < 13 && getPreferredDrawApi() == 0) {
            settings.remove("wait_after_render");
        }
        // The field first holds the draw API preference stored at the last launch; a first run
        // reads 0, which differs from the default preference 1, so the draw-related keys are
        // cleared and the new preference is recorded.
        preferredDrawApi = settings.getInt("loaded_prefer_draw_api", 0);
        if (preferredDrawApi != getPreferredDrawApi()) {
            settings.putString("loaded_prefer_draw_api", Integer.toString(getPreferredDrawApi()));
            // 推奨描画APIが変わったので描画関係の設定をクリアする
            settings.remove("draw_api");
            settings.remove("contents_scale_index");
            settings.remove("wait_after_render");
        }
    }

    /**
     * Several defaults depend on the device: on SDK 3 sound_api defaults to 1 and timer_api to 0,
     * while on SDK 5 and above they are 0 and 1. Legacy devices start with sound and music off.
     */
    public void setDefaultSettings() {
        AppSettings settings = getSettings();
        settings.setDefaultBoolean("sound_effect_enable", !isLegacyDevice());
        settings.setDefaultBoolean("music_enable", !isLegacyDevice());
        settings.setDefaultString(accelerometerNeutralXKey(), "0");
        settings.setDefaultString("current_level_id", Integer.toString(0));
        settings.setDefaultString("screen_zoom_type", Integer.toString(1));
        settings.setDefaultString("sound_api", Integer.toString(getSdkVersion() <= 3 ? 1 : 0));
        settings.setDefaultString("timer_api", Integer.toString(getSdkVersion() <= 4 ? 0 : 1));
        settings.setDefaultString("accelerometer_sampling_delay", Integer.toString(SensorManager.SENSOR_DELAY_GAME));
        settings.setDefaultString("accelerometer_lpf", "-10");
        settings.setDefaultString("screen_orientation_mode", "0");
        settings.setDefaultBoolean("sound_on_ui_thread", false);
        // Draw API 1 is the default only when it is preferred, the SDK is above 4 and TextureView
        // is supported; otherwise 0 is used, with a longer wait on non-zero platform variants.
        if (getPreferredDrawApi() == 1 && getSdkVersion() > 4 && GLSupport.isTextureViewSupported()) {
            settings.setDefaultString("draw_api", Integer.toString(1));
            settings.setDefaultString("wait_after_render", getPlatformVariant() != 0 ? "5" : "2");
        } else {
            settings.setDefaultString("draw_api", Integer.toString(0));
            settings.setDefaultString("wait_after_render", getPlatformVariant() != 0 ? "10" : "2");
        }
        settings.setDefaultString("contents_scale_index", Integer.toString(0));
        settings.setDefaultBoolean("use_bitmap_cache_for_texture", true);
        settings.setDefaultBoolean("surface_view_fized_size_gl", false);
    }

    /**
     * Each value is clamped into the range its consumers expect, for example a stored
     * wait_after_render of 5000 becomes 1000. The order matters: drawApi must be loaded before
     * computeContentScaleIndex runs, and arid must exist before it is logged.
     */
    public void loadSettings() {
		AppSettings settings = getSettings();
		settings.load();
        soundEffectEnabled = settings.getBoolean("sound_effect_enable", true);
		musicEnabled = settings.getBoolean("music_enable", true);
        accelerometerSamplingDelay = GameUtils.clampInt(settings.getInt("accelerometer_sampling_delay", 0), 0, 3);
        accelerometerLpf = (float) settings.getDouble("accelerometer_lpf", -1000.0);
        accelerometerNeutralX = (float) settings.getDouble(accelerometerNeutralXKey(), 0.0);
        waitAfterRender = GameUtils.clampInt(settings.getInt("wait_after_render", 0), -1, 1000);
        currentLevelId = settings.getInt("current_level_id", 0);
        screenZoomType = GameUtils.clampInt(settings.getInt("screen_zoom_type", 0), 0, 1);
        soundApi = GameUtils.clampInt(settings.getInt("sound_api", 0), 0, 1);
        timerApi = GameUtils.clampInt(settings.getInt("timer_api", 0), 0, 1);
        orientationMode = GameUtils.clampInt(settings.getInt("screen_orientation_mode", 0), 0, 2);
        soundOnUiThread = settings.getBoolean("sound_on_ui_thread", false);
        drawApi = GameUtils.clampInt(settings.getInt("draw_api", 0), 0, 1);
        useBitmapCacheForTexture =  settings.getBoolean("use_bitmap_cache_for_texture", true);
        fixedSizeSurface = settings.getBoolean("surface_view_fized_size_gl", false);
        contentScaleIndex = GameUtils.clampInt(settings.getInt("contents_scale_index", 0), 0, 3);
        if (contentScaleIndex == 0) {
            contentScaleIndex = computeContentScaleIndex();
        }
        log(TAG, "csIndex:" + contentScaleIndex);
        // Starts as read-only and is cleared only when a temp file can be created and is writable;
        // any exception leaves it read-only.
        filesDirReadOnly = true;
        try {
            File filesDir = getContext().getFilesDir();
            if (filesDir != null) {
                File tempFile = File.createTempFile("_test_", "_test_", filesDir);
                boolean canWrite = tempFile.canWrite();
                tempFile.delete();
                if (canWrite) {
                    filesDirReadOnly = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadOrCreateArid();
        log(TAG, "arid: " + GameUtils.toHex(arid));
        // The shared random source is seeded from the CRC32 of the device id, so the same device
        // id always gives the same seed.
        RandomSource.setSeed((int) GameUtils.crc32OfString(getDeviceId()));
    }
    
    /**
     * Scale is chosen only for draw API 1. zoomRate is the smaller of long side/480 and short
     * side/320. For example 1280x720 gives min(2.67, 2.25) = 2.25, so index 3, and 800x480 gives
     * min(1.67, 1.5) = 1.5, so index 2. Any exception, such as a context that is not an Activity,
     * gives 1.
     */
    private int computeContentScaleIndex() {
        if (drawApi == 1) {
            try {
                int majorVersion = getAridVersion();
                Display display = ((Activity)getContext()).getWindowManager().getDefaultDisplay();
                float zoomRate = Math.min(Math.max(display.getWidth(), display.getHeight()) / 480.0f, 
                                          Math.min(display.getWidth(), display.getHeight()) / 320.0f);
                return majorVersion >= 3 && zoomRate >= 1.9f ? 3 : (majorVersion >= 2 && zoomRate >= 1.4f ? 2 : 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * An existing 16-byte file of its own always wins. A file of another length falls through to
     * adoption and is overwritten. Failures while reading it are caught only as IOException.
     */
    private void loadOrCreateArid() {
        arid = null;
        try {
            if (context.getFileStreamPath("arid").exists()) {
                byte[] bytes = GameUtils.readAll(context.openFileInput("arid"));
                if (bytes.length == 16) {
                    arid = bytes;
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        {
            // Looks at launcher activities of other installed packages that share this package's
            // name prefix. Their identifiers are adopted so that sibling apps report the same
            // arid.
            Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
            mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

            List availableActivities = 
                    context.getPackageManager().queryIntentActivities(mainIntent, 0);

            // TreeSet removes duplicate package names, since one package can have several launcher
            // activities, and makes the visiting order sorted.
            Set packageNames = new TreeSet();
            for (Iterator i = availableActivities.iterator(); i.hasNext(); ) {
                ResolveInfo r = (ResolveInfo) i.next();
                if (r.activityInfo != null) {
                    String packageName = r.activityInfo.packageName;
                    if (packageName != null && packageName.startsWith("net.dalrezo.android.")) {
						if (!packageName.equals(getPackageName())) {
							packageNames.add(packageName);
						}
                    }
                }
            }
            // Counts how many sibling packages hold each distinct identifier, keyed by hex.
            // Unreadable or missing files are skipped.
            Map aridBytes = new HashMap();
            for (Iterator i = packageNames.iterator(); i.hasNext(); ) {
                String packageName = (String) i.next();
                try {
                    Context mc = context.createPackageContext(packageName, Context.CONTEXT_RESTRICTED);
                    if (mc.getFileStreamPath("arid").exists()) {
                        byte[] bytes = GameUtils.readAll(mc.openFileInput("arid"));
                        if (bytes.length == 16) {
                            String hex = GameUtils.toHex(bytes);
                            if (!aridBytes.containsKey(hex)) {
                                aridBytes.put(hex, 1);
                            } else {
                                aridBytes.put(hex, (Integer) aridBytes.get(hex) + 1);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String hex = null;
            int max = -1;
            for (Iterator i = aridBytes.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry entry = (Map.Entry) i.next();
                // Strict < keeps the first maximum met, so on a tie the winner depends on HashMap
                // iteration order.
                if (max < (Integer) entry.getValue()) {
                    max = (Integer) entry.getValue();
                    hex = (String) entry.getKey();
                }
            }
            if (hex != null) arid = GameUtils.fromHex(hex);
        }
        // With no own or sibling identifier, a fresh random 16 bytes is generated.
        if (arid == null) {
            arid = new byte[16];
            new SecureRandom().nextBytes(arid);
        }
        try {
            // The chosen identifier is always rewritten to this app's own file. If writing fails,
            // arid is replaced by a new 16-byte array rather than the unsaved value.
            FileOutputStream fos = context.openFileOutput("arid", 1);
            fos.write(arid);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            arid = new byte[16];
        }
    }

    public Context getContext() {
        return context;
    }

    public int getPlatformVariant() {
        return 0;
    }

    public boolean isLandscapeByDefault() {
        return false;
    }

    public void jumpTo(int jumpTarget) {
        openJumpUrl(jumpTarget, 0);
    }

    public String getVersionName() {
        String versionName = getPackageInfo().versionName;
        return versionName != null ? versionName : "";
    }

    private PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            pi = context.getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pi;
    }

    /**
     * Converts to whole seconds, dropping the milliseconds.
     */
    private static final long toUnixTime(Date date) {
        return date.getTime() / 1000;
    }

    /**
     * Produces text such as "Os8 ModelName Vi123", cut to 64 characters.
     */
    private String getOsDescription() {
        String s = "Os" + getSdkVersion() + " " + (Build.MODEL != null ? Build.MODEL : "")
                + " Vi" + (Build.VERSION.INCREMENTAL != null ? Build.VERSION.INCREMENTAL : "");
        return s.length() > 64 ? s.substring(0, 64) : s;
    }
    
    /**
     * The ha value covers game id, version name, arid, timestamp and device id, in that order with
     * the ",tt1" suffix. The device id goes into the hash but is never sent as a parameter, so any
     * change to field order or format changes ha.
     */
    public String buildAnnounceUrl() {
        final String versionName = getVersionName();
        final String aridString = getAridString();
        final long dt = toUnixTime(new Date());
        String args = getGameId() + ","
                    + versionName + ",ar" + aridString + "," + dt + ","
                    + getDeviceId();
        long ha = GameUtils.crc32OfString(args + ",tt1");
        StringBuilder url = new StringBuilder()
            .append(getServerUrl()).append("cmd/announce?gid=").append(getGameId())
            .append("&v=").append(GameUtils.urlEncode(versionName))
            .append("&arid=").append(GameUtils.urlEncode(aridString))
            .append("&dt=").append(dt)
            .append("&ha=").append(ha)
            .append("&tt=").append(1)
            .append("&tn=").append(GameUtils.urlEncode(getOsDescription()));
        if (getSerialNumber() != null) {
            url.append("&sn=").append(getSerialNumber());
        }
        url.append("&fv=14");
        return url.toString();
    }

    /**
     * Like buildAnnounceUrl, but the hashed string also ends with the jump target and, only when
     * levelId is non-zero, the level id; 0 means no level. Unlike openUrl, a failing startActivity
     * is not caught here.
     */
    public void openJumpUrl(int jumpTarget, int levelId) {
        final String versionName = getVersionName();
        final String aridString = getAridString();
        final long dt = toUnixTime(new Date());
        String args = getGameId() + ","
                    + versionName + ",ar" + aridString + "," + dt + ","
                    + getDeviceId() + "," + jumpTarget;
        if (levelId != 0) args += "," + levelId;
        long ha = GameUtils.crc32OfString(args + ",tt1");
        StringBuilder url = new StringBuilder();
        url.append(getServerUrl()).append("cmd/jump?gid=").append(getGameId())
            .append("&v=").append(GameUtils.urlEncode(versionName))
            .append("&arid=").append(GameUtils.urlEncode(aridString))
            .append("&dt=").append(dt)
            .append("&tgt=").append(jumpTarget)
            .append("&ha=").append(ha)
            .append("&tt=").append(1)
            .append("&tn=").append(GameUtils.urlEncode(getOsDescription()));
        if (levelId != 0) {
            url.append("&lid=").append(levelId);
        }
        if (getSerialNumber() != null) {
            url.append("&sn=").append(getSerialNumber());
        }
        url.append("&fv=14");
        String s = url.toString();
		log(TAG, "url: " + s);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
    }

    /**
     * The level data hash is included only when the level list carries hashes; a level missing
     * from that list sends dh=-1. Hint fields are sent only when hintReached is set, with hsd 0 if
     * hintDate is null, and the hashed string grows in the same order: base, then hint, then dh.
     */
    public void postScore(int score, Date playDate, int levelId, int hintScore, Date hintDate, boolean hintReached) {
        final String versionName = getVersionName();
        final String aridString = getAridString();
        final long dt = toUnixTime(playDate);
        final long hsd = hintDate != null ? toUnixTime(hintDate) : 0;
        boolean withHashValue = false;
        long dh = -1;
        {
            LevelList gameData = getGameData().getLevels();
            if (gameData != null && gameData.hasDataHash()) {
                withHashValue = true;
                Level level = gameData.findLevel(levelId);
                if (level != null) {
                    dh = level.getDataHash();
                }
            }
        }
        String args = getGameId() + "," + versionName + "," + levelId + ",ar" + aridString + "," + dt + "," + getDeviceId() + "," + score;
        if (hintReached) args += ",hs" + hintScore + "," + hsd;
        if (withHashValue) args += ",dh" + dh;
        long ha = GameUtils.crc32OfString(args + ",tt1");
        StringBuilder url = new StringBuilder()
            .append(getServerUrl()).append("cmd/postSc?gid=").append(getGameId())
            .append("&v=").append(GameUtils.urlEncode(versionName))
            .append("&lid=").append(levelId)
            .append("&arid=").append(GameUtils.urlEncode(aridString))
            .append("&dt=").append(dt)
            .append("&sc=").append(score)
            .append("&ha=").append(ha);
        if (withHashValue) {
            url.append("&dh=").append(dh);
        }
        if (hintReached) {
            url.append("&hs=").append(hintScore)
                .append("&hsd=").append(hsd);
        }
        url.append("&tt=1")
            .append("&tn=").append(GameUtils.urlEncode(getOsDescription()));
        if (getSerialNumber() != null) {
            url.append("&sn=").append(getSerialNumber());
        }
        url.append("&fv=14");
        String s = url.toString();
		log(TAG, "url: " + s);
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(s)));
    }

    /**
     * Returns the URL instead of opening it. Here the device id comes last in the hashed string,
     * after dh and tk, so its order differs from the other builders.
     */
    public String buildDownloadLevelUrl(int levelId, long dh, long dperm) {
        final String versionName = getVersionName();
        final String aridString = getAridString();
        String args = getGameId() + "," + versionName + "," + levelId + ",ar" + aridString
                        + ",dh" + dh + ",tk" + dperm + "," + getDeviceId();
        long ha = GameUtils.crc32OfString(args + ",tt1");
        StringBuilder url = new StringBuilder()
            .append(getServerUrl()).append("cmd/downloadLevel?gid=").append(getGameId())
            .append("&v=").append(GameUtils.urlEncode(versionName))
            .append("&lid=").append(levelId)
            .append("&arid=").append(GameUtils.urlEncode(aridString))
            .append("&dh=").append(dh)
            .append("&tk=").append(dperm)
            .append("&ha=").append(ha)
            .append("&tt=1")
            .append("&tn=").append(GameUtils.urlEncode(getOsDescription()));
        if (getSerialNumber() != null) {
            url.append("&sn=").append(getSerialNumber());
        }
        url.append("&fv=14");
        String s = url.toString();
        log(TAG, "url: " + s);
        return s;
    }

    /**
     * Mode 1 forces portrait, 2 forces landscape, and 0 or any other value falls back to the
     * subclass default.
     */
    public boolean isLandscape() {
        switch (orientationMode) {
        case 1:  return false;
        case 2:  return true;
        default: return isLandscapeByDefault();
        }
    }
    
    public void applyOrientation(Activity activity) {
        if (isLandscape()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    
    /**
     * Width and height are derived from the raw display by orientation, not by the current
     * rotation. For example, a 480x800 display in landscape mode reports width 800. The context
     * must be an Activity.
     */
    public int getScreenWidth() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        return isLandscape() ? Math.max(display.getWidth(), display.getHeight())
                             : Math.min(display.getWidth(), display.getHeight());
    }
    
    public int getScreenHeight() {
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        return isLandscape() ? Math.min(display.getWidth(), display.getHeight())
                             : Math.max(display.getWidth(), display.getHeight());
    }
    
    /**
     * Store links get FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET. A failure to launch is only logged as a
     * warning.
     */
    public void openUrl(String url) {
        log(TAG, "url: " + url);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (url.startsWith("market:") || url.startsWith("http://market.android.com/")) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Log.w(TAG, "Exception: " + e.toString());
        }
    }

    public boolean isLegacyDevice() {
        return legacyDevice;
    }

    /**
     * Rounds to the nearest pixel, for example density 1.5 and 11 dp give 16.5 + 0.5, truncated to
     * 17.
     */
    public int dpToPx(float dp) {
        return (int) (getContext().getResources().getDisplayMetrics().density * dp + 0.5f);
    }

    public abstract int getGameId();

    public abstract Class getActivityClass();

    public abstract String getPackageName();

    public abstract String getAppName();

    public abstract String getDeviceId();

    public abstract String getServerUrl();

    public abstract String getLocale();

    public abstract int getBuildType();

    public abstract int getResourceVersion();

    public int getRecentScoreCount() {
        return 3;
    }

    public int getVariantIndex() {
        return isPremium() ? 1 : 0;
    }

    public abstract boolean isPremium();
    
    public SecondaryHandler getSecondaryHandler() {
        return null;
    }

    public abstract GameData getGameData();

    public int getAppBaseVersion() {
        return appBaseVersion;
    }
    
    public int getAppVersion() {
        return appVersion;
    }

    protected byte[] getAridBytes() {
        return arid;
    }

    public String getAridString() {
        return GameUtils.toHex(getAridBytes());
    }

    public String getSerialNumber() {
        return null;
    }

    public abstract LevelCatalog getLevelCatalog();

    public int getLevelData(int levelId) {
        return getLevelCatalog().get(levelId);
    }

    /**
     * Old SDKs (below 5) and a files directory that failed the write probe both select the legacy
     * path.
     */
    public boolean usesLegacyPath() {
        return getSdkVersion() < 5 || isFilesDirReadOnly();
    }

    public boolean isFilesDirReadOnly() {
        return filesDirReadOnly;
    }

    public abstract int getSessionCount();

    public abstract int getPendingCount();

    public boolean hasAcCount() {
        return getPendingCount() > 0;
    }

    /**
     * Compared in migrateSettings with the value stored at the last launch; an override that
     * changes the returned value clears the stored draw settings once.
     */
    public int getPreferredDrawApi() {
        return 1;
    }

    /**
     * Version 3 allows computeContentScaleIndex to reach index 3.
     */
    private int getAridVersion() {
        return 3;
    }

    public int getContentScaleIndex() {
        return contentScaleIndex;
    }
    
    public float getContentScale() {
        return scaleForIndex(getContentScaleIndex());
    }

    /**
     * Index 2 gives 1.5 and index 3 gives 2.0; 0, 1 and any other value give 1.0.
     */
    public static float scaleForIndex(int index) {
        switch (index) {
        case 2:  return 1.5f;
        case 3:  return 2.0f;
        default: return 1.0f;
        }
    }

    /**
     * @return Whether bitmap cache is used for textures.
     */
    public boolean isUseBitmapCacheForTexture() {
        return useBitmapCacheForTexture;
    }

    public Map getBitmapCache() {
        return bitmapCache;
    }

    public void releaseBitmapCache() {
    	clearBitmapCache();
    }

    /**
     * Every value must be a CachedTexture, or the cast fails. Each bitmap is recycled before the
     * map is emptied, so cached bitmaps must not be used after this call.
     */
    public void clearBitmapCache() {
        log(TAG, "disposeBitmapCacheForGLTexture");
        for (Iterator i = bitmapCache.values().iterator(); i.hasNext(); ) {
            ((CachedTexture) i.next()).bitmap.recycle();
        }
        bitmapCache.clear();
    }
    
    /**
     * A URI without a path is ignored. The UriHandler gets the first chance, and only if it
     * declines does "/startTitle" show the game.
     */
    public void handleUri(GameActivity activity, Uri uri) {
        String path = uri.getPath();
        if (path == null) return;
        if (uriHandler.handle(activity, uri)) {
        } else if (path.equals("/startTitle")) {
            activity.showGame();
        }
    }
}
