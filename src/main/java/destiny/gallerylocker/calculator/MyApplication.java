package destiny.gallerylocker.calculator;

import android.app.Application;

import com.a.a.a.i;
import com.a.a.l;
import com.a.a.m;

public class MyApplication extends Application {

	public static final String TAG = MyApplication.class.getSimpleName();

	private m requestQueue;

	private static MyApplication instance;

	public static synchronized MyApplication getInstance() {
		return instance;
	}

	public <T> void addToRequestQueue(l<T> request) {
		request.a((Object) TAG);
		getRequestQueue().a(request);
	}

	public m getRequestQueue() {

		if (requestQueue == null) {
			requestQueue = i.a(getApplicationContext());
		}

		return requestQueue;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
	}

}
