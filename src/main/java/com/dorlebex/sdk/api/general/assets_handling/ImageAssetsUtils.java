/*
 * Downloads server-described images into the app's files directory and saves their sizes and
 * animation types in shared preferences, for other code to read through the public key constants.
 * parseAssets and parseLockIcons take a JSON response whose data holds a table: row 0 lists column
 * names and each later row holds one entry's values, found by column index. parseAssets maps each
 * known asset name to an APP_ASSET_TYPE, gets its fixed file from getAssetFile, downloads into it,
 * and saves width, height and sometimes animation type only when the download succeeds.
 * parseLockIcons saves each icon as its own file and writes a JSON summary of the successful ones
 * to "ConfigurationFile", which loadParentalLockConfigurationFile reads back, returning null until
 * that file exists and parses.
 */
package com.dorlebex.sdk.api.general.assets_handling;

import android.content.Context;

import com.dorlebex.sdk.api.general.utils.SDKLogger;
import com.dorlebex.sdk.api.general.utils.SharedPreferencesUtils;
import com.dorlebex.sdk.api.picasso_related.PicassoOk;
import com.dorlebex.sdk.api.server_connect.BaseConnectionClient;
import com.squareup.picasso.Callback;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * This class contains utility methods for images handling
 * 
 */
public class ImageAssetsUtils {

	/**
	 * Every value except PANEL_BUTTON_PARENTAL_LOCK, PANEL_BUTTON_EXIT and PANEL_BUTTON_ABOUT_DORLEBEX
	 * is used in parseAssets, PANEL_BUTTON_HANDLE for the "panelButton" asset. getAssetFile maps
	 * each value to a fixed file name in the app's files directory.
	 */
	public enum APP_ASSET_TYPE {
		PROMOTED_INDICATION, PANEL_BUTTON_HANDLE, PANEL_BUTTON_PARENTAL_LOCK, PANEL_BUTTON_EXIT, PANEL_BUTTON_ABOUT_DORLEBEX, EXIT_BUTTON, BACK_BUTTON, LOCK_ACTIVE_BUTTON, LOCK_NOT_ACTIVE_BUTTON, TOP_BAR_TITLE, ON_BOARDING_BACKGROUND, BOTTOM_BAR
	}

	private final static String TAG = ImageAssetsUtils.class.getSimpleName();

	/** Assets related variables */
	private final static String ASSETS = "assets";

	/**
	 * The private constants in these groups are values of the "name" column that parseAssets
	 * compares against, and the public ones are the shared-preference keys it writes; values are
	 * stored as the strings read from the response row.
	 */
	private final static String PROMOTED_INDICATION = "promotedIndicator";
	public final static String PROMOTED_INDICATION_WIDTH = "PROMOTED_INDICATION_WIDTH";
	public final static String PROMOTED_INDICATION_HEIGHT = "PROMOTED_INDICATION_HEIGHT";

	private final static String PANEL_BUTTON = "panelButton";
	public final static String PANEL_BUTTON_WIDTH = "PANEL_BUTTON_WIDTH";
	public final static String PANEL_BUTTON_HEIGHT = "PANEL_BUTTON_HEIGHT";
	/**
	 * Unlike the other groups, this key has no "_TYPE" suffix, so readers must use this constant
	 * rather than build the key name.
	 */
	public final static String PANEL_BUTTON_ANIMATION = "PANEL_BUTTON_ANIMATION";

	private final static String BOTTOM_BAR = "bottomBarBackground";
	public static final String BOTTOM_BAR_WIDTH = "BOTTOM_BAR_WIDTH";
	public static final String BOTTOM_BAR_HEIGHT = "BOTTOM_BAR_HEIGHT";

	private final static String BANNER_NEXT_BUTTON = "bannerNextButton";
	public static final String BANNER_NEXT_BUTTON_WIDTH = "BANNER_NEXT_BUTTON_WIDTH";
	public static final String BANNER_NEXT_BUTTON_HEIGHT = "BANNER_NEXT_BUTTON_HEIGHT";

	private final static String BANNER_THUMBNAIL_CONTAINER = "bannerThumbnailContainer";
	public static final String BANNER_THUMBNAIL_CONTAINER_WIDTH = "BANNER_THUMBNAIL_CONTAINER_WIDTH";
	public static final String BANNER_THUMBNAIL_CONTAINER_HEIGHT = "BANNER_THUMBNAIL_CONTAINER_HEIGHT";

	private final static String BANNER_VIEW_PAGER = "bannerViewPager";
	public static final String BANNER_VIEW_PAGER_WIDTH = "BANNER_VIEW_PAGER_WIDTH";
	public static final String BANNER_VIEW_PAGER_HEIGHT = "BANNER_VIEW_PAGER_HEIGHT";

	private final static String BANNER_ANIMATION = "bannerAnimation";
	public static final String BANNER_ANIMATION_WIDTH = "BANNER_ANIMATION_WIDTH";
	public static final String BANNER_ANIMATION_HEIGHT = "BANNER_ANIMATION_HEIGHT";

	private final static String EXIT_BUTTON = "exitButton";
	public static final String EXIT_BUTTON_WIDTH = "EXIT_BUTTON_WIDTH";
	public static final String EXIT_BUTTON_HEIGHT = "EXIT_BUTTON_HEIGHT";
	public static final String EXIT_BUTTON_ANIMATION_TYPE = "EXIT_BUTTON_ANIMATION_TYPE";

	private final static String BACK_BUTTON = "backButton";
	public static final String BACK_BUTTON_WIDTH = "BACK_BUTTON_WIDTH";
	public static final String BACK_BUTTON_HEIGHT = "BACK_BUTTON_HEIGHT";
	public static final String BACK_BUTTON_ANIMATION_TYPE = "BACK_BUTTON_ANIMATION_TYPE";

	private final static String LOCK_ACTIVE_BUTTON = "lockActiveButton";
	public static final String LOCK_ACTIVE_BUTTON_WIDTH = "LOCK_ACTIVE_BUTTON_WIDTH";
	public static final String LOCK_ACTIVE_BUTTON_HEIGHT = "LOCK_ACTIVE_BUTTON_HEIGHT";
	public static final String LOCK_ACTIVE_BUTTON_ANIMATION_TYPE = "LOCK_ACTIVE_BUTTON_ANIMATION_TYPE";

	private final static String LOCK_NOT_ACTIVE_BUTTON = "lockNotActiveButton";
	public static final String LOCK_NOT_ACTIVE_BUTTON_WIDTH = "LOCK_NOT_ACTIVE_BUTTON_WIDTH";
	public static final String LOCK_NOT_ACTIVE_BUTTON_HEIGHT = "LOCK_NOT_ACTIVE_BUTTON_HEIGHT";
	public static final String LOCK_NOT_ACTIVE_BUTTON_ANIMATION_TYPE = "LOCK_NOT_ACTIVE_BUTTON_ANIMATION_TYPE";

	private final static String ON_BOARDING_BACKGROUND = "onBoardingBackground";
	public static final String ON_BOARDING_BACKGROUND_WIDTH = "ON_BOARDING_BACKGROUND_WIDTH";
	public static final String ON_BOARDING_BACKGROUND_HEIGHT = "ON_BOARDING_BACKGROUND_HEIGHT";
	public static final String ON_BOARDING_BACKGROUND_ANIMATION_TYPE = "ON_BOARDING_BACKGROUND_ANIMATION_TYPE";

	/**
	 * This group, BOTTOM_BAR and PROMOTED_INDICATION have no animation key; parseAssets still
	 * reads that column for their rows but stores only width and height.
	 */
	private final static String TOP_BAR_TITLE = "topBarTitleBackground";
	public static final String TOP_BAR_TITLE_WIDTH = "TOP_BAR_TITLE_WIDTH";
	public static final String TOP_BAR_TITLE_HEIGHT = "TOP_BAR_TITLE_HEIGHT";

	/** Lock icons related variables */
	private final static String LOCK_ICONS = "lock_icons";
	/**
	 * An icon named "star" is saved as "LockIcon_star.png"; the same string is written as
	 * LockIconOnFS and passed to the image loader.
	 */
	public static final String LOCK_ICON_PREFIX = "LockIcon_";

	/** Sync related variables */
	public static final String IMAGE_ASSETS_SYNCED_FLAG = "IMAGE_ASSETS_SYNCED_FLAG";
	public static final String PARENTAL_LOCK_ASSETS_SYNCED_FLAG = "PARENTAL_LOCK_ASSETS_SYNCED_FLAG";

	/** General variables */
	private final static String DATA = "data";
	/**
	 * Column names looked up in each table's header row; parseLockIcons also uses the literal
	 * "icon" column for its URL.
	 */
	private final static String IMAGE_URL = "imageURL";
	private final static String IMAGE_WIDTH = "width";
	private final static String IMAGE_HEIGHT = "height";
	private final static String ASSET_NAME = "name";
	private final static String ANIMATION_TYPE = "animationType";

	/**
	 * This method gets the requested asset file according to the asset type
	 */
	public static File getAssetFile(Context context,
			APP_ASSET_TYPE assetType) {
		// A null assetType gives null, and callers pass this straight to the download.
		File result = null;

		if (assetType != null) {
			// Every type has one fixed name in internal app storage, so a later download for the
			// same type targets the same path as earlier ones.
			File directory = context.getFilesDir();

			switch (assetType) {
			case EXIT_BUTTON:
				result = new File(directory, "ExitButton.png");
				break;
			case BACK_BUTTON:
				result = new File(directory, "BackButton.png");
				break;
			case LOCK_ACTIVE_BUTTON:
				result = new File(directory, "LockActiveButton.png");
				break;
			case LOCK_NOT_ACTIVE_BUTTON:
				result = new File(directory, "LockNotActiveButton.png");
				break;
			case TOP_BAR_TITLE:
				result = new File(directory, "TitleBackground.png");
				break;
			case ON_BOARDING_BACKGROUND:
				result = new File(directory, "OnBoardingBackground.png");
				break;
			case BOTTOM_BAR:
				result = new File(directory, "BottomBar.png");
				break;
			case PANEL_BUTTON_PARENTAL_LOCK:
				result = new File(directory, "PanelButtonParentalLock.png");
				break;
			case PANEL_BUTTON_ABOUT_DORLEBEX:
				result = new File(directory, "PanelButtonAboutDorlebex.png");
				break;
			case PANEL_BUTTON_EXIT:
				result = new File(directory, "PanelButtonExit.png");
				break;
			case PANEL_BUTTON_HANDLE:
				result = new File(directory, "PanelButtonHandle.png");
				break;
			case PROMOTED_INDICATION:
				result = new File(directory, "PromotedIndication.png");
				break;
			// Every current enum value has a case above, so no current value reaches this branch;
			// a value added without a case would make the method return null.
			default:
				break;
			}
		}

		return result;
	}

	/**
	 * This method loads the parental lock configuration file
	 */
	public static JSONArray loadParentalLockConfigurationFile(Context context) {
		// Stays null on any failure, including a missing file, since openFileInput throws when
		// "ConfigurationFile" has not been written yet.
		JSONArray result = null;
		StringBuilder stringBuilder = new StringBuilder();

		try {
			FileInputStream fileInputStream = context
					.openFileInput("ConfigurationFile");
			InputStreamReader inputStreamReader = new InputStreamReader(
					fileInputStream);
			BufferedReader reader = new BufferedReader(inputStreamReader);
			String line = "";

			// Lines are joined without separators; that keeps valid JSON intact because line
			// breaks are only whitespace there.
			while ((line = reader.readLine()) != null) {
				stringBuilder.append(line);
			}
			inputStreamReader.close();
			// The content is the array written by saveParentalLockConfigurationFile: one object
			// per downloaded icon with LockIconURL, LockIconName and LockIconOnFS.
			result = new JSONArray(stringBuilder.toString());

		} catch (Exception e) {
			SDKLogger.printErrorLog(TAG,
					"Error when trying to load configuration file: "
							+ e.getMessage());
		}

		return result;
	}

	/**
	 * This method parses the server response for the assets.
	 * The result reflects only the last asset entry; any error gives false.
	 */
	public static boolean parseAssets(Context context, String response) {
		// Returns false for a null response, a missing "data" object or a missing "assets" array,
		// as no row is processed.
		boolean isAssetTypeUpdated = false;

		if (response != null) {
			try {
				// Malformed JSON throws here and ends up in the catch below with a false result.
				final JSONObject data = new JSONObject(response).optJSONObject(DATA);

				if (data != null) {
					final JSONArray assets = data.optJSONArray(ASSETS);

					if (assets != null) {
						final HashMap<String, Integer> columns = new HashMap<String, Integer>();

						// An empty assets array throws here, which also gives false.
						final JSONArray names = assets.getJSONArray(0);
						for (int i = 0; i < names.length(); i++) {
							// If a column name appears twice, the later index overwrites the
							// earlier one.
							columns.put(names.getString(i), i);
						}

						// Starts at 1 because row 0 is the header.
						for (int i = 1; i < assets.length(); i++) {
							// Reset per row, so rows [backButton downloaded, an unknown name] give
							// false: the unknown name matches no branch and the flag stays false.
							isAssetTypeUpdated = false;

							final JSONArray row = assets.getJSONArray(i);

							// If the header lacks any of the five columns, columns.get returns null
							// and unboxing it throws. The catch then turns the whole response into
							// false, even for assets that have no animation type stored.
							final String name = row.getString(columns
									.get(ASSET_NAME));
							final String url = row.getString(columns
									.get(IMAGE_URL));
							final String width = row.getString(columns.get(IMAGE_WIDTH));
							final String height = row.getString(columns.get(IMAGE_HEIGHT));
							final String animation_type = row.getString(columns.get(ANIMATION_TYPE));

							boolean isAssetDownloaded = false;
							File file;

							// Names are compared case-sensitively; a row whose name matches none
							// of the branches is skipped without a download.
							if (name.equals(BACK_BUTTON)) {

								file = getAssetFile(context,
										APP_ASSET_TYPE.BACK_BUTTON);
								// Preferences are written only after a successful download, so a
								// failed one keeps the previously stored size and animation type.
								isAssetDownloaded = BaseConnectionClient
										.downloadAndSaveFile(url, file);
								if (isAssetDownloaded) {
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													BACK_BUTTON_WIDTH, width, Context.MODE_PRIVATE);
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													BACK_BUTTON_HEIGHT, height, Context.MODE_PRIVATE);
									SharedPreferencesUtils
											.saveSharedPreferencesData(context, BACK_BUTTON_ANIMATION_TYPE, animation_type, Context.MODE_PRIVATE);
									isAssetTypeUpdated = true;
								}

							} else if (name.equals(EXIT_BUTTON)) {

								// Same download-then-store order as the back button branch, with
								// the exit button keys.
								file = getAssetFile(context, APP_ASSET_TYPE.EXIT_BUTTON);
								isAssetDownloaded = BaseConnectionClient.downloadAndSaveFile(url, file);
								if (isAssetDownloaded) {
									SharedPreferencesUtils.saveSharedPreferencesData(context, EXIT_BUTTON_WIDTH, width, Context.MODE_PRIVATE);
									SharedPreferencesUtils.saveSharedPreferencesData(context, EXIT_BUTTON_HEIGHT, height, Context.MODE_PRIVATE);
									SharedPreferencesUtils.saveSharedPreferencesData(context, EXIT_BUTTON_ANIMATION_TYPE, animation_type, Context.MODE_PRIVATE);
									isAssetTypeUpdated = true;
								}

							} else if (name.equals(LOCK_ACTIVE_BUTTON)) {

								// Same pattern for the active lock button, including its animation
								// type.
								file = getAssetFile(context,
										APP_ASSET_TYPE.LOCK_ACTIVE_BUTTON);
								isAssetDownloaded = BaseConnectionClient
										.downloadAndSaveFile(url, file);
								if (isAssetDownloaded) {
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													LOCK_ACTIVE_BUTTON_WIDTH,
													width, Context.MODE_PRIVATE);
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													LOCK_ACTIVE_BUTTON_HEIGHT,
													height, Context.MODE_PRIVATE);
									SharedPreferencesUtils
											.saveSharedPreferencesData(
													context,
													LOCK_ACTIVE_BUTTON_ANIMATION_TYPE,
													animation_type, Context.MODE_PRIVATE);
									isAssetTypeUpdated = true;
								}

							} else if (name.equals(LOCK_NOT_ACTIVE_BUTTON)) {

								// Same pattern for the inactive lock button.
								file = getAssetFile(context, APP_ASSET_TYPE.LOCK_NOT_ACTIVE_BUTTON);
								isAssetDownloaded = BaseConnectionClient.downloadAndSaveFile(url, file);
								if (isAssetDownloaded) {
									SharedPreferencesUtils.saveSharedPreferencesData(context, LOCK_NOT_ACTIVE_BUTTON_WIDTH, width, Context.MODE_PRIVATE);
									SharedPreferencesUtils.saveSharedPreferencesData(context, LOCK_NOT_ACTIVE_BUTTON_HEIGHT, height, Context.MODE_PRIVATE);
									SharedPreferencesUtils.saveSharedPreferencesData(context, LOCK_NOT_ACTIVE_BUTTON_ANIMATION_TYPE, animation_type, Context.MODE_PRIVATE);
									isAssetTypeUpdated = true;
								}

							} else if (name.equals(ON_BOARDING_BACKGROUND)) {

								// Same pattern for the onboarding background, storing all three
								// values.
								file = getAssetFile(context,
										APP_ASSET_TYPE.ON_BOARDING_BACKGROUND);
								isAssetDownloaded = BaseConnectionClient
										.downloadAndSaveFile(url, file);
								if (isAssetDownloaded) {
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													ON_BOARDING_BACKGROUND_WIDTH,
													width, Context.MODE_PRIVATE);
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													ON_BOARDING_BACKGROUND_HEIGHT,
													height, Context.MODE_PRIVATE);
									SharedPreferencesUtils
											.saveSharedPreferencesData(
													context,
													ON_BOARDING_BACKGROUND_ANIMATION_TYPE,
													animation_type, Context.MODE_PRIVATE);
									isAssetTypeUpdated = true;
								}

							} else if (name.equals(TOP_BAR_TITLE)) {

								// Only width and height are stored here; the animation type read
								// from this row is ignored.
								file = getAssetFile(context,
										APP_ASSET_TYPE.TOP_BAR_TITLE);
								isAssetDownloaded = BaseConnectionClient
										.downloadAndSaveFile(url, file);
								if (isAssetDownloaded) {
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													TOP_BAR_TITLE_WIDTH, width,
													Context.MODE_PRIVATE);
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													TOP_BAR_TITLE_HEIGHT,
													height, Context.MODE_PRIVATE);
									isAssetTypeUpdated = true;
								}

							} else if (name.equals(BOTTOM_BAR)) {

								// Same two-value pattern as the title background.
								file = getAssetFile(context,
										APP_ASSET_TYPE.BOTTOM_BAR);
								isAssetDownloaded = BaseConnectionClient
										.downloadAndSaveFile(url, file);
								if (isAssetDownloaded) {
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													BOTTOM_BAR_WIDTH, width, Context.MODE_PRIVATE);
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													BOTTOM_BAR_HEIGHT, height,
													Context.MODE_PRIVATE);
									isAssetTypeUpdated = true;
								}

							} else if (name.equals(PROMOTED_INDICATION)) {

								// Two-value pattern again; the file comes from
								// PROMOTED_INDICATION.
								file = getAssetFile(context,
										APP_ASSET_TYPE.PROMOTED_INDICATION);
								isAssetDownloaded = BaseConnectionClient
										.downloadAndSaveFile(url, file);
								if (isAssetDownloaded) {
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													PROMOTED_INDICATION_WIDTH,
													width, Context.MODE_PRIVATE);
									SharedPreferencesUtils
											.saveSharedPreferencesData(context,
													PROMOTED_INDICATION_HEIGHT,
													height, Context.MODE_PRIVATE);
									isAssetTypeUpdated = true;
								}

							} else if (name.equals(PANEL_BUTTON)) {

								// The "panelButton" row targets the PANEL_BUTTON_HANDLE file, and
								// its animation type is stored under PANEL_BUTTON_ANIMATION.
								file = getAssetFile(context, APP_ASSET_TYPE.PANEL_BUTTON_HANDLE);
								isAssetDownloaded = BaseConnectionClient.downloadAndSaveFile(url, file);
								if (isAssetDownloaded) {
									SharedPreferencesUtils.saveSharedPreferencesData(context, PANEL_BUTTON_WIDTH, width, Context.MODE_PRIVATE);
									SharedPreferencesUtils.saveSharedPreferencesData(context, PANEL_BUTTON_HEIGHT, height, Context.MODE_PRIVATE);
									SharedPreferencesUtils.saveSharedPreferencesData(context, PANEL_BUTTON_ANIMATION, animation_type, Context.MODE_PRIVATE);
									isAssetTypeUpdated = true;
								}

							}
						}
					}
				}
			} catch (Exception e) {
				// An exception clears the result even if earlier rows succeeded; their downloaded
				// files and saved preferences remain.
				isAssetTypeUpdated = false;
				SDKLogger.printErrorLog(TAG,
						"Error when trying to parse assets: " + e.getMessage());
			}
		}

		return isAssetTypeUpdated;
	}

	/**
	 * This method parses the server response for the lock icons.
	 * The result reflects only the last lock icon entry.
	 */
	public static boolean parseLockIcons(Context context, String response) {
		// Like parseAssets, reset per row, so the result says whether the last row's icon was
		// saved.
		boolean isLockIconDownloaded = false;

		if (response != null) {
			try {
				final JSONObject data = new JSONObject(response).optJSONObject(DATA);

				if (data != null) {
					final JSONArray lock_icons = data.optJSONArray(LOCK_ICONS);

					if (lock_icons != null) {
						final HashMap<String, Integer> columns = new HashMap<String, Integer>();

						// Same header-row scheme as parseAssets; an empty lock_icons array throws
						// here.
						final JSONArray names = lock_icons.getJSONArray(0);

						for (int i = 0; i < names.length(); i++) {
							columns.put(names.getString(i), i);
						}

						// Collects entries only for icons that downloaded, and replaces the whole
						// configuration file after the loop.
						final JSONArray configurationArray = new JSONArray();

						for (int i = 1; i < lock_icons.length(); i++) {
							isLockIconDownloaded = false;

							final JSONArray entityArray = lock_icons
									.getJSONArray(i);

							final String name = entityArray.getString(columns
									.get(ASSET_NAME));
							// The URL comes from the "icon" column, not from imageURL.
							final String url = entityArray.getString(columns
									.get("icon"));
							File file;
							boolean isFileDownloadedSuccessfully;

							File directory = context.getFilesDir();
							// The server-supplied name becomes part of the path, which is why the
							// containment check below runs before any download.
							file = new File(directory, LOCK_ICON_PREFIX + name
									+ ".png");

							// A name such as "a/../../x" gives files/LockIcon_a/../../x.png, which
							// resolves outside the files directory, so that row is not downloaded
							// and is left out of the configuration.
							if (isInsideDirectory(directory, file)) {
								isFileDownloadedSuccessfully = BaseConnectionClient
										.downloadAndSaveFile(url, file);
							} else {
								isFileDownloadedSuccessfully = false;
							}
							// Any successful row sets the flag, but the next row resets it at the
							// top of the loop.
							if (isFileDownloadedSuccessfully) {
								isLockIconDownloaded = true;
							}

							if (isFileDownloadedSuccessfully) {
								JSONObject configuration = new JSONObject();
								// These three keys are the record format that
								// loadParentalLockConfigurationFile returns to its callers.
								configuration.put("LockIconURL",
										url);
								configuration.put("LockIconName",
										name);
								configuration.put("LockIconOnFS",
										LOCK_ICON_PREFIX + name + ".png");
								configurationArray.put(configuration);

								// Request the saved icon through the image loader
								PicassoOk.getPicasso(context)
										.load(LOCK_ICON_PREFIX + name + ".png").fetch((Callback) null);
							}

							// Logged for every row, whether or not the download succeeded or the
							// name was rejected.
							SDKLogger.printDebbugLog(TAG,
									"Download next lock icon: "
											+ name + " = "
											+ Boolean.toString(isFileDownloadedSuccessfully));
						}
						// Runs only when the loop finishes, so a row that throws leaves the
						// previous file in place, while a table with no successful downloads
						// writes "[]".
						saveParentalLockConfigurationFile(context, configurationArray);
					}
				}
			} catch (Exception e) {
				// The flag is not cleared here, so it keeps whatever value it had when the
				// exception was thrown.
				SDKLogger.printErrorLog(TAG,
						"Error when trying to parse lock icons: " + e.getMessage());
			}
		}
		return isLockIconDownloaded;
	}

	/**
	 * This method checks that the given file resolves to a location inside the given directory
	 */
	private static boolean isInsideDirectory(File directory, File file) {
		try {
			// The separator is appended so that a sibling like "filesX/a" is not taken as inside
			// "files" by the prefix test.
			String base = directory.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// If a canonical path can't be resolved, the file counts as outside and its download
			// is skipped.
			return false;
		}
	}

	/**
	 * This method creates the parental lock configuration file
	 */
	private static void saveParentalLockConfigurationFile(Context context,
			JSONArray configuration) {
		// Errors are logged and swallowed, so parseLockIcons can't tell whether the file was
		// written.
		try {
			File directory = context.getFilesDir();
			File file = new File(directory, "ConfigurationFile");

			// If an exception follows this delete, no file may remain, and
			// loadParentalLockConfigurationFile then returns null.
			if (file.exists()) {
				file.delete();
			}

			FileOutputStream fileOutputStream = context.openFileOutput(
					"ConfigurationFile", Context.MODE_PRIVATE);
			// Written as a single line of JSON in the platform default charset, which the reader
			// decodes with the same default.
			fileOutputStream.write(configuration.toString().getBytes());
			fileOutputStream.close();
		} catch (Exception e) {
			SDKLogger.printErrorLog(TAG,
					"Error when trying to create configuration file: "
							+ e.getMessage());
		}
	}
}
