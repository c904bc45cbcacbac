/*
 * Turns an image-loader key into a bitmap, choosing the path by the MIME type guessed from the
 * key's file extension. Image types go to the wrapped base decoder. Videos get a system thumbnail,
 * audio and some application types get a fixed icon, and anything else gets an icon picked for its
 * extension. Every bitmap built here is scaled to fit the target size by scaleBitmap.
 */
package com.ms.engage.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecoder;
import com.nostra13.universalimageloader.core.decode.ImageDecodingInfo;

import java.io.IOException;

/**
 * Custom ImageDecoder for handling the decoding logic via Uri.
 *
 * @see BaseImageDecoder
 */
public class SmartUriDecoder implements ImageDecoder {

  /**
   * Used only to load the drawable resources for the fallback icons.
   */
  private Context context;

  /**
   * Throws NullPointerException on a null decoder, so image keys can later be delegated without a
   * check.
   */
  public SmartUriDecoder(Context context, ContentResolver contentResolver, BaseImageDecoder decoder) {
    if (decoder == null) {
      throw new NullPointerException("Image decoder can't be null");
    }
    this.context = context;
    baseDecoder = decoder;
  }

  private final BaseImageDecoder baseDecoder;


  @Override
  public Bitmap decode(ImageDecodingInfo decodingInfo) throws IOException {
    // A null or empty key yields a null bitmap and no decoding.
    if (TextUtils.isEmpty(decodingInfo.getImageKey())) {
      return null;
    }
    String uri = decodingInfo.getImageKey().replaceFirst("_\\d+x\\d+$", "");
    if(uri.contains(" ")){
      uri = uri.replace(" ","");
    }

    Bitmap bmpResult = null;
    Uri.parse(uri);

    String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri);

    // Falls back to FileUtility when MimeTypeMap finds no extension, then drops any dot and
    // lowercases the result, since map extensions carry neither.
    if(fileExtension.isEmpty())
    	fileExtension = FileUtility.getExtentionOfFile(uri);
    
    if(fileExtension.contains("."))
    	fileExtension = fileExtension.replace(".", "");

    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension.toLowerCase());
    
    // Drops the seven-character scheme so the video thumbnail call gets a plain filesystem path.
    if(uri.contains("file://"))
    	uri = uri.substring(7);   //remove 'file://'
    
    
    
    if (mimeType != null && mimeType.startsWith("video/")) {    	
  	  	int actualWidth = decodingInfo.getTargetSize().getWidth();
  	  	int actualHeight = decodingInfo.getTargetSize().getHeight();
  	  	if(uri != null){
  	  		// A null thumbnail, when no frame can be read, falls back to the extension icon.
  	  		Bitmap bmp = ThumbnailUtils.createVideoThumbnail(uri, MediaStore.Images.Thumbnails.MINI_KIND);
			if(bmp == null){
				bmpResult = scaleBitmap(((BitmapDrawable)context.getResources().getDrawable(FileUtility.getImageForExtension(uri))).getBitmap(), actualWidth, actualHeight);
			}else {
				bmpResult = scaleBitmap(bmp, actualWidth, actualHeight);
				// createScaledBitmap can return the same instance when the size is unchanged, so
				// the source is recycled only if a new bitmap came back.
				if(bmpResult != bmp)
					bmp.recycle();
			}
  	  	}
     } else if (mimeType != null && ( mimeType.startsWith("audio/") || mimeType.startsWith("application/ogg") || mimeType.startsWith("application/oda")) ) {   	
  	  	int actualWidth = decodingInfo.getTargetSize().getWidth();
  	  	int actualHeight = decodingInfo.getTargetSize().getHeight();
  	  	if(uri != null){
  	  		bmpResult = scaleBitmap(((BitmapDrawable)context.getResources().getDrawable(R.drawable.doc_mp3)).getBitmap(), actualWidth, actualHeight);
  	  	}
    } else if (mimeType != null && mimeType.startsWith("image/")) {
    	// Delegates with the untouched decodingInfo, not the trimmed uri.
    	return baseDecoder.decode(decodingInfo);
    } else{    	
  	  	int actualWidth = decodingInfo.getTargetSize().getWidth();
  	  	int actualHeight = decodingInfo.getTargetSize().getHeight();
  	  	if(uri != null)
  	  		bmpResult = scaleBitmap(((BitmapDrawable)context.getResources().getDrawable(FileUtility.getImageForExtension(uri))).getBitmap(), actualWidth, actualHeight);
    }
	return bmpResult;

  }
  
  /**
   * Takes the smaller ratio so both bounds hold and the aspect is kept. For example, 200x100 into
   * 100x100 gives ratios 0.5 and 1.0, so the result is 100x50. When both ratios exceed 1 the
   * bitmap is enlarged.
   */
  private Bitmap scaleBitmap(Bitmap bm, int maxWidth, int maxHeight) {

      float widthRatio = (float) maxWidth / (float) bm.getWidth();

      float heightRatio = (float) maxHeight / (float) bm.getHeight();
      float scaleLimit = Math.min(widthRatio, heightRatio);

      Bitmap scaledBitmap = Bitmap.createScaledBitmap(bm, (int) (bm.getWidth() * scaleLimit), (int) (bm.getHeight() * scaleLimit), false);
      return scaledBitmap;
  }

  

}
