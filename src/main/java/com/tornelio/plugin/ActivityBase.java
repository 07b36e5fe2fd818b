/*
 * Base activity for plugin screens: every onCreate first runs the superclass, then initializes the
 * two HTTP builders, the Hawk store and LitePal with this activity as context, so subclasses can
 * use them once their call to super.onCreate returns. It also logs which permissions of request
 * 100 were granted and supplies two RxJava transformers that move subscription work onto the io
 * scheduler.
 */
package com.tornelio.plugin;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.MinoMex.Httpbuild;
import com.MinoMex.http2.Httpbuild2;
import com.comm.LogHelper;
import com.orhanobut.hawk.Hawk;
import com.qihoo360.replugin.loader.a.PluginFragmentActivity;

import org.litepal.LitePal;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ActivityBase extends PluginFragmentActivity {

    private static final String TAG = "ActivityBase";
    protected ActivityBase activity;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initBaseData();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 100 asks for three permissions in this order; a cancelled request brings
        // an empty result array, and then nothing is logged.
        if (requestCode == 100 && grantResults.length == 3) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) LogHelper.printLog("WRITE_EXTERNAL_STORAGE授权成功");
            if (grantResults[1] == PackageManager.PERMISSION_GRANTED) LogHelper.printLog("RECORD_AUDIO授权成功");
            if (grantResults[2] == PackageManager.PERMISSION_GRANTED) LogHelper.printLog("ACCESS_FINE_LOCATION授权成功");

        }
        // Every result, including request 100, is still forwarded to the superclass.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
    private void initBaseData() {
        Httpbuild.initHttpBuild(this);
        Httpbuild2.initHttpBuild(this);
        Hawk.init(this).build();
        LitePal.initialize(this);
    }


    /**
     * Meant for compose(): upstream work subscribes on the io scheduler, emissions are buffered if
     * the subscriber falls behind, and results arrive on the Android main thread, so subscribers
     * may touch views.
     */
    public <T> Observable.Transformer<T, T> applySchedulers() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable
                        .subscribeOn(Schedulers.io())
                        .onBackpressureBuffer()
                        .observeOn(AndroidSchedulers.mainThread());
            }

        };
    }

    /**
     * Only the subscription moves to io; results are delivered on an io thread, so subscribers
     * must not update views directly.
     */
    public <T> Observable.Transformer<T, T> applySchedulersAsync() {
        return new Observable.Transformer<T, T>() {
            @Override
            public Observable<T> call(Observable<T> observable) {
                return observable
                        .subscribeOn(Schedulers.io());
            }

        };
    }


}
