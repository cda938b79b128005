package com.talvalio.util.picture;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.talvalio.util.IOUtils;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.filter.Filter;
import com.zhihu.matisse.internal.entity.IncapableCause;
import com.zhihu.matisse.internal.entity.Item;

import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

/**
 * Matisse 选图时的 GIF 过滤: 宽或高小于下限, 或文件大于上限的 GIF 不能选.
 */
public class GifSizeFilter extends Filter {

    private final int minWidth;
    private final int minHeight;
    /** 字节 */
    private final int maxSize;

    public GifSizeFilter(int minWidth, int minHeight, int maxSizeInBytes) {
        this.minWidth = minWidth;
        this.minHeight = minHeight;
        this.maxSize = maxSizeInBytes;
    }

    @Override
    protected Set<MimeType> constraintTypes() {
        Set<MimeType> types = new HashSet<>();
        types.add(MimeType.GIF);
        return types;
    }

    @Override
    public IncapableCause filter(Context context, Item item) {
        if (!needFiltering(context, item)) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(item.getContentUri());
            BitmapFactory.decodeStream(in, null, bounds);
        } catch (Exception e) {
            return new IncapableCause(IncapableCause.DIALOG, "无法读取该图片");
        } finally {
            IOUtils.closeQuietly(in);
        }
        if (bounds.outWidth < minWidth || bounds.outHeight < minHeight || item.size > maxSize) {
            return new IncapableCause(IncapableCause.DIALOG, "GIF 图片需至少 " + minWidth + "x" + minHeight
                    + " 像素, 且不超过 " + (maxSize / 1024 / 1024) + "M");
        }
        return null;
    }
}
