package com.jalralin.collagemaker.appdata;

// 事件
public enum  AnalyticsEvent {
    /**
     * name() returns these lowercase identifiers exactly, so renaming a constant changes that
     * string.
     */
    total_save,             // 保存总次数统计
    grid_save,              // Grid模式，保存次数统计
    camera_save,            // Camera模式，保存次数统计
    edit_save,              // Edit模式，保存次数统计
    grid_open,              // Grid模式打开次数统计
    camera_open,            // Camera模式打开次数统计
    edit_open,              // Edit模式打开次数统计
    download; // 下载
}
