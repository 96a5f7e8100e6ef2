package com.briroza.linjiang.modle;

/**
 * 接口应答实体的公共基类
 */
public class CommonResource {
}
