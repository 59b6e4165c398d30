/*
 * Loads images from local files, app resources or URLs into ImageViews through the shared Picasso
 * instance, always with a center crop and optionally clipped by CircleCornerForm. Overloads either
 * fit the image to the view's measured bounds or resize it to a given width and height. An
 * errorRes of zero or less means no error drawable. The showGoodImage pair maps a stored image
 * name to a source by its prefix and routes every case into the circular helpers, with the default
 * goods drawable as the fallback.
 */
package com.android.bt.scale.widget.uitls;

import android.content.Context;
import android.widget.ImageView;

import com.android.bt.scale.R;
import com.torberel.scale.utils.bean.UserInfo;
import com.torberel.scale.utils.SPHelper;
import com.android.bt.scale.common.utils.ScaleUtil;
import com.torberel.scale.net.okhttp.ScaleOkHttpConstants;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PicassoImageViewUtil {
    public static void showFileImage(Context context, String imagePath, ImageView imageView,int errorRes){
        // Resource ids are positive, so zero or a negative value is taken to mean no error
        // drawable. The error() call is skipped in that case because Picasso rejects a zero id
        // there.
        if(errorRes <= 0){
            // fit() waits until the view is measured and scales the image to its bounds. Picasso
            // refuses fit combined with resize, so the width/height overloads use resize instead.
            Picasso.get().load(new File(imagePath)).fit().centerCrop().into(imageView);
        }else{
            Picasso.get().load(new File(imagePath)).error(errorRes).fit().centerCrop().into(imageView);
        }
    }

    public static void showFileImage(Context context, String imagePath, ImageView imageView,int width,int height,int errorRes){
        if(errorRes <= 0){
            // centerCrop needs a target size, which the given width and height supply here in
            // pixels.
            Picasso.get().load(new File(imagePath)).resize(width, height).centerCrop().into(imageView);
        }else{
            Picasso.get().load(new File(imagePath)).error(errorRes).resize(width, height).centerCrop().into(imageView);
        }
    }

    public static void showFileImageOnCircle(Context context, String imagePath, ImageView imageView,int errorRes){
        if(errorRes <= 0){
            // This is the same pipeline as the plain file loader, plus the CircleCornerForm
            // transform. Picasso's cache key includes the transform, so circular and plain copies
            // are cached apart.
            Picasso.get().load(new File(imagePath)).transform(new CircleCornerForm()).fit().centerCrop().into(imageView);
        }else{
            Picasso.get().load(new File(imagePath)).error(errorRes).transform(new CircleCornerForm()).fit().centerCrop().into(imageView);
        }
    }

    public static void showResImage(Context context, int imageRes, ImageView imageView){
        Picasso.get().load(imageRes).fit().centerCrop().into(imageView);
    }

    /**
     * This fixed-size circular resource image is the fallback of the sized showGoodImage whenever
     * it has no usable path.
     */
    public static void showResImageOnCircle(Context context, int imageRes, ImageView imageView, int width,int height){
        Picasso.get().load(imageRes).transform(new CircleCornerForm()).resize(width, height).centerCrop().into(imageView);
    }

    public static void showResImage(Context context, int imageRes, ImageView imageView,int width,int height){
        Picasso.get().load(imageRes).resize(width, height).centerCrop().into(imageView);
    }

    /**
     * This is the unsized counterpart, used for the fallbacks of the three-argument showGoodImage.
     */
    public static void showResImageOnCircle(Context context, int imageRes, ImageView imageView){
        Picasso.get().load(imageRes).transform(new CircleCornerForm()).fit().centerCrop().into(imageView);
    }

    /**
     * Picasso treats a null imageUrl as no image and shows the placeholder, but it rejects an
     * empty or blank string.
     */
    public static void showNetImage(Context context,String imageUrl,ImageView imageView,int errorRes){
        if(errorRes <= 0){
            Picasso.get().load(imageUrl).fit().centerCrop().into(imageView);
        }else{
            Picasso.get().load(imageUrl).error(errorRes).fit().centerCrop().into(imageView);
        }
    }

    public static void showNetImageOnCircle(Context context,String imageUrl,ImageView imageView,int errorRes){
        if(errorRes <= 0){
            Picasso.get().load(imageUrl).transform(new CircleCornerForm()).fit().centerCrop().into(imageView);
        }else{
            Picasso.get().load(imageUrl).error(errorRes).transform(new CircleCornerForm()).fit().centerCrop().into(imageView);
        }
    }

    public static void showNetImage(Context context,String imageUrl,ImageView imageView,int width,int height,int errorRes){
        if(errorRes <= 0){
            Picasso.get().load(imageUrl).resize(width,height).centerCrop().into(imageView);
        }else{
            Picasso.get().load(imageUrl).error(errorRes).resize(width,height).centerCrop().into(imageView);
        }
    }

    public static void showNetImageOnCircle(Context context,String imageUrl,ImageView imageView,int width,int height,int errorRes){
        if(errorRes <= 0){
            Picasso.get().load(imageUrl).transform(new CircleCornerForm()).resize(width,height).centerCrop().into(imageView);
        }else{
            Picasso.get().load(imageUrl).error(errorRes).transform(new CircleCornerForm()).resize(width,height).centerCrop().into(imageView);
        }
    }

    /**
     * The prefixes are tested in order: def_, then user_, then ios, android_ or plachoner, then
     * http, then a leading slash, and finally any other name. An empty path shows the default
     * goods drawable.
     */
    public static void showGoodImage(Context context, String imagePath, ImageView imageView,int width,int height){
        if(!ScaleUtil.isStringEmpty(imagePath)){
            if(imagePath.startsWith("def_")){
                // This takes the text between the first underscore and the first dot, so def_7.png
                // gives 7. A name with no dot, or with a non-numeric middle, throws instead of
                // falling back.
                String numS = imagePath.substring(imagePath.indexOf("_")+1,imagePath.indexOf("."));
                // Parsing to an int drops leading zeros, so def_07.png also maps to
                // icon_head_def7.png.
                int num = Integer.parseInt(numS);
                PicassoImageViewUtil.showNetImageOnCircle(context, "https://yun.scale-host.example/images/def_goods/icon_head_def"+num+".png", imageView,width,height, R.mipmap.def_good_now);
            }else if(imagePath.startsWith("user_")){
                // The name is split on every underscore. For example, user_12_a.png gives user, 12
                // and a.png, which loads IMAGE_PATH plus 12/a.png. A file name holding another
                // underscore yields more than three parts and gets the default drawable.
                String mPath[] = imagePath.split("_");
                if(mPath.length == 3){
                    PicassoImageViewUtil.showNetImageOnCircle(context, ScaleOkHttpConstants.IMAGE_PATH + mPath[1]+"/"+mPath[2] , imageView,width,height, R.mipmap.def_good_now);
                }else{
                    PicassoImageViewUtil.showResImageOnCircle(context, R.mipmap.def_good_now, imageView,width,height);
                }
            }else if(imagePath.startsWith("ios") || imagePath.startsWith("android_") || imagePath.startsWith("plachoner")){
                PicassoImageViewUtil.showResImageOnCircle(context, R.mipmap.def_good_now, imageView,width,height);
            }else if(imagePath.startsWith("http")){
                PicassoImageViewUtil.showNetImageOnCircle(context, imagePath, imageView,width,height, R.mipmap.def_good_now);
            }else if(imagePath.startsWith("/")){
                // A path with a leading slash is joined directly to IMAGE_PATH, with no separator
                // added.
                PicassoImageViewUtil.showNetImageOnCircle(context, ScaleOkHttpConstants.IMAGE_PATH + imagePath, imageView,width,height, R.mipmap.def_good_now);
            }else{
                // A bare file name is placed under the seller id taken from the UserInfo stored
                // under the userInfo key, so that entry must be present before this branch runs.
                UserInfo userInfo = (UserInfo) SPHelper.getObject(context, "userInfo");
                PicassoImageViewUtil.showNetImageOnCircle(context, ScaleOkHttpConstants.IMAGE_PATH +userInfo.getSellerId()+"/"+imagePath, imageView,width,height, R.mipmap.def_good_now);
            }

        }else{
            PicassoImageViewUtil.showResImageOnCircle(context, R.mipmap.def_good_now, imageView,width,height);
        }
    }

    /**
     * This follows the same prefix rules as the sized overload, but every branch fits the image to
     * the view instead of using a fixed size.
     */
    public static void showGoodImage(Context context, String imagePath, ImageView imageView){
        if(!ScaleUtil.isStringEmpty(imagePath)){
            if(imagePath.startsWith("def_")){
                String numS = imagePath.substring(imagePath.indexOf("_")+1,imagePath.indexOf("."));
                int num = Integer.parseInt(numS);
                PicassoImageViewUtil.showNetImageOnCircle(context, "https://yun.scale-host.example/images/def_goods/icon_head_def"+num+".png", imageView, R.mipmap.def_good_now);
            }else if(imagePath.startsWith("user_")){
                String mPath[] = imagePath.split("_");
                if(mPath.length == 3){
                    PicassoImageViewUtil.showNetImageOnCircle(context, ScaleOkHttpConstants.IMAGE_PATH + mPath[1]+"/"+mPath[2] , imageView, R.mipmap.def_good_now);
                }else{
                    PicassoImageViewUtil.showResImageOnCircle(context, R.mipmap.def_good_now, imageView);
                }
            }else if(imagePath.startsWith("ios") || imagePath.startsWith("android_") || imagePath.startsWith("plachoner")){
                PicassoImageViewUtil.showResImageOnCircle(context, R.mipmap.def_good_now, imageView);
            }else if(imagePath.startsWith("http")){
                PicassoImageViewUtil.showNetImageOnCircle(context, imagePath, imageView, R.mipmap.def_good_now);
            }else if(imagePath.startsWith("/")){
                PicassoImageViewUtil.showNetImageOnCircle(context, ScaleOkHttpConstants.IMAGE_PATH + imagePath, imageView, R.mipmap.def_good_now);
            }else{
                UserInfo userInfo = (UserInfo) SPHelper.getObject(context, "userInfo");
                PicassoImageViewUtil.showNetImageOnCircle(context, ScaleOkHttpConstants.IMAGE_PATH +userInfo.getSellerId()+"/"+imagePath, imageView, R.mipmap.def_good_now);
            }

        }else{
            PicassoImageViewUtil.showResImageOnCircle(context, R.mipmap.def_good_now, imageView);
        }
    }
}
