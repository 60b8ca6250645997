package com.zenbetec.maixiaopu.view;

import android.support.v4.view.PagerAdapter;

/**
 * 会员卡页面适配器的基类，子类自行实现页面的创建与回收
 */
public abstract class BasePagerAdapter extends PagerAdapter {
}
