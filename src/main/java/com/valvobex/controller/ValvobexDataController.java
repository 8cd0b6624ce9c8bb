package com.valvobex.controller;

import java.util.ArrayList;

/**
 * What the controllers of the screens' data share: whether their data came, and the observers
 * that are run when it changes. A change also tells the event handlers if a badge count changed.
 */
public abstract class ValvobexDataController {

	protected boolean gotData;
	private ArrayList<Runnable> dataObservers = new ArrayList<Runnable>();

	/**
	 * Asks the server for the data.
	 */
	protected abstract void load();

	public void getDataIfNecessary() {
		if (!gotData)
			load();
	}

	/**
	 * Loads the data; without force only when it did not come yet.
	 */
	protected void getData(boolean force) {
		if (force)
			load();
		else
			getDataIfNecessary();
	}

	public void resetGotData() {
		gotData = false;
	}

	public void addDataObserver(Runnable anObserver) {
		if (!dataObservers.contains(anObserver))
			dataObservers.add(anObserver);
	}

	public void removeDataObserver(Runnable anObserver) {
		dataObservers.remove(anObserver);
	}

	protected void dataChanged() {
		for (Runnable observer : new ArrayList<Runnable>(dataObservers))
			observer.run();
		ValvobexController.instance.notifyBadgesChanged();
	}
}
