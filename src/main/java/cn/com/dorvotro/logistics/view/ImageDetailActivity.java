/*
 * Full-screen viewer that takes an image name and a numeric type from its Intent and loads one
 * image into a PhotoView with Glide. The type decides the source: a server upload path, one of
 * several bundled drawables, or a local file. After the load starts, the PhotoView is set up, and
 * tapping it closes the activity.
 */
package cn.com.dorvotro.logistics.view;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.com.dorvotro.base.BaseActivity;
import cn.com.dorvotro.logistics.driver.R;

import com.bm.library.Info;
import com.bm.library.PhotoView;
import com.bumptech.glide.Glide;

import java.io.File;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class ImageDetailActivity extends BaseActivity {
	
	@ViewInject(R.id.pv_bigimg) PhotoView photoView;
	private String imagePath;
	private int imageType;
	
	private void loadImage(){
		// Type 1002 builds a server URL, so "a.jpg" becomes server_imgurl + "upload/a.jpg", and an
		// empty name shows img_no_upload. Types 1001, 1003 and 1004 load bundled drawables, and
		// 1005 treats imagePath as a local file path. Any other type loads nothing, but
		// setupPhotoView still runs.
		if(imageType == 1002){
			// 已上传的图片
			if(!TextUtils.isEmpty(imagePath)){
				String url = getString(R.string.server_imgurl) + "upload/"
						+ imagePath;
				Glide.with(this).load(url).into(photoView);
			}else{
				Glide.with(this).load(R.drawable.img_no_upload).into(photoView);
			}
		}else if(imageType == 1001){
			Glide.with(this).load(R.drawable.imgae_waybill_edit).into(photoView);
		}else if(imageType == 1003){
			Glide.with(this).load(R.drawable.feng_box_example).into(photoView);
		}else if(imageType == 1004){
			Glide.with(this).load(R.drawable.car_load_example).into(photoView);
		}else if(imageType == 1005){
			// 本地文件
			Glide.with(this).load(new File(imagePath)).into(photoView);
		}
		setupPhotoView();
	}
	
	/**
	 * Animates from and to the same Info with an empty completion callback and a duration of 1,
	 * then makes a tap on the image finish the activity.
	 */
	private void setupPhotoView(){
		photoView.c0();
		
		Info info = photoView.getInfo();
		photoView.animaFrom(info);
		photoView.animaTo(info, new Runnable() {
			
			@Override
			public void run() {
			} 
		});
		
		photoView.setAnimaDuring(1);
	
		photoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showbig_img);
		x.view().inject(this);
		imagePath = getIntent().getStringExtra("imagename"); 
		// When the Intent has no imageType extra, 1002 is used, which means a server image.
		imageType = getIntent().getIntExtra("imageType", 1002);
		loadImage();
	}
}
