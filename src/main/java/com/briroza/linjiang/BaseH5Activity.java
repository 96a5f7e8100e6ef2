package com.briroza.linjiang;

/**
 * 网页类界面的基类
 */
public class BaseH5Activity extends BaseActivity {
}
