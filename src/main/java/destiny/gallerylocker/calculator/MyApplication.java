/*
 * Application subclass that stores itself as a static instance in onCreate and creates one Volley
 * request queue for the whole process the first time it is asked for.
 */
package destiny.gallerylocker.calculator;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

public class MyApplication extends Application {

	public static final String TAG = MyApplication.class.getSimpleName();

	private RequestQueue requestQueue;

	private static MyApplication instance;

	/**
	 * Returns null until onCreate has run.
	 */
	public static synchronized MyApplication getInstance() {
		return instance;
	}

	/**
	 * Every request is tagged with the class name, so all queued requests share one tag.
	 */
	public <T> void addToRequestQueue(Request<T> request) {
		request.setTag(TAG);
		getRequestQueue().add(request);
	}

	public RequestQueue getRequestQueue() {

		if (requestQueue == null) {
			requestQueue = Volley.newRequestQueue(getApplicationContext());
		}

		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
	}

}
