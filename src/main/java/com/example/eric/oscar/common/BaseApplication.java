/*
 * Process-wide application object that stores itself in a static field, tracks live activities
 * through lifecycle callbacks, sets up the Fresco image pipeline and lazily builds one shared
 * Volley queue whose URLs a system property can redirect. finishActivity and AppExit work from the
 * activity list that the callbacks maintain. getInstance returns null until onCreate has run, so
 * callers must not use it earlier.
 */
package com.example.eric.oscar.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilderSupplier;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;

import java.util.ArrayList;
import java.util.List;

public class BaseApplication extends Application {

    /**
     * Set in onCreate. It gives code without a Context at hand, such as UpdataUtils and
     * BaseFragment, a way to reach the application.
     */
    private static BaseApplication instance;
    /**
     * Holds live activities in creation order. An activity is added on create and removed on
     * destroy, so one that has called finish() but is not yet destroyed is still listed.
     */
    private List<Activity> activityList = new ArrayList<Activity>();
    private RequestQueue requestQueue;

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // These callbacks fire for every activity in the process, so the activities need no code
        // of their own to be tracked. Only the create and destroy hooks are used.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityList.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        initFresco();
    }

    /**
     * Fresco's pipeline without its native code (SoLoader), so SimpleDraweeView works on any host.
     */
    private void initFresco() {
        ImagePipelineConfig config = ImagePipelineConfig.newBuilder(this)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .experiment().setNativeCodeDisabled(true)
                .build();
        // The pipeline factory is set up before the drawee view's controller supplier, which
        // obtains its pipeline from that factory.
        ImagePipelineFactory.initialize(config);
        SimpleDraweeView.initialize(new PipelineDraweeControllerBuilderSupplier(this));
    }

    /**
     * The app's one request queue. With the system property oscar.server set (e.g. http://127.0.0.1:8080),
     * every URL's scheme and host are replaced by it.
     */
    public RequestQueue getRequestQueue() {
        // Built on the first call and reused on every later call.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    // The property is read for every request, so changing it redirects later
                    // requests without rebuilding the queue.
                    String server = System.getProperty("oscar.server");
                    if (server == null || server.length() == 0) {
                        return originalUrl;
                    }
                    return originalUrl.replaceFirst("^[a-zA-Z]+://[^/]+", server);
                }
            }));
        }
        return requestQueue;
    }

    public void finishActivity(Class<?> cls) {
        // A copy is iterated so that removal by the destroy callback cannot disturb the loop. The
        // class must match exactly, so subclasses of cls are not finished.
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            if (activity.getClass().equals(cls)) {
                activity.finish();
            }
        }
    }

    public void AppExit(Context context) {
        for (Activity activity : new ArrayList<Activity>(activityList)) {
            activity.finish();
        }
        activityList.clear();
        // The process is killed right after the finish requests, so the activities may never reach
        // onDestroy.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
