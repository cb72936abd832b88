/*
 * Needs ImageLoader.getInstance() to be configured before this screen opens. The library refuses
 * displayImage otherwise, and the image view itself serves as the close control.
 */
package com.syrono.util;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talmeria.syrono.R;

/**
 * 显示帖子或新闻中的大图，extra "imagename" 为图片地址，点击关闭
 */
public class ImageShow extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.iamgeshow);
		ImageView image = (ImageView) findViewById(R.id.imageview);
		ImageLoader.getInstance().displayImage(getIntent().getStringExtra("imagename"), image);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
