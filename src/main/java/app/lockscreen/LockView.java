package app.lockscreen;

import android.view.View;

public abstract class LockView {

	/**
	 * Implementations pass onSuccess the string given to show, not the entered input.
	 */
	public interface Listener{
		
		void onSuccess(String password);
		void onFailed();
		
	}
	
	public abstract void reset();
	
	public abstract String getPassword();
	
	public abstract View getView();
	
	/**
	 * Implementations hide the view after a short delay, and only when it is currently visible.
	 */
	public abstract void scheduleReset();
	
	public abstract void setListener(Listener listener);
	
	public abstract void show(String password);
	
}
