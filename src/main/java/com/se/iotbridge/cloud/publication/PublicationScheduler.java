package com.se.iotbridge.cloud.publication;

import com.se.iotbridge.forum.reader.ForumObjectReader;

import io.vertx.core.Future;
import io.vertx.core.Vertx;

import java.time.Instant;

/**
 * Keeps at most one active ScheduledPublication and calls the callback on each scheduled run.
 */
public class PublicationScheduler {

	Vertx vertx;
	ForumObjectReader forumObjectReader;
	PublicationCallbackInterface callback;

	ScheduledPublication currentScheduledPublication;

	public interface PublicationCallbackInterface {
		void execute();
	}

	public PublicationScheduler(Vertx vertx, ForumObjectReader forumObjectReader, PublicationCallbackInterface callback) {
		this.vertx = vertx;
		this.forumObjectReader = forumObjectReader;
		this.callback = callback;
	}

	/**
	 * Start the publication. It will restart the scheduled publication if one was started
	 * @param period publication period
	 * @param startPublicationDate date at which the next publication needs to be started
	 */
	public Future<Void> startScheduler(int period, Instant startPublicationDate){

		// The lock makes cancel and replace one step, so two concurrent starts cannot leave two
		// schedules running.
		synchronized (this) {
			if (currentScheduledPublication != null){
				// The old schedule is cancelled before a new one is created, so callbacks are
				// never doubled.
				currentScheduledPublication.cancel();
			}

			currentScheduledPublication = new ScheduledPublication(vertx, forumObjectReader, callback, period, startPublicationDate);
			return currentScheduledPublication.start();
		}
	}

	public void stopScheduler(){
		synchronized (this) {
			// Safe to call when nothing is scheduled or when called twice; the reference is
			// cleared so a later start creates a fresh schedule.
			if (currentScheduledPublication !=null){
				currentScheduledPublication.cancel();
				currentScheduledPublication = null;
			}
		}
	}

}
