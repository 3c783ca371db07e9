/*
 * Tracks whether each of two actions, remote configuration and maintenance mode, is idle or in
 * progress, in one lazily created shared instance. setState writes the map and then calls every
 * registered listener; isBusy, getActionsInProgress, getFirstBusyAction and the two is-methods all
 * read that same map. A separate publisher-active flag sits beside it. clear resets states and the
 * flag and also drops all listeners.
 */
package com.se.iotbridge.state;

import com.se.gxl.app.log.Logger;
import com.se.gxl.app.log.LoggerFactory;
import com.se.gxl.forum.api.communication.response.ForumStatusEnum;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StateManager {

  private static final Logger LOGGER = LoggerFactory.getLogger(StateManager.class);

  /**
   * Called synchronously from setState after the map is updated, so getState inside the callback
   * already returns the new state.
   */
  public interface Listener {
    void onStateChanged(Action action, StateManager.State newState);
  }

  public enum State {
    IDLE, IN_PROGRESS
  }

  /**
   * Each action carries a forum status code, exposed through getErrorCode.
   */
  public enum Action {
    REMOTE_CONF(ForumStatusEnum.APP_ERR_REMOTE_CONFIGURATION_IN_PROGRESS),
    MAINTENANCE_MODE(ForumStatusEnum.APP_ERR_SAMPLER_CONFIGURATION_IN_PROGRESS);

    final ForumStatusEnum errorCode;

    Action(ForumStatusEnum errorCode) {
      this.errorCode = errorCode;
    }

    public ForumStatusEnum getErrorCode() {
      return errorCode;
    }
  }

  /**
   * Created on the first getInstance call; the method is synchronized, so concurrent first calls
   * still yield one instance.
   */
  private static StateManager instance = null;

  public static synchronized StateManager getInstance() {
    if (instance == null) {
      instance = new StateManager();
    }
    return instance;
  }

  /**
   * Both actions are seeded IDLE here and in clear, so getState never returns null for either
   * Action.
   */
  Map<Action, State> actionStateMap = new HashMap<>();

  List<Listener> listeners = new ArrayList<>();

  /**
   * Independent of the action map: setState never touches it, and only setPublisherActive and
   * clear change it.
   */
  private boolean isPublisherActive = false;

  private StateManager() {
    actionStateMap.put(Action.REMOTE_CONF, State.IDLE);
    actionStateMap.put(Action.MAINTENANCE_MODE, State.IDLE);
  }

  public boolean isPublisherActive() {
    return isPublisherActive;
  }

  public void setPublisherActive(boolean isActive) {
    isPublisherActive = isActive;
  }

  public void setState(Action action, State state) {
    LOGGER.debug("Set state {0} to {1}", action, state);
    actionStateMap.put(action, state);
    // Listeners run on the caller's thread in the order they were added, even when the state does
    // not change, e.g. IDLE set to IDLE still notifies.
    listeners.forEach(l -> l.onStateChanged(action, state));
  }

  public State getState(Action action) {
    return actionStateMap.get(action);
  }

  public boolean isBusy() {
    return actionStateMap.values().stream().anyMatch(state -> state == State.IN_PROGRESS);
  }

  public List<Action> getActionsInProgress() {
    List<Action> actions = new ArrayList<>();
    actionStateMap.forEach((action, state) -> {
      if (state == State.IN_PROGRESS) {
        actions.add(action);
      }
    });
    return actions;
  }

  /**
   * Returns whichever IN_PROGRESS entry the HashMap iteration reaches first, so with both actions
   * busy the result does not follow declaration order; null when none is busy.
   */
  public Action getFirstBusyAction() {
    for (Map.Entry<Action, State> entry : actionStateMap.entrySet()) {
      if (entry.getValue() == State.IN_PROGRESS) {
        return entry.getKey();
      }
    }
    return null;
  }

  /**
   * Duplicates are not checked, so a listener added twice gets two callbacks per setState;
   * removeListener drops only one occurrence.
   */
  public void addListener(Listener listener) {
    if (listener == null) {
      LOGGER.error("Listener is null");
      return;
    }
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  /**
   * Unlike a plain state reset, this also removes every listener.
   */
  public void clear() {
    listeners.clear();
    actionStateMap.clear();
    actionStateMap.put(Action.REMOTE_CONF, State.IDLE);
    actionStateMap.put(Action.MAINTENANCE_MODE, State.IDLE);
    isPublisherActive = false;
  }

  public boolean isRemoteConf() {
    return actionStateMap.get(Action.REMOTE_CONF) == State.IN_PROGRESS;
  }

  public boolean isMaintenanceMode() {
    return actionStateMap.get(Action.MAINTENANCE_MODE) == State.IN_PROGRESS;
  }
}
