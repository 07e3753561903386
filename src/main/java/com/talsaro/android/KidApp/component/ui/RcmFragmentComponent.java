/*
 * Holds a list of banner strings: the setter stores the given list itself, replacing the old one,
 * and the getter returns it. AndroidAnnotations injects the root context and activity.
 */
package com.talsaro.android.KidApp.component.ui;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

@EBean
public class RcmFragmentComponent {

    private List<String> list = new ArrayList<>();

    public void setBannersList(List<String> lists) {
        list = lists;
    }

    public List<String> getBannersList() {
        return list;
    }

    @RootContext
    Context context;
    @RootContext
    Activity activity;
}
