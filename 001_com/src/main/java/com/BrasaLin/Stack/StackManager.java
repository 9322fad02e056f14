package com.BrasaLin.Stack;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import com.BrasaLin.Seismic.SeismicModel;

import com.SoldeBex.Shared.ExceptionMonitor;

/**
 * The layers of a project's stacking view, by key, and the news of them: the
 * stack windows are told when a layer was loaded or changed. Listeners are
 * held weakly, so a closed window drops out by itself.
 *
 * The key "" is the layer of the points loaded from a file (empty at first);
 * the other keys are the sections built in the project's stack folder, whose
 * layers start with the sections' stations.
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
	protected HashMap<String, StackLayer> layers = new HashMap<String, StackLayer>();
	protected String directory;

	/** a manager without sections */
	public StackManager() {
		this(null);
	}

	/** the manager of the sections in a stack folder (a StackProject's) */
	public StackManager(String directory) {
		this.directory = directory;
	}

	/** "" and the names of the sections built in the stack folder, in the order they were claimed */
	public List<String> keys() {
		ArrayList<String> keys = new ArrayList<String>();
		keys.add("");
		try {
			if (directory == null) return keys;
			StackProject project = new StackProject(directory);
			for (String name : project.names())
				if (new File(sectionPath(project, name)).isFile()) keys.add(name);
		} catch (Exception e) {
			ExceptionMonitor.add(e);
		}
		return keys;
	}

	/** the layer of the key (null is ""), made when first asked for */
	public StackLayer getLayer(String key) {
		String name = key == null ? "" : key;
		StackLayer layer = layers.get(name);
		if (layer == null) {
			layer = new StackLayer(name);
			try {
				if (!name.isEmpty() && directory != null) layer.loadFile(sectionPath(new StackProject(directory), name));
			} catch (Exception e) {
				ExceptionMonitor.add(e);
			}
			layers.put(name, layer);
		}
		return layer;
	}

	protected static String sectionPath(StackProject project, String name) {
		return project.getDirectory() + name + File.separator + SeismicModel.SECTION_FILE;
	}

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
