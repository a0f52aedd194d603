package app.lockscreen;

import android.view.View;

public abstract class LockView {

	/**
	 * Implementations pass onSuccess the package name given to show, not the entered input.
	 */
	public interface Listener{
		
		void onSuccess(String packageName);
		void onFailed();
		
	}
	
	public abstract void reset();
	
	public abstract String getPackageName();
	
	public abstract View getView();
	
	/**
	 * Implementations hide the view after a short delay, and only when it is currently visible.
	 */
	public abstract void scheduleReset();
	
	public abstract void setListener(Listener listener);
	
	public abstract void show(String packageName);
	
}
