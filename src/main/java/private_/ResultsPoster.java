/*
 * Delivers a finished task's probe list to its listener on the main thread as an array, doing
 * nothing when no listener is set.
 */
package private_;

import app.media2.MediaProbe;

class ResultsPoster implements Runnable {
	final MediaProbeTask task;
	ResultsPoster(MediaProbeTask task) {
		this.task = task;
	}
	@Override
	public void run() {
		if (task.listener != null) {
			task.listener.onResult(task.results.toArray(new MediaProbe[0]));
		}
	}
}
