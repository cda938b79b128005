package com.drarinor.applib.widget.thirdparty.convenientbanner.holder;

/**
 * 描述：ViewHolderCreator
 */
public interface CBViewHolderCreator<Holder> {
    /**
     * create ViewHolder
     */
    Holder createHolder();
}
