/*
 * Transparent-window variant of the image viewer. It reads the image name and type from its Intent
 * and loads the matching server, bundled or local image into a PhotoView with Glide. For server
 * images, a load failure sets a fail icon as the view background. The close button, wired through
 * xUtils event injection, finishes the activity; unlike the plain viewer, a tap on the image
 * itself does not close it.
 */
package cn.com.dorvotro.logistics.view;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import androidx.core.content.ContextCompat;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.io.File;

import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ImageDetailTransActivity extends BaseActivity {

	@ViewInject(R.id.pv_bigimg)
	PhotoView photoView;
	private String imageName;
	private int imageType;
	Drawable loadFailDrawable;

	/**
	 * xUtils registers this method as the ivClose click handler when x.view().inject runs in
	 * onCreate.
	 */
	@Event(value = { R.id.ivClose }, type = View.OnClickListener.class)
	private void click(View view) {
		if (view.getId() == R.id.ivClose) {
			finish();
		}
	}

	/**
	 * Types map as in the plain viewer: 1002 is a server path under server_imgurl + "upload/", or
	 * img_no_upload when the name is empty; 1001, 1003 and 1004 are bundled drawables; 1005 is a
	 * local file path. Any other type loads nothing.
	 */
	private void loadImage() {
		if (imageType == 1002) {
			// 已上传的图片
			if (!TextUtils.isEmpty(imageName)) {
				String url = getString(R.string.server_imgurl) + "upload/"
						+ imageName;
				RequestBuilder<Drawable> builder = Glide.with(this).load(url);
				// Both callbacks return false, so Glide still completes its normal handling on the
				// target. A failure only adds the fail icon as the background behind whatever
				// Glide shows.
				builder.listener(new RequestListener<Drawable>() {
					@Override
					public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
						return false;
					}

					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
						photoView.setBackgroundResource(R.drawable.icon_img_load_fail);
						return false;
					}
				});
				builder.into(photoView);
			} else {
				Glide.with(this).load(R.drawable.img_no_upload).into(photoView);
			}
		} else if (imageType == 1001) {
			Glide.with(this).load(R.drawable.imgae_waybill_edit)
					.into(photoView);
		} else if (imageType == 1003) {
			Glide.with(this).load(R.drawable.feng_box_example).into(photoView);
		} else if (imageType == 1004) {
			Glide.with(this).load(R.drawable.car_load_example).into(photoView);
		} else if (imageType == 1005) {
			// 本地文件
			Glide.with(this).load(new File(imageName)).into(photoView);
		}
		setupPhotoView();
	}

	/**
	 * Same animation setup as the plain viewer, but it adds no click listener; closing is left to
	 * ivClose.
	 */
	private void setupPhotoView() {
		photoView.c0();

		Info info = photoView.getInfo();
		photoView.animaFrom(info);
		photoView.animaTo(info, new Runnable() {

			@Override
			public void run() {
			}
		});

		photoView.setAnimaDuring(1);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws at runtime.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image_detail_trans);
		// Injection must come after setContentView so that pv_bigimg and ivClose exist to bind.
		x.view().inject(this);
		loadFailDrawable = ContextCompat.getDrawable(this, R.drawable.icon_img_load_fail);
		imageName = getIntent().getStringExtra("imagename");
		imageType = getIntent().getIntExtra("imageType",
				1002);
		loadImage();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
