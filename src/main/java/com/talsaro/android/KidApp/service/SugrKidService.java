/*
 * Runs as a started service that, on each start command, spawns a worker thread and branches on
 * the intent's flags. Only flag 1 does work. It fetches the image at the "imageurl" extra through
 * a Volley queue built in onCreate, or uses a bundled icon when the extra is null. It then saves
 * full and compressed cover files and a blurred image, and sends update broadcasts so other
 * components reload them. Which files are written and which broadcasts go out depends on whether
 * MusicUtils reports the album play number.
 */
package com.talsaro.android.KidApp.service;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.talsaro.SugrKid.blur.SugrKidBlur;
import com.talsaro.android.KidApp.R;
import com.talsaro.android.KidApp.utils.Blur;
import com.talsaro.android.KidApp.utils.ImageUtils;
import com.talsaro.android.KidApp.utils.LogUtil;
import com.talsaro.android.KidApp.utils.MusicUtils;

import java.io.IOException;

import org.androidannotations.annotations.EService;
import org.androidannotations.annotations.Receiver;

@EService
public class SugrKidService extends Service {
	/**
	 * Created once in onCreate and shared by every image request, so onStartCommand depends on
	 * onCreate having run first.
	 */
	private RequestQueue mQueue;
	/**
	 * Singleton whose current play number selects the album branch in onStartCommand.
	 */
	private MusicUtils musicUtils;
	/**
	 * ACTION_UPDATE is the action the annotated onAction1 handler listens for.
	 */
	public static final String ACTION_UPDATE = "DOWNLOADSERVICE_UPDATE";
	public static final String ACTION_DOWN = "DOWNLOADSERVICE_DOWN";
	public static final String ACTION_FINISH = "DOWNLOADSERVICE_FINISH";

	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no interface; all work arrives through onStartCommand.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		musicUtils = MusicUtils.getInstance();
		mQueue = Volley.newRequestQueue(getApplicationContext());
		LogUtil.e("service create");

	}

	@Override
	public int onStartCommand(final Intent intent, int flags, int startId) {
		// The work runs on a new thread so the method returns at once, without waiting for the
		// request setup or the file writes.
		new Thread(new Runnable() {
			@Override
			public void run() {

				try {
					// The branch is chosen by the intent's flags, not by an extra: 0 and 2 do
					// nothing, and 1 refreshes the cover images.
					int flag = intent.getFlags();
					// May be null; in the non-album path a null URL switches to the bundled play
					// icon.
					final String imageurl = intent.getStringExtra("imageurl");
					LogUtil.e("service in---" + imageurl + "\nflag" + flag
							+ "\nplaynum ----"
							+ musicUtils.getCurrentPlayNum() + "\n album ----"
							+ MusicUtils.ALBUM);

					switch (flag) {
					case 0:

						break;
					case 1:

						ImageRequest imageRequest;
						// When the current play number is MusicUtils.ALBUM, both covers and a JNI
						// blur file are written, then both update broadcasts are sent.
						if (musicUtils.getCurrentPlayNum() == MusicUtils.ALBUM) {
							try {
								// Width and height of 0 ask Volley for the image at its decoded
								// size. RGB_565 uses two bytes per pixel instead of the four of
								// ARGB_8888.
								imageRequest = new ImageRequest(imageurl,
										new Response.Listener<Bitmap>() {
											@Override
											public void onResponse(
													final Bitmap response) {
												// Volley delivers responses on the main thread, so
												// the saving and blurring move to another thread.
												new Thread(new Runnable() {
													@Override
													public void run() {
														try {
															// Writes the compressed thumbnail, then the full
															// cover, then the JNI blur result saved under
															// "blur". An IOException at any step skips the rest,
															// including both broadcasts.
															ImageUtils
																	.saveBitmapFile(
																			"thumbnail_cover",
																			ImageUtils
																					.comp(response));

															ImageUtils
																	.saveBitmapFile(
																			"cover",
																			response);

															Blur.saveFile(
																	SugrKidBlur
																			.doBlurJniBitMap(
																					response,
																					50,
																					true),
																	"blur");

															// Both broadcasts go out only after all three writes
															// succeed, so listeners reload complete files.
															Intent intent = new Intent();
															intent.setAction("com.talsaro.main_bottom_update");
															sendBroadcast(intent);
															Intent intent2 = new Intent();
															intent2.setAction("com.talsaro.play_update");
															sendBroadcast(intent2);
														} catch (IOException e) {
															e.printStackTrace();
														}
													}
												}).start();
											}
										}, 0, 0, ImageView.ScaleType.CENTER_CROP,
										Bitmap.Config.RGB_565,
										new Response.ErrorListener() {
											// Errors are dropped, so a failed download sends no
											// broadcast and writes no files.
											@Override
											public void onErrorResponse(
													VolleyError error) {
											}
										});
								mQueue.add(imageRequest);
							} catch (Exception e) {
							}
						} else {
							// Without a URL, the bundled play_icon drawable becomes the cover and
							// the blur source.
							if (imageurl == null) {

								new Thread(new Runnable() {
									@Override
									public void run() {
										LogUtil.e("blur image url null");
										BitmapDrawable drawable = (BitmapDrawable) getResources()
												.getDrawable(
														R.mipmap.play_icon);
										Bitmap bitmap = drawable.getBitmap();

										// This branch blurs with Blur.blur rather than the JNI
										// call used in the album branch.
										Blur.blur(bitmap, 1, 50, "-1");

										try {
											ImageUtils
													.saveBitmapFile(
															"thumbnail_cover",
															ImageUtils
																	.comp(bitmap));

											ImageUtils.saveBitmapFile("cover",
													bitmap);

											// Sent only if both saves succeed; an IOException
											// prints its trace and no broadcast is sent.
											Intent intent = new Intent();
											intent.setAction("com.talsaro.main_bottom_update");
											sendBroadcast(intent);
											Intent intent2 = new Intent();
											intent2.setAction("com.talsaro.play_update");
											sendBroadcast(intent2);
										} catch (IOException e) {
											e.printStackTrace();
										}
									}
								}).start();
							} else {
								// Non-album path with a URL: the full cover is saved before the
								// thumbnail, and only main_bottom_update is broadcast, not
								// play_update.
								try {
									imageRequest = new ImageRequest(
											imageurl,
											new Response.Listener<Bitmap>() {
												@Override
												public void onResponse(
														final Bitmap response) {
													new Thread(new Runnable() {
														@Override
														public void run() {
															try {
																ImageUtils
																		.saveBitmapFile(
																				"cover",
																				response);

																ImageUtils
																		.saveBitmapFile(
																				"thumbnail_cover",
																				ImageUtils
																						.comp(response));

															} catch (IOException e) {
																e.printStackTrace();
															}
															// This sits outside the try, so the blur and the
															// broadcast run even when saving a cover throws.
															Blur.blur(response,
																	1, 50, "-1");

															LogUtil.e("blur image url not null");
															Intent intent = new Intent();
															intent.setAction("com.talsaro.main_bottom_update");
															sendBroadcast(intent);
														}
													}).start();
												}
											}, 0, 0, ImageView.ScaleType.CENTER_CROP,
											Bitmap.Config.RGB_565,
											new Response.ErrorListener() {
												@Override
												public void onErrorResponse(
														VolleyError error) {
												}
											});
									mQueue.add(imageRequest);
								} catch (Exception e) {
								}
							}
						}
						break;

					case 2:

						break;
					default:
						break;
					}
				} catch (Exception e) {
				}

			}
		}).start();

		// Returns Service's default value, which tells the system how to treat the service if its
		// process is killed.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.e("service destory");
	}

	/**
	 * AndroidAnnotations registers this method for ACTION_UPDATE broadcasts while the service
	 * exists.
	 */
	@Receiver(actions = SugrKidService.ACTION_UPDATE)
	protected void onAction1(Intent intent) {
	}

	/**
	 * Strips the last extension, so "a/b.mp3" gives "a/b". A path with no dot makes lastIndexOf
	 * return -1, and substring then throws StringIndexOutOfBoundsException.
	 */
	private String subSavepath(String oldpath) {
		int dotIndex = oldpath.lastIndexOf('.');
		return oldpath.substring(0, dotIndex);

	}
}
