package com.talvalio.base;

/**
 * 主界面Fragment 被选中
 * 
 */
public interface IMainFragment {

    /**
     * 被选中
     */
    public void onSelected();
}
