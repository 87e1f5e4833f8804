package com.ixvevio.pay.ui;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;

/**
 * 创建 ShapeDrawable
 */
class ShapeFactory {

    /**
     * 创建圆角矩形的 Drawable
     * @param cornerRadius 圆角半径
     * @param color 填充颜色
     * @return ShapeDrawable 实例
     */
    public static Drawable createRoundedDrawable(float cornerRadius, int color) {
        // ShapeDrawable draws its shape with this paint, so the color becomes the fill of the
        // rounded rectangle.
        ShapeDrawable drawable = new ShapeDrawable(new RoundedCornerShape(cornerRadius));
        drawable.getPaint().setColor(color);
        return drawable;
    }
}
