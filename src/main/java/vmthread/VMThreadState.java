/*
 * Holds the result of one instruction: the thread's state, the next instruction index, and the
 * sleep ticks. These values never change after construction.
 */
package vmthread;

public class VMThreadState {
	
	public enum State{
		Running,
		Yielded,
		Sleeping,
		Complete
	}

	private State state;
	
	private int nextInstruction;
	
	/**
	 * Of the shown operations, only SleepOperation sets this to a nonzero value.
	 */
	private int ticksToSleep;
	
	public State getState(){
		return state;
	}
	
	public int getNextInstruction(){
		return nextInstruction;
	}
	
	public int getTicksToSleep(){
		return ticksToSleep;
	}
	
	public VMThreadState(State curState, int nextInst, int ticks){
		state = curState;
		nextInstruction = nextInst;
		ticksToSleep = ticks;
	}
}
