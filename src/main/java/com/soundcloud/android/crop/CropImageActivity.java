package com.soundcloud.android.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;

import com.xy.aliguli.app.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Shows the source image (intent data) with a crop frame; Save writes the framed part to the
 * output Uri (MediaStore.EXTRA_OUTPUT) and returns RESULT_OK with it, or Crop.RESULT_ERROR with
 * the error; Cancel returns RESULT_CANCELED.
 */
public class CropImageActivity extends Activity {

	// Longest side of the image as loaded; larger images (camera photos) are sampled down
	private static final int MAX_SIZE = 1024;

	private CropImageView imageView;
	private Bitmap bitmap;
	private Uri saveUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.crop_activity);
		imageView = (CropImageView) findViewById(R.id.crop_image);

		Intent intent = getIntent();
		saveUri = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try {
			bitmap = loadBitmap(intent.getData());
		} catch (IOException e) {
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
			finish();
			return;
		}
		imageView.setImageBitmap(bitmap);
		makeHighlight(intent.getBooleanExtra(Crop.EXTRA_SQUARE, false));
	}

	private Bitmap loadBitmap(Uri source) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		decode(source, options);
		options.inSampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap loaded = decode(source, options);
		if (loaded == null) {
			throw new IOException(getString(R.string.crop_read_error));
		}
		return loaded;
	}

	private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException {
		InputStream in = getContentResolver().openInputStream(source);
		try {
			return BitmapFactory.decodeStream(in, null, options);
		} finally {
			in.close();
		}
	}

	/**
	 * The frame starts centred on four fifths of the image (of its shorter side when square).
	 */
	private void makeHighlight(boolean square) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cropWidth = width * 4 / 5;
		int cropHeight = height * 4 / 5;
		if (square) {
			cropWidth = Math.min(cropWidth, cropHeight);
			cropHeight = cropWidth;
		}
		float left = (width - cropWidth) / 2F;
		float top = (height - cropHeight) / 2F;

		CropHighlightView highlight = new CropHighlightView(imageView);
		highlight.setup(imageView.getImageMatrix(), new Rect(0, 0, width, height),
				new RectF(left, top, left + cropWidth, top + cropHeight), square);
		highlight.setFocus(true);
		imageView.highlightView = highlight;
		imageView.invalidate();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.crop_save:
			// The frame is kept in image pixels.
			Rect r = imageView.highlightView.getScaledCropRect(1F);
			Bitmap cropped = Bitmap.createBitmap(bitmap, r.left, r.top, r.width(), r.height());
			new Thread(new CropRunnable(this, cropped)).start();
			break;
		case R.id.crop_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}

	/**
	 * Runs on a background thread (CropRunnable): writes the cropped image and finishes.
	 */
	void onBitmapCropped(Bitmap croppedImage) {
		try {
			OutputStream out = getContentResolver().openOutputStream(saveUri);
			try {
				croppedImage.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, saveUri));
		} catch (IOException e) {
			setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, e));
		}
		finish();
	}
}
