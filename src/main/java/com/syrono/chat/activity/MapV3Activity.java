package com.syrono.chat.activity;

/**
 * 国外的位置：与AMapActivity相同。
 */
public class MapV3Activity extends AMapActivity {
}
