/*
 * Starts and cancels background lookups of the advertising ID, holding at most one AdIdTask at a
 * time; results go to the listener given at construction.
 */
package jp.norvenor.admax.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.CUPCAKE)
public class AdIdLoader {

	private static final String TAG = AdIdLoader.class.getSimpleName();
	
	private final AdIdLoader self = this;
	
	private Context context;
	
	private AdIdListener listener;
	
	private AdIdTask currentTask;
	
	public AdIdLoader(Context context, AdIdListener listener) {
		self.context = context;
		self.listener = listener;
	}
	
	public void load() {
		
		// A new load cancels the previous task with interruption, and a cancelled task never
		// delivers, so an older result cannot reach the listener after a newer request.
		if (self.currentTask != null) {
			self.currentTask.cancel(true);
			self.currentTask = null;
		}
		
		self.currentTask = new AdIdTask(self, self.context, self.listener);
		self.currentTask.execute();
	}
	
	public void cancel() {
		
		if (self.currentTask != null) {
			self.currentTask.cancel(true);
			self.currentTask = null;
		}
	}
}
