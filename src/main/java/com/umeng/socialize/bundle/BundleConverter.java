/*
 * Declares a two-way mapping between a ShareContent and an Android Bundle: one method builds a
 * Bundle from content, the other copies Bundle data into given content.
 */
package com.umeng.socialize.bundle;

import android.os.Bundle;

import com.umeng.socialize.ShareContent;

public interface BundleConverter {
    /**
     * 将ShareContent转换为Bundle
     */
    Bundle toBundle(ShareContent shareContent);

    /**
     * 用Bundle中的数据填充ShareContent
     */
    ShareContent fill(ShareContent shareContent, Bundle bundle);
}
