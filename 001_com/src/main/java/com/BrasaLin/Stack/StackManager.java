package com.BrasaLin.Stack;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * Tells the stack windows when a stack layer was loaded or changed. Listeners
 * are held weakly, so a closed window drops out by itself.
 */
public class StackManager {

	public enum Event {
		Loaded,
		Changed
	}

	public interface Listener {
		void onStackEvent(String key, Event event);
	}

	protected ArrayList<WeakReference<Listener>> listeners = new ArrayList<WeakReference<Listener>>();

	public void addListener(Listener listener) {
		if (listener == null) return;
		for (WeakReference<Listener> reference : listeners)
			if (reference.get() == listener) return;
		listeners.add(new WeakReference<Listener>(listener));
	}

	public void layerLoaded(String key) {
		fire(key, Event.Loaded);
	}

	public void layerChanged(String key) {
		fire(key, Event.Changed);
	}

	protected void fire(String key, Event event) {
		for (WeakReference<Listener> reference : new ArrayList<WeakReference<Listener>>(listeners)) {
			Listener listener = reference.get();
			if (listener == null) {
				listeners.remove(reference);
				continue;
			}
			try {
				listener.onStackEvent(key, event);
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
		}
	}
}
