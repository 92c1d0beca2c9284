/*
 * Base presenter that holds the Android Context, which destroy drops.
 */
package com.elvetor.boxundriver.presenter;

import android.content.Context;

public class BasePresenter {
    protected Context context;

    public BasePresenter(Context context){
        this.context = context;
    }

    public void destroy(){
        context = null;
    }
}
