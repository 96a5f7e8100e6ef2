package com.briroza.linjiang;

/**
 * 白色标题栏界面的基类
 */
public class BaseWhiteActivity extends BaseActivity {
}
