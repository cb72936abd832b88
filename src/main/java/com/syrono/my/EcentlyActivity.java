/*
 * Screen that only runs MBaseActivity's onCreate and adds no layout or behaviour of its own.
 */
package com.syrono.my;

import android.os.Bundle;

import com.syrono.util.MBaseActivity;

/**
 *  最近访问
 */
public class EcentlyActivity extends MBaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
