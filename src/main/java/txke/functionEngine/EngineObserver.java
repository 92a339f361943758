package txke.functionEngine;

/**
 * Receives an engine's results on the engine's (UI) thread: a data or picture code, or -20 when
 * a request failed. NotifyDataProcess is a progress hook that no engine calls yet.
 */
public interface EngineObserver {
	void NotifyDataResult(int nTaskID);

	void NotifyDataProcess(int nTaskID, int nPercent);
}
