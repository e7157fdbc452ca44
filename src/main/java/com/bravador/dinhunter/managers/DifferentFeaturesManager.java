/*
 * Handles screenshot saving, an in-game screenshot gallery, a more-games link and a migration
 * alert for the main activity. Public entry points post their work to the UI thread through
 * mManagers and take this manager's lock again there. Failures are reported as a toast, or to
 * native code through GalleryShowFailed on the render thread. Before Android Q, saving and showing
 * need a storage permission. A save thread is parked in saveScreenshotThread until
 * mainActivityOnRequestPermissionsResult starts or drops it, and the gallery is built only once
 * reading is allowed. Saving runs on a background thread and writes either a file in the public
 * Pictures folder or, from Q, a MediaStore entry.
 */
package com.bravador.dinhunter.managers;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Gallery;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.safedk.android.utils.Logger;
import com.bravador.dinhunter.DinHunterAndroid;
import com.bravador.dinhunter.EditionConstants;
import com.bravador.dinhunter.R;
import com.bravador.dinhunter.utils.ImageAdapter;
import com.bravador.dinhunter.utils.InternetUtils;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;

public final class DifferentFeaturesManager extends ManagerBase implements EditionConstants {

	@NotNull
	private static final String TAG = DifferentFeaturesManager.class.getSimpleName();

	/**
	 * Each request code is a hash of the class name and the permission, made non-negative, so the
	 * permission result handler can recognise its own requests.
	 */
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_MAKE_SCREENSHOT =
			Math.abs((DifferentFeaturesManager.class.getSimpleName()  + ":" +
			Manifest.permission.WRITE_EXTERNAL_STORAGE).hashCode());
	private static final int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_SHOW_GALLERY =
			Math.abs((DifferentFeaturesManager.class.getSimpleName() + ":" +
					Manifest.permission.READ_EXTERNAL_STORAGE).hashCode());

	/**
	 * Non-null from the moment the show runnable creates it until hideGallery clears it; back and
	 * focus handling key off it.
	 */
	@Nullable
	private Gallery gallery;

	@Nullable
	private ImageAdapter galleryAdapter;

	/**
	 * A save thread waiting on the write permission result, which either starts it or discards it.
	 */
	@Nullable
	private Thread	saveScreenshotThread;

	/**
	 * Set once in the constructor; null when no installed app resolves the view intent, which
	 * canShowMoreGames reports.
	 */
	@Nullable private final Intent showMoreGamesIntent;

	public DifferentFeaturesManager (Managers managers) {
		super(managers);

		// create intent for showing more games
		final Intent showMoreGamesIntent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://studio.example"));
		// check if Intent will be resolved by PackageManager
		if (showMoreGamesIntent.resolveActivity(mManagers.getMainActivity().getPackageManager()) != null) {
			this.showMoreGamesIntent = showMoreGamesIntent;
		} else {
			this.showMoreGamesIntent = null;
		}
	}

	/**
	 * Implemented in native code and queued on the render thread whenever the gallery cannot be
	 * shown.
	 */
	private native void	GalleryShowFailed ();

	/**
	 * Builds a new, hidden Gallery on each call, with an adapter over the screenshots directory;
	 * the caller adds it to the layout and makes it visible.
	 */
	private void	createGallery () {
		gallery = new Gallery(mManagers.getMainActivity());
		gallery.setLayoutParams(new Gallery.LayoutParams(
				Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		gallery.setSpacing(10);
		gallery.setUnselectedAlpha(1.0f);
		gallery.setVisibility(View.GONE);

		gallery.setOnItemClickListener((parent, view, position, id) -> {
			final Activity mainActivity = mManagers.getMainActivity();
			// Taps on an empty adapter do nothing, since there is no file to open.
			if (galleryAdapter.isEmpty()) {
				return;
			}
			try {
				final Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				final @NotNull Uri uri;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					uri = FileProvider.getUriForFile(mainActivity,
							mainActivity.getApplicationContext().getPackageName() + ".screenshots-gallery.provider",
							(File)galleryAdapter.getItem(position));
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
				} else {
					uri = Uri.fromFile( (File) galleryAdapter.getItem(position));
				}
				intent.setDataAndType(uri, "image/*");
				// The view intent is started only when some app can display images; otherwise the
				// tap is ignored.
				if (intent.resolveActivity(mainActivity.getPackageManager()) != null) {
					try {
						safedk_Activity_startActivity(mainActivity, intent);
					} catch (ActivityNotFoundException e) {
						Log.d(TAG, "Got unexpected exception", e);
						CrashlyticsManager.logException(e);
						// Nothing else to do.
					}
				}
			} catch (Throwable ex) {
				// Any failure is logged and sent to Crashlytics instead of propagating on the UI
				// thread.
				Log.d(TAG, "Got unexpected exception", ex);
				CrashlyticsManager.logException(ex);
			}
		});
		galleryAdapter = new ImageAdapter(mManagers.getMainActivity(), new File(getScreenshotsDirectory()));
		gallery.setAdapter(galleryAdapter);
	}

	/**
	 * Returns an unstarted thread so the caller can start it at once or hold it until permission
	 * arrives. The bitmap is recycled after a successful write and when the directory cannot be
	 * created, so the caller must not reuse it.
	 */
	@NotNull
	private Thread createSaveScreenshotThread (final Bitmap bmp, final String fileName) {
		return new Thread() {
			@Override
			public void run() {
				try {
					// Before Q the PNG goes straight to a file under the public Pictures
					// directory, which requires WRITE_EXTERNAL_STORAGE.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
						// save bitmap to file directly
						final String path = getScreenshotsDirectory();
						final String fullPath = path + fileName;
						Log.d(TAG, String.format("saveGameScreenshot: path: '%s', fileName: '%s'.",
								path, fileName));
						final File dir = new File(path);
						if (!dir.exists()) {
							// If the directory cannot be created, the save is abandoned with only
							// a log line and no toast.
							if (!dir.mkdirs()) {
								Log.e(TAG, "saveGameScreenshot: Directory not exists and cannot be created!");
								bmp.recycle();
								return;
							}
						}
						final FileOutputStream out = new FileOutputStream(fullPath);
						bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
						Log.d(TAG, "saveGameScreenshot: flushed and closed file...");
					} else {
						// save bitmap to Media storage
						final DinHunterAndroid mainActivity = mManagers.getMainActivity();
						if (mainActivity == null) {
							return;
						}
						final Context application = mainActivity.getApplicationContext();
						final ContentResolver resolver = application.getContentResolver();
						if (resolver == null) {
							throw new RuntimeException("got null when trying to get ContentResolver");
						}
						final Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
						if (collection == null) {
							throw new RuntimeException("Cannot get media volume path, maybe external media volume is unmounted");
						}
						final ContentValues details = new ContentValues();
						details.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/Carnivores-DinHunter");
						details.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
						// IS_PENDING=1 keeps the entry hidden from other apps while its bytes are
						// written; it is cleared to 0 once writing succeeds.
						details.put(MediaStore.Images.Media.IS_PENDING, 1);
						final Uri uri = resolver.insert(collection, details);
						if (uri == null) {
							throw new RuntimeException("Cannot resolve screenshot path, maybe external media volume is unmounted");
						}
						Log.d(TAG, String.format("saveGameScreenshot: uri: '%s'.", uri));
						try {
							try (OutputStream os = resolver.openOutputStream(uri, "w")) {
								bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
								os.flush();
							}
						} catch (Exception ex) {
							// Remove file if error occurs.
							resolver.delete(uri, null, null);
							// The exception is rethrown so the outer catch logs it and shows the
							// failure toast.
							throw ex;
						}
						details.clear();
						details.put(MediaStore.Images.Media.IS_PENDING, 0);
						// Clearing the pending flag publishes the finished image.
						resolver.update(uri, details, null, null);
					}
					bmp.recycle();
				} catch (final Exception ex) {
					Log.d(TAG, "Got unexpected exception", ex);
					CrashlyticsManager.logException(ex);
					// The toast must be shown from the UI thread, not this worker thread.
					mManagers.runOnUiThread(() -> reportScreenshotMakeFailure(ex));
				}
			}
		};
	}

	/**
	 * Creates the gallery and, if the activity and its GL frame layout exist, adds it over the GL
	 * view. It then refreshes the file list, hides the main view UI and shows the gallery.
	 */
	@NotNull
	private Runnable createShowGalleryRunnable () {
		return () -> {
			createGallery();
			final DinHunterAndroid mainActivity = mManagers.getMainActivity();
			if (mainActivity != null && mainActivity.getGlViewFrameLayout() != null) {
				mainActivity.getGlViewFrameLayout().addView(gallery);
				galleryAdapter.update ();
				galleryAdapter.notifyDataSetChanged ();
				mainActivity.SetMainViewUIVisibility(false);
				gallery.setVisibility(View.VISIBLE);
			}
		};
	}

	@NotNull
	private String	getScreenshotsDirectory () {
		return Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getAbsolutePath() +
				"/Carnivores-DinHunter/";
	}

	/**
	 * Formats the localized failure string with the exception's message and shows it as a long
	 * toast; nothing is shown when there is no activity.
	 */
	private void	reportScreenshotMakeFailure (@NonNull Exception ex) {
		final Activity mainActivity = mManagers.getMainActivity();
		if (mainActivity != null) {
			Toast.makeText(mManagers.getMainActivity(),
					String.format(mainActivity.getString(R.string.make_screenshot_failed), ex.getLocalizedMessage()), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The outcome comes back through mainActivityOnRequestPermissionsResult under this request
	 * code.
	 */
	private void	requestShowGalleryPermissions () {
		ActivityCompat.requestPermissions(mManagers.getMainActivity(),
				new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_SHOW_GALLERY);
	}

	private void	requestWriteScreenshotPermissions () {
		ActivityCompat.requestPermissions(mManagers.getMainActivity(),
				new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_MAKE_SCREENSHOT);
	}

	/**
	 * This and the two wrappers below log the call through Logger, then start the activity on the
	 * given Activity, Context or main activity; a null intent is skipped.
	 */
	public static void	safedk_Activity_startActivity (Activity activity, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		activity.startActivity(intent);
	}

	public static void	safedk_Context_startActivity (Context context, Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		context.startActivity(intent);
	}

	public static void	safedk_DinHunterAndroid_startActivity (DinHunterAndroid mainActivity,
			Intent intent) {
		Logger.d("SafeDK-Special|SafeDK: Call> Lcom/bravador/dinhunter/DinHunterAndroid;->startActivity(Landroid/content/Intent;)V");
		if (intent == null) {
			return;
		}
		mainActivity.startActivity(intent);
	}

	/**
	 * True when the constructor found an app able to handle the more-games intent.
	 */
	public synchronized boolean	canShowMoreGames () {
		return showMoreGamesIntent != null;
	}


	/**
	 * On the UI thread, removes and drops the gallery if one is shown. The main view UI is
	 * restored whenever an activity exists, even if no gallery was showing.
	 */
	public synchronized void hideGallery() {
		mManagers.runOnUiThread(() -> {
			// The lock is taken again inside the posted task because the outer synchronized method
			// returns before the task runs.
			synchronized (DifferentFeaturesManager.this) {
				final DinHunterAndroid mainActivity = mManagers.getMainActivity();
				if (mainActivity != null) {
					if (gallery != null) {
						gallery.setVisibility(View.GONE);
						mainActivity.getGlViewFrameLayout().removeView(gallery);
						gallery.destroyDrawingCache();
						gallery = null;
					}
					mainActivity.SetMainViewUIVisibility(true);
				}
			}
		});
	}

	@Override
	public synchronized boolean	mainActivityOnBackPressed () {
		if (gallery != null) {
			mManagers.queueOnRenderThread(() -> {
				final DinHunterAndroid mainActivity = mManagers.getMainActivity();
				if (mainActivity != null) {
					mainActivity.nativeOnBackPressed();
				}
			});
			return true;
		} else {
			return false;
		}
	}

	@Override
	public synchronized boolean	mainActivityOnRequestPermissionsResult (int requestCode,
																		 @NonNull  String[] permissions, @NonNull  int[] grantResults) {
		if (requestCode == MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_MAKE_SCREENSHOT) {
			// Permission granted - we may save screenshot
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (saveScreenshotThread != null) {
					// The field is cleared before starting, so a later result cannot start the
					// same thread a second time; Thread.start throws on a repeat call.
					final Thread savingThread = saveScreenshotThread;
					saveScreenshotThread = null;
					savingThread.start();
				}
			} else {
				Log.e(TAG, String.format("onRequestPermissionsResult: Failed to get permission '%s' needed for saving screenshots!",
						Manifest.permission.WRITE_EXTERNAL_STORAGE));
				// On denial the pending save is dropped and no file is written.
				saveScreenshotThread = null;
			}
			return true;
		} else if (requestCode == MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE_SHOW_GALLERY) {
			// Permission granted - we may show gallery.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				// postAtFrontOfQueue runs the show runnable ahead of other pending main-thread
				// messages.
				mManagers.getMainActivity().getMainHandler().postAtFrontOfQueue(createShowGalleryRunnable());
			} else {
				Log.e(TAG, String.format("onRequestPermissionsResult: Failed to get permission '%s' needed for showing gallery!",
						Manifest.permission.READ_EXTERNAL_STORAGE));
				// On denial, native code is notified through GalleryShowFailed on the render
				// thread.
				mManagers.queueOnRenderThread(this::GalleryShowFailed);
			}
			return true;
		}
		return false;
	}

	@Override
	public synchronized void	mainActivityOnResume () {
		if ( galleryAdapter != null ) {
			galleryAdapter.update ();
			galleryAdapter.notifyDataSetChanged ();
		}
	}

	@Override
	public synchronized boolean	mainActivityOnWindowFocusChanged (boolean hasFocus) {
		if (hasFocus && gallery != null) {
			final DinHunterAndroid mainActivity = mManagers.getMainActivity();
			if (mainActivity != null) {
				mainActivity.SetMainViewUIVisibility(false);
				return true;
			}
		}
		return false;
	}

    /**
     * Copies the pixel buffer into a bitmap on the calling thread, then, on the UI thread, either
     * starts the save thread or parks it while asking for write permission. The buffer must hold
     * at least width*height*4 bytes; 1280x720 needs 3,686,400. A shorter buffer makes
     * copyPixelsFromBuffer throw, which ends in the failure toast.
     */
    public synchronized void	saveGameScreenshot (final int width, final int height,
									@NonNull final ByteBuffer nativePixels, @NonNull final String fileName) {
		if (width <= 0 || height <= 0) {
			throw new IllegalArgumentException("'width' and 'height' parameters must be positive!");
		}

		try {
			// A hint to reclaim memory before allocating a full-size bitmap.
			System.gc();
			final Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bmp.copyPixelsFromBuffer(nativePixels);
			final Thread thread = createSaveScreenshotThread(bmp, fileName);
			mManagers.runOnUiThread(() -> {
				synchronized (DifferentFeaturesManager.this) {
					final Activity mainActivity = mManagers.getMainActivity();
					try {
						// From Q no permission is checked and the thread starts at once; below Q,
						// without the grant, the thread is stored and started from the permission
						// result.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
								ContextCompat.checkSelfPermission(mainActivity,
										Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							thread.start();
						} else {
							saveScreenshotThread = thread;
							// When an explanation is due after an earlier refusal, a dialog is
							// shown first and the request is made from its Continue button.
							if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity,
									Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
								new AlertDialog.Builder(mManagers.getMainActivity())
										.setIcon(android.R.drawable.ic_dialog_info)
										.setTitle(R.string.permissions_required_title)
										.setMessage(R.string.permissions_required_make_screenshot)
										.setPositiveButton(R.string.id_continue, (d, which) -> {
											requestWriteScreenshotPermissions();
										})
										.create().show();
							} else {
								requestWriteScreenshotPermissions();
							}
						}
					} catch (final Exception ex) {
						CrashlyticsManager.logException(ex);
						reportScreenshotMakeFailure(ex);
					}
				}
			});
		} catch (final Exception ex) {

			CrashlyticsManager.logException(ex);
			mManagers.runOnUiThread(() -> reportScreenshotMakeFailure(ex));
		}
	}

	/**
	 * Follows the same permission flow as saving, but for reading; the gallery is created only
	 * once access is known. Any exception is logged and reported to native code through
	 * GalleryShowFailed.
	 */
	public synchronized void	showGallery () {
		mManagers.runOnUiThread(() -> {
			synchronized (DifferentFeaturesManager.this) {
				final DinHunterAndroid mainActivity = mManagers.getMainActivity();
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ||
							ContextCompat.checkSelfPermission(mainActivity,
									Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						mainActivity.getMainHandler().postAtFrontOfQueue(createShowGalleryRunnable());
					} else {
						if (ActivityCompat.shouldShowRequestPermissionRationale(mainActivity,
								Manifest.permission.READ_EXTERNAL_STORAGE)) {
							new AlertDialog.Builder(mManagers.getMainActivity())
									.setIcon(android.R.drawable.ic_dialog_info)
									.setTitle(R.string.permissions_required_title)
									.setMessage(R.string.permissions_required_read_gallery)
									.setPositiveButton(R.string.id_continue, (d, which) -> {
										requestShowGalleryPermissions();
									})
									.create().show();
						} else {
							requestShowGalleryPermissions();
						}
					}
				} catch (Exception ex) {
					CrashlyticsManager.logException(ex);
					mManagers.queueOnRenderThread(this::GalleryShowFailed);
				}
			}
		});
	}

	/**
	 * Shows a non-cancelable alert with the migration message; an empty message string turns the
	 * alert off entirely. The store-page button is added only when some app can open the
	 * configured URL.
	 */
	public synchronized void	showMigrateToDinhunterHDAlert () {
		mManagers.runOnUiThread(() -> {
			synchronized (DifferentFeaturesManager.this) {
				final Context mainActivity = mManagers.getMainActivity();
				if (mainActivity == null) {
					return;
				}
				final String alertMessage = mainActivity.getString(R.string.dinhunterhd_migrate_message);
				if (alertMessage.isEmpty()) {
					return;
				}
				// create intent for showing DinHunterHD's app page.
				final Intent showDhhdGooglePlayIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse(mainActivity.getString(R.string.dinhunterhd_migrate_url)));

				final AlertDialog.Builder builder = new AlertDialog.Builder(mainActivity)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle("")
						.setMessage(alertMessage)
						.setCancelable(false)
						.setPositiveButton(android.R.string.ok, (d, which) -> {
									d.dismiss();
								});
				// check if Intent will be resolved by PackageManager
				if (showDhhdGooglePlayIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
					builder.setNegativeButton(mainActivity.getString(R.string.dinhunterhd_migrate_button_text), (d, which) -> {
								d.dismiss();
								safedk_Context_startActivity(mainActivity, showDhhdGooglePlayIntent);
							});
				}
				builder.create().show();
			}
		});
	}

	/**
	 * Connectivity is checked first; a missing InternetUtils manager counts as offline and shows
	 * the offline notice instead of starting the intent.
	 */
	public synchronized void	showMoreGames () {
		mManagers.runOnUiThread(() -> {
			synchronized (DifferentFeaturesManager.this) {
				final InternetUtils utils = mManagers.getManager(InternetUtils.class);
				if (utils == null || !utils.isOnline()) {
					Log.w(TAG, "Can't show more games, because user is offline");
					mManagers.getMainActivity().showOfflineNotification(true);
					return;
				}
				if (showMoreGamesIntent != null) {
					safedk_DinHunterAndroid_startActivity(mManagers.getMainActivity(),
							showMoreGamesIntent);
				} else {
					Log.e(TAG, "Can't resolve URL-handling Intent (probably there's no browser available).");
				}
			}
		});
	}

}
