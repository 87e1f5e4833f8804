/*
 * Rounds the view's four corners: the normal image is drawn into a private bitmap, a wedge is
 * erased at each corner, and the result is drawn onto the real canvas. Each wedge lies between the
 * two edges and a quarter arc of an ellipse with radii roundWidth and roundHeight.
 */
package com.priritro.app.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RoundImageView extends ImageView {
    private int roundWidth = 20;  // 圆角宽度
    private int roundHeight = 20; // 圆角高度
    private Paint cornerPaint;    // 用于绘制圆角的画笔
    private Paint paint;          // 用于绘制图片的画笔

    public RoundImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // 将dp转换为px，适应不同屏幕密度
        float density = context.getResources().getDisplayMetrics().density;
        // Done once per instance, since each constructor calls init once; the cast truncates, so
        // 20 dp at density 1.5 becomes 30 px and at density 2 becomes 40 px.
        roundWidth = (int) (roundWidth * density);
        roundHeight = (int) (roundHeight * density);

        // 初始化绘制圆角的画笔
        cornerPaint = new Paint();
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setAntiAlias(true);     // 抗锯齿
        // Under DST_OUT only this paint's alpha counts: covered pixels keep one minus that alpha,
        // so the opaque wedges become fully transparent whatever the colour.
        cornerPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // 初始化绘制图片的画笔
        paint = new Paint();
        // A null xfermode means plain source-over, so the final blit lays the rounded bitmap over
        // what is already behind the view.
        paint.setXfermode(null);  // 默认叠加模式
    }

    /**
     * A new bitmap is made and recycled on every draw of a laid-out view. Erasing inside a private
     * ARGB_8888 bitmap, which holds alpha, confines the cut to this view's pixels rather than
     * clearing what the target canvas already shows beneath it.
     */
    @Override
    public void draw(Canvas canvas) {
        // Bitmap.createBitmap rejects a zero size, so a view that has not been laid out draws
        // without rounding.
        if (getWidth() <= 0 || getHeight() <= 0) {
            super.draw(canvas);
            return;
        }
        // 创建离屏位图
        Bitmap offScreenBitmap = Bitmap.createBitmap(
                getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        // 获取离屏位图的画布
        Canvas offScreenCanvas = new Canvas(offScreenBitmap);

        // 绘制原始图片内容
        super.draw(offScreenCanvas);

        // 绘制四个角的圆角效果
        drawTopLeftCorner(offScreenCanvas);
        drawTopRightCorner(offScreenCanvas);
        drawBottomLeftCorner(offScreenCanvas);
        drawBottomRightCorner(offScreenCanvas);

        // 将处理后的图片绘制到目标画布
        canvas.drawBitmap(offScreenBitmap, 0, 0, paint);

        // 回收位图资源
        offScreenBitmap.recycle();
    }

    /**
     * 绘制左上角圆角效果
     */
    private void drawTopLeftCorner(Canvas canvas) {
        // Goes from (0,rh) to the corner (0,0) and on to (rw,0), then back counterclockwise on the
        // ellipse in (0,0,2rw,2rh) from its top point at -90 degrees to its left point at 180.
        // With 40 px radii the wedge is the 40 by 40 corner square minus the quarter disc.
        Path path = new Path();
        path.moveTo(0, roundHeight);                  // 起点
        path.lineTo(0, 0);                            // 左边缘到顶点
        path.lineTo(roundWidth, 0);                   // 顶点到顶边缘
        path.arcTo(new RectF(0, 0, roundWidth * 2, roundHeight * 2),
                -90,                                  // 起始角度
                -90);                                 // 扫描角度（负数表示逆时针）
        path.close();                                 // 闭合路径
        canvas.drawPath(path, cornerPaint);           // 绘制路径
    }

    /**
     * 绘制左下角圆角效果
     */
    private void drawBottomLeftCorner(Canvas canvas) {
        // Angle 90 is the oval's bottom point (rw,h), where the lines end; a clockwise 90-degree
        // sweep reaches its left point (0,h-rh), the start.
        Path path = new Path();
        path.moveTo(0, getHeight() - roundHeight);    // 起点
        path.lineTo(0, getHeight());                  // 左边缘到底部
        path.lineTo(roundWidth, getHeight());         // 底部到圆角起点
        path.arcTo(new RectF(0, getHeight() - roundHeight * 2,
                        roundWidth * 2 + 0, getHeight()),
                90,                                   // 起始角度
                90);                                  // 扫描角度（顺时针）
        path.close();                                 // 闭合路径
        canvas.drawPath(path, cornerPaint);           // 绘制路径
    }

    /**
     * 绘制右下角圆角效果
     */
    private void drawBottomRightCorner(Canvas canvas) {
        // Angle 0 is the oval's right point (w,h-rh); the sweep ends at its bottom point (w-rw,h),
        // the start.
        Path path = new Path();
        path.moveTo(getWidth() - roundWidth, getHeight());  // 起点
        path.lineTo(getWidth(), getHeight());               // 底部到右下角
        path.lineTo(getWidth(), getHeight() - roundHeight); // 右下角到右边缘
        path.arcTo(new RectF(getWidth() - roundWidth * 2, getHeight() - roundHeight * 2,
                        getWidth(), getHeight()),
                0,                                    // 起始角度
                90);                                  // 扫描角度（顺时针）
        path.close();                                 // 闭合路径
        canvas.drawPath(path, cornerPaint);           // 绘制路径
    }

    /**
     * 绘制右上角圆角效果
     */
    private void drawTopRightCorner(Canvas canvas) {
        // Angle -90 is the oval's top point (w-rw,0); the sweep ends at its right point (w,rh),
        // the start.
        Path path = new Path();
        path.moveTo(getWidth(), roundHeight);                // 起点
        path.lineTo(getWidth(), 0);                          // 右边缘到顶点
        path.lineTo(getWidth() - roundWidth, 0);             // 顶点到顶边缘
        path.arcTo(new RectF(getWidth() - roundWidth * 2, 0,
                        getWidth(), roundHeight * 2 + 0),
                -90,                                  // 起始角度
                90);                                  // 扫描角度（顺时针）
        path.close();                                 // 闭合路径
        canvas.drawPath(path, cornerPaint);           // 绘制路径
    }
}
