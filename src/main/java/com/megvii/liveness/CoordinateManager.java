/*
 * Computes where the circular face area, the camera texture quad, the tip texts and the action
 * image sit on screen, from the preview and camera image sizes. Every result is stored in public
 * fields of one shared instance. init must run before those fields are read, and it picks a layout
 * by orientation, liveness type and DebugFlags.isPreviewMirror. computeImageY and computeMidY then
 * refine positions from the values init left.
 */
package com.megvii.liveness;

import android.content.Context;

import com.megvii.lv5.sdk.R;

public class CoordinateManager {

    public float previewScale = 0.78f;
    //圆形区域
    public float u_circle_redius;
    public float u_center_x = 0;
    public float u_center_y = 0;
    public float u_blur_center_x;
    public float u_blur_center_y;
    public float textureTop;

    //文案坐标
    public float failTipsY;
    public float actionTipsY;
    public float finishTipsY;
    public float countDownTipsY;
    public float colorTipsY;
    //纹理坐标
    public float aX;
    public float aY;
    public float bX;
    public float bY;
    public float aX_preview;
    public float aY_preview;
    public float bX_preview;
    public float bY_preview;

    public float textureWidth;
    public float textureHeight;
    public float previewTextureWidth;
    public float previewTextureHeight;

    public float previewWidth = 0;
    public float previewHeight;
    public float imageY;                  // 原始的起始位置
    public float imageAdjustSize;

    public float verticalY;                // 原始的起始位置
    public float verticalWidth;
    public float verticalHeight;

    public boolean isCustomAdjusted = false;

    public Quad transform;

    /**
     * The radius and circle centre come first, because the texture size, tip positions and blur
     * window are all derived from them.
     */
    public void init(int previewWidth, int previewHeight, int imageWidth, int imageHeight) {
        // Zero sizes would divide by zero below, so the call is skipped and every field keeps its
        // previous value.
        if (previewHeight == 0 || previewWidth == 0 || imageWidth == 0 || imageHeight == 0) {
            return;
        }
        // The context from DetectResultHandler wins when it is set; otherwise the one from
        // PrivateResultRecorder is used.
        context = PrivateResultRecorder.InstanceHolder.INSTANCE.context;
        if (DetectResultHandler.InstanceHolder.INSTANCE.context != null){
            context = DetectResultHandler.InstanceHolder.INSTANCE.context;
        }
        boolean isLandscape = DetectUtils.getOrientationInfo(context).isLandscape;
        // The circle centre sits 37% down the height in portrait and 54% in landscape.
        scale = !isLandscape ? 0.370f : 0.540f;
        // In landscape the preview width field takes the given height, and the preview height
        // field becomes that times the image's width-to-height ratio; portrait leaves both fields
        // alone.
        if (isLandscape) {
            this.previewWidth = previewHeight;
            this.previewHeight = this.previewWidth * ((imageWidth * 1.0f) / imageHeight);
        }
        isCustomAdjusted = false;
        if (!isLandscape) {
            u_circle_redius = previewWidth * 0.85f / 2.0f;
            u_center_x = previewWidth / 2.0f;
        } else {
            u_circle_redius = this.previewWidth * 0.6f / 2.0f;
            u_center_x = this.previewHeight / 2.0f;
        }
        u_center_y = (isLandscape ? this.previewWidth : previewHeight) * scale;
        // Portrait example with a 720 x 1280 preview: radius 306, centre x 360, centre y 1280 *
        // 0.37 = 473.6, so textureTop is 167.6.
        textureTop = u_center_y - u_circle_redius;

        // The texture side is the circle diameter, stretched along one axis by the image aspect
        // ratio; a 1280 x 720 image gives 612 x 1088 in the portrait example.
        float imageScale = (float) (imageWidth / (imageHeight * 1.0));
        int textureSize = Math.round(u_circle_redius * 2);
        if (!isLandscape) {
            textureWidth = textureSize;
            textureHeight = Math.round(textureSize * imageScale);
        } else {
            textureHeight = textureSize;
            textureWidth = Math.round(textureSize * imageScale);
        }

        // The preview texture is 0.85 of the full texture for type 0 and 0.78 otherwise, so 612
        // becomes 520 or 477.
        if (LivenessTypeHolder.INSTANCE.type == 0){
            previewScale = 0.85f;
        } else {
            previewScale = 0.78f;
        }
        previewTextureWidth = Math.round(textureWidth * previewScale);
        previewTextureHeight = Math.round(textureHeight * previewScale);

        //        左下
        aX = ((previewWidth - ((int) textureWidth)) / 2) / (float) previewWidth;
        // The texture is centred on the circle centre as a fraction of the height. In the example
        // round(473.6 - 544) = -70, so aY is about -0.055 and bY about 0.795, and the texture runs
        // past the edge.
        aY = Math.round(scale * (isLandscape ? this.previewWidth : previewHeight) - textureHeight / 2.0f) / (isLandscape ? this.previewWidth : previewHeight);
        //        右上
        bX = 1.0f - aX;
        bY = aY + textureHeight / (isLandscape ? this.previewWidth : previewHeight);
        //        预览，左下
        aX_preview = ((previewWidth - ((int) previewTextureWidth)) / 2) / (float) previewWidth;
        // Like the full texture, except that portrait moves the preview centre 2% of the height
        // lower.
        aY_preview = Math.round((isLandscape ? scale : scale + 0.02f) * (isLandscape ? this.previewWidth : previewHeight) - previewTextureHeight / 2.0f) / (isLandscape ? this.previewWidth : previewHeight);
        //        右上
        bX_preview = 1.0f - aX_preview;
        bY_preview = aY_preview + previewTextureHeight / (isLandscape ? this.previewWidth : previewHeight);

        imageY = textureTop * 0.3f;

        int actionSize = context.getResources().getDimensionPixelSize(R.dimen.action_animation_image_size);
        int orientation = DetectUtils.getOrientationInfo(context).orientation;
        int customSize = DensityUtils.dipToPx(context, 56);
        int minHeightSize = DensityUtils.dipToPx(context, 36);
        // Orientations 1 and 2 place the action image below a 56 dp band, centred in the room left
        // above the texture.
        if (orientation == 1 || orientation == 2) {
            float space = (textureTop - customSize - actionSize) / 2;
            // If image and band don't fit, the image is sized to 1.1 times the room below a 36 dp
            // minimum and offset by 5% of that size.
            if (space < 0) {
                // 如果自定义的间距异常，则对图片进行缩放和位移
                imageAdjustSize = (textureTop - minHeightSize) * 1.1f;
                imageY = minHeightSize + imageAdjustSize * 0.05f;
                isCustomAdjusted = true;
            } else {
                imageAdjustSize = actionSize;
                imageY = customSize + space;
            }
        } else {
            imageAdjustSize = actionSize;
            // The image starts two thirds of the way down the free space above the texture.
            imageY = (textureTop - imageAdjustSize) * 2.0f / 3.0f;
        }
        imageY = imageY < 0 ? 0 : imageY;
        // In mirror mode the fail and countdown tips sit half the given preview width below the
        // centre, and the action tip 22 dp lower still.
        if (DebugFlags.isPreviewMirror){
            failTipsY = actionTipsY = (float) (u_center_y + previewWidth / 2.0);
            actionTipsY += DensityUtils.dipToPx(context, 22);
            countDownTipsY = failTipsY;
            finishTipsY = u_center_y;
        } else if (!isLandscape) {
            this.actionTipsY = (u_center_y - u_circle_redius / 2.0f - DensityUtils.dipToPx(context, 24)) * 1.08f;
            countDownTipsY = actionTipsY - DensityUtils.dipToPx(context, 24);
            finishTipsY = u_center_y;
            failTipsY = textureTop * 0.7f;
        } else {
            actionTipsY = (u_center_y - u_circle_redius / 2.0f - DensityUtils.dipToPx(context, 24)) * 1.03f;
            countDownTipsY = actionTipsY - DensityUtils.dipIntToPx(context, 16);
            finishTipsY = u_center_y - DensityUtils.dipIntToPx(context, 20);
            failTipsY = (textureTop + DensityUtils.dipToPx(context, 39)) / 2;
        }
        colorTipsY = textureTop * 0.3f;
        verticalWidth = u_circle_redius * 1.1f;
        // The vertical prompt box is 1.1 radii wide, and its height follows from that width by the
        // fixed ratio.
        verticalHeight = verticalWidth / 1.4615384f;

        int gap = DensityUtils.dipToPx(context, 6);
        int verticalRemindSize = context.getResources().getDimensionPixelSize(R.dimen.meglive_liveness_home_device_vertical_remind_size);
        // Outside mirror mode the box moves up by half the prompt size plus half a 6 dp gap, so
        // box and prompt are centred together on the circle.
        if (DebugFlags.isPreviewMirror){
            verticalY = u_center_y - verticalHeight / 2.0f;
        } else {
            verticalY = u_center_y - verticalHeight / 2.0f - verticalRemindSize / 2.0f - gap / 2.0f;
        }

        transform = new Quad(aX, aY, bX, bY);
        transformPreview = new Quad(aX_preview, aY_preview, bX_preview, bY_preview);

        u_blur_center_x = textureWidth / 2.0f;
        u_blur_center_y = textureHeight / 2.0f * 1.08f;

        // The blur window bounds are fractions of previewTextureHeight: wbRight is 1 minus the
        // blur offset, and wbLeft lies one circle diameter before it, both then clamped to 0 to 1.
        float blur_r = (u_blur_center_y - u_circle_redius - (textureHeight * (1 - previewScale)) / 2) / previewTextureHeight;
        wbRight = 1 - blur_r;
        wbLeft = wbRight - (u_circle_redius * 2) / previewTextureHeight;
        if (wbRight > 1.0f){
            wbRight = 1.0f;
        }
        if (wbLeft < 0.0f){
            wbLeft = 0.0f;
        }
    }

    @Override
    public String toString() {
        return "CoordinateManager{" +
                "previewScale=" + previewScale +
                ", u_circle_redius=" + u_circle_redius +
                ", u_center_x=" + u_center_x +
                ", u_center_y=" + u_center_y +
                ", u_blur_center_x=" + u_blur_center_x +
                ", u_blur_center_y=" + u_blur_center_y +
                ", textureTop=" + textureTop +
                ", failTipsY=" + failTipsY +
                ", actionTipsY=" + actionTipsY +
                ", finishTipsY=" + finishTipsY +
                ", countDownTipsY=" + countDownTipsY +
                ", colorTipsY=" + colorTipsY +
                ", aX=" + aX +
                ", aY=" + aY +
                ", bX=" + bX +
                ", bY=" + bY +
                ", aX_preview=" + aX_preview +
                ", aY_preview=" + aY_preview +
                ", bX_preview=" + bX_preview +
                ", bY_preview=" + bY_preview +
                ", textureWidth=" + textureWidth +
                ", textureHeight=" + textureHeight +
                ", previewTextureWidth=" + previewTextureWidth +
                ", previewTextureHeight=" + previewTextureHeight +
                ", imageY=" + imageY +
                ", imageAdjustSize=" + imageAdjustSize +
                ", verticalY=" + verticalY +
                ", verticalWidth=" + verticalWidth +
                ", verticalHeight=" + verticalHeight +
                ", isCustomAdjusted=" + isCustomAdjusted +
                ", transform=" + transform +
                ", transformPreview=" + transformPreview +
                ", wbLeft=" + wbLeft +
                ", wbRight=" + wbRight +
                '}';
    }
    /**
     * Calling init on this instance changes the layout for every reader of its fields.
     */
    public static final CoordinateManager INSTANCE = new CoordinateManager();
    public CoordinateManager(){

    }
    public Context context;
    public float scale;

    public float wbRight;
    public float wbLeft;

    //纹理坐标
    public Quad transformPreview;

    public Quad getTransformPreview() {
        return transformPreview;
    }

    /**
     * Gives the midpoint between paddingTop and the texture top, for placing a view in the gap
     * above the circle.
     */
    public float computeMidY(int paddingTop){
        return (textureTop + paddingTop) / 2f;
    }
    /**
     * Centres an item in the free height between gap and the texture top, caps its size at 16% of
     * the diameter, and stores the result in imageY.
     */
    public float computeImageY(int gap, int size){
        float tmpSize = 2 * u_circle_redius * 0.160f;  // 计算16%的极限值
        float actualSize = (int) (textureTop - gap);            // 计算实际的空闲高度
        // Example: radius 306 caps the size at 97.92. With textureTop 167.6, gap 40 and size 80,
        // the truncated free height of 127 leaves 47 spare, so imageY is 63.5; with nothing spare
        // the item starts at gap.
        if (actualSize > Math.min(size, tmpSize)){
            float availableSize = actualSize - Math.min(size, tmpSize);
            this.imageY = gap + availableSize / 2f;          // 计算实际的起始位置
        } else {
            this.imageY = gap;
        }
        return imageY;
    }
}
