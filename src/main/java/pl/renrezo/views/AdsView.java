/*
 * Shows one banner ad fetched from the server. The view stays hidden until an ad arrives, and for
 * the rest of the day after the user closes it. Every constructor calls init, which inflates the
 * layout, hides the view, compares the saved hide date with today and, unless they match, requests
 * the first ad. On success the view becomes visible, Glide loads the image through
 * ResizeTransformation to fit the screen width, an optional link is attached, and the close button
 * stores today's date.
 */
package pl.renrezo.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.util.Calendar;

import pl.renrezo.PreferecesHelper;
import pl.renrezo.R;
import pl.renrezo.api.APIRequests;
import pl.renrezo.api.RestCallback;
import pl.renrezo.objects.RestError;
import pl.renrezo.objects.RestUniversal;
import pl.renrezo.objects.ads.RestAd;

import retrofit.client.Response;

public class AdsView extends RelativeLayout {

	public AdsView(Context context) {
		super(context);
		init();
	}

	public AdsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public AdsView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public AdsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.ads_view, this, true);

		// The view starts GONE, so it takes no space while no ad is loaded, or when the request
		// fails or returns none.
		setVisibility(View.GONE);

		final Calendar calendar = Calendar.getInstance();
		// For day 45 of year Y this gives Y * 1000 + 45. DAY_OF_YEAR is at most 366, so two
		// different days never give the same value.
		final int day = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
		final PreferecesHelper preferecesHelper = new PreferecesHelper(getContext());
		// The stored value is the date as year * 1000 + day of the year, so an ad closed today is
		// skipped only for the rest of today.
		if (preferecesHelper.getHideAd() != day) {
			final AdsViewImage imageViewAd = (AdsViewImage) findViewById(R.id.imageViewAd);
			final ImageView imageViewClose = (ImageView) findViewById(R.id.imageViewClose);

			final RestCallback<RestUniversal<RestAd>> restCallback = new RestCallback<RestUniversal<RestAd>>() {
				@Override
				public void success(RestUniversal<RestAd> restAdRestUniversal, Response response) {
					// Both the data and the ad must be present; otherwise the view stays GONE.
					if (restAdRestUniversal.getData() != null && restAdRestUniversal.getData().getAd() != null) {

						setVisibility(View.VISIBLE);

						Glide.with(getContext())
								.load(restAdRestUniversal.getData().getAd().getImage())
								.asBitmap()
								.transform(new ResizeTransformation(getContext()))
								.into(imageViewAd);

						// Only a non-empty link makes the whole view clickable. ACTION_VIEW lets
						// the system pick an app that can open the URI.
						if (restAdRestUniversal.getData().getAd().getLink() != null && restAdRestUniversal.getData().getAd().getLink().length() > 0) {
							final Uri url = Uri.parse(restAdRestUniversal.getData().getAd().getLink());
							setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent browser = new Intent(Intent.ACTION_VIEW, url);
									getContext().startActivity(browser);
								}
							});
						}

						imageViewClose.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								setVisibility(View.GONE);
								imageViewAd.setVisibility(View.GONE);
								imageViewClose.setVisibility(View.GONE);
								// Stores today's date so that new AdsView instances skip the
								// request for the rest of the day.
								preferecesHelper.setHideAd(day);
							}
						});
					}
				}

				// A failed request leaves the view hidden, as set in init.
				@Override
				public void failure(RestError error) {

				}
			};

			APIRequests.getRestAdapter(getContext()).create(APIRequests.AdsService.class).getFirstAd(restCallback);

		}
	}

	/**
	 * Glide transformation that scales the bitmap to the full display width and keeps its aspect
	 * ratio. It ignores the outWidth and outHeight that Glide passes in.
	 */
	private class ResizeTransformation extends BitmapTransformation {

		public ResizeTransformation(Context context) {
			super(context);
		}

		@Override
		protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
			// getContext must be an Activity here, because it is cast to reach the window manager.
			Point size = new Point();
			final DisplayMetrics outMetrics = new DisplayMetrics();
			((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
			size.x = outMetrics.widthPixels;

			// MeasureSpec.getSize clears only the mode bits, so a plain pixel width passes through
			// unchanged.
			size.x = MeasureSpec.getSize(size.x);
			// Height keeps the aspect ratio, rounded up. A 600x300 bitmap on a 1080-pixel-wide
			// screen becomes 1080x540; for 700x301, 1080*301/700 = 464.4, which becomes 465.
			size.y = (int) Math.ceil(((float) size.x * toTransform.getHeight()) / (float) toTransform.getWidth());

			// The false filter argument scales without bilinear filtering.
			return Bitmap.createScaledBitmap(toTransform, size.x, size.y, false);
		}

		@Override
		public String getId() {
			// Glide uses this id in its cache key, so it must stay unique to this transformation.
			return "pl.renrezo.AdsView.ResizeTransformation";
		}
	}
}
